/*
 * Lets a delete confirmation report either a cancel or the ids to delete with a keepLocked flag.
 */
package com.android.mms.util;

import java.util.Collection;

public interface DeleteConfirmCallback {
    void onCancel();
    void onDelete(Collection<Long> ids, boolean keepLocked);
}
