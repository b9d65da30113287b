/*
 * Tells whether a content Uri holds an animated GIF. isAnimatedGif resolves the Uri to a path with
 * getRealPathFromURI and reads at most 4,200,000 bytes of the content. It returns true as soon as
 * it finds a second Graphic Control Extension; one or none, a null Uri, or any exception gives
 * false.
 */
package com.teltario.message.animatedgifplayer;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import java.io.InputStream;
import java.util.HashMap;

public class GifUtils {

	private static final HashMap<String, Boolean> animatedGifCheck = new HashMap<String, Boolean>();

	/**
	 * Returns the _data column of the first row, or null when the query gives no cursor, finds no
	 * rows or throws.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		String res = null;
		String[] proj = { "_data" };
        Cursor cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor == null) {
            return res;
        }
        try {
	        if(cursor.moveToFirst()){
	           int column_index = cursor.getColumnIndexOrThrow("_data");
	           res = cursor.getString(column_index);
	        }
        } catch (Exception e) {
        	e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return res;
	}

	public static boolean isAnimatedGif(Context context, Uri uri) {

		if (uri == null) {
			Log.w("GifUtils", "isAnimatedGif uri == null");
			return false;
		}
		String gifPath = getRealPathFromURI(context, uri);
		try {

			Log.d("GifUtils", "path = " + gifPath);
			
			// A path already in the map returns false without the content being read.
			if (animatedGifCheck.containsKey(gifPath)) {
				Log.d("GifUtils", "checked uri = " + uri + ", "
						+ animatedGifCheck.get(gifPath));
				return false;
			}
			
			InputStream fis = context.getContentResolver().openInputStream(uri);
			byte[] fileBytes = new byte[4200000];
			try {
				int total = 0;
				int n;
				// Reading stops when the buffer is full, so larger files are checked only in their
				// first 4,200,000 bytes; unfilled slots stay zero and cannot match 0xf9.
				while (total < fileBytes.length
						&& (n = fis.read(fileBytes, total, fileBytes.length - total)) != -1) {
					total += n;
				}
			} finally {
				fis.close();
			}
			int framesCount = 0;
			int index = 0;
			// More than one Graphic Control Extension (21 F9 04) means an animation
			for (byte temp_b : fileBytes) {
				if (temp_b == (byte) 0xf9) {
					if (index > 0 && index + 1 < fileBytes.length
							&& fileBytes[index - 1] == (byte) 0x21
							&& fileBytes[index + 1] == (byte) 0x04) {
						framesCount++;
						Log.d("GifUtils", "find 21 F9 04 on image, index = "
								+ (index - 1));
						// Returning on the second match means the rest of the buffer is not
						// scanned.
						if (framesCount > 1) {
							Log.d("GifUtils", "not checked uri = " + uri
									+ ", " + true);
							return true;
						}
					}
				}
				index++;
			}
			Log.d("GifUtils", "not checked uri = " + uri
					+ ", " + false);
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
