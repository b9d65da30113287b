/*
 * Takes the number picked for the MMS delete limit, saves it through the activity's limit object,
 * and refreshes that preference's summary text.
 */
package com.android.mms.ui;

class SecondChoiceListener implements NumberSetListener {
    final MessagingPreferenceActivity activity;

    SecondChoiceListener(MessagingPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNumberSet(int limit) {
        activity.mmsDeleteLimit.setLimit(activity, limit);
        activity.updateMmsDeleteLimitSummary();
    }
}
