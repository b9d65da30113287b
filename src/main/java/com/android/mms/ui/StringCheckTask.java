/*
 * Checks off the UI thread whether the number in params[0] is blocked, and enables the menu item
 * only when the answer is no. A detached fragment gives null, and a blocked number gives true; in
 * both cases the item is left unchanged.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.MenuItem;

import com.android.mms.util.BlockListUtils;

class StringCheckTask extends AsyncTask<String, Void, Boolean>
{
    final MenuItem item;
    final FilterSearchFragment owner;

    StringCheckTask(FilterSearchFragment owner, MenuItem item)
    {
        this.owner = owner;
        this.item = item;
    }
    
    protected Boolean checkValue(String... params) 
    {
        Activity activity = owner.getActivity();

        if (activity == null) 
        {
            return null;
        }
        
        return BlockListUtils.isNumberBlocked(activity, params[0]);
    }

    @Override
    protected Boolean doInBackground(String... params)
    {
        return checkValue(params);
    }

    @Override
    protected void onPostExecute(Boolean result) 
    {
        // A null result and true both fail this test, so the item is never disabled here.
        if (result != null && !result) 
        {
            item.setEnabled(true);
        }
    }
}
