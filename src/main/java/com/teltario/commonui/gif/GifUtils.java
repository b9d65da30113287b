/*
 * Static helpers for content uris. One looks up the file path behind a uri, and the other reports
 * whether an image holds more than one GIF graphic control extension. isAnimatedGif uses that path
 * as a cache key, reads the stream into a fixed buffer and scans it for the 21 F9 04 pattern.
 */
package com.teltario.commonui.gif;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.android.mms.util.MmsLog;

import java.io.InputStream;
import java.util.HashMap;

public class GifUtils {
    /**
     * Keyed by file path; if a path is present here, isAnimatedGif returns false without reading
     * the stream.
     */
    private static final HashMap<String, Boolean> checkedCache = new HashMap<String, Boolean>();

    /**
     * Reads the "_data" column of the first row. Returns null when the query gives no cursor, has
     * no rows or throws, and closes any cursor in finally.
     */
    public static String getFilePath(Context context, Uri imageUri){
        String filePath = null;
        String fileNamePath = "_data";
        String[] filePathColumns = {fileNamePath};
        Cursor cursor = context.getContentResolver().query(imageUri, filePathColumns, null, null, null);
        try {
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int columnIndex = cursor.getColumnIndexOrThrow(filePathColumns[0]);
                filePath = cursor.getString(columnIndex);
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return filePath;
    }

    public static boolean isAnimatedGif(Context context, Uri uri) {
        if (uri == null) {
            MmsLog.w("GifUtils", "isAnimatedGif uri == null");
            return false;
        }
        // HashMap accepts a null key, so every uri without a _data value maps to the same cache
        // entry.
        String path = getFilePath(context, uri);
        try {
            int count = 0;

            MmsLog.d("GifUtils", "path = "+path);
            //find result cache in hashmap
            if (checkedCache.containsKey(path)) {
                MmsLog.d("GifUtils", "checked uri = " + uri + ", " + checkedCache.get(path));
                return false;
            }

            InputStream ins = context.getContentResolver().openInputStream(uri);
            //only the first 4200000 bytes are examined
            byte[] bytes = new byte[4200000];
            int total = 0;
            int n;
            // Stops when the buffer fills or read returns 0 or -1.
            while (total < bytes.length && (n = ins.read(bytes, total, bytes.length - total)) > 0) {
                total += n;
            }
            ins.close();

            int index = 0;
            // The whole buffer is scanned, but bytes past total stay zero and cannot match 0xf9.
            for (byte b : bytes) {
                if (b == (byte)0xf9 && bytes[index - 1] == 0x21 && bytes[index + 1] == 0x04) {
                    MmsLog.d("GifUtils", "find 21 F9 04 on image, index = " + (index-1));
                    //count > 1 indicates animated gif
                    if(++count > 1){
                        MmsLog.d("GifUtils", "not checked uri = " + uri + ", " + true);
                        return true;
                    }
                }
                index++;
            }

            MmsLog.d("GifUtils", "not checked uri = " + uri + ", " + false);
            return false;
        } catch (Exception e) {
            // Any exception while reading or scanning makes the method return false.
            e.printStackTrace();
        }

        return false;
    }

}
