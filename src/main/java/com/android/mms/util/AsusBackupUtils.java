/*
 * Drives message backup and restore through chains of dialogs, choosing SMS, MMS or combined
 * handling from one static mode that setBackupMode sets and that every file-name, existence,
 * backup and restore helper switches on. Backup starts at launchBackupSettingsDialog, whose choice
 * either writes straight to the app's external cache or opens a name dialog that writes under the
 * smsbackup folder on a worker thread. Restore starts at launchRestoreDialog, which scans
 * backupDir for matching files and starts a restore activity, keeping its handler in
 * mRestoreHandler for sendRestoreMessage. launchRestoreSettingsDialog then chains a confirmation
 * dialog, an optional delete-all prompt and performAsyncRestore.
 */
package com.android.mms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.R;
import com.android.mms.transaction.SmsReceiverService;
import com.android.mms.ui.AsyncDialog;
import com.android.mms.ui.SmsRestoreFileDialog;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * All state is static (the mode, the restore handler and the restore result), so every flow in the
 * process shares it.
 */
public class AsusBackupUtils {
	private static final String TAG = "AsusBackupUtils";
	
	/**
	 * Root of shared external storage; backups named in the name dialog land in its smsbackup
	 * subfolder.
	 */
	public static final String BACKUP_PARENT_FOLDER = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Set by launchRestoreFilesDialog before the restore activity starts and read by
	 * sendRestoreMessage; while it is null, messages are dropped. Only clearRestoreHandler resets
	 * it.
	 */
	public static Handler mRestoreHandler = null ;
	
	/**
	 * 0 selects SMS, 1 MMS and 2 both. Any other value makes the prefix, extension and full-name
	 * helpers yield empty strings, makes the existence, accept and restore helpers return false,
	 * and makes backup do nothing.
	 */
	private static int mBackupMode = 0;
	/**
	 * Written by the background runnable in performAsyncRestore and read by its completion
	 * runnable, carrying the restore result between them.
	 */
	private static boolean mRestoreSuccess = false;
	
	/**
	 * Searched in this order by launchRestoreDialog; the first folder holding a matching file, at
	 * any depth, is enough to open the restore screen.
	 */
	public static String[] backupDir = {Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
		Environment.getExternalStoragePublicDirectory("/smsbackup").toString(),
		Environment.getExternalStorageDirectory().toString() + "/bluetooth",
		Environment.getExternalStorageDirectory().toString() + "/ShareLink"};
	
	/**
	 * Call this before the other helpers: the mode is read at each call rather than captured, so a
	 * change mid-flow also changes later dialogs and the restore worker.
	 */
	public static void setBackupMode(int mode){
		mBackupMode = mode;
	}
	
	private static String createBackupFileName() {
		// Name looks like Sms_yyyy_MMdd_HHmmss
		Time now = new Time();
		now.setToNow();
		String currentTime = now.toString();			
		String preTitle = "";
		switch (mBackupMode){
			case 0:
				preTitle = "Sms_";
				break;
			case 1:
				preTitle = "Mms_";
				break;
			case 2:
				preTitle = "SmsMms_";
				break;
		}
		// Slices the compact yyyyMMddTHHmmss form that Time.toString begins with: characters 0-4
		// are the year, 4-8 the month and day, and 9-15 the time after the T separator, rejoined
		// here with underscores.
		return  preTitle + currentTime.substring(0, 4) + "_" + currentTime.substring(4, 8) + "_" + currentTime.substring(9, 15);
	}

	private static String getExtensionName(){
		String extension = "";
		switch (mBackupMode){			
			case 0:
				extension = ".smsbackup";
				break;
			case 1:
				extension = ".mmsbackup";
				break;
			case 2:
				extension = ".smsmmsbackup";
				break;
		} 
		return extension;
	}
	
	/**
	 * True when the store for the current mode holds at least one message. Mode 2 is true if
	 * either provider has rows, and the |= still queries MMS even when SMS already found messages.
	 */
	private static boolean isExisted(ContextWrapper contextWrapper){
		boolean bResult = false;
		switch (mBackupMode){
			case 0:
				bResult = isSmsExisted(contextWrapper);
				break;
			case 1:
				bResult = isMmsExisted(contextWrapper);
				break;
			case 2:
				bResult = isSmsExisted(contextWrapper);
				bResult |= isMmsExisted(contextWrapper);
				break;
		}
		return bResult;
	}
	
