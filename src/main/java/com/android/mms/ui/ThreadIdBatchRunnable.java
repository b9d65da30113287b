/*
 * Deletes by thread id in batches. Each pass collects up to 500 distinct thread_id=N conditions,
 * joins them with OR into one selection and hands it to ComposeUtils.deleteBySelection. The next
 * pass resumes at the first unprocessed index. Any exception, such as a ClassCastException for a
 * non-Long element, is caught and printed, which stops any later batches.
 */
package com.android.mms.ui;

import android.text.TextUtils;

import java.util.ArrayList;

final class ThreadIdBatchRunnable implements Runnable {
  final ArrayList threadIds;

  ThreadIdBatchRunnable(ArrayList threadIds) {
    this.threadIds = threadIds;
  }

  @Override
  public void run() {
    try {
            ArrayList<String> threadIds2 = new ArrayList<String>();
            int i = 0;
            while (true) {
                int maxSelectionCount = 500;
                int count = 0;
                int j = i;
                while (j < this.threadIds.size()) {
                    long threadId = (Long) this.threadIds.get(j);
                    // With 1200 distinct ids, the batches cover indexes 0-499, 500-999 and
                    // 1000-1199. Index 500 arrives with count already at 500, so i is set there
                    // and the next pass starts at it.
                    if (count >= maxSelectionCount) {
                        i = j;
                        break;
                    }
                    String condition = "thread_id" + "=" + Long.toString(threadId);
                    // Duplicates are skipped within a batch and do not count toward 500. Each
                    // batch starts with a fresh list, though, so an id repeated across batches
                    // appears in both selections.
                    if (!threadIds2.contains(condition)) {
                        threadIds2.add(condition);
                        count++;
                    }
                    i = j;
                    j++;
                }
                // An empty input list runs no inner loop, so no delete is sent.
                if (threadIds2 != null && threadIds2.size() > 0) {
                    ComposeUtils.deleteBySelection(TextUtils.join(" OR ", threadIds2));
                }
                // The outer loop ends once the scan has passed the last element.
                if (j >= this.threadIds.size()) {
                    break;
                }
                threadIds2 = new ArrayList<String>();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
