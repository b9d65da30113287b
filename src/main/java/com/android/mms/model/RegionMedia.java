package com.android.mms.model;

import android.content.Context;
import android.net.Uri;

/**
 * A part drawn in a region of the slide ("Image" or "Text" of the SMIL layout).
 */
public abstract class RegionMedia extends MediaModel {
    final String mRegion;

    protected RegionMedia(Context context, String contentType, String src, Uri uri,
            String region) {
        super(context, contentType, src, uri);
        mRegion = region;
    }

    protected RegionMedia(Context context, Uri uri, String region) {
        super(context, uri);
        mRegion = region;
    }
}
