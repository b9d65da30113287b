package com.teltario.doitlater;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * A "do it later" task for the task app: its extra_later_* values (extra_later_callback is the
 * intent that brings the user back) and an optional picture. Saving hands it to the task app's
 * ACTION_LATER receiver.
 */
class LaterRequest {
    private final Context mContext;
    private final Bundle mBundle;
    private final Bitmap mImage;

    LaterRequest(Context context, Bundle bundle, Bitmap image, Intent callbackIntent) {
        mContext = context;
        mBundle = bundle != null ? bundle : new Bundle();
        mImage = image;
    }

    Bundle getBundle() {
        return mBundle;
    }

    boolean save() {
        Intent intent = new Intent("com.teltario.task.intent.ACTION_LATER").setPackage("com.teltario.task");
        intent.putExtras(mBundle);
        if (mImage != null) {
            intent.putExtra("extra_later_image", BitmapUtil.toByteArray(BitmapUtil.processBitmap(mContext, mImage)));
        }
        // Addressed to each receiver of the task app, com.teltario.task as its action names it: an
        // implicit broadcast reaches no other app's manifest receiver.
        boolean sent = false;
        for (ResolveInfo info : mContext.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            mContext.sendBroadcast(new Intent(intent).setClassName(info.activityInfo.packageName,
                    info.activityInfo.name));
            sent = true;
        }
        return sent;
    }
}
