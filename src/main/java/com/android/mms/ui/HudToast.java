/*
 * Runnable that shows a long, full-screen toast with a translucent dark background and animates
 * its circle image. The circle zooms and fades in over the first 500 ms, then slides down from 480
 * ms to 1780 ms. The animation set is built and started by showToast, and
 * HudToastAnimationListener replays it once when it ends, using the animating flag. Showing a
 * Toast needs a Looper thread, so run is normally posted to the UI thread.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.teltario.message.R;

public class HudToast implements Runnable
{
    private Context context;
    boolean animating = false;
    String TAG = "HudToastAnimation";
    
    public HudToast(Context context)
    {
        this.context = context;
    }
    
    private void showToast()
    {
        ViewGroup toastView = createToastView(context);
    	// Alpha 80 out of 255 makes the black background about 31% opaque.
    	toastView.setBackgroundColor(Color.argb(80, 0, 0, 0));
        final Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(toastView);
        // FILL gravity stretches the toast over the screen, with a y offset of 100 px.
        toast.setGravity(Gravity.FILL, 0, 100);
        toast.show();
        
        final ImageView circle = (ImageView) toastView.findViewById(R.id.circle);
        
        AnimationSet gameOverAnimationSet = new AnimationSet(true);
        TranslateAnimation gameOverTranslateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
            TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, context.getResources().getInteger(R.integer.scroll_toast_translate_y));
        gameOverTranslateAnimation.setDuration(1300);
        // With a 480 ms offset and a 1300 ms duration, the slide ends at 1780 ms, which is also
        // when the whole set ends.
        gameOverTranslateAnimation.setStartOffset(480);
        // fillAfter keeps the circle at its end position once the slide is over.
        gameOverTranslateAnimation.setFillAfter(true);
        
        AlphaAnimation gameOverAlphaAnimation = new AlphaAnimation(0,1);
        gameOverAlphaAnimation.setDuration(500);
        gameOverAlphaAnimation.setStartOffset(0);
        
        // Shrinks from 1.5x to 1.0x around the centre of the circle (0.5, 0.5).
        ScaleAnimation gameOverScaleAnimation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
            ScaleAnimation.RELATIVE_TO_SELF,0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        gameOverScaleAnimation.setDuration(500);
        gameOverScaleAnimation.setStartOffset(0);
        
        gameOverAnimationSet.addAnimation(gameOverTranslateAnimation);
        gameOverAnimationSet.addAnimation(gameOverAlphaAnimation);
        gameOverAnimationSet.addAnimation(gameOverScaleAnimation);
        
        // Reset before the listener is attached, so each showToast gets exactly one replay.
        animating = false;
        gameOverAnimationSet.setAnimationListener(new HudToastAnimationListener(this));
        circle.startAnimation(gameOverAnimationSet);
    }

    public ViewGroup createToastView(final Context context)
    {
        // Inflated through the application context, with no parent view.
        Context applicationContext = context.getApplicationContext();
        LayoutInflater inflater = LayoutInflater.from(applicationContext);
        ViewGroup toastView = null;
        // Lollipop and later use animation_toast_l; earlier versions use animation_toast.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            toastView = (ViewGroup) inflater.inflate(R.layout.animation_toast_l, null);
        }
        else
        {
            toastView = (ViewGroup) inflater.inflate(R.layout.animation_toast, null);
        }
        return toastView;
    }

    @Override
    public void run()
    {
        showToast();
    }
}
