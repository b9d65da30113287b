/*
 * Clears the Contact cache whenever a change arrives through the Uri overload. The one-argument
 * onChange only defers to the superclass, so calling it directly leaves the cache intact.
 */
package com.android.mms.observer;

import android.database.ContentObserver;
import android.net.Uri;

import com.android.mms.data.Contact;

public class CacheInvalidationObserver extends ContentObserver {
    public CacheInvalidationObserver() {
        super(null);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        super.onChange(selfChange, uri);
        Contact.invalidateCache();
    }
}
