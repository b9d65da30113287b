/*
 * Deletes the given thread plus every thread marked true in the fragment's checkedMap, on a
 * background thread. It walks infos.threadIds in page order and issues one OR-joined delete per
 * batch; an exception prints and stops the remaining batches.
 */
package com.android.mms.ui;

import android.text.TextUtils;

import java.util.ArrayList;

class DeleteThreadsTask implements Runnable {
    final QuickReplyDialogFragment fragment;
    final long threadId;
    DeleteThreadsTask(QuickReplyDialogFragment frag, long id) {
        fragment = frag; threadId = id;
    }

    // For MULTI Thread deletion, in batches of at most 500 selections.
    @Override
    public void run() {
        try {
            ArrayList<String> ids = new ArrayList<String>();
            ids.add("thread_id=" + Long.toString(threadId));
            int delSize = 1;
            int index = 0;
            // Each pass deletes one batch of at most 500 selections and index resumes at the first
            // thread left out. Example: the given thread plus 1200 other checked threads gives
            // pass one the given id and indices 0..498, pass two 499..998, pass three 999..1199,
            // then return.
            while (true) {
                for (int i = index; i < fragment.infos.threadIds.size(); i ++) {
                    long id = fragment.infos.threadIds.get(i);
                    if (fragment.checkedMap.get(id)) {
                        // The cap is tested before adding, so a full batch stops here with index
                        // left on the thread not yet added.
                        if (delSize >= 500) {
                            index = i;
                            break;
                        }
                        String sqlDelStr = "thread_id=" + Long.toString(id);
                        // Duplicates are filtered only within the current batch.
                        if (!ids.contains(sqlDelStr)) {
                            ids.add(sqlDelStr);
                            delSize ++;
                        }
                    }
                    index = i + 1;
                }
                if (ids != null && ids.size() > 0) {
                    MessageUtils.deleteBySelection(TextUtils.join(" OR ", ids));
                }
                if (index >= fragment.infos.threadIds.size()) {
                    return;
                }
                ids = new ArrayList<String>();
                delSize = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
