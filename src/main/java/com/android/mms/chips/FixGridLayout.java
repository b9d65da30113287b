package com.android.mms.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;

/**
 * Lays the recipient chips out left to right, wrapping into as many rows as they need, and tells
 * its ChipsChangeListener whenever a chip comes or goes.
 */
public class FixGridLayout extends ViewGroup {
    private final int mSpacing;
    private ChipsChangeListener mListener;

    public FixGridLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mSpacing = (int) (4 * context.getResources().getDisplayMetrics().density);
    }

    public void setChipsListener(ChipsChangeListener listener) {
        mListener = listener;
    }

    /**
     * The contacts of the chips, in the order they were added.
     */
    public ContactList getContactList() {
        ContactList list = new ContactList();
        for (int i = 0; i < getChildCount(); i++) {
            list.add(((RecipientChipView) getChildAt(i)).getContact());
        }
        return list;
    }

    public void addContact(Contact contact) {
        if (!getContactList().containsContact(contact)) {
            RecipientChipView chip = new RecipientChipView(getContext(), contact);
            chip.setHost(mListener);
            addView(chip);
        }
    }

    public boolean containsEmail() {
        return getContactList().requiresMms();
    }

    /**
     * True when a chip can take the message: any recipient for MMS, a phone number for SMS.
     */
    public boolean accepts(boolean isMms) {
        for (Contact contact : getContactList()) {
            if (isMms || !contact.isEmail()) {
                return true;
            }
        }
        return false;
    }

    public void clearInput() {
        removeAllViews();
    }

    public void onDestroy() {
        mListener = null;
        removeAllViews();
    }

    @Override
    public void onViewAdded(View child) {
        if (mListener != null) {
            mListener.onChipsChanged(this);
        }
    }

    @Override
    public void onViewRemoved(View child) {
        if (mListener != null) {
            mListener.onChipsChanged(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.UNSPECIFIED);
            if (x > 0 && x + child.getMeasuredWidth() > maxWidth) {
                x = 0;
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                resolveSize(y + rowHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int maxWidth = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            if (x > getPaddingLeft() && x + w > maxWidth) {
                x = getPaddingLeft();
                y += rowHeight + mSpacing;
                rowHeight = 0;
            }
            child.layout(x, y, x + w, y + child.getMeasuredHeight());
            x += w + mSpacing;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
    }
}
