/*
 * Stand-in for the maker's WAP push library (asus.wap): its entry points are native, and as on a
 * device without the native library every call throws UnsatisfiedLinkError; the caller
 * (transaction/WapPushMessage) then decodes the push with kxml.
 */
package asus.wap;

import android.content.Context;

public class WapManagerService {
    public WapManagerService(Context context) {
    }

    public native boolean initialWapPush();

    public native int processSI(byte[] data, int length);

    public native PushSINode[] getSIbyID(int siId);

    public native boolean deleteSI(int siId);

    public native boolean ProcessSL(byte[] data, int length);

    public native PushSLNode GetLatestSL();

    public native boolean deleteSL(byte[] name, int length);
}
