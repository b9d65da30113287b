package com.android.mms.ui;

import android.content.Context;

import com.android.mms.MmsApp;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.util.BitmapHolder;
import com.android.mms.util.MediaLoadCallback;
import com.android.mms.util.ResultCallback;

/**
 * Shows the picture or the video frame of a slideshow's first slide as the thumbnail of its
 * message. The thumbnail goes to the callback given to present, or else to the view.
 */
public class MmsThumbnailPresenter extends MmsPresenter {
    MediaLoadCallback mItemLoadedFuture;
    ResultCallback<BitmapHolder> mOnLoadedCallback;
    private final ThumbnailLoadCallback mThumbnailLoadCallback = new ThumbnailLoadCallback(this);

    public MmsThumbnailPresenter(Context context, Resettable view, MediaModel2 model) {
        super(context, view, model);
    }

    @Override
    public void present(ResultCallback callback) {
        mOnLoadedCallback = callback;
        SlideModel slide = ((SlideshowModel) mModel).getSlide(0);
        if (slide != null && slide.hasImage()) {
            mItemLoadedFuture = MmsApp.getInstance().getSecondaryCacheManager().loadThumbnail(
                    slide.getImage().getUri(), false, mThumbnailLoadCallback);
        } else if (slide != null && slide.hasVideo()) {
            mItemLoadedFuture = MmsApp.getInstance().getSecondaryCacheManager().loadThumbnail(
                    slide.getVideo().getUri(), true, mThumbnailLoadCallback);
        }
    }

    @Override
    public void cancelBackgroundLoading() {
        MmsApp.getInstance().getSecondaryCacheManager().detachCallback(mThumbnailLoadCallback);
        mItemLoadedFuture = null;
    }

    @Override
    public void onModelChanged(MediaModel2 model, boolean dataChanged) {
        if (dataChanged) {
            present(mOnLoadedCallback);
        }
    }
}
