/*
 * Forwards MediaPlayer errors to the AudioAttachmentView's onPlaybackError.
 */
package com.android.mms.ui;

import android.media.MediaPlayer;

class AudioErrorListener implements MediaPlayer.OnErrorListener {
    final AudioAttachmentView view;

    AudioErrorListener(AudioAttachmentView inview) {
        view = inview;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        view.onPlaybackError();
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        return true;
    }
}
