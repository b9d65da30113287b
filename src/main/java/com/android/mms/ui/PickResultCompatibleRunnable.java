package com.android.mms.ui;

import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;

/**
 * The single-contact pick result: its data uri is resolved like a multiple pick.
 */
class PickResultCompatibleRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final Intent data;

    PickResultCompatibleRunnable(ComposeMessageFragment fragment, Intent data) {
        this.fragment = fragment;
        this.data = data;
    }

    @Override
    public void run() {
        ArrayList<Uri> uris = new ArrayList<Uri>();
        if (data.getData() != null) {
            uris.add(data.getData());
        }
        new PickResultRunnable(fragment, uris).run();
    }
}
