/*
 * Keeps in-memory copies of the dual_sim_thread_info and dual_sim_msg_info tables, each split into
 * a general and a private map by the private_msg column, and tells registered ImsiChangeListeners
 * about changes. init builds the shared instance, whose constructor calls refresh; refresh runs
 * the two rebuild methods on background threads, each reading its table and swapping in fresh
 * maps. The setters edit one entry in place and notify listeners. mapLock guards the four maps and
 * listenerLock the listener set. Until the rebuild threads finish, lookups can miss rows not yet
 * loaded.
 */
package com.android.mms.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.teltario.providers.telephony.DualSimDatabaseHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

public class ImsiCache {
    /**
     * Set by init and returned by getInstance; null until init runs, and a later init replaces it
     * with a new cache.
     */
    private static ImsiCache instance;
    /**
     * Thread id to imsi for general threads; rebuildThreadImsiCache replaces the whole map rather
     * than editing it.
     */
    private HashMap<Long, String> threadImsiMap;
    private HashMap<Long, String> privateThreadImsiMap;
    /**
     * Keyed by "type-threadId-msgId" strings, e.g. type 1, thread 42, message 7 gives "1-42-7".
     */
    private HashMap<String, String> msgImsiMap;
    private HashMap<String, String> privateMsgImsiMap;
    /**
     * Guards reads and writes of all four maps, including the reference swaps done by the rebuild
     * methods.
     */
    private final Object mapLock;
    private final HashSet<ImsiChangeListener> listeners;
    /**
     * Notifications hold this lock, so addListener and removeListener wait until a notification
     * round ends.
     */
    private final Object listenerLock;
    private final Context mContext;

    /**
     * Maps and locks are all created before refresh, because refresh starts threads that use them
     * at once.
     */
    private ImsiCache(Context context) {
        super();
        this.threadImsiMap = new HashMap<>();
        this.privateThreadImsiMap = new HashMap<>();
        this.msgImsiMap = new HashMap<>();
        this.privateMsgImsiMap = new HashMap<>();
        this.listenerLock = new Object();
        this.mapLock = new Object();
        this.listeners = new HashSet<>(1);
        this.mContext = context;
        this.refresh();
    }

    public static void init(Context context) {
        // Each call builds a new cache and starts two more rebuild threads; an earlier instance
        // keeps its own maps and listeners.
        ImsiCache.instance = new ImsiCache(context);
    }

    public static ImsiCache getInstance() {
        return ImsiCache.instance;
    }

    final void rebuildThreadImsiCache() {
        // The new maps are filled outside any lock so the query does not block readers; they are
        // swapped in later under mapLock.
        HashMap<Long, String> threadImsi = new HashMap<>();
        HashMap<Long, String> privateThreadImsi = new HashMap<>();
        DualSimDatabaseHelper helper = DualSimDatabaseHelper.getInstance(this.mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = new String[]{"thread_id", "imsi", "private_msg"};
        // Reads every row; column 2 is private_msg, and only the value 1 sends a row to the
        // private map, any other value to the general one.
        Cursor cursor = db.query("dual_sim_thread_info", projection, null, null, null, null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        if(cursor.getInt(2) == 1) {
                            privateThreadImsi.put(Long.valueOf(cursor.getLong(0)), cursor.getString(1));
                        }
                        else {
                            threadImsi.put(Long.valueOf(cursor.getLong(0)), cursor.getString(1));
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }
        }

        // A thread is reported when its old key is missing from the new rows or its imsi differs.
        // Only keys of the old map are walked, so a thread found only in the new rows is not
        // reported. Example: old {5:A, 6:B} and new {5:C, 7:D} report 5 and 6 but not 7.
        HashSet<Long> changedThreads = new HashSet<>();
        synchronized(this.mapLock) {
            Iterator<Long> keyIterator = this.threadImsiMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                Long threadId = keyIterator.next();
                if(threadImsi.containsKey(threadId)) {
                    String oldImsi = this.threadImsiMap.get(threadId);
                    if(!oldImsi.equals(threadImsi.get(threadId))) {
                        changedThreads.add(threadId);
                    }
                }
                else {
                    changedThreads.add(threadId);
                }
            }

            // Swapping the reference lets readers holding mapLock see either the whole old map or
            // the whole new one, never a half-filled map.
            this.threadImsiMap = threadImsi;
        }

        synchronized(this.listenerLock) {
            Iterator<ImsiChangeListener> listenerIterator = this.listeners.iterator();
            while(listenerIterator.hasNext()) {
                ImsiChangeListener listener = listenerIterator.next();
                Iterator<Long> changedIterator = changedThreads.iterator();
                while(changedIterator.hasNext()) {
                    long threadId = changedIterator.next().longValue();
                    // The value passed comes from the new map, so a thread that vanished is
                    // reported with null.
                    listener.onThreadImsiChanged(false, threadId, this.threadImsiMap.get(Long.valueOf(threadId)));
                }
            }
        }

        // The same set is reused for the private pass and must be emptied first, or general thread
        // ids would be reported again as private.
        changedThreads.clear();
        synchronized(this.mapLock) {
            Iterator<Long> keyIterator = this.privateThreadImsiMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                Long threadId = keyIterator.next();
                if(privateThreadImsi.containsKey(threadId)) {
                    String oldImsi = this.privateThreadImsiMap.get(threadId);
                    if(!oldImsi.equals(privateThreadImsi.get(threadId))) {
                        changedThreads.add(threadId);
                    }
                }
                else {
                    changedThreads.add(threadId);
                }
            }

            this.privateThreadImsiMap = privateThreadImsi;
        }