	/**
	 * Queries every SMS row only to learn whether a first row exists. A null cursor and an empty
	 * result both count as no messages, and the cursor is closed on both paths that get one.
	 */
	private static boolean isSmsExisted(ContextWrapper contextWrapper){
		Log.d(TAG, "isSmsExisted()");
		boolean bResult = true;
		Uri uri = Uri.parse("content://sms");		
		ContentResolver cr = contextWrapper.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		
		if (cursor == null) {
			Log.d(TAG, "isSmsExisted(): bad cursor data => return false");
			bResult = false;
		}else if (!cursor.moveToFirst()) {
			Log.d(TAG, "isSmsExisted(): no results found for cursor => return false");				
			cursor.close();
			bResult = false;
		}else {
            cursor.close();
		}
	    return bResult;
	}

	/**
	 * Same check as isSmsExisted, against the MMS provider URI.
	 */
	private static boolean isMmsExisted(ContextWrapper contextWrapper){
		Log.d(TAG, "isMmsExisted()");
		boolean bResult = true;
		Uri uri = Telephony.Mms.CONTENT_URI;		
		ContentResolver cr = contextWrapper.getContentResolver();
		Cursor cursor = cr.query(uri, null, null, null, null);
		
		if (cursor == null) {
			Log.d(TAG, "isMmsExisted(): bad cursor data => return false");
			bResult = false;
		}else if (!cursor.moveToFirst()) {
			Log.d(TAG, "isMmsExisted(): no results found for cursor => return false");				
			cursor.close();
			bResult = false;
		}else {
            cursor.close();
		}
	    return bResult;
	}
	
	/**
	 * Runs on the calling thread, so the dialogs start it from a new worker thread. Mode 2 writes
	 * SMS and then MMS, passing the same directory, file name and handler to both.
	 */
	private static void performBackup(ContextWrapper contextWrapper, String dirName, String displayFileName, Handler backupSuccessHandler) {		
		switch (mBackupMode){
			case 0:
				SmsBackupUtils.performSmsBackup(contextWrapper, dirName, displayFileName, backupSuccessHandler);
				break;
			case 1:
				MmsBackupUtils.performMmsBackup(contextWrapper, dirName, displayFileName, backupSuccessHandler);
				break;
			case 2:
				SmsBackupUtils.performSmsBackup(contextWrapper, dirName, displayFileName, backupSuccessHandler);
				MmsBackupUtils.performMmsBackup(contextWrapper, dirName, displayFileName, backupSuccessHandler);
				break;
		}		
	}
	
	/**
	 * Forwards a message to the handler registered for the restore activity, or drops it when none
	 * is set.
	 */
	public static void sendRestoreMessage(Message message){
		if(mRestoreHandler != null)
			mRestoreHandler.sendMessage(message);
	}
	
	public static void clearRestoreHandler(){
		mRestoreHandler = null;
	}

	/**
	 * Formats the instant as date, weekday, year and time with abbreviated names and capitalised
	 * AM/PM.
	 */
	public static String formatTimeStampString(Context context, long when) {
        Time then = new Time();
        then.set(when);
        Time now = new Time();
        now.setToNow();

        // Basic settings for formatDateTime() we want for all cases.
        int format_flags = DateUtils.FORMAT_NO_NOON_MIDNIGHT |
                           DateUtils.FORMAT_CAP_AMPM;

        // Time, weekday and date are always shown; FORMAT_NO_NOON_MIDNIGHT keeps times as digits
        // rather than the words noon or midnight.
        format_flags |= DateUtils.FORMAT_SHOW_TIME |
                        DateUtils.FORMAT_SHOW_WEEKDAY |
                        DateUtils.FORMAT_SHOW_DATE;

        // Always show the year as well.
        format_flags |= DateUtils.FORMAT_SHOW_YEAR |
                        DateUtils.FORMAT_ABBREV_ALL;
       
        return DateUtils.formatDateTime(context, when, format_flags);
    }
		
	// Lauch backup setting dialog
	public static void launchBackupSettingsDialog(ContextWrapper contextWrapper, final Handler backupSuccessHandler){
		// Shows a single-choice dialog of internal storage, external storage and email,
		// preselecting the choice saved under sms_backup_settings_value (default 0, internal). One
		// listener handles both item taps and buttons, so a tap only records the choice, and
		// nothing is saved or run until OK.
		Log.d(TAG, "launchBackupSettingsDialog");
		// Resource Manager
		Resources res = contextWrapper.getResources();
		// Data
		String[] items = new String[]{res.getString(R.string.backup_settings_items_internal),				//	Internal storage
									  res.getString(R.string.backup_settings_items_external),				//	External storage
									  res.getString(R.string.backup_settings_items_email)};					//	Send Email
		
		// Preference
		SharedPreferences sp = contextWrapper.getSharedPreferences("sms_backup_settings", Context.MODE_PRIVATE);
		// The stored index doubles as the checked item, so it must stay within 0 to 2 to match the
		// three entries.
		int value = sp.getInt("sms_backup_settings_value", 0);
		
		// OnClick Listener (use same listener for "radio button" and OK/cancel button)
		DialogInterface.OnClickListener backupDialogOnClickListener = new BackupSettingsDialogOnClickListener(contextWrapper, sp, value, backupSuccessHandler);
								
	    AlertDialog dialog = new AlertDialog.Builder(contextWrapper)
		                           .setTitle(R.string.backup_settings_title)
		                           .setSingleChoiceItems(items, value, backupDialogOnClickListener)
		                           .setPositiveButton(R.string.yes, backupDialogOnClickListener)
		                           .setNegativeButton(R.string.no, backupDialogOnClickListener)
		                           .show();
	}
	
