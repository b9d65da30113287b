/*
 * Tracks touch gestures on the conversation list so that a row can be dragged sideways and then
 * either swiped out, which opens its thread, or snapped back. A down finds the row under the
 * finger and arms a delayed long-press check; moves decide between a horizontal swipe and a scroll
 * and drag the row's content layer; an up tests for a fling and starts the out or back animation.
 * The flags carry state between events and to LongPressRunnable2 and the two animation listeners,
 * which finish the gesture. New gestures are refused while an animation runs or the fragment is in
 * action mode.
 */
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

public class SwipeTouchListener implements View.OnTouchListener {
    /**
     * Duration of both the swipe-out and the snap-back animation, read from an integer resource.
     */
    private final long animDuration;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    final ConversationListFragment fragment;
    private final int maxFlingVelocity;
    private final int minFlingVelocity;
    private Context mContext;
    private ListView mListView;
    private float downX;
    private float downY;
    private long itemId;
    /**
     * True from the start of a swipe-out or snap-back until its listener ends it; downs are
     * ignored meanwhile.
     */
    boolean isAnimating;
    /**
     * Set once the finger passes the touch slop on either axis, vertical scrolls included.
     */
    boolean isMoving;
    /**
     * Set only for a mostly horizontal drag, and stays set until clear().
     */
    boolean isSwiping;
    /**
     * Set by LongPressRunnable2 after 1000 ms without movement; once set, a drag can no longer
     * become a swipe.
     */
    boolean isLongClick;
    private final int touchSlop;
    /**
     * The row most recently swiped out, kept after touchedItem is cleared.
     */
    ConversationListItem swipedItem;
    ConversationListItem touchedItem;
    /**
     * List position of the touched row, which SwipeOutAnimationListener2 uses to open its thread.
     */
    int position;
    private View touchedView;
    /**
     * Obtained on a down when null and released by clear(); the up and move branches act only
     * while it is non-null.
     */
    private VelocityTracker velocityTracker;
    final Handler handler;
    Runnable longPressRunnable;

