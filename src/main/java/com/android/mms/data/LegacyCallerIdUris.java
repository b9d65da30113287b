/*
 * Content URIs for the legacy caller-ID provider; CallerIdUris uses the same table paths under
 * another authority.
 */
package com.android.mms.data;

import android.net.Uri;

import java.io.File;

public interface LegacyCallerIdUris {
    public final static Uri initUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "init");
    public final static Uri CALLER_INFO_URI = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "asuscallerid");
    public final static Uri businessCardUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "businesscard");
    public final static Uri gradeInfoUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "gradeinfo");
    public final static Uri onlineStrategyUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "onlinestratery");
    public final static Uri SMS_SPAM_URI = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "isspammessage");
    public final static Uri tagUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "tag");
    /**
     * Also used as CallerIdUris.userTagUri.
     */
    public final static Uri userTagUri = Uri.parse("content://com.teltario.asuscallerid" + File.separator + "user_tag");
}
