/*
 * Shows a tutorial screen with two buttons. One starts an activity through a custom intent action,
 * and the other calls launchOfflineData. In onCreate a receiver is registered for
 * ACTION_CLOSE_SYSTEM_DIALOGS, and onDestroy unregisters it, so the two calls bracket the
 * activity's lifetime. While it is registered, the receiver finishes the screen when the
 * broadcast's reason is the home key. The status bar and title styling is applied at creation and
 * again on each configuration change.
 */
package com.android.mms.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.data.AsusCallerID;

public class CallGuardTutorialActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = CallGuardTutorialActivity.class.getSimpleName();
	/**
	 * Assigned and registered in onCreate, released in onDestroy; the null check there covers a
	 * destroy that happens before this was assigned.
	 */
	BroadcastReceiver receiverHomeKey;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.call_guard_tutorial);
		MmsApp.applyStatusBarAndTitle(this);
		Button mSettingButton = (Button) findViewById(R.id.AsusButton_Setting);
		Button mConfigButton = (Button) findViewById(R.id.AsusButton_Config);
		mSettingButton.setOnClickListener(this);
		mConfigButton.setOnClickListener(this);
		getActionBar().setTitle(R.string.call_guard_title);
		receiverHomeKey = new HomeKeyEventBroadCastReceiver();

	    // Registered on the activity context, so it must be unregistered in onDestroy or the
	    // system reports a leaked receiver.
	    registerReceiver(receiverHomeKey, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This callback means the activity was kept instead of recreated, so styling that depends
		// on the configuration has to be applied again here.
		MmsApp.applyStatusBarAndTitle(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();		
		if(receiverHomeKey != null){
			unregisterReceiver(receiverHomeKey);
		}
		Log.d(TAG,"[CallGuardTutorialActivity] onDestroy ...");
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Log.d(TAG,"[CallGuardTutorialActivity] onPause ... ");	
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		Log.d(TAG,"[CallGuardTutorialActivity] onStop ...");
	}

	@Override
	public void onClick(View v) {
		int viewID = v.getId();
		Log.d(TAG,"[CallGuardTutorialActivity] onclick viewID: "+viewID);
		switch(viewID){
		case R.id.AsusButton_Setting:
			Intent intent = new Intent();
			// An implicit intent with a custom action; if nothing resolves it, startActivity
			// throws ActivityNotFoundException, which is not caught here.
			intent.setAction("android.intent.action.ASUS_ENTER_BLOCK_FUNCTION_SETTING");
			startActivity(intent);			
			break;
		case R.id.AsusButton_Config:
			AsusCallerID.launchOfflineData(getApplicationContext());
			break;
		default:
			break;
		}
		
	}
	
	// Closes the tutorial when the home key is pressed
	class HomeKeyEventBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast is also sent with other reason values, and those are ignored.
            if(intent.getAction().equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS))
            {
                String reason = intent.getStringExtra("reason");
                if(reason != null && reason.equals("homekey"))
                {
                    Log.e(TAG, "SYSTEM_HOME_KEY");
                    // Guards against calling finish again when a repeat broadcast arrives while
                    // the activity is already finishing.
                    if(!isFinishing())
                        finish();
                }
            }
        }
    }
}
