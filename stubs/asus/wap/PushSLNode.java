/* Stand-in for the maker's WAP push library (asus.wap): one Service Loading message as its caller
 * reads it. */
package asus.wap;

public class PushSLNode {
    private final int mAction;
    private final String mHref, mName;

    public PushSLNode(int charset, int action, int readFlag, String href, String name, String content) {
        mAction = action;
        mHref = href;
        mName = name;
    }

    public int getActionValue() { return mAction; }
    public String getHref() { return mHref; }
    public String getName() { return mName; }
}
