/*
 * Drives the conversation list's multiple-choice action mode. Creating the mode inflates its menu
 * and a custom action bar with a selected count. Preparing it switches the list to
 * CHOICE_MODE_MULTIPLE, shows the all-select bar and wires it to this object, and marks the
 * adapter busy. Every check change updates the count, selectedIds and the bar's checked state.
 * Menu actions receive a copy of the selected thread ids. Destroying the mode unchecks every row,
 * hides the bar, unhooks its listeners and restores normal list clicks. The host activity is cast
 * to ActionModeCallback on first use.
 */
package com.android.mms.ui;

import android.app.Activity;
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

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.HashSet;

/** Multi-select logic encapsulated in a class */
class ConversationMultiSelectCallback implements View.OnClickListener, AbsListView.MultiChoiceModeListener, ItemCheckListener {
		private static final String TAG = "ConversationListFragment";

		/**
		 * The views start out null and are looked up lazily, because the all-select bar may not be
		 * inflated yet.
		 */
		public ConversationMultiSelectCallback(ConversationListFragment fragemnt, MultiSelectListener listener) {
			fragment = fragemnt;
			host = null;
			allSelectView = null;
			allSelectCheckBox = null;
			actionItemHandler = listener;
		}
		
		/**
		 * Keeps the checkbox in step with the bar's checked state; other views are ignored.
		 */
		@Override
		public void onItemCheckedChanged(CheckableRelativeLayout view,
				boolean checked) {
			switch (view.getId()) {
			case R.id.all_selection_bar:
				allSelectCheckBox.setChecked(checked);
				break;

			default:
				break;
			}
			
		}

