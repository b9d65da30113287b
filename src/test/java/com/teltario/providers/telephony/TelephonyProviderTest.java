package com.teltario.providers.telephony;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.provider.Telephony.Threads;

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

/** The telephony stand-in keeps threads in step with their messages, as the app's lists expect. */
@RunWith(RobolectricTestRunner.class)
public class TelephonyProviderTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();
    private static final Uri THREADS = Uri.parse("content://mms-sms/conversations?simple=true");

    private Uri sms(String uri, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        return resolver.insert(Uri.parse(uri), v);
    }

    private String threads(Uri uri) {
        StringBuilder b = new StringBuilder();
        Cursor c = resolver.query(uri, new String[] { "message_count", "snippet", "read" }, null, null, "date DESC");
        while (c.moveToNext()) b.append(c.getInt(0)).append(' ').append(c.getString(1)).append(' ').append(c.getInt(2)).append(';');
        c.close();
        return b.toString();
    }

    @Test
    public void threadsFollowTheirMessages() {
        sms("content://sms/inbox", "5551234", 1000, "hi");
        sms("content://sms/sent", "555-1234", 2000, "hello back");
        Uri other = sms("content://sms/inbox", "5559999", 3000, "other");
        assertEquals("1 other 0;2 hello back 0;", threads(THREADS));
        long tid = Threads.getOrCreateThreadId(context, "+5551234");
        assertEquals(1, resolver.update(ContentUris.withAppendedId(Threads.CONTENT_URI, tid), read(), "read=0", null));
        assertEquals("1 other 0;2 hello back 1;", threads(THREADS));
        resolver.delete(other, null, null);
        assertEquals("2 hello back 1;", threads(THREADS));
        assertEquals(2, resolver.delete(ContentUris.withAppendedId(Threads.CONTENT_URI, tid), null, null));
        assertEquals("", threads(THREADS));

        sms("content://private-mms-sms/sms/inbox", "5551234", 4000, "private");
        assertEquals("1 private 0;", threads(Uri.parse("content://private-mms-sms/conversations?simple=true")));
        assertEquals("", threads(THREADS));
    }

    private static ContentValues read() {
        ContentValues v = new ContentValues();
        v.put("read", 1);
        return v;
    }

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
