/*
 * Shows a page label such as "2/3" between composer slides, built from an inflated layout and
 * recoloured when dark mode is on. A caller sets a model and a slideshow, then a slide index.
 * setSlideIndex reads the slideshow size to check the index and build the label, so
 * attachSlideshowModel must be called before it. onDispatch drops both references.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.R;
import com.android.mms.model.Model;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.Log;

public class ItemDividerView extends LinearLayout implements ItemView {
    protected Model mContentModel = null;
    protected SlideshowModel mSlideshowModel = null;

    private TextView mPage;
    private int mSlideIndex = 0;
    
    public ItemDividerView(Context context) {
        super(context);
        initialLayout(context);
    }
    
    /**
     * Inflating with attachToRoot true makes this LinearLayout the parent, so the ids below are
     * looked up among its own children.
     */
    private void initialLayout(Context context) {
        LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        inflater.inflate(R.layout.item_divider, this, true);
        mPage = (TextView)findViewById(R.id.page);
        if (MmsConfig.isDarkMode(context)) {
        	findViewById(R.id.layout).setBackgroundResource(R.color.mms_ui_background_dark);
        	findViewById(R.id.item_divider).setBackgroundResource(R.color.mms_ui_line_color_dark);
        	mPage.setTextColor(context.getResources().getColor(R.color.mms_ui_item_divider_view_text_color_dark));
        }
    }
    
    /**
     * A model must have been set, because its parent view is cleared before the references are
     * dropped.
     */
    public void onDispatch() {
        mContentModel.setParentView(null);
        mContentModel = null;
        mSlideshowModel = null;
    }
    
    public Model getModel() {   
        return mContentModel;
    }

    public void setModel(Model model) {
        mContentModel = model;
    }

    public void attachSlideshowModel(SlideshowModel slideshowModel) {
        mSlideshowModel = slideshowModel;
    }
    
    // Set the index of the slide this DividerView represents.
    public void setSlideIndex(int index) {
        // With no slideshow attached the size counts as 0, so only index 0 passes the check below
        // and any other index throws.
        mSlideIndex = index;
        
        int slideshowSize = 0;
        if (mSlideshowModel != null) {
            slideshowSize = mSlideshowModel.size();
        }
        
        // The index should be in the range [0, slideshowSize].
        if (mSlideIndex > slideshowSize || mSlideIndex < 0) {
            throw new IllegalArgumentException("index is not withing slideshow model size range");
        }
        
        if (mPage != null) {
            // For example, index 2 in a slideshow of 3 slides reads "2/3".
            mPage.setText(mSlideIndex + "/" + slideshowSize);
        } else {
            Log.w("ItemDividerLayout", "mPage was null");
        }
        
        // Do not show the divider view before the first slide
        if (mSlideIndex == 0 || (mSlideIndex - 1) == slideshowSize) {
            // GONE hides the view and also frees its space in the parent layout.
            setVisibility(View.GONE);
        }
    }
    
    public int getSlideIndex() {
        return mSlideIndex;
    }
    
    /**
     * Skips this view's own drawing when no slideshow is attached or the index is 0 or below;
     * setSlideIndex already rejects indexes above the size.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // Do not show the divider view before first Slide or after last Slide
        if (mSlideshowModel == null || mSlideIndex <= 0
            || (mSlideIndex - 1) > mSlideshowModel.size()) {
            return;
        }
        super.onDraw(canvas);
    }
}
