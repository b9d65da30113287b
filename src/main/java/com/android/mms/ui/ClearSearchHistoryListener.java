/*
 * Dialog button handler that erases the app's recent search suggestions and then closes the
 * dialog, whichever button was pressed.
 */
package com.android.mms.ui;

import android.content.DialogInterface;
import android.provider.SearchRecentSuggestions;

import com.android.mms.MmsApp;

class ClearSearchHistoryListener implements DialogInterface.OnClickListener {
    final MessagingPreferenceActivity activity;

    ClearSearchHistoryListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        //clear history
        SearchRecentSuggestions suggestions = ((MmsApp) activity.getApplication())
                                                .getRecentSuggestions();
        // The application may return no suggestions provider, and then only the dismiss below
        // runs.
        if (suggestions != null) {
            suggestions.clearHistory();
        }
        dialog.dismiss();
    }
}
