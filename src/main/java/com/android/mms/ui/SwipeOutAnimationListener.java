package com.android.mms.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

class SwipeOutAnimationListener extends AnimatorListenerAdapter {
    final ListTouchListener mOwner;

    SwipeOutAnimationListener(ListTouchListener owner) {
        mOwner = owner;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Copied first because resetSwipe below nulls mSelectedItem. After this, the row shows its
        // actions and is marked swiped, so later UPs on it are ignored. Then the thread at the
        // DOWN position is deleted.
        mOwner.mSwipedItem = mOwner.mSelectedItem;
        mOwner.mSwipedItem.swipeActions.setVisibility(View.VISIBLE);
        mOwner.mSwipedItem.swipeActions.startAnimation(mOwner.mFadeInAnimation);
        mOwner.mSwipedItem.swipeIcon.startAnimation(mOwner.mFadeOutAnimation);
        mOwner.mSwipedItem.swipeIcon.setVisibility(View.GONE);
        mOwner.mConversationList.mCurrentItem = mOwner.mSwipedItem;
        mOwner.mSwipedItem.swiped = true;
        mOwner.mIsAnimating = false;
        mOwner.resetSwipe(false);
        mOwner.mConversationList.mSwiping = true;
        mOwner.deleteConversationAt(mOwner.position);
    }
}
