/*
 * Called by the screenshot animation when it ends, if no later request is pending.
 */
package com.teltario.doitlater;

public interface DoItLaterCallback {
    public void onFinished();
}
