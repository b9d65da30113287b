/*
 * Recipient dropdown adapter whose rows fit the name and address text to the row width. getView
 * attaches one-shot layout and scroll listeners to each row, and when they fire they call
 * layoutChipWidths, which measures both texts and caps their widths when together they would not
 * fit.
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

import com.android.mms.chips.RecipientAdapter;
import com.teltario.message.R;

public class RecipientChipAdapter extends RecipientAdapter {
    public RecipientChipAdapter(Context context) {
        super(context, 10, 2);
    }

    // Splits the free row width 70/30 between name and address when both texts do not fit
    final void layoutChipWidths(View view) {
        TextView nameView = (TextView) view.findViewById(getNameViewId());
        TextView addressView = (TextView) view.findViewById(getAddressViewId());
        ImageView lineView = (ImageView) view.findViewById(getIconViewId());
        LinearLayout.LayoutParams lineLP = (LinearLayout.LayoutParams) lineView.getLayoutParams();

        // Free width is the row width minus the icon, its left margin and both text paddings. For
        // example, a row of 600 with icon 40, margin 10 and paddings of 8 each leaves 534.
        int maxWidth = view.getWidth() - lineView.getWidth() - lineLP.leftMargin
                     - nameView.getPaddingLeft() - addressView.getPaddingLeft();
        int sum = measureTextWidth(nameView) + measureTextWidth(addressView);

        // Caps are set only when the measured texts exceed the free width; with 534 they become
        // 373 for the name and 160 for the address after truncation.
        if (sum > maxWidth) {
            nameView.setMaxWidth((int)(maxWidth * 0.7));
            addressView.setMaxWidth((int)(maxWidth * 0.3));
        }

        // Layout is requested in both cases so the row re-measures.
        view.requestLayout();
    }

    private int measureTextWidth(TextView textView) {
        Rect bounds = new Rect();
        Paint textPaint = textView.getPaint();
        String text = textView.getText().toString();
        // The text is measured with the view's own paint, so the width follows its font and size.
        textPaint.getTextBounds(text, 0, textView.length(), bounds);

        return bounds.width();
    }

    @Override
    protected int getItemLayoutId() {
        return R.layout.mms_chips_recipient_dropdown_item;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        if (view != null) {
            // A recycled convertView gets a fresh pair of listeners each time it is returned, and
            // each listener removes itself after firing.
            ViewTreeObserver observer = view.getViewTreeObserver();
            observer.addOnGlobalLayoutListener(new ChipLayoutListener(this, view));
            observer.addOnScrollChangedListener(new ChipScrollListener(this, view));
        }
        return view;
    }
}
