/*
 * Builds a focusable composer attachment row for one audio model. Construction inflates the audio
 * layout, switches colours and the icon for dark mode, and wires up two controls: a touch listener
 * that takes focus and a cancel button that forwards to a delete listener. setModel fills in the
 * file name and a size label in kilobytes, and onDispatch tears the view down and drops its
 * references. Focus survives configuration changes because onConfigurationChanged records it and
 * the next layout requests it again.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.R;
import com.android.mms.model.AudioModel;
import com.android.mms.model.Model;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.Log;

public class ItemAudioView extends LinearLayout implements ItemView {
    protected Model mContentModel = null;
    protected SlideshowModel mSlideshowModel = null;
    private View mView;
    private TextView mTitleTextView;
    private TextView mSizeTextView;
    private ImageView mCancelView;
    private static int sPaddingRight = -1;
    private Paint mPaint;
    private static Drawable sDelDrawable;
    private Paint mTextPaint;
    private String mFileSize;
    private ComposerItemLayout.OnItemViewDelClickListener mDelClickListener;
    private boolean mIllegalClickArea = false;
    private boolean mFocused = false;

    public ItemAudioView(Context context) {
        super(context);
        initItemAudioView(context);
    }

    @Override
    public void onDispatch() {
        removeAllViews();
        // Requires that setModel has run with a non-null model, because mContentModel is
        // dereferenced here before it is cleared.
        mContentModel.setParentView(null);
        mContentModel = null;
        mSlideshowModel = null;
        // sDelDrawable is static, so clearing it here affects every instance of this class.
        sDelDrawable = null;
        mPaint = null;
        mTextPaint = null;
        mDelClickListener = null;
    }

    @Override
    public Model getModel() {
        return mContentModel;
    }

    @Override
    public void setModel(Model model) {
        // The model is stored before the type and DRM checks, so getModel returns it even when the
        // labels are left unchanged.
        mContentModel = model;
        if (model instanceof AudioModel) {
        	AudioModel audioModel = (AudioModel) model;
            if (audioModel.isDrmProtected()) {
                Log.w("ItemAudioView", "Unexpected value: audioModel.isDrmProtected()");
                return;
            }

            // Integer division truncates, and anything under one unit becomes 0, which is then
            // shown as 1. With a unit of 1000, for example, 2500 gives 2KB and 400 gives 1KB.
            int fileSize = audioModel.getMediaSize() / MmsConfig.getUnitKbSize();
            if (fileSize == 0) {
                fileSize = 1;
            }
            mTitleTextView.setText(audioModel.getSrc());
            mFileSize =  fileSize + "KB";
            mSizeTextView.setText(mFileSize);
        } else {
            Log.w("ItemAudioView", "Unexpected value: ! (model instanceof AudioModel)");
        }
    }

    @Override
    public void attachSlideshowModel(SlideshowModel slideShowModel) {
        mSlideshowModel = slideShowModel;
    }

    private void initItemAudioView(Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        LayoutInflater inflater = (LayoutInflater)context.getSystemService
        (Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated without a parent and attached to this view by addView at the end
        // of the method.
        mView = inflater.inflate(R.layout.mms_layout_audio_view, null, false);
        View audioLayout = (View)mView.findViewById(R.id.mms_item_audio_view);

        mTitleTextView = (TextView)mView.findViewById(R.id.attached_name);
        mSizeTextView = (TextView)mView.findViewById(R.id.attachment_size);
        mCancelView = (ImageView)mView.findViewById(R.id.cancel_audio);

        // In dark mode the icon and both text colours are swapped; each view is null-checked
        // first, unlike audioLayout and mCancelView below.
        if(MmsConfig.isDarkMode(mContext)) {
            ImageView audioIcon = (ImageView) mView.findViewById(R.id.attached_audio_icon);
            if (audioIcon != null) {
                audioIcon.setImageResource(R.drawable.attach_ringtone_darkmode);
            }
            if (mTitleTextView != null) {
                mTitleTextView.setTextColor(mContext.getResources().getColor(
                        R.color.attached_file_name_text_color_darkmode));
            }
            if (mSizeTextView != null) {
                mSizeTextView.setTextColor(mContext.getResources().getColor(
                        R.color.attached_file_name_text_color_darkmode));
            }
        }

        audioLayout.setOnTouchListener(mViewTouch);
        mCancelView.setOnClickListener(mDeleteClick);
        addView(mView);
    }

    /**
     * Returns false so the touch still reaches normal handling; the only added effect is moving
     * focus to this row.
     */
    private OnTouchListener mViewTouch = new OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            requestFocus();
            return false;
        }
    };

    private View.OnClickListener mDeleteClick = new View.OnClickListener(){
        public void onClick(View arg0){
            // Clicks made before a listener is set are ignored, and focus is taken first so this
            // row is focused when the callback runs.
            if (mDelClickListener != null) {
                ItemAudioView.this.requestFocus();
                mDelClickListener.onDelClick();
            }
        }
    };

    public void setOnItemViewDelClickListener(ComposerItemLayout.OnItemViewDelClickListener delClickListener) {
        mDelClickListener = delClickListener;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Records whether this row had focus, because the relayout that follows a configuration
        // change can lose it.
        mFocused = hasFocus();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Restores focus once if it was recorded and then lost, and always clears the flag so
        // later layouts do not request focus again.
        if (mFocused && !hasFocus()) {
            requestFocus();
        }
        mFocused = false;
    }
}
