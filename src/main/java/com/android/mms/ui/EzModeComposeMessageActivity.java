/*
 * A simplified compose screen built on ComposeMessageActivity that overrides its hooks. It uses
 * its own layout and message adapter, hides the contact icons in the action bar and shows no
 * options menu. It also builds a shorter long-press menu for a message. That menu pairs each label
 * with an action code in two parallel lists, and MessageOptionListener receives the codes together
 * with the message item.
 */
package com.android.mms.ui;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;

import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class EzModeComposeMessageActivity extends ComposeMessageActivity {
    @Override
    protected void setActionBarIconVisibility(ActionBar actionBar, int visible) {
        // Both icon views are hidden whatever the visible argument is; a view that is not found is
        // skipped.
        ImageView contactIcon = (ImageView)
        findViewById(R.id.compose_message_activity_action_bar_icon);
        if (contactIcon != null) {
            contactIcon.setVisibility(View.GONE);
        }

        View overContactIcon = (ImageView)
        findViewById(R.id.compose_message_acitivty_action_bar_overlay_icon);
        if (overContactIcon != null) {
            overContactIcon.setVisibility(View.GONE);
        }
    }

    @Override
    protected void showMessageMenu(MessageItem msgItem) {
        // A null item only logs an error and shows no dialog.
        if (null == msgItem) {
            MmsLog.e("EzModeComposeMessageActivity", "msgItem is null");
        } else {
            // options and actions grow in step, so a label's index in the dialog is also the index
            // of its action code.
            final ArrayList<String> options = new ArrayList<String>();
            // Action codes handled by MessageOptionListener
            final ArrayList<Integer> actions = new ArrayList<Integer>();

            if (!TextUtils.isEmpty(msgItem.mBody)) {
                options.add(getResources().getString(R.string.copy_message_text));
                actions.add(24);
                // Forward is offered only for messages with a body, when isNotReadReport() holds
                // and editable is set.
                if (msgItem.isNotReadReport() && editable) {
                    options.add(getResources().getString(R.string.menu_forward));
                    actions.add(21);
                }
            }

            if (msgItem.isMms()) {
                // Attachment type 0 gets no copy option. Any other type offers copy to SD card
                // only when hasCopyableContent returns true for the message.
                switch (msgItem.mAttachmentType) {
                    case 0:
                        break;

                    default:
                        if (hasCopyableContent(msgItem.messageId)) {
                            options.add(getResources().getString(R.string.copy_to_sdcard));
                            actions.add(25);
                        }
                        break;
                }
            }

            // Delete requires editable.
            if (editable) {
                options.add(getResources().getString(R.string.asus_menu_delete_message));
                actions.add(18);
            }

            // With no body, no copyable attachment and editable unset, the item array is empty and
            // the dialog shows only its title.
            String[] items = new String[options.size()];
            for (int i = 0; i < options.size(); i++) {
                items[i] = options.get(i);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.message_options);
            MessageOptionListener msgOptionListener = new MessageOptionListener(
                                                            this, actions, msgItem);
            builder.setItems(items, msgOptionListener);
            builder.show();
        }
    }

    @Override
    protected boolean shouldBlockSend(){
        // The caller finishes the screen when it is not available.
        return ComposeUtils.isAvailable(this);
    }

    @Override
    protected void createMessageListAdapter(Pattern highlight) {
        messageListAdapter = EzModeMessageAdapter.create(this, null, messageListView, true, highlight);
    }

    @Override
    protected void setActionBarIcon(ActionBar actionBar, int resid) {
        if (null != actionBar) {
            // Ignores resid and sets a zero-size drawable, so the action bar shows no visible
            // icon.
            actionBar.setIcon(R.drawable.zero_width_zero_height);
        }
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.ezmode_compose_message_activity);
    }

    /**
     * On ez mode, the compose menu should just be empty
    */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false keeps the options menu from being displayed.
        return false;
    }
}
