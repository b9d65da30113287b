package com.android.mms.ui;

import android.content.res.Resources;
import android.database.Cursor;
import android.provider.Telephony.Threads;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.teltario.message.R;

import java.util.HashSet;

/**
 * Runs the multi-select action mode: the selected count, the set of checked thread ids, and a
 * select-all bar shown above the list.
 */
class MultiSelectCallback implements View.OnClickListener, AbsListView.MultiChoiceModeListener,
        ItemCheckListener {

    final ConversationList mConversationList;
    private TextView mSelectedCountView;
    private View mActionBarView;
    /**
     * Holds thread _ID values read from the cursor. It is null outside action mode, so checks made
     * then are not recorded.
     */
    private HashSet<Long> mCheckedIds;
    private CheckableRelativeLayout mAllSelectionBar;
    private View mSelectAllContainer;
    private CheckBox mSelectAllToggle;
    private MultiSelectListener mActionHandler;

    public MultiSelectCallback(ConversationList conversationList,
            MultiSelectListener handler) {
        mConversationList = conversationList;
        mSelectAllContainer = null;
        mSelectAllToggle = null;
        mActionHandler = handler;
    }

    @Override
    public void onItemCheckedChanged(CheckableRelativeLayout v, boolean isChecked) {
        // Keeps the select-all checkbox matching the bar's checked state.
        switch (v.getId()) {
            case R.id.all_selection_bar:
                mSelectAllToggle.setChecked(isChecked);
                break;
        }
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        // The handler gets a copy, so later selection changes leave its set alone. It gets an
        // empty set when no mode is active.
        boolean handled = (mActionHandler != null)
            ? mActionHandler.onActionItemSelected(mode, item, mCheckedIds == null ? new HashSet<Long>() :
                        new HashSet<Long>(mCheckedIds))
            : false;
        return handled;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_selection_bar:
                CheckableRelativeLayout layer = (CheckableRelativeLayout) v;
                layer.toggle();
                boolean isChecked = layer.isChecked();
                int count = mConversationList.getListAdapter().getCount();
                ListView mListView = mConversationList.getListView();
                // Checking the bar checks every row. Unchecking clears rows only when all of them
                // are checked.
                if (isChecked || count == mListView.getCheckedItemCount()) {
                    for (int position = 0; position < count; position++) {
                        boolean checkState = mListView.isItemChecked(position);
                        // Only rows whose state differs are changed. The state-change callback is
                        // called directly so the count and id set follow each change.
                        if (checkState != isChecked) {
                            mListView.setItemChecked(position, isChecked);
                            onItemCheckedStateChanged(mConversationList.mActionMode, position,
                                    mListView.getItemIdAtPosition(position), isChecked);
                        }
                    }
                }
                break;
        }
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MenuInflater inflater = mConversationList.getMenuInflater();

        // Each action mode starts with an empty id set.
        mCheckedIds = new HashSet<Long>();

        // inflate your menu
        if (MmsConfig.isDarkModeEnabled(mConversationList)) {
            inflater.inflate(R.menu.conversation_multi_select_menu_dark, menu);
        } else {
            inflater.inflate(R.menu.conversation_multi_select_menu, menu);
        }

        // The custom action bar view is inflated once and reused by later modes.
        if (mActionBarView == null) {
            mActionBarView = LayoutInflater.from(mConversationList.getActivity())
                    .inflate(R.layout.conversation_list_multi_select_actionbar, null);

            mSelectedCountView = (TextView)mActionBarView.findViewById(R.id.selected_conv_count);

            if (mSelectedCountView != null && MmsConfig.isDarkModeEnabled(mConversationList)) {
                Resources res = mConversationList.getResources();
                int rescolor = res.getColor(R.color.asus_messaging_action_bar_menu_text_color_dark);
                mSelectedCountView.setTextColor(rescolor);
            }
        }

        mode.setCustomView(mActionBarView);

        ListView mListView = mConversationList.getListView();

        // Long-click is disabled while selecting and restored in onDestroyActionMode.
        mListView.setLongClickable(false);

        mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);

        // On first use the select-all container comes from a ViewStub. Once inflated, the stub
        // leaves the hierarchy, so the container is then looked up by its own id.
        if (mSelectAllContainer == null) {
            ViewStub stub = (ViewStub) mConversationList.findViewById(R.id.conversation_list_screen_viewstub);
            if (stub == null) {
                mSelectAllContainer = (View) mConversationList
                        .findViewById(R.id.conversation_list_screen_view_all_select);
            } else {
                mSelectAllContainer = stub.inflate();
            }
        }
        mSelectAllContainer.setVisibility(View.VISIBLE);

        if (mAllSelectionBar == null) {
            mAllSelectionBar = (CheckableRelativeLayout) mSelectAllContainer
                    .findViewById(R.id.all_selection_bar);
            if (MmsConfig.isDarkModeEnabled(mConversationList)) {
                mAllSelectionBar.setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
            }
        }

        if (mSelectAllToggle == null) {
            mSelectAllToggle = (CheckBox) mSelectAllContainer
                    .findViewById(R.id.all_select_togglebutton);
        }
        mAllSelectionBar.setOnClickListener(this);
        mAllSelectionBar.setItemCheckListener(this);
        if (mConversationList.mListAdapter == null) {
            mConversationList.mListAdapter = (ConversationListAdapter) mConversationList
                    .getListAdapter();
        }
        // The bar starts checked only when every row is already checked and the list is not empty.
        if ((mConversationList.mListAdapter.getCount() == mListView.getCheckedItemCount())
                && (mConversationList.mListAdapter.getCount() > 0)) {
            mAllSelectionBar.setChecked(true);
        } else {
            mAllSelectionBar.setChecked(false);
        }

        // The adapter is marked busy for the whole mode and cleared in onDestroyActionMode.
        mConversationList.mListAdapter.markBusy();

        if (mActionBarView == null) {
            ViewGroup customView = (ViewGroup) LayoutInflater.from(mConversationList.getActivity())
                    .inflate(R.layout.conversation_list_multi_select_actionbar, null);

            mode.setCustomView(customView);

            mSelectedCountView = (TextView) customView.findViewById(R.id.selected_conv_count);
            if (mSelectedCountView != null && MmsConfig.isDarkModeEnabled(mConversationList)) {
                Resources res = mConversationList.getResources();
                int rescolor = res.getColor(R.color.asus_messaging_action_bar_menu_text_color_dark);
                mSelectedCountView.setTextColor(rescolor);
            }
        }

        // Rows may already be checked when the mode opens, so the count is shown right away.
        mSelectedCountView.setText(Integer.toString(mListView.getCheckedItemCount()));
        return true;
    }

    // Called when the user exits the action mode
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        if (mConversationList.mListAdapter == null) {
            mConversationList.mListAdapter = (ConversationListAdapter) mConversationList
                    .getListAdapter();
        }
        int count = mConversationList.mListAdapter.getCount();
        ListView mListView = mConversationList.getListView();
        // Unchecks and reports each checked row while mCheckedIds still exists. This runs before
        // the set is dropped below.
        for (int position = 0; position < count; position++) {
            boolean isChecked = mListView.isItemChecked(position);
            if (isChecked) {
                mListView.setItemChecked(position, false);
                onItemCheckedStateChanged(mode, position, mListView.getItemIdAtPosition(position),
                        false);
            }
        }

        // Same lazy lookup as in onCreateActionMode, because any callback may be the first to need
        // the container.
        if (mSelectAllContainer == null) {
            ViewStub stub = (ViewStub) mConversationList.findViewById(R.id.conversation_list_screen_viewstub);
            if (stub == null) {
                mSelectAllContainer = (View) mConversationList
                        .findViewById(R.id.conversation_list_screen_view_all_select);
            } else {
                mSelectAllContainer = stub.inflate();
            }
        }
        mSelectAllContainer.setVisibility(View.GONE);

        if (mAllSelectionBar == null) {
            mAllSelectionBar = (CheckableRelativeLayout) mSelectAllContainer
                    .findViewById(R.id.all_selection_bar);
            if (MmsConfig.isDarkModeEnabled(mConversationList)) {
                mAllSelectionBar.setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
            }
        }

        if (mSelectAllToggle == null) {
            mSelectAllToggle = (CheckBox) mSelectAllContainer
                    .findViewById(R.id.all_select_togglebutton);
        }

        // Detached so the bar does nothing outside the mode.
        mAllSelectionBar.setOnClickListener(null);
        mAllSelectionBar.setItemCheckListener(null);

        mCheckedIds = null;

        mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
        mListView.setLongClickable(true);

        mConversationList.mListAdapter.clearBusy();
        // Clearing this lets swipes in ListTouchListener work again, since that listener ignores
        // touches while a mode is set.
        mConversationList.mActionMode = null;
        mConversationList.setFabVisible(mConversationList.mPrivateModeActive);
    }

    // Called when an item is checked or unchecked during selection mode
    @Override
    public void onItemCheckedStateChanged(ActionMode mode,
                                          int position, long id, boolean checked) {
        // Set the CAB title according to total checked items
        ListView mListView = mConversationList.getListView();
        // Read after the list has applied the change, so the count includes this row.
        int count = mListView.getCheckedItemCount();
        mSelectedCountView.setText(Integer.toString(count));
        Cursor cursor = (Cursor)mListView.getItemAtPosition(position);
        // Each list item must be a Cursor with a Threads._ID column.
        long mId = cursor.getLong(cursor.getColumnIndex(Threads._ID));

        if (checked) {
            if (mCheckedIds != null) {
                mCheckedIds.add(mId);
            }
        } else if (mCheckedIds != null) {
            mCheckedIds.remove(mId);
        }

        if (mSelectAllContainer == null) {
            ViewStub stub = (ViewStub) mConversationList.findViewById(R.id.conversation_list_screen_viewstub);
            if (stub == null) {
                mSelectAllContainer = (View) mConversationList
                        .findViewById(R.id.conversation_list_screen_view_all_select);
            } else {
                mSelectAllContainer = stub.inflate();
            }
        }
        mSelectAllContainer.setVisibility(View.VISIBLE);

        if (mAllSelectionBar == null) {
            mAllSelectionBar = (CheckableRelativeLayout) mSelectAllContainer
                    .findViewById(R.id.all_selection_bar);
            if (MmsConfig.isDarkModeEnabled(mConversationList)) {
                mAllSelectionBar.setBackgroundResource(R.drawable.asus_conversation_list_item_selector_dark);
            }
        }

        if (mSelectAllToggle == null) {
            mSelectAllToggle = (CheckBox) mSelectAllContainer
                    .findViewById(R.id.all_select_togglebutton);
        }
        if (mConversationList.mListAdapter == null) {
            mConversationList.mListAdapter = (ConversationListAdapter) mConversationList
                    .getListAdapter();
        }

        // The bar shows checked exactly when the checked count equals the adapter's row count.
        if (mConversationList.mListAdapter.getCount() == count) {
            mAllSelectionBar.setChecked(true);
        } else {
            mAllSelectionBar.setChecked(false);
        }
    }

    // Called each time the action mode is shown. Always called after onCreateActionMode, but
    // may be called multiple times if the mode is invalidated.
    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true; // Return false if nothing is done
    }
}
