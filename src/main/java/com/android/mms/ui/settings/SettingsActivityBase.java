/*
 * Hosts two per-SIM settings pages in a pager tied to two action-bar tabs labelled SIM 1 and SIM
 * 2. The intent's "key" extra is read in onCreate before the adapter exists; it decides what each
 * page shows and whether menu and context-menu calls are forwarded to the current page's fragment.
 * onCreate also chooses the title and theme from the launching component name and the
 * "key_dual_sim_setting" extra, and opens the page given by "slot". In ringtone mode it asks for
 * storage access and finishes if that is denied. When exactly one SIM card is present, onResume
 * locks paging on that SIM's page and makes the other tab unclickable.
 */
package com.android.mms.ui.settings;

import android.Manifest;
import android.app.ActionBar;
import android.app.ActionBar.Tab;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.ui.MessageUtils;
import com.android.mms.util.MmsLog;
import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

public class SettingsActivityBase extends Activity implements
        ActionBar.TabListener, ViewPager.OnPageChangeListener {
	
    private MyViewPager mViewPager;
    private SettingsPagerAdapter mPagerAdapter;
    private ActionBar mActionBar;
    /**
     * Read by SettingsPagerAdapter to choose the page fragments, so it is set in onCreate before
     * the adapter is created.
     */
    String mPrefKey = "";
    private int mSimSetting = 1;
    private int mSlot = -1;
    /**
     * Tab to disable when only one card is present: 1 if only slot 0 has a card, 0 if only slot 1
     * has one, otherwise -1, which leaves both tabs usable.
     */
    private int index = -1;
    private int mActionBarColor = R.color.Widget_Holo_ActionBar_background;
    private final int mPageCount = 1;

    // Makes the given action bar tab non-clickable; the view hierarchy differs between platform versions.
    private void disableActionBarTab(int index) {
        try {

            ViewGroup layout = (ViewGroup) this.findViewById(this
                    .getResources().getIdentifier("action_bar_container", "id",
                            "android"));
            // Fixed child positions inside the action bar container; if a lookup yields null or
            // the wrong view type, the resulting exception leads to the second layout below.
            ViewGroup layoutTop = (ViewGroup) layout.getChildAt(2);
            ViewGroup layoutBottom = (ViewGroup) layoutTop
                    .getChildAt(0);
            layoutBottom.getChildAt(index).setClickable(false);
        } catch (Exception e) {
            try {
                ViewGroup layout1 = (ViewGroup) this
                        .findViewById(this.getResources().getIdentifier(
                                "action_bar", "id", "android"));
                ViewGroup layout = (ViewGroup) layout1.getChildAt(1);
                ViewGroup layoutTop = (ViewGroup) layout.getChildAt(0);
                layoutTop.getChildAt(index).setClickable(false);
            } catch (Exception ex) {
                MmsLog.error("SettingsActivityBase", "disableActiobBarTab Failed!!");
            }
        }
    }

    /**
     * Example: index 1 (only the first card present) disables the SIM 2 tab and shows page 0;
     * index 0 disables SIM 1 and shows page 1; -1 only logs a warning, and paging stays enabled.
     */
    private void applyTabIndex(int currentIndex) {
        switch (currentIndex) {
        case 0: {
            mViewPager.setPagingEnabled(false);
            disableActionBarTab(0);
            mViewPager.setCurrentItem(1);
            break;
        }
        case 1: {
            mViewPager.setPagingEnabled(false);
            disableActionBarTab(1);
            mViewPager.setCurrentItem(0);
            break;
        }
        default:
            MmsLog.warn("SettingsActivityBase", "Unknow index = " + currentIndex);
            break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration paramConfiguration) {
		super.onConfigurationChanged(paramConfiguration);
		MmsApp.applyStatusBarAndTitle(this);
		
		// Tab views are refreshed for the new configuration, passing index again as when the tabs
		// were first added.
		MmsApp.updateActionBarTabs(this,R.layout.asus_action_bar_tab_custom_view_text_view,new String[]{"SIM 1", "SIM 2"},index);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        try{
            // Only the SIM message manager pages take the item.
            // FragmentPagerAdapter.instantiateItem returns the fragment already attached for the
            // current position when one exists. Any exception is ignored and true is returned
            // either way.
            if (mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                PagerAdapter TObj = mViewPager.getAdapter();
                Object obj;
                if (mViewPager.getCurrentItem() == 1)
                    obj = TObj.instantiateItem(mViewPager, 1);
                else
                    obj = TObj.instantiateItem(mViewPager, 0);
                    if (obj instanceof Fragment) {
                        ((Fragment) obj).onContextItemSelected(item);
                    }
            }
        }catch(Exception e){
            
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate; the theme below is set after it but before
        // setContentView, which is when the views are built with it.
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);

        String componentName = null;
        PackageManager pm = getPackageManager();
        ComponentName cn = getComponentName();
        try {
            // The activity's declared class name tells which entry point launched this screen; if
            // the lookup fails, componentName stays null and the default branch runs.
            ActivityInfo activityInfo = pm.getActivityInfo(cn,
                    PackageManager.GET_ACTIVITIES);
            componentName = activityInfo.name;
        } catch (NameNotFoundException e) {
            MmsLog.error("SettingsActivityBase","componentName: " + cn, e);
        }

        mPrefKey = getIntent().getStringExtra("key");
        if (componentName != null
                && componentName.contentEquals("com.android.mms.ui.settings.SettingsActivityBaseForAsusSettings")) {
            setTheme(R.style.SettingsActivityBaseForAsusSettingsTheme);
    		if (mPrefKey != null && mPrefKey.contentEquals("pref_key_ringtone")) {
    			this.setTitle(R.string.asus_settings_notification_sound_title);
    		} else {
    			this.setTitle(R.string.preferences_title);
    		}
            mActionBarColor = R.color.asus_settings_action_bar_background;
        } else {
            // 1 shows the ringtone title, 2 the auto-retrieval title, anything else the generic
            // settings title.
            mSimSetting = getIntent().getIntExtra("key_dual_sim_setting", 1);
            if (mSimSetting == 1) {
                this.setTitle(R.string.pref_title_notification_ringtone);
            } else if (mSimSetting == 2) {
                this.setTitle(R.string.pref_title_mms_auto_retrieval);
            } else {
                this.setTitle(R.string.preferences_title);
            }
            setTheme(R.style.MmsHoloTheme_OneLineTitle);
            mActionBarColor = R.color.Widget_Holo_ActionBar_background;
        }

        // Initial page; a missing extra opens page 0. onResume may move the pager again when only
        // one card is present.
        mSlot = getIntent().getIntExtra("slot",  0);

		setContentView(R.layout.settings_activity_base);
        mViewPager = (MyViewPager) findViewById(R.id.viewpager);

        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                                    && MessageFeatures.isDeviceCompatible()) {
                mActionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
            }
        }

        String[] titles = { "SIM 1", "SIM 2" };
        ActionBar.TabListener[] listeners = new ActionBar.TabListener[2];
        listeners[0] = (ActionBar.TabListener) SettingsActivityBase.this;
        listeners[1] = (ActionBar.TabListener) SettingsActivityBase.this;

        // Must run before the tabs are added, since addActionBarTabs receives index; both cards or
        // none leave it at -1.
        if (MessageUtils.hasIccCard(0)
                && !MessageUtils.hasIccCard(1)) {
            index = 1;
        } else if (!MessageUtils.hasIccCard(0)
                && MessageUtils.hasIccCard(1)) {
            index = 0;
        }

        MmsApp.addActionBarTabs(this, R.layout.asus_action_bar_tab_custom_view,R.layout.asus_action_bar_tab_custom_view_text_view, titles, listeners,index);

		// The adapter reads mPrefKey from this activity, which is already set at this point.
		mPagerAdapter = new SettingsPagerAdapter(this,
                getFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOnPageChangeListener(this);

        mViewPager.setCurrentItem(mSlot);
        
        //Add for check file list permission.
        if (mPrefKey.contentEquals("pref_key_ringtone")
                && !(PermissionUtils.hasStoragePermission(getApplicationContext()))) {
            // Request code 1 is checked in onRequestPermissionsResult, which finishes the activity
            // if storage access is still missing.
            requestPermissions(new String[]


                    { Manifest.permission.READ_EXTERNAL_STORAGE },

                    1);

        }
        
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenuInfo menuInfo) {
        try{
            // Same forwarding to the current page's fragment as in onContextItemSelected, here for
            // building the context menu.
            if (mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                PagerAdapter TObj = mViewPager.getAdapter();
                Object obj;
                if (mViewPager.getCurrentItem() == 1)
                    obj = TObj.instantiateItem(mViewPager, 1);
                else
                    obj = TObj.instantiateItem(mViewPager, 0);
                    if (obj instanceof Fragment) {
                        ((Fragment) obj).onCreateContextMenu(menu, v, menuInfo);
                    }
            }
        }catch(Exception e){
            
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        try{
            // In manage mode every item, including the home button, goes to the current page's
            // fragment; otherwise only home is handled, by closing the activity.
            if (mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                PagerAdapter TObj = mViewPager.getAdapter();
                Object obj;
                if (mViewPager.getCurrentItem() == 1)
                    obj = TObj.instantiateItem(mViewPager, 1);
                else
                    obj = TObj.instantiateItem(mViewPager, 0);
                    if (obj instanceof Fragment) {
                        ((Fragment) obj).onOptionsItemSelected(item);
                    }
            } else {
                switch (item.getItemId()) {
                case android.R.id.home:
                    finish();
                    break;
                }
            }
        }catch(Exception e){
            
        }
        return true;
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int arg0) {
        if (mActionBar != null) {
            // Keeps the selected tab matched to a swiped page; selecting the tab that is already
            // selected reports a reselect, which does nothing, so this and onTabSelected don't
            // loop.
            mActionBar.getTabAt(arg0).select();
        }
        if (mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
            // Rebuilds the options menu so onPrepareOptionsMenu forwards to the newly shown
            // fragment.
            invalidateOptionsMenu();
        }

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        try{
            // Same forwarding as above, for preparing the options menu.
            if (mPrefKey.equals("pref_key_manage_sim_messages_dual")) {
                PagerAdapter TObj = mViewPager.getAdapter();
                Object obj;
                if (mViewPager.getCurrentItem() == 1)
                    obj = TObj.instantiateItem(mViewPager, 1);
                else
                    obj = TObj.instantiateItem(mViewPager, 0);
                    if (obj instanceof Fragment) {
                        ((Fragment) obj).onPrepareOptionsMenu(menu);
                    }
            }
        }catch(Exception e){
            
        }
        return true;
    }

    @Override

    public void onRequestPermissionsResult(int requestCode, String[] permissions,

            int[] grantResults) {

        if (requestCode == 1) {

        	if (!(PermissionUtils.hasStoragePermission(getApplicationContext()))) {

                finish();

            }

        }

    }
    
    
    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a single-card device is locked to its page again after
        // returning.
        applyTabIndex(index);   
		MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    public void onTabReselected(Tab tab, FragmentTransaction ft) {

    }

    @Override
    public void onTabSelected(Tab tab, FragmentTransaction ft) {
        MmsLog.verbose("SettingsActivityBase", "onTabSelected");
        // Tab position equals page index: 0 for SIM 1, 1 for SIM 2.
        mViewPager.setCurrentItem(tab.getPosition());

    }

    @Override
    public void onTabUnselected(Tab tab, FragmentTransaction ft) {

    }
}
