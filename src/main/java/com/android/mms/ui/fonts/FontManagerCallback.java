/*
 * Relays font service events to the client's listeners: each callback starts a new AsyncTask whose
 * onPostExecute, run on the main thread, notifies every listener registered on the shared client.
 */
package com.android.mms.ui.fonts;

class FontManagerCallback extends FontManagerServiceCallbackStub {
	final FontServiceClient client;

	FontManagerCallback(FontServiceClient fontServiceClient) {
		this.client = fontServiceClient;
	}

	@Override
	public void onProgress(String[] fontNames) {
		// Each call gets its own task, since an AsyncTask instance can execute only once.
		NotifyFontsInstalledTask task = new NotifyFontsInstalledTask(
				this, fontNames);
		Void[] noParams = new Void[0];
		task.execute(noParams);
	}

	@Override
	public void startLoading() {
		NotifyLoadingStartedTask task = new NotifyLoadingStartedTask(
				this);
		Void[] noParams = new Void[0];
		task.execute(noParams);
	}

	@Override
	public void onLoadingComplete() {
		NotifyLoadingFinishedTask task = new NotifyLoadingFinishedTask(
				this);
		Void[] noParams = new Void[0];
		task.execute(noParams);
	}
}
