/*
 * Renders one row of a conversation's message list. bindItem stores the message item, then takes
 * one of two paths: a download notice for items of type 130, or bindCommonMessage for everything
 * else, which builds the styled body text, avatar, date line, attachment preview and status icons.
 * Fixed child views are looked up once in onFinishInflate. The MMS preview, vCard, vCalendar and
 * download controls are inflated from view stubs only when first needed, then cached in fields.
 * Data that loads later comes back through onItemLoaded, onImageLoaded and onVideoThumbnailLoaded,
 * which rebind the affected views. Clicks reach the owner as numbered messages on the handler from
 * setHandler, and unbind releases the thumbnail presenter and the IMSI listener before the row is
 * reused.
 */
package com.android.mms.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.Telephony;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.ArrowKeyMovementMethod;
import android.text.method.HideReturnsTransformationMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.LineHeightSpan;
import android.text.style.StyleSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Checkable;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.mms.MmsApp;
import com.android.mms.MmsConfig;
import com.android.mms.data.Contact;
import com.android.mms.model.AudioModel;
import com.android.mms.model.SlideElement;
import com.android.mms.model.SlideMedia;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.transaction.TransactionService;
import com.android.mms.util.AttachmentHelper;
import com.android.mms.util.MmsDownloadManager;
import com.android.mms.util.DownloadSlotManager;
import com.android.mms.util.ImsiCache;
import com.android.mms.util.ImsiChangeListener;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Checkable methods delegate to the row's checkbox. The IMSI listener methods let a SIM change
 * for this row's message trigger a refresh. The item-loaded callback rebinds the row once its
 * message data is ready.
 */
