/*
 * A simplified conversation list row built on ConversationListItem. It hides the date, message
 * counter and avatar. Its margin adjustment, default picture and SIM indicator hooks do nothing.
 */
package com.android.mms.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EzModeConversationListItem extends ConversationListItem {
    public EzModeConversationListItem(Context context) {
        super(context);
    }

    public EzModeConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void adjustMarginsForFontScale() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        dateView.setVisibility(View.GONE);
    }

    @Override
    public void ensureDefaultPicture(Context context) {
    }

    @Override
    public void updateMessageCount(Context context) {
        counterView.setVisibility(View.GONE);
    }

    @Override
    public void setCounterVisibility(int visibility){
        // The requested visibility is ignored, so the counter stays hidden.
        counterView.setVisibility(View.GONE);
    }

    @Override
    protected void updateSimIndicators() {
    }

    @Override
    protected void updateContactBadge() {
        avatarView.setVisibility(View.GONE);
    }
}
