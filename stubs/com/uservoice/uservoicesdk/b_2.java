/* Stand-in for the UserVoice feedback SDK (com.uservoice.uservoicesdk, not on Maven Central):
 * the colors its screens take from the app (accent, primary and text color). */
package com.uservoice.uservoicesdk;

public abstract class b_2 {
    public abstract int do__2();

    public abstract int getPrimaryColor();

    public abstract int dp();
}
