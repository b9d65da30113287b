/*
 * Lists the messages of one thread group as quick-reply rows, one row per entry in the group's
 * bodies list. Each row shows subject and body text, plus an attachment bar when the message's
 * attach type is positive. When showNotice is set, every row instead shows a fixed
 * incoming-message notice and the bar is hidden. In dark mode rows get white text, a black
 * background and a white attachment icon.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.util.AttachmentHelper;
import com.teltario.message.R;

public class QuickReplyAdapter extends BaseAdapter {
    private Context mContext;
    private LayoutInflater mInflater;
    private ThreadGroup group;
    private boolean showNotice = false;
    public QuickReplyAdapter(Context context, ThreadGroup group, boolean showNotice) {
        this.mContext = context;
        this.group = group;
        this.mInflater = LayoutInflater.from(context);
        this.showNotice = showNotice;
    }

    /**
     * mutate() gives this row its own drawable state, so the white tint does not spread to other
     * users of the same icon resource. SRC_IN keeps the icon's shape and replaces its colour with
     * white.
     */
    private void applyAttachmentStyle(TextView body, View attach, TextView attachment, ImageView attachIcon) {
        body.setTextColor(Color.WHITE);
        attach.setBackgroundColor(Color.BLACK);
        attachment.setTextColor(Color.WHITE);
        BitmapDrawable attachDrawable = (BitmapDrawable)mContext.getResources().getDrawable(R.drawable.ic_attachment_universal_small).mutate();

        attachDrawable.setBounds(0, 0, attachDrawable.getIntrinsicWidth(), attachDrawable.getIntrinsicHeight());
        attachDrawable.setColorFilter(new PorterDuffColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN));

        attachIcon.setImageDrawable(attachDrawable);
    }
    /**
     * subjects and attachTypes are read at the same positions, so those lists must be at least as
     * long as bodies.
     */
    public int getCount() {
        return group.bodies.size();
    }

    public Object getItem(int position) {
        return group.bodies.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * A fresh row is inflated on every call, and contentView is not reused.
     */
    public View getView(int position, View contentView, ViewGroup parent) {
        View view = mInflater.inflate(R.layout.quick_reply_listview_item, null);
        TextView body = (TextView)view.findViewById(R.id.body);
        View attach = view.findViewById(R.id.attached_layout);
        TextView attachment = (TextView)view.findViewById(R.id.attachment_string);
        ImageView attachIcon = (ImageView)view.findViewById(R.id.attachment_image);

        if (MmsConfig.isDarkModeEnabled(mContext)) {
            applyAttachmentStyle(body, view, attachment, attachIcon);
        }
        
        if (showNotice) {
            body.setText(R.string.notify_incoming);
            attach.setVisibility(View.GONE);
        }
        else {
            String subject = group.subjects.get(position);
            String bodyText = group.bodies.get(position);
            String message = "";
            // Subject and body are joined with a newline. A null or empty subject leaves just the
            // body, and a null body is dropped. Example: subject "Hi" with body "See you" gives
            // "Hi\nSee you", while subject "Hi" with a null body gives "Hi".
            if (subject != null && !subject.equalsIgnoreCase("")) {
                message += subject;
                if (bodyText != null) {
                    message += "\n" + bodyText;
                }
            } else {
                if (bodyText != null) {
                    message += bodyText;
                }
            }

            body.setText(AttachmentHelper.getInstance().formatText(message));
            MessageUtils.applyTextStyle(body.getContext(), body, 0);

            if (group.attachTypes.get(position) > 0) {
                attach.setVisibility(View.VISIBLE);
            }
            else {
                attach.setVisibility(View.GONE);
            }
        }
        return view;
    }
}
