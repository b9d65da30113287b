/*
 * Click listener bound to one contact: a click on the view it is set on opens that contact through
 * ComposeUtils.viewContact, using the stored context.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.View;

import com.android.mms.data.Contact;

public class ContextClickListener implements View.OnClickListener {
    private Context mContext;
    private Contact recipient;

    public ContextClickListener(Context context, Contact contact) {
        this.mContext = context;
        this.recipient = contact;
    }

    @Override
    public void onClick(View view) {
        ComposeUtils.viewContact(this.recipient, this.mContext);
    }
}
