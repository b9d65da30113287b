/*
 * Static helpers behind SMS and MMS backup and restore: they build the dialogs for naming a
 * backup, choosing backup and restore settings, confirming a restore and deleting, and they hand
 * the chosen work to SmsBackupUtils and MmsBackupUtils. The static backupMode, set through
 * setMode, picks which of those routines runs, which extension is used and which file names count
 * as backups, so it must be set before a flow starts. A restore begins in startRestore, which
 * scans backupDirs and then starts the restore activity. That step stores the caller's handler in
 * mHandler, which postMessage uses until clearHandler empties it. Settings are kept in two private
 * SharedPreferences files.
 */
package com.android.mms.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.text.format.DateUtils;
import android.text.format.Time;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.android.mms.ui.ProgressDialogController;
import com.teltario.message.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BackupUtils {

    /**
     * Read by every mode switch below and shared by all callers. Any value outside 0 to 2 matches
     * no case: names get no prefix or extension, nothing is backed up, restore returns false and
     * no name counts as a backup.
     */
    private static int backupMode = BackupUtils.SMS_BACKUP_MODE;
    static public final int SMS_BACKUP_MODE = 0;
    static public final int MMS_BACKUP_MODE = 1;
    static public final int SMSMMS_BACKUP_MODE = 2;

    public final static String sd_path = Environment.getExternalStorageDirectory().getPath();
    public static Handler mHandler = null;

    static boolean enabled = false;
    
    /**
     * startRestore searches these in this order, and the first directory holding at least one
     * matching file ends the search.
     */
    static public String[] backupDirs = {
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString(),
        Environment.getExternalStoragePublicDirectory("smsbackup").toString(),
        Environment.getExternalStorageDirectory().toString() + "/bluetooth",
    	Environment.getExternalStorageDirectory().toString() + "/ShareLink",        
    };
    
    /**
     * There is no range check, and the value takes effect for every later call from any caller.
     */
    static public void setMode(int mode) {
        backupMode = mode;
    }
    
    /**
     * Only whether some file exists matters here: each directory gets a fresh list that is thrown
     * away afterwards. If none of the four directories yields a match, an error dialog is shown
     * instead of the restore activity.
     */
    static public void startRestore(ContextWrapper context, Handler mainThreadhandler) {

        boolean backupFileExisted = false;
		for (int i = 0; i < backupDirs.length; i++) {
            ArrayList<File> backupFiles = new ArrayList<File>();
            backupFileExisted = collectBackupFiles(backupDirs[i], backupFiles);
            if (backupFileExisted)
                break;
        }
        if (!backupFileExisted)
            showRestoreNoFileError(context);
        else
            launchRestoreFilesDialog2(context, mainThreadhandler);
    }
    
    /**
     * Appends matching files to backupFiles and recurses depth first into matching subdirectories.
     * The recursive call's return value is ignored because the shared list carries nested finds,
     * and the size check afterwards counts them. A caller that passes a non-empty list gets true
     * even when nothing new is found. A missing or unreadable directory, where listFiles returns
     * null, gives false.
     */
    static public boolean collectBackupFiles(String dirStr, List<File> backupFiles) {
        boolean result = false;
        File dir = new File(dirStr);
        File[] files = dir.listFiles(new BackupFileFilter());

        if (files != null) {
            int len = files.length;
            for (int i = 0; i < len; i++) {
                if (files[i].isDirectory()) {
                    collectBackupFiles(files[i].toString(), backupFiles);
                } else
                    backupFiles.add(files[i]);
            }

            if (backupFiles.size() > 0) {
                result = true;
            }
        }

        return result;
    }
    
    /**
     * Asks for confirmation first. Only Yes acts, through DeleteBackupFileListener, and No just
     * dismisses the dialog.
     */
    static public void launchDeleteFileDialog2(Context context, String path, final String displayFileName, final Handler mainThreadHandler) {
        MmsLog.d("AsusBackupUtils", "launchDeleteFileDialog(): fileName=" + displayFileName);
        new AlertDialog.Builder(context)
            .setTitle(R.string.delete_sms_backup_file_dialog_title)
            .setMessage(context.getString(R.string.delete_sms_backup_confirm) + " \"" + displayFileName + "\" ?")
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setPositiveButton(R.string.yes, new DeleteBackupFileListener(path, displayFileName, mainThreadHandler))
            .setNegativeButton(R.string.no, null)
            .create().show();
    }
    
    /**
     * The stored value, 0 when nothing is stored, is both the preselected index into the three
     * options and the value passed to BackupOptionListener. That one listener receives item taps
     * and both buttons.
     */
    static public void launchBackupSettingsDialog(final ContextWrapper aContextWrapper, final Handler mainThreadHandler) {
        MmsLog.d("AsusBackupUtils", "launchBackupSettingsDialog");
        Resources resources = aContextWrapper.getResources();
        final String[] optionsStr = new String[] {
                resources.getString(R.string.send_out_backup_file),
                resources.getString(R.string.backup_to_decice),
                resources.getString(R.string.backup_to_device_and_send_out), };
        final SharedPreferences pref = aContextWrapper.getSharedPreferences(
                "sms_backup_settings", Context.MODE_PRIVATE);
        final int value = pref.getInt("sms_backup_settings_value", 0);
        final BackupOptionListener optionClickListener = new BackupOptionListener(aContextWrapper, pref, value, mainThreadHandler);

        AlertDialog.Builder optionDialog = new AlertDialog.Builder(aContextWrapper)
                .setTitle(R.string.backup_sms_settings)
                .setSingleChoiceItems(optionsStr, value, optionClickListener)
                .setPositiveButton(R.string.yes, optionClickListener)
                .setNegativeButton(R.string.no, optionClickListener);
        optionDialog.show();
    }
    
    /**
     * Does nothing when the context is null. A type of 1 shows the read-messages text, and any
     * other value shows the all-messages text. The locked-message checkbox is forced visible and
     * handed, with the other arguments, to the RestoreConfirmListener on the Delete button.
     */
    static public void launchDeleteThreadDialog(final ContextWrapper aContextWrapper,
            final String displayFileName, final Handler mainThreadHandler,
            final ProgressDialogController progressDialogController, final int threadId,
            int type) {

        if (aContextWrapper != null) {
            final LayoutInflater factory = LayoutInflater.from(aContextWrapper);
            final View fileDeleteDialogView = factory.inflate(R.layout.delete_thread_dialog_view,
                    null);
            View temp = fileDeleteDialogView.findViewById(R.id.message);
            TextView message = (TextView) temp;

            message.setText((type == 1) ? R.string.delete_all_readed_sms : R.string.delete_all_sms);
                
            temp = fileDeleteDialogView.findViewById(R.id.delete_locked);
            CheckBox deleteLockedCheckbox = (CheckBox) temp;
            deleteLockedCheckbox.setVisibility(View.VISIBLE);

            new AlertDialog.Builder(aContextWrapper).setTitle(R.string.delete).setCancelable(true)
                    .setPositiveButton(R.string.delete, new RestoreConfirmListener(
                            deleteLockedCheckbox, aContextWrapper, displayFileName, mainThreadHandler,
                            progressDialogController, threadId, type))
                    .setNegativeButton(R.string.no, null).setView(fileDeleteDialogView).show();
        }
    }
    
    /**
     * Runs a RestoreTask under a progress dialog using the reloading string, with a
     * RestoreFailureTask as the second task. The final true is passed to runWithRestoreProgress
     * unchanged.
     */
    static void reloadMessages(ContextWrapper context,
            final String displayFileName, final Handler mainThreadHandler,
            final ProgressDialogController progressDialogController, final int threadId,
            int type, boolean deleteLocked) {
        
        progressDialogController.runWithRestoreProgress(
                new RestoreTask(context, displayFileName, mainThreadHandler, threadId, type, deleteLocked),
                new RestoreFailureTask(context), R.string.reloading, true);

    }

    /**
     * Yes hands every argument except restoreSettings to RestoreAfterLockCheckListener. When
     * restoreSettings is true, No gets a FinishOnClickListener and a cancel gets an
     * ActivityCancelListener, both built from the context. Otherwise No only dismisses the dialog
     * and a cancel has no listener.
     */
    static void launchRestoreConfirmDialog2(final ContextWrapper context,
            final String displayFileName, final Handler mainThreadHandler,
            final ProgressDialogController progressDialogController, final int type,
            final boolean restoreSettings) {
        MmsLog.d("AsusBackupUtils", "launchRestoreConfirmDialog(): fileName=" + displayFileName);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.menu_restore_sms);
        builder.setMessage(R.string.restore_sms_confirm);
        builder.setIconAttribute(android.R.attr.dialogIcon);
        builder.setPositiveButton(R.string.yes, new RestoreAfterLockCheckListener(context,
                displayFileName, mainThreadHandler, progressDialogController, type));
        builder.setNegativeButton(R.string.no, restoreSettings ? new FinishOnClickListener(context) : null);

        if (restoreSettings) {
            builder.setOnCancelListener(new ActivityCancelListener(context));
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    static public void launchRestoreSettingsDialog(final ContextWrapper aContextWrapper,
            final String displayFileName, final Handler mainThreadHandler,
            final ProgressDialogController progressDialogController, final boolean restoreSettings) {
        MmsLog.d("AsusBackupUtils", "launchRestoreSettingsDialog");
        Resources resources = aContextWrapper.getResources();
        final String[] optionsStr = new String[] {
                resources.getString(R.string.menu_restore_sms_settings_keep_all),
                resources.getString(R.string.menu_restore_sms_settings_keep_unread),
                resources.getString(R.string.menu_restore_sms_settings_all_clear), };
        final SharedPreferences pref = aContextWrapper.getSharedPreferences(
                "sms_restore_settings",
                android.content.Context.MODE_PRIVATE);
        // When nothing is stored, the value defaults to 2.
        final int value = pref.getInt("sms_restore_settings_value", 2);
        // Stored setting values are listed in reverse order of the dialog options
        int checkedItem = value;
        // Example: the default 2 checks item 0, keep all; a stored 0 checks item 2, all clear; 1
        // stays 1; any other value gives -1, so no item starts checked.
        switch (value) {
        case 0:
            checkedItem = 2;
            break;
        case 2:
            checkedItem = 0;
            break;
        case 1:
            checkedItem = 1;
            break;
        default:
            checkedItem = -1;
        }
        // The listener receives the stored value, not the reordered checkedItem.
        final RestoreOptionListener optionClickListener = new RestoreOptionListener(pref, value,
                aContextWrapper, displayFileName, mainThreadHandler, progressDialogController,
                restoreSettings);

        AlertDialog.Builder builder = new AlertDialog.Builder(aContextWrapper);
        builder.setTitle(R.string.menu_restore_sms_settings);
        builder.setSingleChoiceItems(optionsStr, checkedItem, optionClickListener);
        builder.setPositiveButton(R.string.yes, optionClickListener);
        // Without restoreSettings, No only dismisses the dialog. With it, No also reaches
        // optionClickListener and a cancel reaches an ActivityCancelListener.
        builder.setNegativeButton(R.string.no, restoreSettings ? optionClickListener : null);

        if (restoreSettings) {
            builder.setOnCancelListener(new ActivityCancelListener(aContextWrapper));
        }

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Drops the message silently when no handler is registered, which is the case before
     * launchRestoreFilesDialog2 runs or after clearHandler.
     */
    public static void postMessage(Message msg) {
        if (mHandler != null) {
            mHandler.sendMessage(msg);
        }
    }

    /**
     * Dispatches on backupMode to the backup routines. In the combined mode the SMS backup runs
     * first and then the MMS backup, both with the same path and name.
     */
    static void deleteBackupFile(ContextWrapper context, String path, final String displayFileName, final Handler mainThreadHandler) {
        switch (backupMode) {
        case SMS_BACKUP_MODE:
            SmsBackupUtils.backupSms(context, path, displayFileName, mainThreadHandler);
            break;
        case MMS_BACKUP_MODE:
            MmsBackupUtils.performMmsBackup2(context, path, displayFileName, mainThreadHandler);
            break;
        case SMSMMS_BACKUP_MODE:
            SmsBackupUtils.backupSms(context, path, displayFileName, mainThreadHandler);
            MmsBackupUtils.performMmsBackup2(context, path, displayFileName, mainThreadHandler);
            break;
        }
    }
    
    private static boolean isSmsExisted(ContextWrapper context) {
        MmsLog.d("AsusBackupUtils", "isSmsExisted()");
        boolean isSmsExisted = true;
        final Uri uri = Uri.parse("content://sms");
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        if (cursor == null) {
            MmsLog.d("AsusBackupUtils", "isSmsExisted(): bad cursor data => return false");
            return false;
        }
        else if (!cursor.moveToFirst()) {
            MmsLog.d("AsusBackupUtils", "isSmsExisted(): no results found for cursor => return false");
            cursor.close();
            return false;
        }
        else {
            cursor.close();
        }

        return isSmsExisted;
    }

	/**
	 * Does the same check as isSmsExisted, against Telephony.Mms.CONTENT_URI.
	 */
	private static boolean isMmsExisted(ContextWrapper context) {
		MmsLog.d("AsusBackupUtils", "isMmsExisted()");
		boolean isMmsExisted = true;

		final Uri uri = Telephony.Mms.CONTENT_URI;
		Cursor cursor = context.getContentResolver().query(uri, null, null,null, null);

		if (cursor == null) {
			MmsLog.d("AsusBackupUtils", "isMmsExisted(): bad cursor data => return false");
			return false;
		} else if (!cursor.moveToFirst()) {
			MmsLog.d("AsusBackupUtils", "isMmsExisted(): no results found for cursor => return false");
			cursor.close();
			return false;
		} else {
			cursor.close();
		}
		return isMmsExisted;
	}

    /**
     * Builds the default name from a mode prefix and the current local time. Time.toString starts
     * with yyyyMMdd, then T, then HHmmss. The substrings therefore take the year, then the month
     * and day, then skip the T at index 8 and take the hour, minute and second. SMS mode gives
     * Sms_YYYY_MMDD_HHMMSS, and an unknown mode leaves out the prefix.
     */
    static String buildDisplayFileName() {
        Time currentTime = new Time();
        currentTime.setToNow();
        String time = currentTime.toString();

        String path = "";

        switch (backupMode) {
        case SMS_BACKUP_MODE:
            path += "Sms_";
            break;
        case MMS_BACKUP_MODE:
            path += "Mms_";
            break;
        case SMSMMS_BACKUP_MODE:
            path += "SmsMms_";
            break;
        }
        path += time.substring(0, 4) + "_" + time.substring(4, 8) + "_" + time.substring(9, 15);
        return path;
    }

    /**
     * Strips the external storage root and the file name from the absolute path, which leaves the
     * directory part with a leading and a trailing slash. For example, <root>/Download/a.smsbackup
     * gives /Download/.
     */
    public static String getRelativePath(File file) {
        return file.getAbsolutePath().replace(Environment.getExternalStorageDirectory().toString(),"").replace(file.getName(),"");
    }

    /**
     * path is taken as relative to external storage. The name with the mode's extension is tried
     * first, then the name as given, and the empty string is returned when neither file exists.
     */
    public static String resolveBackupFile(String path, String displayFileName) {
        String filePath = "";
        filePath = Environment.getExternalStorageDirectory().toString() + path +  "/" + appendBackupExtension(displayFileName);

        boolean isFileExist = new File(filePath).exists();
        if (!isFileExist) {
            filePath = Environment.getExternalStorageDirectory().toString() + path +  "/" + displayFileName;
            isFileExist = new File(filePath).exists();
            if (!isFileExist) {
                MmsLog.v("AsusBackupUtils", "File is not exist");
                filePath = "";
            }
        }
        return filePath;
    }

    /**
     * Formats when as an abbreviated weekday and date with the year, plus the time with capital
     * AM/PM. Noon and midnight appear as clock times rather than words.
     */
    public static String formatDateTime(Context context, long when) {
        Time then = new Time();
        then.set(when);

        Time now = new Time();
        now.setToNow();

        int formatFlags = DateUtils.FORMAT_NO_NOON_MIDNIGHT;
        formatFlags |= DateUtils.FORMAT_CAP_AMPM;
        formatFlags |= DateUtils.FORMAT_SHOW_DATE;
        formatFlags |= DateUtils.FORMAT_SHOW_TIME;
        formatFlags |= DateUtils.FORMAT_SHOW_YEAR;
        formatFlags |= DateUtils.FORMAT_SHOW_WEEKDAY;
        formatFlags |= DateUtils.FORMAT_ABBREV_ALL;

        return DateUtils.formatDateTime(context, when, formatFlags);
    }

    /**
     * Any exception from building or showing the dialog is logged, not thrown.
     */
    public static void showBackupSuccess(Context context) {
        try {
            new AlertDialog.Builder(context)
                .setTitle(R.string.menu_backup_sms)
                .setMessage(context.getString(R.string.prompt_backup_ok))
                .setPositiveButton(R.string.yes, null)
                .show();
        } catch (Exception e) {
            MmsLog.e("AsusBackupUtils","Exception= ", e);
        }
    }

    /**
     * Precondition: a non-null context must be an Activity, since it is cast to check isFinishing.
     * A finishing activity gets no dialog.
     */
    static void showRestoreComplete(Context context) {
        if (context != null && !((Activity) context).isFinishing()) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                .setTitle(R.string.menu_restore_sms)
                .setMessage(R.string.result_restore_complete)
                .setPositiveButton(context.getString(R.string.yes), new RestoreCompleteClickListener(context))
                .create();
            try {
                dialog.show();
            } catch (Exception e) {
                MmsLog.e("AsusBackupUtils","Exception= ", e);
            }
        }
    }

    /**
     * After this call, postMessage drops every message until launchRestoreFilesDialog2 sets a
     * handler again.
     */
    static public void clearHandler() {
        mHandler = null;
    }

    /**
     * Shows an error when the current mode has no data. Otherwise it offers a name prefilled from
     * buildDisplayFileName, and BackupClickListener is given the EditText itself rather than its
     * current text.
     */
    static void launchBackupDialog2(ContextWrapper context, final Handler mainThreadHandler) {
        MmsLog.d("AsusBackupUtils", "launchBackupDialog()");

        if (!hasBackupData(context)) {
            showBackupEmptyError(context);
        } else {
            final View fileNameEditor = LayoutInflater.from(context).inflate(
                    R.layout.sms_backup_dialog, null);
            EditText editText = (EditText) fileNameEditor.findViewById(R.id.file_name);
            String fileName = buildDisplayFileName();
            MmsLog.d("AsusBackupUtils", "launchBackupDialog(): displayFileName=".concat(fileName));
            editText.setText(fileName);

            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setView(fileNameEditor)
                    .setTitle(R.string.backup_sms_file_name)
                    .setIconAttribute(android.R.attr.dialogIcon)
                    .setPositiveButton(R.string.yes, new BackupClickListener(editText, context, mainThreadHandler))
                    .setNegativeButton(R.string.no, new EmptyDialogClickListener()).create();

            // Attached after create because FileNameWatcher takes the dialog instance, and show
            // comes last.
            editText.addTextChangedListener(new FileNameWatcher(dialog));

            dialog.show();
        }
    }
    
    /**
     * In the combined mode both queries run, since |= does not short-circuit, and data found by
     * either one is enough.
     */
    static private boolean hasBackupData(ContextWrapper context) {
        boolean hasData = false;

        switch (backupMode) {
        case SMS_BACKUP_MODE:
            hasData = isSmsExisted(context);
            break;
        case MMS_BACKUP_MODE:
            hasData = isMmsExisted(context);
            break;
        case SMSMMS_BACKUP_MODE:
            hasData |= isSmsExisted(context);
            hasData |= isMmsExisted(context);
            break;
        }
        return hasData;
    }

    private static void showBackupEmptyError(Context context) {
        MmsLog.d("AsusBackupUtils", "launchBackupEmptyError()");
        new AlertDialog.Builder(context)
            .setTitle(R.string.menu_backup_sms)
            .setMessage(R.string.backup_sms_error_empty)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setPositiveButton(R.string.yes, new EmptyDialogClickListener()).create().show();
    }

    private static void showRestoreNoFileError(Context context) {
        MmsLog.d("AsusBackupUtils", "launchRestoreNoFileError()");
            new AlertDialog.Builder(context)
            .setTitle(R.string.menu_restore_sms)
            .setMessage(R.string.restore_sms_error_empty)
            .setIconAttribute(android.R.attr.alertDialogIcon)
            .setPositiveButton(R.string.yes, new EmptyDialogClickListener()).create().show();
    }
    
    /**
     * Registers the handler for postMessage before starting the restore activity by action name,
     * with backupMode passed as the MODE extra.
     */
    private static void launchRestoreFilesDialog2(ContextWrapper context, Handler mainThreadhandler) {
        MmsLog.d("AsusBackupUtils", "launchRestoreFilesDialog()");
        mHandler = mainThreadhandler;

        Intent intent = new Intent("com.teltario.message.sms.RESTORE");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("MODE", backupMode);
        context.startActivity(intent);
    }
    
    /**
     * The MMS routine does not receive restoreKind or deleteLocked. In the combined mode the
     * result is true only when both restores succeed, and an unknown mode returns false.
     */
    static boolean restoreMessages(ContextWrapper context, String fileName, Handler handler, int threadId, int restoreKind, boolean deleteLocked) {
        boolean result = false;

        switch (backupMode) {
        case SMS_BACKUP_MODE:
            result = SmsBackupUtils.restoreSms(context, fileName, handler, threadId, restoreKind, deleteLocked);
            break;
        case MMS_BACKUP_MODE:
            result = MmsBackupUtils.performSmsRestore2(context, fileName, handler, threadId);
            break;
        case SMSMMS_BACKUP_MODE:
            // Both restores always run
            result = SmsBackupUtils.restoreSms(context, fileName, handler, threadId, restoreKind, deleteLocked)
                    & MmsBackupUtils.performSmsRestore2(context, fileName, handler, threadId);
            break;
        }

        return result;
    }

    /**
     * An unknown mode returns the empty string, not the bare name.
     */
    public static String appendBackupExtension(String displayFileName) {
        String result = "";
        switch (backupMode) {
        case SMS_BACKUP_MODE:
            result = displayFileName + ".smsbackup";
            break;
        case MMS_BACKUP_MODE:
            result = displayFileName + ".mmsbackup";
            break;
        case SMSMMS_BACKUP_MODE:
            result = displayFileName + ".smsmmsbackup";
            break;
        }

        return result;
    }

    /**
     * Uses the same mode-to-extension table as appendBackupExtension, and an unknown mode gives
     * the empty string.
     */
    static String getBackupExtension() {
        String extension = "";
        switch (backupMode) {
        case SMS_BACKUP_MODE:
            extension = ".smsbackup";
            break;
        case MMS_BACKUP_MODE:
            extension = ".mmsbackup";
            break;
        case SMSMMS_BACKUP_MODE:
            extension = ".smsmmsbackup";
            break;
        }
        return extension;
    }

    /**
     * The prefix test ignores case but the suffix test does not: in SMS mode SMS_x.txt matches,
     * while a.SMSBACKUP does not. The sms_ prefix never matches SmsMms_ names, because their
     * fourth character is m, not an underscore.
     */
    static boolean isBackupFileName(String name) {
        boolean result = false;

        switch (backupMode) {
        case SMS_BACKUP_MODE:
            if (name.toLowerCase(Locale.US).startsWith("sms_") || name.endsWith(".smsbackup"))
                result = true;
            break;
        case MMS_BACKUP_MODE:
            if (name.toLowerCase(Locale.US).startsWith("mms_") || name.endsWith(".mmsbackup"))
                result = true;
            break;
        case SMSMMS_BACKUP_MODE:
            if (name.toLowerCase(Locale.US).startsWith("smsmms_") || name.endsWith(".smsmmsbackup"))
                result = true;
            break;
        }
        return result;
    }
}
