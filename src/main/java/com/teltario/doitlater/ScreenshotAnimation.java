/*
 * Captures a view, then plays a closing-and-reopening iris over the whole screen. A black square
 * with a transparent circular hole shrinks to nothing at the screen centre and grows back, while
 * four one-pixel black lines stretch in so that everything outside the square is black too.
 * execute takes the screenshot and posts the animation start to the UI thread. When the circle
 * animation ends, the callback may run, a background thread saves any pending request, and closing
 * is posted back to mHandler.
 */
package com.teltario.doitlater;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

@SuppressWarnings("deprecation")
class ScreenshotAnimation extends OverlayBase implements Animation.AnimationListener {
    /**
     * Half-size in pixels the effect must cover; it is static, so each instance's initLayout
     * overwrites the one value shared by all instances.
     */
    private static int maxRadius = 2000;
    /**
     * Radius of the hole drawn into the circle bitmap, whose sides are twice this.
     */
    private static int unitSize = 200;

    ImageView circleView;
    private RelativeLayout rootLayout;

    ImageView topLine;
    ImageView bottomLine;
    ImageView leftLine;
    ImageView rightLine;

    Animation circleAnim;
    Animation topLineAnim;
    Animation bottomLineAnim;
    Animation leftLineAnim;
    Animation rightLineAnim;

    // circleBitmap is used for reuse and free it after close animation
    private Bitmap circleBitmap;
    /**
     * A field initializer, so it runs after the superclass constructor and binds to the
     * constructing thread's Looper; close is posted here and so runs on that thread.
     */
    Handler mHandler = new Handler();

    ScreenshotAnimation(Context context, View view, DoItLaterCallback callback) {
        super(context, view, callback);
    }

    private void addCircleView(int width, int height) {
        circleView = new ImageView(mContext);
        RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        imageParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The left margin centres the square horizontally and CENTER_VERTICAL centres it
        // vertically, so its scale pivot sits at the screen centre.
        imageParams.setMargins((width - unitSize * 2) / 2, 0, 0, 0);
        circleBitmap = Bitmap.createBitmap(unitSize * 2, unitSize * 2,
                Bitmap.Config.ARGB_8888);
        Paint circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(Color.RED);
        circlePaint.setStyle(Paint.Style.FILL);

        circlePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        Paint bgPaint = new Paint();
        bgPaint.setColor(Color.BLACK);
        bgPaint.setStyle(Paint.Style.FILL);

        bgPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

        Canvas canvas = new Canvas(circleBitmap);
        // XOR onto the empty bitmap leaves the black rectangle as drawn; the circle XORed over it
        // clears pixels where both are opaque, cutting a transparent hole of radius unitSize.
        canvas.drawRect(0, 0, unitSize * 2, unitSize * 2, bgPaint);
        canvas.drawCircle(unitSize, unitSize, unitSize, circlePaint);

        circleView.setImageBitmap(circleBitmap);

        rootLayout.addView(circleView, imageParams);
    }

    private void addTopLine(int width, int height) {
        topLine = new ImageView(mContext);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        // The line starts maxRadius above the vertical centre, usually off screen: with a height
        // of 1920 and a maxRadius of 2400, the top margin is -1440.
        lineParams.setMargins(0, height / 2 - maxRadius, 0, 0);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        topLine.setBackgroundColor(Color.BLACK);
        rootLayout.addView(topLine, lineParams);
    }

    private void addBottomLine(int width, int height) {
        bottomLine = new ImageView(mContext);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        lineParams.setMargins(0, 0, 0, height / 2 - maxRadius + 1);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bottomLine.setBackgroundColor(Color.BLACK);
        rootLayout.addView(bottomLine, lineParams);
    }

