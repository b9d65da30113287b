/*
 * Stand-in for the phone's telephony provider (a host component, not part of this app; Robolectric
 * has none). Declared in the manifest under the authorities sms, mms, mms-sms and private-mms-sms.
 * It serves the URIs this app uses on SQLite and keeps the threads in step with their messages.
 *
 * Phone store:   content://sms[/inbox|sent|draft|outbox|failed|queued][/<id>], sms/conversations/<tid>,
 *                sms/icc (the SIM's messages, read through SmsManager: see SimCard), sms/wap;
 *                content://mms[/inbox|sent|drafts|outbox][/<id>], mms/<id>/part, mms/<id>/addr,
 *                mms/part/<id> (data in a file), mms/drm[/<id>], mms/report-request/<id>,
 *                mms/report-status/<id>, mms/report-status-group/<id>;
 *                content://mms-sms/conversations[?simple=true], conversations/<tid>,
 *                conversations/group/<tid>, conversations/obsolete, threadID?recipient=..,
 *                canonical-addresses, canonical-address/<id>, locked[/<tid>], draft, pending,
 *                filter?address_contains=..&messageText_contains=.. (the pad list's search),
 *                unreadMessagesCount (a row with its thread_id for each unread SMS or MMS of the inbox).
 * Private store: content://private-mms-sms/sms/..., /mms/... and the mms-sms paths above, e.g.
 *                content://private-mms-sms/conversations/<tid>, /threadID, /locked, /pending.
 */
package com.teltario.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.Telephony.Mms;
import android.telephony.PhoneNumberUtils;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.text.TextUtils;

