package com.android.mms.ui;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import com.android.mms.data.Conversation;

/**
 * The air window: a floating window over other apps that lists the conversations with unread
 * messages. The air window host binds this service and asks it, through MmsAirWindowAdapter, where
 * the window lies and how it sits on the screen. With nothing unread the window closes.
 */
public class MmsAirWindowService extends Service {
    View conversationWindow;
    MmsAirWindowListAdapter adapter;
    private WindowManager.LayoutParams mLayoutParams;
    private final Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();
        adapter = new MmsAirWindowListAdapter(this, null);
        ListView list = new ListView(this);
        list.setBackgroundColor(Color.WHITE);
        list.setAdapter(adapter);
        conversationWindow = list;
        mLayoutParams = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
        mLayoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
        placeWindow();
        getWindowManager().addView(conversationWindow, mLayoutParams);
        new AirWindowLoadTask(this).execute();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new MmsAirWindowAdapter(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        placeWindow();
        getWindowManager().updateViewLayout(conversationWindow, mLayoutParams);
    }

    @Override
    public void onDestroy() {
        getWindowManager().removeView(conversationWindow);
        adapter.changeCursor(null);
        super.onDestroy();
    }

    private WindowManager getWindowManager() {
        return (WindowManager) getSystemService(WINDOW_SERVICE);
    }

    /** The window spans the width of the screen and the lower half of its height. */
    private void placeWindow() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        mLayoutParams.width = metrics.widthPixels;
        mLayoutParams.height = metrics.heightPixels / 2;
    }

    WindowManager.LayoutParams getLayoutParams() {
        return mLayoutParams;
    }

    boolean isHorizontalFit() {
        return mLayoutParams.x + mLayoutParams.width <= getResources().getDisplayMetrics().widthPixels;
    }

    /** Placed from the bottom edge, the window opens upwards. */
    boolean isVerticalFlipped() {
        return (mLayoutParams.gravity & Gravity.VERTICAL_GRAVITY_MASK) == Gravity.BOTTOM;
    }

    /**
     * Runs on AirWindowLoadTask's thread. The list takes the rows on the main thread, before the
     * task's onPostExecute counts them.
     */
    void startQuery() {
        final Cursor cursor = getContentResolver().query(Conversation.simpleThreadsUri,
                Conversation.getProjection(), "read = 0", null, "date DESC");
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                adapter.changeCursor(cursor);
            }
        });
    }
}
