/*
 * Completion handler for an EditableImageView's image load: on success it applies the shared
 * padding to all four sides and shows the bitmap.
 */
package com.android.mms.ui;

import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;

class ImageLoadCallback implements ResultCallback<BitmapHolder> {
    final EditableImageView imageView;

    ImageLoadCallback(EditableImageView imageView) {
        this.imageView = imageView;
    }

    @Override
    public void onComplete(BitmapHolder bitmapHolder, Throwable e) {
        // Skips errors, a null result, and a view whose model recycle cleared during the load, so
        // no image is set on a recycled view.
        if (e == null && bitmapHolder != null && imageView.model != null) {
            imageView.setPadding(EditableImageView.padding, EditableImageView.padding, EditableImageView.padding, EditableImageView.padding);
            imageView.setImageBitmap(bitmapHolder.mBitmap);
        }
    }
}
