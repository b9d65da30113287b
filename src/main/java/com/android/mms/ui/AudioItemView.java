/*
 * Shows one attached audio clip as an inflated row with a title, a size in KB and a cancel icon,
 * switching the icon and text colours in dark mode. setModel binds a model and fills in the title
 * and size. Touching the row only requests focus, while tapping the cancel icon requests focus and
 * calls the CancelListener given to setListener. Focus held before a configuration change is
 * recorded and restored on the next layout. recycle expects a bound model, because it clears the
 * model's back-reference before dropping every other reference.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.model.AudioModel;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class AudioItemView extends LinearLayout implements ReleasableView{
	private Paint mPaint, linePaint;
    private View mView;
    private static Drawable backgroundDrawable;
    private static int sharedIndex = -1;
    protected MediaModel2 model = null;
    protected SlideshowModel slide = null;
    /**
     * Package-private so AudioClickListener can read it; while null, cancel taps do nothing at
     * all.
     */
    CancelListener listener;
    private TextView sizeView, titleView;
    private String sizeLabel;
    private ImageView cancelIcon;

	public AudioItemView(Context context) {
        super(context);
        this.init(context);
    }
    private void init(Context context) {
    	setFocusable(true);
    	setFocusableInTouchMode(true);
         LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         // Inflated without a parent, then added as this layout's single child at the end of init.
         mView = mInflater.inflate(R.layout.item_audio_view, null, false);
         View audio_layout = mView.findViewById(R.id.audio_layout);
         titleView = (TextView) mView.findViewById(R.id.title);
         sizeView = (TextView) mView.findViewById(R.id.size_text);
         cancelIcon = (ImageView) mView.findViewById(R.id.cancel_icon);
         // Dark mode swaps the audio icon and the title and size text colours; each view is
         // null-checked before it is changed.
         if (MmsConfig.isDarkModeEnabled(mContext)) {
             ImageView scIcon = (ImageView) mView.findViewById(R.id.audio_icon);
             if (scIcon != null) {
                 scIcon.setImageResource(R.drawable.asus_ic_audio_00_dark);
             }
             if(titleView != null) {
                 titleView.setTextColor(mContext.getResources()
                         .getColor(R.color.asus_textcolor_message_item_attach_text_dark));
             }
             if (sizeView != null) {
                 sizeView.setTextColor(mContext.getResources()
                         .getColor(R.color.asus_textcolor_message_item_attach_text_dark));
             }
         }
         // Field initializers run before the constructor body calls init, so both listener fields
         // are already non-null here.
         audio_layout.setOnTouchListener(touchListener);
         cancelIcon.setOnClickListener(clickListener);

         addView(mView);
    }
    
    public void setListener(CancelListener l){
    	listener = l;
    }

    private OnTouchListener touchListener = new AudioTouchListener(this);

    private OnClickListener clickListener = new AudioClickListener(this);
    
    @Override
    public void setModelList(SlideshowModel slid) {
    	slide = slid;
    }
    @Override
    public MediaModel2 getModel() {
    	return model;
    }
    
    @Override
    public void recycle() {
    	// Clears the model's reference to this view before dropping the model, then nulls the
    	// remaining references; the drawable is static, so clearing it affects every instance.
    	this.removeAllViews();
    	model.setView(null);
    	 model = null;
    	 slide = null;
    	 backgroundDrawable = null;
    	 mPaint = null;
    	 linePaint = null;
    	 listener = null;
    }

    private boolean selected = false;
    private boolean hadFocus = false;
    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Recorded so the next onLayout can give focus back if the configuration change took it
        // away.
        hadFocus = hasFocus();
    }
    
    // Restore the focus held before a configuration change
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        if (hadFocus && !hasFocus())
        {
            requestFocus();
        }
        // Reset so that focus is restored at most once per configuration change.
        hadFocus = false;
    }
    
	@Override
	public void setModel(MediaModel2 md) {
        // The field is set even for non-audio or DRM-protected models; those return early and
        // leave the previous title and size text on screen.
        model = md;
        if (model instanceof AudioModel) {
            // This local shadows the field inside the branch.
            AudioModel model = (AudioModel)md;
            if (model.isDrmProtected()) {
                MmsLog.w("ItemAudioView","Unexpected value: audioModel.isDrmProtected()");
                return;
            }
            // Integer division rounds down, and a zero result is raised to 1, so every clip shows
            // at least 1KB; for example, with a unit of 1024, a 500-byte clip gives 0 and shows
            // 1KB, while 3000 bytes gives 2KB.
            int kdint = model.getSize()/MmsConfig.getMmsUnitKbSize();
            if(kdint == 0){
                kdint = 1;
            }
            titleView.setText(model.getSrc());
            sizeLabel = kdint + "KB";
            sizeView.setText(sizeLabel);
        } else {
        	MmsLog.w("ItemAudioView","Unexpected value: ! (model instanceof AudioModel)");
        }

		
	}
}
