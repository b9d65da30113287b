/*
 * Drives the multi-choice action mode of the template delete screen. onCreateActionMode builds a
 * set of selected TextTemplate objects, seeding it from the initial values, which it uses as
 * indexes into the store's list. onItemCheckedStateChanged and updateSelection keep that set and
 * the counter text in step with row checks and the select-all box. The delete action removes the
 * selected templates from the store, clears the adapter's checks and finishes the mode;
 * onDestroyActionMode then closes the activity. The selection set exists only between create and
 * destroy, so the other callbacks need an active mode.
 */
package com.android.mms.ui;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashSet;

class TemplateDeleteCallback implements AbsListView.MultiChoiceModeListener {
    
    private Context mContext;

    /**
     * Row indexes to preselect when the mode opens; entries equal to -1 are skipped.
     */
    private long initialIds[];

    /**
     * Templates currently chosen for deletion; null before creation and after the mode is
     * destroyed.
     */
    private HashSet<TextTemplate> selectedItems;

    /**
     * Custom action bar view, inflated on the first create and reused if the mode is created
     * again.
     */
    private View actionBarView;

    final TextTemplatesDeleteActivity activity;
    
    public TemplateDeleteCallback(TextTemplatesDeleteActivity activity, Context context) {
        this.activity = activity;
        this.mContext = context;
        initialIds = new long[0];
    }

    public TemplateDeleteCallback(TextTemplatesDeleteActivity activity, Context context, long initial) {
        this.activity = activity;
        this.mContext = context;
        initialIds = new long[] {initial};
    }

    public TemplateDeleteCallback(TextTemplatesDeleteActivity activity, Context context, long[] initials) {
        this.activity = activity;
        this.mContext = context;
        initialIds = initials;
    }

    /**
     * Replaces the selection with either every store template or none, then refreshes the counter;
     * with all selected and 5 templates stored, the counter shows 5.
     */
    public void updateSelection(boolean isAllSelected) {
        selectedItems.clear();
        if (isAllSelected) {
            selectedItems.addAll(activity.templateStore.getTemplates());
        }
        int checkedCount = selectedItems.size();
        
        activity.selectedCounter.setText(mContext.getString(R.string.selected_templates_count, 
                Integer.toString(checkedCount)));

        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged mSelectedThreadIds=" + selectedItems);

    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onActionItemClicked ActionMode=" + mode
                + " MenuItem=" + item);
        switch (item.getItemId()) {
            case R.id.delete:
        		try{
	                // Row clicks and the select-all box are detached first, so no further
	                // selection changes arrive while deleting.
	                activity.getListView().setOnItemClickListener(null);
	                activity.deleteAllCheckBox.setOnClickListener(null);
	                // The set is copied into an array for the store call; an empty selection skips
	                // the store entirely.
	                if (selectedItems.size() > 0){
                        TextTemplate[] array = new TextTemplate[0];
                        array = selectedItems.toArray(array);
                        activity.templateStore.deleteTemplates(array);
	                }
	                activity.adapter.setAllChecked(false);
        		}catch(Exception e){
        			e.printStackTrace();
        		}
                // Exceptions above are only printed, so finishing still happens; finishing the
                // mode triggers onDestroyActionMode, which closes the activity.
                mode.finish();
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onCreateActionMode");
        MenuInflater inflater = activity.getMenuInflater();
        // A fresh set for each mode, because onDestroyActionMode nulls the previous one.
        selectedItems = new HashSet<TextTemplate>();
        ArrayList<TextTemplate> allTemplates = activity.templateStore.getTemplates();
        for (long initial: initialIds) {
            if (initial != -1) {
                MmsLog.debug("TextTemplatesDeleteActivity", "onCreateActionMode Add initial value=" + initial);
                // The initial value is used as a list index: a value of 2 selects the third
                // template in the store.
                TextTemplate item = allTemplates.get((int)initial);
                selectedItems.add(item);
            }
        }
        inflater.inflate(R.menu.conversation_multi_select_menu, menu);

        if (actionBarView == null) {
            actionBarView = LayoutInflater.from(activity).inflate(
                    R.layout.conversation_list_multi_select_actionbar, null);
        }
        mode.setCustomView(actionBarView);

        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onDestroyActionMode ActionMode=" + mode);
        selectedItems = null;
        // Leaving the action mode, whether by deleting or by backing out, always finishes the
        // delete activity.
        activity.finish();
    }

    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged ActionMode=" + mode
                + " position=" + position
                + " id=" + id
                + " checked=" + checked);

        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged mSelectedThreadIds=" + selectedItems);

        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged mListAdapter.getIsSelected()=" +
        		activity.adapter.getCheckedStates());

        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged mListAdapter.getIsSelectedValuesIsTrue()=" +
        		activity.adapter.getCheckedPositions());
        if (checked) {
            // The adapter's item id, which is the template's sortedId, is used here as an index
            // into the store list, so ids and list positions must line up; id 0 picks the first
            // template.
            selectedItems.add(activity.templateStore.getTemplates().get((int)id));
        } else {
            selectedItems.remove(activity.templateStore.getTemplates().get((int)id));
        }
        
        int checkedCount = selectedItems.size();

        activity.selectedCounter.setText(mContext.getString(R.string.selected_templates_count, 
                Integer.toString(checkedCount)));

        MmsLog.debug("TextTemplatesDeleteActivity", "onItemCheckedStateChanged mSelectedThreadIds=" + selectedItems);
        
        // Select-all is ticked only when the set size equals the store size: 4 of 4 ticks it, and
        // 3 of 4 clears it.
        if(checkedCount == activity.templateStore.getTemplates().size()){
        	activity.deleteAllCheckBox.setChecked(true);
        }else{
        	activity.deleteAllCheckBox.setChecked(false);
        }

    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onPrepareActionMode");
        // Sets a freshly inflated bar only when none was kept from onCreateActionMode.
        if (actionBarView == null) {
            mode.setCustomView((ViewGroup) LayoutInflater.from(activity).inflate(
                    R.layout.conversation_list_multi_select_actionbar, null));
        }
        return true;

    }

}
