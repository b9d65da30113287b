/*
 * Handles a pick in the group-type dropdown. When private mode is off, choosing the private entry
 * either requests camera and storage permissions (request code 101, with the request time
 * recorded) or launches the private PIN screen. Any other entry leaves select mode, sets the
 * chosen group type and sends message 101 to the list's handler. The popup is dismissed after
 * every pick.
 */
package com.android.mms.ui;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

import com.android.mms.util.PermissionUtils;
import com.teltario.message.R;

class GroupTypeItemClickListener
  implements AdapterView.OnItemClickListener
{
  final GroupTypePopupWindow popup;
  final ConversationList conversationList;

  GroupTypeItemClickListener(GroupTypePopupWindow popup, ConversationList conversationList)
  {
    this.popup = popup;
    this.conversationList = conversationList;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Reads through popup.conversationList. GroupTypePopupWindow passes the same object for both
    // constructor arguments, so this matches the conversationList field.
    if (popup.conversationList.mGroupTypeLabelIds[position] == R.string.group_type_private) {
      if (!popup.conversationList.isPrivateMode())
      {
        if ((PermissionUtils.needsRuntimePermissions()) && ((!PermissionUtils.hasCameraPermission(popup.conversationList.getActivity())) || (!PermissionUtils.hasStoragePermission(popup.conversationList.getActivity())))) {
          popup.conversationList.requestPermissions(new String[] { "android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE" }, 101);
          popup.conversationList.mLastPermissionRequestTime = SystemClock.elapsedRealtime();
        }
        else
        {
          popup.conversationList.launchPrivatePin();
        }
      }
    } else {
      popup.conversationList.mListAdapter.setSelectMode(false);
      popup.conversationList.setGroupType(popup.conversationList.mGroupTypeLabelIds[position]);
      // Removing queued 101 messages first leaves only one of them pending when picks come
      // quickly.
      popup.conversationList.mHandler.removeMessages(101);
      popup.conversationList.mHandler.sendEmptyMessage(101);
    }
    popup.dismiss();
  }
}
