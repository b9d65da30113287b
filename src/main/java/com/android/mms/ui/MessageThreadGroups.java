/*
 * Groups the quick-reply messages passed in an intent Bundle by thread ID. init reads eight
 * parallel arrays and builds threadIds and threadGroups as two index-aligned lists: entry i of
 * threadIds is the thread whose messages sit in ThreadGroup i. The getLast methods read the final
 * element of one group's lists. remove drops a thread from both lists together so that alignment
 * holds.
 */
package com.android.mms.ui;

import android.os.Bundle;

import java.util.ArrayList;

public class MessageThreadGroups {
    public ArrayList<Long> threadIds;
    public ArrayList<ThreadGroup> threadGroups;

    final QuickReplyDialogFragment host;   

    public MessageThreadGroups(QuickReplyDialogFragment host)
    {
        this.host = host;
        threadIds = new ArrayList<Long>();
        threadGroups = new ArrayList<ThreadGroup> ();
    }

    /**
     * Each group built by init starts with one entry, so size-1 is never negative. Later messages
     * are inserted at the front, so the last entry is the first message seen for that thread.
     */
    public long getLastSubId(int index) {
        int size = threadGroups.get(index).subIds.size();
        return (long)threadGroups.get(index).subIds.get(size-1);
    }

    public int getLastPhoneId(int index) {
        int size = threadGroups.get(index).phoneIds.size();
        return (int)threadGroups.get(index).phoneIds.get(size-1);
    }

    public long getLastTime(int index) {
        int size = threadGroups.get(index).times.size();
        return (long)threadGroups.get(index).times.get(size-1);
    }

    public void init(Bundle extras) {
        long[] threadIdArray = extras.getLongArray("THREAD_ID_ARRAY");
        long[] subIdArray = extras.getLongArray("SUB_ID_ARRAY");
        int[] phoneIdArray = extras.getIntArray("PHONE_ID_ARRAY");
        long[] timeArray = extras.getLongArray("TIME_ARRAY");
        String[] messageArray  = extras.getStringArray("MESSAGE_ARRAY");
        String[] titleArray = extras.getStringArray("TITLE_ARRAY");
        String[] subjectArray = extras.getStringArray("SUBJECT_ARRAY");
        int[] attachTypeArray = extras.getIntArray("ATTACH_TYPE_ARRAY");
        // Every extras array must be present and at least as long as the thread ID array, since
        // index i is read from all of them.
        for (int i=0; i<threadIdArray.length; i++) {
            // group the messages by thread id
            if (threadIds.contains(threadIdArray[i])) {
                int index = threadIds.indexOf(threadIdArray[i]);
                ThreadGroup threadGroup = threadGroups.get(index);

                // Repeat messages for a thread go to the front of its lists. Example: thread IDs
                // [5, 7, 5] give threadIds [5, 7], and thread 5's lists hold message 2 and then
                // message 0.
                threadGroup.subIds.add(0, subIdArray[i]);
                threadGroup.times.add(0, timeArray[i]);
                threadGroup.bodies.add(0, messageArray[i]);
                threadGroup.titles.add(0, titleArray[i]);
                threadGroup.subjects.add(0, subjectArray[i]);
                threadGroup.attachTypes.add(0, attachTypeArray[i]);
                threadGroup.phoneIds.add(0, phoneIdArray[i]);
            }
            else {
                threadIds.add(threadIdArray[i]);

                ThreadGroup threadGroup = new ThreadGroup(host);
                threadGroup.subIds.add(subIdArray[i]);
                threadGroup.phoneIds.add(phoneIdArray[i]);
                threadGroup.times.add(timeArray[i]);
                threadGroup.bodies.add(messageArray[i]);
                threadGroup.titles.add(titleArray[i]);
                threadGroup.subjects.add(subjectArray[i]);
                threadGroup.attachTypes.add(attachTypeArray[i]);
                threadGroups.add(threadGroup);
            }
        }
    }

    public void remove(int idx) {
        // idx is an int, so the by-index overload of remove runs rather than removal of a matching
        // Long value.
        threadIds.remove(idx);
        threadGroups.remove(idx);
    }
}
