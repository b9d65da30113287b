package com.android.mms.ui;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The single-contact pick result: its data uri is resolved like a multiple pick.
 */
class ProcessPickResultCompatibleRunnable implements Runnable {
    final ComposeMessageActivity activity;
    final Intent data;

    ProcessPickResultCompatibleRunnable(ComposeMessageActivity activity, Intent data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void run() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        new ProcessPickResultRunnable(activity, uris).run();
    }
}
