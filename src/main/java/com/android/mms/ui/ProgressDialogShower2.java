/*
 * Runnable that BaseActivity posts to show the shared progress dialog, if there is one.
 */
package com.android.mms.ui;

class ProgressDialogShower2 implements Runnable 
{
	final BaseActivity outer;

	ProgressDialogShower2(BaseActivity base)
	{
		outer = base;
	}

	@Override
	public void run() 
	{
		if (BaseActivity.mProgressDialog != null) 
		{
			BaseActivity.mProgressDialog.show();
		}
	}
}
