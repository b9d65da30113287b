/*
 * Holds an activity, a message URI and a mode, so that opening the slideshow viewer can be put off
 * until the runnable is run or posted.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.net.Uri;

final class AttachmentViewRunnable implements Runnable {
    final Activity activity;
    final Uri uri;
    final int mode;

    AttachmentViewRunnable(Activity passed, Uri uriPassed, int modePassed) {

        activity = passed;
        uri = uriPassed;
        mode = modePassed;
    }

    @Override
    public void run() {
       MessageUtils.viewSlideshow(activity, uri, null, mode);
    }
}
