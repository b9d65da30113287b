/*
 * Static helpers for the private pin photo flow: finding a private photo directory under the app's
 * internal files directory, finding the public Pictures directory, copying content from a content
 * Uri into a file path, and decoding a Uri into an ImageView. The private directory is found once
 * and cached in static fields under a class-wide lock, so later calls return the same File
 * whatever Context is passed. copyFile reports success as a boolean instead of throwing. The photo
 * loader prints and swallows failures, leaving the view unchanged.
 */
package com.teltario.privatepin;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();

    /**
     * Built from this app's drawable resource id, appended to an android.resource path and kept as
     * a String.
     */
    public static final String DEFAULT_PHOTO_URI = Uri.parse("android.resource://com.teltario.contacts/" + R.drawable.ic_contact_picture_holo)
            .toString();

    /**
     * Filled lazily by getPhotoStorageDir and then reused for the life of the process.
     */
    private static File FILES_ROOT_DIR = null;
    private static File PHOTOS_DIR = null;
    private static File OPEN_ROOT_DIR = null;
    private static File OPEN_PHOTOS_DIR = null;

    /**
     * Synchronized so two first callers cannot race to create the directory. The Context is read
     * only while the cache is empty, so the first caller's files directory decides the location.
     * Throws RuntimeException if the photos subdirectory is missing and mkdirs fails.
     */
    public static synchronized File getPhotoStorageDir(Context context) {
        if (FILES_ROOT_DIR == null) {
            FILES_ROOT_DIR = context.getFilesDir();
        }

        if (PHOTOS_DIR == null) {
            PHOTOS_DIR = new File(FILES_ROOT_DIR, "photos");
            if (!PHOTOS_DIR.exists()) {
                if (!PHOTOS_DIR.mkdirs()) {
                    throw new RuntimeException("Unable to create photo storage directory "
                            + PHOTOS_DIR.getPath());
                }
            }
        }
        return PHOTOS_DIR;
    }

    /**
     * Unlike getPhotoStorageDir, nothing is cached. The shared Pictures directory is looked up on
     * every call, and a single-level mkdir is tried when it does not exist, throwing
     * RuntimeException if that fails.
     */
    public static File getTakePictureTargetDir() {
        File storageDir = Environment
                .getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        if (storageDir == null || !storageDir.exists()) {
            if (!storageDir.mkdir()) {
                throw new RuntimeException("Unable to create photo storage directory "
                        + storageDir.getPath());
            }
        }
        return storageDir;
    }

    /**
     * Streams pickedUri through a 1024-byte buffer into the file at target, creating or truncating
     * it. Returns true only when the copy loop finished and both streams closed without error. A
     * missing source or target, a read or write failure, or a failed close all give false after
     * printing the stack trace.
     */
    public static boolean copyFile(ContentResolver cr, Uri pickedUri, String target) {
        boolean result = false;
        InputStream inStream = null;
        FileOutputStream outStream = null;
        try {
            inStream = cr.openInputStream(pickedUri);
            outStream = new FileOutputStream(target);
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
            } catch (IOException e) {
                // A close failure after a full copy still counts as failure, because buffered
                // output may not have reached the file.
                result = false;
                e.printStackTrace();
            }
            try {
                if (outStream != null) {
                    outStream.close();
                }
            } catch (IOException e) {
                result = false;
                e.printStackTrace();
            }
        }

        return result;
    }

    /**
     * Decodes the whole image at full size and sets it on the view. The ContentResolver comes from
     * the view's own Context, so no Context parameter is needed. If opening or decoding throws,
     * the exception is printed and the view keeps its old image.
     */
    public static void setPhotoToViewByUri(ImageView view, Uri photoUri) {
        if (view == null) {
            MmsLog.d(TAG, "ImageView is null >>> setPhotoToViewByUri");
            return;
        }

        ContentResolver cr = view.getContext().getContentResolver();
        InputStream is = null;

        try {
            is = cr.openInputStream(photoUri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPurgeable = true;
            // decodeStream returns null for data it cannot decode, and setting that null bitmap
            // clears the view.
            Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
            view.setImageBitmap(bitmap);
        } catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            if (is != null)
                try {
                    is.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
        }
    }
}
