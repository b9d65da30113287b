/*
 * Receives the result of a thumbnail load for MmsThumbnailPresenter and forwards it. On success it
 * marks the presenter's item future finished. It then either passes the bitmap to a
 * caller-supplied callback or, if there is none, hands it to the view as a video thumbnail or an
 * image, depending on the first slide. A non-null error skips all of this.
 */
package com.android.mms.ui;

import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.ResultCallback;

class ThumbnailLoadCallback implements ResultCallback<BitmapHolder> {
    final MmsThumbnailPresenter presenter;
    
    ThumbnailLoadCallback(MmsThumbnailPresenter presenter) {
        this.presenter = presenter;
    }
    
    @Override
    public void onComplete(BitmapHolder bitmapHolder, Throwable e) {
        if (e == null) {
            if (presenter.mItemLoadedFuture != null) {
                // Locks on the future itself while marking it finished.
                synchronized (presenter.mItemLoadedFuture) {
                    presenter.mItemLoadedFuture.onFinished(true);
                }
            }

            if (presenter.mOnLoadedCallback != null) {
                presenter.mOnLoadedCallback.onComplete(bitmapHolder, e);
                // A supplied callback takes over completely, and the slide-based dispatch below is
                // skipped.
                return;
            }

            SlideModel slide = ((SlideshowModel) presenter.mModel).getSlide(0);
            if (slide != null) {
                // The shouldRecycle flag must match the slide kind. A video slide with a
                // non-recyclable bitmap, or an image slide with a recyclable one, reaches neither
                // view method.
                if ((slide.hasVideo()) && bitmapHolder.shouldRecycle) {
                    ((ConversationListCallbacks) presenter.mView).onVideoThumbnailLoaded(null, bitmapHolder.mBitmap);
                } else if (slide.hasImage() && !bitmapHolder.shouldRecycle) {
                    ((ConversationListCallbacks) presenter.mView).onImageLoaded(null, bitmapHolder.mBitmap);
                }
            }
        }
    }
}
