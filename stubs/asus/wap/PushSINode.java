/* Stand-in for the maker's WAP push library (asus.wap, native, not served by any registry): one
 * Service Indication as its caller reads it. */
package asus.wap;

public class PushSINode {
    private final int mReadFlag, mSiId, mCharset, mAction, mCreated, mExpired;
    private final String mHref, mContent, mOriId;

    public PushSINode(int readFlag, int siId, int charset, int action, int created, int expired, String href,
            String content, String name, String oriId) {
        mReadFlag = readFlag;
        mSiId = siId;
        mCharset = charset;
        mAction = action;
        mCreated = created;
        mExpired = expired;
        mHref = href;
        mContent = content;
        mOriId = oriId;
    }

    public int getReadFlag() { return mReadFlag; }
    public int getSIID() { return mSiId; }
    public int getCharset() { return mCharset; }
    public int getActionValue() { return mAction; }
    public int getCreatedTime() { return mCreated; }
    public int getExpiredTime() { return mExpired; }
    public String getHref() { return mHref; }
    public String getContent() { return mContent; }
    public String getOriID() { return mOriId; }
}
