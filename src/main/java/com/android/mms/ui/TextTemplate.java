/*
 * Holds one message template: an id, its text, a sort position and a modified flag. Instances
 * order by sort position through compareTo, so sorting templates arranges them by sortedId, not by
 * id.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

public class TextTemplate implements Comparable {
    private int mId;

    private String mText;

    /**
     * Sort position, which is also reported as the row id by both list adapters.
     */
    private int sortedId;

    private boolean isModified;

    public TextTemplate(int id, String text, int sortedId, boolean isModified) {
        this.mId = id;
        this.mText = text;
        this.sortedId = sortedId;
        this.isModified = isModified;
        // Every construction writes the full toString text to the debug log.
        MmsLog.debug("TextTemplate", "Constructor" + this.toString());
    }

    public void setModified(boolean isModified) {
        this.isModified = isModified;
    }

    public void setText(String message) {
        this.mText = message;
    }

    public void setSortedId(int sortedId) {
        this.sortedId = sortedId;
    }

    @Override
    public int compareTo(Object object) {
        // Templates compare by sortedId alone: 2 against 5 gives a negative result. Comparing with
        // any other type throws ClassCastException.
        if ( object instanceof TextTemplate){
            Integer on1 = Integer.valueOf(getSortedId());
            Integer on2 = Integer.valueOf(((TextTemplate)object).getSortedId());
            return on1.compareTo(on2);
        } else {
            throw new ClassCastException("Can only compare with TextTemplate");
        }
    }

    public boolean isModified() {
        return isModified;
    }

    public int getId() {
        return mId;
    }

    public String getText() {
        return mText;
    }

    public int getSortedId() {
        return sortedId;
    }

    @Override
    public String toString() {
        return "TextTemplate \nID=" + mId + " mText=" + mText + " \nmSortedId=" + sortedId
                + " mIsModified=" + isModified;
    }
}
