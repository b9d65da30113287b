/*
 * Base for a full-screen overlay window that captures a view into a bitmap and can attach that
 * image to a pending request when saving. The constructor builds a full-size container, then calls
 * the three subclass hooks in a fixed order. Because this happens inside the superclass
 * constructor, a subclass's own field initializers have not yet run when the hooks execute. close
 * undoes the setup by removing the container from the window manager and recycling the captured
 * bitmap.
 */
package com.teltario.doitlater;

import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

abstract class OverlayBase implements ScreenshotAction {
    protected Context mContext;
    protected WindowManager mWindowManager;
    protected Bitmap mBitmap;

    protected Intent mIntent;
    protected AnimatorSet animatorSet;
    protected FrameLayout container;

    protected DoItLaterCallback callback;
    protected View mView;
    protected LaterRequest laterRequest;

    protected OverlayBase(Context context, View view, DoItLaterCallback callback) {
        mContext = context;
        mView = view;
        this.callback = callback;

        mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        animatorSet = new AnimatorSet();
        container = new FrameLayout(mContext);

        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initLayout();
        addOverlayWindow();
        createAnimations();
    }

    /**
     * Must run at most once and only after the container was added, since it nulls the window
     * manager it removes the view through.
     */
    protected void close() {
        mContext = null;
        mIntent = null;
        mView = null;
        callback = null;
        mWindowManager.removeView(container);
        mWindowManager = null;

        // recycle bitmaps
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
    }

    protected Bitmap takeScreenshot() {
        // The view must already have a nonzero width and height, or createBitmap throws.
        Bitmap bitmap = Bitmap.createBitmap(mView.getWidth(), mView.getHeight(), Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        return BitmapUtil.processBitmap(mContext, bitmap);
    }

    abstract protected void initLayout();

    abstract protected void addOverlayWindow();

    abstract protected void createAnimations();

    protected void saveLater() {
        // save image
        if (laterRequest != null) {
            Bundle bundle = laterRequest.getBundle();
            // A missing flag counts as true, so the image is stored unless the bundle explicitly
            // sets the flag to false; the request is saved either way.
            if (!bundle.containsKey("extra_boolean_issaveimage") || bundle.getBoolean("extra_boolean_issaveimage")) {
                try {
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    mBitmap = BitmapUtil.processBitmap(mContext, mBitmap);
                    bundle.putByteArray("extra_later_image", BitmapUtil.toByteArray(mBitmap));
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            laterRequest.save();
        }
    }
}
