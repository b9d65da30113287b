package com.android.mms.transaction.mmsservice;

import android.net.Uri;

import com.android.mms.MmsApp;

import java.io.File;

/**
 * Holds the raw PDU files that the platform MMS service reads when sending and writes when
 * downloading.
 */
public class MmsFileProvider extends TempFileProvider2 {
    private static final String AUTHORITY = "com.teltario.message.mms_file";

    /**
     * Creates an empty PDU file and returns its content uri.
     */
    public static Uri buildRawMmsUri() {
        Uri uri = buildTempUri(AUTHORITY, null);
        ensureFileCreated(getFile(uri));
        return uri;
    }

    public static File getFile(Uri uri) {
        return getFile(uri.getPath(), getExtParam(uri));
    }

    private static File getFile(String path, String extension) {
        return new File(new File(MmsApp.getInstance().getCacheDir(), "rawmms"),
                path + "." + (extension == null ? "dat" : extension));
    }

    @Override
    File resolveFile(String path, String extension) {
        return getFile(path, extension);
    }
}
