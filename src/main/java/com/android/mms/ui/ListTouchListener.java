package com.android.mms.ui;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.mms.data.Conversation;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

/**
 * Swipe-to-delete for conversation rows. It only acts while the list's privateModeActive is set
 * and no action mode is open. Otherwise it returns false so the ListView handles the touch itself.
 */
public class ListTouchListener implements View.OnTouchListener {

    final ConversationList mConversationList;
    private Context mContext;
    private ListView mListView;
    private View mTouchedView;
    private float mDownX;
    private float mDownY;
    private VelocityTracker mVelocityTracker;
    private final int mTouchSlop;
    private final int mMinFlingVelocity;
    private final int mMaxFlingVelocity;
    private final long mAnimDuration;
    int position;
    private long id;
    boolean isSwiping;
    boolean mIsAnimating;
    boolean mHasMoved;
    boolean mIsSwipeStarted;
    ConversationListItem mSelectedItem;
    ConversationListItem mSwipedItem;
    boolean mIsLongClick;
    Animation mFadeInAnimation;
    Animation mFadeOutAnimation;
    final Handler handler;
    Runnable mLongPressRunnable;

    public ListTouchListener(ConversationList conversationList, Context context,
            ViewGroup listView) {
        mConversationList = conversationList;
        mHasMoved = false;
        mIsAnimating = false;
        mIsLongClick = false;
        mIsSwipeStarted = false;

        handler = new Handler();
        mLongPressRunnable = new LongPressRunnable(this);
        mContext = context;
        mListView = (ListView)listView;
        ViewConfiguration vc = ViewConfiguration.get(mContext);
        mTouchSlop = vc.getScaledTouchSlop();
        mMinFlingVelocity = vc.getScaledMinimumFlingVelocity();
        mMaxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        mAnimDuration = mContext.getResources().getInteger(
                android.R.integer.config_shortAnimTime);
        mFadeInAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.conversation_list_item_fade_in);
        mFadeOutAnimation = AnimationUtils.loadAnimation(mContext,
                R.anim.conversation_list_item_fade_out);
    }

    /**
     * x and y are relative to the ListView. Returns the first child whose hit rect contains the
     * point, or null when the point is on no row.
     */
    private View findChildViewAt(int x, int y) {
        Rect hitChildBounds = new Rect();
        View hitChildView = null;
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View child = mListView.getChildAt(i);
            child.getHitRect(hitChildBounds);
            if (hitChildBounds.contains(x, y)) {
                hitChildView = child;
                break;
            }
        }
        return hitChildView;
    }

    /**
     * Passing false leaves the swipe hint as it is. The swipe-out path uses false, because the row
     * stays open showing its actions.
     */
    final void resetSwipe(boolean resetIcon) {
        mTouchedView = null;
        if (resetIcon && mSelectedItem != null
                && mSelectedItem.swipeHint != null) {
            if (mSelectedItem.swipeHint.getVisibility() != View.INVISIBLE) {
                mSelectedItem.swipeHint.setVisibility(View.INVISIBLE);
            }
        }
        mSelectedItem = null;
    }

    /**
     * mVelocityTracker must be non-null here; it is recycled and dropped. This also lets the
     * ListView intercept touches again after a swipe disabled that.
     */
    private void clear() {
        mVelocityTracker.clear();
        mVelocityTracker.recycle();
        mVelocityTracker = null;
        mDownX = 0;
        mDownY = 0;
        isSwiping = false;
        mHasMoved = false;
        mIsLongClick = false;
        mListView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * position indexes the ListView's items, which are Cursor rows. The delete runs through the
     * list's query handler, so completion arrives later in
     * ThreadListQueryHandler.onDeleteComplete.
     */
    public void deleteConversationAt(int position) {
        final Cursor cursor = (Cursor) mConversationList.getListView()
                .getItemAtPosition(position);
        Conversation conversation = Conversation.fromCursor(mContext, cursor,
                mConversationList.isPrivateMode());
        long threadId = conversation.getThreadId();
        ConversationList.deleteThread(threadId,
                mConversationList.mQueryHandler,
                mConversationList.isPrivateMode());
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Without private mode the listener steps aside and normal list scrolling and clicks
        // apply.
        if (!mConversationList.mPrivateModeActive)
            return false;
        int [] listViewCoords = new int[2];
        float x;
        float y;
        // Falls back to 1 before layout, so the swipe-out target is never 0.
        int viewWidth = (mListView.getWidth() != 0) ? mListView.getWidth() : 1;
        switch (event.getActionMasked()) {
                // Event actions observed while scrolling
                // 0 ACTION_DOWN
                // 2 ACTION_MOVE
                // 1 ACTION_UP
            case MotionEvent.ACTION_DOWN:
                // A new gesture is ignored while a row animates or multi-select is open. Both
                // flags are cleared elsewhere.
                if (mIsAnimating || mConversationList.mActionMode != null) {
                    break;
                }
                mListView.getLocationOnScreen(listViewCoords);
                // Converts screen coordinates to list-local ones for the hit test. Example: list
                // at screen (0, 200), touch at raw (100, 350) gives (100, 150).
                x = (int) event.getRawX() - listViewCoords[0];
                y = (int) event.getRawY() - listViewCoords[1];
                mTouchedView = findChildViewAt((int) x, (int) y);
                if (mTouchedView != null) {
                    // Each row view is expected to carry its ConversationListItem as its tag.
                    mSelectedItem = (ConversationListItem) mTouchedView
                            .getTag();
                    position = mSelectedItem.position;
                    id = mSelectedItem.id;
                    mDownX = event.getRawX();
                    mDownY = event.getRawY();
                    // A tracker is obtained only when none exists; clear() drops it at the end of
                    // a handled UP.
                    if (mVelocityTracker == null) {
                        mVelocityTracker = VelocityTracker.obtain();
                        mVelocityTracker.addMovement(event);
                    }
                    mHasMoved = false;
                    // The long press fires after 1000 ms unless a MOVE or UP removes the callback
                    // first.
                    handler.postDelayed(mLongPressRunnable, 1000);
                }
                // The row gets the DOWN itself. Returning true keeps the MOVE and UP events of
                // this gesture coming here.
                view.onTouchEvent(event);
                return true;

            case MotionEvent.ACTION_UP:
                handler.removeCallbacks(mLongPressRunnable);
                // Nothing is done for a gesture without a tracked row, a row already swiped open,
                // or open multi-select. Only a row already swiped open reaches clear() here.
                if (mVelocityTracker == null || mTouchedView == null
                        || mSelectedItem == null || mSelectedItem.swiped
                        || mConversationList.mActionMode != null) {
                    if (mVelocityTracker != null && mSelectedItem != null && mSelectedItem.swiped) {
                        clear();
                    }
                    break;
                }
                mVelocityTracker.addMovement(event);
                // Units of 1000 give pixels per second, the same unit as the scaled fling limits.
                mVelocityTracker.computeCurrentVelocity(1000);
                float deltaX = event.getRawX() - mDownX;
                float deltaY = event.getRawY() - mDownY;
                float absVelocityX = Math.abs(mVelocityTracker.getXVelocity());
                float absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // To dismiss, the finger must travel over 40% of the row width at a horizontal
                // speed within the system fling range. Horizontal speed must also beat vertical
                // speed, and vertical drift must stay under 80% of horizontal. Example: row 1000
                // px, deltaX 500 passes the 400 px bar, and |deltaY| must be under 400.
                if (Math.abs(deltaX) > mTouchedView.getWidth() * 0.4f
                        && mMinFlingVelocity <= absVelocityX
                        && absVelocityX <= mMaxFlingVelocity
                        && absVelocityY < absVelocityX
                        && Math.abs(deltaY) < Math.abs(0.8 * deltaX)) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                }
                // Movement without a swipe was a scroll. The row is reset and the method leaves
                // before clear().
                if (mHasMoved) {
                    if (!isSwiping) {
                        resetSwipe(true);
                        if (mIsLongClick) {
                            mIsLongClick = false;
                        }
                        break;
                    }
                    if (dismiss) {
                        // Long-click is turned off while the row slides out and is deleted.
                        mConversationList.getListView().setLongClickable(
                                false);
                        // Blocks new DOWNs until the animation listener clears the flag.
                        mIsAnimating = true;
                        mSelectedItem.contentLayer
                                .animate()
                                .translationX(
                                        dismissRight ? (viewWidth)
                                                : -viewWidth)
                                .setDuration(mAnimDuration)
                                .setListener(
                                        new SwipeOutAnimationListener(this));
                    } else {
                        mIsAnimating = true;
                        // Not a dismiss, so the content snaps back to its resting position.
                        mSelectedItem.contentLayer.animate().translationX(0)
                                .setDuration(mAnimDuration)
                                .setListener(new SwipeBackAnimationListener(this));
                    }
                } else {
                    if (!mIsLongClick) {
                        MmsLog.debug(TAG, "click");
                        resetSwipe(true);
                    } else {
                        MmsLog.debug(TAG, "up longclick");
                        resetSwipe(true);
                    }
                }

                // Resets gesture state and releases the tracker after every handled UP.
                clear();
                MmsLog.debug(TAG, "mIsLongClick = " + String.valueOf(mIsLongClick));
                break;
            case MotionEvent.ACTION_MOVE:
                handler.removeCallbacks(mLongPressRunnable);
                if (mVelocityTracker == null || mTouchedView == null
                        || mSelectedItem == null
                        || mConversationList.mActionMode != null) {
                    break;
                }
                MmsLog.debug(TAG, "move");
                mVelocityTracker.addMovement(event);
                mVelocityTracker.computeCurrentVelocity(1000);
                deltaX = event.getRawX() - mDownX;
                deltaY = event.getRawY() - mDownY;
                absVelocityX = Math.abs(mVelocityTracker.getXVelocity());
                absVelocityY = Math.abs(mVelocityTracker.getYVelocity());
                // A swipe starts once horizontal travel passes the touch slop and vertical travel
                // stays under 80% of it. Horizontal speed must also be greater, and no long press
                // may have fired. Disallowing intercept stops the ListView from taking the gesture
                // as a scroll.
                if (Math.abs(deltaX) > mTouchSlop
                        && Math.abs(deltaY) < Math.abs(0.8 * deltaX)
                        && absVelocityY < absVelocityX && !mIsLongClick) {
                    isSwiping = true;
                    mHasMoved = true;
                    mIsSwipeStarted = true;
                    mListView.requestDisallowInterceptTouchEvent(true);
                } else if (Math.abs(deltaX) > mTouchSlop
                        || Math.abs(deltaY) > mTouchSlop) {
                    if (Math.abs(deltaY) > mTouchSlop) {
                        if (mSelectedItem != null
                                && mSwipedItem != null
                                && mSwipedItem.swipeActions.getVisibility() == View.VISIBLE
                                && !mConversationList.someListViewIsDeleted) {
                            MmsLog.debug(TAG, "listview up and down");
                        } else if (mConversationList.someListViewIsDeleted) {
                            MmsLog.debug(TAG, "mSomeListViewIsDeleted");
                            // The deleted-row flag is consumed by the first vertical move after it
                            // is set.
                            mConversationList.someListViewIsDeleted = false;
                        }
                    }
                    mHasMoved = true;
                }
                // The swipe icon sits on the side being uncovered: a right drag anchors it left, a
                // left drag anchors it right.
                if (isSwiping && !mSelectedItem.swiped) {
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mSelectedItem.swipeIcon
                            .getLayoutParams();
                    if (deltaX > 0) {
                        MmsLog.info(TAG, "right");
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                    } else {
                        MmsLog.info(TAG, "left");
                        lp.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
                        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    }
                    mSelectedItem.swipeIcon.setLayoutParams(lp);
                    // The content follows the finger one-to-one.
                    mSelectedItem.contentLayer.setTranslationX(deltaX);
                    if (mSelectedItem != null
                            && mSelectedItem.swipeHint != null
                            && mSelectedItem.swipeHint.getVisibility() != View.VISIBLE) {
                        mSelectedItem.swipeHint.setVisibility(View.VISIBLE);
                    }
                    // Consumed so the ListView does not also scroll during a swipe.
                    return true;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(mLongPressRunnable);
                if (mVelocityTracker != null) {
                    clear();
                }
                if (!mIsAnimating) {
                    resetSwipe(true);
                }
                break;
            default:
                break;
        }
        if (mSelectedItem != null) {
            MmsLog.debug(TAG, "isDeleted= " + String.valueOf(mSelectedItem.swiped));
        }
        // Unhandled events fall through to the ListView.
        return false;
    }

    private static final String TAG = "ConversationList";

}
