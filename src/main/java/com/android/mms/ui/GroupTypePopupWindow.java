/*
 * Group-type dropdown built on ListPopupWindow. Its width and horizontal offset come from
 * dimension resources, and item clicks go to GroupTypeItemClickListener, which reads the label ids
 * from the same ConversationList.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ListPopupWindow;

import com.teltario.message.R;

/**
 * Modal group-type dropdown anchored to conversationList.mTitleContainer, which must already exist
 * at construction.
 */
public class GroupTypePopupWindow extends ListPopupWindow
{
  final ConversationList conversationList;

  public GroupTypePopupWindow(ConversationList conversationList, Context context)
  {
    super(context);
    this.conversationList = conversationList;
    Resources resource = context.getResources();
    setWidth(resource.getDimensionPixelSize(R.dimen.action_bar_group_type_dropdown_width));
    setHorizontalOffset(resource.getDimensionPixelSize(R.dimen.action_bar_group_type_dropdown_offset));
    setAnchorView(conversationList.mTitleContainer);
    setModal(true);
    setPromptPosition(0);
    setOnItemClickListener(new GroupTypeItemClickListener(this, conversationList));
  }

  @Override
  public void show()
  {
    // getListView() exists only after super.show() has built the list, so the input method mode
    // and the choice mode are set afterwards.
    super.show();

    setInputMethodMode(2);
    getListView().setChoiceMode(1);
  }
}
