package com.android.mms.ui;

import android.content.Context;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.text.Annotation;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import com.android.mms.chips.ContactEntry;
import com.android.mms.chips.RecipientsListener;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;

import java.util.List;

/**
 * The recipients field of compose. Numbers and addresses are typed separated by ',' or ';' (or
 * picked from the contacts dropdown); each completed one is handed to the RecipientsListener as a
 * ContactEntry, which turns it into a chip, and leaves the field.
 */
public class RecipientsEditor extends MultiAutoCompleteTextView {
    char mLastSeparator = ',';
    private final RecipientTokenizer mTokenizer;
    private RecipientsListener mListener;
    private Runnable mInputFocusRunnable;
    private Runnable mContextMenuRunnable;
    private Toast mLimitToast;
    // 1 after a recipient was picked from the dropdown: the focus may move on to the message.
    private int mFocusMode;
    private int mLongPressedPosition = -1;

    public RecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.autoCompleteTextViewStyle);
        mTokenizer = new RecipientTokenizer(this);
        setTokenizer(mTokenizer);
        setValidator(new RecipientValidator(this));
        addTextChangedListener(new RecipientTextWatcher(this));
        setThreshold(1);
    }

    public void setRecipientsListener(RecipientsListener listener) {
        mListener = listener;
    }

    public void setInputFocusRunnable(Runnable runnable) {
        mInputFocusRunnable = runnable;
    }

    public void setContextMenuRunnable(Runnable runnable) {
        mContextMenuRunnable = runnable;
    }

    public void setLimitFilter(InputFilter filter) {
        setFilters(new InputFilter[] { filter });
    }

    public Toast getLimitToast() {
        return mLimitToast;
    }

    public void setLimitToast(Toast toast) {
        mLimitToast = toast;
    }

    public int getFocusMode() {
        return mFocusMode;
    }

    public void setRecipientText(String text) {
        setText(text);
        flushPending();
    }

    public ContactEntry getChipsFor(String number) {
        return new ContactEntry(number, Contact.get(number, false).getContactId());
    }

    /**
     * The recipients still typed in the field, not yet made chips.
     */
    public ContactList constructContactsFromInput(boolean blocking) {
        return ContactList.getByNumbers(mTokenizer.getRecipientNumbers(), blocking);
    }

    public ContactList getRecipients() {
        return constructContactsFromInput(false);
    }

    public int getInputRecipientCount() {
        return mTokenizer.getRecipientNumbers().size();
    }

    public boolean containsEmail() {
        for (String number : mTokenizer.getRecipientNumbers()) {
            if (Mms.isEmailAddress(number)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasValidRecipient(boolean isMms) {
        for (String number : mTokenizer.getRecipientNumbers()) {
            if (isValidAddress(number, isMms)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasInvalidRecipient(boolean isMms) {
        return formatInvalidNumbers(isMms).length() > 0;
    }

    public String formatInvalidNumbers(boolean isMms) {
        StringBuilder sb = new StringBuilder();
        for (String number : mTokenizer.getRecipientNumbers()) {
            if (!isValidAddress(number, isMms)) {
                if (sb.length() != 0) {
                    sb.append(", ");
                }
                sb.append(number);
            }
        }
        return sb.toString();
    }

    private static boolean isValidAddress(String number, boolean isMms) {
        return isMms ? MessageUtils.isValidMmsAddress(number)
                : PhoneNumberUtils.isWellFormedSmsAddress(number) || Mms.isEmailAddress(number);
    }

    public void clearRecipients() {
        setText("");
        if (mListener != null) {
            mListener.onRefreshRequested();
        }
    }

    /**
     * Hands every recipient typed so far to the listener and empties the field.
     */
    public void flushPending() {
        List<String> numbers = mTokenizer.getRecipientNumbers();
        if (numbers.isEmpty()) {
            return;
        }
        setText("");
        if (mListener != null) {
            for (String number : numbers) {
                mListener.onChipAdded(getChipsFor(number));
            }
            mListener.onRefreshRequested();
        }
        if (mInputFocusRunnable != null) {
            post(mInputFocusRunnable);
        }
    }

    @Override
    protected void replaceText(CharSequence text) {
        super.replaceText(text);
        mFocusMode = 1;
        flushPending();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // A separator typed or pasted ends the recipients before it.
        for (int i = start; i < start + lengthAfter; i++) {
            if (text.charAt(i) == ',' || text.charAt(i) == ';') {
                mFocusMode = 0;
                post(new FlushRecipientsRunnable(this));
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mLongPressedPosition = getOffsetForPosition(ev.getX(), ev.getY());
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public boolean performLongClick() {
        if (mContextMenuRunnable != null && getContextMenuInfo() != null) {
            mContextMenuRunnable.run();
            return true;
        }
        return super.performLongClick();
    }

    /**
     * The recipient under the last touch, for the context menu of one recipient.
     */
    @Override
    protected ContextMenu.ContextMenuInfo getContextMenuInfo() {
        Spanned text = getText();
        if (mLongPressedPosition >= 0 && mLongPressedPosition <= text.length()) {
            int start = mTokenizer.findTokenStart(text, mLongPressedPosition);
            int end = mTokenizer.findTokenEnd(text, start);
            if (end != start) {
                return new ContactContextMenuInfo(
                        Contact.get(getNumberAt(text, start, end, getContext()), false));
            }
        }
        return null;
    }

    /**
     * The number of the recipient in [start, end): the "number" annotation a picked entry
     * carries, else the text itself; of "Name <address>" only the address.
     */
    public static String getNumberAt(CharSequence text, int start, int end, Context context) {
        String number = null;
        if (text instanceof Spanned) {
            for (Annotation a : ((Spanned) text).getSpans(start, end, Annotation.class)) {
                if ("number".equals(a.getKey())) {
                    number = a.getValue();
                }
            }
        }
        if (TextUtils.isEmpty(number)) {
            number = TextUtils.substring(text, start, end).trim();
        }
        int pos = number.indexOf('<');
        if (pos >= 0 && pos < number.indexOf('>')) {
            Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(number);
            if (tokens.length > 0) {
                return tokens[0].getAddress();
            }
        }
        return number;
    }

    /**
     * Where the annotated recipient starting in [start, end) ends, or 0 when it has none.
     */
    public static int getTokenEnd(CharSequence text, int start, int end, Context context) {
        if (text instanceof Spanned) {
            Annotation[] a = ((Spanned) text).getSpans(start, end, Annotation.class);
            if (a.length > 0) {
                return ((Spanned) text).getSpanEnd(a[0]);
            }
        }
        return 0;
    }
}
