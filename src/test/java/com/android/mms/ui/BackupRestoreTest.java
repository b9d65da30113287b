package com.android.mms.ui;

import static com.android.mms.TestPhone.sentMms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceActivity;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Threads;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.android.mms.util.BackupUtils;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;
import com.teltario.message.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.TreeSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Backup of the messages from the settings screen, and their restore from the list of backup files. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private static final Uri SMS = Uri.parse("content://sms");
    private final Application app = RuntimeEnvironment.getApplication();

    /** One external storage, as on a phone: BackupUtils keeps the folders it found first. */
    private static Path storage;

    @Before
    public void emptyStorage() throws IOException {
        if (storage == null) {
            storage = java.nio.file.Files.createTempDirectory("storage");
        }
        ShadowEnvironment.setExternalStorageDirectory(storage);
        ShadowEnvironment.setExternalStoragePublicDirectory(storage);
        for (String dir : BackupUtils.backupDirs) {
            delete(new File(dir));
        }
        BackupUtils.setMode(BackupUtils.SMS_BACKUP_MODE);
    }

    private static void delete(File file) {
        File[] files = file.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            delete(files[i]);
        }
        file.delete();
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Waits for the background work until the dialog with this message is up. */
    private static AlertDialog awaitDialog(int messageId) throws InterruptedException {
        String message = RuntimeEnvironment.getApplication().getString(messageId);
        for (int i = 0; i < 100; i++) {
            idle();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            if (d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()))) {
                return d;
            }
        }
        throw new AssertionError("no dialog: " + message);
    }

    private static void click(int item, int button) throws InterruptedException {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        if (item >= 0) {
            d.getListView().performItemClick(null, item, item);
        }
        d.getButton(button).performClick();
        idle();
    }

    private MessagingPreferenceActivity settings(String key) throws InterruptedException {
        MessagingPreferenceActivity settings = Robolectric.buildActivity(MessagingPreferenceActivity.class).setup().get();
        idle();
        settings.findPreference(key).performClick(((PreferenceActivity) settings).getPreferenceScreen());
        idle();
        return settings;
    }

    /** Settings, backup, "to the device", OK, and OK to the proposed file name. */
    private void backup() throws InterruptedException {
        settings("pref_key_sms_backup");
        click(1, AlertDialog.BUTTON_POSITIVE);
        click(-1, AlertDialog.BUTTON_POSITIVE);
        awaitDialog(R.string.prompt_backup_ok);
    }

    /** Settings, restore: the list of backup files that it opens. */
    private SmsRestoreFilesSelector fileList() throws InterruptedException {
        MessagingPreferenceActivity settings = settings("pref_key_sms_restore");
        SmsRestoreFilesSelector list = Robolectric.buildActivity(SmsRestoreFilesSelector.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        idle();
        return list;
    }

    /** Taps the first file, keeps the proposed restore option and confirms. */
    private SmsRestoreFilesSelector restoreFirstFile() throws InterruptedException {
        SmsRestoreFilesSelector list = fileList();
        ListView files = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        files.performItemClick(null, 0, 0);
        idle();
        click(-1, AlertDialog.BUTTON_POSITIVE);
        click(-1, AlertDialog.BUTTON_POSITIVE);
        return list;
    }

    private void sms(String address, int box, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("type", box);
        v.put("date", date);
        v.put("body", body);
        app.getContentResolver().insert(SMS, v);
    }

    private String smsRows() {
        StringBuilder rows = new StringBuilder();
        Cursor c = app.getContentResolver().query(SMS,
                new String[] { "address", "date", "type", "body", "thread_id" }, null, null, "date");
        while (c.moveToNext()) {
            rows.append(c.getString(0)).append(' ').append(c.getLong(1)).append(' ').append(c.getInt(2)).append(' ')
                    .append(c.getString(3)).append(" t").append(c.getLong(4) == Threads.getOrCreateThreadId(app, c.getString(0))).append(';');
        }
        c.close();
        return rows.toString();
    }

    @Test
    public void smsBackupRestoresEveryMessageIntoItsThread() throws Exception {
        sms("5551234", 1, 1000L, "hello");
        sms("5551234", 2, 2000L, "hi back");
        sms("5559876", 1, 3000L, "other thread");
        String before = smsRows();
        backup();
        assertEquals(1, new File(BackupUtils.backupDirs[1]).listFiles().length);

        app.getContentResolver().delete(SMS, null, null);
        assertEquals("", smsRows());
        restoreFirstFile();
        awaitDialog(R.string.result_restore_complete);
        assertEquals(before, smsRows());
    }

    @Test
    public void theBackupFileIsHandedToTheMediaScanner() throws Exception {
        sms("5551234", 1, 1000L, "hello");
        backup();
        Intent scan = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(new File(BackupUtils.backupDirs[1]).listFiles()[0]));
        boolean scanned = false;
        for (int i = 0; i < 100 && !scanned; i++) {
            idle();
            for (Intent sent : shadowOf(app).getBroadcastIntents()) {
                scanned |= sent.filterEquals(scan);
            }
        }
        assertTrue(scanned);
    }

    @Test
    public void aBackupThatCouldNotBeWrittenIsNeitherReportedNorScanned() throws Exception {
        sms("5551234", 1, 1000L, "hello");
        // The storage is full: the backup file writes into /dev/full.
        File full = new File(BackupUtils.backupDirs[1], "full.smsbackup");
        full.getParentFile().mkdirs();
        java.nio.file.Files.createSymbolicLink(full.toPath(), new File("/dev/full").toPath());
        settings("pref_key_sms_backup");
        click(1, AlertDialog.BUTTON_POSITIVE);
        ((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.file_name)).setText("full");
        click(-1, AlertDialog.BUTTON_POSITIVE);
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("performBackup".equals(t.getName())) {
                t.join(20000);
            }
        }
        idle();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertFalse(d.isShowing() && app.getString(R.string.prompt_backup_ok).equals(String.valueOf(shadowOf(d).getMessage())));
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            assertFalse(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(sent.getAction()));
        }
    }

    @Test
    public void aFileThatIsNoBackupIsRefused() throws Exception {
        new File(BackupUtils.backupDirs[0]).mkdirs();
        FileOutputStream out = new FileOutputStream(new File(BackupUtils.backupDirs[0], "Sms_notes.txt"));
        out.write("shopping list: milk, bread".getBytes());
        out.close();

        SmsRestoreFilesSelector list = restoreFirstFile();
        for (int i = 0; i < 100 && ShadowToast.getLatestToast() == null; i++) {
            idle();
        }
        assertEquals(app.getString(R.string.restore_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(list.isFinishing());
    }

    @Test
    public void theFileListOffersTheBackupFilesOfTheSearchedFolders() throws Exception {
        String[] files = { BackupUtils.backupDirs[0] + "/Sms_2024_0101_120000.smsbackup",
                BackupUtils.backupDirs[1] + "/mine.smsbackup", BackupUtils.backupDirs[2] + "/in/Sms_a.smsbackup",
                BackupUtils.backupDirs[3] + "/shared.smsbackup", BackupUtils.backupDirs[0] + "/photo.jpg",
                BackupUtils.backupDirs[0] + "/Mms_2024_0101_120000.mmsbackup" };
        for (String name : files) {
            new File(name).getParentFile().mkdirs();
            new File(name).createNewFile();
        }
        SmsRestoreFilesSelector list = fileList();
        TreeSet<String> names = new TreeSet<String>();
        for (int i = 0; i < list.mAdapter.getCount(); i++) {
            names.add(((HashMap<String, String>) list.mAdapter.getItem(i)).get("name"));
        }
        assertEquals("[Sms_2024_0101_120000, Sms_a, mine, shared]", names.toString());
    }

    @Test
    public void aLongPressDeletesTheBackupFile() throws Exception {
        File file = new File(BackupUtils.backupDirs[1], "old.smsbackup");
        file.getParentFile().mkdirs();
        file.createNewFile();
        SmsRestoreFilesSelector list = fileList();
        ListView files = (ListView) ((ViewGroup) list.findViewById(android.R.id.content)).getChildAt(0);
        files.getOnItemLongClickListener().onItemLongClick(files, files.getChildAt(0), 0, 0);
        click(-1, AlertDialog.BUTTON_POSITIVE);
        assertTrue(!file.exists());
        assertEquals(0, list.mAdapter.getCount());
    }

    /** Settings: MMS as the kind of messages to back up and restore. */
    private void mmsMode() throws InterruptedException {
        settings("pref_key_backup_mode");
        ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
        idle();
    }

    @Test
    public void mmsBackupRestoresTheMessageWithItsParts() throws Exception {
        sentMms("5551234", "trip", 1700000000L, "see you there");
        mmsMode();
        backup();
        app.getContentResolver().delete(Mms.CONTENT_URI, null, null);
        restoreFirstFile();
        awaitDialog(R.string.result_restore_complete);

        Cursor c = app.getContentResolver().query(Mms.CONTENT_URI, new String[] { "_id", "msg_box", "date", "sub", "thread_id" },
                null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals(1, c.getCount());
        assertEquals("2 1700000000 trip true", c.getInt(1) + " " + c.getLong(2) + " " + c.getString(3) + " "
                + (c.getLong(4) == Threads.getOrCreateThreadId(app, "5551234")));
        SendReq back = (SendReq) PduPersister.getPduPersister(app).load(Uri.withAppendedPath(Mms.CONTENT_URI, c.getString(0)));
        c.close();
        assertEquals("see you there", new String(back.getBody().getPart(0).getData()));
    }

    @Test
    public void anMmsWithTheDateOfAnotherIsStillRestored() throws Exception {
        sentMms("5551234", "trip", 1700000000L, "see you there");
        mmsMode();
        backup();
        app.getContentResolver().delete(Mms.CONTENT_URI, null, null);
        sentMms("5551234", "other", 1700000000L, "something else");
        restoreFirstFile();
        awaitDialog(R.string.result_restore_complete);
        Cursor c = app.getContentResolver().query(Mms.CONTENT_URI, new String[] { "sub" }, null, null, "sub");
        StringBuilder subjects = new StringBuilder();
        while (c.moveToNext()) {
            subjects.append(c.getString(0)).append(';');
        }
        c.close();
        assertEquals("other;trip;", subjects.toString());
    }

    @Test
    public void restoringOverTheSameMmsAddsNoCopies() throws Exception {
        sentMms("5551234", "trip", 1700000000L, "see you there");
        sentMms("5551234", "back", 1700000100L, "home again");
        mmsMode();
        backup();
        restoreFirstFile();
        awaitDialog(R.string.result_restore_complete);
        Cursor c = app.getContentResolver().query(Mms.CONTENT_URI, null, null, null, null);
        assertEquals(2, c.getCount());
        c.close();
    }
}
