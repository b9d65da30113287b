package com.android.mms.ui;

/**
 * Cancel button of a composer item: posts the item's code (13 audio, 14 image, 15 video) to the
 * handler of the composer's host, which removes the focused attachment.
 */
class ItemClickListener implements CancelListener {
    final ComposerItemLayout layout;
    final int what;

    ItemClickListener(ComposerItemLayout layout, int what) {
        this.layout = layout;
        this.what = what;
    }

    @Override
    public void onCancel() {
        layout.mHandler.sendEmptyMessage(what);
    }
}
