package com.android.mms.ui;

import static com.android.mms.TestPhone.picture;
import static com.android.mms.TestPhone.tapCancel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.model.SlideModel;
import com.android.mms.transaction.TransactionService;
import com.teltario.message.R;

import java.io.File;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

/** The attachment menu of the compose screen: each item asks the matching app, and its answer is added. */
@RunWith(RobolectricTestRunner.class)
public class MmsAttachmentTest {
    static final String TWO_CONTACTS = "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Smith;Anna\r\nFN:Anna Smith\r\n"
            + "TEL;CELL:5550001\r\nEND:VCARD\r\nBEGIN:VCARD\r\nVERSION:2.1\r\nN:Jones;Ben\r\nFN:Ben Jones\r\n"
            + "TEL;CELL:5550002\r\nEND:VCARD\r\n";
    static final String MEETING = "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Meeting\r\n"
            + "DTSTART:20250101T100000Z\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n";

    private final Application app = RuntimeEnvironment.getApplication();

    static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** A file on the shared storage, as another app hands one over. */
    static Uri file(String name, String text) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return Uri.fromFile(f);
    }

    static ComposeMessageActivity compose() throws Exception {
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        idleUntil(() -> false);
        return a;
    }

    /** Menu "attach", then the item titled title; returns the picker started for the result. */
    static ShadowActivity.IntentForResult attach(Activity a, String title) throws Exception {
        idleUntil(() -> ((ComposeMessageActivity) a).mPopupWindow == null);
        shadowOf(a).clickMenuItem(2);
        GridView grid = (GridView) ((ComposeMessageActivity) a).mPopupWindow.getContentView()
                .findViewById(R.id.attachment_gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            if (((AttachmentItem) grid.getAdapter().getItem(i)).getTitle().startsWith(title)) {
                grid.performItemClick(null, i, i);
                return shadowOf(a).getNextStartedActivityForResult();
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * The picker's action and type (for a chooser, those of the intent it offers) and the request
     * code, which decides what onActivityResult does with the answer.
     */
    private static String asked(ShadowActivity.IntentForResult pick) {
        Intent i = pick.intent.getAction().equals(Intent.ACTION_CHOOSER)
                ? (Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT) : pick.intent;
        return i.getAction() + (i.getType() != null ? " " + i.getType() : i.getData() != null ? " " + i.getData() : "")
                + " #" + pick.requestCode;
    }

    @Test
    public void eachItemAsksTheMatchingApp() throws Exception {
        ComposeMessageActivity a = compose();
        assertEquals("android.intent.action.GET_CONTENT image/* #100", asked(attach(a, "Picture")));
        assertEquals("android.media.action.IMAGE_CAPTURE #101", asked(attach(a, "Capture picture")));
        assertEquals("android.intent.action.GET_CONTENT video/* #102", asked(attach(a, "Video")));
        assertEquals("android.media.action.VIDEO_CAPTURE #103", asked(attach(a, "Capture video")));
        assertEquals("android.intent.action.RINGTONE_PICKER #104", asked(attach(a, "Audio")));
        assertEquals("android.provider.MediaStore.RECORD_SOUND #105", asked(attach(a, "Record audio")));
        assertEquals("android.intent.action.PICK content://com.android.contacts/contacts #123",
                asked(attach(a, "Contact (Text")));
        assertEquals("android.intent.action.PICK content://com.android.contacts/contacts #106",
                asked(attach(a, "Contact (vCard")));
        assertEquals("android.intent.action.SEARCH #107", asked(attach(a, "Event")));
    }

    @Test
    public void contactAndEventGoOutAndOpenFromTheThread() throws Exception {
        ComposeMessageActivity a = compose();
        ShadowActivity.IntentForResult pick = attach(a, "Contact (vCard");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(file("two.vcf", TWO_CONTACTS)));
        pick = attach(a, "Event");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putExtra(Intent.EXTRA_STREAM, file("meeting.vcs", MEETING)));
        View editor = a.findViewById(R.id.attachment_editor);
        idleUntil(() -> texts(editor).equals("<Attachment_vCard>|<Attachment_vCal>|"));
        assertEquals("<Attachment_vCard>|<Attachment_vCal>|", texts(editor));
        View send = a.findViewById(R.id.send_button_mms);
        assertEquals(View.VISIBLE, send.getVisibility());
        send.performClick();
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        idleUntil(() -> manager.getLastSentMultimediaMessageParams() != null);
        manager.getLastSentMultimediaMessageParams().getSentIntent().send(app, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Method handle = TransactionService.class.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (TransactionService.class.getName().equals(i.getComponent().getClassName())) {
                handle.invoke(Robolectric.buildService(TransactionService.class, i).create().get(), i);
            }
        }

        // In the thread, the contacts open in the vCard screen, the event in the calendar.
        ListView list = (ListView) a.findViewById(R.id.history);
        idleUntil(() -> list.getChildCount() == 1 && list.getChildAt(0).findViewById(R.id.vcard_view) != null
                && list.getChildAt(0).findViewById(R.id.vcalendar_view) != null);
        list.getChildAt(0).findViewById(R.id.vcard_view).performClick();
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(VCardDetailActivity.class.getName(), open.getComponent().getClassName());
        VCardDetailActivity detail = Robolectric.buildActivity(VCardDetailActivity.class, open).setup().get();
        ListView contacts = (ListView) detail.findViewById(R.id.listView_vcard);
        assertEquals(2, contacts.getAdapter().getCount());
        assertTrue(texts(contacts), texts(contacts).startsWith("Anna Smith|5550001"));
        assertTrue(texts(contacts), texts(contacts).contains("Ben Jones|5550002"));
        // "Import" hands both to the contacts app.
        shadowOf(detail).clickMenuItem(R.id.import_ok);
        open = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " text/x-vcard", open.getAction() + " " + open.getType());
        // A file uri would not leave the app: a content uri, granted for reading.
        assertEquals("content " + Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getData().getScheme() + " "
                + (open.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION));
        assertTrue(readAll(open.getData()).contains("FN:Ben Jones"));

        list.getChildAt(0).findViewById(R.id.vcalendar_view).performClick();
        open = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " text/x-vCalendar", open.getAction() + " " + open.getType());
        assertTrue(readAll(open.getData()).contains("SUMMARY:Meeting"));
    }

    @Test
    public void thePicturesRemoveControlKeepsTheText() throws Exception {
        ComposeMessageActivity a = compose();
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("caption");
        ShadowActivity.IntentForResult pick = attach(a, "Picture");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        idleUntil(() -> a.mWorkingMessage.getSlideshow() != null
                && a.mWorkingMessage.getSlideshow().getSlide(0).hasImage());
        SlideModel slide = a.mWorkingMessage.getSlideshow().getSlide(0);
        tapCancel(slide.getImage().getView());
        idleUntil(() -> !slide.hasImage());
        assertFalse(slide.hasImage());
        assertEquals("caption", slide.getText().getText());
    }

    @Test
    public void aSharedPictureIsAddedOnceStorageIsAllowed() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class, new Intent(Intent.ACTION_SEND)
                .setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, picture())).setup().get();
        idleUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED });
        idleUntil(() -> a.mWorkingMessage.getSlideshow() != null
                && a.mWorkingMessage.getSlideshow().getSlide(0).hasImage());
        assertTrue("no picture in the message",
                a.mWorkingMessage.getSlideshow() != null && a.mWorkingMessage.getSlideshow().getSlide(0).hasImage());
    }

    @Test
    public void anInterruptedStoragePromptLeavesTheVCardScreenAsItWas() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VCardDetailActivity detail = Robolectric.buildActivity(VCardDetailActivity.class,
                new Intent(app, VCardDetailActivity.class).putStringArrayListExtra("vCard",
                        new ArrayList<>(Arrays.asList(TWO_CONTACTS)))).setup().get();
        shadowOf(detail).clickMenuItem(R.id.import_ok);
        ShadowActivity.PermissionsRequest asked = shadowOf(detail).getLastRequestedPermission();
        detail.onRequestPermissionsResult(asked.requestCode, new String[0], new int[0]);
        assertFalse(detail.isFinishing());
        assertEquals(2, ((ListView) detail.findViewById(R.id.listView_vcard)).getAdapter().getCount());
    }

    private String readAll(Uri uri) throws Exception {
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes());
        }
    }

    static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            b.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return b.toString();
    }
}
