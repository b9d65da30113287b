/*
 * Applies an enabled or disabled state to the compose fragment when run. It toggles the panel,
 * then either starts conversion to MMS by email, with the optional notices, or restores the SMS
 * editor and its counter. It then rebuilds the options menu.
 */
package com.android.mms.ui;

import android.view.View;

import com.android.mms.MmsConfig;

class ActivityStateRunnable implements Runnable {
    final ComposeMessageFragment fragment;
    final boolean enabled;

    ActivityStateRunnable(ComposeMessageFragment fragment, boolean z) {
        this.fragment = fragment;
        this.enabled = z;
    }

    @Override
    public void run() {
        this.fragment.togglePanel(this.enabled);
        if (this.enabled) {
            if (!MmsConfig.isATTSku()) {
                this.fragment.showConvertingToast();
            }
            if (ComposeUtils.needsConversionNotice()) {
                ComposeUtils.showConversionNotice(this.fragment.getActivity());
            }
            this.fragment.convertToMmsByEmail();
        } else {
            this.fragment.restoreSmsEditor();
            this.fragment.textCounter.setVisibility(View.VISIBLE);
        }
        // Skipped while the fragment holds no options menu.
        if (this.fragment.mOptionsMenu != null) {
            this.fragment.getActivity().invalidateOptionsMenu();
        }
    }
}
