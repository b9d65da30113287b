/*
 * Runnable that initializes TemplateStore for the app on whatever thread runs it; MmsApp starts it
 * on a named background thread, and any exception is logged, not rethrown.
 */
package com.android.mms;

import com.android.mms.ui.TemplateStore;
import com.android.mms.util.MmsLog;

class TextTemplateInitTask implements Runnable {
    final MmsApp app;
    TextTemplateInitTask(MmsApp instance) {
        this.app = instance;
    }

    @Override
    public void run() {
        try {
            TemplateStore.init(app);
        } catch (Exception e) {
            e.printStackTrace();
            MmsLog.e("MmsApp", "Initial Text Template error");
        }
    }
}
