/*
 * Keeps a process-wide SQLite database that records, per message and per thread, the SIM slot,
 * subscription and IMSI, with separate rows for private and non-private. insertMessage writes one
 * message row, mirrors it into ImsiCache, and then calls updateThreadImsi so the thread's row
 * holds the latest IMSI. The database is opened lazily through SQLiteOpenHelper, and any version
 * change drops and recreates both tables.
 */
package com.teltario.providers.telephony;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.android.mms.util.ImsiCache;
import com.android.mms.util.MmsLog;

public class DualSimDatabaseHelper extends SQLiteOpenHelper
{
  private static final String DATABASE_NAME = "dualsim.db";
  private static final int DATABASE_VERSION = 1;
  /**
   * Singleton created by getInstance; it keeps the context passed on the first call.
   */
  private static DualSimDatabaseHelper instance = null;
  private final Context mContext;

  private DualSimDatabaseHelper(Context context)
  {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
    mContext = context;
  }

  private void dropTables(SQLiteDatabase db)
  {
    // SQLite drops each table's indexes along with it, so nothing else needs removing.
    db.execSQL("DROP TABLE IF EXISTS dual_sim_msg_info");
    db.execSQL("DROP TABLE IF EXISTS dual_sim_thread_info");
  }

  private void createTables(SQLiteDatabase db)
  {
    // phone_id and sub_id default to -1 when a row is inserted without them.
    db.execSQL("CREATE TABLE dual_sim_msg_info (_id INTEGER PRIMARY KEY," +
      "msg_id INTEGER," +
      "thread_id INTEGER," +
      "type INTEGER," +
      "private_msg INTEGER," +
      "phone_id INTEGER DEFAULT -1," +
      "sub_id INTEGER DEFAULT -1," +
      "imsi TEXT" + ");");
    db.execSQL("CREATE INDEX IF NOT EXISTS msgIdIdx ON dual_sim_msg_info (msg_id);");
    db.execSQL("CREATE INDEX IF NOT EXISTS threadIdIdx ON dual_sim_msg_info (thread_id);");
    db.execSQL("CREATE INDEX IF NOT EXISTS typeIdx ON dual_sim_msg_info (type);");
    db.execSQL("CREATE INDEX IF NOT EXISTS privateIdx ON dual_sim_msg_info (private_msg);");
    db.execSQL("CREATE TABLE dual_sim_thread_info (_id INTEGER PRIMARY KEY," +
      "thread_id INTEGER," +
      "private_msg INTEGER," +
      "imsi TEXT" + ");");
    db.execSQL("CREATE INDEX IF NOT EXISTS threadIdIdx ON dual_sim_thread_info (thread_id);");
  }

  public static synchronized DualSimDatabaseHelper getInstance(Context context)
  {
    // synchronized stops two threads from each creating their own helper.
    if(instance == null)
      instance = new DualSimDatabaseHelper(context);
    return instance;
  }

  public void insertMessage(long msgid, long threadid, int type, boolean private_msg, int phone_id, int sub_id, String imsi)
  {
    ContentValues cv = new ContentValues();
    cv.put("msg_id", msgid);
    cv.put("thread_id", threadid);
    cv.put("type", type);
    // The flag is stored as 1 or 0, the same encoding the where clause in updateThreadImsi matches
    // on.
    cv.put("private_msg", (private_msg ? 1 : 0));
    cv.put("phone_id", phone_id);
    cv.put("sub_id", sub_id);
    cv.put("imsi", imsi);
    SQLiteDatabase db = getWritableDatabase();
    db.insert("dual_sim_msg_info", null, cv);

    // Once the message row is written, the same IMSI goes to the cache and to the thread's row.
    ImsiCache.getInstance().setMsgImsi(private_msg, threadid, msgid, type, imsi);
    updateThreadImsi(private_msg, threadid, imsi);
  }

  public void updateThreadImsi(boolean private_msg, long threadId, String imsi)
  {
    MmsLog.d("DualSimDatabaseHelper", "updateThreadImisIfNeeded privMsg = " + private_msg + ", threadId = " + threadId + ", imsi = " + imsi);
    boolean needInsert = false;
    boolean needUpdate = false;

    // Thread rows are keyed by thread and private flag, so one thread can have both a private and
    // a non-private row; threadId 12 with private_msg true gives thread_id=12 AND private_msg=1.
    String whereClause = "thread_id=" + threadId + " AND " + "private_msg" + "=" + (private_msg ? 1 : 0);
    SQLiteDatabase db = getReadableDatabase();
    Cursor cursor = db.query("dual_sim_thread_info",
      new String[] {"_id", "imsi"},
      whereClause, null, null, null, null, null);
    if(cursor != null)
    {
      // No row means insert and a different IMSI on an existing row means update; an equal IMSI
      // leaves both false, so neither the table nor the cache is written.
      needInsert = (cursor.getCount() == 0);
      // Only the first matching row is compared.
      if(cursor.moveToFirst())
        needUpdate = !cursor.getString(1).equals(imsi);
      cursor.close();
    }
    MmsLog.d("DualSimDatabaseHelper", "updateThreadImisIfNeeded needInsert = " + needInsert + ", needUpdate = " + needUpdate);
    if(needInsert || needUpdate)
    {
      ContentValues cv = new ContentValues();
      if(needInsert)
      {
        cv.put("thread_id", threadId);
        cv.put("private_msg", (private_msg ? 1 : 0));
        cv.put("imsi", imsi);
        db = getWritableDatabase();
        db.insert("dual_sim_thread_info", null, cv);
      }
      else if(needUpdate)
      {
        cv.put("imsi", imsi);
        db = getWritableDatabase();
        // Updates every row that matches the same thread and flag.
        db.update("dual_sim_thread_info", cv, whereClause, null);
      }
      // The cache changes only when the table was written.
      ImsiCache.getInstance().setThreadImsi(private_msg, threadId, imsi);
    }
  }

  @Override
  public void onCreate(SQLiteDatabase db)
  {
    createTables(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
  {
    MmsLog.w("DualSimDatabaseHelper", "Upgrading database from version " +
      oldVersion + " to " + newVersion + ".");

    MmsLog.e("DualSimDatabaseHelper", "Destroying all old data.");
    // Dropping must come first because createTables uses plain CREATE TABLE, which fails if the
    // tables already exist.
    dropTables(db);
    onCreate(db);
  }
}
