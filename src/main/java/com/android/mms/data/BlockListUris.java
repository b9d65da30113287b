/*
 * Content URIs for three tables of the blocklist provider; each path joins authority and table
 * name with File.separator, which is "/" on Android.
 */
package com.android.mms.data;

import android.net.Uri;

import java.io.File;

public interface BlockListUris {
    public final static Uri blockListUri = Uri.parse("content://blocklist" + File.separator + "blocklist");
    public final static Uri blockTagUri = Uri.parse("content://blocklist" + File.separator + "blocktag");
    public final static Uri tagNameUri = Uri.parse("content://blocklist" + File.separator + "tagname");
}
