/*
 * Takes the number picked for the SMS delete limit, stores it through the activity's limit object,
 * and refreshes that preference's summary text.
 */
package com.android.mms.ui;

class FirstChoiceListener implements NumberSetListener {
    final MessagingPreferenceActivity activity;

    FirstChoiceListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNumberSet(int limit) {
        activity.smsDeleteLimit.setLimit(activity, limit);
        activity.updateSmsDeleteLimitSummary();
    }
}
