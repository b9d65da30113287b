/*
 * Forwards the MediaPlayer end-of-playback callback to the AudioAttachmentView's
 * onPlaybackCompleted.
 */
package com.android.mms.ui;

import android.media.MediaPlayer;

class AudioCompletionListener implements MediaPlayer.OnCompletionListener {
    final AudioAttachmentView view;

    AudioCompletionListener(AudioAttachmentView inview) {
        view = inview;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        view.onPlaybackCompleted();
    }
}
