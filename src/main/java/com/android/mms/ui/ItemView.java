/*
 * Common contract for composer attachment views that keep a content model and an attached
 * slideshow, released through onDispatch.
 */
package com.android.mms.ui;

import com.android.mms.model.Model;
import com.android.mms.model.SlideshowModel;

public interface ItemView {
    public void onDispatch();

    public Model getModel();
    public void setModel(Model model);
    public void attachSlideshowModel(SlideshowModel slideshowModel);
}
