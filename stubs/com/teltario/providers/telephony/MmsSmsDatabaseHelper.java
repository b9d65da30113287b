/*
 * Stand-in for the phone's telephony store (a host component, not part of this app): the SQLite
 * tables behind content://sms, content://mms and content://mms-sms, with the columns this app
 * names, including the maker's extra columns (phone_id, imsi, block, spam, si_or_id, group_id ...).
 * TelephonyProvider serves them.
 */
package com.teltario.providers.telephony;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MmsSmsDatabaseHelper extends SQLiteOpenHelper {
    private static final String KEY = "_id INTEGER PRIMARY KEY AUTOINCREMENT,";
    private static final String EXTRA = "locked INTEGER DEFAULT 0,sub_id INTEGER DEFAULT -1,seen INTEGER DEFAULT 0,"
            + "creator TEXT,phone_id INTEGER DEFAULT -1,imsi TEXT,block INTEGER DEFAULT 0,spam INTEGER DEFAULT 0,"
            + "block_timestamp INTEGER DEFAULT 0)";

    public MmsSmsDatabaseHelper(Context context, String name) {
        super(context, name, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE sms (" + KEY + "thread_id INTEGER,address TEXT,person INTEGER,date INTEGER,"
                + "date_sent INTEGER DEFAULT 0,protocol INTEGER,read INTEGER DEFAULT 0,status INTEGER DEFAULT -1,"
                + "type INTEGER,reply_path_present INTEGER,subject TEXT,body TEXT,service_center TEXT,"
                + "error_code INTEGER DEFAULT 0,si_or_id TEXT,group_id INTEGER DEFAULT 0," + EXTRA);
        db.execSQL("CREATE TABLE pdu (" + KEY + "thread_id INTEGER,date INTEGER,date_sent INTEGER DEFAULT 0,"
                + "msg_box INTEGER,read INTEGER DEFAULT 0,m_id TEXT,sub TEXT,sub_cs INTEGER,ct_t TEXT,ct_l TEXT,"
                + "exp INTEGER,m_cls TEXT,m_type INTEGER,v INTEGER,m_size INTEGER,pri INTEGER,rr INTEGER,"
                + "rpt_a INTEGER,resp_st INTEGER,st INTEGER,tr_id TEXT,retr_st INTEGER,retr_txt TEXT,"
                + "retr_txt_cs INTEGER,read_status INTEGER,ct_cls INTEGER,resp_txt TEXT,d_tm INTEGER,"
                + "d_rpt INTEGER,text_only INTEGER DEFAULT 0," + EXTRA);
        db.execSQL("CREATE TABLE part (" + KEY + "mid INTEGER,seq INTEGER DEFAULT 0,ct TEXT,name TEXT,"
                + "chset INTEGER,cd TEXT,fn TEXT,cid TEXT,cl TEXT,ctt_s INTEGER,ctt_t TEXT,_data TEXT,text TEXT)");
        db.execSQL("CREATE TABLE addr (" + KEY + "msg_id INTEGER,contact_id INTEGER,address TEXT,type INTEGER,"
                + "charset INTEGER)");
        db.execSQL("CREATE TABLE threads (" + KEY + "date INTEGER DEFAULT 0,message_count INTEGER DEFAULT 0,"
                + "recipient_ids TEXT,snippet TEXT,snippet_cs INTEGER DEFAULT 0,read INTEGER DEFAULT 1,"
                + "archived INTEGER DEFAULT 0,type INTEGER DEFAULT 0,error INTEGER DEFAULT 0,"
                + "has_attachment INTEGER DEFAULT 0,imsi TEXT,block_message_count INTEGER DEFAULT 0,"
                + "block_timestamp INTEGER DEFAULT 0,sub_id INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE canonical_addresses (" + KEY + "address TEXT)");
        db.execSQL("CREATE TABLE pending_msgs (" + KEY + "proto_type INTEGER,msg_id INTEGER,msg_type INTEGER,"
                + "err_type INTEGER DEFAULT 0,err_code INTEGER DEFAULT 0,retry_index INTEGER DEFAULT 0,"
                + "due_time INTEGER DEFAULT 0,last_try INTEGER DEFAULT 0,pending_sub_id INTEGER DEFAULT -1)");
        db.execSQL("CREATE TABLE wap (" + KEY + "tansaction_id INTEGER,pdu_type INTEGER,push_id INTEGER,"
                + "flag INTEGER,action INTEGER,charset INTEGER,expired_time INTEGER,created_date INTEGER,"
                + "mime_type TEXT,href TEXT,content TEXT,si_or_id TEXT,data TEXT)");
        db.execSQL("CREATE TABLE drm (" + KEY + "_data TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
