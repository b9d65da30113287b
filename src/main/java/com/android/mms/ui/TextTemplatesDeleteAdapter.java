/*
 * Backs the template delete list with rows that show a checkbox and the template text. Check state
 * lives in a map keyed by each template's sortedId. The constructor seeds it to false, and
 * setAllChecked rewrites it for every template. getView reads the map to set each row's box and
 * reuses row widgets through DeleteItemViewHolder tags. getItemId also reports the sortedId, so
 * map keys and list item ids match.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TextTemplatesDeleteAdapter extends BaseAdapter {
    ArrayList<TextTemplate> templates = null;

    private final LayoutInflater inflater;

    /**
     * Keyed by sortedId, so templates sharing a sortedId share one entry.
     */
    private HashMap<Long, Boolean> selectedStates = new HashMap<Long, Boolean>();

    public TextTemplatesDeleteAdapter(ArrayList<TextTemplate> list, Context ctx) {
        this.templates = list;
        this.inflater = LayoutInflater.from(ctx);

        // Every template present at construction starts unchecked.
        for (TextTemplate template : templates){
            selectedStates.put(Long.valueOf(template.getSortedId()), false);
        }
    }

    public void setAllChecked(boolean checked) {
        for (TextTemplate template : templates){
            selectedStates.put(Long.valueOf(template.getSortedId()), checked);
        }
        // Redraws the rows so the visible checkboxes pick up the new state.
        this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return templates.size();
    }

    @Override
    public Object getItem(int position) {
        return templates.get(position);
    }

    @Override
    public long getItemId(int position) {
        return templates.get(position).getSortedId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DeleteItemViewHolder deleteItemViewHolder = null;
        CheckBox deleteCheckBox = null;
        TextView templateText = null;

        // Inflates and caches the row widgets only for a new view; a recycled view gets its holder
        // back from the tag.
        if (convertView == null) {
            deleteItemViewHolder = new DeleteItemViewHolder();
            convertView = inflater.inflate(R.layout.text_templates_delete_list_item, null);

            deleteCheckBox = (CheckBox) convertView.findViewById(R.id.delete_checkbox);
            templateText = (TextView) convertView.findViewById(R.id.template_message);

            deleteItemViewHolder.checkBox = deleteCheckBox;
            deleteItemViewHolder.text = templateText;
            convertView.setTag(deleteItemViewHolder);
        } else {
            deleteItemViewHolder = (DeleteItemViewHolder) convertView.getTag();
        }

        TextTemplate template = templates.get(position);
        deleteItemViewHolder.text.setText(template.getText());
        // The box shows the map's value for this template's sortedId, not the list view's own
        // checked state.
        deleteItemViewHolder.checkBox.setChecked(selectedStates.get(Long.valueOf(templates.get(position).getSortedId())));

        return convertView;
    }

    public HashMap<Long, Boolean> getCheckedStates() {
        return selectedStates;
    }

    /**
     * Returns the keys whose value is true: a map of {0=false, 1=true, 3=true} yields 1 and 3, in
     * map iteration order.
     */
    public ArrayList<Integer> getCheckedPositions() {
        ArrayList<Integer> checkedPositionLists = new ArrayList<Integer>();
        if (!selectedStates.isEmpty()) {
            // Keys and values are read from the same unchanged HashMap in its iteration order, so
            // index i in both arrays refers to one entry.
            Long[] keys = selectedStates.keySet().toArray(new Long[0]);
            Boolean[] values = selectedStates.values().toArray(new Boolean[0]);
            for (int i = 0; i < values.length; i++) {
                if (values[i]){
                    checkedPositionLists.add(keys[i].intValue());
                }
            }
        }
        return checkedPositionLists;
    }
}
