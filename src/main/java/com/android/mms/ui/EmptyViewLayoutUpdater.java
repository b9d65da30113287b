/*
 * Sizes the conversation_list_holo view to fill the space between the last list row and the bottom
 * of the list. Nothing happens when the activity is gone or finishing, or when the list is
 * missing. An empty list gets a full-size but hidden holo view. A list whose last child cannot be
 * found gets a visible holo of height zero.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.teltario.message.R;

class EmptyViewLayoutUpdater implements Runnable {
    final ConversationListFragment fragment;

    EmptyViewLayoutUpdater(ConversationListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        float holoRemainHeight = 0.0F;
        Activity activity = fragment.getActivity();
        if (activity != null && !activity.isFinishing()) {
            ListView lv = fragment.getListView();
            if (lv != null) {
                if (lv.getCount() == 0) {
                    View view = activity.findViewById(R.id.conversation_list_holo);
                    if (view != null) {
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                        // ALIGN_PARENT_BOTTOM keeps the view pinned to the bottom edge in each
                        // branch.
                        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        view.setLayoutParams(params);
                        view.setVisibility(View.GONE);
                    }
                } else {
                    View lrdListChildView = lv.getChildAt(lv.getCount() - 1);
                    if (lrdListChildView == null) {
                        View view = activity.findViewById(R.id.conversation_list_holo);
                        if (view != null) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, 0);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            view.setLayoutParams(params);
                            view.setVisibility(View.VISIBLE);
                        }
                    } else {
                        float lrdListChildViewY = lrdListChildView.getY();
                        float lrdListChildViewBottomY = lrdListChildViewY + ((float) lrdListChildView.getHeight());
                        float lvHeight = (float) lv.getHeight();
                        // The remaining height is the list height minus the last row's bottom
                        // edge. Example: a 1000 px list whose row sits at y 600 and is 120 px tall
                        // leaves 1000 - 720 = 280 px. A row reaching past the bottom gives a
                        // negative value, which is clamped to 0.
                        float remain = lvHeight - lrdListChildViewBottomY;
                        if (remain < 0.0F) {
                            remain = 0;
                        }
                        holoRemainHeight = remain;
                        View view = activity.findViewById(R.id.conversation_list_holo);
                        if (view != null) {
                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT, (int) holoRemainHeight);
                            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                            view.setLayoutParams(params);
                            view.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        }
    }
}
