/*
 * Hosts the new-message composer in a dimmed, dialog-like window whose width is the display's
 * shorter side. onCreate applies the theme and dimming before super.onCreate, setMainLayout
 * inflates the layout and adds the compose fragment, and onResume recreates the activity when the
 * bubble font style or dark mode no longer matches what it was built with. A static listener set
 * shared by all instances receives recipient-chip changes. Both the back key and back press clear
 * the MmsApp new-composer flag and mark the pad conversation list background dirty.
 */
package com.android.mms.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.analytics.PreferenceUtils;
import com.android.mms.chips.ChipsChangeListener;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.HashSet;

public class ComposeNewMessage extends ConversationListPad2 implements ChipsChangeListener {
    private static String TAG = "ComposeNewMessage";
    /**
     * Records which theme onCreate applied; onResume compares it with the current dark-mode
     * setting.
     */
    private boolean darkTheme = false;
    /**
     * Static and guarded by its own monitor, so registrations outlive any one activity instance
     * and may come from any thread.
     */
    private static final HashSet<ComposeObserver> activeListeners
            = new HashSet<ComposeObserver>();

    private void addComposeFragment() {

        FragmentManager fragmentManager = getFragmentManager();
        Fragment fragment = fragmentManager.findFragmentById(R.id.compose_message_fragment);
        // A fragment restored after recreation is reused, so only one composer is ever added.
        if (fragment == null) {
            fragment = new FinishableComposer();
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.add(R.id.compose_message_fragment, fragment);
            transaction.commit();
        }
        // Touches outside the window do not close the composer.
        setFinishOnTouchOutside(false);
    }

    private void dimWindowBackground() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.dimAmount = 0.5f;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }

    private void resizeToShortestSide() {
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        View view = findViewById(R.id.compose_message_fragment);
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // Width is min(x, y), e.g. 1200 on a 1920x1200 display in either orientation, so it stays
        // the same on rotation.
        params.width = Math.min(size.x, size.y);
        view.setLayoutParams(params);
    }

    public static void addListener(ComposeObserver listener) {
        synchronized (activeListeners) {
            activeListeners.add(listener);
        }
    }

    public static void removeListener(ComposeObserver listener) {
        synchronized (activeListeners) {
            activeListeners.remove(listener);
        }
    }

    @Override
    public void onChipsChanged(View view) {
        HashSet<ComposeObserver> copyActiveListeners = null;
        synchronized (activeListeners) {
            // Listeners are notified from a snapshot taken under the lock. That lets them add or
            // remove themselves during the callback, and the lock is not held while they run.
            copyActiveListeners = (HashSet<ComposeObserver>) activeListeners.clone();
        }
        for (ComposeObserver listener: copyActiveListeners) {
            listener.onComposeViewChanged(view);
        }
    }

    @Override
    public void onDialogPositiveClick(DialogFragment fragment, int btnId) {
        super.onDialogPositiveClick(fragment, btnId);
        // Either dialog button closes the composer after the parent handles it; the isFinishing
        // check avoids a second finish.
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    public void onDialogNegativeClick(DialogFragment fragment, int btnId) {
        super.onDialogNegativeClick(fragment, btnId);
        if (!this.isFinishing()) {
            this.finish();
        }
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.new_message_activity);
        MmsApp.applyStatusBarAndTitle(this);
        resizeToShortestSide();
        addComposeFragment();
    }

    @Override
    public void onBackPressed() {
        MmsLog.debug(TAG, "onBackPressed");
        MmsApp.setIsNewComposer(false);
        ConversationListPad.sBackgroundDirty = true;
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // This runs in place of recreation, so the width must be recomputed here for the new
        // display size.
        resizeToShortestSide();
        super.onConfigurationChanged(newConfig);
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsLog.debug(TAG, "onCreate");
        // The window feature and theme must be set before super.onCreate builds the content.
        requestWindowFeature(Window.FEATURE_ACTION_BAR);
        dimWindowBackground();
        MmsApp.applyStatusBarAndTitle(this);
        if (MmsConfig.isDarkModeEnabled(this)) {
            setTheme(R.style.MmsHoloTheme_LargeIcon_Dark);
            darkTheme = true;
        } else {
            setTheme(R.style.MmsHoloTheme_LargeIcon);
            darkTheme = false;
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MmsLog.debug(TAG, "onKeyDown=" + event.toString());
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // A repeat count of 0 keeps a held key from repeating the flag updates.
            if (event.getRepeatCount() == 0) {
              MmsApp.setIsNewComposer(false);
              ConversationListPad.sBackgroundDirty = true;
            }

        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        MmsLog.debug(TAG, "onResume");
        MmsApp.setIsNewComposer(true);
        super.onResume();
        MmsApp.applyStatusBarAndTitle(this);
        // Recreate when the bubble font style or the theme has changed
        String bubbleFontStyle = PreferenceUtils.getString2("com.teltario.message_preferences",
                "BubbleOfFontStyle", null);
        // A stored style of null never triggers recreation. Otherwise, a changed font style, or a
        // dark-mode setting that differs from darkTheme, rebuilds the activity.
        if (bubbleFontStyle != null && !bubbleFontStyle.equals(MessageUtils.getBubbleFontStyle())) {
            recreate();
        } else if (MmsConfig.isDarkModeEnabled(this)) {
            if (!darkTheme) {
                recreate();
            }
        } else {
            if (darkTheme) {
                recreate();
            }
        }
    }

    @Override
    protected void onStart() {
        MmsLog.debug(TAG, "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        MmsLog.debug(TAG, "onStop");
        super.onStop();
    }
}
