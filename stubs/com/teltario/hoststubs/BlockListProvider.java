/*
 * Stand-in for the block list that the maker's contacts / call-guard app keeps on a phone (a host
 * component, not part of this app), on SQLite: content://blocklist/blocklist[/<id>] holds the
 * blocked and allowed numbers (displayname, contactid, numbertype: 2 allowed, 3 and 4 blocked by
 * the call modes, incontacts), content://blocklist/blocktag[/<tag>] the caller tags that are blocked.
 */
package com.teltario.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class BlockListProvider extends ContentProvider {
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "blocklist.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE blocklist (_id INTEGER PRIMARY KEY AUTOINCREMENT,displayname TEXT,"
                        + "contactid INTEGER DEFAULT 0,numbertype INTEGER DEFAULT 0,incontacts INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE blocktag (_id INTEGER PRIMARY KEY AUTOINCREMENT,tag TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The table of the uri's first segment; a second segment names a row (blocklist) or a tag (blocktag). */
    private static String where(Uri uri, String selection, String[] out) {
        List<String> seg = uri.getPathSegments();
        String where = seg.size() < 2 ? null : seg.get(0).equals("blocktag") ? "tag=?" : "_id=" + Long.parseLong(seg.get(1));
        if (where != null && where.equals("tag=?")) out[0] = seg.get(1);
        return where == null ? selection : TextUtils.isEmpty(selection) ? where : where + " AND (" + selection + ")";
    }

    private static String[] args(String[] tag, String[] selectionArgs) {
        if (tag[0] == null) return selectionArgs;
        String[] all = new String[1 + (selectionArgs == null ? 0 : selectionArgs.length)];
        all[0] = tag[0];
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, all, 1, selectionArgs.length);
        return all;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] tag = new String[1];
        String where = where(uri, selection, tag);
        Cursor c = mHelper.getReadableDatabase().query(uri.getPathSegments().get(0), projection, where,
                args(tag, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mHelper.getWritableDatabase().insert(uri.getPathSegments().get(0), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] tag = new String[1];
        String where = where(uri, selection, tag);
        int n = mHelper.getWritableDatabase().update(uri.getPathSegments().get(0), values, where, args(tag, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] tag = new String[1];
        String where = where(uri, selection, tag);
        int n = mHelper.getWritableDatabase().delete(uri.getPathSegments().get(0), where, args(tag, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
