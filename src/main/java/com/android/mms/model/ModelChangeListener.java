/*
 * Callback interface that receives a MediaModel2 and a flag when a model changes.
 */
package com.android.mms.model;

public interface ModelChangeListener {
    void onModelChanged(MediaModel2 mediaModel2, boolean b);
}
