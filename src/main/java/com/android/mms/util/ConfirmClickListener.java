/*
 * Dialog click handler that passes its stored collection to the callback only when the positive
 * button is pressed; any other button does nothing, and a null callback is skipped.
 */
package com.android.mms.util;

import android.content.DialogInterface;

import java.util.Collection;

final class ConfirmClickListener implements DialogInterface.OnClickListener {

    final IdCollectionCallback callback;
    final Collection items;

    ConfirmClickListener(IdCollectionCallback callback, Collection items) {
        this.callback = callback;
        this.items = items;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                if (callback != null) {
                    callback.onIdsSelected(items);
                }
                break;

        }
    }

}
