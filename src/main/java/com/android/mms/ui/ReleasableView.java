package com.android.mms.ui;

import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideshowModel;

/**
 * A view containing a reference to a model and be releasable,
 * typically with an explicit call to a recycle method.
 *
 */
public interface ReleasableView {
	
	public void setModel(MediaModel2 model);
	
	public void setModelList(SlideshowModel model);
	
	public MediaModel2 getModel();
	
    /**
     * Called by ItemViewFactory.releaseView after the view's model has been recycled.
     */
    public void recycle();

}