import com.android.mms.util.BlockListUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class TelephonyProvider extends ContentProvider {
    private static final List<String> SMS_BOXES = Arrays.asList("all", "inbox", "sent", "draft", "outbox", "failed", "queued");
    private static final List<String> MMS_BOXES = Arrays.asList("all", "inbox", "sent", "drafts", "outbox");
    private static final String[] ICC_COLUMNS = { "service_center_address", "address", "message_class", "body",
            "date", "status", "index_on_icc", "is_status_report", "transport_type", "type", "locked", "error_code", "_id" };
    private static final String SMS_SHOWN = "type!=3", MMS_SHOWN = "msg_box!=3 AND m_type IN (128,130,132)";
    private static final String UPDATE_THREAD = "UPDATE threads SET "
            + "message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND type!=3)"
            + "+(SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND " + MMS_SHOWN + "),"
            + "read=NOT EXISTS(SELECT 1 FROM sms WHERE thread_id=?1 AND read=0"
            + " UNION ALL SELECT 1 FROM pdu WHERE thread_id=?1 AND read=0 AND msg_box=1),"
            + "error=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND type=5)+(SELECT COUNT(*) FROM pending_msgs"
            + " JOIN pdu ON msg_id=pdu._id WHERE thread_id=?1 AND err_type>=10),"
            + "has_attachment=EXISTS(SELECT 1 FROM part JOIN pdu ON mid=pdu._id WHERE thread_id=?1"
            + " AND ct NOT IN ('text/plain','application/smil')),"
            + "date=COALESCE((SELECT MAX(d) FROM (SELECT date AS d FROM sms WHERE thread_id=?1"
            + " UNION ALL SELECT date*1000 FROM pdu WHERE thread_id=?1)),date),"
            + "snippet=(SELECT s FROM (SELECT date AS d,body AS s FROM sms WHERE thread_id=?1"
            + " UNION ALL SELECT date*1000,sub FROM pdu WHERE thread_id=?1) ORDER BY d DESC LIMIT 1),"
            + "block_message_count=(SELECT COUNT(*) FROM sms WHERE thread_id=?1 AND type!=3 AND (block=1 OR spam=1))"
            + "+(SELECT COUNT(*) FROM pdu WHERE thread_id=?1 AND " + MMS_SHOWN + " AND (block=1 OR spam=1)),"
            + "snippet_cs=COALESCE((SELECT c FROM (SELECT date AS d,0 AS c FROM sms WHERE thread_id=?1"
            + " UNION ALL SELECT date*1000,sub_cs FROM pdu WHERE thread_id=?1) ORDER BY d DESC LIMIT 1),0)"
            + " WHERE _id=?1";
    /** The MMS rows with the error type of their pending entry (err_type), as the phone lists them. */
    private static final String MMS_ROWS = "(SELECT pdu.*,err_type FROM pdu LEFT JOIN pending_msgs ON msg_id=pdu._id)";

    private SQLiteOpenHelper mPhoneStore, mPrivateStore;

    /** A request: which store, which provider (sms, mms or mms-sms) and the rest of the path. */
    private static class Req {
        boolean priv;
        String kind;
        List<String> seg;
        String table, where;

        Req(Uri uri) {
            priv = "private-mms-sms".equals(uri.getAuthority());
            seg = new ArrayList<String>(uri.getPathSegments());
            kind = priv ? "mms-sms" : uri.getAuthority();
            if (priv && !seg.isEmpty() && (seg.get(0).equals("sms") || seg.get(0).equals("mms"))) {
                kind = seg.remove(0);
            }
            String s0 = seg.isEmpty() ? "" : seg.get(0), last = seg.isEmpty() ? "" : seg.get(seg.size() - 1);
            if (kind.equals("sms")) {
                table = s0.equals("wap") ? "wap" : "sms";
                if (SMS_BOXES.indexOf(s0) > 0) where = "type=" + SMS_BOXES.indexOf(s0);
                if (s0.equals("conversations") && seg.size() > 1) where = "thread_id=" + Long.parseLong(seg.get(1));
            } else if (kind.equals("mms")) {
                table = s0.equals("part") || last.equals("part") ? "part" : last.equals("addr") ? "addr"
                        : s0.equals("drm") ? "drm" : "pdu";
                if (MMS_BOXES.indexOf(s0) > 0) where = "msg_box=" + MMS_BOXES.indexOf(s0);
                if (seg.size() == 2 && (last.equals("part") || last.equals("addr"))) {
                    where = (table.equals("part") ? "mid=" : "msg_id=") + Long.parseLong(s0);
                    return;
                }
            } else {
                table = s0.equals("pending") ? "pending_msgs" : s0.startsWith("canonical-address") ? "canonical_addresses"
                        : s0.equals("conversations") && seg.size() == 1 ? "threads" : null;
            }
            if (!seg.isEmpty() && TextUtils.isDigitsOnly(last) && !s0.equals("conversations")) {
                where = (where == null ? "" : where + " AND ") + "_id=" + Long.parseLong(last);
            }
        }

        String where(String selection) {
            return where == null ? selection : TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
        }

        long threadId() {
            return Long.parseLong(seg.get(seg.size() - 1));
        }
    }

    /** The SIM's messages as rows, the way the phone's provider reads them through SmsManager. */
    private static Cursor iccMessages() {
        MatrixCursor c = new MatrixCursor(ICC_COLUMNS);
        List<SmsMessage> messages = SmsManager.getDefault().getAllMessagesFromIcc();
        for (int i = 0; i < messages.size(); i++) {
            SmsMessage m = messages.get(i);
            boolean received = m.getStatusOnIcc() == SmsManager.STATUS_ON_ICC_READ
                    || m.getStatusOnIcc() == SmsManager.STATUS_ON_ICC_UNREAD;
            c.addRow(new Object[] { m.getServiceCenterAddress(),
                    received ? m.getDisplayOriginatingAddress() : m.getRecipientAddress(),
                    String.valueOf(m.getMessageClass()), m.getDisplayMessageBody(), m.getTimestampMillis(),
                    m.getStatusOnIcc(), m.getIndexOnIcc(), m.isStatusReportMessage() ? 1 : 0, "sms/icc",
                    received ? 1 : 2, 0, 0, i });
        }
        return c;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    private synchronized SQLiteDatabase db(Req r) {
        if (r.priv && mPrivateStore == null) mPrivateStore = new PrivateMmsSmsDatabaseHelper(getContext());
        if (!r.priv && mPhoneStore == null) mPhoneStore = new MmsSmsDatabaseHelper(getContext(), "mmssms.db");
        return (r.priv ? mPrivateStore : mPhoneStore).getWritableDatabase();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Req r = new Req(uri);
        SQLiteDatabase db = db(r);
        String s0 = r.seg.isEmpty() ? "" : r.seg.get(0);
        Cursor c;
        if (r.kind.equals("sms") && s0.equals("icc")) {
            c = iccMessages();
        } else if (r.kind.equals("mms") && s0.startsWith("report-")) {
            c = db.query("pdu JOIN addr ON addr.msg_id=pdu._id", projection, s0.equals("report-request")
                    ? "pdu._id=? AND addr.type=151" : "(m_type=134 AND addr.type=151 OR m_type=136 AND addr.type=137)"
                    + " AND m_id=(SELECT m_id FROM pdu WHERE _id=?)",
                    new String[] { r.seg.get(1) }, null, null, sortOrder);
        } else if (r.table != null) {
            // The conversation list (without ?simple=true) also names each thread's id thread_id.
            String table = r.table.equals("threads") && uri.getQueryParameter("simple") == null
                    ? "(SELECT *,_id AS thread_id FROM threads)" : r.table;
            c = db.query(table, projection, r.where(selection), selectionArgs, null, null, sortOrder);
        } else if (s0.equals("threadID")) {
            c = new MatrixCursor(new String[] { "_id" });
            ((MatrixCursor) c).addRow(new Object[] { threadId(db, uri.getQueryParameters("recipient")) });
        } else if (s0.equals("conversations")) {
            String t = "thread_id=" + r.threadId() + " AND ";
            c = messages(db, projection, selection, selectionArgs, sortOrder, t + SMS_SHOWN, t + MMS_SHOWN, "");
        } else if (s0.equals("locked")) {
            String t = r.seg.size() > 1 ? "thread_id=" + r.threadId() + " AND " : "";
            c = messages(db, projection, selection, selectionArgs, sortOrder, t + "locked=1", t + "locked=1", " LIMIT 1");
        } else if (s0.equals("draft")) {
            c = messages(db, projection, selection, selectionArgs, sortOrder, "type=3", "msg_box=3", "");
        } else if (s0.equals("unreadMessagesCount")) {
            c = messages(db, projection, selection, selectionArgs, sortOrder, "type=1 AND read=0",
                    "msg_box=1 AND read=0 AND m_type IN (130,132)", "");
        } else if (s0.equals("filter")) {
            // The pad list's search: threads with a number equal to an address_equals or containing
            // address_contains, a text containing messageText_contains or a subject mmsSubject_contains.
            List<String> a = new ArrayList<String>(uri.getQueryParameters("address_equals"));
            for (String p : new String[] { "address_contains", "messageText_contains", "mmsSubject_contains" }) {
                a.add("%" + uri.getQueryParameter(p) + "%");
            }
            int n = a.size();
            c = db.query("(SELECT *,_id AS thread_id FROM threads)", projection, "_id IN (SELECT thread_id FROM sms"
                    + " WHERE address IN (" + TextUtils.join(",", java.util.Collections.nCopies(n - 3, "?"))
                    + ") OR address LIKE ?" + (n - 2) + " OR body LIKE ?" + (n - 1) + " UNION SELECT thread_id FROM pdu"
                    + " WHERE sub LIKE ?" + n + " OR _id IN (SELECT msg_id FROM addr WHERE address LIKE ?" + (n - 2)
                    + "))", a.toArray(new String[0]), null, null, "date DESC");
        } else {
            return null;
        }
        c.setNotificationUri(getContext().getContentResolver(), root(r));
        return c;
    }

    /** Messages of both tables as one list, with transport_type "sms" or "mms" and normalized_date in ms. */
    private Cursor messages(SQLiteDatabase db, String[] projection, String selection, String[] args, String sort,
            String smsWhere, String mmsWhere, String tail) {
        String[] conds = { smsWhere, mmsWhere };
        Set<String> all = new TreeSet<String>();
        String[][] cols = { columns(db, "sms"), columns(db, MMS_ROWS) };
        if (projection == null || projection.length == 0) {
            all.add("transport_type");
            all.addAll(Arrays.asList(projection == null ? cols[0] : new String[] { "_id" }));
            if (projection == null) all.addAll(Arrays.asList(cols[1]));
            projection = all.toArray(new String[0]);
        }
        StringBuilder sql = new StringBuilder("SELECT * FROM (");
        for (int i = 0; i < 2; i++) {
            sql.append(i == 0 ? "SELECT " : " UNION ALL SELECT ");
            for (String p : projection) {
                sql.append(p.equals("transport_type") ? (i == 0 ? "'sms'" : "'mms'")
                        : Arrays.asList(cols[i]).contains(p) ? p : "NULL").append(" AS ").append(p).append(',');
            }
            sql.append(i == 0 ? "date" : "date*1000").append(" AS normalized_date FROM ").append(i == 0 ? "sms" : MMS_ROWS)
                    .append(" WHERE ").append(conds[i]).append(TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
        }
        sql.append(") ORDER BY ").append(sort == null ? "normalized_date" : sort).append(tail);
        String[] both = null;
        if (args != null) {
            both = Arrays.copyOf(args, args.length * 2);
            System.arraycopy(args, 0, both, args.length, args.length);
        }
        return db.rawQuery(sql.toString(), both);
    }

    private static String[] columns(SQLiteDatabase db, String table) {
        Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
        try {
            return c.getColumnNames();
        } finally {
            c.close();
        }
    }

    /** The thread of these recipients, made (with their canonical addresses) when there is none yet. */
    private static long threadId(SQLiteDatabase db, List<String> recipients) {
        Set<Long> ids = new TreeSet<Long>();
        for (String address : recipients) {
            long id = -1;
            Cursor c = db.query("canonical_addresses", null, null, null, null, null, null);
            while (id < 0 && c.moveToNext()) {
                String known = c.getString(1);
                if (known.equalsIgnoreCase(address) || (!Mms.isEmailAddress(address)
                        && PhoneNumberUtils.isWellFormedSmsAddress(address) && PhoneNumberUtils.compare(known, address))) {
                    id = c.getLong(0);
                }
            }
            c.close();
            if (id < 0) {
                ContentValues v = new ContentValues();
                v.put("address", address);
                id = db.insert("canonical_addresses", null, v);
            }
            ids.add(id);
        }
        String key = TextUtils.join(" ", ids);
        Cursor c = db.query("threads", new String[] { "_id" }, "recipient_ids=?", new String[] { key }, null, null, null);
        try {
            if (c.moveToFirst()) return c.getLong(0);
        } finally {
            c.close();
        }
        ContentValues v = new ContentValues();
        v.put("recipient_ids", key);
        v.put("date", System.currentTimeMillis());
        v.put("type", ids.size() > 1 ? 1 : 0);
        return db.insert("threads", null, v);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Req r = new Req(uri);
        if (r.table == null) return null;
        SQLiteDatabase db = db(r);
        ContentValues v = new ContentValues(values);
        String s0 = r.seg.isEmpty() ? "" : r.seg.get(0);
        if (r.table.equals("sms") || r.table.equals("pdu")) {
            String box = r.table.equals("sms") ? "type" : "msg_box";
            int b = (r.table.equals("sms") ? SMS_BOXES : MMS_BOXES).indexOf(s0);
            if (b > 0) v.put(box, b);
            if (!v.containsKey(box)) v.put(box, 1);
            boolean in = v.getAsInteger(box) == 1;
            if (!v.containsKey("date")) v.put("date", System.currentTimeMillis() / (box.equals("type") ? 1 : 1000));
            if (!v.containsKey("read")) v.put("read", in ? 0 : 1);
            if (!v.containsKey("seen")) v.put("seen", in ? 0 : 1);
            // The phone marks an incoming SMS from a blocked number as the app marks a blocked MMS: blocked, read.
            String a = v.getAsString("address");
            if (in && box.equals("type") && (BlockListUtils.isMessageBlockedByTag(getContext(), a)
                    || BlockListUtils.isMessageBlockedByStranger(getContext(), a))) {
                v.put("block", 1);
                v.put("read", 1);
                v.put("seen", 1);
            }
            Long t = v.getAsLong("thread_id");
            if ((t == null || t <= 0) && v.getAsString("address") != null) {
                v.put("thread_id", threadId(db, Arrays.asList(v.getAsString("address"))));
            }
        } else if (r.where != null && r.seg.size() == 2) {
            String[] kv = r.where.split("=");
            v.put(kv[0], Long.parseLong(kv[1]));
        }
        long id;
        db.beginTransaction();
        try {
            // As on the phone, an SMS draft replaces the other SMS drafts of its thread.
            if (r.table.equals("sms") && v.getAsInteger("type") == 3 && v.getAsLong("thread_id") != null) {
                db.delete("sms", "thread_id=? AND type=3", new String[] { v.getAsString("thread_id") });
            }
            id = db.insertOrThrow(r.table, null, v);
            Set<Long> threads = threads(db, r.table, "_id=" + id);
            sync(db, threads, false);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(r, uri);
        String path = r.table.equals("part") || r.table.equals("drm") || r.table.equals("wap") ? r.table + "/" : "";
        return Uri.parse((r.priv ? "content://private-mms-sms/" + (r.kind.equals("mms-sms") ? "" : r.kind + "/")
                : "content://" + r.kind + "/") + path + id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Req r = new Req(uri);
        SQLiteDatabase db = db(r);
        String s0 = r.seg.isEmpty() ? "" : r.seg.get(0);
        if (s0.equals("resetFilePerm")) return 0;
        int n = 0;
        db.beginTransaction();
        try {
            if (r.table != null) {
                String where = r.where(selection);
                Set<Long> threads = threads(db, r.table, where, selectionArgs);
                n = db.update(r.table, values, where, selectionArgs);
                if (values.containsKey("mid")) threads.addAll(threads(db, "pdu", "_id=" + values.getAsLong("mid")));
                if (values.containsKey("thread_id")) threads.add(values.getAsLong("thread_id"));
                if (!r.table.equals("threads")) sync(db, threads, false);
            } else if (s0.equals("conversations")) {
                String where = "thread_id=" + r.threadId() + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
                n = db.update("sms", values, where, selectionArgs) + db.update("pdu", values, where, selectionArgs);
                sync(db, new HashSet<Long>(Arrays.asList(r.threadId())), false);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (n > 0) notifyChange(r, uri);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Req r = new Req(uri);
        SQLiteDatabase db = db(r);
        String s0 = r.seg.isEmpty() ? "" : r.seg.get(0);
        int n = 0;
        db.beginTransaction();
        try {
            if (r.kind.equals("sms") && s0.equals("icc")) {
                return 0;
            } else if (r.table != null && !r.table.equals("threads")) {
                String where = r.where(selection);
                Set<Long> threads = threads(db, r.table, where, selectionArgs);
                if (r.table.equals("pdu")) deleteParts(db, where, selectionArgs);
                if (r.table.equals("part") || r.table.equals("drm")) deleteFiles(db, r.table, where, selectionArgs);
                n = db.delete(r.table, where, selectionArgs);
                sync(db, threads, true);
            } else if (s0.equals("conversations") && r.seg.size() > 1 && r.seg.get(1).equals("obsolete")) {
                n = db.delete("threads", "_id NOT IN (SELECT thread_id FROM sms UNION SELECT thread_id FROM pdu)", null);
            } else if (s0.equals("conversations")) {
                String where = (r.seg.size() > 1 ? "thread_id=" + r.threadId() + " AND " : "")
                        + (TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")");
                Set<Long> threads = threads(db, "sms", where, selectionArgs);
                threads.addAll(threads(db, "pdu", where, selectionArgs));
                if (r.seg.size() > 1) threads.add(r.threadId());
                deleteParts(db, where, selectionArgs);
                n = db.delete("sms", where, selectionArgs) + db.delete("pdu", where, selectionArgs);
                sync(db, threads, true);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(r, uri);
        return n;
    }

    /** Parts, addresses and pending entries of the MMS that the where clause names go with them. */
    private static void deleteParts(SQLiteDatabase db, String where, String[] args) {
        String in = " IN (SELECT _id FROM pdu" + (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + ")";
        deleteFiles(db, "part", "mid" + in, args);
        db.delete("part", "mid" + in, args);
        db.delete("addr", "msg_id" + in, args);
        db.delete("pending_msgs", "msg_id" + in, args);
    }

    private static void deleteFiles(SQLiteDatabase db, String table, String where, String[] args) {
        Cursor c = db.query(table, new String[] { "_data" }, where, args, null, null, null);
        while (c.moveToNext()) {
            if (c.getString(0) != null) new File(c.getString(0)).delete();
        }
        c.close();
    }

    /** Threads whose messages the where clause of this table touches. */
    private static Set<Long> threads(SQLiteDatabase db, String table, String where, String... args) {
        String sql = table.equals("sms") || table.equals("pdu") ? "SELECT thread_id FROM " + table
                : table.equals("part") ? "SELECT thread_id FROM pdu WHERE _id IN (SELECT mid FROM part"
                : table.equals("pending_msgs") ? "SELECT thread_id FROM pdu WHERE _id IN (SELECT msg_id FROM pending_msgs"
                : null;
        Set<Long> threads = new HashSet<Long>();
        if (sql == null) return threads;
        sql += (TextUtils.isEmpty(where) ? "" : " WHERE " + where) + (table.startsWith("p") && !table.equals("pdu") ? ")" : "");
        Cursor c = db.rawQuery(sql, args);
        while (c.moveToNext()) threads.add(c.getLong(0));
        c.close();
        return threads;
    }

    /**
     * Keeps the pending list (MMS in the outbox, notifications to download) and the threads in step
     * with the messages; a thread left without messages goes when dropEmpty is set.
     */
    private static void sync(SQLiteDatabase db, Set<Long> threads, boolean dropEmpty) {
        db.execSQL("INSERT INTO pending_msgs (proto_type,msg_id,msg_type) SELECT 1,_id,m_type FROM pdu"
                + " WHERE (msg_box=4 OR m_type=130) AND _id NOT IN (SELECT msg_id FROM pending_msgs)");
        db.execSQL("DELETE FROM pending_msgs WHERE msg_id NOT IN (SELECT _id FROM pdu WHERE msg_box=4 OR m_type=130)");
        for (Long t : threads) {
            Object[] a = { t };
            if (dropEmpty && DatabaseUtils.longForQuery(db, "SELECT (SELECT COUNT(*) FROM sms WHERE thread_id=?1)"
                    + "+(SELECT COUNT(*) FROM pdu WHERE thread_id=?1)", new String[] { String.valueOf(t) }) == 0) {
                db.delete("threads", "_id=" + t, null);
            } else {
                db.execSQL(UPDATE_THREAD, a);
            }
        }
    }

    private static Uri root(Req r) {
        return Uri.parse(r.priv ? "content://private-mms-sms/" : "content://" + r.kind + (r.kind.equals("mms-sms") ? "/" : ""));
    }

    private void notifyChange(Req r, Uri uri) {
        android.content.ContentResolver resolver = getContext().getContentResolver();
        resolver.notifyChange(uri, null);
        for (String root : r.kind.equals("mms-sms") || r.priv ? new String[] { root(r).toString() }
                : new String[] { root(r).toString(), "content://mms-sms/" }) {
            resolver.notifyChange(Uri.parse(root), null);
        }
    }

    /** The data of an MMS part or a DRM record, kept in a file of its own. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        Req r = new Req(uri);
        SQLiteDatabase db = db(r);
        Cursor c = db.query(r.table, new String[] { "_data" }, r.where, null, null, null, null);
        String path;
        try {
            if (!c.moveToFirst()) throw new FileNotFoundException(uri.toString());
            path = c.getString(0);
        } finally {
            c.close();
        }
        if (path == null) {
            path = new File(getContext().getDir(r.priv ? "private_parts" : "parts", 0),
                    r.table + "_" + ContentUris.parseId(uri)).getPath();
            ContentValues v = new ContentValues();
            v.put("_data", path);
            db.update(r.table, v, r.where, null);
        }
        return ParcelFileDescriptor.open(new File(path), ParcelFileDescriptor.parseMode(mode));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
