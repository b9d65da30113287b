/*
 * Holds the content URI used to reach the block-label provider.
 */
package com.android.mms.data;

import android.net.Uri;

public interface BlockLabelProvider {
    public static final Uri CONTENT_URI = Uri.parse("content://com.teltario.blocklabel.provider");
}
