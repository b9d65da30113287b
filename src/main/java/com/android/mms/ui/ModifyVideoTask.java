package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.android.mms.util.MmsLog;

/**
 * Hands the picked video to the video trimmer first; its result (request 124) is added at the
 * editor's focused page. Without a trimmer activity the video is added as it is.
 */
class ModifyVideoTask extends AsyncTask<Void, Void, Void> {
    final ComposeMessageActivity activity;
    final Uri uri;

    ModifyVideoTask(ComposeMessageActivity activity, Uri uri) {
        this.activity = activity;
        this.uri = uri;
    }

    @Override
    protected Void doInBackground(Void... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setDataAndType(uri, "video/*");
        intent.setPackage("com.teltario.videotrimmer");
        try {
            activity.startActivityForResult(intent, 124);
        } catch (ActivityNotFoundException e) {
            MmsLog.w("ComposeMessageActivity", "no video trimmer, adding the video as it is");
            activity.addVideoAsync(uri, true, activity.getMmsEditorFocusPage());
        }
    }
}
