/*
 * Stand-in for the caller-ID service of the maker's call-guard app (a host component, not part of
 * this app; its older and newer authorities com.teltario.asuscallerid and
 * com.teltario.asuscontactscallerid answer alike), on SQLite. The service's knowledge of numbers
 * is a table that the host fills by insert into .../asuscallerid. Queries, by number:
 *   asuscallerid/<number>   number, name, tag type, tag name, source type, verified, vip, photo,
 *                           photo URL, attribute, address, locality, region (the selection and
 *                           sort order carry the caller's photo and online flags, not SQL);
 *   isspammessage/<number>  one row, "1" when the number is tagged as spam (the selection is the
 *                           message text);
 *   sms_type/<number>       name, tag name, tag type and label (the attribute).
 */
package com.teltario.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.List;

public class CallerIdProvider extends ContentProvider {
    private static final String COLUMNS = "number,name,tag_type,tag_name,source_type,verified,vip,photo,photo_url,"
            + "attribute,address,locality,region";
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "callerid.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE callerid (_id INTEGER PRIMARY KEY AUTOINCREMENT,number TEXT,name TEXT,"
                        + "tag_type TEXT,tag_name TEXT,source_type INTEGER DEFAULT 0,verified TEXT DEFAULT '0',"
                        + "vip TEXT DEFAULT '0',photo BLOB,photo_url TEXT,attribute TEXT,address TEXT,locality TEXT,"
                        + "region TEXT,spam INTEGER DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> seg = uri.getPathSegments();
        if (seg.size() < 2) return null;
        String columns = seg.get(0).equals("isspammessage") ? "CASE WHEN EXISTS (SELECT 1 FROM callerid WHERE spam=1 AND"
                + " PHONE_NUMBERS_EQUAL(number,?1,0)) THEN '1' ELSE '0' END AS spam"
                : seg.get(0).equals("sms_type") ? "name,tag_name,tag_type,attribute AS label" : COLUMNS;
        String from = seg.get(0).equals("isspammessage") ? "" : " FROM callerid WHERE PHONE_NUMBERS_EQUAL(number,?1,0)";
        return mHelper.getReadableDatabase().rawQuery("SELECT " + columns + from, new String[] { seg.get(1) });
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return ContentUris.withAppendedId(uri, mHelper.getWritableDatabase().insert("callerid", null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().update("callerid", values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return mHelper.getWritableDatabase().delete("callerid", selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
