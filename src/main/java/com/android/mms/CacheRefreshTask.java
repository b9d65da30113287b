/*
 * In the background, stores whether the account is active for the first passed context in
 * MmsConfig.sharedFlagOne; afterwards, on the UI thread, drops the contact cache once if
 * sharedFlagTwo is set and thread caching is idle.
 */
package com.android.mms;

import android.content.Context;
import android.os.AsyncTask;

import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;

class CacheRefreshTask extends AsyncTask<Context, Void, Void>
{
  protected Void initCache(Context[] paramArrayOfContext)
  {
    MmsConfig.sharedFlagOne = MmsConfig.isAccountActive(paramArrayOfContext[0]);
    return null;
  }
  
  @Override
  protected Void doInBackground(Context... paramArrayOfContext)
  {
    return initCache(paramArrayOfContext);
  }
  
  protected void onPostExecute(Void paramVoid)
  {
    if ((!Conversation.isCachingAllThreads()) && (MmsConfig.sharedFlagTwo)) {
      Contact.invalidateCache();
      MmsConfig.sharedFlagTwo = false;
    }
  }
}