	/**
	 * Keeps the dialog's pending choice in mBackupSettingsValue. Item taps arrive as which 0 to 2
	 * and buttons as the negative BUTTON_* constants, so the two never collide.
	 */
	private static class BackupSettingsDialogOnClickListener implements DialogInterface.OnClickListener{
		private SharedPreferences mBackupSettingsPref = null;
		private int mBackupSettingsValue = 0;
		private ContextWrapper mContextWrapper;
		private Handler mBackupSuccessHandler;
		
		public BackupSettingsDialogOnClickListener(ContextWrapper contextWrapper, SharedPreferences backupSettingsPref, int backupSettingsValue, Handler backupSuccessHandler){
			mBackupSettingsPref = backupSettingsPref;
			mBackupSettingsValue = backupSettingsValue;
			mContextWrapper = contextWrapper;
			mBackupSuccessHandler = backupSuccessHandler;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Cancel falls to default and only lets the dialog close, leaving the saved preference
			// unchanged.
			switch (which) {
				// for "radio button"
				case 0: // "Internal Strorage" radio button        			
					mBackupSettingsValue = 0;
					break;
				case 1: // "External Strorage" radio button
					mBackupSettingsValue = 1;
					break;
				case 2: // "Send Mail" radio button
					mBackupSettingsValue = 2;
					break;		    	
					
				// for OK/cancel button
				case DialogInterface.BUTTON_POSITIVE:
					// Persisted with commit before acting, so the next dialog opens on this choice
					// whatever the backup does.
					mBackupSettingsPref.edit().putInt("sms_backup_settings_value", mBackupSettingsValue).commit();
					switch (mBackupSettingsValue){
						// Internal storage
						case 0:
							// The internal option skips both the name dialog and the empty-store
							// check. It writes a timestamped file into the app's external cache
							// directory and passes no success handler.
							final String dir = MmsApp.getApplication().getExternalCacheDir().toString();
							final String filename = createBackupFileName() + getExtensionName();
							new Thread(new Runnable() {                  
		                        @Override
		                        public void run() {
		                        	performBackup(mContextWrapper, dir, filename, null);
		                        }
		                    }).start();	
							break;
						// External Storage
						case 1:
							// External storage asks for a file name first and passes the caller's
							// handler on.
							launchBackupDialog(mContextWrapper,mBackupSuccessHandler);
							break;
						// Email
						case 2:    
							// Email uses the same name dialog, but with a null handler.
							launchBackupDialog(mContextWrapper,null);
					}
					break;
				default:
					break;
			}
		}
	};
	
