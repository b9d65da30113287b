package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class SizeChangeListener implements SizeChangedListener {
    final ComposeMessageActivity activity;

    SizeChangeListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        MmsLog.verbose("ComposeMessageActivity", "onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        // A shrink of over 200px collapses the panel while it is shown, e.g. 1200 to
        // 900. The delta passed below is negative when shrinking.
        if (!activity.mPanelHidden && (oldh - h) > 200) {
            activity.hideRecentContactView();
        }
        activity.smoothScrollToEnd(false, h - oldh);
    }
}
