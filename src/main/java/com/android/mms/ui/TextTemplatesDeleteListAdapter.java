/*
 * Backs a list of text templates shown with checkboxes for choosing which to delete. The
 * constructor marks every template unselected in a map keyed by its sorted id. getView fills each
 * recycled row's text and checkbox from that map. getIsSelected hands out the live map for callers
 * to toggle or read, and setSelectAll overwrites every entry and redraws.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.android.mms.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TextTemplatesDeleteListAdapter extends BaseAdapter {

    static class ViewHolder {
        CheckBox checkBox;
        TextView text;
    }

    private final LayoutInflater mFactory;
    ArrayList<TextTemplate> mTextTemplates = null;

    /**
     * Selection state keyed by each template's sorted id, widened to long; templates sharing an id
     * share one entry.
     */
    private HashMap<Long, Boolean> mIsSelected = new HashMap<Long, Boolean>();

    public TextTemplatesDeleteListAdapter(ArrayList<TextTemplate> textTemplatesList, Context context) {
        super();
        this.mTextTemplates = textTemplatesList;
        mFactory = LayoutInflater.from(context);
        for (TextTemplate textTemplate : mTextTemplates) {
            mIsSelected.put((long)textTemplate.getmSortedId(), false);
        }
    }

    @Override
    public int getCount() {
        return mTextTemplates.size();
    }

    @Override
    public Object getItem(int i) {
        return mTextTemplates.get(i);
    }

    @Override
    public long getItemId(int i) {
         return mTextTemplates.get(i).getmSortedId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = mFactory.inflate(R.layout.v_textbox_delete, null);
            CheckBox checkBox = (CheckBox)convertView.findViewById(R.id.text_checkBox);
            TextView text = (TextView)convertView.findViewById(R.id.text_text);
            holder.checkBox = checkBox;
            holder.text = text;
            // The holder is kept in the tag so recycled rows skip findViewById.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.text.setText(mTextTemplates.get(position).getmText());
        // Each template's id needs an entry here, because the Boolean is unboxed for setChecked.
        holder.checkBox.setChecked(mIsSelected.get((long)mTextTemplates.get(position).getmSortedId()));
        return convertView;
    }

    public HashMap<Long, Boolean> getIsSelected() {
        // Returns the field itself, so callers' changes show on the next bind.
        return mIsSelected;
    }

    public void setSelectAll(boolean isSelectAll) {
        for (TextTemplate textTemplate : mTextTemplates) {
            mIsSelected.put((long)textTemplate.getmSortedId(), isSelectAll);
        }
        // Redraws the visible rows so their checkboxes show the new state.
        notifyDataSetChanged();
    }
}
