/*
 * Supplies the two pages of SettingsActivityBase, one per SIM. In SIM message manager mode each
 * page is a ManageSimMessagesFragment given subscription 1 or 2 in its arguments; otherwise pages
 * are the first-SIM and second-SIM auto-retrieval fragments.
 */
package com.android.mms.ui.settings;

import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.support.v13.app.FragmentPagerAdapter;

import com.android.mms.ui.ManageSimMessagesFragment;

class SettingsPagerAdapter extends FragmentPagerAdapter {

    final SettingsActivityBase mActivity;

    public SettingsPagerAdapter(SettingsActivityBase activity, FragmentManager fm) {
        super(fm);
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        // Fixed at two pages, so getItem is asked only for positions 0 and 1; any other position
        // would get null.
        return 2;
    }

    @Override
    public Fragment getItem(int i) {
        Fragment f = null;
        if (i == 0) {
            // mPrefKey is read when the pager first needs a page, after the activity has set it.
            if (mActivity.mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                f = new ManageSimMessagesFragment();
                Bundle b = new Bundle();
                b.putInt(
                        "com.android.mms.ui.ManageSimMessagesFragment.ARGUMENTS_EXTRA_INT_SUBSCRIPTION",
                        1);
                f.setArguments(b);
            } else {
                f = new AutoRetrievalFragment();
            }
        } else if (i == 1) {
            if (mActivity.mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                f = new ManageSimMessagesFragment();
                Bundle b = new Bundle();
                b.putInt(
                        "com.android.mms.ui.ManageSimMessagesFragment.ARGUMENTS_EXTRA_INT_SUBSCRIPTION",
                        2);
                f.setArguments(b);
            } else {
                f = new AutoRetrievalFragment2();
            }
        }
        return f;
    }

}
