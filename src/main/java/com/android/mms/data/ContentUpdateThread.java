/*
 * Thread that performs a single ContentResolver update: the given values are applied to the uri,
 * the where clause is taken as text, and no selection arguments are passed.
 */
package com.android.mms.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

class ContentUpdateThread extends Thread {
	final RecipientCache owner;
	final ContentResolver resolver;
	final Uri uri;
	final ContentValues values;
	/**
	 * Read through toString only inside run, so edits made to the builder before the thread runs
	 * are reflected in the update.
	 */
	final StringBuilder whereClause;

	ContentUpdateThread(RecipientCache owner, String name,
			ContentResolver resolver, Uri uri, ContentValues values,
			StringBuilder whereClause) {
		super(name);
		this.owner = owner;
		this.resolver = resolver;
		this.uri = uri;
		this.values = values;
		this.whereClause = whereClause;
	}

	@Override
	public void run() {
		resolver.update(uri, values, whereClause.toString(), null);
	}
}
