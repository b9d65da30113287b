package com.android.mms.drm;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SqliteWrapper;
import android.drm.DrmManagerClient;
import android.net.Uri;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;

import java.io.IOException;
import java.io.OutputStream;

// This class implements helper methods to store/clear DRM data in DRM content provider.
public class DrmUtils {
    /**
     * All DRM records live under this one provider URI; DrmDeleteTask deletes everything below it.
     */
    static final Uri drmUri = Uri.parse("content://mms/drm");

    /**
     * Insert a record for drm data to DRM content provider.
     *
     * @returns Uri for the inserted record
     */
    public static Uri insertDrmData(Context context, DrmContent drmContent) {
        ContentResolver resolver = context.getContentResolver();
        // An empty row is inserted first so the provider returns a URI whose stream can then
        // receive the bytes.
        Uri dataUri = SqliteWrapper.insert(context, resolver, drmUri, new ContentValues(0));

        OutputStream os = null;

        try {
            os = resolver.openOutputStream(dataUri);

            byte[] src = drmContent.getData();
            // Null data leaves the inserted record with no bytes written, and its URI is still
            // returned.
            if (src != null) {
                os.write(src);
            }
        } catch (IOException e) {
            // The IOException reaches the caller unchanged even though this method declares no
            // checked exception.
            throw rethrowUnchecked(e);
        } finally {
            if (os != null) {
                try {
                    // A failure to close is only logged, so the URI is still returned.
                    os.close();
                } catch (IOException e) {
                    MmsLog.e("DrmUtils", e.getMessage(), e);
                }
            }
        }
        return dataUri;
    }

    /**
     * Check if the DRM data on DRM content provider is expired or not
     *
     * @param action one of the action values defined in DrmStore.Action
     */
    public static boolean hasDrmRights(Uri data, int action) {
        // Starts true, so an unhandled URI or any exception while checking yields true; otherwise
        // true only when the rights status is 0.
        boolean isExpired = true;
        DrmManagerClient drmManagerClient =
            MmsApp.getInstance().getDrmManager();

        try {
            if (drmManagerClient.canHandle(data, null)) {
                isExpired = (drmManagerClient.checkRightsStatus(data, action) == 0);
            }
        } catch (Exception e) {
        }
        return isExpired;
    }

    /**
     * Delete all DRM data on DRM content provider
     */
    public static void clearDrmDataAsync(Context context) {
        // The delete runs on a new thread, so this returns before any data is removed.
        new Thread(new DrmDeleteTask(context)).start();
    };

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The cast is erased, so the original throwable is thrown; the return type only lets
        // callers write "throw".
        throw (T) thrown;
    }
}
