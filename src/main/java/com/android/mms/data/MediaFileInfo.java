/*
 * Plain holder for a media file's path, name and MIME type.
 */
package com.android.mms.data;

public class MediaFileInfo {
	public String path;
	public String name;
	public String mimeType;
};
