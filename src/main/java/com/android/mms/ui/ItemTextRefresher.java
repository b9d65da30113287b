package com.android.mms.ui;

import android.os.Handler;
import android.os.Looper;

import com.android.mms.model.MediaModel2;
import com.android.mms.model.ModelChangeListener;
import com.android.mms.model.SlideshowModel;

/**
 * Refreshes the text view when a slideshow's slide count changes to exactly one. Other model types
 * and unchanged counts are ignored.
 */
class ItemTextRefresher implements ModelChangeListener {
	
	/**
	 * The text view to refresh.
	 */
	final ItemTextView textView;
	
    private Handler handler;
    
    /**
     * The slide count seen last time.
     */
    private int lastSize;
	
	public ItemTextRefresher(ItemTextView textView, int size) {
		this.textView = textView;
		this.lastSize = size;
		// The handler is bound to the main looper, so the refresh runs on the UI thread whatever
		// thread reports the change.
		handler = new Handler(Looper.getMainLooper());
	}

	@Override
	public void onModelChanged(MediaModel2 model, boolean dataChanged) {
		if (model instanceof SlideshowModel) {
			int size = ((SlideshowModel) model).size();
			if (lastSize != size) {
				/// the slide count changed
				lastSize = size;
				if (size == 1) {
					/// only one slide is left, refresh the text on the main thread
					handler.post(new TextRefreshTask(this));
				}
			}
		}
	}

}
