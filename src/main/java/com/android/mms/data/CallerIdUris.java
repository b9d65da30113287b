/*
 * Content URIs for the tables of the current caller-ID provider, each built as authority plus
 * File.separator plus a table path. The table paths match those in LegacyCallerIdUris, so a
 * maintainer can switch between the two providers table by table. userTagUri is reused from
 * LegacyCallerIdUris and so points at the legacy authority, not this one.
 */
package com.android.mms.data;

import android.net.Uri;

import java.io.File;

public interface CallerIdUris {
    public final static Uri initUri = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "init");
    public final static Uri CALLER_INFO_URI = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "asuscallerid");
    public final static Uri businessCardUri = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "businesscard");
    public final static Uri gradeInfoUri = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "gradeinfo");
    public final static Uri onlineStrategyUri = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "onlinestratery");
    public final static Uri SMS_SPAM_URI = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "isspammessage");
    public final static Uri tagUri = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "tag");
    /**
     * This interface defines no user_tag path of its own, so user tags resolve to the legacy
     * provider.
     */
    public final static Uri userTagUri = LegacyCallerIdUris.userTagUri;
    public final static Uri SMS_CALLER_ID_URI = Uri.parse("content://com.teltario.asuscontactscallerid" + File.separator + "sms_type");
}
