/*
 * Builds the send-button state drawable for SMS or MMS from the stored theme color. With no color
 * stored, the packaged selector resource is returned. Otherwise a disabled image is added, and
 * pressed and default images are painted: a filled circle in the status bar color behind the send
 * icon, plus a wider half-transparent ring in the pressed image only. An out-of-memory error or
 * any exception falls back to the packaged selector. Both paints are static and shared, so their
 * color and alpha are overwritten on every call.
 */
package com.android.mms.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.StateSet;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class CustomSendButtonWithTheme {
    public enum Type {
        SMS,
        MMS
    }

    /**
     * Style, color and alpha are set again before each draw, so earlier calls leave nothing behind
     * that matters.
     */
    private final static Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Used unchanged to draw the icon bitmap over the circles.
     */
    private final static Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);


    /**
     * Get button for SMS/MMS according current theme color
     * @param context activity whose theme color is used
     * @param type kind of send button
     * @return Button for Send
     */
    public static StateListDrawable createSendButtonDrawable(Context context, Type type) {
        StateListDrawable sendButton = null;
        Bitmap buttonPic = null;
        Bitmap combinePic = null;
        try {
            SharedPreferences sharedPrefs = context.getSharedPreferences(
                    "com.teltario.message_preferences", Context.MODE_PRIVATE);
            // -1 is also the default returned when the key is absent, and either case takes the
            // packaged-resource path.
            int currentColor = sharedPrefs.getInt("pref_key_customized_theme_color", -1);
            if (currentColor == -1) {
                sendButton = (type == Type.SMS) 
                        ? (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_button_selector)
                        : (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_mms_button_selector);
            } else {
                sendButton = new StateListDrawable();
                Drawable buttonPressedPic = null;
                Drawable buttonDisabledPic = null;
                if (type == Type.SMS) {
                    buttonDisabledPic = context.getResources().getDrawable(R.drawable.asus_message_phone_message_send_btn_disable);
                    buttonPressedPic = context.getResources().getDrawable(R.drawable.asus_message_phone_message_send_btn_with_theme);
                    // States are matched in the order they are added, so disabled goes first, then
                    // pressed, then the catch-all default; a disabled button therefore shows this
                    // image even while pressed.
                    sendButton.addState(new int[]{-android.R.attr.state_enabled}, buttonDisabledPic);
                } else {
                    buttonDisabledPic = context.getResources().getDrawable(R.drawable.asus_message_phone_message_send_btnmms_disabl);
                    buttonPressedPic = context.getResources().getDrawable(R.drawable.asus_message_phone_message_sendmms_btn_with_theme);
                    sendButton.addState(new int[]{-android.R.attr.state_enabled}, buttonDisabledPic);
                }

                if (buttonPressedPic != null) {
                    // The pressed image is cast to BitmapDrawable; any other drawable type throws
                    // ClassCastException and falls through to the generic fallback.
                    buttonPic = copyBitmap(((BitmapDrawable)buttonPressedPic).getBitmap());
                    if (buttonPic != null) {
                        // The context is cast to Activity, so a non-Activity context throws here
                        // and also falls back to the packaged selector.
                        int statusBarColor = MmsApp.getStatusBarColor((Activity) context);
                        final int width = buttonPic.getWidth();
                        final int height = buttonPic.getHeight();
                        // The canvas bitmap matches the icon's size, so the circles, centred on
                        // the icon, line up with the icon drawn at the origin.
                        combinePic = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                        Canvas canvas = new Canvas(combinePic);
                        statusBarColor = MmsApp.getStatusBarColor((Activity) context);
                        // fill color
                        fillPaint.setStyle(Paint.Style.FILL);
                        fillPaint.setColor(statusBarColor);
                        // Alpha 128 of 255 makes the outer circle about half transparent, and it
                        // spans the full width; for example, a 64 px icon gets radius 32.
                        fillPaint.setAlpha(128);
                        //draw background circle according button layout
                        canvas.drawCircle(width / 2, height / 2, width / 2, fillPaint);

                        // calculate a smaller circle aligned to the button layout
                        fillPaint.setAlpha(255);
                        // The inner circle is opaque with radius 0.4375 of the width; for a 64 px
                        // icon that is 28 against the outer 32, leaving a 4 px ring that only the
                        // pressed image has, since the default image is redrawn without it after
                        // the canvas is cleared.
                        canvas.drawCircle(width / 2, height / 2, width * 0.4375f, fillPaint);

                        // draw button layout with this smaller circle background
                        canvas.drawBitmap(buttonPic, 0, 0, bitmapPaint);
                        // create according button and set in pressed state
                        sendButton.addState(new int[]{android.R.attr.state_pressed}, new BitmapDrawable((context.getResources()),
                                copyBitmap(combinePic)));
                        // clear canvas for drawing for default state
                        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
                        // draw a smaller circle for default state
                        canvas.drawCircle(width / 2, height / 2, width * 0.4375f, fillPaint);
                        // draw button layout in default state
                        canvas.drawBitmap(buttonPic, 0, 0, bitmapPaint);
                        // create according button and set as default state
                        sendButton.addState(StateSet.WILD_CARD, new BitmapDrawable((context.getResources()),
                                copyBitmap(combinePic)));
                    }
                }
            }
        } catch (OutOfMemoryError oom) {
            // The half-built drawable is dropped and the packaged selector returned; the finally
            // block still runs.
            oom.printStackTrace();
            MmsLog.error("CustomSendButtonWithTheme", "getSmsSendButtonWithThemeColor() OutOfMemoryError: " + oom.toString());
            return (type == Type.SMS) 
                    ? (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_button_selector)
                    : (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_mms_button_selector);
        } catch (Exception e) {
            // Any other failure, such as a failed cast of the context or drawable, gets the same
            // fallback.
            e.printStackTrace();
            MmsLog.error("CustomSendButtonWithTheme", "getSmsSendButtonWithThemeColor() failed: " + e.toString());
            return (type == Type.SMS) 
                    ? (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_button_selector)
                    : (StateListDrawable) context.getResources().getDrawable(R.drawable.asus_send_mms_button_selector);
        } finally {
            // Both working bitmaps are recycled on every exit; the state images hold separate
            // bitmaps made by copyBitmap, so they stay drawable.
            if (buttonPic != null) {
                buttonPic.recycle();
            }
            if (combinePic != null) {
                combinePic.recycle();
            }
        }

        return sendButton;
    }

    /**
     * Returns null for a null or recycled source; otherwise it returns a copy with the same config
     * and mutability, and tries createBitmap when copy returns null.
     */
    public static  Bitmap copyBitmap(Bitmap src) {
        if (src != null && !src.isRecycled()) {
            Bitmap newBitmap = src.copy(src.getConfig(), src.isMutable());
            if (newBitmap == null) {
                MmsLog.warn("CustomSendButtonWithTheme", "copyBitmap by createBitmap");
                newBitmap = Bitmap.createBitmap(src);
            }
            return newBitmap;
        }
        return null;
    }
}
