/*
 * Wraps one audio presentation on a slide as a Runnable so it can be queued and run later. Any
 * exception from presentAudio is logged and shown to the user as a short insufficient-DRM-rights
 * toast rather than thrown to the caller.
 */
package com.android.mms.ui;

import android.widget.Toast;

import com.android.mms.model.AudioModel;
import com.android.mms.model.MediaModel2;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

class AudioPresenterTask implements Runnable {
    final SlideshowPresenter presenter;
    final SlideView slide;
    final MediaModel2 media;
    final boolean withAnimation;

    AudioPresenterTask(final SlideshowPresenter p, final SlideView s, final MediaModel2 a, final boolean w) {
        presenter = p;
        slide = s;
        media = a;
        withAnimation = w;
    }

    @Override
    public void run() {
        try {
            presenter.presentAudio(slide, (AudioModel) media, withAnimation, true);
        } catch (Exception e) {
            MmsLog.e("SlideshowPresenter", e.getMessage(), e);
            Toast.makeText(presenter.mContext, presenter.mContext.getString(R.string.insufficient_drm_rights),
                    Toast.LENGTH_SHORT).show();
        }
    }
}
