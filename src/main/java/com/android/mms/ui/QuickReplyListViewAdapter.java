/*
 * Feeds a quick-reply list with one row per message of a ThreadGroup, reading the subject, body
 * and attachment type at the same index. Each row is a freshly inflated received_part layout. In
 * implicit mode a row shows only the hidden-content string and no attachment marker. Otherwise it
 * shows the subject and body joined, formatted and linkified, plus a marker when the attachment
 * type is positive.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.mms.R;
import com.android.mms.util.AttachmentHelper;

/**
 * Rows come from parallel lists in mInfo. getCount uses bodies only, so subjects and
 * attachTypes need at least as many entries.
 */
public class QuickReplyListViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private ThreadGroup mInfo;
    private Context mContext;
    private boolean mImplicit = false;
    public  QuickReplyListViewAdapter(Context context, ThreadGroup info, boolean implicit){
        mContext = context;
        mInfo = info;
        mInflater = LayoutInflater.from(mContext);
        mImplicit = implicit;
    }

    public int getCount() {
        return mInfo.bodies.size();
    }

    public Object getItem(int position) {
        return mInfo.bodies.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.received_part, null);
        TextView textView = (TextView)view.findViewById(R.id.text_view);
        View multipartMg = view.findViewById(R.id.multipart_mg);
        if (mImplicit) { // content hidden: show placeholder text only
            textView.setText(R.string.mms_hidden);
            multipartMg.setVisibility(View.GONE);
        } else {
            String text = "";
            String subject = mInfo.subjects.get(position);
            String message = mInfo.bodies.get(position);
            // The subject and body are joined with a newline, so subject "Hi" and body "See you"
            // give "Hi\nSee you". With no subject only the body is shown, and with neither the
            // text stays empty.
            if(subject != null && !subject.equalsIgnoreCase("")){
                text += subject;
                if(message != null){
                    text += '\n';
                    text += message;
                }
            }else if(message != null){
                text += message;
            }
            AttachmentHelper parser = AttachmentHelper.getInstance();
            // The joined text goes through AttachmentHelper.formatText first, and links are then
            // added over the formatted result.
            textView.setText(parser.formatText(text));
            MessageUtils.addLinks(textView);
            
            // Any positive attachment type shows the multipart marker, while zero or a negative
            // value hides it.
            if (mInfo.attachTypes.get(position) > 0) {
                multipartMg.setVisibility(View.VISIBLE);
            } else {
                multipartMg.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