public class MessageListItem extends LinearLayout implements
        View.OnClickListener,
        View.OnLongClickListener,
        Checkable,
        OnItemLoadedListener,
        ConversationListCallbacks,
        ImsiChangeListener{

    private static final String TAG = "MessageListItem";
    /**
     * Shared by every row in the process: loaded lazily by the constructors or getDefaultAvatar,
     * and cleared by resetDefaultAvatar so that the next access reloads the drawable from
     * resources.
     */
    private static Drawable sDefaultAvatar = null;
    private View mDividerView;

    private TextView mDateView;
    /**
     * Whichever of the four body text views showOnlyTextView last made visible; the bind methods
     * write the message text into this view, so it must be set before any bind runs.
     */
    private ClickableLinksTextView mCurrentTextView;
    private ClickableLinksTextView mTopTextView;
    private ClickableLinksTextView mTextView;
    private ClickableLinksTextView mLeftTextView;
    private ClickableLinksTextView mRightTextView;

    /**
     * Bound in onFinishInflate; bindItem gives it a toggle click listener outside selection mode,
     * and onItemClick may open its context menu.
     */
    public View mMessageBlock;//message_block
    private CheckBox mCheckBox;

    private LinearLayout mAudioLayout;
    private ImageView mDrmImageView;
    private TextView mAudioSrcView;
    private TextView mAudioSizeView;
    private ImageView mSim1Indicator;
    private ImageView mSim2Indicator;
    // Type & play icons of the MMS image view
    private ImageView mTypeImageView;
    private ImageView mPlayImageView;
    // Size label of the MMS image view
    private TextView mSizeTextView;
    private View mVcalendarView;
    private View mVcardView;
    private View mMmsView;
    private ImageView mLockedIndicator;
    private ImageView mDeliveredIndicator;
    private ImageView mDetailsIndicator;
    private ImageView mDeliveringIndicator;
    private ImageButton mPlaySlideshowButton;
    /**
     * The bound message, null until the first bindItem; most methods dereference it directly and
     * therefore assume a bind has already happened.
     */
    MessageItem mMessageItem;
    /**
     * Only written by bindItem and used in log output.
     */
    int mPosition;      // for debugging
    private boolean mShowTimestamp = false;
    private TextView mSenderView;
    private Handler mHandler;
    private ImageView mAvatarOverlay;
    private ImageView mImageView;
    private MessageQuickContactBadge mAvatarBadge;
    private Button mDownloadButton;
    private TextView mDownloadingLabel;

    /**
     * Created on the first bind of an MMS whose slideshow is loaded, then reused with setModel and
     * setView; unbind cancels its loading and nulls it so that the next bind creates a new one.
     */
    private MmsPresenter mThumbnailPresenter;
    /**
     * Created once when an MMS has no slideshow yet, then reused: later binds hand it to the item
     * with setListener instead of starting a fresh load.
     */
    private OnItemLoadedListener mItemListener;
    private MessageAvatarLoadCallback mThumbnailView;
    /**
     * Field initializers run after the superclass constructor, so getContext() already returns the
     * context passed to the constructors here.
     */
    final GestureDetector mGestureDetector = new GestureDetector(getContext(),
            new MessageListGestureListener(this));

    private boolean mAvatarEnabled = true; // whether the avatar is shown and bound
    /**
     * Any mode other than SELECTION_MODE_NONE disables the row's link, attachment, download and
     * avatar interactions during binding, so setSelectionMode must be called before bindItem.
     */
    private int mSelectionMode = MessageListAdapter.SELECTION_MODE_NONE;
    private String mSearchText = null;
    private boolean mHighlighted = false;

    private String mDefaultSubject;

    // no need to reload data and set data if items at same position
    private boolean mSameItem = false;
    /**
     * mContext is the View field filled by the superclass constructor, which has already run when
     * these initializers execute.
     */
    private LineHeightSpan mLineHeightSpan = new ExtraAscentSpan(this);
    TextAppearanceSpan mTimestampAppearanceSpan = new TextAppearanceSpan(mContext, android.R.style.TextAppearance_Small);
    /**
     * Only the AttributeSet constructor creates this span; a row built with the single-argument
     * constructor keeps it null.
     */
    ForegroundColorSpan mTimestampColorSpan = null;

    public MessageListItem(Context context) {
        super(context);

        // Despite the field name, this holds the app's country ISO code as returned by the
        // application instance.
        mDefaultSubject = MmsApp.getInstance().getCountryIso();

        // Only the first row that is constructed loads the selector drawable; later rows reuse the
        // static instance.
        if (sDefaultAvatar == null) {
            sDefaultAvatar  = context.getResources().getDrawable(R.drawable.asus_ic_contact_picture_selector);
        }

        mHighlighted = false;
    }

    public MessageListItem(Context context, AttributeSet attrs) {
        super(context, attrs);

        int color = mContext.getResources().getColor(R.color.timestamp_color);
        mTimestampColorSpan = new ForegroundColorSpan(color);

        mDefaultSubject = MmsApp.getInstance().getCountryIso();

        if (sDefaultAvatar == null) {
            sDefaultAvatar  = context.getResources().getDrawable(R.drawable.asus_ic_contact_picture_selector);
        }

        mHighlighted = false;
    }

    // Returns lowEnd below lowEnd, highEnd above highEnd, else the value itself.
    private float clampFloat(float value, float lowEnd, float highEnd) {
        if (value < lowEnd) {
            return lowEnd;
        }
        if (value > highEnd) {
            return highEnd;
        }

        return value;
    }

    /**
     * Draws an opaque rounded rectangle of radius cornerSize as a mask, then draws the source with
     * SRC_IN so that only pixels inside the mask survive, then strokes a white ring centred on the
     * bitmap. For a 96 by 96 source with cornerSize 48 the mask is a full circle; with a stroke
     * width of 4 the ring has radius 48 - 2 = 46, so its outer edge touches the left and right
     * edges.
     */
    public static Bitmap roundBitmap(Resources resource, Bitmap bitmap, int cornerSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        Bitmap rounded = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(rounded);

        Paint paint = new Paint();
        Rect rect = new Rect(0, 0, w, h);
        RectF rectF = new RectF(rect);
        float rx = cornerSize;
        float ry = cornerSize;

        paint.setAntiAlias(true);
        // Clears the new bitmap to transparent, so that the corners outside the mask stay
        // transparent after compositing.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, rx, ry, paint);

        // SRC_IN keeps source pixels only where the destination already has alpha, so the mask's
        // colour does not matter, only its shape.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        float stroke_width = resource.getDimension(R.dimen.avatar_frame_stroke_width);
        // The half-width uses integer division before the subtraction, so a 97 pixel wide bitmap
        // gives 48 minus half the stroke.
        float radius = (bitmap.getWidth() / 2) - (stroke_width / 2);
        int x = (bitmap.getWidth() / 2);
        int y = (bitmap.getHeight() / 2);
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke_width);
        canvas.drawCircle(x, y, radius, paint);

        return rounded;
    }

    /**
     * Builds the spanned row text in this order: the subject placed into the inline_subject
     * template, then the body. An HTML body is parsed and appended after a newline; a plain body
     * is appended after " - " when a subject exists. For example, subject "Hi" and plain body
     * "there" give the template text around "Hi", followed by " - there". The search highlight
     * marks only the first match in the subject and the first match in the body. The pattern
     * argument then bolds every match across the combined text, including the template words.
     */
    private CharSequence buildMessageText(MessageItem msgItem, String body,
            String subject, Pattern pattern,String contentType) {
        SpannableStringBuilder str = new SpannableStringBuilder();
        // search function
        Pattern searchPattern;
        if (TextUtils.isEmpty(mSearchText)) {
            searchPattern = null;
        } else {
            // Pattern.quote makes the search text literal, so a search for "a.b" matches only a
            // real dot; case is ignored.
            searchPattern = Pattern.compile(Pattern.quote(mSearchText), Pattern.CASE_INSENSITIVE);
        }

        boolean hasSubject = !TextUtils.isEmpty(subject);
        AttachmentHelper helper = AttachmentHelper.getInstance();

        if (hasSubject) {
            SpannableString subjectText = new SpannableString(subject);

            // filter search pattern
            if (searchPattern != null) {
                Matcher m = searchPattern.matcher(subjectText);
                // find() is called once, so only the first occurrence in the subject receives the
                // background highlight.
                if (m.find()) {
                    final int color = getResources().getColor(
                            R.color.asus_filter_search_highlight_background_color);
                    subjectText.setSpan(new BackgroundColorSpan(color), m.start(), m.end(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            CharSequence text = helper.formatText(subjectText);
            // TextUtils.replace swaps the literal "%s" token for the spanned subject and keeps its
            // spans, which a plain String.format would drop.
            CharSequence subText = TextUtils.replace(mContext.getResources().getString(R.string.inline_subject),new String[] {"%s"},new CharSequence[] { text });
            str.append(subText);
        }
        if (!TextUtils.isEmpty(body)) {
        // HTML support for MMS
            if (contentType != null && "text/html".equals(contentType)) {
                Spanned html = Html.fromHtml(body);
                SpannableString htmlText = new SpannableString(html);

                // filter search pattern
                if (searchPattern != null) {
                    Matcher m = searchPattern.matcher(htmlText);
                    if (m.find()) {
                        final int color = getResources().getColor(
                                R.color.asus_filter_search_highlight_background_color);
                        htmlText.setSpan(new BackgroundColorSpan(color), m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                str.append("\n");
                str.append(htmlText);
            }else{
                if (hasSubject) {
                    // The dash separator appears only between a subject and a plain body, never
                    // before a lone body.
                    str.append(" - ");
                }

                SpannableString bodyText = new SpannableString(body);

                // filter search pattern
                if (searchPattern != null) {
                    Matcher m = searchPattern.matcher(bodyText);
                    if (m.find()) {
                        final int color = getResources().getColor(
                                R.color.asus_filter_search_highlight_background_color);
                        bodyText.setSpan(new BackgroundColorSpan(color), m.start(), m.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                }

                str.append(helper.formatText(bodyText));
            }
        }

        if (pattern != null) {
            // Matching on the builder's string is correct because SpannableStringBuilder indices
            // equal the string's character indices, so every match range maps directly onto the
            // bold span.
            Matcher matcher = pattern.matcher(str.toString());

            while (matcher.find()) {
                StyleSpan span = new StyleSpan(android.graphics.Typeface.BOLD);
                str.setSpan(span, matcher.start(), matcher.end(), 0);
            }
        }

        return str;
    }

    /**
     * Exactly one of the four text views stays visible; a view that is none of the four hides them
     * all but still becomes mCurrentTextView.
     */
    private void showOnlyTextView(ClickableLinksTextView tv){
        mTextView.setVisibility(mTextView==tv?View.VISIBLE:View.GONE);
        mTopTextView.setVisibility(mTopTextView==tv?View.VISIBLE:View.GONE);
        mLeftTextView.setVisibility(mLeftTextView==tv?View.VISIBLE:View.GONE);
        mRightTextView.setVisibility(mRightTextView==tv?View.VISIBLE:View.GONE);
        mCurrentTextView=tv;
    }

    /**
     * Reuses the text cached on the message item and builds and caches it only on the first bind,
     * so rebinding a scrolled row skips the regex work. Empty text hides the view so that no blank
     * bubble remains. Selection mode turns off selection, clicks and touch handling; otherwise
     * links are added and new click and touch listeners are attached on every call.
     */
    private void bindTextView(MessageItem msgItem,ClickableLinksTextView tv){
        tv.setVisibility(View.VISIBLE);
        tv.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        CharSequence text = msgItem.getCachedText();
        if (text == null) {
            text = buildMessageText(msgItem, msgItem.mBody,
                    msgItem.mSubject, msgItem.mHighlight,msgItem.mContentType);
            msgItem.setCachedText(text);
        }
        tv.setText(text);
        if (tv != null && tv.getText()!=null && tv.getText().toString().equalsIgnoreCase("")){
            tv.setVisibility(View.GONE);
        }else{
            tv.setVisibility(View.VISIBLE);
        }

        if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
            tv.setTextIsSelectable(false);
            tv.setClickable(false);
            tv.setOnTouchListener(null);
        } else {
            setupLinks(tv);
            tv.setOnClickListener(new BodyTextClickListener(this, tv));
            tv.setOnTouchListener(new BodyTextTouchListener(this, tv));
        }

        // Diagnostic only: records whether the first slide holds an image, and its URI if it does.
        String mediaDump = null;
        if (msgItem.slideshow == null) {
            mediaDump = "NULL slideshow";
        } else {
            SlideModel slide = msgItem.slideshow.getSlide(0);
            if (slide == null) {
                mediaDump = "NULL first slide";
            } else if (!slide.hasImage()) {
                mediaDump = "Not an image";
            } else {
                mediaDump = slide.getImage().getUri().toString();
            }
        }
        MmsLog.debug(TAG, mPosition + ": " + mediaDump);
    }

    /**
     * Records the avatar flag before bindItem, because bindCommonMessage and bindNotificationInd
     * check mAvatarEnabled when deciding whether to bind the badge.
     */
    public void bindItemWithAvatar(MessageItem msgItem,
            boolean showTimestamp, int position,boolean avatarEnabled) {
        mAvatarEnabled = avatarEnabled;
        if (mAvatarBadge != null){
            if (avatarEnabled){
                mAvatarBadge.setVisibility(View.VISIBLE);
            }else{
                mAvatarBadge.setVisibility(View.GONE);
            }
        }
        bindItem(msgItem, showTimestamp, position);
    }

    public static void resetDefaultAvatar() {
        sDefaultAvatar = null;
    }

    /**
     * Compares the new item with the previous one before overwriting mMessageItem, dispatches on
     * the message type, then applies the checkbox, sender line, theme colours, font scale and IMSI
     * listener. The order matters: mSameItem must be computed from the old item, and the type
     * binders read mShowTimestamp and mSelectionMode.
     */
    private void bindItem(MessageItem msgItem,
            boolean showTimestamp, int position) {
        MmsLog.verbose(TAG, "bind for item: "+position+" old: " + (mMessageItem != null ? mMessageItem.toString() : "NULL") +
                           " new " + msgItem.toString());

        // no need to reload data and set data if items at same position
        mSameItem = (mMessageItem != null && (mMessageItem.messageId == msgItem.messageId)) ? true : false;

        if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
            mMessageBlock.setClickable(false);
        }else{
            mMessageBlock.setOnClickListener(new ToggleClickListener(this));
        }

        mMessageItem = msgItem;
        // Registers this row with the item on every bind, so the item can notify it when its data
        // is ready.
        mMessageItem.addListener(this);
        mPosition = position;
        mShowTimestamp = showTimestamp;
        switch (msgItem.mMessageType) {
            case 130: // notification indication
                bindNotificationInd();
                break;
            default:
                bindCommonMessage(mSameItem);
                break;
        }

        // multiple selection
        if (mSelectionMode == MessageListAdapter.SELECTION_MODE_MULTIPLE) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else if (mSelectionMode == MessageListAdapter.SELECTION_MODE_SMS_ONLY) {
            if (msgItem.isMms()) {
                mCheckBox.setVisibility(View.GONE);
            } else {
                mCheckBox.setVisibility(View.VISIBLE);
            }
        } else if (mSelectionMode == MessageListAdapter.SELECTION_MODE_ALL) {
            mCheckBox.setVisibility(View.VISIBLE);
        } else {
            mCheckBox.setVisibility(View.GONE);
        }

        // display sender in each message item
        if (mShowTimestamp) {
                if (mSenderView != null) {
                    mSenderView.setVisibility(View.VISIBLE);
                    mSenderView.setText(mMessageItem.mSender);
                }
        } else {
                if (mSenderView != null) {
                    mSenderView.setVisibility(View.GONE);
                }
        }

        // Base text style first, then the theme colour, then the customized colour, so whatever
        // applyCustomizedColor sets is not overwritten by the theme colours.
        MessageUtils.applyTextStyle(getContext(), mTextView, 0);

        Resources resources = getContext().getResources();
        // In dark mode the text and overlay colours depend on direction, and the date, audio,
        // vCalendar and vCard labels are recoloured as well; in light mode only the body text
        // colour is changed here.
        boolean isDarkModeOn = MmsConfig.isDarkModeEnabled(getContext());
        if (isDarkModeOn) {
            if (mMessageItem.isOutgoing()) {
                mTextView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                if (mAvatarOverlay != null) mAvatarOverlay.setBackgroundResource(R.drawable.asus_phone_message_contact_gray_dark);
            } else {
                mTextView.setTextColor(resources.getColor(R.color.asus_message_textcolor_message_item_text_view_recv_dark));
                if (mAvatarOverlay != null) mAvatarOverlay.setBackgroundResource(R.drawable.asus_phone_message_contact_green_dark);
            }
            if (mDateView != null) mDateView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_date_text_dark));
            if (mAudioSrcView != null)mAudioSrcView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
            if (mAudioSizeView != null)mAudioSizeView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
            // findViewById returns null while the vCalendar stub is still uninflated, so in that
            // case nothing is recoloured and the field stays null.
            if (mVcalendarView == null) {
                mVcalendarView = (View) findViewById(R.id.vcalendar_view);
            }
            if (mVcalendarView != null) {
                TextView mVcsFileNameView    = (TextView)mVcalendarView.findViewById(R.id.vcalendar_file_name);
                if (mVcsFileNameView != null) mVcsFileNameView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                TextView mVcsFileSizeView    = (TextView)mVcalendarView.findViewById(R.id.vcalendar_file_size);
                if (mVcsFileSizeView != null)mVcsFileSizeView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                if (MmsConfig.isDarkModeEnabled(getContext())) {
                    ImageView mImageVcs    = (ImageView)mVcalendarView.findViewById(R.id.vcalendar_icon);
                    mImageVcs.setImageResource(R.drawable.asus_ic_vcalendar_00_dark);
                }
            }

            if (mVcardView == null) {
                mVcardView = (View) findViewById(R.id.vcard_view);
            }
            if (mVcardView != null) {
                TextView mVcsFileNameView    = (TextView)mVcardView.findViewById(R.id.vcard_file_name);
                if (mVcsFileNameView != null) mVcsFileNameView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                TextView mVcsFileSizeView    = (TextView)mVcardView.findViewById(R.id.vcard_file_size);
                if (mVcsFileSizeView != null) mVcsFileSizeView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                if (MmsConfig.isDarkModeEnabled(getContext())) {
                    ImageView mImageVcard    = (ImageView)mVcardView.findViewById(R.id.vcard_icon);
                    mImageVcard.setImageResource(R.drawable.asus_ic_vcard_00_dark);
                }
            }
        } else {
            if (mMessageItem.isOutgoing()) {
                mTextView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send));
            } else {
                mTextView.setTextColor(resources.getColor(R.color.asus_message_textcolor_message_item_text_view_recv));
            }
        }

        MessageUtils.applyCustomizedColor(getContext(), mTextView, "colorsgrid_customized_color_2");

        // Both sizes start as pixel dimensions and are multiplied by the user font scale, then
        // applied as pixels so that density is not applied twice; for example, 16 px at a scale of
        // 1.25 becomes 20 px.
        float mmsViewTextSz = getResources().getDimensionPixelSize(R.dimen.asus_message_list_item_text_view_text_size);
        float dateViewTextSz = getResources().getDimensionPixelSize(R.dimen.asus_message_list_item_date_view_text_size);
        mmsViewTextSz = mmsViewTextSz * MmsConfig.getFontSize();
        mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mmsViewTextSz);

        dateViewTextSz = dateViewTextSz * MmsConfig.getFontSize();
        mDateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateViewTextSz);

        // Called on every bind; unbind is the matching removal.
        ImsiCache.getInstance().addListener(this);
    }

    /**
     * Prefixes the sender only when timestamps are shown, the message is not the user's own and
     * the sender is non-empty; otherwise the timestamp is returned unchanged.
     */
    private String addTimestamp(String timestamp) {
        if (mShowTimestamp && !mMessageItem.isSelf() && !TextUtils.isEmpty(mMessageItem.mSender)) {
            return mContext.getString(R.string.message_timestamp_format,
                    mMessageItem.mSender, timestamp);
        }
        return timestamp;
    }

    /**
     * Binds SMS and MMS rows other than download notices. The avatar, body text and date are
     * reloaded unless the same message is being rebound and it is an MMS whose slideshow is still
     * null. SMS rows hide the preview and attach or start loading. MMS rows either start loading
     * the PDU or present the slideshow's thumbnail and bind the typed attachment, which may switch
     * the text view. The body text, indicators, SIM badge and divider are then refreshed, and a
     * new layout pass is requested.
     */
    final void bindCommonMessage(boolean sameItem) {
        // The download controls exist only after a notice bind inflated them, and a recycled row
        // may still show them; ensureDownloadViews sets both fields together, so the label is
        // non-null whenever the button is.
        if (mDownloadButton != null) {
            mDownloadButton.setVisibility(View.GONE);
            mDownloadingLabel.setVisibility(View.GONE);
        }

        // Despite its name, this is also true for any MMS whose slideshow has loaded, which forces
        // a full reload for such rows.
        boolean isSMS=mMessageItem.isSms() || mMessageItem.slideshow !=null;
        if (!sameItem || isSMS) {//if predicate is true, need reload data and set data
            boolean isSelf = Telephony.Sms.isOutgoingFolder(mMessageItem.boxType);
            // Outgoing messages pass a null number so that bindAvatar shows the user's own
            // contact.
            final String numberSelf = isSelf ? null : mMessageItem.mAddress;

            if (mAvatarEnabled && mAvatarBadge != null) {
                bindAvatar(numberSelf, isSelf);
            }
        }

        CharSequence buf = mMessageItem.getCachedText();
        if (buf == null) {
            buf = buildMessageText(mMessageItem, mMessageItem.mBody,
                    mMessageItem.mSubject, mMessageItem.mHighlight,mMessageItem.mContentType);
            mMessageItem.setCachedText(buf);
        }

        if (!sameItem || isSMS) {
            mCurrentTextView.setText(buf);
            if (mCurrentTextView != null && mCurrentTextView.getText()!=null && mCurrentTextView.getText().toString().equalsIgnoreCase("")){
                mCurrentTextView.setVisibility(View.GONE);
            }else{
                mCurrentTextView.setVisibility(View.VISIBLE);
            }
        }

        String mediaDump = null;
        if (mMessageItem.slideshow == null) {
            mediaDump = "NULL slideshow";
        } else {
            SlideModel slide = mMessageItem.slideshow.getSlide(0);
            if (slide == null) {
                mediaDump = "NULL first slide";
            } else if (!slide.hasImage()) {
                mediaDump = "Not an image";
            } else {
                mediaDump = slide.getImage().getUri().toString();
            }
        }
        MmsLog.debug(TAG, mPosition + ": " + mediaDump);

        if (!sameItem || isSMS) {
            String timestamp = mMessageItem.isSending() ?
                   mContext.getResources().getString(R.string.sending_message) :
                   mMessageItem.mTimestamp;

            mDateView.setText(addTimestamp(timestamp));
        }
        // Messages on the SIM card without an index show no timestamp
         if("sms/icc".equals(mMessageItem.type)&&
             mMessageItem.iccIndex==0){
            mDateView.setText("");
         }else{
         // Runs on every bind, whatever sameItem is: a SIM-stored message with index 0 gets an
         // empty date, and any other message gets the same sending-or-timestamp text as above.
         String timestamp = mMessageItem.isSending() ?
                 mContext.getResources().getString(R.string.sending_message) :
                 mMessageItem.mTimestamp;
             mDateView.setText(addTimestamp(timestamp));
         }
        // Resets the row to the default text view and hides the audio block, so that a layout
        // chosen for the previous message does not carry over; showPartByType may switch the view
        // again below.
        showOnlyTextView(mTextView);
        mAudioLayout.setVisibility(View.GONE);
        if (mMessageItem.isSms()) {
            MmsLog.debug(TAG, "showMmsView mMessageItem.isSms()");
            showMmsView(false);

            // A listener kept from an earlier MMS bind is handed back to the item; otherwise the
            // item is loaded with no listener to notify.
            if (mItemListener != null) {
                mMessageItem.setListener(mItemListener);
            } else {
                mMessageItem.loadItem(null);
            }
        } else {
            MmsLog.verbose(TAG, "bindCommonMessage for item: "+mPosition+" "
                    +mMessageItem.toString()+" mMessageItem.mAttachmentType: "
                    +mMessageItem.mAttachmentType+" sameItem: "+sameItem);

            if (mMessageItem.mAttachmentType != 0) { // not plain text
                // For a different message the old thumbnail is cleared: onImageLoaded with a null
                // bitmap collapses the image and overlay to zero size until the new thumbnail
                // arrives.
                if (sameItem != true) {
                    onImageLoaded((String)null, null);
                }

                setAttachmentClickListeners(mMessageItem);
                drawPlaybackButton(mMessageItem);
            } else {
                MmsLog.debug(TAG, "showMmsView mMessageItem.mAttachmentType != WorkingMessage.TEXT");
                showMmsView(false);
            }
            bindAttachments(mMessageItem);
            // Without a slideshow the PDU still has to load, so the item is loaded with the row's
            // persistent PduLoadedListener.
            if (mMessageItem.slideshow == null) {
                if (mItemListener == null) {
                    mItemListener = new PduLoadedListener(this);
                }
                mMessageItem.loadItem(mItemListener);
            } else {
                // The presenter is created by name on first use; later binds point it at the new
                // slideshow and re-attach this view, because unbind detaches it.
                if (mThumbnailPresenter == null) {
                    mThumbnailPresenter = PresenterFactory.create("MmsThumbnailPresenter",
                        mContext, this /* view */, mMessageItem.slideshow);
                } else {
                    mThumbnailPresenter.setModel(mMessageItem.slideshow);
                    mThumbnailPresenter.setView(this /* view */);
                }
                // The load callback is created once per row; refreshItemId updates it with this
                // row when it is reused.
                if (mThumbnailView == null) {
                    mThumbnailView = new MessageAvatarLoadCallback(this);
                } else {
                    mThumbnailView.refreshItemId(this);
                }
                mThumbnailPresenter.present(mThumbnailView);

                MessageItem msgItem = getMessageItem();
                // A vCard or vCalendar alone is enough to bind attachments, even when the
                // attachment type is 0.
                if (msgItem.mAttachmentType != 0
                        || msgItem.hasVcard() || msgItem.hasVcalendar()) {
                    bindMmsAttachment(msgItem);
                } else {
                    MmsLog.debug(TAG, "showMmsView !msgItem.hasVcf() && !msgItem.hasVcs() && msgItem.mAttachmentType == WorkingMessage.TEXT");
                    showMmsView(false);
                    if (mItemListener != null) {
                        mMessageItem.setListener(mItemListener);
                    } else {
                        mMessageItem.loadItem(null);
                    }
                }
            }
        }
        // Uses mCurrentTextView rather than mTextView, because bindMmsAttachment may have switched
        // it through showPartByType.
        bindTextView(mMessageItem, mCurrentTextView);

        updateIndicators(mMessageItem);
        updateSimIndicator();

        updateDividerVisibility();
        // Visibilities and layout parameters of several children changed above, so a new layout
        // pass is requested.
        requestLayout();
    }

    /**
     * Inflates the MMS preview stub only when asked to show it, so text-only rows never create it.
     * Once the preview exists, its child views are looked up once and cached. Hiding also hides
     * the vCard and vCalendar views and nulls their fields, so that the next bind looks them up
     * again.
     */
    private void showMmsView(boolean visible) {
        MmsLog.debug(TAG, "showMmsView " + visible);
        if (mMmsView == null) {
            mMmsView = findViewById(R.id.mms_view);
            // When hiding and the stub was never inflated, nothing is created and the preview
            // fields stay null.
            if (visible == true && mMmsView == null) {
                findViewById(R.id.mms_layout_view_stub).setVisibility(View.VISIBLE);

                mMmsView = findViewById(R.id.mms_view);
            }
        }
        if (mMmsView != null) {
            if (mImageView == null) {
                mImageView = (ImageView)findViewById(R.id.image_view);
            }
            if (mAvatarOverlay == null) {
                mAvatarOverlay = (ImageView)findViewById(R.id.overlay_image_view);
            }
            if (mPlaySlideshowButton == null) {
                mPlaySlideshowButton = (ImageButton)findViewById(R.id.play_slideshow_button);
            }
            if (mTypeImageView == null) {
                mTypeImageView = (ImageView) findViewById(R.id.asus_mms_view_imageview_type);
            }
            if (mPlayImageView == null) {
                mPlayImageView = (ImageView) findViewById(R.id.asus_mms_view_imageview_play);
            }
            if (mSizeTextView == null) {
                mSizeTextView  = (TextView)  findViewById(R.id.asus_mms_view_textview_size);
            }

            // These three views are dereferenced without checks, so the inflated preview layout
            // must contain them.
            mMmsView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mImageView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mAvatarOverlay.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
        if (mVcardView != null) {
            if(!visible) {
                mVcardView.setVisibility(visible ? View.VISIBLE : View.GONE);
                mVcardView = null;
            }
        }
        if (mVcalendarView != null) {
            if(!visible) {
                mVcalendarView.setVisibility(!visible ? View.GONE : View.VISIBLE);
                mVcalendarView = null;
            }
        }
        updateDividerVisibility();
    }

    /**
     * Chooses a scale that brings a bitmap toward the minimum and maximum dimension resources. For
     * example, with a minimum of 100 by 100 and a maximum of 300 by 300 pixels, a 50 by 40 bitmap
     * is narrow and short, so it takes max(100/50, 100/40) = 2.5 and becomes 125 by 100.
     */
    private float computeImageScale(int bWidth, int bHeight) {
        float width = getResources().getDimension(R.dimen.asus_message_item_image_min_width);
        float height = getResources().getDimension(R.dimen.asus_message_item_image_min_height);
        float maxWidth = getResources().getDimension(R.dimen.asus_message_item_image_max_width);
        float maxHeight = getResources().getDimension(R.dimen.asus_message_item_image_max_height);

        float minScaleW = width / bWidth;
        float minScaleH = height / bHeight;
        float maxScaleW = maxWidth / bWidth;
        float maxScaleH = maxHeight / bHeight;
        float scale = 1.0f;

        // Narrow bitmaps: when also short, the larger minimum scale lifts both sides to at least
        // the minimum; at any other height the bitmap is scaled to the minimum width.
        if (bWidth < width) {
            if (bHeight < height) {
                scale = minScaleW > minScaleH ? minScaleW : minScaleH;
            } else if (bHeight > maxHeight) {
                scale = minScaleW;
            } else {
                scale = minScaleW;
            }

        } else if (bWidth > maxWidth) {
            // Wide bitmaps: a short one is scaled to the minimum height. In the tall case, tracing
            // the clamp always yields minScaleW. In the middle case the clamp yields the smaller
            // of minScaleW and minScaleH.
            if (bHeight < height) {
                scale = minScaleH;
            } else if (bHeight > maxHeight) {
                scale = minScaleW > minScaleH ? minScaleH : minScaleW;
                scale = clampFloat(scale, minScaleW, minScaleH);
            } else {
                scale = clampFloat(minScaleW, minScaleW, minScaleH);
            }

        } else {
            // Width within range: a short bitmap is scaled to the minimum height, a tall one gets
            // the larger of minScaleW and minScaleH through the clamp, and one within range in
            // both dimensions keeps scale 1.
            if (bHeight < height) {
                scale = minScaleH;
            } else if (bHeight > maxHeight) {
                scale = clampFloat(minScaleH, minScaleW, minScaleH);
            } else {
                scale = 1.0f;
            }
        }

        return scale;
    }

    /**
     * For a message that has a vCard: the image preview is hidden only when the vCard is the main
     * attachment type. The vCard stub is inflated on demand. The card shows the first slide
     * element's title and size in KB. Tapping opens the message outside selection mode. A message
     * without a vCard hides the card and forgets the cached view.
     */
    private void bindVcard(MessageItem msgItem){
        if (msgItem.hasVcard()) {

            if(msgItem.mAttachmentType == 4) { // vCard
                mMmsView.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                mAvatarOverlay.setVisibility(View.GONE);
            }

            if (mVcardView == null) {
                mVcardView = (View) findViewById(R.id.vcard_view);

                if (mVcardView == null) {
                    findViewById(R.id.vcard_layout_view_stub).setVisibility(View.VISIBLE);

                    mVcardView = (View) findViewById(R.id.vcard_view);
                }
            }

            if (mVcardView != null) {
                Resources resources = getContext().getResources();
                TextView mVcfFileNameView    = (TextView)mVcardView.findViewById(R.id.vcard_file_name);
                TextView mVcfFileSizeView    = (TextView)mVcardView.findViewById(R.id.vcard_file_size);

                if (MmsConfig.isDarkModeEnabled(getContext())) {
                    if (mVcfFileNameView != null) mVcfFileNameView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                    if (mVcfFileSizeView != null) mVcfFileSizeView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                    ImageView mImageVcard    = (ImageView)mVcardView.findViewById(R.id.vcard_icon);
                    mImageVcard.setImageResource(R.drawable.asus_ic_vcard_00_dark);
                }

                // Only the first slide element is read, so a vCard is expected at index 0 of the
                // element list.
                SlideElement element = msgItem.mSlideElements.get(0);
                if (element != null) {
                    if (mVcfFileNameView != null) mVcfFileNameView.setText(element.getTitle());
                    if (mVcfFileSizeView != null) mVcfFileSizeView.setText(MessageUtils.formatSize(element.getSize())+MessageUtils.getKbSuffix());
                }

                mVcardView.setVisibility(View.VISIBLE);
                mVcardView.setOnClickListener(new MessageOpenClickListener(this, msgItem));
                if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
                    mVcardView.setOnClickListener(null);
                    mVcardView.setClickable(false);
                }
            }
        } else {
            if (mVcardView != null) {
                mVcardView.setVisibility(View.GONE);
                mVcardView = null;
            }
        }
        updateDividerVisibility();
    }

    /**
     * Does nothing on single-SIM devices. Otherwise the message's IMSI is compared with the
     * configured SIM 1 and SIM 2 IMSIs, and at most one badge is shown. An empty IMSI, missing SIM
     * IMSIs or an IMSI matching neither SIM hides both badges.
     */
    final void updateSimIndicator() {
        if (MessageUtils.isMultiSimEnabled()) {
            String imsi = mMessageItem.getImsi();
            String imsi1 = MmsConfig.getSim1Imsi();
            String imsi2 = MmsConfig.getSim2Imsi();

            if (TextUtils.isEmpty(imsi) || !MmsConfig.hasSimImsis()) {
                mSim1Indicator.setVisibility(View.GONE);
                mSim2Indicator.setVisibility(View.GONE);
            } else if (imsi.equals(imsi1)) {
                mSim1Indicator.setVisibility(View.VISIBLE);
                mSim2Indicator.setVisibility(View.GONE);
            } else if (imsi.equals(imsi2)) {
                mSim1Indicator.setVisibility(View.GONE);
                mSim2Indicator.setVisibility(View.VISIBLE);
            } else {
                mSim1Indicator.setVisibility(View.GONE);
                mSim2Indicator.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirrors bindVcard for calendar attachments, but reads the first entry of the slide media
     * list and opens the message through MessageUtils with a lambda.
     */
    private void bindVcalendar(MessageItem msgItem){
        if (msgItem.hasVcalendar()) {

            if(msgItem.mAttachmentType == 5) { // vCalendar
                mMmsView.setVisibility(View.GONE);
                mImageView.setVisibility(View.GONE);
                mAvatarOverlay.setVisibility(View.GONE);
            }

            if (mVcalendarView == null) {
                mVcalendarView = (View) findViewById(R.id.vcalendar_view);

                if (mVcalendarView == null) {
                    findViewById(R.id.vcalendar_layout_view_stub).setVisibility(View.VISIBLE);

                    mVcalendarView = (View) findViewById(R.id.vcalendar_view);
                }
            }

            if (mVcalendarView != null) {
                Resources resources = getContext().getResources();
                TextView mVcsFileNameView    = (TextView)mVcalendarView.findViewById(R.id.vcalendar_file_name);
                TextView mVcsFileSizeView    = (TextView)mVcalendarView.findViewById(R.id.vcalendar_file_size);

                if (MmsConfig.isDarkModeEnabled(getContext())) {
                if (mVcsFileNameView != null) mVcsFileNameView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                if (mVcsFileSizeView != null) mVcsFileSizeView.setTextColor(resources.getColor(R.color.asus_textcolor_message_item_text_view_send_dark));
                    ImageView mImageVcs    = (ImageView)mVcalendarView.findViewById(R.id.vcalendar_icon);
                    mImageVcs.setImageResource(R.drawable.asus_ic_vcalendar_00_dark);
                }

                SlideMedia element = msgItem.mSlideMedia.get(0);
                if (element != null) {
                    if (mVcsFileNameView != null) mVcsFileNameView.setText(element.getTitle());
                    if (mVcsFileSizeView != null) mVcsFileSizeView.setText(MessageUtils.formatSize(element.getSize())+MessageUtils.getKbSuffix());
                }

                mVcalendarView.setVisibility(View.VISIBLE);
                mVcalendarView.setOnClickListener(v -> MessageUtils.openMessageItem(getContext(), msgItem, false));
                if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
                    mVcalendarView.setOnClickListener(null);
                    mVcalendarView.setClickable(false);
                }
            }
        } else {
            if (mVcalendarView != null) {
                mVcalendarView.setVisibility(View.GONE);
                mVcalendarView = null;
            }
        }
        updateDividerVisibility();
    }

    /**
     * Called before the slideshow is known to exist. Text hides the preview. Audio and slideshow
     * hide the preview but wire the audio block's clicks. Every other type clears the thumbnail,
     * wires the preview's clicks and updates the video icons.
     */
    private void bindAttachments(MessageItem msgItem) {
        switch (msgItem.mAttachmentType) {
            case 0: // text
                MmsLog.debug(TAG, "showMmsView mMessageItem.mAttachmentType == WorkingMessage.TEXT");
                showMmsView(false);
            break;

            case 3: // audio
            case 6: // slideshow
                showMmsView(false);
                setAttachmentClickListeners(msgItem);
            break;

            default:
                onImageLoaded((String)null, null);
                setAttachmentClickListeners(msgItem);
                drawPlaybackButton(msgItem);
            break;
        }
    }

    /**
     * Fills the preview for a loaded slideshow by attachment type, then binds any vCard and
     * vCalendar, which can appear alongside the main attachment. Sizes are shown in whole KB via
     * max(1, bytes / unit): with a unit of 1024, 500 bytes shows 1 and 2600 bytes shows 2, so the
     * label is never 0.
     */
    private void bindMmsAttachment(MessageItem msgItem) {
        SlideshowModel slides = msgItem.getSlideshow();
        int kb;
        switch (msgItem.mAttachmentType) {
            case 1: { // image
                    showMmsView(true);
                    SlideModel slide0 = slides.getSlide(0);
                    int mSize = slide0.getImage().getSize();
                    kb = Math.max(1, mSize / MmsConfig.getMmsUnitKbSize());
                    mSizeTextView.setText(kb + MessageUtils.getKbSuffix());
                    // Switches the text view to the one matching the slideshow's layout type.
                    showPartByType(slides);
                    break;
            }

            case 2: { // video
                    showMmsView(true);
                    SlideModel slide0 = slides.getSlide(0);
                    int mSize = slide0.getVideo().getSize();
                    kb = Math.max(1, mSize / MmsConfig.getMmsUnitKbSize());
                    mSizeTextView.setText(kb + MessageUtils.getKbSuffix());
                    showPartByType(slides);
                    break;
            }

            case 3: { // audio
                    AudioModel audio = slides.getSlide(0).getAudio();
                    // Audio rows show the clip's source name and size in the audio block instead
                    // of the image preview.
                    mAudioSrcView.setText(audio.getSrc());
                    int mSize = audio.getSize();
                    kb = Math.max(1, mSize / MmsConfig.getMmsUnitKbSize());
                    mAudioSizeView.setText(kb + MessageUtils.getKbSuffix());
                    ImageView mImageAudio  = (ImageView)findViewById(R.id.asus_message_list_item_audio_icon);
                    if (MmsConfig.isDarkModeEnabled(getContext())) {
                        mImageAudio.setImageResource(R.drawable.asus_ic_audio_00_dark);
                    }
                    mAudioLayout.setVisibility(View.VISIBLE);
                    break;
            }

            // Slideshows reuse the audio block, with the slideshow icon and the total size of all
            // slides.
            case 6: { // slideshow
                    MmsLog.debug(TAG, "showMmsView msgItem.mAttachmentType=" + msgItem.mAttachmentType);
                showMmsView(false);
                    int total_mSize = slides.getTotalSize();
                    kb = Math.max(1, total_mSize / MmsConfig.getMmsUnitKbSize());
                    ImageView mImageAudio  = (ImageView)findViewById(R.id.asus_message_list_item_audio_icon);
                    if(mImageAudio != null)
                    mImageAudio.setImageResource(R.drawable.asus_message_slideshow_ic);
                    mAudioSizeView.setText(kb + MessageUtils.getKbSuffix());
                    mAudioLayout.setVisibility(View.VISIBLE);
                showPartByType(slides);
                break;
            }
            default:
                MmsLog.debug(TAG, "showMmsView msgItem.mAttachmentType=" + msgItem.mAttachmentType);
                MmsLog.debug(TAG, "showMmsView msgItem.mAttachmentType may text vcard/vcalendar");
                showMmsView(false);
                break;
        }
        bindVcard(msgItem);
        bindVcalendar(msgItem);
    }

    /**
     * With a bitmap, the preview is shown, the bitmap is scaled through computeImageScale, and the
     * layout size is capped at the maximum dimensions; for example, a scaled 400 by 250 bitmap
     * with a 300 by 300 maximum is laid out at 300 by 250. With a null bitmap the preview is
     * hidden and the image and overlay get 0 by 0 layout parameters. Out-of-memory errors and
     * other exceptions are logged instead of thrown.
     */
    @Override
    public void onImageLoaded(String name, Bitmap bitmap) {
        MmsLog.debug(TAG, "setImage name=" + name + " bitmap=" + bitmap);
        if (bitmap != null) {
            showMmsView(true);
        } else {
            showMmsView(false);
        }
        try {
            int height = 0;
            int width = 0;

            if (bitmap != null) {
                bitmap = scaleImage(bitmap);

                mImageView.setImageBitmap(bitmap);
                width = (int) getResources().getDimension(R.dimen.asus_message_item_image_max_width);
                height = (int) getResources().getDimension(R.dimen.asus_message_item_image_max_height);

                width = bitmap.getWidth() <= width ? bitmap.getWidth() : width;
                height = bitmap.getHeight() <= height ? bitmap.getHeight() : height;
            }

            mImageView.setVisibility(View.VISIBLE);
            mAvatarOverlay.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            mAvatarOverlay.setLayoutParams(lp);
            mImageView.setLayoutParams(lp);
            mAvatarOverlay.invalidate();
            mImageView.invalidate();
        } catch (OutOfMemoryError e) {
            MmsLog.error(TAG, "setImage: out of memory: ", e);
        } catch (Exception e) {
            MmsLog.warn(TAG, "setImage Exception", e);
        }
    }

    /**
     * Hides the DRM marker that bindPreview shows for audio.
     */
    @Override
    public void onMediaLoaded(Uri uri, String name, Map<String, ?> extras) {
        mDrmImageView.setVisibility(View.GONE);
    }

    @Override
    public void onThreadImsiChanged(boolean imsiFlag, long threadId, String imsi) {

    }

    /**
     * Refreshes only when the thread, message id and IMSI flag all match this row. Box id 0 must
     * pair with an SMS and any other box id with an MMS. The refresh is posted to the handler
     * rather than run inline.
     */
    @Override
    public void onMsgImsiChanged(int boxID, long threadId, long msgId, boolean imsiFlag, String imsi) {
        if (mMessageItem.threadId == threadId
            && mMessageItem.messageId == msgId
            && mMessageItem.imsiFlag == imsiFlag) {
            //这里也需要区分是sms还是mms
            if ((boxID == 0) ? mMessageItem.isSms() : !mMessageItem.isSms()) {
                mHandler.post(new MessageListRefreshTask(this));
            }
        }
    }

    /**
     * Binds an MMS download notice. The body shows only the subject. The date line shows the size
     * label, the size in KB rounded up, and the timestamp: with a unit of 1024, 1025 bytes gives
     * (1025 + 1023) / 1024 = 2. The download state decides between the downloading label and a
     * download button. The lock, delivered and details icons are hidden, and the avatar is bound
     * for the sender's address.
     */
    private void bindNotificationInd() {
        MmsLog.debug(TAG, "showMmsView bindNotifInd()");
        showMmsView(false);
        showOnlyTextView(mTextView);
        mAudioLayout.setVisibility(View.GONE);
        int messageSize = mMessageItem.mMessageSize;
        int len = (messageSize + (MmsConfig.getMmsUnitKbSize() - 1)) / MmsConfig.getMmsUnitKbSize();

        StringBuilder mediaDetail = new StringBuilder();
        mediaDetail.append(mContext.getString(R.string.message_size_label))
                   .append(String.valueOf(len)).append(MessageUtils.getKbSuffix());
        mCurrentTextView.setVisibility(View.VISIBLE);
        // The text is selectable and clickable only outside selection mode; otherwise all touch
        // handling is removed.
        if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
            mCurrentTextView.setTextIsSelectable(false);
            mCurrentTextView.setClickable(false);
            mCurrentTextView.setOnTouchListener(null);
        } else {
            mCurrentTextView.setTextIsSelectable(true);
        mCurrentTextView.setOnClickListener(new MessageBlockClickListener(this));
        mCurrentTextView.setOnTouchListener(new GestureTouchListener(this));
        }
        mCurrentTextView.setText(buildMessageText(mMessageItem, null,
                mMessageItem.mSubject, mMessageItem.mHighlight,mMessageItem.mContentType));
        if (mCurrentTextView != null && mCurrentTextView.getText()!=null && mCurrentTextView.getText().toString().equalsIgnoreCase("")){
            mCurrentTextView.setVisibility(View.GONE);
        }else{
            mCurrentTextView.setVisibility(View.VISIBLE);
        }

        mDateView.setText(addTimestamp((mediaDetail.append(" ").append(mMessageItem.mTimestamp)).toString()));

        boolean autoDownload = false;
        // If it's an auto download, don't show the download button;
        // just show the "downloading" label.
        switch(mMessageItem.getDownloadState()) {
            case 0:
            case 128:
                MmsDownloadManager downloadManager = MmsDownloadManager.getInstance();
                // The global auto-download flag applies unless multi-SIM is enabled and the
                // message arrived on phone id 1, in which case that slot's own setting applies.
                // The download also needs mobile data that is not suspended and must arrive on the
                // default data phone.
                autoDownload = downloadManager.isAutoDownload();
                if (MessageUtils.isMultiSimEnabled()) {
                    if (mMessageItem.mPhoneId == 1) {
                        autoDownload = downloadManager.isAutoDownloadEnabled(1);
                    }
                }
                int dataState = MmsApp.getInstance().getTelephonyManager().getDataState();
                boolean dataSuspended = (dataState == TelephonyManager.DATA_SUSPENDED);
                autoDownload = autoDownload && !dataSuspended
                        && mMessageItem.mPhoneId == MessageUtils.getDefaultDataPhoneId();
                // For an auto download, showDownloadButton shows the downloading label and the
                // delivering icon. Otherwise control falls through to the manual download button.
                if (autoDownload) {
                    showDownloadButton();
                    break;
                }
                // Fall-through...
            default:
                // The notice is long-clickable only outside selection mode.
                setLongClickable(true);
                if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
                    setLongClickable(false);
                }

                ensureDownloadViews();

                mDownloadingLabel.setVisibility(View.GONE);
                mDownloadButton.setVisibility(View.VISIBLE);

                // Set download button click listener.
                mDownloadButton.setOnClickListener(new DownloadClickListener(this));
                mDownloadButton.setFocusable(true);
                if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
                    mDownloadButton.setOnClickListener(null);
                    mDownloadButton.setClickable(false);
                    mDownloadButton.setFocusable(false);
                }

                // No download is running in this branch, so the pending icon is hidden.
                hideDeliveringIcon();
                break;
            case 129:
                // show "downloading.." label
                showDownloadButton();
                break;
        }
        mLockedIndicator.setVisibility(View.GONE);
        mDeliveredIndicator.setVisibility(View.GONE);
        mDetailsIndicator.setVisibility(View.GONE);
        if (mAvatarEnabled && mAvatarBadge != null) {
            bindAvatar(mMessageItem.mAddress, false);
        }
        updateDividerVisibility();
    }

    /**
     * Without a network connection only a toast is shown. Otherwise the label replaces the button,
     * and an intent for TransactionService is built with the message URI, type 1 and both phone
     * ids. On multi-SIM devices the slot is recorded and the same extras are sent to
     * SelectMmsSubscription; on a single SIM the transaction service is started directly. The
     * pending icon is shown either way.
     */
    final void onDownloadClick() {
        if(!MessageUtils.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.no_data_connection_title, Toast.LENGTH_SHORT).show();
        } else {
            final Button downloadBtn = mDownloadButton;
            mDownloadingLabel.setVisibility(View.VISIBLE);
            downloadBtn.setVisibility(View.GONE);

            Intent intent = new Intent(mContext, TransactionService.class);
            intent.putExtra("uri", mMessageItem.mMessageUri.toString());
            intent.putExtra("type", 1);
            intent.putExtra("phone_id", mMessageItem.mPhoneId);
            intent.putExtra("orig_phone_id", MessageUtils.getDefaultDataPhoneId());
            if (MessageUtils.isMultiSimEnabled()) {
                // record the default SIM in case of setting changed
                DownloadSlotManager mgr = DownloadSlotManager.getInstance();
                int defaultPhoneId = MessageUtils.getDefaultDataPhoneId();
                mgr.recordSlot(defaultPhoneId, mMessageItem.mPhoneId, mMessageItem.mMessageUri);
                MmsLog.debug(TAG, "Download button pressed for slot = " + mMessageItem.mPhoneId);
                intent.putExtra("sub_id", mMessageItem.mPhoneId);
                    MmsLog.debug(TAG, "Manual download is always silent transaction");
                    Intent sub_intent=new Intent(mContext,SelectMmsSubscription.class);
                    sub_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sub_intent.putExtras(intent);
                    mContext.startService(sub_intent);
            } else {
                mContext.startService(intent);
            }
            showDeliveringIcon();
        }
    }

    /**
     * Despite its name, this shows the downloading label, hides the button and starts the pending
     * icon.
     */
    private void showDownloadButton() {
        ensureDownloadViews();
        mDownloadingLabel.setVisibility(View.VISIBLE);
        mDownloadButton.setVisibility(View.GONE);

        // Show animation
        showDeliveringIcon();
    }

    /**
     * Inflates the download stub once; both fields are assigned together, so a non-null button
     * implies a non-null label.
     */
    private void ensureDownloadViews() {
        if (mDownloadButton == null) {
            findViewById(R.id.mms_downloading_view_stub).setVisibility(View.VISIBLE);
            mDownloadButton = (Button) findViewById(R.id.btn_download_msg);
            mDownloadingLabel = (TextView) findViewById(R.id.label_downloading);
        }
    }
    private void showDeliveringIcon() {
        mDeliveringIndicator.setBackgroundResource(getPendingIconRes());
        mDeliveringIndicator.setVisibility(VISIBLE);
    }
    private void hideDeliveringIcon(){
        mDeliveringIndicator.setVisibility(GONE);
    }

    /**
     * Uses the pending icon's visibility as state, so updateIndicators calls show or hide on it
     * before reading this.
     */
    private boolean isDelivering() {
        MmsLog.debug(TAG,"mDeliveringIndicator.getVisibility() == View.VISIBLE");
        return mDeliveringIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Shows the divider only when the MMS preview is visible together with a visible vCard,
     * vCalendar or top text view. Views are looked up afresh rather than read from fields, because
     * showMmsView nulls the vCard and vCalendar fields when hiding.
     */
    private void updateDividerVisibility(){
        boolean isVcard = false;
        boolean isVcs = false;
        boolean isCurrentText = false;
        boolean isMmsView = false;
        View vcardView = findViewById(R.id.vcard_view);
        if (vcardView != null) {
            if (vcardView.getVisibility() == View.VISIBLE) {
                isVcard = true;
            }
        }

        View vCalendarView    = findViewById(R.id.vcalendar_view);
        if (vCalendarView != null) {
            if (vCalendarView.getVisibility() == View.VISIBLE) {
                isVcs= true;
            }
        }

        if (mTopTextView != null) {
            if (mTopTextView.getVisibility() == View.VISIBLE) {
                isCurrentText= true;
            }
        }

        View mMmsView = findViewById(R.id.mms_view);
        if (mMmsView != null) {
            if (mMmsView.getVisibility() == View.VISIBLE) {
                isMmsView= true;
            }
        }

        if ((isVcard == true || isVcs== true || isCurrentText == true) && isMmsView == true) {
            if (mDividerView != null) {
                mDividerView.setVisibility(View.VISIBLE);
            }
        } else {
            if (mDividerView != null) {
                mDividerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Each icon getter prefers the legacy theme's drawable, then picks the dark or light variant.
     */
    private int getDeliveredIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_delivered :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_delivered_dark : R.drawable.ic_sms_mms_delivered);
    }
    private int getDetailsIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_details :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_details_dark : R.drawable.ic_sms_mms_details);
    }
    private int getLockIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_lock :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_lock_dark : R.drawable.ic_sms_mms_lock);
    }
    private int getNotDeliveredIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_not_delivered :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_dark : R.drawable.ic_sms_mms_not_delivered);
    }
    private int getPendingIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_pending :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_pending_dark : R.drawable.ic_sms_mms_pending);
    }
    private int getReadIconRes(){
        return MessageUtils.isLegacyTheme(getContext()) ? R.drawable.asus_old_message_ic_read :
                (MmsConfig.isDarkModeEnabled(getContext()) ? R.drawable.ic_sms_mms_read_dark : R.drawable.ic_sms_mms_read);
    }
    /**
     * Posts a message carrying the item, with the given what code, to the owner's handler; with no
     * handler set the event is dropped. Codes used in this class: 1 for a non-playable failed
     * message, 2 for attachment clicks, 3 for item clicks and 5 for long clicks.
     */
    private void sendHandlerMessage(MessageItem item, int what){
        if (mHandler != null){
            Message msg = Message.obtain(mHandler, what);
            msg.obj = item;
            msg.sendToTarget();
        }
    }
    /**
     * Posts what code 4, only for items whose type is exactly "sms" and only when a handler is
     * set.
     */
    private void sendSmsReadReport(MessageItem msgItem){
            if(msgItem.type.equals("sms")&&mHandler!=null){
                Message msg = Message.obtain(mHandler, 4);
                msg.obj = msgItem;
                msg.sendToTarget();
            }
    }
    /**
     * If the preview was never created, showMmsView(true) inflates it and makes it visible first.
     * Selection mode clears every attachment click target. Otherwise image and video clicks go to
     * the preview, audio and slideshow clicks go to the audio block, and other types get no
     * listener. Exceptions are logged.
     */
    private void setAttachmentClickListeners(MessageItem msgItem) {
        try {
            if (mMmsView == null) showMmsView(true);

            if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE) {
                mAudioLayout.setOnClickListener(null);
                mAudioLayout.setOnLongClickListener(null);
                mAudioLayout.setClickable(false);
                mMmsView.setOnClickListener(null);
                mMmsView.setOnLongClickListener(null);
                mMmsView.setClickable(false);
                mImageView.setClickable(false);
                mAvatarOverlay.setClickable(false);
            } else {
                switch (msgItem.mAttachmentType) {
                case 1: // image
                case 2: // video
                    mMmsView.setOnClickListener(this);
                    mMmsView.setOnLongClickListener(this);
                    break;
                case 3: // audio
                case 6: // slideshow
                    mAudioLayout.setOnClickListener(this);
                    mAudioLayout.setOnLongClickListener(this);
                    break;
                default:
                    break;
                }
            }

        } catch (Exception e) {
            MmsLog.error(TAG, "Exception in setOnClickListener(): " + e);
        }
    }

    // Shows the type and play icons for video attachments only.
    private void drawPlaybackButton(MessageItem msgItem) {
        try {
            Resources resources = getResources();
            // Creating the preview via showMmsView(true) also creates these two icons.
            if (mTypeImageView == null || mPlayImageView == null) {
                showMmsView(true);
            }
            switch (msgItem.mAttachmentType) {
                case 2: { // video
                    Drawable drawable = resources.getDrawable(R.drawable.asus_message_video_ic);
                    mTypeImageView.setImageDrawable(drawable);
                    mTypeImageView.setVisibility(View.VISIBLE);
                    mPlayImageView.setVisibility(View.VISIBLE);
                    break;
                }
                default:
                    mTypeImageView.setVisibility(View.GONE);
                    mPlayImageView.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            MmsLog.error(TAG, "Exception in drawPlaybackButton(): " + e);
        }
    }

    /**
     * Refreshes the status icons. The pending icon is set first, because the delivered and details
     * checks skip while it is visible. A failed outgoing send or a FAILED status shows the
     * not-delivered icon. For SMS, RECEIVED shows the delivered icon and PENDING the details icon.
     * For MMS the details icon appears only for INFO, RECEIVED or a requested read report.
     */
    private void updateIndicators(MessageItem msgItem) {
        if (msgItem.isLocked()) {
            mLockedIndicator.setImageResource(getLockIconRes());
            mLockedIndicator.setVisibility(View.VISIBLE);
        } else {
            mLockedIndicator.setVisibility(View.GONE);
        }

        if (msgItem.isSending()) {
            if (msgItem.isSendFailed()) {
                hideDeliveringIcon();
            } else {
                showDeliveringIcon();
            }
        } else {
            hideDeliveringIcon();
        }

        // && binds tighter than ||, so this is true for an outgoing failed send, or for any
        // message whose status is FAILED.
        if (msgItem.isOutgoing() && msgItem.isSendFailed()
                || msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.FAILED) {
            mDeliveredIndicator.setImageResource(getNotDeliveredIconRes());
            mDeliveredIndicator.setVisibility(View.VISIBLE);
        } else if (msgItem.isSms() && !isDelivering()) {
            if (msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.RECEIVED) {
                mDeliveredIndicator.setImageResource(getDeliveredIconRes());
                mDeliveredIndicator.setVisibility(View.VISIBLE);
            } else if (msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.PENDING) {
                mDeliveredIndicator.setImageResource(getDetailsIconRes());
                mDeliveredIndicator.setVisibility(View.VISIBLE);
            } else {
                mDeliveredIndicator.setVisibility(View.GONE);
            }
        } else {
            mDeliveredIndicator.setVisibility(View.GONE);
        }

        if (msgItem.isMms() && !isDelivering()) {
            MmsLog.debug(TAG, "msgItem.mDeliveryStatus=" + msgItem.mDeliveryStatus
                    + " msgItem.mReadReport=" + msgItem.mReadReport);
            // For example, status READ with a read report shows the read icon, while READ without
            // one hides the details icon, because READ is neither INFO nor RECEIVED.
            if (msgItem.mDeliveryStatus != MessageItem.DeliveryStatus.INFO
                    && msgItem.mDeliveryStatus != MessageItem.DeliveryStatus.RECEIVED
                    && !msgItem.mReadReport) {
                mDetailsIndicator.setVisibility(View.GONE);
            } else {
                if (msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.INFO) {
                    mDetailsIndicator.setImageResource(getDetailsIconRes());
                }
                if (msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.RECEIVED) {
                    mDetailsIndicator.setImageResource(getDeliveredIconRes());
                }
                if (msgItem.mDeliveryStatus == MessageItem.DeliveryStatus.READ) {
                    mDetailsIndicator.setImageResource(getReadIconRes());
                }
                mDetailsIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Renders a drawable at its intrinsic size, using ARGB_8888 when it is not opaque and RGB_565
     * when it is. Bitmap.createBitmap rejects zero or negative sizes, so the drawable needs a
     * positive intrinsic width and height.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Multiplies both sides by the computed scale and truncates; for example, 50 by 40 at a scale
     * of 2.5 becomes 125 by 100. On out of memory the original unscaled bitmap is returned.
     */
    private Bitmap scaleImage(Bitmap bitmap) {
        int bWidth = bitmap.getWidth();
        int bHeight = bitmap.getHeight();
        float scale = computeImageScale(bWidth, bHeight);

        try {
            MmsLog.verbose(TAG, "scaleImageView, bWidth = " + bWidth + "; bHeight = "
                    + bHeight + "; scale = " + scale);
            bitmap = Bitmap.createScaledBitmap(bitmap, (int) (bWidth * scale),
                    (int) (bHeight * scale), true /* filter */);
        } catch (OutOfMemoryError e) {
            MmsLog.error(TAG, "scaleImage: out of memory: ", e);
        }
        return bitmap;
    }

    private void setupLinks(ClickableLinksTextView tv) {
        MessageUtils.addLinks(tv);
        tv.setMovementMethod(ArrowKeyMovementMethod.getInstance());
        tv.setTextIsSelectable(true);
    }

    /**
     * A non-self message with an empty address gets the default avatar and no contact lookup.
     * Otherwise the user's own contact or the address's contact supplies the avatar, with the
     * default as fallback, and a contact click listener. The result is drawn into a bitmap and
     * rounded. Selection mode disables the badge. Otherwise a contact listener is added if none is
     * set and a contact exists, and the badge is enabled.
     */
    private void bindAvatar(final String address, final boolean isSelf) {
        //update contact info
        Drawable avatar;
        Contact contact = null;

        if (!isSelf && TextUtils.isEmpty(address)) {
            avatar = getDefaultAvatar(mContext);
        } else {
            if(isSelf) {
                contact = Contact.getMe(false);
            } else {
                contact = Contact.get(address, false);
            }
            avatar = contact.getAvatar(mContext, getDefaultAvatar(mContext));
            mAvatarBadge.setOnClickListener(new ContextClickListener(getContext(), contact));
        }

        Bitmap avatar_bitmap=drawableToBitmap(avatar);
        // A corner radius of half the intrinsic width turns a square avatar into a circle; for
        // example, a width of 96 gives a radius of 48.
        mAvatarBadge.setImageBitmap(roundBitmap(
                getResources(), avatar_bitmap, avatar.getIntrinsicWidth() / 2));

        if (mSelectionMode != MessageListAdapter.SELECTION_MODE_NONE){
            mAvatarBadge.setOnClickListener(null);
            mAvatarBadge.setClickable(false);
            mAvatarBadge.setEnabled(false);
        } else {
            if (!mAvatarBadge.hasOnClickListeners() && (isSelf
                    || !TextUtils.isEmpty(address))) {
                Contact contactLocal = isSelf ? Contact.getMe(false) :
                        Contact.get(address, false);
                ContextClickListener clickListener = new ContextClickListener(
                        getContext(), contactLocal);
                mAvatarBadge.setOnClickListener(clickListener);
            }

            mAvatarBadge.setClickable(true);
            mAvatarBadge.setEnabled(true);
        }
    }

    /**
     * Same lazy static cache as the constructors, so resetDefaultAvatar followed by this call
     * reloads the drawable.
     */
    public Drawable getDefaultAvatar(Context context) {
        if (sDefaultAvatar == null) {
            sDefaultAvatar = context.getResources().getDrawable(R.drawable.asus_ic_contact_picture_selector);
        }
        return sDefaultAvatar;
    }

    /**
     * Audio attachments hide the image preview and show the DRM marker; every other type hides the
     * marker.
     */
    void bindPreview() {
        if (getMessageItem().mAttachmentType == 3) { // audio
            showMmsView(false);
            mDrmImageView.setVisibility(View.VISIBLE);
        } else {
            mDrmImageView.setVisibility(View.GONE);
        }
    }
    public MessageItem getMessageItem(){
        return mMessageItem;
    }

    public boolean isHighlighted(){
        return mHighlighted;
    }

    public void setHighlighted(boolean highlighted) {
        mHighlighted = highlighted;
    }

    /**
     * Read only when buildMessageText runs, and cached text is reused, so a new search affects
     * only text that has not been cached yet.
     */
    void setSearchText(String searchText) {
        mSearchText = searchText;
    }

    void setSelectionMode(int selectionMode) {
        mSelectionMode = selectionMode;
    }

    public void setHandler(Handler mHandler) {
        this.mHandler = mHandler;
    }

    /**
     * A failed outgoing message posts code 1 if it is not playable, and otherwise goes through
     * sendSmsReadReport. Any other message, with the click-opens-menu resource enabled and a
     * message block present, opens the block's context menu unless the hosting compose or pad
     * activity reports one already open. In all remaining cases the row posts code 3.
     */
    public void onItemClick() {
        if (mMessageItem != null
                && mMessageItem.isOutgoing() && mMessageItem.isSendFailed()) {
            if (!mMessageItem.isPlayable()) {
                sendHandlerMessage(mMessageItem, 1);
            } else {
                    sendSmsReadReport(mMessageItem);
            }
        } else {
            if (getResources().getBoolean(R.bool.message_item_click_show_option_menu)) {
                if (mMessageBlock != null) {
                    boolean isMenuOpen = false;
                    Context context = getContext();
                    if ((context instanceof ComposeMessageActivity)) {
                        isMenuOpen = ((ComposeMessageActivity)context).isContextMenuOpen();
                    } else if ((context instanceof ConversationListPad)) {
                        isMenuOpen = ((ConversationListPad)context).isContextMenuOpen();
                    }

                    if (!isMenuOpen) {
                        mMessageBlock.showContextMenu();
                    }
                } else {
                    sendHandlerMessage(mMessageItem, 3);
                }
            } else {
                sendHandlerMessage(mMessageItem, 3);
            }
        }
    }

    /**
     * Rebinds from mMessageItem, not from the item passed in, and reuses the mSameItem value from
     * the last bindItem.
     */
    @Override
    public void onItemLoaded(MessageItem item) {
        switch (mMessageItem.mMessageType) {
            case 130: // notification indication
                bindNotificationInd();
                break;
            default:
                bindCommonMessage(mSameItem);
                break;
        }
    }

    /**
     * These media-control overrides, down to startAudio, have empty bodies, so calls to them
     * change nothing in this row.
     */
    @Override
    public void setImageVisibility(boolean visible) {
    }

    @Override
    public void setTextVisibility(boolean visible) {
    }

    @Override
    public void setVideoVisibility(boolean visible) {
    }

    @Override
    public void setVideo(String name, Uri video) {
    }

    @Override
    public void setImageRegion(String fit) {
    }

    @Override
    public void seekAudio(int seekTo) {
    }

    @Override
    public void seekVideo(int seekTo) {
    }

    @Override
    public void setText(String name, String text) {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void startVideo() {
    }

    @Override
    public void stopAudio() {
    }

    @Override
    public void stopVideo() {
    }

    @Override
    public void reset() {
    }

    @Override
    public void startAudio() {
    }

    /**
     * Same sizing and visibility logic as onImageLoaded, but only out-of-memory errors are caught
     * here.
     */
    @Override
    public void onVideoThumbnailLoaded(String name, Bitmap bitmap) {
        MmsLog.debug(TAG, "setVideoThumbnail name=" + name + " bitmap=" + bitmap);
        if (bitmap != null) {
            showMmsView(true);
        } else {
            showMmsView(false);
        }
        try {
            int height = 0;
            int width = 0;

            if (bitmap != null) {
                bitmap = scaleImage(bitmap);
                mImageView.setImageBitmap(bitmap);

                width = (int) getResources().getDimension(R.dimen.asus_message_item_image_max_width);
                height = (int) getResources().getDimension(R.dimen.asus_message_item_image_max_height);

                width = bitmap.getWidth() <= width ? bitmap.getWidth() : width;
                height = bitmap.getHeight() <= height ? bitmap.getHeight() : height;
            }

            mImageView.setVisibility(View.VISIBLE);
            mAvatarOverlay.setVisibility(View.VISIBLE);

            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height);

            mAvatarOverlay.setLayoutParams(lp);
            mImageView.setLayoutParams(lp);
            mAvatarOverlay.invalidate();
            mImageView.invalidate();
        } catch (OutOfMemoryError e) {
            MmsLog.error(TAG, "setVideo: out of memory: ", e);
        }
    }

    /**
     * The checked state lives only in the checkbox, so it is lost if that view is replaced.
     */
    @Override
    public boolean isChecked() {
        return mCheckBox.isChecked();
    }

    @Override
    public void setChecked(boolean checked) {
        mCheckBox.setChecked(checked);
    }

    @Override
    public void toggle() {
        mCheckBox.toggle();
    }

    /**
     * Registered on the preview and the audio block by setAttachmentClickListeners; every such
     * click posts code 2.
     */
    @Override
    public void onClick(View view) {
        sendHandlerMessage(mMessageItem, 2);
    }

    /**
     * Returning false leaves the long click unconsumed, so the framework's normal long-press
     * handling can still run after code 5 is posted.
     */
    @Override
    public boolean onLongClick(View view) {
        sendHandlerMessage(mMessageItem, 5);
        return false;
    }

    /**
     * Caches the views that are always present in the layout and starts with the default text
     * view; this must run before any bind. Stub-backed views are left for lazy lookup.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTopTextView = (ClickableLinksTextView) findViewById(R.id.asus_message_list_item_textview_top_text);
        mTextView = (ClickableLinksTextView) findViewById(R.id.text_view);
        mLeftTextView = (ClickableLinksTextView) findViewById(R.id.left_text_view);
        mRightTextView = (ClickableLinksTextView) findViewById(R.id.right_text_view);
        mAudioLayout = (LinearLayout) findViewById(R.id.asus_message_list_item_linearlayout_mms_audio);
        mDrmImageView = (ImageView) findViewById(R.id.asus_message_list_item_imageview_mms_audio_drm);
        mAudioSrcView = (TextView) findViewById(R.id.asus_message_list_item_textview_mms_audio_src);
        mAudioSizeView = (TextView) findViewById(R.id.asus_message_list_item_textview_mms_audio_size);
        showOnlyTextView(mTextView);
        mSim1Indicator = (ImageView) findViewById(R.id.sim1_indicator);
        mSim2Indicator = (ImageView) findViewById(R.id.sim2_indicator);
        mDateView = (TextView) findViewById(R.id.date_view);
        mLockedIndicator = (ImageView) findViewById(R.id.locked_indicator);
        mDeliveredIndicator = (ImageView) findViewById(R.id.delivered_indicator);
        mDetailsIndicator = (ImageView) findViewById(R.id.details_indicator);
        mDeliveringIndicator = (ImageView) findViewById(R.id.deliverying_indicator);
        mAvatarBadge = (MessageQuickContactBadge) findViewById(R.id.avatar);
        mMessageBlock = findViewById(R.id.message_block);
        mCheckBox = (CheckBox) findViewById(R.id.message_list_item_chckbx_multiple_selection);
        mSenderView = (TextView) findViewById(R.id.sender);
        mDividerView = findViewById(R.id.message_list_item_message_block_top_divider);
    }

    /**
     * Cancels thumbnail loading, unregisters the slideshow model's listeners, detaches the view
     * and drops the presenter so that the next bind creates a new one. It also stops IMSI
     * callbacks and sets this row as the item's listener.
     */
    public void unbind() {
        if (mPlaySlideshowButton != null) {
            mPlaySlideshowButton.setTag(null);
        }
        if (mThumbnailPresenter != null) {
            mThumbnailPresenter.cancelBackgroundLoading();
            mThumbnailPresenter.mModel.unregisterListeners();
            mThumbnailPresenter.setView(null);
            mThumbnailPresenter = null;
        }
        ImsiCache.getInstance().removeListener(this);
        mMessageItem.setListener(this);
    }

    /**
     * Picks the text view that matches the layout type, 0 to 3. Any other type leaves
     * the current view as it is.
     */
    private void showPartByType(SlideshowModel slideShow) {
        int partType = slideShow.getLayout().getLayoutType();
        switch (partType) {
            case 0:
                showOnlyTextView(mTextView);
                break;
            case 1:
                showOnlyTextView(mTopTextView);
                break;
            case 2:
                showOnlyTextView(mLeftTextView);
                break;
            case 3:
                showOnlyTextView(mRightTextView);
                break;
            default:
                break;
        }
    }
}
