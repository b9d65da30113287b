/*
 * Stores or replaces the pending class zero message off the main thread. Back on the main thread,
 * it refreshes the new-message indicator unless the user has already confirmed the message.
 */
package com.android.mms.ui;

import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.transaction.TransactionHelper;

class UriLoadTask extends AsyncTask {
    final ClassZeroActivity activity;

    UriLoadTask(ClassZeroActivity classZeroActivity) {
        super();
        this.activity = classZeroActivity;
    }

    protected Uri loadUri(Void... unused) {
        // isReplace picks replaceMessage over storeMessage, and both receive the pending body as a
        // string.
        return this.activity.pendingMessage.isReplace() ? this.activity.replaceMessage(this.activity.pendingMessage, this.activity.pendingBody.toString()) : this.activity.storeMessage(this.activity.pendingMessage, this.activity.pendingBody.toString());
    }
    
    @Override
    protected Object doInBackground(Object[] unused) {
        return this.loadUri((Void[])unused);
    }

    @Override
    protected void onPostExecute(Object unused) {
        this.onUriLoaded((Uri)unused);
    }

    protected void onUriLoaded(Uri uri) {
        // The indicator is also left alone when storing gave no Uri.
        if (!this.activity.confirmed && uri != null) {
            TransactionHelper.nonBlockingUpdateNewMessageIndicator(
                this.activity, -1L, false, true
            );
        }
    }

}
