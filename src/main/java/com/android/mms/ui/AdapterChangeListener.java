package com.android.mms.ui;

public interface AdapterChangeListener {
    public void onAdapterChanged(ConversationListAdapter adapter);
}
