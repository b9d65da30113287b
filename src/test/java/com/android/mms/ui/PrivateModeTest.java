package com.android.mms.ui;

import static com.android.mms.TestPhone.sentMms;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.AsyncQueryHandler;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.hardware.Camera;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.android.mms.util.PrivateContactsService;
import com.teltario.message.R;
import com.teltario.privatepin.PinPrefs;
import com.teltario.privatepin.PrivatePinDialogActivity;
import com.teltario.privatepin.PrivatePinSettingActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The Private group: its PIN, moving threads in and out, leaving it, private contacts. */
@RunWith(RobolectricTestRunner.class)
public class PrivateModeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Intent request;

    /** The Private group asks for the camera and storage, which the user has not granted yet. */
    @Before
    public void setUp() {
        shadowOf(app).denyPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void sms(String box, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        app.getContentResolver().insert(Uri.parse("content://sms/" + box), v);
    }

    private int count(String uri, String selection) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, selection, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    private long threadOf(String uri) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), new String[] { "thread_id" }, null, null, null);
        c.moveToFirst();
        long threadId = c.getLong(0);
        c.close();
        return threadId;
    }

    /** Runs the main thread and the thread of the list's queries (AsyncQueryHandler's) until both rest. */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            Looper queries = ReflectionHelpers.getStaticField(AsyncQueryHandler.class, "sLooper");
            if (queries != null) {
                shadowOf(queries).idle();
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
    }

    /** Waits for the AsyncTasks (the moves run in one) and what they post back. */
    private static void drainTasks() throws InterruptedException {
        do {
            idle();
        } while (((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0);
        idle();
    }

    private ConversationList startList() throws Exception {
        sms("inbox", "5551234", 1000, "hi");
        sms("sent", "5551234", 2000, "hello back");
        sms("inbox", "5559999", 3000, "other");
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        idle();
        return list;
    }

    /** Long-presses a row and picks the context menu item titled titleId. */
    private static void contextItem(ConversationList list, int position, int titleId) throws Exception {
        ListView lv = list.getListView();
        lv.showContextMenuForChild(lv.getChildAt(position));
        idle();
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getCount(); i++) {
            if (items.getAdapter().getItem(i).toString().equals(list.getString(titleId))) {
                items.performItemClick(items.getChildAt(i), i, items.getItemIdAtPosition(i));
                drainTasks();
                return;
            }
        }
        throw new AssertionError("no context item " + list.getString(titleId));
    }

    /**
     * Picks Private in the group popup and grants the camera and storage that it asks for; starts
     * the PIN screen that the list asks for with a request for result.
     */
    private Activity openPrivateGroup(ConversationList list) throws Exception {
        list.mTitleContainer.performClick();
        list.mGroupTypeSpinner.performItemClick(2);
        idle();
        String[] asked = shadowOf(list).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(asked);
        list.onRequestPermissionsResult(101, asked, new int[asked.length]);
        return startForResult(list, PrivatePinDialogActivity.class);
    }

    /** Starts the activity that from asked for with a request for result; the request is kept. */
    private <T extends Activity> T startForResult(Activity from, Class<T> cls) throws Exception {
        request = shadowOf(from).getNextStartedActivityForResult().intent;
        assertEquals(cls.getName(), app.getPackageManager().resolveActivity(request, 0).activityInfo.name);
        T screen = Robolectric.buildActivity(cls, new Intent(request)).setup().get();
        idle();
        return screen;
    }

    private static void typePin(String pin) throws Exception {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edittext)).setText(pin);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Hands the result of a finished screen to the one that asked for it with request. */
    private static void returnResult(Activity from, Activity to, Intent request) throws Exception {
        assertTrue(from.isFinishing());
        shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), null);
        idle();
    }

    private void enterPrivate(ConversationList list, String pin) throws Exception {
        Activity dialog = openPrivateGroup(list);
        Intent pinRequest = request;
        typePin(pin);
        returnResult(dialog, list, pinRequest);
        assertTrue(list.isPrivateMode());
    }

    @Test
    public void theFirstEntrySetsThePinTypedTwice() throws Exception {
        ConversationList list = startList();
        Activity dialog = openPrivateGroup(list);
        Intent pinRequest = request;
        Activity screen = startForResult(dialog, PrivatePinSettingActivity.class);
        EditText pin = screen.findViewById(R.id.pin_edit_text);
        pin.setText("12");
        assertFalse(screen.findViewById(R.id.next_button).isEnabled());
        pin.setText("1234");
        screen.findViewById(R.id.next_button).performClick();
        pin.setText("1235");
        screen.findViewById(R.id.next_button).performClick();
        assertFalse(screen.isFinishing());
        pin.setText("1234");
        screen.findViewById(R.id.next_button).performClick();
        assertEquals("1234", PinPrefs.getPin(app));
        returnResult(screen, dialog, request);
        returnResult(dialog, list, pinRequest);
        assertTrue(list.isPrivateMode());
    }

    @Test
    public void aThreadMovedToPrivateShowsThereOnlyAfterTheRightPin() throws Exception {
        PinPrefs.savePin(app, "4321");
        ConversationList list = startList();
        contextItem(list, 0, R.string.menu_move_msgs_to_private);
        assertEquals(0, count("content://sms", "address='5559999'"));
        assertEquals(1, count("content://private-mms-sms/sms", "address='5559999'"));
        assertEquals(1, list.getListView().getCount());

        Activity dialog = openPrivateGroup(list);
        typePin("0000");
        assertFalse(dialog.isFinishing());
        assertEquals(1, PinPrefs.getTryCount(app));
        typePin("4321");
        assertEquals(0, PinPrefs.getTryCount(app));
        returnResult(dialog, list, request);
        assertTrue(list.isPrivateMode());
        assertEquals(1, list.getListView().getCount());
        assertEquals(list.getListView().getItemIdAtPosition(0), threadOf("content://private-mms-sms/sms"));
    }

    @Test
    public void aWrongPinTakesAPhotoThatTheNextRightPinShows() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        PinPrefs.savePin(app, "4321");
        Activity dialog = openPrivateGroup(startList());
        typePin("0000");
        File photo = new File(PinPrefs.getTakenPhotoUri(app).getPath());
        assertTrue(photo.exists());
        typePin("4321");
        AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shown.findViewById(R.id.taken_photo_view).isShown());
        shown.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
        assertFalse(photo.exists());
    }

    @Test
    public void movingItBackRestoresAllItsMessages() throws Exception {
        PinPrefs.savePin(app, "4321");
        ConversationList list = startList();
        contextItem(list, 1, R.string.menu_move_msgs_to_private);
        assertEquals(0, count("content://sms", "address='5551234'"));
        assertEquals(1, list.getListView().getCount());
        enterPrivate(list, "4321");
        contextItem(list, 0, R.string.menu_move_msgs_to_general);
        assertEquals(0, count("content://private-mms-sms/sms", null));
        assertEquals(1, count("content://sms/inbox", "address='5551234' AND body='hi'"));
        assertEquals(1, count("content://sms/sent", "address='5551234' AND body='hello back'"));
        assertEquals(0, list.getListView().getCount());
    }

    @Test
    public void screenOffReturnsTheListToAll() throws Exception {
        PinPrefs.savePin(app, "4321");
        ConversationList list = startList();
        enterPrivate(list, "4321");
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertFalse(list.isPrivateMode());
        assertEquals(list.getString(R.string.group_type_all_L), list.mGroupType.getText().toString());
    }

    @Test
    public void privateContactsFromTheContactsAppTakeTheirThreadsAlong() throws Exception {
        sms("inbox", "5559999", 3000, "other");
        app.sendBroadcast(new Intent("asus_private_contacts").putExtra("type", 1)
                .putStringArrayListExtra("phone_numbers", new ArrayList<String>(Arrays.asList("5559999"))));
        idle();
        Intent start = shadowOf(app).getNextStartedService();
        while (!PrivateContactsService.class.getName().equals(start.getComponent().getClassName())) {
            start = shadowOf(app).getNextStartedService();
        }
        Robolectric.buildService(PrivateContactsService.class, start).create().startCommand(0, 1);
        idle();
        drainTasks();
        assertEquals(1, count("content://private-mms-sms/sms", "address='5559999' AND body='other'"));
        assertTrue(MessageUtils.isPrivateContact(app, "5559999"));
    }

    @Test
    public void aThreadMovedToPrivateTakesItsMmsAlong() throws Exception {
        sentMms("5559999", "trip", 4L, "see you there");
        PinPrefs.savePin(app, "4321");
        ConversationList list = startList();
        contextItem(list, 0, R.string.menu_move_msgs_to_private);
        assertEquals(1, count("content://private-mms-sms/mms", "sub='trip'"));
        assertEquals(0, count("content://mms", null));
    }
}
