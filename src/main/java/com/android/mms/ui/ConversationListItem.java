package com.android.mms.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.QuickContactBadge;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.data.ContactList;
import com.android.mms.data.Conversation;
import com.android.mms.data.ConversationListener;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.ImsiCache;
import com.android.mms.util.ImsiChangeListener;
import com.teltario.message.R;

/**
 * One row of the conversation list: the avatar, the recipients' names with the draft mark, the
 * snippet, the date, the unread count and the attachment, error and SIM marks. The adapter also
 * keeps one as the tag of each row, holding the row's swipe layers.
 */
public class ConversationListItem extends RelativeLayout implements ConversationListener,
        ImsiChangeListener {
    // Off while compose updates contacts itself, so the rows do not redraw meanwhile.
    public static boolean updateContactEnabled = true;
    // Default pictures of rows without a contact photo take these colours in turn.
    private static final int[] DEFAULT_PICTURE_COLORS = { 0xff4db6ac, 0xff7986cb, 0xffff8a65,
            0xffa1887f };

    // The swipe layers of a row, kept on the row's tag.
    public ViewGroup contentLayer;
    public ViewGroup swipeActions;
    public ViewGroup swipeHint;
    public TextView swipeText;
    public ImageView swipeIcon;
    public boolean swiped;
    public int position;
    public long id;

    public TextView subjectView;
    ConversationListAdapter searchState;
    protected TextView dateView;
    protected TextView counterView;
    protected QuickContactBadge avatarView;
    private TextView mFromView;
    private ImageView mAttachmentView;
    private ImageView mErrorIndicator;
    private ImageView mSim1Indicator;
    private ImageView mSim2Indicator;
    private Conversation mConversation;
    private boolean mBatchMode;
    private int mDefaultPicId;
    private Drawable mDefaultPicture;

    public ConversationListItem(Context context) {
        super(context);
    }

    public ConversationListItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mFromView = (TextView) findViewById(R.id.from);
        subjectView = (TextView) findViewById(R.id.subject);
        dateView = (TextView) findViewById(R.id.date);
        counterView = (TextView) findViewById(R.id.unread_count);
        avatarView = (QuickContactBadge) findViewById(R.id.avatar);
        mAttachmentView = (ImageView) findViewById(R.id.attachment);
        mErrorIndicator = (ImageView) findViewById(R.id.error);
        mSim1Indicator = (ImageView) findViewById(R.id.sim1_indicator);
        mSim2Indicator = (ImageView) findViewById(R.id.sim2_indicator);
        subjectView.getViewTreeObserver().addOnGlobalLayoutListener(
                new SubjectHighlightListener(this));
        adjustMarginsForFontScale();
    }

    /**
     * Scales the texts by the user's font size.
     */
    protected void adjustMarginsForFontScale() {
        float scale = MmsConfig.getFontSize();
        mFromView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mFromView.getTextSize() * scale);
        subjectView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subjectView.getTextSize() * scale);
    }

    public Conversation getConversation() {
        return mConversation;
    }

    public void setBatchMode(boolean batchMode) {
        mBatchMode = batchMode;
    }

    /**
     * Contacts without a photo get one of the default pictures, chosen by the row position.
     */
    public void setDefaultPicId(int position) {
        mDefaultPicId = position;
    }

    public void ensureDefaultPicture(Context context) {
        mDefaultPicture = context.getResources().getDrawable(
                R.drawable.asus_ic_contact_picture_selector).mutate();
        mDefaultPicture.setColorFilter(DEFAULT_PICTURE_COLORS[
                mDefaultPicId % DEFAULT_PICTURE_COLORS.length], PorterDuff.Mode.MULTIPLY);
        if (mConversation != null) {
            updateContactBadge();
        }
    }

    public void bind2(ConversationListAdapter adapter, Context context, Conversation conv) {
        mConversation = conv;
        searchState = adapter;
        Contact.addListener(this);
        ImsiCache.getInstance().addListener(this);
        refreshViews();
    }

    public void unbind() {
        Contact.removeListener(this);
        ImsiCache.getInstance().removeListener(this);
    }

    /**
     * Shows the bound conversation: names with the draft mark, snippet, date and marks. Unread
     * conversations are in bold.
     */
    public void refreshViews() {
        Conversation conv = mConversation;
        if (conv == null) {
            return;
        }
        ContactList recipients = conv.getRecipients();
        SpannableStringBuilder from = new SpannableStringBuilder(
                recipients.formatNames(", ", conv.isPrivate()));
        if (conv.hasDraft()) {
            from.append(' ');
            int start = from.length();
            from.append(getContext().getString(R.string.has_draft));
            from.setSpan(new ForegroundColorSpan(0xffd32f2f), start, from.length(),
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        mFromView.setText(from);
        Typeface typeface = conv.isRead() ? Typeface.DEFAULT : Typeface.DEFAULT_BOLD;
        mFromView.setTypeface(typeface);
        subjectView.setTypeface(typeface);
        SpannableStringBuilder subject = new SpannableStringBuilder(
                AttachmentHelper.getInstance().formatText(conv.getSnippet()));
        // A search marks its first match; SubjectHighlightListener redoes it on a cut-short line.
        String filter = searchState == null ? null : searchState.getFilterText();
        int at = TextUtils.isEmpty(filter) ? -1
                : subject.toString().toLowerCase().indexOf(filter.toLowerCase());
        if (at >= 0) {
            subject.setSpan(new BackgroundColorSpan(getResources().getColor(
                    R.color.asus_filter_search_highlight_background_color)), at,
                    at + filter.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        subjectView.setText(subject);
        dateView.setText(MessageUtils.formatTimeStamp(getContext(), conv.getDate()));
        mAttachmentView.setVisibility(conv.isLocked() ? VISIBLE : GONE);
        mErrorIndicator.setVisibility(conv.hasError() ? VISIBLE : GONE);
        updateMessageCount(getContext());
        updateContactBadge();
        updateSimIndicators();
    }

    public void updateMessageCount(Context context) {
        int unread = mConversation.isRead() ? 0
                : Conversation.getUnreadMessagesCount2(mConversation.getThreadId());
        counterView.setText(String.valueOf(unread));
        setCounterVisibility(unread > 0 ? VISIBLE : GONE);
    }

    public void setCounterVisibility(int visibility) {
        counterView.setVisibility(visibility);
    }

    /**
     * A single recipient shows its photo and opens its contact card; a group shows the default
     * picture.
     */
    protected void updateContactBadge() {
        ContactList recipients = mConversation.getRecipients();
        Contact contact = recipients.size() == 1 ? recipients.get(0) : null;
        avatarView.setImageDrawable(contact == null ? mDefaultPicture
                : contact.getAvatar(getContext(), mDefaultPicture));
        if (contact != null && !mBatchMode && contact.existsInDatabase()) {
            avatarView.assignContactUri(contact.getUri());
        } else if (contact != null && !mBatchMode) {
            avatarView.assignContactFromPhone(contact.getNumber(), true);
        } else {
            avatarView.assignContactUri(null);
        }
        avatarView.setClickable(!mBatchMode);
    }

    /**
     * On two-SIM phones, marks the SIM the conversation was last used with.
     */
    protected void updateSimIndicators() {
        String imsi = mConversation.getImsi();
        boolean multiSim = MessageUtils.isMultiSimEnabled() && !TextUtils.isEmpty(imsi);
        mSim1Indicator.setVisibility(multiSim && imsi.equals(MmsConfig.getSim1Imsi())
                ? VISIBLE : GONE);
        mSim2Indicator.setVisibility(multiSim && imsi.equals(MmsConfig.getSim2Imsi())
                ? VISIBLE : GONE);
    }

    /**
     * Puts a swiped row back: content in place, hint hidden, delete layer gone.
     */
    public void restore() {
        swiped = false;
        contentLayer.setTranslationX(0);
        swipeActions.setVisibility(GONE);
        swipeHint.setVisibility(INVISIBLE);
        swipeIcon.setVisibility(VISIBLE);
    }

    @Override
    public void onUpdate(Contact updated) {
        Conversation conv = mConversation;
        if (updateContactEnabled && conv != null && conv.getRecipients().contains(updated)) {
            post(new UpdateItemRunnable(this));
        }
    }

    @Override
    public void onThreadImsiChanged(boolean isPrivate, long threadId, String imsi) {
        Conversation conv = mConversation;
        if (conv != null && conv.getThreadId() == threadId) {
            post(new RefreshItemRunnable(this));
        }
    }

    @Override
    public void onMsgImsiChanged(int type, long threadId, long msgId, boolean isPrivate,
            String imsi) {
    }
}
