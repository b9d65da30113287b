/*
 * Handler on the given Looper that, for message code 1, passes the Intent in msg.obj to the
 * service's dumpIntent2 and then starts a ContactsSyncTask on it; other codes are ignored.
 */
package com.android.mms.util;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ContactsHandler extends Handler {
    final PrivateContactsService service;

    public ContactsHandler(PrivateContactsService service, Looper looper) {
        super(looper);
        this.service = service;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1: {
                // For code 1, obj must hold an Intent, or this cast throws.
                Intent i = (Intent) msg.obj;
                service.dumpIntent2(i);

                new ContactsSyncTask(service).execute(i);
                break;
            }
        }
    }
}