		/**
		 * The handler gets a copy, so it cannot change the tracked ids; after the mode is
		 * destroyed it gets an empty set. Returns false when there is no handler.
		 */
		@Override
		public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
			boolean returnValue = false;
			if (actionItemHandler != null) {
				HashSet<Long> idSet = (selectedIds == null ? new HashSet<Long>() : new HashSet<Long>(selectedIds)) ;
				returnValue = actionItemHandler.onActionItemSelected(mode, item, idSet);
			}
			return returnValue;
		}

		/**
		 * Turning the bar on checks every unchecked row. Turning it off clears rows only when all
		 * of them were checked; for example, with 5 rows all checked every row is cleared, while
		 * with 3 of 5 checked nothing changes.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.all_selection_bar:
				CheckableRelativeLayout selectionBar = (CheckableRelativeLayout)v;
				selectionBar.toggle();
				boolean isChecked = selectionBar.isChecked();
				int listCount = fragment.getListAdapter().getCount();
				ListView listView = fragment.getListView();
				if (isChecked || listCount == listView.getCheckedItemCount()) {
					for (int i = 0; i < listCount; i++) {
						// Only rows whose state actually changes are touched, and
						// onItemCheckedStateChanged is called directly for each so selectedIds and
						// the count follow.
						if (listView.isItemChecked(i) != isChecked) {
							listView.setItemChecked(i, isChecked);
							onItemCheckedStateChanged(fragment.mActionMode, i, listView.getItemIdAtPosition(i), isChecked);
						}
					}
				}
				break;

			default:
				break;
			}
		}
		/**
		 * Returning false when there is no activity stops the mode from starting. selectedIds
		 * begins empty here, the action bar view is inflated once and reused across modes, and the
		 * list setup is left to onPrepareActionMode.
		 */
		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return false;
			}
			MenuInflater inflater = activity.getMenuInflater();
			selectedIds = new HashSet<Long>();
			inflater.inflate(R.menu.conversation_multi_select_menu, menu);
			if (actionBarView == null) {
				actionBarView = LayoutInflater.from(activity).inflate(R.layout.conversation_list_multi_select_actionbar, null);
				countView = (TextView)actionBarView.findViewById(R.id.selected_conv_count);
			}
			mode.setCustomView(actionBarView);
			onPrepareActionMode(mode, menu);
			return true;
		}
		/**
		 * Rows are unchecked before selectedIds is cleared, so each removal still reaches the set.
		 * At the end the new-message button is shown only when the app is the default SMS app.
		 */
		@Override
		public void onDestroyActionMode(ActionMode mode) {
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			if (host == null) {
				MmsLog.verbose(TAG, "mFragemeActionModeListener is null in onDestroyActionMode(ActionMode)");
				// A host activity that is not an ActionModeCallback leaves host null; the failure
				// is logged and the cast is tried again on the next call.
				try {
					host = (ActionModeCallback)activity;
					host.destroyActionMode(mode);
				} catch (Exception e) {
					if (e instanceof ClassCastException) {
						MmsLog.error(TAG, "ClassCastException", e);
					} else {
						MmsLog.error(TAG, "Unexpected exception", e);
					}
				}
			} else {
				host.destroyActionMode(mode);
			}
			if (fragment.listAdapter == null) {
				fragment.listAdapter = (ConversationListAdapter) fragment.getListAdapter();
				// Unregistering an observer that was never registered throws
				// IllegalStateException, so it is ignored before registering, which leaves exactly
				// one registration.
				try {
					fragment.listAdapter.unregisterDataSetObserver(fragment.adapterObserver);
				} catch (IllegalStateException ise) {
					// ignore this exception
				}
				fragment.listAdapter.registerDataSetObserver(fragment.adapterObserver);
			}
			int adapterCount = fragment.listAdapter.getCount();
			ListView listView = fragment.getListView();
			for (int i = 0; i < adapterCount; i++) {
				if (listView.isItemChecked(i)) {
					listView.setItemChecked(i, false);
					onItemCheckedStateChanged(mode, i, listView.getItemIdAtPosition(i), false);
				}
			}
			if (allSelectView == null) {
				// The first call inflates the ViewStub; once it is inflated the stub can no longer
				// be found, so the view is looked up by its own id.
				ViewStub stub = (ViewStub) activity.findViewById(R.id.conversation_list_fragment_viewstub);
				if (stub == null) {
					allSelectView = activity.findViewById(R.id.conversation_list_fragment_view_all_select);
				} else {
					allSelectView = stub.inflate();
				}
			}
			allSelectView.setVisibility(View.GONE);
			if (selectionBar == null) {
				selectionBar = (CheckableRelativeLayout)allSelectView.findViewById(R.id.all_selection_bar);
			}
			if (allSelectCheckBox == null) {
				allSelectCheckBox = (CheckBox)allSelectView.findViewById(R.id.all_select_togglebutton);
			}
			// The bar's listeners are removed so clicks outside the mode do nothing.
			selectionBar.setOnClickListener(null);
			selectionBar.setItemCheckListener(null);
			selectedIds = null;
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
			listView.setLongClickable(true);
			fragment.listAdapter.clearBusy();
			fragment.mActionMode = null;
			boolean isDefaultApp = MmsConfig.isDefaultSmsApp(MmsApp.getInstance().getApplicationContext());
			fragment.setNewMessageButtonVisible(isDefaultApp);
		}
		/**
		 * The count comes from the list's checked count, and the thread id comes from the row's
		 * _ID column. The bar is checked only when every row is checked and the list is not empty;
		 * 4 of 4 checks it, while 0 of 0 does not.
		 */
		@Override
		public void onItemCheckedStateChanged(ActionMode mode, int position,
				long id, boolean checked) {
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return;
			}
			MmsLog.debug(TAG, "onItemCheckedStateChanged...");
			final ListView listView = fragment.getListView();
			final int checkedCount = listView.getCheckedItemCount();
			countView.setText(Integer.toString(checkedCount));
			Cursor cursor = (Cursor)listView.getItemAtPosition(position);
			Long threadId = cursor.getLong(cursor.getColumnIndex(Threads._ID));
			if (checked) {
				// selectedIds is null outside the mode, and then only the count changes.
				if (selectedIds != null) {
					selectedIds.add(threadId);
				}
			} else {
				if (selectedIds != null) {
					selectedIds.remove(threadId);
				}
			}
			
			if (allSelectView == null) {
				ViewStub stub = (ViewStub) activity.findViewById(R.id.conversation_list_fragment_viewstub);
				if (stub == null) {
					allSelectView = activity.findViewById(R.id.conversation_list_fragment_view_all_select);
				} else {
					allSelectView = stub.inflate();
				}
			}
			allSelectView.setVisibility(View.VISIBLE);
			if (selectionBar == null) {
				selectionBar = (CheckableRelativeLayout)allSelectView.findViewById(R.id.all_selection_bar);
			}
			if (allSelectCheckBox == null) {
				allSelectCheckBox = (CheckBox)allSelectView.findViewById(R.id.all_select_togglebutton);
			}
			if (fragment.listAdapter == null) {
				fragment.listAdapter = (ConversationListAdapter) fragment.getListAdapter();
				try {
					fragment.listAdapter.unregisterDataSetObserver(fragment.adapterObserver);
				} catch (IllegalStateException ise) {
					// ignore this exception
				}
				fragment.listAdapter.registerDataSetObserver(fragment.adapterObserver);
			}
			if (fragment.listAdapter.getCount() == checkedCount && fragment.listAdapter.getCount() > 0) {
				selectionBar.setChecked(true);
			} else {
				selectionBar.setChecked(false);
			}
		}
		@Override
		public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
			Activity activity = fragment.getActivity();
			if (activity == null) {
				return false;
			}
			// The host's prepare runs first, then the list is set up for multiple choice.
			if (host == null) {
				try {
					host = (ActionModeCallback)activity;
					host.prepareActionMode(mode, menu);
				} catch (Exception e) {
					if (e instanceof ClassCastException) {
						MmsLog.error(TAG, "ClassCastException", e);
					} else {
						MmsLog.error(TAG, "Unexpected exception", e);
					}
				}
			} else {
				host.prepareActionMode(mode, menu);
			}
			ListView listView = fragment.getListView();
			listView.setLongClickable(false);
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
			if (allSelectView == null) {
				ViewStub stub = (ViewStub) activity.findViewById(R.id.conversation_list_fragment_viewstub);
				if (stub == null) {
					allSelectView = activity.findViewById(R.id.conversation_list_fragment_view_all_select);
				} else {
					allSelectView = stub.inflate();
				}
			}
			allSelectView.setVisibility(View.VISIBLE);
			if (selectionBar == null) {
				selectionBar = (CheckableRelativeLayout)allSelectView.findViewById(R.id.all_selection_bar);
			}
			if (allSelectCheckBox == null) {
				allSelectCheckBox = (CheckBox)allSelectView.findViewById(R.id.all_select_togglebutton);
			}
			selectionBar.setOnClickListener(this);
			selectionBar.setItemCheckListener(this);
			if (fragment.listAdapter == null) {
				fragment.listAdapter = (ConversationListAdapter) fragment.getListAdapter();
				try {
					fragment.listAdapter.unregisterDataSetObserver(fragment.adapterObserver);
				} catch (IllegalStateException ise) {
					// ignore this exception
				}
				fragment.listAdapter.registerDataSetObserver(fragment.adapterObserver);
			}
			if (fragment.listAdapter.getCount() == listView.getCheckedItemCount()) {
				selectionBar.setChecked(true);
			} else {
				selectionBar.setChecked(false);
			}
			// Paired with clearBusy in onDestroyActionMode.
			fragment.listAdapter.markBusy();
			// When onCreateActionMode has not set actionBarView, a custom view is inflated here
			// and only its count view is kept.
			if (actionBarView == null) {
				ViewGroup view = (ViewGroup)LayoutInflater.from(activity).inflate(R.layout.conversation_list_multi_select_actionbar, null);
				mode.setCustomView(view);
				countView = (TextView)view.findViewById(R.id.selected_conv_count);
			}
			countView.setText(Integer.toString(listView.getCheckedItemCount()));
			return true;
		}

		final ConversationListFragment fragment;
		private View actionBarView;
		private TextView countView;
		private ActionModeCallback host;
		private MultiSelectListener actionItemHandler;
		private View allSelectView;
		private CheckBox allSelectCheckBox;
		private CheckableRelativeLayout selectionBar;
		/**
		 * Non-null only between onCreateActionMode and onDestroyActionMode.
		 */
		private HashSet<Long> selectedIds;
	}
