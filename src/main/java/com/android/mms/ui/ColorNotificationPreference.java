package com.android.mms.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A preference row with a round swatch of the chosen color as its widget; -1 (no custom color)
 * shows no swatch.
 */
public class ColorNotificationPreference extends Preference {
    private int mColor = -1;

    public ColorNotificationPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorNotificationPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setColor(int color) {
        mColor = color;
        notifyChanged();
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        ViewGroup widgetFrame = (ViewGroup) view.findViewById(android.R.id.widget_frame);
        ImageView swatch = (ImageView) widgetFrame.findViewWithTag("swatch");
        if (swatch == null) {
            swatch = new ImageView(getContext());
            swatch.setTag("swatch");
            widgetFrame.addView(swatch);
        }
        int size = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setSize(size, size);
        drawable.setColor(mColor == -1 ? Color.TRANSPARENT : mColor);
        swatch.setImageDrawable(drawable);
        widgetFrame.setVisibility(View.VISIBLE);
    }
}
