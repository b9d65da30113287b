/*
 * Builds the editor view for each kind of slideshow media model and tears such views down again.
 * createItemView picks a view class by the model's runtime type, wires the panel's listeners, and
 * links view and model both ways. For slide dividers it also records the slide's index. clearViews
 * walks a view tree, calls releaseView on each child before recursing into it, then removes the
 * children. releaseView strips listeners and the background, recycles a ReleasableView together
 * with its model, and drops the drawing cache.
 */
package com.android.mms.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.TextModel;
import com.android.mms.model.VideoModel;
import com.teltario.message.R;

public class ItemViewFactory {

    public static View createItemView(ComposerItemLayout displayPanel,
            ComposerEventListener listener,
            SlideshowModel list, SlideModel slide, MediaModel2 model) {
        View v = null;
        // A model that matches none of these types gets an IllegalArgumentException.
        if (model instanceof ImageModel) {
            v = new EditableImageView(displayPanel.getContext());
            v.setOnCreateContextMenuListener(displayPanel.getContextMenuListener());
        } else if (model instanceof VideoModel) {
            v = new VideoItemView(displayPanel.getContext());
            v.setOnCreateContextMenuListener(displayPanel.getContextMenuListener());
        } else if (model instanceof TextModel) {
            // The text item is inflated from a layout rather than constructed. It receives the
            // panel's text watcher and key listener, the event listener and the slide it belongs
            // to.
            ItemTextView itemTxt = (ItemTextView) LayoutInflater.from(
                    displayPanel.getContext()).inflate(
                    R.layout.item_text_view, null);
            itemTxt.setTextWatcher(displayPanel.getTextWatcher());
            itemTxt.setEventListener(listener);
            itemTxt.setSlide(slide);
            itemTxt.setOnKeyListener(displayPanel.getKeyListener());
            v = itemTxt;
        } else if (model instanceof SlideModel) {
            ItemDividerLayout divider = new ItemDividerLayout(displayPanel.getContext());
            divider.setBackgroundColor(Color.WHITE);
            v = divider;
        } else if (model instanceof AudioModel) {
            v = new AudioItemView(displayPanel.getContext());
            v.setOnCreateContextMenuListener(displayPanel.getContextMenuListener());
        } else {
            throw new IllegalArgumentException("model is not a supported type");
        }

        // Every created view must implement ReleasableView, otherwise a RuntimeException is
        // thrown, so a new view type has to implement that interface.
        if (v != null && v instanceof ReleasableView) {
            ((ReleasableView) v).setModelList(list);
            ((ReleasableView) v).setModel(model);
            // The model also points back at its view. VideoItemView.recycle clears this link.
            model.setView(v);
            if (v instanceof ItemDividerLayout) {
                // Linear scan by identity: if the model is the third slide, the page index becomes
                // 2. If it is not in the list, no index is set.
                int nums = list.size();
                for (int i = 0; i < nums; ++ i) {
                    if (model == list.getSlide(i)) {
                        ((ItemDividerLayout) v).setPageIndex(i);
                        break;
                    }
                }
            }
        } else {
            throw new RuntimeException("cannot create a item view");
        }

        return v;
    }

	public static void clearViews(ViewGroup viewGroup) {
		int viewCount = viewGroup.getChildCount();
		// Children are only released here, not removed, so the count read above stays valid
		// through the loop.
		for (int i = 0; i < viewCount; i++) {
			View view = viewGroup.getChildAt(i);
			releaseView(view);
			if (view instanceof ViewGroup) {
				/// recursive call to handle children
				clearViews((ViewGroup)view);
			}
		}
		// Any failure from removeAllViews is swallowed.
		try {
			/// remove the children
			viewGroup.removeAllViews();
		} catch(Throwable t) {
			/// ignored
		}
	}

	/**
	 * Each listener reset sits in its own try block, so one failure does not skip the rest.
	 */
	public static void releaseView(View view) {

    	try {
    		/// Reset listeners on the view
    		view.setOnClickListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}

    	try {
    		view.setOnCreateContextMenuListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
    	
    	try {
    		view.setOnFocusChangeListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
    	
    	try {
    		view.setOnKeyListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
    	
    	try {
    		view.setOnLongClickListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
		
    	try {
    		view.setOnClickListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
		
    	try {
    		view.setOnTouchListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
		
    	try {
    		view.setOnCreateContextMenuListener(null);
    	} catch(Throwable t) {
    		/// ignored
    	}
		
		try {
			view.setOnGenericMotionListener(null);
		} catch(Throwable t) {
			/// ignored
		}
    	
		// Clearing the background drawable's callback stops it from pointing back at this view.
		Drawable drawable = view.getBackground();
		if (drawable != null) {
			drawable.setCallback(null);
		}
		view.setBackground(null);

    	/// recycle the view
    	if (view instanceof ReleasableView) {
    		// The model is recycled first, then the view. VideoItemView.recycle also clears the
    		// model's link back to the view.
    		ReleasableView listItem = ((ReleasableView)view);
            // Recycle the model as well as the view.
        	MediaModel2 model = listItem.getModel();        	
            if (model != null) {
                model.recycle();
            }            
            listItem.recycle();
    	}

		/// release the drawing cache
		view.destroyDrawingCache();    	
	}
}
