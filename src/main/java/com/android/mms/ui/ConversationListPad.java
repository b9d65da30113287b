/*
 * Runs the tablet conversation list with a list pane, a compose pane and a draggable divider
 * between them. It keeps the last options menu it was given, so that invalidateOptionsMenu and
 * isSearchExpanded can hide every item but search while the search view is expanded. Several hooks
 * reach the list fragment found in R.id.conversation_list_fragment: the private-mode flag when
 * starting an activity for the market details URI, the user-leave hint, the reset to all groups on
 * restart, and a redraw after a block result. The panes are laid out again on each configuration
 * change.
 */
package com.android.mms.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.android.mms.MmsApp;
import com.android.mms.data.Contact;
import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

public class ConversationListPad extends ConversationListPad2 implements ActionModeCallback {
    /** Set by the new-message window once its message is sent. */
    public static boolean mbOpenFirstItem = false;

    /**
     * This holds the menu from the latest create or prepare call; it is null before the first one,
     * which makes isSearchExpanded return false.
     */
    private Menu optionsMenu = null;

    private View divisionView;


    private void refreshListFragment() {
        ConversationListFragment listFragment = (ConversationListFragment) getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
        if (listFragment != null) {
            // notifyDataSetChanged redraws rows from the adapter's current data without starting a
            // new query.
            listFragment.listAdapter.notifyDataSetChanged();
        }
    }

