package com.android.mms.ui;

import android.graphics.Bitmap;
import android.graphics.Paint;

import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;

import java.lang.ref.SoftReference;

/**
 * Callback receiving the loaded thumbnail for an {@link VideoItemView}.
 */
class ImageLoadCallback2 implements ResultCallback<BitmapHolder> {

	/**
	 * The view that shows the loaded image.
	 */
	final VideoItemView owner;

	/**
	 * Constructor
	 * 
	 * @param owner the view that shows the loaded image.
	 */
	ImageLoadCallback2(VideoItemView owner) {
		this.owner = owner;
	}

	/**
	 * Stores the loaded bitmap in the view and requests a new layout.
	 */
	@Override
	public void onComplete(BitmapHolder bitmapHolder, Throwable e) {
		// Errors and null results are dropped, and the view keeps whatever bitmap it had.
		if (e != null) {
			return;
		} else {
			if (bitmapHolder == null) {
				return;
			}
			if (owner.model == null) {
				/// the model may have been removed while the 
				/// image was being loaded asynchronously
				return;
			}
			// Padding is applied before requestLayout so that onMeasure includes it.
			int cancelPadding = VideoItemView.cancelPadding;
			owner.setPadding(cancelPadding, cancelPadding, cancelPadding, cancelPadding);
			Bitmap bitmap = bitmapHolder.mBitmap;
			// Only a soft reference is kept, so the thumbnail may later be reclaimed.
			owner.bitmapRef = new SoftReference<Bitmap>(bitmap);
			owner.mPaint = new Paint();
			// Re-measures to the scaled bitmap size, and the new layout redraws the view.
			owner.requestLayout();
		}
	}

}
