package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

/**
 * The sound of a slide.
 */
public class AudioModel extends MediaModel {
    AudioModel(Context context, String contentType, String src, Uri uri) {
        super(context, contentType, src, uri);
    }

    public AudioModel(Context context, Uri uri) {
        super(context, uri);
        checkContentRestriction();
    }

    public void checkContentRestriction() {
        ContentRestrictionFactory.getInstance().checkAudioContentType(mContentType);
    }
}