    private void addLeftLine(int width, int height) {
        leftLine = new ImageView(mContext);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(1,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParams.setMargins(width / 2 - maxRadius, 0, 0, 0);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        leftLine.setBackgroundColor(Color.BLACK);
        rootLayout.addView(leftLine, lineParams);
    }

    private void addRightLine(int width, int height) {
        rightLine = new ImageView(mContext);
        RelativeLayout.LayoutParams lineParams = new RelativeLayout.LayoutParams(1,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        lineParams.setMargins(0, 0, width / 2 - maxRadius, 0);
        lineParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightLine.setBackgroundColor(Color.BLACK);
        rootLayout.addView(rightLine, lineParams);
    }

    private void startAnimations() {
        // Posting defers the start to the UI thread's queue, after the window has been added.
        container.post(new StartAnimationsTask(this));
    }

    @Override
    public void close() {
        // super.close has already removed the window, so the circle bitmap is off screen when it
        // is recycled here.
        super.close();

        // recycle bitmaps

        if (circleBitmap != null) {
            circleBitmap.recycle();
            circleBitmap = null;
        }

        circleView.setImageBitmap(null);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // execute callback when animation ends
        if (laterRequest == null && this.callback != null) {
            this.callback.onFinished();
        }

        // save the request on a background thread, then close on the handler's thread
        new Thread(new SaveLaterTask(this)).start();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void initLayout() {
        rootLayout = new RelativeLayout(mContext);
        container.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(rootLayout);
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // The screen diagonal plus 10, rounded up to a multiple of unitSize: for 1080 by 1920 the
        // diagonal is about 2202.9, which gives 2212 and then 2400.
        maxRadius = (int) (Math.hypot(width, height)) + 10;

        // Rounding makes maxRadius / unitSize exact, so the circle's starting scale spreads the
        // square's half-size to exactly maxRadius, where the lines begin.
        if (maxRadius % unitSize != 0) {
            maxRadius = (maxRadius / unitSize + 1) * unitSize;
        }

        addCircleView(width, height);
        addTopLine(width, height);
        addBottomLine(width, height);
        addLeftLine(width, height);
        addRightLine(width, height);

        // prevent view beneath disturbing us
        container.setFocusable(true);
        container.setOnTouchListener(new RootTouchBlocker(this));

        rootLayout.setFocusable(true);
        rootLayout.setOnTouchListener(new LayoutTouchBlocker(this));
        rootLayout.requestFocus();
    }

    @Override
    public boolean execute() {
        try {
            mBitmap = takeScreenshot();
        } catch (RuntimeException e) {
            close();
            throw e;
        }
        startAnimations();
        return true;
    }

    @Override
    protected void addOverlayWindow() {
        // TYPE_APPLICATION_OVERLAY is the overlay type for API 26 and later; older releases use
        // TYPE_PHONE, and either way addView needs the draw-over-other-apps permission.
        int type = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                : WindowManager.LayoutParams.TYPE_PHONE;
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                0, 0, type,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
                        | WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, PixelFormat.TRANSLUCENT);
        params.setTitle("ScreenshotAnimation");
        mWindowManager.addView(container, params);
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void createAnimations() {
        DisplayMetrics metrics = new DisplayMetrics();
        mWindowManager.getDefaultDisplay().getMetrics(metrics);

        // Scales from maxRadius / unitSize down to 0 about its own centre; for a maxRadius of 2400
        // that is 12, so the square starts 4800 pixels wide.
        circleAnim = new ScaleAnimation(maxRadius / unitSize, 0, maxRadius / unitSize, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        circleAnim.setDuration(500);
        circleAnim.setAnimationListener(this);
        // One reversed repeat plays the shrink and then the regrowth; fillAfter holds the final
        // scale, which after the reverse pass is the starting one.
        circleAnim.setRepeatCount(1);
        circleAnim.setRepeatMode(Animation.REVERSE);
        circleAnim.setFillAfter(true);

        // Grows the top line downward from its top edge to about maxRadius pixels. At every moment
        // its lower edge and the square's top edge both sit maxRadius times the remaining fraction
        // above the centre, so no gap opens between them. The bottom line mirrors this upward.
        topLineAnim = new ScaleAnimation(1, 1, 1, (float) (maxRadius + 0.5), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0f);
        topLineAnim.setDuration(500);
        topLineAnim.setRepeatCount(1);
        topLineAnim.setRepeatMode(Animation.REVERSE);
        bottomLineAnim = new ScaleAnimation(1, 1, 1, (float) (maxRadius + 0.5), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 1f);
        bottomLineAnim.setDuration(500);
        bottomLineAnim.setRepeatCount(1);
        bottomLineAnim.setRepeatMode(Animation.REVERSE);
        // Horizontal counterparts: the left line grows rightward from its left edge, and the right
        // line grows leftward from its right edge.
        leftLineAnim = new ScaleAnimation(1, (float) (maxRadius + 0.2), 1, 1, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        leftLineAnim.setDuration(500);
        leftLineAnim.setRepeatCount(1);
        leftLineAnim.setRepeatMode(Animation.REVERSE);
        rightLineAnim = new ScaleAnimation(1, (float) (maxRadius + 0.2), 1, 1, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0);
        rightLineAnim.setDuration(500);
        rightLineAnim.setRepeatCount(1);
        rightLineAnim.setRepeatMode(Animation.REVERSE);
    }
}
