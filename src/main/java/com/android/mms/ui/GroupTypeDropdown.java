/*
 * Builds the modal group-type popup anchored under the fragment's title container, sized and
 * offset from dimension resources, with row clicks routed to GroupTypeClickListener.
 */
package com.android.mms.ui;

import android.content.Context;
import android.widget.ListPopupWindow;

import com.teltario.message.R;

public class GroupTypeDropdown extends ListPopupWindow {
    final ConversationListFragment fragment;

    public GroupTypeDropdown(ConversationListFragment fragment, Context context) {
        super(context);
        this.fragment = fragment;
        this.setWidth(context.getResources()
            .getDimensionPixelSize(R.dimen.action_bar_group_type_dropdown_width));
        this.setHorizontalOffset(context.getResources()
            .getDimensionPixelSize(R.dimen.action_bar_group_type_dropdown_offset));
        this.setAnchorView(fragment.titleContainer);
        this.setModal(true);
        this.setPromptPosition(0);
        this.setOnItemClickListener(new GroupTypeClickListener(this, fragment));
    }

    @Override
    public void show() {
        super.show();
        // These run after super.show() because the popup's list view is created by show(); mode 2
        // means no input method is needed, and choice mode 1 is single choice.
        this.setInputMethodMode(2);
        this.getListView().setChoiceMode(1);
    }
}
