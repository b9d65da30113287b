/*
 * A divider view whose label shows a slideshow page as index/size. setModelList must be called
 * before setPageIndex, or the size counts as 0. setPageIndex checks the index range, sets the
 * label and hides the view for index 0, and onDraw skips this view's own drawing when no slideshow
 * is set or the index is out of range. Dark-mode colours are applied once, at construction.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.android.mms.MmsConfig;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class ItemDividerLayout extends LinearLayout implements ReleasableView {

    protected MediaModel2 model = null;
    protected SlideshowModel slideshow = null;
    private TextView pageText;
    private int pageIndex = 0;

    public ItemDividerLayout(Context context) {
        super(context);
        initLayout(context);
    }

    private void initLayout(Context context) {
        ((LayoutInflater) context.getSystemService("layout_inflater")).inflate(R.layout.composer_item_divider_item_layout, this, true);
        pageText = (TextView) findViewById(R.id.item_divider_page);
        if (MmsConfig.isDarkModeEnabled(context)) {
            findViewById(R.id.divider_item_layout).setBackgroundResource(R.color.asus_compose_message_activity_bottom_panel_background_dark);
            findViewById(R.id.divider).setBackgroundResource(R.color.asus_compose_message_slide_divider_color_dark);
            pageText.setTextColor(context.getResources().getColor(R.color.asus_compose_message_slide_divider_text_color_dark));
        }
    }

    @Override
    public void setModelList(SlideshowModel slideshow) {
        this.slideshow = slideshow;
    }

    @Override
    public MediaModel2 getModel() {
        return this.model;
    }

    @Override
    public void setModel(MediaModel2 model) {
        this.model = model;
    }

    @Override
    public void recycle() {
        // A model must be set before recycle, since it is dereferenced here to detach this view.
        this.model.setView(null);
        this.model = null;
        this.slideshow = null;
    }

    public void setPageIndex(int index) {
        // Without a slideshow the size stays 0, so only index 0 passes the range check.
        int size = 0;
        this.pageIndex = index;
        if (slideshow != null) {
            size = slideshow.size();
        }
        // Valid range is 0 to size inclusive: with 3 slides, 0 to 3 pass and 4 or -1 throw, after
        // pageIndex has already been stored.
        if (pageIndex > size || pageIndex < 0) {
            throw new IllegalArgumentException("index is not withing slideshow model size range");
        }
        if (pageText != null) {
            pageText.setText(pageIndex + "/" + size);
        } else {
            MmsLog.warn("ItemDividerLayout", "mPage was null");
        }
        // 8 is View.GONE; nothing here makes the view visible again, so a view hidden for index 0
        // stays hidden when given a later index.
        if (pageIndex == 0 || pageIndex - 1 == size) {
            setVisibility(8);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // With 3 slides, only indexes 1 to 4 reach super.onDraw.
        if (slideshow == null || pageIndex <= 0 || pageIndex - 1 > slideshow.size()) {
            return;
        }
        super.onDraw(canvas);
    }

    public int getPageIndex() {
        return pageIndex;
    }
}