        synchronized(this.listenerLock) {
            Iterator<ImsiChangeListener> listenerIterator = this.listeners.iterator();
            while(listenerIterator.hasNext()) {
                ImsiChangeListener listener = listenerIterator.next();
                Iterator<Long> changedIterator = changedThreads.iterator();
                while(changedIterator.hasNext()) {
                    long threadId = changedIterator.next().longValue();
                    listener.onThreadImsiChanged(true, threadId, this.privateThreadImsiMap.get(Long.valueOf(threadId)));
                }
            }
        }

        this.dumpThreadImsi();
    }

    final void rebuildMsgImsiCache() {
        // Follows the same fill, diff, swap and notify steps as rebuildThreadImsiCache, applied to
        // message rows.
        HashMap<String, String> msgImsi = new HashMap<>();
        HashMap<String, String> privateMsgImsi = new HashMap<>();
        DualSimDatabaseHelper helper = DualSimDatabaseHelper.getInstance(this.mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        String[] projection = new String[]{"msg_id", "thread_id", "type", "private_msg", "imsi"};
        Cursor cursor = db.query("dual_sim_msg_info", projection, null, null, null, null, null);
        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        // key format: type-threadId-msgId
                        String msgKey = cursor.getInt(2) + "-" + cursor.getLong(1) + "-" + cursor.getLong(0);
                        // Column 3 is private_msg; rows with 1 go to the private map, and a
                        // repeated key keeps the imsi of the last row read.
                        if(cursor.getInt(3) == 1) {
                            privateMsgImsi.put(msgKey, cursor.getString(4));
                        }
                        else {
                            msgImsi.put(msgKey, cursor.getString(4));
                        }
                    }
                    while(cursor.moveToNext());
                }
            }
            finally {
                cursor.close();
            }
        }

        // Only keys of the old map are walked, as in the thread pass, so keys new to this rebuild
        // are not reported.
        HashSet<String> changedKeys = new HashSet<>();
        synchronized(this.mapLock) {
            Iterator<String> keyIterator = this.msgImsiMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                String msgKey = keyIterator.next();
                if(msgImsi.containsKey(msgKey)) {
                    String oldImsi = this.msgImsiMap.get(msgKey);
                    if(!oldImsi.equals(msgImsi.get(msgKey))) {
                        changedKeys.add(msgKey);
                    }
                }
                else {
                    changedKeys.add(msgKey);
                }
            }

            this.msgImsiMap = msgImsi;
        }

        synchronized(this.listenerLock) {
            Iterator<ImsiChangeListener> listenerIterator = this.listeners.iterator();
            while(listenerIterator.hasNext()) {
                ImsiChangeListener listener = listenerIterator.next();
                Iterator<String> changedIterator = changedKeys.iterator();
                while(changedIterator.hasNext()) {
                    String msgKey = changedIterator.next();
                    // Parses the key back: text before the first dash is the type, between the
                    // first and last dash the thread id, after the last dash the message id.
                    // Example: "1-42-7" gives type 1, thread 42, message 7. A message id beyond
                    // the int range makes Integer.parseInt throw NumberFormatException.
                    listener.onMsgImsiChanged(Integer.parseInt(msgKey.substring(0, msgKey.indexOf("-"))), Long.parseLong(msgKey.substring(msgKey.indexOf("-") + 1, msgKey.lastIndexOf("-"))), Integer.parseInt(msgKey.substring(msgKey.lastIndexOf("-") + 1)), false, this.msgImsiMap.get(msgKey));
                }
            }
        }

        // Emptied so general keys are not reported again in the private pass.
        changedKeys.clear();
        synchronized(this.mapLock) {
            Iterator<String> keyIterator = this.privateMsgImsiMap.keySet().iterator();
            while(keyIterator.hasNext()) {
                String msgKey = keyIterator.next();
                if(privateMsgImsi.containsKey(msgKey)) {
                    String oldImsi = this.privateMsgImsiMap.get(msgKey);
                    if(!oldImsi.equals(privateMsgImsi.get(msgKey))) {
                        changedKeys.add(msgKey);
                    }
                }
                else {
                    changedKeys.add(msgKey);
                }
            }

            this.privateMsgImsiMap = privateMsgImsi;
        }

        synchronized(this.listenerLock) {
            Iterator<ImsiChangeListener> listenerIterator = this.listeners.iterator();
            while(listenerIterator.hasNext()) {
                ImsiChangeListener listener = listenerIterator.next();
                Iterator<String> changedIterator = changedKeys.iterator();
                while(changedIterator.hasNext()) {
                    String msgKey = changedIterator.next();
                    int firstDash = msgKey.indexOf("-");
                    int lastDash = msgKey.lastIndexOf("-");
                    // Splits the key at the first and last dash as in the general pass, passing
                    // isPrivate as true.
                    listener.onMsgImsiChanged(Integer.parseInt(msgKey.substring(0, firstDash)), Long.parseLong(msgKey.substring(firstDash + 1, lastDash)), Integer.parseInt(msgKey.substring(lastDash + 1)), true, this.privateMsgImsiMap.get(msgKey));
                }
            }
        }

        this.dumpMsgImsi();
    }

    /**
     * Builds the key in the same type-threadId-msgId form as the rebuild, so a mismatch in any
     * part finds nothing; returns null when no entry exists.
     */
    public String getMsgImsi(boolean isPrivate, long threadId, long msgId, int type) {
        String imsi;
        synchronized(this.mapLock) {
            String msgKey = type + "-" + threadId + "-" + msgId;
            if(isPrivate) {
                imsi = this.privateMsgImsiMap.get(msgKey);
            }
            else {
                imsi = this.msgImsiMap.get(msgKey);
            }
        }

        return imsi;
    }

    /**
     * The set keeps one copy of a listener added twice, so it is notified once per change.
     */
    public void addListener(ImsiChangeListener listener){
        MmsLog.debug("Mms/imsi", "addOnImsiChangedListener " + listener);
        synchronized(this.listenerLock) {
            this.listeners.add(listener);
        }
    }

    /**
     * Ignored unless both threadId and msgId are positive. A key that is new or holds a different
     * imsi counts as a change; setting the same value again notifies no one.
     */
    public void setMsgImsi(boolean isPrivate, long threadId, long msgId, int type, String imsi) {
        if(threadId > 0) {
            if(msgId > 0) {
                boolean changed = false;
                synchronized(this.mapLock) {
                    String msgKey = type + "-" + threadId + "-" + msgId;
                    if(isPrivate) {
                        if(!this.privateMsgImsiMap.containsKey(msgKey)) {
                            this.privateMsgImsiMap.put(msgKey, imsi);
                            changed = true;
                        }
                        else if(!this.privateMsgImsiMap.get(msgKey).equals(imsi)) {
                            this.privateMsgImsiMap.put(msgKey, imsi);
                            changed = true;
                        }
                    }
                    else if(!this.msgImsiMap.containsKey(msgKey)) {
                        this.msgImsiMap.put(msgKey, imsi);
                        changed = true;
                    }
                    else if(!this.msgImsiMap.get(msgKey).equals(imsi)) {
                        this.msgImsiMap.put(msgKey, imsi);
                        changed = true;
                    }
                }

                // Logs and dumps even when nothing changed; both are silent unless debug output is
                // enabled.
                MmsLog.debug("Mms/imsi", "setImsi: privMsg=" + isPrivate + ", threadId=" + threadId + ", msgId = " + msgId + ", imsi=" + imsi + ", changed=" + changed);
                this.dumpMsgImsi();
                // Listeners run after mapLock is released, so a listener can call getMsgImsi
                // without waiting on this update.
                if(changed) {
                    synchronized(this.listenerLock) {
                        Iterator<ImsiChangeListener> iterator = this.listeners.iterator();
                        while(iterator.hasNext()) {
                            ImsiChangeListener listener = iterator.next();
                            listener.onMsgImsiChanged(type, threadId, msgId, isPrivate, imsi);
                        }
                    }
                }
            }
        }

    }

    /**
     * The long threadId is boxed to Long for the lookup; an unknown thread gives null.
     */
    public String getThreadImsi(boolean isPrivate, long threadId) {
        synchronized(this.mapLock) {
            if(isPrivate) {
                return this.privateThreadImsiMap.get(threadId);
            }

            return this.threadImsiMap.get(threadId);
        }
    }

    /**
     * Removing a listener that was never added changes nothing.
     */
    public void removeListener(ImsiChangeListener listener){
        MmsLog.debug("Mms/imsi", "removeOnImsiChangedListener " + listener);
        synchronized(this.listenerLock) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Same rules as setMsgImsi for one thread entry: threadId must be positive, and only a new or
     * different value is a change that notifies listeners.
     */
    public void setThreadImsi(boolean isPrivate, long threadId, String imsi) {
        if(threadId > 0){
            boolean changed = false;
            synchronized(this.mapLock) {
                if(isPrivate) {
                    if(!this.privateThreadImsiMap.containsKey(threadId)) {
                        this.privateThreadImsiMap.put(threadId, imsi);
                        changed = true;
                    }
                    else if(!this.privateThreadImsiMap.get(threadId).equals(imsi)) {
                        this.privateThreadImsiMap.put(threadId, imsi);
                        changed = true;
                    }
                }
                else if(!this.threadImsiMap.containsKey(threadId)) {
                    this.threadImsiMap.put(threadId, imsi);
                    changed = true;
                }
                else if(!this.threadImsiMap.get(threadId).equals(imsi)) {
                    this.threadImsiMap.put(threadId, imsi);
                    changed = true;
                }
            }

            MmsLog.debug("Mms/imsi", "setImsi: privMsg=" + isPrivate + ", threadId=" + threadId + ", imsi=" + imsi + ", changed=" + changed);
            this.dumpThreadImsi();
            if(changed) {
                synchronized(this.listenerLock) {
                    Iterator<ImsiChangeListener> iterator = this.listeners.iterator();
                    while(iterator.hasNext()) {
                        ImsiChangeListener listener = iterator.next();
                        listener.onThreadImsiChanged(isPrivate, threadId, imsi);
                    }
                }
            }
        }

    }

    /**
     * Starts two MIN_PRIORITY threads that may finish in any order; each replaces only its own
     * pair of maps, and calling refresh while they still run starts two more.
     */
    public void refresh() {
        Thread threadRebuild = new Thread(new ImsiThreadRebuilder(this), "ImsiCache.rebuildThreadImsiCache");
        threadRebuild.setPriority(Thread.MIN_PRIORITY);
        threadRebuild.start();
        Thread msgRebuild = new Thread(new ImsiMsgRebuilder(this), "ImsiCache.rebuildMsgImsiCache");
        msgRebuild.setPriority(Thread.MIN_PRIORITY);
        msgRebuild.start();
    }

    /**
     * Iterates the thread maps while holding mapLock; lines appear only when debug output is
     * enabled.
     */
    public void dumpThreadImsi() {
        MmsLog.info("Mms/imsi", "dumpThreadImsi:");
        synchronized(this.mapLock) {
            Iterator<Long> iterator = this.threadImsiMap.keySet().iterator();
            while(iterator.hasNext()) {
                Long threadId = iterator.next();
                MmsLog.info("Mms/imsi", "  tid: " + threadId + ", imsi: " + this.threadImsiMap.get(threadId));
            }

            iterator = this.privateThreadImsiMap.keySet().iterator();
            while(iterator.hasNext()) {
                Long threadId = iterator.next();
                MmsLog.info("Mms/imsi", "  private tid: " + threadId + ", imsi: " + this.privateThreadImsiMap.get(threadId));
            }
        }

    }

    /**
     * Output goes through MmsLog.info, so it appears only when debug output is enabled; mapLock is
     * held for the whole walk so the maps cannot be swapped mid-dump.
     */
    public void dumpMsgImsi() {
        MmsLog.info("Mms/imsi", "dumpMsgImsi:");
        synchronized(this.mapLock) {
            Iterator<String> iterator = this.msgImsiMap.keySet().iterator();
            while(iterator.hasNext()) {
                String msgKey = iterator.next();
                MmsLog.info("Mms/imsi", "  key: " + msgKey + ", imsi: " + this.msgImsiMap.get(msgKey));
            }

            iterator = this.privateMsgImsiMap.keySet().iterator();
            while(iterator.hasNext()) {
                String msgKey = iterator.next();
                MmsLog.info("Mms/imsi", "  private key: " + msgKey + ", imsi: " + this.privateMsgImsiMap.get(msgKey));
            }
        }

    }

}
