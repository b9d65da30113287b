/*
 * Base activity that tracks whether the app is the default SMS app and shows a delayed reloading
 * progress dialog. onCreate arms a one-time check. onStart re-reads the default status and then
 * either runs the positive hook or shows the default-SMS dialog once. onActivityResult for request
 * 99 re-reads the status and calls the positive or the negative hook. On resume, when the receiver
 * service reports it is initialized, a fresh dialog is built and ProgressDialogShower2 shows it
 * after 500 ms; onStop removes that post and dismisses the dialog. The dialog and the default flag
 * are static, so all instances share them.
 */
package com.android.mms.ui;

import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.android.mms.MmsConfig;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.util.AppLog;
import com.teltario.message.R;

public class BaseActivity extends BaseCommonActivity implements NoticeDialogListener
{
	/**
	 * Refreshed in onCreate, onStart and onActivityResult; onStop reads it to decide whether to
	 * close the activity started with request code 99.
	 */
	public static boolean defaultSms = false;
	/**
	 * Static so dismissProgressDialog and ProgressDialogShower2 can reach it without an instance;
	 * each qualifying onResume replaces it, so a newer activity's dialog overwrites an older one's
	 * reference.
	 */
	public static ProgressDialog mProgressDialog = null;

	/**
	 * Set true in onCreate; onStart shows the default-SMS dialog while it is true and then clears
	 * it, so the dialog appears at most once per creation unless a subclass re-arms it through
	 * setPendingDefaultSmsCheck.
	 */
	private boolean pendingDefaultSmsCheck;
	private boolean dialogPending = true;
	private boolean canShowDialog = true;
	boolean dialogInProgress = false;

	/**
	 * Builds an indeterminate horizontal bar with the number and percent text removed, so only the
	 * message and the moving bar show; neither a touch outside nor back can cancel it.
	 */
	private ProgressDialog createReloadingDialog() 
	{
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.setCancelable(false);
		progressDialog.setProgressNumberFormat(null);
		progressDialog.setProgressPercentFormat(null);
		progressDialog.setMessage(getText(R.string.reloading));
		return progressDialog;
	}

	/**
	 * Posted with a delay in onResume and removed again in onResume and onStop, so the dialog
	 * appears only if the activity is still resumed after 500 ms.
	 */
	private Runnable showProgressTask = new ProgressDialogShower2(this);
	private final Handler progressHandler = new Handler();

	public static void dismissProgressDialog()
	{
		// Acts only on a dialog that is showing; if dismiss throws IllegalArgumentException, the
		// error is logged and the shared reference is dropped.
		if (mProgressDialog != null && mProgressDialog.isShowing())
		{
			try{
				mProgressDialog.dismiss();
			}catch(IllegalArgumentException e) {
				AppLog.error("[BaseActivity::finishDialog] Progress dialog dismiss warning , ", e);
				mProgressDialog = null;
			}
		}
	}

	protected void setPendingDefaultSmsCheck(boolean check)
	{
		pendingDefaultSmsCheck = check;
	}

	@Override
	public void onDialogPositiveClick(android.app.DialogFragment dialog, int requestId){
		AppLog.debug("[BaseActivity::onDialogPositiveClick] ");
		dialogInProgress = false;
	}

	@Override
	public void onDialogNegativeClick(android.app.DialogFragment dialog, int requestId){
		AppLog.debug("[BaseActivity::onDialogNegativeClick] ");
		dialogInProgress = false;
	}

	/**
	 * Subclass hook; onStart calls it on every start while the app is the default, so it can run
	 * more than once per creation.
	 */
	protected void onPositiveConvertToDefaultSms() {
		AppLog.debug("[BaseActivity::positiveConvertToDefaultSmsRunnable] User changed Default SMS, start activity");
	}

	protected void onNegativeConvertToDefaultSms() {
		AppLog.debug("[BaseActivity::negativeConvertToDefaultSmsRunnable] User didn't want to change Default SMS, finish activity");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			// request code used when asking to become the default SMS app
			case 99: {
				defaultSms = MmsConfig.isDefaultSmsApp(this);
				AppLog.debug("[BaseActivity::onActivityResult] requestCode = REQUEST_CODE_SET_SMS_DEFAULT, mDefaultSms="+defaultSms);
				if (defaultSms) {
					onPositiveConvertToDefaultSms();
				} else {
					onNegativeConvertToDefaultSms();
				}
				break;
			}

			default:
				AppLog.warn("[BaseActivity::onActivityResult] Unknown requestCode = "+requestCode);
				break;
		}
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppLog.debug("[BaseActivity::onCreate] ");
		pendingDefaultSmsCheck = true;
		defaultSms = MmsConfig.isDefaultSmsApp(this);
		MmsConfig.initAccountFlag(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		AppLog.debug("[BaseActivity::onResume] ");
		MessageUtils.clearNotifications();
		if(SmsReceiverService.sIsInitialized) {
			// Any pending show is cancelled and the old dialog dismissed before the new one is
			// built, so two quick resumes leave a single dialog.
			progressHandler.removeCallbacks(showProgressTask);
			dismissProgressDialog();
			mProgressDialog = createReloadingDialog();
			progressHandler.postDelayed(showProgressTask, 500L);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		defaultSms = MmsConfig.isDefaultSmsApp(this);
		AppLog.debug("[BaseActivity::onStart] mDefaultSms: " + defaultSms);
		if (defaultSms) {
			onPositiveConvertToDefaultSms();
		} else if (pendingDefaultSmsCheck) {
			MessageUtils.showDefaultSmsDialog(this);
			pendingDefaultSmsCheck = false;
		}
		Context context = getApplicationContext();
		MmsConfig.startBackgroundLoad(context);
	}

	@Override
	protected void onStop() {
		super.onStop();
		AppLog.debug("[BaseActivity::onStop] mDefaultSms: " + defaultSms);
		if (!defaultSms) {
			// Closes the activity started with request code 99 while the app is still not the
			// default, so that prompt does not stay open after this activity stops.
			finishActivity(99);
		}
		progressHandler.removeCallbacks(showProgressTask);
		dismissProgressDialog();
	}
}
