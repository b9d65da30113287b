/*
 * Runs on the UI thread through the container's post. It builds a layer for each overlay view and
 * starts all five animations in the same pass, so the lines stay in step with the circle. Only the
 * circle view gets a hardware layer type before buildLayer.
 */
package com.teltario.doitlater;

import android.view.View;

class StartAnimationsTask implements Runnable {
    final ScreenshotAnimation owner;
    StartAnimationsTask(ScreenshotAnimation owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.circleView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        owner.circleView.buildLayer();
        owner.circleView.startAnimation(owner.circleAnim);
        owner.topLine.buildLayer();
        owner.topLine.startAnimation(owner.topLineAnim);
        owner.bottomLine.buildLayer();
        owner.bottomLine.startAnimation(owner.bottomLineAnim);
        owner.leftLine.buildLayer();
        owner.leftLine.startAnimation(owner.leftLineAnim);
        owner.rightLine.buildLayer();
        owner.rightLine.startAnimation(owner.rightLineAnim);
    }
}
