/*
 * Unbound service that moves incoming private-contacts intents onto a background HandlerThread.
 * onCreate starts the thread and a ContactsHandler on its looper, and each onStartCommand posts
 * the intent as message 1. onDestroy quits the looper, which drops any queued messages.
 * dumpIntent2 logs the action, type and phone-number extras.
 */
package com.android.mms.util;

import android.app.Service;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;

public class PrivateContactsService extends android.app.Service {
    private ContactsHandler serviceHandler;
    private Looper handlerLooper;

    final void dumpIntent2(Intent intent) {
        MmsLog.debug("PrivateContactsService", "+++++ dumpIntent() +++++");
        MmsLog.debug("PrivateContactsService", "action = " + intent.getAction());

        // The value -1 is logged when the type extra is absent.
        int type = intent.getIntExtra("type", -1);

        MmsLog.debug("PrivateContactsService", "type = " + type);

        ArrayList<String> nums = intent.getStringArrayListExtra("phone_numbers");
        if (nums != null) {
            for (String num : nums) {
                MmsLog.debug("PrivateContactsService", "dumpIntent() num = " + num);
            }
        }
        else {
            MmsLog.warn("PrivateContactsService", "dumpIntent() nums is null");
        }

        MmsLog.debug("PrivateContactsService", "----- dumpIntent() -----");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so clients can only start the service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        MmsLog.verbose("PrivateContactsService", "Creating PrivateContactsService");

        HandlerThread thread = new HandlerThread("PrivateContactsService");
        thread.start();

        handlerLooper = thread.getLooper();
        serviceHandler = new ContactsHandler(this, handlerLooper);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        MmsLog.verbose("PrivateContactsService", "PrivateContactsService onStartCommand intent = " + intent +
                ", flags = " + flags + ", startId = " + startId);

        // A null intent is skipped and nothing is posted.
        if (intent != null) {
            // Hand the intent over to the worker thread.
            Message msg = serviceHandler.obtainMessage(1);
            msg.obj = intent;
            serviceHandler.sendMessage(msg);
        }

        // Not sticky, so the system does not restart the service with a null intent after killing
        // it.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        handlerLooper.quit();
        super.onDestroy();
    }
}
