/*
 * Receives remove events from the template editor list but only logs the index; the store and list
 * are left untouched.
 */
package com.android.mms.ui;

import com.android.mms.util.MmsLog;

class TemplateRemoveListener  implements RemoveCallback {
    final TextTemplatesEditorActivity activity;
    
    TemplateRemoveListener(TextTemplatesEditorActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void remove(int which) {
        MmsLog.debug("TextTemplatesEditorActivity", "remove which=" + which);
    }
}
