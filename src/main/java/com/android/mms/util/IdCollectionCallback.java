/*
 * Callback through which a caller receives the collection of selected ids.
 */
package com.android.mms.util;

import java.util.Collection;

public interface IdCollectionCallback {
    void onIdsSelected(Collection<Long> ids);
}
