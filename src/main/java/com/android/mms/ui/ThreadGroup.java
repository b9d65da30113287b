/*
 * Holds the messages of one thread as seven parallel lists. The entries at one index across
 * subIds, times, bodies, titles, subjects, attachTypes and phoneIds describe a single message, so
 * any insert or removal must touch every list.
 */
package com.android.mms.ui;

import java.util.ArrayList;

public class ThreadGroup {
    public ArrayList<Long> subIds;
    public ArrayList<Long> times;
    public ArrayList<String> bodies;
    public ArrayList<String> titles;
    public ArrayList<String> subjects;
    public ArrayList<Integer> attachTypes;
    public ArrayList<Integer> phoneIds;

    final QuickReplyDialogFragment host;   

    public ThreadGroup(QuickReplyDialogFragment host)
    {
        this.host = host;

        subIds = new ArrayList<Long>();
        times = new ArrayList<Long>();
        bodies = new ArrayList<String>();
        titles = new ArrayList<String>();
        subjects = new ArrayList<String>();
        attachTypes = new ArrayList<Integer>();
        phoneIds = new ArrayList<Integer>();
    }
}
