/*
 * Takes a snapshot of one suggestion cursor row, read by fixed column positions. The query's
 * projection must therefore list name, number, type, label, contact id, data id, photo URI and
 * status in exactly that order.
 */
package com.android.mms.chips;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.Locale;

public class RecipientCursorRow {
   public final int type;
   public final String label;
   public final long contactId;
   public final long dataId;
   public final String photoUri;
   public final int status;
   public final boolean isFrequent;
   public final String number;
   public final String displayName;

   public RecipientCursorRow(Cursor data, boolean frequent) {
      this.displayName = data.getString(0);
      // Layout direction 1 is right-to-left. In that case spaces are stripped from the number, so
      // "+1 555 0100" becomes "+15550100", and the number column must not be null.
      if (TextUtils.getLayoutDirectionFromLocale(Locale.getDefault()) == 1) {
         this.number = data.getString(1).replace(" ", "");
      } else {
         this.number = data.getString(1);
      }

      this.type = data.getInt(2);
      this.label = data.getString(3);
      this.contactId = data.getLong(4);
      this.dataId = data.getLong(5);
      this.photoUri = data.getString(6);
      this.status = data.getInt(7);
      this.isFrequent = frequent;
   }
}
