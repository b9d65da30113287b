/*
 * A LinearLayout that meets the SlideView contract without acting on any of it: every media
 * setter, playback control and editing toggle has an empty body. Names, bitmaps, URIs and
 * durations passed in are dropped, and the view shows only the children it holds as a
 * LinearLayout.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.Map;

public class SlideListItemView extends LinearLayout implements SlideView {

    public SlideListItemView(Context context) {
        super(context);
    }

    /**
     * Constructor used when the view is inflated from a layout; the XML attributes pass straight
     * to LinearLayout.
     */
    public SlideListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Empty, so no child views are looked up after inflation and no state is bound to them.
     */
    @Override
    protected void onFinishInflate() {
    }

    @Override
    public void setAudio(Uri audio, String name, Map<String, ?> extras) {

    }

    @Override
    public void setImage(String name, Bitmap bitmap) {
    }

    @Override
    public void setVideo(String name, Uri uri) {
    }

    @Override
    public void setText(String name) {
    }

    @Override
    public void setThumbnail(String name, Bitmap thumbnail) {
    }

    @Override
    public void setDuration(int duration) {
    }

    @Override
    public void setSlideIndex(int index) {
    }

    @Override
    public void setCaption(String pText, String pTag) {
    }

    @Override
    public void stopAudio() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void pauseMedia() {
    }

    @Override
    public void stopMedia() {
    }

    @Override
    public void startAudio() {
    }

    @Override
    public void markReadOnly(boolean readonly){
    }

    @Override
    public void hideRegion() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void enableEditing(boolean enable) {
    }

    @Override
    public void enablePlayback(boolean enable) {
    }
}
