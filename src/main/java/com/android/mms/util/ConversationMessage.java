/*
 * Holds one exported message: its date as the raw long read from the cursor, the sender's display
 * name and the body text.
 */
package com.android.mms.util;

class ConversationMessage {

    private long date;
    private String mName;
    private String body;

    public ConversationMessage(long date, String name, String body) {
        this.date = date;
        this.mName = name;
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public long getDate() {
        return date;
    }

    public String getName() {
        return mName;
    }

}
