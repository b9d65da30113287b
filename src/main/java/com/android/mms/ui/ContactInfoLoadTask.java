/*
 * Loads a recipient's display details off the UI thread and then fills the action bar with them.
 * doInBackground receives the contact, the action bar and an Integer of flags, stores them in
 * fields and copies the name, number, tag, sort key and tag type into a RecipientInfo. It also
 * sets the fragment's avatar drawable. onPostExecute then picks a one-line or two-line title,
 * updates the icon with the stored flags and makes the bar root open the contact when clicked.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.teltario.message.R;

import java.util.Locale;

class ContactInfoLoadTask extends AsyncTask {
    private ActionBar actionBar;
    private Contact contact;
    private int flags;
    final ComposeMessageFragment fragment;

    ContactInfoLoadTask(ComposeMessageFragment fragment) {
        this.fragment = fragment;
    }

    protected void applyContactInfo(RecipientInfo info) {
        super.onPostExecute(info);
        String tempTitle = info.title;
        String tempNumber = info.number;
        String tempSimName = info.tag;
        String tempSimNum = info.name;
        int tempSimType = info.type;
        // A number equal to the name adds nothing, so it is dropped; otherwise it is formatted for
        // the app's country, but only under a left-to-right default locale (direction 0).
        if (tempTitle.equals(tempNumber)) {
            tempNumber = null;
        } else if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 0) {
            tempNumber = PhoneNumberUtils.formatNumber(tempNumber, tempNumber, MmsApp.getInstance().getCountryIso());
        }
        if (this.actionBar != null) {
            // The two-line title is used only when there is a tag, number or sort key to show
            // beneath the name.
            if (TextUtils.isEmpty(tempSimName) && TextUtils.isEmpty(tempNumber) && TextUtils.isEmpty(tempSimNum)) {
                this.fragment.setActionBarTitle(this.actionBar, tempTitle);
            } else {
                this.fragment.setActionBarTwoLineTitle(this.actionBar, tempTitle, tempSimName, tempSimType, tempSimNum, tempNumber);
            }
            this.fragment.updateActionBarIcon(this.actionBar, this.flags);
            View customActionBarView = this.actionBar.getCustomView();
            ViewGroup bar = (ViewGroup) customActionBarView.findViewById(R.id.compose_message_activity_action_bar_root);
            if (bar != null) {
                bar.setOnClickListener(new ContextClickListener(this.fragment.getActivity(), contact));
            }
        }
    }

    protected RecipientInfo loadContactInfo(Object... params) {
        // Parameter order is fixed as contact, action bar, Integer flags; any other order fails
        // the casts.
        this.contact = (Contact) params[0];
        this.actionBar = (ActionBar) params[1];
        this.flags = ((Integer) params[2]).intValue();
        RecipientInfo info = new RecipientInfo(this.fragment);
        info.title = this.contact.getName();
        info.number = this.contact.getNumber();
        info.tag = this.contact.getTag();
        info.name = this.contact.getSortKey();
        info.type = this.contact.getTagType();
        this.fragment.backgroundDrawable = this.contact.getAvatar(this.fragment.getActivity(), this.fragment.getResources().getDrawable(R.drawable.asus_message_ep_phone_default_pic_s_n));
        return info;
    }

    @Override
    protected Object doInBackground(Object... args) {
        return loadContactInfo(args);
    }

    @Override
    protected void onPostExecute(Object result) {
        applyContactInfo((RecipientInfo) result);
    }
}
