/*
 * Hosts the filter search screen around one retained FilterSearchFragment, which it looks up by
 * tag and to which it forwards search queries and leave hints. On large screens it relaunches the
 * pad conversation list in a fresh task and finishes. onCreate and onStop also keep the app-wide
 * now and last screen values in MmsApp current as the activity enters and leaves the foreground.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;

import com.android.mms.MessageFeatures;
import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.teltario.message.R;

public class FilterSearchActivity extends Activity {
    /**
     * If no fragment with the tag exists, the query is dropped.
     */
    private void applyQuery(String query) {
        FilterSearchFragment filterSearchFragment = (FilterSearchFragment) this.getFragmentManager().findFragmentByTag("FILTER_SEARCH_FRAGMENT");
        if (filterSearchFragment != null) {
            filterSearchFragment.setQuery(query);
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        // setTheme has to come before super.onCreate and setContentView for the dark style to
        // reach the window and the inflated views.
        if (MmsConfig.isDarkModeEnabled(this)) {
            this.setTheme(R.style.MmsHoloTheme_Dark);
        }

        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(bundle);

        if (MmsApp.isLargeScreen((Context) this)){
            // 2 is recorded as the now screen and 1 as the last screen only when 2 is not already
            // current, so re-entering keeps the earlier last value.
            if(MmsApp.getNowScreen() != 2){
                MmsApp.setLastScreen(1);
                MmsApp.setNowScreen(2);
            }
            Intent intent = new Intent(this, ConversationListPad.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
            this.finish();
            } else {
            MmsApp.setNowScreen(1);
        }

        ActionBar actionBar = this.getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The custom up arrow is used only on API 21 and later, on devices that MessageFeatures
        // accepts.
        if (actionBar != null && Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
            actionBar.setHomeAsUpIndicator(com.teltario.message.R.drawable.asus_ic_previous_web);
        }

        this.setContentView(R.layout.filter_search_activity);
        FragmentManager fragmentManager = this.getFragmentManager();
        FilterSearchFragment filterSearchFragment = (FilterSearchFragment) fragmentManager.findFragmentByTag("FILTER_SEARCH_FRAGMENT");

        // A new fragment is created only when none has the tag. Because the fragment is retained,
        // a recreated activity finds the existing one and keeps its state and private mode.
        if (filterSearchFragment == null) {
            filterSearchFragment = new FilterSearchFragment();
            // Private mode comes from the launching intent's in_private_mode extra and is false
            // when the extra is absent.
            filterSearchFragment.setPrivMode(getIntent().getBooleanExtra("in_private_mode", false));
            filterSearchFragment.setRetainInstance(true);
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.filter_search_activity_framelayout, filterSearchFragment, "FILTER_SEARCH_FRAGMENT");
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only ACTION_SEARCH intents that carry a non-null query reach the fragment.
        if (Intent.ACTION_SEARCH.equals(intent.getAction()) && intent.getStringExtra(SearchManager.QUERY) != null) {
            applyQuery(intent.getStringExtra(SearchManager.QUERY));
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        boolean flag = true;
        switch (menuItem.getItemId()) {
            // The up button just finishes this activity.
            case android.R.id.home:
                this.finish();
                break;

            default:
                flag = super.onOptionsItemSelected(menuItem);
                break;
        }
        return flag;
    }

    @Override
    protected void onStop() {
        if (MmsApp.isLargeScreen((Context) this)) {
            MmsApp.setNowScreen(2);

            // When the last screen was 1 or 2, leaving sets the DDS flag in MmsApp and resets the
            // last screen to 1.
            if ((MmsApp.getLastScreen() == 2) || (MmsApp.getLastScreen() == 1)) {
                MmsApp.setIsDDS(true);
                MmsApp.setLastScreen(1);
            }
        } else {
            MmsApp.setNowScreen(1);
        }
        super.onStop();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // Forwarded so the fragment can react when the user navigates away, for example with Home.
        FilterSearchFragment filterSearchFragment = (FilterSearchFragment) this.getFragmentManager().findFragmentByTag("FILTER_SEARCH_FRAGMENT");

        if (filterSearchFragment != null) {
            filterSearchFragment.onUserLeaveHint();
        }
    }
}
