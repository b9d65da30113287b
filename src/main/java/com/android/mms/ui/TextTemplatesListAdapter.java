/*
 * Feeds the template editor list with one text row per template, in list order. It reports each
 * template's sortedId as the row's item id. getView inflates a new row on every call instead of
 * reusing convertView, then sets the template text.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.ArrayList;

public class TextTemplatesListAdapter extends BaseAdapter {
    ArrayList<TextTemplate> templates = null;

    private final LayoutInflater inflater;

    public TextTemplatesListAdapter(ArrayList<TextTemplate> list, Context ctx) {
        this.templates = list;
        this.inflater = LayoutInflater.from(ctx);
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
        // The item id is the template's sortedId, not its position, so callers that read ids get
        // the sort key.
        return templates.get(position).getSortedId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The passed convertView is replaced, so each call costs one inflate and no row is
        // recycled.
        convertView = inflater.inflate(R.layout.text_templates_list_item, null);
        
        if (convertView != null) {
            TextView sendButton = (TextView) convertView.findViewById(R.id.template_message);
            TextTemplate template = templates.get(position);
            sendButton.setText(template.getText());
        }

        return convertView;
    }
}
