/*
 * List screen for managing the text templates held by the shared TemplateStore. Tapping a row
 * opens an edit dialog for its id, a long press goes to TemplateItemLongClickListener, and the
 * options menu offers composing a new template or opening the delete screen. Both dialogs are
 * shown under the fragment tag "dialog". As a TemplateDialogListener, the activity refreshes the
 * list and rebuilds the menu in onDialogFinished, and onRestart does the same.
 * onPrepareOptionsMenu disables compose at 20 templates and hides delete when there are none.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class TextTemplatesEditorActivity extends BaseListActivity implements TemplateDialogListener {

    /**
     * touchListener holds the drop callback and dropListener the remove callback; both are built
     * in the instance initializer and handed to the list view in onCreate.
     */
    private DropCallback touchListener;

    private RemoveCallback dropListener;

    TemplateStore templateStore;

    {
        touchListener = new TemplateDropListener(this);
        dropListener = new TemplateRemoveListener(this);
    }

    /**
     * Any dialog already under the tag "dialog" is removed in the same transaction, so showing a
     * new one replaces it; adding to the back stack lets Back reverse the transaction.
     */
    private void showEditDialog(long id) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment existFragment = getFragmentManager().findFragmentByTag("dialog");
        if (existFragment != null) {
            ft.remove(existFragment);
        }
        ft.addToBackStack(null);
        // The long row id is cast to int for the edit dialog; the first argument is 1 here and 0
        // in showComposeDialog.
        TextTemplateDialogFragment editedDialog = TextTemplateDialogFragment.newEditInstance(1, (int) id);
        editedDialog.show(ft, "dialog");
    }

    /**
     * Passes the long-pressed row's position and id as extras, which TextTemplatesDeleteActivity
     * reads to preselect that row.
     */
    final void startDeleteActivity(int position, long id) {
        MmsLog.debug("TextTemplatesEditorActivity", "startDeleteActivity with long pressed position=" + position + " id=" + id);
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName("com.teltario.message", "com.android.mms.ui.TextTemplatesDeleteActivity");
        intent.putExtra("position", position);
        intent.putExtra("id", id);
        startActivity(intent);
    }

    private void showComposeDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment existFragment = getFragmentManager().findFragmentByTag("dialog");
        if (existFragment != null) {
            ft.remove(existFragment);
        }
        ft.addToBackStack(null);
        TextTemplateDialogFragment addedDialog = TextTemplateDialogFragment.newAddInstance(0);
        addedDialog.show(ft, "dialog");
    }

    /**
     * No extras are sent, so the delete screen starts with nothing checked.
     */
    private void openDeleteActivity() {
        Intent intent = new Intent("android.intent.action.VIEW");
        intent.setClassName("com.teltario.message", "com.android.mms.ui.TextTemplatesDeleteActivity");
        startActivity(intent);
    }

    /**
     * After a template dialog ends, the adapter is notified and the menu rebuilt, so the
     * 20-template cap and the delete item's visibility follow the new count.
     */
    @Override
    public void onDialogFinished(DialogFragment dialog) {
        ((TextTemplatesListAdapter) getListView().getAdapter()).notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsLog.debug("TextTemplatesEditorActivity", "onCreate");
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_template_editor_list_activity);
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            // The custom up arrow is set only on API 21 and above on compatible devices; otherwise
            // the default indicator stays.
            if (Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
                actionBar.setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
            }
        }
        templateStore = TemplateStore.getInstance();
        // The cast requires the layout's list to be a TextTemplatesTouchListView, the type that
        // accepts the drop and remove listeners.
        TextTemplatesTouchListView listView = (TextTemplatesTouchListView) getListView();
        listView.setEmptyView(findViewById(R.id.empty));
        // Later refreshes only call notifyDataSetChanged on this adapter instead of building a new
        // one.
        listView.setAdapter(new TextTemplatesListAdapter(templateStore.getTemplates(), this));
        listView.setOnItemLongClickListener(new TemplateItemLongClickListener(this));
        listView.setDropListener(touchListener);
        listView.setRemoveListener(dropListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.text_templates_editor_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MmsLog.debug("TextTemplatesEditorActivity", "onDestroy");
        templateStore = null;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        MmsLog.debug("TextTemplatesEditorActivity", "onListItemClick position=" + position + " id=" + id);
        showEditDialog(id);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still falls through to the superclass, whose result is returned.
        switch (item.getItemId()) {
            case R.id.action_delete_templates:
                openDeleteActivity();
                break;
            case R.id.action_compose_new_template:
                showComposeDialog();
                break;
            case android.R.id.home:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean z = false;
        MmsLog.debug("TextTemplatesEditorActivity", "onPrepareOptionsMenu listCount=" + getListView().getAdapter().getCount());
        MenuItem composeMenuItem = menu.findItem(R.id.action_compose_new_template);
        MenuItem deleteMenuItem = menu.findItem(R.id.action_delete_templates);
        if (composeMenuItem != null) {
            boolean z2;
            // Compose stays enabled only below 20 templates; at 20 or more it is disabled and its
            // icon alpha drops from 255 to 75. For example, 19 templates keep it enabled and 20
            // disable it.
            if (getListView().getAdapter().getCount() < 20) {
                z2 = true;
            } else {
                z2 = false;
            }
            composeMenuItem.setEnabled(z2);
            if (composeMenuItem.isEnabled()) {
                composeMenuItem.getIcon().setAlpha(255);
            } else {
                composeMenuItem.getIcon().setAlpha(75);
            }
        }
        if (deleteMenuItem != null) {
            // Delete is visible only when at least one template exists.
            if (getListView().getAdapter().getCount() > 0) {
                z = true;
            }
            deleteMenuItem.setVisible(z);
        }
        // Returning true keeps the menu displayed.
        return true;
    }

    @Override
    protected void onRestart() {
        MmsLog.debug("TextTemplatesEditorActivity", "onRestart");
        super.onRestart();
        ((TextTemplatesListAdapter) getListView().getAdapter()).notifyDataSetChanged();
        invalidateOptionsMenu();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MmsLog.debug("TextTemplatesEditorActivity", "onResume");
        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onStart() {
        MmsLog.debug("TextTemplatesEditorActivity", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MmsLog.debug("TextTemplatesEditorActivity", "onStop");
    }
}
