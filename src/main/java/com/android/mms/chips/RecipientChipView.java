package com.android.mms.chips;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.mms.data.Contact;
import com.android.mms.data.ConversationListener;

/**
 * One recipient in the chips layout: the contact's name, or its number while it has none. A tap
 * deletes the chip; the host is told when it takes deleted chips (ChipDeleteListener).
 */
public class RecipientChipView extends TextView implements View.OnClickListener,
        ConversationListener {
    private final Contact mContact;
    private ChipsChangeListener mHost;

    public RecipientChipView(Context context, Contact contact) {
        super(context);
        mContact = contact;
        float density = context.getResources().getDisplayMetrics().density;
        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(12 * density);
        background.setColor(0xffe0e0e0);
        setBackground(background);
        int padding = (int) (8 * density);
        setPadding(padding, padding / 2, padding, padding / 2);
        setSingleLine(true);
        setOnClickListener(this);
        refresh();
    }

    public void setHost(ChipsChangeListener host) {
        mHost = host;
    }

    public Contact getContact() {
        return mContact;
    }

    public void refresh() {
        setText(mContact.getName());
    }

    @Override
    public void onClick(View v) {
        if (mHost instanceof ChipDeleteListener) {
            ((ChipDeleteListener) mHost).onChipDeleted(this);
        } else if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    public void onUpdate(Contact updated) {
        if (updated == mContact) {
            post(new ChipRefreshRunnable(this));
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        Contact.addListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        Contact.removeListener(this);
        super.onDetachedFromWindow();
    }
}
