/*
 * Multi-select screen for deleting text templates. onCreate builds an adapter over the shared
 * TemplateStore's templates, restores which rows are checked, wires a select-all checkbox and
 * starts an action mode driven by TemplateDeleteCallback. Checked state lives in the adapter's
 * id-to-boolean map. Row clicks update that map and notify the callback, and onSaveInstanceState
 * writes the checked ids out as a long array for the next restore. The adapter must exist before
 * restoreCheckedState runs, and the callback that method creates must exist before
 * startActionMode.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mms.MmsApp;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TextTemplatesDeleteActivity extends BaseListActivity {

    /**
     * Assigned in restoreCheckedState together with the initial selection; null before that and
     * after onDestroy.
     */
    TemplateDeleteCallback actionModeCallback;

    TextTemplatesDeleteAdapter adapter;

    CheckBox deleteAllCheckBox;

    TextView selectedCounter;

    TemplateStore templateStore;

    /**
     * Chooses the initial selection from the saved instance state first, then the launching
     * intent's position and id extras, otherwise nothing. Each branch creates the action-mode
     * callback for that selection and sets the counter text; for example, a saved array of three
     * ids marks three rows and shows a count of "3".
     */
    private void restoreCheckedState(Bundle state) {
        // Restored ids are only ever marked checked; unchecked rows are simply absent from the
        // map.
        boolean predictCheckStatus = true;
        selectedCounter = ((TextView) findViewById(R.id.selected_counter));
        Intent intent = getIntent();
        MmsLog.debug("TextTemplatesDeleteActivity", "initialCheckStatus intent=" + intent);
        if (state != null) {
            long[] selectedItems = state.getLongArray("com.android.mms.ui.TextTemplatesDeleteActivity.selectedIds");
            // A saved state without the selected-ids array counts as an empty selection.
            if (selectedItems == null) {
                actionModeCallback = new TemplateDeleteCallback(this, this);
                String count = getString(R.string.selected_templates_count, Integer.toString(0));
                selectedCounter.setText(count);
            } else {
                for (long id : selectedItems) {
                    adapter.getCheckedStates().put(id, predictCheckStatus);
                }
                actionModeCallback = new TemplateDeleteCallback(this, this, selectedItems);
                String count = getString(R.string.selected_templates_count, String.valueOf(selectedItems.length));
                selectedCounter.setText(count);
            }
        } else if (intent != null && intent.getExtras() != null) {
            // Both extras default to -1, and the row is preselected only when neither is -1;
            // position is otherwise used only in the log.
            int position = intent.getExtras().getInt("position", -1);
            long id = intent.getExtras().getLong("id", -1);
            MmsLog.debug("TextTemplatesDeleteActivity", "initialCheckStatus intent position=" + position + " id=" + id);
            if (position != -1 && id != -1) {
                adapter.getCheckedStates().put(id, predictCheckStatus);
                actionModeCallback = new TemplateDeleteCallback(this, this, id);
                String count = getString(R.string.selected_templates_count, Integer.toString(1));
                selectedCounter.setText(count);
            } else {
                actionModeCallback = new TemplateDeleteCallback(this, this);
                String count = getString(R.string.selected_templates_count, Integer.toString(0));
                selectedCounter.setText(count);
            }
        } else {
            actionModeCallback = new TemplateDeleteCallback(this, this);
            String count = getString(R.string.selected_templates_count, Integer.toString(0));
            selectedCounter.setText(count);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsLog.debug("TextTemplatesDeleteActivity", "onCreate");
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_template_delete_list_activity);
        templateStore = TemplateStore.getInstance();
        // The adapter has to be created before restoreCheckedState, which writes into its
        // checked-state map.
        adapter = new TextTemplatesDeleteAdapter(templateStore.getTemplates(), this);
        getListView().setEmptyView(findViewById(R.id.empty));
        getListView().setAdapter(adapter);
        restoreCheckedState(savedInstanceState);
        deleteAllCheckBox = ((CheckBox) findViewById(R.id.delete_all));
        deleteAllCheckBox.setOnClickListener(new SelectAllClickListener(this));
        // Every branch of restoreCheckedState assigns actionModeCallback, so it is set by the time
        // the action mode starts here.
        getListView().startActionMode(actionModeCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MmsLog.debug("TextTemplatesDeleteActivity", "onDestroy");
        templateStore = null;
        actionModeCallback = null;
        adapter = null;
        // The checkbox reference is not nulled above, so this call still works after the other
        // fields are cleared.
        deleteAllCheckBox.setOnClickListener(null);
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MmsLog.debug("TextTemplatesDeleteActivity", "onListItemClick position=" + position + " id=" + id);
        // The row's holder comes from the view tag; a row without a holder or checkbox ignores the
        // click.
        DeleteItemViewHolder holder = (DeleteItemViewHolder) v.getTag();
        if (holder != null && holder.checkBox != null) {
            // The checkbox is toggled first so that the map and the callback both get the new
            // state; the callback is passed null for the action mode.
            holder.checkBox.setChecked(!holder.checkBox.isChecked());
            adapter.getCheckedStates().put(id, holder.checkBox.isChecked());
            actionModeCallback.onItemCheckedStateChanged(null, position, id, holder.checkBox.isChecked());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MmsLog.debug("TextTemplatesDeleteActivity", "onResume");
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only ids mapped to true are kept; a row checked and then unchecked stays in the map as
        // false and is dropped here.
        ArrayList<Long> selectedItems = new ArrayList();
        HashMap<Long, Boolean> checkedStates = adapter.getCheckedStates();
        for (Long id : checkedStates.keySet()) {
            // Unboxing assumes the map holds no null values.
            if ((Boolean) checkedStates.get(id)) {
                selectedItems.add(id);
            }
        }
        int size = selectedItems.size();
        long[] selectedItemArray = new long[size];
        for (int i = 0; i < size; i++) {
            selectedItemArray[i] = ((Long) selectedItems.get(i)).longValue();
        }
        // An empty selection still writes a zero-length array, which restoreCheckedState takes
        // through the restored-array branch with a count of 0.
        outState.putLongArray("com.android.mms.ui.TextTemplatesDeleteActivity.selectedIds", selectedItemArray);
    }

    @Override
    protected void onStart() {
        MmsLog.debug("TextTemplatesDeleteActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MmsLog.debug("TextTemplatesDeleteActivity", "onStop");
    }
}
