package com.android.mms.ui;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.android.mms.PackageVersionManager;
import com.android.mms.analytics.AnalyticsTracker;
import com.android.mms.data.Conversation;
import com.android.mms.util.MessageSettingsStore;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.teltario.privatepin.PrivatePinSettingActivity;
import com.teltario.updatesdk.ZenUiFamily;

class ConversationMenuItemClickListener implements AdapterView.OnItemClickListener {
    final ConversationList list;

    ConversationMenuItemClickListener(final ConversationList list0) {
        list = list0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ThreadViewHolder holder = (ThreadViewHolder) view.getTag();
        switch ((int) holder.id) {
            case R.string.menu_encourage_us:
                if (MessageSettingsStore.getSetting("key_conversation_menu_item_encourage_us") > 0) {
                    MessageSettingsStore.putSetting(list, "key_conversation_menu_item_encourage_us", 0);
                }
                MessageUtils.openEncourageUs(list);
                break;
            case R.string.menu_preferences:
                if (MessageSettingsStore.getSetting("key_conversation_menu_item_settings") > 0) {
                    MessageSettingsStore.putSetting(list, "key_conversation_menu_item_settings", 0);
                }
                Intent prefIntent = new Intent(list, MessagingPreferenceActivity.class);
                list.startActivityIfNeeded(prefIntent, -1);
                break;
            case R.string.menu_mark_all_read:
                Conversation.markAllConversationsAsRead(list.getActivity(),list.isPrivateMode());
                break;
            case R.string.menu_draft_messages:
                Intent newIntent = new Intent(list.getActivity(), ConversationDraftList.class);
                newIntent.putExtra("group_id_idx", list.mGroupTypeResId);
                list.startActivityIfNeeded(newIntent, -1);
                break;
            case R.string.asus_menu_delete_multiple_threads:
                if (list.getResources().getBoolean(R.bool.enter_conversations_delete_choice)) {
                    list.startMultiSelect();
                    //hide fab
                    if (list.mFab != null && list.mFab.isShown()) {
                        list.mFab.hideButton();
                    }
                } else {
                    list.deleteThread(-1, list.mQueryHandler, list.isPrivateMode());
                }
                break;
            case R.id.action_zen_ui_family:
                if (MessageSettingsStore.getSetting("key_conversation_menu_item_zen_ui_family") > 0) {
                    MessageSettingsStore.putSetting(list, "key_conversation_menu_item_zen_ui_family", 0);
                }
                try {
                    AnalyticsTracker tracker = AnalyticsTracker
                            .getInstance(list.getApplicationContext());
                    if (tracker != null) {
                        MmsLog.error("ConversationList","GAEnable = " + tracker.isEnabled());
                    ZenUiFamily.setGAEnable(tracker.isEnabled());
                }
                    ZenUiFamily.launchZenUiFamily(list.getApplicationContext(),
                            0x14000000);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.string.menu_debug_dump:
                MmsLog.init(list);
                break;
            case R.string.menu_cell_broadcasts:
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.setComponent(new ComponentName(
                        "com.android.cellbroadcastreceiver",
                        "com.android.cellbroadcastreceiver.CellBroadcastListActivity"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    list.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    MmsLog.error("ConversationList","ActivityNotFoundException for "
                            + "CellBroadcastListActivity");
                }
                break;
            case R.string.menu_block_messages:
                PackageVersionManager pvm = PackageVersionManager.getInstance(list.getApplicationContext());
                if (pvm.getContactsInfo().getVersionCode() < 120010) {
                    try {
                        list.startActivity(new Intent("com.teltario.app.blocklist.LAUNCH")
                                .putExtra("from_sms", true));
                    } catch (ActivityNotFoundException ex) {
                        MmsLog.error("ConversationList", "ActivityNotFoundException for " + "AsusContacts");
                        Toast.makeText(list.getActivity(),
                                list.getResources().getString(R.string.later_action_no_apps),
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        list.startActivity(new Intent("android.intent.action.ASUS_ENTER_BLOCKED_HISTORY")
                                .putExtra("isMessage", true));
                    } catch (ActivityNotFoundException ex) {
                        MmsLog.error("ConversationList", "ActivityNotFoundException for " + "AsusContacts");
                        Toast.makeText(list.getActivity(),
                                list.getResources().getString(R.string.later_action_no_apps),
                                Toast.LENGTH_LONG).show();
                    }
                }
                break;
            case R.string.uf_sdk_feedback_and_help:
                com.uservoice.uservoicesdk.n.dv(list);
                break;
            case R.string.private_reset_pin:
                list.mForceLeavePrivMode = false;
                Intent intentSettingsPin = new Intent();
                intentSettingsPin.setClass(list.getApplicationContext(), PrivatePinSettingActivity.class);
                list.startActivity(intentSettingsPin);
                break;
        }
        if (list.mOptionsPopup != null) {
            list.mOptionsPopup.dismiss();
            list.mOptionsPopup = null;
        }
    }

}
