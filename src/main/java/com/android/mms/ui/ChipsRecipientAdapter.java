/*
 * Recipient suggestion rows come from the base adapter's views, and after a row is laid out or
 * scrolled once, its number and type text widths are capped so both fit beside the avatar. getView
 * attaches two self-removing listeners that call updateLayoutMaxWidth, which measures the row and
 * its texts with getTextViewTextWidth before setting limits and requesting a new layout.
 */
package com.android.mms.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.chips.AsusBaseRecipientAdapter;

public class ChipsRecipientAdapter extends AsusBaseRecipientAdapter {

    public ChipsRecipientAdapter(Context context) {
        super(context, 10, 2);
    }

    @Override
    protected int getItemLayout() {
        return 2130968646;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final View entryView = super.getView(position, convertView, parent);
        if (entryView != null) {
            final ViewTreeObserver vto = entryView.getViewTreeObserver();
            // View widths are zero before a layout pass, so measuring waits until one has run;
            // each listener removes itself on its first call, so it runs once.
            vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Fetches the observer again, since the one saved in vto may no longer be
                    // alive when the callback runs.
                    entryView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    updateLayoutMaxWidth(entryView);
                }
            });
            vto.addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    entryView.getViewTreeObserver().removeOnScrollChangedListener(this);
                    updateLayoutMaxWidth(entryView);
                }
            });
        }
        return entryView;
    }

    private int getTextViewTextWidth(TextView v) {
        Rect bounds = new Rect();
        Paint paint = v.getPaint();
        // Measures the painted bounds of the whole current text, in pixels.
        paint.getTextBounds(v.getText().toString(), 0, v.length(), bounds);
        return bounds.width();
    }

    private void updateLayoutMaxWidth(View entryView) {
        TextView number = (TextView) entryView.findViewById(getDestinationId());
        TextView type = (TextView) entryView.findViewById(getDestinationTypeId());
        ImageView avatar = (ImageView) entryView.findViewById(getPhotoId());
        LinearLayout.LayoutParams avatar_lp = (LinearLayout.LayoutParams) avatar.getLayoutParams();

        int avail_w = entryView.getWidth() - avatar.getWidth() -
                avatar_lp.leftMargin - number.getPaddingLeft() - type.getPaddingLeft();
        int number_w = getTextViewTextWidth(number);
        int type_w = getTextViewTextWidth(type);

        // For example, avail_w 300 with text widths 250 and 100 exceeds the space, giving caps of
        // 210 for the number and 90 for the type.
        if ((number_w + type_w) > avail_w) {
            // Split the available width 70/30 between the number and its type
            number.setMaxWidth((int) (avail_w * 0.7));
            type.setMaxWidth((int) (avail_w * 0.3));
        } else {
            // Lifting the caps keeps a row that was capped earlier from staying narrow when its
            // text now fits.
            number.setMaxWidth(Integer.MAX_VALUE);
            type.setMaxWidth(Integer.MAX_VALUE);
        }

        entryView.requestLayout();
    }

}
