/*
 * Serves temporary files named by random numeric content uris with an optional ext query
 * parameter. buildTempUri makes such a uri, and subclasses map its path and ext back to a File
 * through resolveFile. openFile and delete act on that File only when the path is all digits,
 * while insert, query, update and getType do nothing.
 */
package com.android.mms.transaction.mmsservice;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Random;

/**
 * Base provider for temporary files addressed by numeric content uris.
 */
public abstract class TempFileProvider2 extends ContentProvider {

    /**
     * Instance of Random class for generating random numbers.
     */
    private static final Random random = new Random();

    /**
     * Accepts a path whose characters after one optional leading slash are all digits: "/12345"
     * passes, while "/12a" and "//1" fail. An empty path or a lone "/" also passes, since the loop
     * then checks nothing.
     */
    protected static boolean isNumericPath(final String seg) {
        int start = 0;
        if (seg.startsWith("/")) {
            start = 1;
        }
        for (int i = start; i < seg.length(); i++) {
            if (!Character.isDigit(seg.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    /**
     * Creates the parent directories when needed, then the file. Returns false when the file
     * already exists, when the directories cannot be made or on an IOException, so true means this
     * call created a new empty file.
     */
    protected static boolean ensureFileCreated(final File file) {
        try {
            File dir = file.getParentFile();
            if (dir.exists() || dir.mkdirs()) {
                return file.createNewFile();
            }
        } catch (final IOException e) {
            // return false since path seems to have issues
        }
        return false;
    }

    protected static Uri buildTempUri(final String authority, final String extension) {
        final long id = Math.abs(random.nextLong());

        final Uri.Builder builder = new Uri.Builder().authority(authority).scheme(ContentResolver.SCHEME_CONTENT);
        builder.appendPath(String.valueOf(id));
        if (!TextUtils.isEmpty(extension)) {
            builder.appendQueryParameter("ext", extension);
        }
        return builder.build();
    }

    protected static String getExtParam(final Uri uri) {
        return uri.getQueryParameter("ext");
    }

    /**
     * Subclass to implement.
     *
     * @param path - file path
     * @param extension - file extension from the uri, may be null
     * @return File resolved file path
     */
    abstract File resolveFile(String path, String extension);

    /**
     * @see android.content.ContentProvider#onCreate()
     */
    @Override
    public boolean onCreate() {
        return true;
    }

    /**
     * @see android.content.ContentProvider#insert(android.net.Uri,
     * android.content.ContentValues)
     */
    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        return null;
    }

    /**
     * @see android.content.ContentProvider#query(android.net.Uri,
     * java.lang.String[], java.lang.String, java.lang.String[],
     * java.lang.String)
     */
    @Override
    public Cursor query(final Uri uri, final String[] projection, final String selection,
            final String[] selectionArgs, final String sortOrder) {
        return null;
    }

    /**
     * @see android.content.ContentProvider#update(android.net.Uri,
     * android.content.ContentValues, java.lang.String, java.lang.String[])
     */
    @Override
    public int update(final Uri uri, final ContentValues values, final String selection,
            final String[] selectionArgs) {
        return 0;
    }

    /**
     * @see android.content.ContentProvider#delete(android.net.Uri,
     * java.lang.String, java.lang.String[])
     */
    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        // Returns 1 only when the resolved file was actually deleted; a non-numeric path or a
        // failed delete gives 0, and the selection arguments are ignored.
        final String path = uri.getPath();
        if (!isNumericPath(path)) {
            return 0;
        }
        final File file = resolveFile(path, getExtParam(uri));
        return file.delete() ? 1 : 0;
    }

    /**
     * @see android.content.ContentProvider#getType(android.net.Uri)
     */
    @Override
    public String getType(final Uri uri) {
        return null;
    }

    /**
     * Returns a ParcelFileDescriptor for the file representing the supplied
     * uri.
     *
     * @see android.content.ContentProvider#openFile(android.net.Uri,
     * java.lang.String)
     */
    @Override
    public ParcelFileDescriptor openFile(final Uri uri, final String mode) throws FileNotFoundException {
        // Mode "r" opens the file read-only; any other mode string, such as "w" or "rw", opens it
        // write-only and truncates it. A non-numeric path returns null instead of throwing.
        final String path = uri.getPath();
        if (isNumericPath(path)) {
            final File file = resolveFile(path, getExtParam(uri));
            return ParcelFileDescriptor.open(file, TextUtils.equals(mode, "r") ?
                    ParcelFileDescriptor.MODE_READ_ONLY : ParcelFileDescriptor.MODE_WRITE_ONLY |
                        ParcelFileDescriptor.MODE_TRUNCATE);
        } else {
            return null;
        }
    }
}
