package com.android.mms;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

/**
 * Temporary files for captured pictures, videos and sounds. The scrap file is reached through
 * SCRAP_CONTENT_URI, so the camera or recorder can write it; the files of the external cache that
 * are handed to other apps, through getCacheFileUri.
 */
public class TempFileProvider extends ContentProvider {
    public static final Uri SCRAP_CONTENT_URI =
            Uri.parse("content://com.teltario.message.mms_temp_file/scrapSpace");

    public static String getScrapPath(Context context) {
        return new File(getTempDir(context), ".temp.jpg").getAbsolutePath();
    }

    /**
     * Moves the scrap file that the camera or recorder just wrote to a temporary file of its own,
     * name + extension, and returns its file uri (file:///...).
     */
    public static Uri createTempFileUri(String extension, String name, Context context) {
        File file = new File(getTempDir(context), name + extension);
        if (!new File(getScrapPath(context)).renameTo(file)) {
            return null;
        }
        return Uri.fromFile(file);
    }

    /**
     * A file of the external cache (a vCard to import, a conversation to share) as a content uri
     * that another app may read once it is granted; a file uri would not leave the app.
     */
    public static Uri getCacheFileUri(File file) {
        return Uri.parse("content://com.teltario.message.mms_temp_file/cache/" + Uri.encode(file.getName()));
    }

    private static File getTempDir(Context context) {
        File dir = context.getExternalCacheDir();
        dir = new File(dir != null ? dir : context.getCacheDir(), "mms_temp_file");
        dir.mkdirs();
        return dir;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        List<String> segments = uri.getPathSegments();
        if (segments.size() == 2 && "cache".equals(segments.get(0))) {
            // Read only, and only a file right in the external cache.
            File dir = getContext().getExternalCacheDir();
            File file = new File(dir, segments.get(1));
            if (!dir.equals(file.getParentFile()) || segments.get(1).startsWith(".")) {
                throw new FileNotFoundException(uri.toString());
            }
            return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }
        if (!SCRAP_CONTENT_URI.equals(uri)) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(new File(getScrapPath(getContext())),
                ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
