package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class SizeChangeListener implements SizedChangedListener {
    final ComposeMessageActivity activity;

    SizeChangeListener(ComposeMessageActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        MmsLog.verbose("ComposeMessageActivity", "onSizeChanged: w=" + w + " h=" + h + " oldw=" + oldw + " oldh=" + oldh);
        // A shrink of over 200px collapses the panel unless size changes are ignored, e.g. 1200 to
        // 900. The delta passed below is negative when shrinking.
        if (!activity.mIgnoreSizeChange && (oldh - h) > 200) {
            activity.collapsePanel(3);
        }
        activity.onComposerHeightChanged(false, h - oldh);
    }
}
