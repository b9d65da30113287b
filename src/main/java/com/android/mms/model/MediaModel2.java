package com.android.mms.model;

import android.view.View;

import java.util.ArrayList;

/**
 * Root of the slideshow models. It keeps the listeners told of changes and the view that shows
 * the model in the composer (set by ItemViewFactory, cleared when the view is recycled).
 */
public abstract class MediaModel2 {
    private final ArrayList<ModelChangeListener> mListeners = new ArrayList<ModelChangeListener>();
    private View mView;

    public void registerModelChangedObserver(ModelChangeListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterModelChangedObserver(ModelChangeListener listener) {
        mListeners.remove(listener);
    }

    public void unregisterListeners() {
        mListeners.clear();
    }

    /**
     * Listeners are called on a copy, so one may unregister itself while being told.
     */
    protected void notifyModelChanged(boolean dataChanged) {
        for (ModelChangeListener listener : new ArrayList<ModelChangeListener>(mListeners)) {
            listener.onModelChanged(this, dataChanged);
        }
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    /**
     * Drops the link to the view; the content of the model stays.
     */
    public void recycle() {
        mView = null;
    }
}
