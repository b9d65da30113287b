package com.teltario.providers.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;

import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.SendReq;

import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stand-in keeps an MMS with its parts. A class of its own: the app goes on sending the queued
 * MMS in the background after the test, which would reach the next test of the same process.
 */
@RunWith(RobolectricTestRunner.class)
public class TelephonyProviderMmsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private static final Uri THREADS = Uri.parse("content://mms-sms/conversations?simple=true");

    @Test
    public void mmsKeepsItsPartsAndIsPendingInTheOutbox() throws Exception {
        SendReq req = new SendReq();
        req.setTo(new EncodedStringValue[] { new EncodedStringValue("5551234") });
        PduBody body = new PduBody();
        PduPart image = new PduPart();
        image.setContentType("image/jpeg".getBytes());
        image.setContentLocation("a.jpg".getBytes());
        image.setData(new byte[] { 1, 2, 3 });
        body.addPart(image);
        req.setBody(body);
        PduPersister persister = PduPersister.getPduPersister(context);
        Uri uri = persister.persist(req, Mms.Outbox.CONTENT_URI, true, false, null);

        SendReq loaded = (SendReq) persister.load(uri);
        InputStream in = resolver.openInputStream(loaded.getBody().getPart(0).getDataUri());
        assertArrayEquals(new byte[] { 1, 2, 3 }, new byte[] { (byte) in.read(), (byte) in.read(), (byte) in.read() });
        in.close();
        Cursor c = resolver.query(THREADS, new String[] { "message_count", "has_attachment" }, null, null, null);
        c.moveToFirst();
        assertEquals("1 1", c.getInt(0) + " " + c.getInt(1));
        c.close();
        c = resolver.query(Uri.parse("content://mms-sms/pending"), new String[] { "msg_id" }, null, null, null);
        assertEquals(1, c.getCount());
        c.close();
    }
}
