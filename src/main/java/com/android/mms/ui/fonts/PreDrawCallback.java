/*
 * A one-shot pre-draw hook for the preview: it snapshots the wheel and then runs the follow-up
 * step before the first frame is shown.
 */
package com.android.mms.ui.fonts;

import android.view.ViewTreeObserver;

class PreDrawCallback implements ViewTreeObserver.OnPreDrawListener {
    final ColorPreviewLayout preview;
    final Runnable next;

    PreDrawCallback(ColorPreviewLayout preview, Runnable next) {
        this.preview = preview;
        this.next = next;
    }

    @Override
    public boolean onPreDraw() {
        // Removed first so that it runs only once per registration.
        preview.getViewTreeObserver().removeOnPreDrawListener(this);

        // Save a bitmap snapshot for future sampling.
        preview.cachePreview();

        next.run();
        // Returning false cancels this drawing pass, so the next frame is drawn with the picker
        // already positioned.
        return false;
    }
}
