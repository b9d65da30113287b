package com.android.mms.ui;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.data.WorkingMessage;
import com.android.mms.model.MediaModel;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.teltario.message.R;

import java.util.ArrayList;

/**
 * The strip under the message editor listing the message's attachments: one row per picture,
 * video or sound of each slide and per vCard or vCalendar, each with a button that removes it.
 * A button posts its code to the attachment handler, which asks for the focused row (or, when
 * none is, the composer's focused item).
 */
public class AttachmentEditor extends LinearLayout {
    // Row kinds, as the attachment types count them.
    private static final int TYPE_IMAGE = 1;
    private static final int TYPE_VIDEO = 2;
    private static final int TYPE_AUDIO = 3;
    private static final int TYPE_VCARD = 4;
    private static final int TYPE_VCALENDAR = 5;

    Handler mHandler;
    private WorkingMessage mWorkingMessage;
    private int mFocusedPage = -1;
    private int mFocusedType = -1;

    public AttachmentEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setAttachmentHandler(Handler handler) {
        mHandler = handler;
    }

    public void bindWorkingMessage(WorkingMessage msg) {
        mWorkingMessage = msg;
        refresh();
    }

    /**
     * Shows the attachments of msg; false when it has none to show.
     */
    public boolean shouldShowFor(WorkingMessage msg) {
        bindWorkingMessage(msg);
        return getChildCount() > 0;
    }

    public void reset() {
        removeAllViews();
        bindWorkingMessage(null);
    }

    /**
     * Lists the media of every slide again; a vCard or vCalendar row is added, and kept here, by
     * its show method.
     */
    public void refresh() {
        for (int type = TYPE_IMAGE; type <= TYPE_AUDIO; type++) {
            removeRows(type);
        }
        mFocusedPage = -1;
        mFocusedType = -1;
        SlideshowModel slideshow = mWorkingMessage == null || !mWorkingMessage.hasAttachment()
                ? null : mWorkingMessage.getSlideshow();
        for (int page = 0; slideshow != null && page < slideshow.size(); page++) {
            SlideModel slide = slideshow.getSlide(page);
            if (slide.hasImage()) {
                addRow(slide.getImage().getSrc(), page, TYPE_IMAGE, 0x000D, null);
            }
            if (slide.hasVideo()) {
                addRow(slide.getVideo().getSrc(), page, TYPE_VIDEO, 0x000E, null);
            }
            if (slide.hasAudio()) {
                addRow(slide.getAudio().getSrc(), page, TYPE_AUDIO, 0x000F, null);
            }
        }
    }

    public void showVCardParts(View.OnCreateContextMenuListener listener,
            ArrayList<SlideElement> parts) {
        removeRows(TYPE_VCARD);
        for (int i = 0; i < parts.size(); i++) {
            addRow(parts.get(i).getTitle(), i, TYPE_VCARD, 0x000B, listener);
        }
    }

    public void showVCalendarParts(View.OnCreateContextMenuListener listener,
            ArrayList<SlideMedia> parts) {
        removeRows(TYPE_VCALENDAR);
        for (int i = 0; i < parts.size(); i++) {
            addRow(parts.get(i).getTitle(), i, TYPE_VCALENDAR, 0x000C, listener);
        }
    }

    public void hideVCards() {
        removeRows(TYPE_VCARD);
    }

    public void hideVCalendars() {
        removeRows(TYPE_VCALENDAR);
    }

    private void addRow(String name, int page, int type, int what,
            View.OnCreateContextMenuListener listener) {
        LinearLayout row = new LinearLayout(getContext());
        row.setTag(new int[] { page, type });
        row.setFocusable(true);
        row.setOnCreateContextMenuListener(listener);
        TextView nameView = new TextView(getContext());
        nameView.setText(name);
        row.addView(nameView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        ImageButton remove = new ImageButton(getContext());
        remove.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        remove.setOnClickListener(new AttachmentClickListener(this, what));
        row.addView(remove);
        addView(row);
    }

    private void removeRows(int type) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (((int[]) getChildAt(i).getTag())[1] == type) {
                removeViewAt(i);
            }
        }
    }

    /**
     * The row touched becomes the focused one, so that its button acts on it.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < getChildCount(); i++) {
                View row = getChildAt(i);
                if (ev.getY() >= row.getTop() && ev.getY() < row.getBottom()) {
                    selectItem(i);
                }
            }
        }
        return false;
    }

    public void selectItem(int index) {
        if (index >= 0 && index < getChildCount()) {
            int[] tag = (int[]) getChildAt(index).getTag();
            mFocusedPage = tag[0];
            mFocusedType = tag[1];
        }
    }

    public void focusAttachment() {
        if (getChildCount() > 0) {
            selectItem(0);
            getChildAt(0).requestFocus();
        }
    }

    /**
     * The focused row's page and type; with no row focused, those of the item focused in the
     * composer, whose remove control posts to the same handler (0 text, 1 image, 2 video, 3 audio).
     */
    public int getFocusedPage() {
        return mFocusedPage != -1 ? mFocusedPage : ((ComposerItemLayout) getRootView()
                .findViewById(R.id.embedded_mms_text_editor)).getFocusedPageIndex();
    }

    public int getFocusedType() {
        return mFocusedType != -1 ? mFocusedType : ((ComposerItemLayout) getRootView()
                .findViewById(R.id.embedded_mms_text_editor)).getFocusedMediaType();
    }

    /**
     * The picture, video or sound of the focused row; null for other rows.
     */
    public MediaModel getFocusedMedia() {
        if (mFocusedPage < 0 || mFocusedType > TYPE_AUDIO || mWorkingMessage == null) {
            return null;
        }
        SlideModel slide = mWorkingMessage.getSlideshow().getSlide(mFocusedPage);
        return mFocusedType == TYPE_IMAGE ? slide.getImage()
                : mFocusedType == TYPE_VIDEO ? slide.getVideo() : slide.getAudio();
    }
}
