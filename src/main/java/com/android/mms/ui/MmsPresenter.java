/*
 * Base class for presenters that show a media model in a Resettable view. The constructor
 * registers the presenter as a change observer on the model. Subclasses supply present, which
 * reports through a ResultCallback, and cancelBackgroundLoading.
 */
package com.android.mms.ui;

import android.content.Context;

import com.android.mms.model.MediaModel2;
import com.android.mms.model.ModelChangeListener;
import com.android.mms.util.ResultCallback;

public abstract class MmsPresenter implements ModelChangeListener {
    protected final Context mContext;
    protected Resettable mView;
    protected MediaModel2 mModel;

    public MmsPresenter(Context context, Resettable view, MediaModel2 model) {
        mContext = context;
        mView = view;
        mModel = model;
        // Registration happens in the constructor, so the model passed in must be non-null.
        mModel.registerModelChangedObserver(this);
    }

    public abstract void present(ResultCallback callback);
    public abstract void cancelBackgroundLoading();

    public Resettable getView() {
        return mView;
    }

    public void setView(Resettable view) {
        mView = view;
    }

    public MediaModel2 getModel() {
        return mModel;
    }

    public void setModel(MediaModel2 model) {
        // Swapping the model does not register on the new model or unregister from the old one.
        mModel = model;
    }
}
