/*
 * Runs the service's query off the main thread. It hides the conversation window before the query
 * starts, then shows it only if the adapter ended up with rows. With no rows it keeps the window
 * hidden and stops the service.
 */
package com.android.mms.ui;

import android.os.AsyncTask;
import android.view.View;

class AirWindowLoadTask extends AsyncTask<Void, Void, Void>{
    final MmsAirWindowService service;
    AirWindowLoadTask(MmsAirWindowService service){
        this.service = service;
    }

    @Override
    protected Void doInBackground(Void... params) {
        service.startQuery();
        return null;
    }
    @Override
    protected void onPreExecute() {
        if (service.conversationWindow != null) {
            service.conversationWindow.setVisibility(View.GONE);
        }
    }
    @Override
    protected void onPostExecute(Void result) {
        // The count is read on the main thread, after startQuery has filled the adapter in the
        // background.
        if(service.adapter.getCount() > 0){
            service.conversationWindow.setVisibility(View.VISIBLE);
        }else{
            service.conversationWindow.setVisibility(View.GONE);
            service.stopSelf();
        }
    }
}
