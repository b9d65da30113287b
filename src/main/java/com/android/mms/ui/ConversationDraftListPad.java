/*
 * Hosts the draft list in the tablet two-pane activity. It sets pad mode before the parent's
 * onCreate runs and uses the draft layout. Its options menu shows the delete-drafts action only
 * when the app is the default SMS app. That action starts multi-select in the
 * ConversationDraftListFragment in the list slot.
 */
package com.android.mms.ui;

import android.app.Fragment;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.android.mms.MmsApp;
import com.android.mms.MessageFeatures;
import com.android.mms.MmsConfig;
import com.teltario.message.R;

public class ConversationDraftListPad extends ConversationListPad {
    @Override
    protected void setMainLayout() {
        // This replaces the parent's setMainLayout, so the draft screen gets no divider touch
        // listener and no layout-change listener.
        setContentView(R.layout.conversation_draft_list_activity);
        MmsApp.applyStatusBarAndTitle(this);
        layoutPanes();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // mMode is set before super.onCreate so that whatever the parent's creation path reads
        // already holds MODE_PAD.
        mMode = MODE_PAD;
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // The custom up arrow is used only on API 21 and later, and only on devices that
        // MessageFeatures reports as compatible.
        if (Build.VERSION.SDK_INT >= 21 && MessageFeatures.isDeviceCompatible()) {
            getActionBar().setHomeAsUpIndicator(R.drawable.asus_ic_previous_web);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.conversation_draft_list_menu, menu);

        MenuItem item = menu.findItem(R.id.action_delete_drafts);
        // The delete action stays hidden unless the app is the default SMS app; the null checks
        // cover a menu without that item.
        if (MmsConfig.isDefaultSmsApp(this)) {
            if (item != null) {
                item.setVisible(true);
            }
        } else {
            if (item != null) {
                item.setVisible(false);
            }
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                break;
            case R.id.action_delete_drafts: {
                Fragment fragment = getFragmentManager().findFragmentById(
                        R.id.conversation_list_fragment);
                // Only a draft list fragment in the list slot can start the multi-select mode;
                // otherwise the tap does nothing but still counts as handled.
                if (fragment instanceof ConversationDraftListFragment) {
                    ConversationDraftListFragment draftListFragment = (ConversationDraftListFragment) fragment;
                    draftListFragment.startActionMode2();
                }
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }
}
