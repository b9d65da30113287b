package com.teltario.pdu;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony.Mms;
import android.text.TextUtils;

import com.android.mms.ui.MessageUtils;
import com.google.android.mms.MmsException;
import com.google.android.mms.pdu.EncodedStringValue;
import com.google.android.mms.pdu.GenericPdu;
import com.google.android.mms.pdu.MultimediaMessagePdu;
import com.google.android.mms.pdu.PduBody;
import com.google.android.mms.pdu.PduHeaders;
import com.google.android.mms.pdu.PduPart;
import com.google.android.mms.pdu.PduPersister;
import com.google.android.mms.pdu.RetrieveConf;
import com.google.android.mms.pdu.SendReq;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Writes and reads MMS messages of the private store (content://private-mms-sms/mms) the way
 * PduPersister does for the phone's store: the message row, its addresses and its parts; and
 * moves them between the boxes.
 */
public class MessageMoveHelper {
    private static final String MMS = "content://private-mms-sms/mms";
    private static final List<String> BOXES = Arrays.asList("all", "inbox", "sent", "drafts", "outbox");
    private static final List<String> TEXT_TYPES = Arrays.asList("text/plain", "application/smil",
            "text/html");
    private static MessageMoveHelper sInstance;

    private final Context mContext;
    private final ContentResolver mResolver;

    private MessageMoveHelper(Context context) {
        mContext = context;
        mResolver = context.getContentResolver();
    }

    public static synchronized MessageMoveHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MessageMoveHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * uri names a box (a new message is inserted there) or a message (it is filled in place).
     * The thread is that of the recipients of a sent message, or of the sender of a received one
     * (with the other recipients when group MMS is on). Returns the message URI.
     */
    public Uri persist(GenericPdu pdu, Uri uri, boolean createThreadId, boolean groupMmsEnabled,
            HashMap<Uri, InputStream> preOpenedFiles) throws MmsException {
        MultimediaMessagePdu mm = (MultimediaMessagePdu) pdu;
        ContentValues values = headerValues(mm);
        values.put(Mms.MESSAGE_TYPE, pdu.getMessageType());
        values.put(Mms.CONTENT_TYPE, "application/vnd.wap.multipart.related");
        values.put(Mms.READ, 1);
        values.put(Mms.SEEN, 1);
        if (createThreadId) {
            HashSet<String> recipients = new HashSet<String>();
            boolean received = !(pdu instanceof SendReq);
            for (int type : received ? new int[] { PduHeaders.FROM, PduHeaders.TO, PduHeaders.CC }
                    : new int[] { PduHeaders.TO, PduHeaders.CC, PduHeaders.BCC }) {
                for (EncodedStringValue address : addresses(mm, type)) {
                    recipients.add(address.getString());
                }
                if (received && !groupMmsEnabled) {
                    break;
                }
            }
            values.put(Mms.THREAD_ID, MessageUtils.getOrCreateThreadIdForSet(mContext, recipients));
        }
        Uri res;
        String last = uri.getLastPathSegment();
        if (last != null && TextUtils.isDigitsOnly(last)) {
            res = uri;
            mResolver.update(res, values, null, null);
        } else {
            values.put(Mms.MESSAGE_BOX, box(uri));
            res = mResolver.insert(uri, values);
            if (res == null) {
                throw new MmsException("persist() failed: return null.");
            }
        }
        long msgId = ContentUris.parseId(res);
        persistAddresses(msgId, mm);
        PduBody body = mm.getBody();
        for (int i = 0; body != null && i < body.getPartsNum(); i++) {
            persistPart(body.getPart(i), msgId, preOpenedFiles);
        }
        return res;
    }

    /**
     * Reads a message of the private store back into a SendReq (sent by the user) or a
     * RetrieveConf (received); the parts keep their data in the store and name it by URI.
     */
    public GenericPdu load(Uri uri) throws MmsException {
        Cursor c = mResolver.query(uri, new String[] { Mms.MESSAGE_TYPE, Mms.SUBJECT,
                Mms.SUBJECT_CHARSET, Mms.DATE }, null, null, null);
        if (c == null || !c.moveToFirst()) {
            if (c != null) {
                c.close();
            }
            throw new MmsException("Bad uri: " + uri);
        }
        MultimediaMessagePdu pdu;
        try {
            pdu = c.getInt(0) == PduHeaders.MESSAGE_TYPE_SEND_REQ ? new SendReq() : new RetrieveConf();
            if (c.getString(1) != null) {
                pdu.setSubject(new EncodedStringValue(c.getInt(2), PduPersister.getBytes(c.getString(1))));
            }
            pdu.setDate(c.getLong(3));
        } finally {
            c.close();
        }
        long msgId = ContentUris.parseId(uri);
        c = mResolver.query(Uri.parse(MMS + "/" + msgId + "/addr"), new String[] { Mms.Addr.ADDRESS,
                Mms.Addr.TYPE, Mms.Addr.CHARSET }, null, null, null);
        while (c != null && c.moveToNext()) {
            EncodedStringValue address = new EncodedStringValue(c.getInt(2),
                    PduPersister.getBytes(c.getString(0)));
            int type = c.getInt(1);
            if (type == PduHeaders.FROM) {
                pdu.setFrom(address);
            } else if (type == PduHeaders.TO) {
                pdu.addTo(address);
            } else if (pdu instanceof SendReq) {
                if (type == PduHeaders.CC) {
                    ((SendReq) pdu).addCc(address);
                } else {
                    ((SendReq) pdu).addBcc(address);
                }
            } else {
                ((RetrieveConf) pdu).addCc(address);
            }
        }
        if (c != null) {
            c.close();
        }
        PduBody body = new PduBody();
        c = mResolver.query(Uri.parse(MMS + "/" + msgId + "/part"), new String[] { Mms.Part._ID,
                Mms.Part.CONTENT_TYPE, Mms.Part.CHARSET, Mms.Part.NAME, Mms.Part.FILENAME,
                Mms.Part.CONTENT_DISPOSITION, Mms.Part.CONTENT_ID, Mms.Part.CONTENT_LOCATION,
                Mms.Part.TEXT }, null, null, null);
        while (c != null && c.moveToNext()) {
            PduPart part = new PduPart();
            part.setContentType(PduPersister.getBytes(c.getString(1)));
            part.setCharset(c.getInt(2));
            if (c.getString(3) != null) {
                part.setName(PduPersister.getBytes(c.getString(3)));
            }
            if (c.getString(4) != null) {
                part.setFilename(PduPersister.getBytes(c.getString(4)));
            }
            if (c.getString(5) != null) {
                part.setContentDisposition(PduPersister.getBytes(c.getString(5)));
            }
            if (c.getString(6) != null) {
                part.setContentId(PduPersister.getBytes(c.getString(6)));
            }
            if (c.getString(7) != null) {
                part.setContentLocation(PduPersister.getBytes(c.getString(7)));
            }
            if (c.getString(8) != null) {
                part.setData(new EncodedStringValue(c.getString(8)).getTextString());
                part.setCharset(106);
            } else {
                part.setDataUri(Uri.parse(MMS + "/part/" + c.getLong(0)));
            }
            body.addPart(part);
        }
        if (c != null) {
            c.close();
        }
        pdu.setBody(body);
        return pdu;
    }

    public Uri persistPart(PduPart part, long msgId, HashMap<Uri, InputStream> preOpenedFiles)
            throws MmsException {
        ContentValues values = new ContentValues();
        String type = part.getContentType() == null ? "application/octet-stream"
                : new String(part.getContentType());
        values.put(Mms.Part.CONTENT_TYPE, type);
        int charset = part.getCharset();
        if (charset != 0) {
            values.put(Mms.Part.CHARSET, charset);
        }
        putBytes(values, Mms.Part.NAME, part.getName());
        putBytes(values, Mms.Part.FILENAME, part.getFilename());
        putBytes(values, Mms.Part.CONTENT_DISPOSITION, part.getContentDisposition());
        putBytes(values, Mms.Part.CONTENT_ID, part.getContentId());
        putBytes(values, Mms.Part.CONTENT_LOCATION, part.getContentLocation());
        InputStream in = null;
        try {
            byte[] data = part.getData();
            if (data == null && part.getDataUri() != null) {
                in = preOpenedFiles != null ? preOpenedFiles.get(part.getDataUri()) : null;
                if (in == null) {
                    in = mResolver.openInputStream(part.getDataUri());
                }
            }
            boolean text = TEXT_TYPES.contains(type);
            if (text) {
                values.put(Mms.Part.TEXT, new EncodedStringValue(charset == 0 ? 106 : charset,
                        data != null ? data : read(in)).getString());
            }
            Uri res = mResolver.insert(Uri.parse(MMS + "/" + msgId + "/part"), values);
            if (res == null) {
                throw new MmsException("Failed to persist part, return null.");
            }
            if (!text && (data != null || in != null)) {
                OutputStream out = mResolver.openOutputStream(res);
                try {
                    if (data != null) {
                        out.write(data);
                    } else {
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) != -1;) {
                            out.write(buffer, 0, n);
                        }
                    }
                } finally {
                    out.close();
                }
            }
            return res;
        } catch (IOException e) {
            throw new MmsException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do with the stream
                }
            }
        }
    }

    public void updateHeaders(Uri uri, SendReq sendReq) {
        mResolver.update(uri, headerValues(sendReq), null, null);
        long msgId = ContentUris.parseId(uri);
        mResolver.delete(Uri.parse(MMS + "/" + msgId + "/addr"), null, null);
        persistAddresses(msgId, sendReq);
    }

    /**
     * Keeps the parts of the message that the body still refers to, drops the others and adds
     * the new ones.
     */
    public void updateParts(Uri uri, PduBody body, HashMap<Uri, InputStream> preOpenedFiles)
            throws MmsException {
        long msgId = ContentUris.parseId(uri);
        ArrayList<String> kept = new ArrayList<String>();
        ArrayList<PduPart> added = new ArrayList<PduPart>();
        for (int i = 0; i < body.getPartsNum(); i++) {
            PduPart part = body.getPart(i);
            Uri dataUri = part.getDataUri();
            if (dataUri != null && dataUri.toString().startsWith(MMS + "/part/")) {
                kept.add(dataUri.getLastPathSegment());
            } else {
                added.add(part);
            }
        }
        String where = kept.isEmpty() ? null : Mms.Part._ID + " NOT IN ("
                + TextUtils.join(",", Collections.nCopies(kept.size(), "?")) + ")";
        mResolver.delete(Uri.parse(MMS + "/" + msgId + "/part"), where,
                kept.isEmpty() ? null : kept.toArray(new String[kept.size()]));
        for (PduPart part : added) {
            persistPart(part, msgId, preOpenedFiles);
        }
    }

    /**
     * Moves a message of the private store into the box that to names.
     */
    public Uri move(Uri from, Uri to) throws MmsException {
        long msgId = ContentUris.parseId(from);
        if (msgId == -1) {
            throw new MmsException("Error! ID of the message: -1.");
        }
        ContentValues values = new ContentValues(1);
        values.put(Mms.MESSAGE_BOX, box(to));
        mResolver.update(from, values, null, null);
        return ContentUris.withAppendedId(to, msgId);
    }

    private static int box(Uri boxUri) throws MmsException {
        String segment = boxUri.getLastPathSegment();
        int box = BOXES.indexOf("draft".equals(segment) ? "drafts" : segment);
        if (box < 1) {
            throw new MmsException("Bad destination, must be one of inbox, sent, drafts, outbox: "
                    + boxUri);
        }
        return box;
    }

    private static ContentValues headerValues(MultimediaMessagePdu req) {
        ContentValues values = new ContentValues();
        EncodedStringValue subject = req.getSubject();
        values.put(Mms.SUBJECT, subject == null ? null : subject.getString());
        values.put(Mms.SUBJECT_CHARSET, subject == null ? 0 : subject.getCharacterSet());
        values.put(Mms.DATE, req.getDate() > 0 ? req.getDate() : System.currentTimeMillis() / 1000);
        return values;
    }

    private static EncodedStringValue[] addresses(MultimediaMessagePdu pdu, int type) {
        EncodedStringValue[] values = null;
        if (type == PduHeaders.FROM) {
            values = pdu.getFrom() == null ? null : new EncodedStringValue[] { pdu.getFrom() };
        } else if (type == PduHeaders.TO) {
            values = pdu.getTo();
        } else if (pdu instanceof SendReq) {
            values = type == PduHeaders.CC ? ((SendReq) pdu).getCc() : ((SendReq) pdu).getBcc();
        } else if (type == PduHeaders.CC && pdu instanceof RetrieveConf) {
            values = ((RetrieveConf) pdu).getCc();
        }
        return values == null ? new EncodedStringValue[0] : values;
    }

    /**
     * A message without sender (one the user sends) gets the "insert-address-token" placeholder.
     */
    private void persistAddresses(long msgId, MultimediaMessagePdu req) {
        Uri uri = Uri.parse(MMS + "/" + msgId + "/addr");
        if (req.getFrom() == null) {
            ContentValues from = new ContentValues(3);
            from.put(Mms.Addr.ADDRESS, "insert-address-token");
            from.put(Mms.Addr.TYPE, PduHeaders.FROM);
            from.put(Mms.Addr.CHARSET, 106);
            mResolver.insert(uri, from);
        }
        for (int type : new int[] { PduHeaders.FROM, PduHeaders.TO, PduHeaders.CC, PduHeaders.BCC }) {
            for (EncodedStringValue address : addresses(req, type)) {
                ContentValues values = new ContentValues(3);
                values.put(Mms.Addr.ADDRESS, address.getString());
                values.put(Mms.Addr.TYPE, type);
                values.put(Mms.Addr.CHARSET, address.getCharacterSet());
                mResolver.insert(uri, values);
            }
        }
    }

    private static void putBytes(ContentValues values, String key, byte[] value) {
        if (value != null) {
            values.put(key, new String(value));
        }
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) != -1;) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