    public SwipeTouchListener(ConversationListFragment fragment, Context context, ViewGroup listView) {
        super();
        this.isMoving = false;
        this.isAnimating = false;
        this.isLongClick = false;
        this.handler = new Handler();
        this.longPressRunnable = new LongPressRunnable2(this);
        this.fragment = fragment;
        this.mContext = context;
        this.mListView = ((ListView)listView);
        ViewConfiguration configuration = ViewConfiguration.get(this.mContext);
        this.touchSlop = configuration.getScaledTouchSlop();
        this.minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        this.maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
        this.animDuration = ((long)this.mContext.getResources().getInteger(17694720));
        this.fadeInAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.conversation_list_item_fade_in);
        this.fadeOutAnimation = AnimationUtils.loadAnimation(this.mContext, R.anim.conversation_list_item_fade_out);
    }

    /**
     * Returns the first visible child whose hit rectangle, in list coordinates, contains the
     * point, or null for a touch between or below the rows.
     */
    private View findChildAt(int x, int y) {
        Rect hitRect = new Rect();
        int index;
        for(index = 0; index < this.mListView.getChildCount(); ++index) {
            View child = this.mListView.getChildAt(index);
            child.getHitRect(hitRect);
            if(hitRect.contains(x, y)) {
                return child;
            }
        }

        return null;
    }

    /**
     * Callers pass false only when the hint should stay shown, as after a swipe-out; 4 is
     * View.INVISIBLE.
     */
    final void clearTouchedItem(boolean hideHint) {
        this.touchedView = null;
        if((hideHint) && (this.touchedItem != null) && (this.touchedItem.swipeHint != null)
                && (this.touchedItem.swipeHint.getVisibility() != 4)) {
            this.touchedItem.swipeHint.setVisibility(4);
        }

        this.touchedItem = null;
    }

    /**
     * Requires a non-null velocityTracker, so every caller checks it first. Resets the gesture
     * flags and lets the list intercept touches again, undoing the disallow set when a swipe
     * starts.
     */
    private void clear() {
        this.velocityTracker.clear();
        this.velocityTracker.recycle();
        this.velocityTracker = null;
        this.downX = 0f;
        this.downY = 0f;
        this.isSwiping = false;
        this.isMoving = false;
        this.isLongClick = false;
        this.mListView.requestDisallowInterceptTouchEvent(false);
    }

    /**
     * The list item at position is a cursor; a Conversation built from it with the fragment's
     * private-mode flag supplies the thread id to open.
     */
    public void openThreadAt(int position) {
        Cursor cursor = (Cursor)this.fragment.getListView().getItemAtPosition(position);
        long threadId = Conversation.fromCursor(this.mContext, cursor, this.fragment.isPrivateMode())
            .getThreadId();
        this.fragment.openThread(threadId, null);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        int width;
        // Width is used only as the swipe-out distance and falls back to 1 before the list has
        // been laid out.
        if(this.mListView.getWidth() != 0) {
            width = this.mListView.getWidth();
        }
        else {
            width = 1;
        }

        switch(event.getActionMasked()) {
            case 0: {
                // Case 0 is ACTION_DOWN; a down during an animation or action mode falls through
                // and returns false. Raw screen coordinates minus the list's screen origin give
                // list coordinates: raw (300, 650) with the list at (0, 200) probes (300, 450).
                if((!this.isAnimating) && (this.fragment.mActionMode == null)) {
                    int[] location = new int[2];
                    this.mListView.getLocationOnScreen(location);
                    this.touchedView = this.findChildAt(((int)event.getRawX()) - location[0],
                        ((int)event.getRawY()) - location[1]);
                    if(this.touchedView != null) {
                        this.touchedItem = ((ConversationListItem)this.touchedView.getTag());
                        this.position = this.touchedItem.position;
                        this.itemId = this.touchedItem.id;
                        this.downX = event.getRawX();
                        this.downY = event.getRawY();
                        // When a tracker already exists it is kept, and this down is not added to
                        // it.
                        if(this.velocityTracker == null) {
                            this.velocityTracker = VelocityTracker.obtain();
                            this.velocityTracker.addMovement(event);
                        }

                        this.isMoving = false;
                        // Arms the long press; any move or up before 1000 ms removes it.
                        this.handler.postDelayed(this.longPressRunnable, 1000);
                    }

                    // The row still receives the down for its own handling, and returning true
                    // claims the gesture for this listener.
                    view.onTouchEvent(event);
                    return true;
                }
                break;
            }
            case 1: {
                // Case 1 is ACTION_UP. A row already swiped skips the gesture logic below and only
                // has its state reset.
                this.handler.removeCallbacks(this.longPressRunnable);
                if((this.velocityTracker != null) && (this.touchedView != null) && (this.touchedItem != null)
                        && (!this.touchedItem.swiped) && (this.fragment.mActionMode == null)) {
                    this.velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - this.downX;
                    float deltaY = event.getRawY() - this.downY;
                    float velocityX = Math.abs(this.velocityTracker.getXVelocity());
                    float velocityY = Math.abs(this.velocityTracker.getYVelocity());
                    // Example: with a 1000 px row, deltaX 450 passes the 400 px bar, deltaY must
                    // stay under 360, and velocityX must lie within the fling limits and exceed
                    // velocityY.
                    boolean fling = false;
                    boolean toRight = false;
                    // A mostly horizontal fling past 40% of the row width swipes the item out.
                    if((Math.abs(deltaX) > ((float)this.touchedView.getWidth()) * 0.4f) && (((float)this.minFlingVelocity) <= velocityX) && (velocityX <= ((float)this.maxFlingVelocity)) && (velocityY < velocityX) && (Math.abs(deltaY) < Math.abs(((double)deltaX) * 0.8))) {
                        fling = true;
                        if(deltaX > 0f) {
                            toRight = true;
                        }
                    }

                    // A move that never turned horizontal was a scroll, so the row is dropped and
                    // the switch exits here.
                    if(this.isMoving) {
                        if(!this.isSwiping) {
                            this.clearTouchedItem(true);
                            if(this.isLongClick) {
                                this.isLongClick = false;
                            }
                            break;
                        }

                        // A fling slides the content layer a full list width in the fling's
                        // direction; anything else slides it back to 0. Either way isAnimating
                        // stays set until the matching listener runs.
                        if(fling) {
                            this.isAnimating = true;
                            this.touchedItem.contentLayer.animate().translationX(((float)(toRight ? width : -width)))
                                .setDuration(this.animDuration)
                                .setListener(new SwipeOutAnimationListener2(this));
                        }
                        else {
                            this.isAnimating = true;
                            this.touchedItem.contentLayer.animate().translationX(0f)
                                .setDuration(this.animDuration)
                                .setListener(new SwipeBackAnimationListener2(this));
                        }
                    }
                    else if(!this.isLongClick) {
                        // Without movement, a tap and a long press end the same way here: the row
                        // is dropped.
                        MmsLog.debug("ConversationListFragment", "click");
                        this.clearTouchedItem(true);
                    }
                    else {
                        MmsLog.debug("ConversationListFragment", "up longclick");
                        this.clearTouchedItem(true);
                    }

                    // Runs while any animation started above is still going.
                    this.clear();
                    MmsLog.debug("ConversationListFragment", "mIsLongClick = " + String.valueOf(this.isLongClick));
                }
                else if((this.velocityTracker != null) && (this.touchedItem != null) && (this.touchedItem.swiped)) {
                    this.clear();
                }
                break;
            }
            case 2: {
                // Case 2 is ACTION_MOVE. Any move, even one within the slop, cancels the pending
                // long press.
                this.handler.removeCallbacks(this.longPressRunnable);
                if((this.velocityTracker != null) && (this.touchedView != null) && (this.touchedItem != null)
                        && (this.fragment.mActionMode == null)) {
                    MmsLog.debug("ConversationListFragment", "move");
                    this.velocityTracker.addMovement(event);
                    this.velocityTracker.computeCurrentVelocity(1000);
                    float deltaX = event.getRawX() - this.downX;
                    float deltaY = event.getRawY() - this.downY;
                    float velocityX = Math.abs(this.velocityTracker.getXVelocity());
                    float velocityY = Math.abs(this.velocityTracker.getYVelocity());
                    // A swipe starts once |deltaX| passes the slop, |deltaY| stays below
                    // 0.8·|deltaX|, horizontal speed dominates and no long press has fired; with
                    // slop 24, deltaX 30 and deltaY 20 qualify. The list is then told not to
                    // intercept, so it does not scroll.
                    if((Math.abs(deltaX) > ((float)this.touchSlop)) && (Math.abs(deltaY) < Math.abs(((double)deltaX) * 0.8))
                            && (velocityY < velocityX) && (!this.isLongClick)) {
                        this.isSwiping = true;
                        this.isMoving = true;
                        this.mListView.requestDisallowInterceptTouchEvent(true);
                    }
                    else if(Math.abs(deltaX) > ((float)this.touchSlop) || Math.abs(deltaY) > ((float)this.touchSlop)) {
                        if(Math.abs(deltaY) > ((float)this.touchSlop)) {
                            if((this.touchedItem != null) && (this.swipedItem != null) && (this.swipedItem.swipeActions
                                .getVisibility() == 0) && (!this.fragment.pendingFlag)) {
                                MmsLog.debug("ConversationListFragment", "listview up and down");
                            }
                            else if(this.fragment.pendingFlag) {
                                MmsLog.debug("ConversationListFragment", "mSomeListViewIsDeleted");
                                this.fragment.pendingFlag = false;
                            }
                        }

                        this.isMoving = true;
                    }

                    // While an unswiped row is being swiped, its icon is pinned to the side the
                    // drag uncovers (rule 9, parent-left, for a rightward drag; rule 11,
                    // parent-right, for a leftward one) and the content layer follows deltaX.
                    if((this.isSwiping) && (!this.touchedItem.swiped)) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)this.touchedItem.swipeIcon
                            .getLayoutParams();
                        if(deltaX > 0f) {
                            MmsLog.info("ConversationListFragment", "right");
                            layoutParams.removeRule(11);
                            layoutParams.addRule(9);
                        }
                        else {
                            MmsLog.info("ConversationListFragment", "left");
                            layoutParams.removeRule(9);
                            layoutParams.addRule(11);
                        }

                        this.touchedItem.swipeIcon.setLayoutParams(layoutParams);
                        this.touchedItem.contentLayer.setTranslationX(deltaX);
                        // The hint is made visible (0) during the swipe and stays so until
                        // clearTouchedItem hides it.
                        if((this.touchedItem != null) && (this.touchedItem.swipeHint != null)
                                && (this.touchedItem.swipeHint.getVisibility() != 0)) {
                            this.touchedItem.swipeHint.setVisibility(0);
                        }

                        return true;
                    }
                }
                break;
            }
            // ACTION_CANCEL.
            case 3: {
                this.handler.removeCallbacks(this.longPressRunnable);
                if(this.velocityTracker != null) {
                    this.clear();
                }
                // During an animation the touched row is kept, because the animation listener
                // still reads it.
                if(!this.isAnimating) {
                    this.clearTouchedItem(true);
                }
                break;
            }
            default: {
                break;
            }
        }

        if(this.touchedItem != null) {
            MmsLog.debug("ConversationListFragment", "isDeleted= " +
                String.valueOf(this.touchedItem.swiped));
        }

        // Every path except an accepted down and a swipe move returns false, leaving the event to
        // the view.
        return false;
    }
}
