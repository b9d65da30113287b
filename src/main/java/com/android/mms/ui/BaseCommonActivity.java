/*
 * Activity base that logs each finish variant and most start variants, and turns off the
 * transition animation after every start by passing 0, 0 to overridePendingTransition. Subclasses
 * inherit both behaviours without extra code. Apart from startActivityForResult, each override
 * only adds logging or the transition change and passes its arguments straight through to the
 * platform.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.android.mms.util.AppLog;

public class BaseCommonActivity extends Activity {

    @Override
    public void finish() {
        AppLog.debug("[BaseCommonActivity::finish] ");
        super.finish();
    }

    @Override
    public void finishActivity(int requestCode) {
        AppLog.debug("[BaseCommonActivity::finishActivity] ");
        super.finishActivity(requestCode);
    }

    @Override
    public void finishActivityFromChild(Activity child, int requestCode) {
        AppLog.debug("[BaseCommonActivity::finishActivityFromChild] ");
        super.finishActivityFromChild(child, requestCode);
    }

    @Override
    public void finishAffinity() {
        AppLog.debug("[BaseCommonActivity::finishAffinity] ");
        super.finishAffinity();
    }

    @Override
    public void startActivities(Intent[] intents, Bundle options) {
        // Unlike the other start overrides, this one writes no log line, but it still skips the
        // animation.
        super.startActivities(intents, options);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        AppLog.debug("[BaseCommonActivity::startActivityForResult] intent=" + intent + " requestCode=" + requestCode);
        // Any exception from the start, such as no activity matching the intent, is logged and
        // swallowed, so the caller never sees it and the transition override still runs.
        try {
            super.startActivityForResult(intent, requestCode, options);
        } catch (Exception e) {
            AppLog.error("[BaseCommonActivity::startActivityForResult] exception:"+e);
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityFromChild(Activity child, Intent intent, int requestCode, Bundle options) {
        AppLog.debug("[BaseCommonActivity::startActivityFromChild] intent=" + intent + " requestCode=" + requestCode);
        super.startActivityFromChild(child, intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, Bundle options) {
        AppLog.debug("[BaseCommonActivity::startActivityFromFragment] intent=" + intent + " requestCode=" + requestCode);
        super.startActivityFromFragment(fragment, intent, requestCode, options);
        overridePendingTransition(0, 0);
    }

    @Override
    public boolean startActivityIfNeeded(Intent intent, int requestCode, Bundle options) {
        AppLog.debug("[BaseCommonActivity::startActivityIfNeeded] intent=" + intent + " requestCode=" + requestCode);
        // The result is held so the transition can be overridden before returning; it is false
        // when the platform decides that no new activity is needed.
        boolean startActivityIfNeeded = super.startActivityIfNeeded(intent, requestCode, options);
        overridePendingTransition(0, 0);
        return startActivityIfNeeded;
    }
}