    protected void refreshAfterThreadBlock(long threadId) {
        MmsLog.debug("ConversationListPad", "refreshMsgThreads id = " + threadId);
        // -1 is the "no thread" value that onActivityResult sends for a missing result or extra,
        // so nothing is refreshed.
        if (threadId != -1) {
            Conversation.getByThreadId(ConversationListPad.this, threadId, false, false)
                    .refreshRecipientContacts();
            // The thread's recipient contacts are refreshed and the contact cache is cleared
            // before the list is redrawn, so the rows show current contact data.
            Contact.invalidateCache();

            refreshListFragment();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        MmsLog.debug("ConversationListPad", "onCreate");
        MmsApp.applyStatusBarAndTitle(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is stored before super builds it, so the tracked menu is current during
        // creation.
        optionsMenu = menu;
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // track the current options menu
        optionsMenu = menu;
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void invalidateOptionsMenu() {
        // while the search box is expanded, hide all menu items
        // but leave the "search" menu item visible
        if (isSearchExpanded()) {
            if (optionsMenu != null) {
                // While search is expanded, each item except search is hidden and disabled, and
                // super is not called, so the menu is not rebuilt over that state.
                for (int i = optionsMenu.size() - 1; i >= 0; i--) {
                    final MenuItem oneItem = optionsMenu.getItem(i);
                    if (oneItem.getItemId() != R.id.asus_conversation_list_fragment_options_menu_search) {
                        oneItem.setVisible(false);
                        oneItem.setEnabled(false);
                    }
                }
            }
        } else {
            super.invalidateOptionsMenu();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // if we want to jump to Play Store,
        // then force leaving private-mode.
        ConversationListFragment listFragment = null;
        if (intent != null && intent.getData() != null) {
            listFragment = (ConversationListFragment) getFragmentManager()
                    .findFragmentById(R.id.conversation_list_fragment);
            // The flag is set only on an exact match with the market details URI, and any other
            // data URI clears it again; intents with no data leave it unchanged.
            if (listFragment != null) {
                if (intent.getData().equals(Uri.parse("market://details?id=com.teltario.message&hl=EN"))) {
                    listFragment.forceLeavePrivMode = true;
                } else {
                    listFragment.forceLeavePrivMode = false;
                }
            }
        }
        super.startActivityForResult(intent, requestCode, options);

        // Request code 111 marks the compose fragment as waiting for a result, after the activity
        // has been started.
        if (requestCode == 111
                && getComposeFragment() != null) {
            getComposeFragment().setWaitingForResult(true);
        }
    }

    @Override
    protected void onResume() {
        MmsLog.debug("ConversationListPad", "onResume");
        // The new-composer flag is cleared before the parent's onResume runs.
        MmsApp.setIsNewComposer(false);

        super.onResume();

        MmsApp.applyStatusBarAndTitle(this);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        ConversationListFragment listFragment = (ConversationListFragment) getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
        if (listFragment != null) {
            listFragment.onUserLeaveHint();
        }
    }

    @Override
    protected void onStart() {
        MmsLog.debug("ConversationListPad", "onStart");
        super.onStart();
    }

    @Override
    protected void onStop() {
        MmsLog.debug("ConversationListPad", "onStop");
        super.onStop();
    }

    boolean isSearchExpanded() {
        if (optionsMenu != null) {
            final MenuItem searchItem = optionsMenu
                    .findItem(R.id.asus_conversation_list_fragment_options_menu_search);
            // This is true only when the tracked menu has the search item and its action view is
            // expanded.
            if (searchItem != null && searchItem.isActionViewExpanded()) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void onRestart() {
        super.onRestart();
        ConversationListFragment convList = (ConversationListFragment) getFragmentManager()
                .findFragmentById(R.id.conversation_list_fragment);
        if (convList != null) {
            // Each return from the stopped state puts the list back on the all group.
            convList.resetToAllGroup();
        }
    }

    boolean isContextMenuOpen() {
        return contextMenuOpen;
    }

    long lastThreadId = 0;

    /**
     * This is true from the moment a context menu is built until it closes; isContextMenuOpen
     * reports it.
     */
    private boolean contextMenuOpen = false;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 500003:
                // A null result or a missing extra yields -1, which refreshAfterThreadBlock
                // ignores.
                refreshAfterThreadBlock(data == null ? -1
                        : data.getLongExtra("ASUS_CALLER_BLOCK_THREAD_ID", -1));
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
            ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        contextMenuOpen = true;
    }

    @Override
    public void onContextMenuClosed(Menu menu) {
        super.onContextMenuClosed(menu);
        contextMenuOpen = false;
    }

    @Override
    protected void setMainLayout() {
        setContentView(R.layout.conversation_list_activity);

        // The layout-change listener is attached only on devices where MessageUtils reports that
        // the layout fix is needed.
        if (MessageUtils.needsLayoutFix(ConversationListPad.this)) {
            final View rootupView = findViewById(android.R.id.content);
            rootupView.addOnLayoutChangeListener(new ContentLayoutChangeListener(this));
        }
        MmsApp.applyStatusBarAndTitle(this);
        layoutPanes();
        divisionView = findViewById(R.id.division);
        // Touches on the divider are handled by a PadTouchListener created with this activity.
        divisionView.setOnTouchListener(new PadTouchListener(this));
    }

    /**
     * Moves the division between the panes to x, in screen pixels: the list pane gets x, the
     * compose pane the rest.
     */
    void moveDivision(int x) {
        View left = findViewById(R.id.left_container);
        View right = findViewById(R.id.compose_message_fragment);
        left.getLayoutParams().width = x;
        // The compose pane takes the window width minus x minus the overlay margin: a 1600 px
        // decor, x = 600 and a 16 px margin give 984 px.
        right.getLayoutParams().width = getWindow().getDecorView().getWidth() - x
                - getResources().getDimensionPixelOffset(R.dimen.asus_message_overlay_margin_width);
        // Changing the LayoutParams width alone does not re-measure the views, so both panes
        // request a new layout.
        left.requestLayout();
        right.requestLayout();
    }

    public void reloadLayout() {
        MmsApp.applyStatusBarAndTitle(this);
        layoutPanes();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        MmsLog.verbose("ConversationListPad", "onConfigurationChanged: " + newConfig);
        super.onConfigurationChanged(newConfig);
        // Running this after super re-applies the status bar, the title and the pane layout for
        // the new configuration.
        reloadLayout();
    }

}
