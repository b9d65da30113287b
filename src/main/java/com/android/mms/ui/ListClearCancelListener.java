/*
 * When its dialog is cancelled, logs the event and empties the list it was given, which the caller
 * also holds.
 */
package com.android.mms.ui;

import android.content.DialogInterface;

import java.util.ArrayList;

final class ListClearCancelListener implements DialogInterface.OnCancelListener {
        final ArrayList item;
        ListClearCancelListener(ArrayList item) {
            this.item = item;
        }
        @Override
        public void onCancel(DialogInterface arg0) {
            MessageUtils.log("onCancel");
            item.clear();
        }
      }
