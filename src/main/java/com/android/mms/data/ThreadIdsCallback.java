/*
 * Callback that reports either a loaded collection of thread ids or a failure code.
 */
package com.android.mms.data;

import java.util.Collection;

public interface ThreadIdsCallback {

    void onLoaded(Collection<Long> threadIds);

    void onFailed(int why);
}
