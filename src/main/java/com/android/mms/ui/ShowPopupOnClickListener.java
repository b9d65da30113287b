package com.android.mms.ui;

import android.view.View;

class ShowPopupOnClickListener implements View.OnClickListener {
    final ConversationListFragment fragment;
    final DropdownSpinnerAdapter adapter;

    ShowPopupOnClickListener(final ConversationListFragment owner, final DropdownSpinnerAdapter a) {
        fragment = owner;
        adapter = a;
    }

    @Override
    public void onClick(View v) {

        if (adapter.getCount() > 0) {
            fragment.groupSpinner.show();
        }
    }
}