	private static void launchBackupDialog(final ContextWrapper contextWrapper, final Handler backupSuccessHandler) {
		// If the current mode has nothing to back up, this shows an error dialog and stops.
		// Otherwise it offers a timestamped name the user may edit, appends the mode's extension
		// on OK, and runs the backup on a thread named performBackup into the smsbackup folder.
		// Example: in mode 1 the default name becomes Mms_, then the timestamp, then .mmsbackup.
		Log.d(TAG, "launchBackupDialog()");
		
		if(isExisted(contextWrapper) == false){
			launchBackupEmptyError(contextWrapper);
			return;
		}
		
	    LayoutInflater factory = LayoutInflater.from(contextWrapper);
	    final View backup = factory.inflate(R.layout.backup_input_dialog, null);
	    final EditText content = (EditText) backup.findViewById(R.id.backup_input_form);
	    
	    // Create default filename, set to edit text
	    String displayFileName = createBackupFileName();
	    Log.d(TAG, "launchBackupDialog(): displayFileName="+displayFileName);
	    // The default name is set before the TextWatcher is attached, so filling it in does not
	    // run the watcher.
	    content.setText(displayFileName);	  
	    
	    final AlertDialog backupDialog = new AlertDialog.Builder(contextWrapper)
									      .setView(backup)
									      .setTitle(R.string.backup_title)
									      .setIconAttribute(android.R.attr.dialogIcon)
									      .setPositiveButton(R.string.yes,  new DialogInterface.OnClickListener() {			
												
									        	  @Override
									        public void onClick(DialogInterface dialog, int whichButton) {	    			
									        	final String dir = BACKUP_PARENT_FOLDER + "/smsbackup";		        
							      				// The name is read when OK is pressed, so edits made
							      				// in the dialog are used.
							      				final String inputFileName = content.getText().toString();
							      				final String fullFileName = inputFileName + getExtensionName();
							      				Log.d(TAG, "launchBackupDialog(): inputFileName="+inputFileName);					      				
							      				new Thread(new Runnable() {		                   
							                          @Override
							                          public void run() {	                            	  
							                        	  performBackup(contextWrapper, dir, fullFileName, backupSuccessHandler);            	  								                      
							                          }
							        			}, "performBackup").start();
												}
										    })
									        
										    .setNegativeButton(R.string.no,  new DialogInterface.OnClickListener() {			
										        @Override
										        public void onClick(DialogInterface dialog, int whichButton) {		    			
										        	
										        }
										    })
										    .create();
	    
		content.addTextChangedListener(new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Trimming means a name of only spaces also disables OK; the button is enabled again
			// as soon as any non-space character is present.
			if(s.toString().trim().length()==0){
				backupDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
			}else{
				backupDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
			}
		}
		});
	  	backupDialog.show();
	  	
	}
	
	private static void launchBackupEmptyError(Context context) {
		// Plain notice with no action, shown when the current mode has no messages to back up.
		Log.d(TAG, "launchBackupEmptyError()");
		
	    final AlertDialog backupErrorDialog = new AlertDialog.Builder(context)
	                                     .setTitle(R.string.sms_saved_title)
	                                     .setMessage(R.string.backup_empty_error_message)
	                                     .setIconAttribute(android.R.attr.alertDialogIcon)
	                                     .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                                         @Override
	                                         public void onClick(DialogInterface dialog, int whichButton) {
	                                         }
	                                     })
	                                     .create();
	    
	    backupErrorDialog.show();
	}	
	
	public static void displayBackupSuccessful(Context context) {
        // Any exception from building or showing the dialog is logged instead of reaching the
        // caller.
        try {
            new AlertDialog.Builder(context)
               .setTitle(R.string.sms_saved_title)
               .setMessage(context.getString(R.string.backup_file_saved))
               .setPositiveButton(R.string.yes, null)
            .show();
        }catch(Exception e) {
        	Log.e(TAG, "Exception= ", e);
        }
	}
	
	public static void launchRestoreDialog(ContextWrapper contextWrapper, Handler handler) {
		
		// Only checks whether any backup file exists. Each folder's list is built and then
		// discarded, and the loop stops at the first folder with a match.
		boolean bHasRestoreFile = false;
		for (int i = 0; i < backupDir.length; i++) {
			List<File> restoreFileList = new ArrayList<File>();
			bHasRestoreFile = parserRestoreFile(backupDir[i], restoreFileList);
			if (true == bHasRestoreFile) {
				break;
			}
		}
		
		if (false == bHasRestoreFile) {
			launchRestoreNoFileError(contextWrapper);
		}else{
			launchRestoreFilesDialog(contextWrapper, handler);
		}
	}

	private static void launchRestoreNoFileError(Context context) {
		Log.d(TAG, "launchRestoreNoFileError()");
		
	    final AlertDialog restoreErrorDialog = new AlertDialog.Builder(context)
	                                     .setTitle(R.string.restore_title)
	                                     .setMessage(R.string.restore_backup_error_message)
	                                     .setIconAttribute(android.R.attr.alertDialogIcon)
	                                     .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                                         @Override
	                                         public void onClick(DialogInterface dialog, int whichButton) {
	                                         }
	                                     })
	                                     .create();
	    
	    restoreErrorDialog.show();
	}

	private static void launchRestoreFilesDialog(ContextWrapper contextWrapper, Handler handler) {
		// Stores the handler statically before starting the restore activity, which gets the
		// current mode in the MODE extra and is resolved by the custom action and the default
		// category.
		Log.d(TAG, "launchRestoreFilesDialog()");
		
		mRestoreHandler = handler;
		// Launch the restore files UI.
	    Intent intent = new Intent("com.teltario.message.sms.RESTORE");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("MODE", mBackupMode);
	    contextWrapper.startActivity(intent);
	}
	
	public static void launchDeleteFileDialog(Context context, final String path, final String fileName, final Handler handler) {
		// Asks before deleting. On confirmation it resolves the stored file, trying the mode's
		// extension first, and sends empty message 3 to the handler only when the delete succeeds.
		// If neither name exists, the resolved path is empty, delete returns false and only a log
		// line results.
		Log.d(TAG, "launchDeleteFileDialog(): fileName="+fileName);
	    final AlertDialog confirmDialog = new AlertDialog.Builder(context)
		    .setTitle(R.string.delete_file)
		    .setMessage(context.getString(R.string.delete_file_message) + " \"" + fileName + "\" ?")
		    .setIconAttribute(android.R.attr.alertDialogIcon)
		    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		        @Override
		        public void onClick(DialogInterface dialog, int whichButton) {
		        	String deleteFileName = AsusBackupUtils.getRestoreFileNameFromPathAndName(path, fileName);
		        	
		        	File deleteFile = new File(deleteFileName);
		        	if(deleteFile.delete()){
		        		Log.d(TAG, "launchDeleteFileDialog(): "+deleteFileName +" is deleted");
		        		handler.sendEmptyMessage(3);
		        	}else{
		        		Log.d(TAG, "launchDeleteFileDialog(): "+deleteFileName +" is not deleted");
		        	}
		        }
		    })
		    .setNegativeButton(R.string.no, null)
		    .create();
		
		confirmDialog.show();
	}
	
	
	public static void launchRestoreSettingsDialog(final ContextWrapper contextWrapper, final String fileName, final Handler handler, final AsyncDialog asyncDialog, final boolean shouldFinish) {
		// Shows the restore target choice, stored under sms_restore_settings_value with default 2.
		// Saved values run opposite to list order: 2 (inbox without delete) is item 0, 1 (delete
		// and force to inbox) is item 1, and 0 (original box) is item 2. With shouldFinish set, No
		// and cancel finish the hosting activity; otherwise No just closes the dialog.
		Log.d(TAG, "launchRestoreSettingsDialog");
		// Resource manager
		Resources res = contextWrapper.getResources();
		SharedPreferences sp = contextWrapper.getSharedPreferences("sms_restore_settings", Context.MODE_PRIVATE);		
		int value = sp.getInt("sms_restore_settings_value", 2);
		
		// Data
		String[] items = new String[]{res.getString(R.string.restore_settings_items_inbox),					//	Inbox(without delete)
									  res.getString(R.string.restore_settings_items_delete),				//	Delete and Force to inbox
									  res.getString(R.string.restore_settings_items_original)};				//	Original Box
		
		// -1 leaves no item checked for an unexpected saved value; OK would then save that value
		// unchanged.
		int checkedItem = -1;
		switch(value){
			case 2:
				checkedItem = 0;
				break;
			case 1:
				checkedItem = 1;
				break;
			case 0:
				checkedItem = 2;
				break;
			default:
				break;
		}						   
		// For "radio button" and OK/cancel button
		DialogInterface.OnClickListener restoreDialogOnClickListener = new RestoreSettingsDialogOnClickListener(sp, value, contextWrapper, fileName, handler, asyncDialog, shouldFinish);
																								
	    AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
	    builder.setTitle(R.string.restore_settings_title);
	    builder.setSingleChoiceItems(items, checkedItem, restoreDialogOnClickListener);
	    builder.setPositiveButton(R.string.yes, restoreDialogOnClickListener);
		// A null listener makes No only dismiss the dialog; with the listener, its BUTTON_NEGATIVE
		// case finishes the activity.
		builder.setNegativeButton(R.string.no, shouldFinish ? restoreDialogOnClickListener : null);
	    if (shouldFinish) {
	    	builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		@Override
				public void onCancel(DialogInterface dialog) {
					// Finishing applies only when the context is an Activity; for any other
					// wrapper, cancelling just closes the dialog.
					if (contextWrapper instanceof Activity) {
			    		((Activity)contextWrapper).finish();
			    	}
				}
	    	});
	    }
	    AlertDialog dialog = builder.create();
	    dialog.show();
	}
	
	/**
	 * Holds the pending restore value and everything needed to continue the chain. Item taps turn
	 * the list position back into the saved value; for example, tapping item 2 stores 0 (original
	 * box).
	 */
	private static class RestoreSettingsDialogOnClickListener implements DialogInterface.OnClickListener{
		private SharedPreferences mRestoreSettingsPref = null;
		private int mRestoreSettingsValue = 0;
		private ContextWrapper mContextWrapper = null;
		private String mFileName = null;
		private Handler mHandler = null;
		private AsyncDialog mAsyncDialog = null;
		private boolean mShouldFinish = false;

		public RestoreSettingsDialogOnClickListener(SharedPreferences restoreSettingsPref, int restoreSettingsValue,
				ContextWrapper contextWrapper, String fileName, Handler handler, AsyncDialog asyncDialog, boolean shouldFinish){
			mRestoreSettingsPref = restoreSettingsPref;
			mRestoreSettingsValue = restoreSettingsValue;
			mContextWrapper = contextWrapper;
			mFileName = fileName;
			mHandler = handler;
			mAsyncDialog = asyncDialog;
			mShouldFinish = shouldFinish;
		}
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				// for "radio button"
				case 0: // "Inbox" radio button
					mRestoreSettingsValue = 2;
					break;
				
				case 1: // "Delete and Force to Inbox" radio button

					mRestoreSettingsValue = 1;
					break;
					   
				case 2: // "Original Box" radio button						
					mRestoreSettingsValue = 0;
					break;

				// for ok/cancel button
				case DialogInterface.BUTTON_POSITIVE:
					// Saved first because the OK handler in launchRestoreConfirmDialog reads this
					// preference back as the setting value, while the same number is also passed
					// in as preferenceValue.
					mRestoreSettingsPref.edit().putInt("sms_restore_settings_value", mRestoreSettingsValue).commit();
					launchRestoreConfirmDialog(mContextWrapper, mFileName, mHandler, mAsyncDialog, mRestoreSettingsValue, mShouldFinish);  //	Start from here to restore settings
					break;
				
				// Only reached when shouldFinish installed this listener on No.
				case DialogInterface.BUTTON_NEGATIVE:
				    if (mContextWrapper instanceof Activity) {
				    	((Activity)mContextWrapper).finish();
				    }
					break;
			}
		}
	};
	
	private static void launchRestoreConfirmDialog(final ContextWrapper contextWrapper, final String fileName, final Handler handler, final AsyncDialog asyncDialog, final int preferenceValue, final boolean shouldFinish) {
		// Asks once more before restoring. On OK it counts locked messages and re-reads the saved
		// restore setting. When locked messages exist and the setting is 0 or 1, a further prompt
		// with a checkbox decides deleteAll; otherwise restore starts with deleteAll false.
		// Example: setting 2 never prompts, even with locked messages present.
		Log.d(TAG, "launchRestoreConfirmDialog(): fileName="+fileName);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(contextWrapper);
		builder.setTitle(R.string.restore_title);
		builder.setMessage(R.string.restore_backup_message);
		builder.setIconAttribute(android.R.attr.dialogIcon);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				Cursor cursor = null;
				boolean bHasLocked = false;
				
				try {
					// An empty projection is enough because only the row count is read; the cursor
					// is closed in finally whichever branch runs.
					cursor = contextWrapper.getContentResolver().query(Telephony.MmsSms.CONTENT_LOCKED_URI, 
							new String[0], // column
							null, // where
							null, null);
					if (cursor.getCount() > 0) {
						bHasLocked = true;
					}
					
			        int settingValue = MmsApp.getApplication()
			        		.getApplicationContext()
			        		.getSharedPreferences("sms_restore_settings", Context.MODE_PRIVATE)
			        		.getInt("sms_restore_settings_value", 2);
			        if (bHasLocked && (settingValue == 0 || settingValue == 1)) {
			        	showConfirmDialog(contextWrapper, fileName, handler, asyncDialog, preferenceValue, settingValue);
					} else {
						performAsyncRestore(contextWrapper, fileName, handler, asyncDialog, preferenceValue, settingValue, false);
					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		});
		
		// Same rule as the settings dialog: with shouldFinish, No and cancel finish an Activity
		// host; without it, No only dismisses.
		builder.setNegativeButton(R.string.no, shouldFinish ? new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (contextWrapper instanceof Activity) {
					((Activity) contextWrapper).finish();
				}
			}
		} : null);
		
		if (shouldFinish) {
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					if (contextWrapper instanceof Activity) {
						((Activity) contextWrapper).finish();
					}
				}
			});
		}
		
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/* Show confirm dialog to remove all or not
	 */
	public static void showConfirmDialog(final ContextWrapper contextWrapper, final String fileName,  final Handler handler, final AsyncDialog asyncDialog, final int preferenceValue, final int settingValue) {
		// Does nothing for a null context. The text asks to confirm deleting all for setting 1 and
		// restoring all for any other setting. deleteAll is true only when the checkbox is visible
		// and ticked at the moment Delete is pressed, and No dismisses without restoring.
		if (contextWrapper != null) {
			final View contents = View.inflate(contextWrapper, R.layout.remove_all, null);
			TextView msg = (TextView) contents.findViewById(R.id.checkbox_msg);
			msg.setText(settingValue==1 ? R.string.confirm_delete_all : R.string.confirm_restore_all);
			final CheckBox checkbox = (CheckBox) contents.findViewById(R.id.checkbox);
			// Made visible explicitly because the positive handler tests visibility as well as the
			// tick.
			checkbox.setVisibility(View.VISIBLE);

			new AlertDialog.Builder(contextWrapper)
				.setTitle(R.string.btn_delete)
				.setCancelable(true)
				.setPositiveButton(R.string.btn_delete,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								boolean deleteAll = false;

								if (checkbox.getVisibility() == View.VISIBLE
										&& checkbox.isChecked()) {
								    deleteAll = true;
								}
								performAsyncRestore(contextWrapper, fileName, handler, asyncDialog, preferenceValue, settingValue, deleteAll);
							}
						}).setNegativeButton(R.string.no, null).setView(contents)
				.show();
		}
	}
	
	private static void performAsyncRestore(final ContextWrapper contextWrapper, final String fileName, final Handler handler, final AsyncDialog asyncDialog, final int preferenceValue, final int settingValue, final boolean deleteAll) {
		// Runs the restore through AsyncDialog with the restore string as progress text. The first
		// runnable sets SmsReceiverService.isRestoringMessages for the length of the restore. The
		// second shows a success dialog, or a toast and finishes the activity on failure.
		asyncDialog.runAsync(new Runnable() {
           @Override
           public void run() {
        	   SmsReceiverService.isRestoringMessages = true;
                   // The result goes through the static field because the completion runnable has
                   // no other link to the worker runnable.
                   mRestoreSuccess = performRestore(contextWrapper, fileName, handler, preferenceValue, settingValue, deleteAll);
                   SmsReceiverService.isRestoringMessages = false;
				   //    Check to see if there are any messages in the pendingMessages Set.
				   HashSet<Intent> pendingMessages = SmsReceiverService.pendingReceivedMessages;
				   if (pendingMessages != null && !pendingMessages.isEmpty()) {
                       final Iterator<Intent> iterator = pendingMessages.iterator();
                       while (iterator.hasNext()) {
                           // Each pending intent is started again once the flag is cleared, and
                           // the set is then emptied so none is started twice.
                           contextWrapper.startService(iterator.next());
                       }
                           pendingMessages.clear();
				   }
           }
        }, new Runnable() {
           @Override
           public void run() {
        	   if (mRestoreSuccess) {
        		   displayRestoreSuccessful(contextWrapper);
        	   } else {
        		   // On failure the context is cast to Activity in order to finish it, so an
        		   // Activity context is required here.
        		   Toast.makeText(contextWrapper, contextWrapper.getString(R.string.restore_failed), Toast.LENGTH_LONG).show();
        		   ((Activity) contextWrapper).finish();
        	   }
           }
        }, R.string.restore, true);
	}
	
	private static void displayRestoreSuccessful(final Context context) {
		// Skips the dialog when the activity is already finishing. On OK, a SmsRestoreFileDialog
		// host first opens the messaging app's main screen, and then the host is finished.
		// Failures to show the dialog are logged, and the casts make an Activity context a
		// precondition.
		if ((context != null) && (!((Activity)context).isFinishing())) {
			AlertDialog successDialog = new AlertDialog.Builder(context)
							               .setTitle(R.string.restore_title)
							               .setMessage(R.string.restore_backup_successfully_message)
							               .setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {
							                     @Override
												public void onClick(DialogInterface dialog, int whichButton) {
							                         if (context != null) {
							                        	 // When restore is success and dialog from restore file dialog,
							                        	 // restart Messaging to refresh list view
							                        	 if (context instanceof SmsRestoreFileDialog){
							                        		 Intent intent = new Intent(Intent.ACTION_MAIN);
							                        		 intent.addCategory(Intent.CATEGORY_APP_MESSAGING);
							                        		 context.startActivity(intent);
							                        	 }
							                        	 ((Activity)context).finish();
							                         }
							                    }
							                })
							               .create();
			try {
				successDialog.show();
			}catch (Exception e) {
				Log.e(TAG, "Exception= ", e);
			}
		}
	}
	
	private static boolean performRestore(ContextWrapper contextWrapper, String fullFileName, Handler handler, int preferenceValue, int settingValue, boolean deleteAll){
		// Dispatches by mode; the MMS restore takes only the target preference, not the setting or
		// deleteAll. In mode 2 the non-short-circuit &= runs the MMS restore even when the SMS one
		// failed, and the result is true only if both succeeded. An unknown mode returns false.
		boolean bResult = false;
		switch (mBackupMode){
			case 0:
				bResult = SmsBackupUtils.performSmsRestore(contextWrapper, fullFileName, handler, preferenceValue, settingValue, deleteAll);			
				break;
			case 1:
				bResult = MmsBackupUtils.performMmsRestore(contextWrapper, fullFileName, handler, preferenceValue);
				break;
			case 2:
				boolean bSuccess = true;
				bSuccess &= SmsBackupUtils.performSmsRestore(contextWrapper, fullFileName, handler, preferenceValue, settingValue, deleteAll);
				bSuccess &= MmsBackupUtils.performMmsRestore(contextWrapper, fullFileName, handler, preferenceValue);
				bResult = bSuccess;
				break;
		} 
		return bResult;
	}
	
	public static String getDirNoExternalNamePath(final File file ) {
		// Strips the external storage root and the file name from the absolute path, leaving the
		// folder relative to the root with slashes at both ends. Example: with root /sdcard,
		// /sdcard/smsbackup/Sms_a.smsbackup becomes /smsbackup/. String.replace removes every
		// occurrence of each piece.
		String path = file.getAbsolutePath();
		path = path.replace(Environment.getExternalStorageDirectory().toString(),"");
		path = path.replace(file.getName(), "");
		return path;
	}
	
	public static String getRestoreFileNameFromPathAndName(String path, String fileName){
		// Rebuilds a full path under the storage root, first with the mode's extension appended
		// and then with the name as given, and returns an empty string when neither exists.
		// Example: mode 0, path /smsbackup and name Sms_a try Sms_a.smsbackup, then Sms_a, in that
		// folder.
		String filePath = Environment.getExternalStorageDirectory().toString() + path + "/" + getFullFilename(fileName);
		
		if(!new File(filePath).exists()){
			filePath = Environment.getExternalStorageDirectory().toString() + path + "/" + fileName;
			if(!new File(filePath).exists()){
				Log.v(TAG,"File is not exist");
				filePath = "";
			}
		}
		return filePath;
	}
	
	public static String getFullFilename(String fileName){
		// Appends the mode's extension; for an unknown mode the result is an empty string, not the
		// bare name.
		String extension = "";
		switch (mBackupMode){			
			case 0:
				extension = fileName + ".smsbackup";
				break;
			case 1:
				extension = fileName + ".mmsbackup";
				break;
			case 2:
				extension = fileName + ".smsmmsbackup";
				break;
		} 
		return extension;
	}
	
	public static boolean parserRestoreFile(String dirName, List<File> itemsList) {

		// Collects matching backup files from dirName and all its subfolders into itemsList,
		// recursing with the same list. The result is true when itemsList is non-empty afterwards,
		// so entries the caller added earlier also count. A missing folder, or one that listFiles
		// cannot read (it returns null), gives false and leaves the list untouched.
		boolean bResult = false;
		
 		File dir = new File(dirName);
		FilenameFilter fff = new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// Directories always pass so that the loop below can descend into them; files pass
				// only by name.
				File sel = new File(dir+"/"+filename);
				if (sel.isDirectory()){
					return true;
				}else{					
					return parserAcceptFileName(filename);
				}
			}
		};
		File[] files = dir.listFiles(fff);
		
		if (files != null) {
			for(int i = 0; i<files.length; i++){
				if(files[i].isDirectory()){
					parserRestoreFile(files[i].toString(), itemsList);
				} else{
					itemsList.add(files[i]);
				}
			}
			
			if (itemsList.size() > 0) {
				bResult = true;
			}
		}
		
		return bResult;
	}
	
	private static boolean parserAcceptFileName(String filename) {
		// Accepts a name by a case-insensitive prefix or a case-sensitive extension for the
		// current mode. Example in mode 0: SmsMms_x lowercases to smsmms_x, which does not start
		// with sms_, so a combined backup is not offered as SMS unless its name ends in
		// .smsbackup.
		boolean bResult = false;
		switch (mBackupMode){
			case 0:
				if (filename.toLowerCase().startsWith("sms_") || filename.endsWith(".smsbackup")) {
					bResult = true;
				}
				break;
			case 1:
				if (filename.toLowerCase().startsWith("mms_") || filename.endsWith(".mmsbackup")) {
					bResult = true;
				}
				break;
			case 2:
				if (filename.toLowerCase().startsWith("smsmms_") || filename.endsWith(".smsmmsbackup")) {
					bResult = true;
				}
				break;
		} 
		return bResult;
	}
}
