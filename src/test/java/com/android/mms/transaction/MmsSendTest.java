package com.android.mms.transaction;

import static com.android.mms.TestPhone.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.transaction.mmsservice.MmsFileProvider;
import com.android.mms.ui.ComposeMessageActivity;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduParser;
import com.google.android.mms.pdu.SendReq;
import com.teltario.message.R;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSmsManager;

/** An MMS sent from the compose screen: a picture picked through the attachment menu, and text. */
@RunWith(RobolectricTestRunner.class)
public class MmsSendTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs the main looper, giving the worker threads time, until done holds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    private int count(String uri) {
        Cursor c = app.getContentResolver().query(Uri.parse(uri), null, null, null, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    /** The parts of a body as type| (type:text| for text). */
    private static String parts(PduBody body) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < body.getPartsNum(); i++) {
            String type = new String(body.getPart(i).getContentType());
            b.append(type).append(type.equals("text/plain") ? ":" + new String(body.getPart(i).getData()) : "").append('|');
        }
        return b.toString();
    }

    /** Types "look", picks a picture through the attachment menu and sends: the MMS goes to SmsManager. */
    private ComposeMessageActivity sendPictureAndText() throws Exception {
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5551234"))).setup().get();
        idleUntil(() -> false);
        ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).setText("look");
        // Menu "attach", then "picture"; the gallery answers with the file.
        shadowOf(a).clickMenuItem(2);
        GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.attachment_gridview);
        grid.performItemClick(null, 0, 0);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT,
                ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        View send = a.findViewById(R.id.send_button_mms);
        idleUntil(() -> send.getVisibility() == View.VISIBLE);
        send.performClick();
        ShadowSmsManager manager = shadowOf(SmsManager.getDefault());
        idleUntil(() -> manager.getLastSentMultimediaMessageParams() != null);
        return a;
    }

    /** The MMS service reports the result; the receiver hands it to TransactionService. */
    private void report(ShadowSmsManager.SendMultimediaMessageParams p, int result) throws Exception {
        p.getSentIntent().send(app, result, null);
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (TransactionService.class.getName().equals(i.getComponent().getClassName())) {
                Robolectric.buildService(TransactionService.class, i).create().get().onHandleIntent(i);
            }
        }
    }

    @Test
    public void pictureAndTextGoOutAsOneMmsAndShowInTheThread() throws Exception {
        ComposeMessageActivity a = sendPictureAndText();
        ShadowSmsManager.SendMultimediaMessageParams p = shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams();
        SendReq req = (SendReq) new PduParser(Files.readAllBytes(
                MmsFileProvider.getFile(p.getContentUri()).toPath()), true).parse();
        assertEquals("5551234", req.getTo()[0].getString());
        assertEquals("image/jpeg|application/smil|text/plain:look|", parts(req.getBody()));
        assertEquals(1, count("content://mms/outbox"));

        report(p, Activity.RESULT_OK);
        assertEquals(0, count("content://mms/outbox"));
        assertEquals(1, count("content://mms/sent"));

        ListView list = (ListView) a.findViewById(R.id.history);
        idleUntil(() -> list.getChildCount() == 1
                && ((ImageView) list.getChildAt(0).findViewById(R.id.image_view)).getDrawable() != null);
        View row = list.getChildAt(0);
        assertTrue(((ImageView) row.findViewById(R.id.image_view)).getDrawable() instanceof BitmapDrawable);
        assertEquals("look", ((TextView) row.findViewById(R.id.text_view)).getText().toString());
    }

    @Test
    public void aFailedMmsStaysInTheOutboxMarkedFailed() throws Exception {
        ComposeMessageActivity a = sendPictureAndText();
        report(shadowOf(SmsManager.getDefault()).getLastSentMultimediaMessageParams(), SmsManager.MMS_ERROR_UNSPECIFIED);
        assertEquals(1, count("content://mms/outbox"));

        ListView list = (ListView) a.findViewById(R.id.history);
        idleUntil(() -> list.getChildCount() == 1
                && list.getChildAt(0).findViewById(R.id.delivered_indicator).getVisibility() == View.VISIBLE);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.delivered_indicator).getVisibility());
        assertTrue(!app.getString(R.string.sending_message).equals(
                ((TextView) row.findViewById(R.id.date_view)).getText().toString()));
        Cursor thread = app.getContentResolver().query(Uri.parse("content://mms-sms/conversations?simple=true"),
                new String[] { "error" }, null, null, null);
        assertTrue(thread.moveToFirst());
        assertEquals(1, thread.getInt(0));
        thread.close();
    }
}
