/*
 * Shows the slides of a SlideshowModel as a vertical column of item views while a message is
 * composed, and answers questions about which item has focus. initSlideshow or convertToMms picks
 * the slideshow and registers this layout on its layout model. They then build the views slide by
 * slide through addSlideViews, which asks ItemViewFactory for one view for the slide itself and
 * then one per media item, ordered by the layout type. For types 2 and 3, text and image sit side
 * by side in a horizontal row. Each created view is also recorded in the ItemHolder at its slide's
 * index, which selectItem and setEnableAllTextItem read back. A layout-model change calls
 * rebuildViews to drop and recreate every view, and recycle detaches the listener and recycles the
 * slideshow.
 */
package com.android.mms.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.android.mms.model.AudioModel;
import com.android.mms.model.ImageModel;
import com.android.mms.model.MediaModel;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.ModelListener;
import com.android.mms.model.RegionMedia;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.TextModel;
import com.android.mms.model.VideoModel;
import com.android.mms.util.MmsLog;
import com.teltario.message.R;
import com.google.android.mms.MmsException;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Iterator;

/**
 * Implements ModelListener so the slideshow's layout model can call onModelChanged. The layout is
 * registered through modelListenerRef rather than directly.
 */
public class ComposerItemLayout extends LinearLayout implements ModelListener {
    // Per-slide holders of the created item views
    private ArrayList<ItemHolder> itemHolders;

    // model
    ComposerEventListener slideshowEditor = null;
    /**
     * The slideshow being shown. It is null before either init method runs and after recycle.
     */
    SlideshowModel slideshow = null;

    // listener
    private TextWatcher textWatcher = null;
    private View.OnCreateContextMenuListener contextMenuListener = null;
    private View.OnKeyListener keyListener;

    /**
     * Soft reference to this layout, handed to the layout model's addListener and removeListener.
     * Keeping it in a field lets the same reference object be removed later. recycle sets it to
     * null, so the next init creates a fresh one.
     */
    private SoftReference<ModelListener> modelListenerRef = null;

    /**
     * Chooses child layout params by view type. Dividers, text items and unknown types fill the
     * width, while image and video items wrap their content. Every child is pinned to the
     * top-left.
     */
    private LayoutParams createLayoutParams(View view) {
        LayoutParams params = null;
        if (view != null) {
            if (view instanceof ItemDividerLayout) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            } else if (view instanceof EditableImageView) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else if (view instanceof VideoItemView) {
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            } else if (view instanceof ItemTextView) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                // Text items also get their text style applied here, so each text view added
                // through this method is styled.
                ComposeUtils.applyTextStyle(getContext(), (ItemTextView)view, 0);
            }
        }

        if (params == null) {
            params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }

        params.gravity = Gravity.TOP | Gravity.LEFT;
        return params;
    }

    /**
     * Builds one item view into a horizontal row. isFillWidth decides whether a non-text item
     * wraps its content or takes an equal weighted share of the row.
     */
    private void addViewToLandscapeLayout(LinearLayout landscapeLayout,
            SlideshowModel slideshow, SlideModel slide, int slidePosition,
            RegionMedia regionMedia, boolean isFillWidth) {
        // A media item that already has a view is left where it is; only a warning is logged, and
        // neither the row nor the holder changes.
        if (regionMedia.getView() == null) {
            View view = ItemViewFactory.createItemView(this, slideshowEditor,
                    slideshow, slide, regionMedia);
            bindItemListener(regionMedia, view);
            if (view == null) {
                throw new RuntimeException();
            }
            // Text is capped at the left-text maximum width and wraps its content in both modes,
            // so only the other item changes with isFillWidth.
            if (view instanceof ItemTextView) {
                ((ItemTextView) view).setMaxWidth(getContext().getResources()
                        .getDimensionPixelSize(R.dimen.message_left_text_max_width));
                landscapeLayout.addView(view,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else if (isFillWidth) {
                landscapeLayout.addView(view,
                        new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            } else {
                // Width 0 with weight 1 splits the leftover row width between the weighted items.
                // Layout type 3 passes false for both items, so image and text each take half.
                LayoutParams params = new LayoutParams(0,
                        LayoutParams.WRAP_CONTENT);
                params.weight = 1.0f;
                landscapeLayout.addView(view, params);
            }
            if (itemHolders == null) {
                itemHolders = new ArrayList<ItemHolder>();
            }
            // Grows the holder list until the slide's index exists. For example, with 0 holders
            // and slidePosition 2, three holders are added and the view goes into the third.
            while (slidePosition >= itemHolders.size()) {
                itemHolders.add(new ItemHolder(this));
            }
            ItemHolder holder = itemHolders.get(slidePosition);
            holder.setView(view);
        } else {
            MmsLog.warn("ComposerItemLayout", "addViewToLandscapeLayout createItemView null");
        }
    }

    /**
     * Attaches a click listener to image, video and audio views, passing code 14, 15 or 13 in that
     * order. The casts rely on the factory having returned the matching view class for each model
     * type. Text and slide items get no listener here.
     */
    private void bindItemListener(MediaModel2 item, View view) {
        if (item instanceof ImageModel) {
            ((EditableImageView)view).setCancelListener(
                    new ItemClickListener(this, 14));
        } else if (item instanceof VideoModel){
            ((VideoItemView)view).setCancelListener(
                    new ItemClickListener(this, 15));
        } else if (item instanceof AudioModel) {
            ((AudioItemView)view).setListener(
                    new ItemClickListener(this, 13));
        }
    }

    /**
     * Adds the views of one slide starting at child index layoutCounter, where a negative value
     * means append at the end. It returns false when the slide is null or has no media, and true
     * otherwise. The slide view, when requested, is added before that check, so even an empty
     * slide gets one.
     */
    private boolean addSlideViews(SlideModel slide, boolean needCreateNewView,
            int layoutCounter) {
        if (slide == null) {
            return false;
        }
        // The holder index comes from the slide's position in the slideshow, not from the child
        // index, because rows and dividers make child indexes differ from slide positions.
        int slidePosition = slideshow.indexOf(slide);

        if (layoutCounter < 0) {
            layoutCounter = getChildCount();
        }

        if (needCreateNewView) {
            View slideView =
                    ItemViewFactory.createItemView(this, slideshowEditor, slideshow, slide, slide);
            bindItemListener(slide, slideView);

            // layoutCounter is advanced after each insert, so the media views below land right
            // after the slide view in order.
            addView(slideView, layoutCounter++, createLayoutParams(slideView));
            if (itemHolders == null) {
                itemHolders = new ArrayList<ItemHolder>();
            }
            while (slidePosition >= itemHolders.size()) {
                itemHolders.add(new ItemHolder(this));
            }
            itemHolders.get(slidePosition).setView(slideView);
        }

        if (slide == null || slide.size() <= 0) {
            return false;
        }

        final ArrayList<MediaModel> mediaList = new ArrayList<MediaModel>();

        // When there is no image, the video takes the image slot, so it gets the same place as an
        // image in every layout type.
        RegionMedia rImage = slide.getImage();
        VideoModel rVideo = slide.getVideo();
        if(rImage == null) {
            rImage = rVideo!=null?rVideo:null;
        }
        TextModel rText = slide.getText();
        SlideshowModel slideshowModel = slide.getSlideshow();

        // Layout type fixes the order. Type 1 puts text above the image. Type 2 puts text then
        // image side by side when both exist. Type 3 puts image then text side by side with equal
        // widths. Type 0 and any unknown value put the image above the text. Types 2 and 3 fall
        // back to image-above-text when one of the two is missing.
        switch(slideshowModel.getLayout().getLayoutType()){
            case 1:
                if(rText!=null) {
                    mediaList.add(rText);
                }
                if(rImage!=null) {
                    mediaList.add(rImage);
                }
                break;
            case 2:
                if(rText!=null&&rImage!=null) {
                    // The row's items are created directly into it, so rText and rImage are not
                    // added to mediaList and the loop below does not create them again.
                    LinearLayout landscapeLayout = createRowLayout();

                    addViewToLandscapeLayout(landscapeLayout, slideshowModel, slide, slidePosition,
                            rText, true);
                    addViewToLandscapeLayout(landscapeLayout, slideshowModel, slide, slidePosition,
                            rImage, true);

                    addView(landscapeLayout,
                        layoutCounter++,
                    new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    if(rImage!=null) {
                        mediaList.add(rImage);
                    }
                    if(rText!=null) {
                        mediaList.add(rText);
                    }
                }
                break;
            case 3:
                if(rText!=null&&rImage!=null) {
                    LinearLayout landscapeLayout = createRowLayout();

                    addViewToLandscapeLayout(landscapeLayout, slideshowModel, slide, slidePosition,
                            rImage, false);
                    addViewToLandscapeLayout(landscapeLayout, slideshowModel, slide, slidePosition,
                            rText, false);

                    addView(landscapeLayout,
                            layoutCounter++,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                } else {
                    if(rImage!=null) {
                        mediaList.add(rImage);
                    }
                    if(rText!=null) {
                        mediaList.add(rText);
                    }
                }
                break;
            default:
                MmsLog.warn("ComposerItemLayout",
                        "Unexpected value: slideshowModel.getLayout().getLayoutType() = "
                        + slideshowModel.getLayout().getLayoutType());
                // fall through to the image-first layout
            case 0:
                if(rImage!=null) {
                    mediaList.add(rImage);
                }
                if(rText!=null) {
                    mediaList.add(rText);
                }
                break;
        }

        // Audio, when present, is always placed after the image and text.
        AudioModel rAudio = slide.getAudio();
        if (rAudio != null) {
            mediaList.add(rAudio);
        }

        for (MediaModel model : mediaList) {
            // An item that already has a view is not created again. Instead the insert point moves
            // to just after that view, so later new items follow it in order.
            View mediaView = model.getView();
            if (mediaView == null) {
                mediaView = ItemViewFactory.createItemView(this, slideshowEditor,
                        slideshowModel, slide, model);
                bindItemListener(model, mediaView);
                if (mediaView == null) {
                    throw new RuntimeException();
                }
                addView(mediaView,
                        layoutCounter++,
                        createLayoutParams(mediaView));
                if (itemHolders == null) {
                    itemHolders = new ArrayList<ItemHolder>();
                }
                while (slidePosition >= itemHolders.size()) {
                    itemHolders.add(new ItemHolder(this));
                }
                ItemHolder holder = itemHolders.get(slidePosition);
                holder.setView(mediaView);
            } else {
                layoutCounter = indexOfChild(mediaView) + 1;
            }
        }

        return true;
    }

    /**
     * Horizontal, full-width, wrap-height container used for the side-by-side layouts of types 2
     * and 3.
     */
    private LinearLayout createRowLayout() {
        LinearLayout horizontalLayout = new LinearLayout(getContext());
        horizontalLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));
        horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
        return horizontalLayout;
    }

    /**
     * Releases and removes every item view, rows included, and empties the holders. Rows are
     * searched one level deep, because landscape rows hold their items as direct children. The
     * holders are emptied together with the views, which keeps holder indexes tied to the slides
     * rebuilt after.
     */
    private void releaseItemViews() {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (child instanceof ReleasableView) {
                ((ReleasableView) child).recycle();
            } else if (child instanceof LinearLayout) {
                final LinearLayout rowLayout = (LinearLayout) child;
                for (int j = 0; j < rowLayout.getChildCount(); j++) {
                    final View item = rowLayout.getChildAt(j);
                    if (item instanceof ReleasableView) {
                        ((ReleasableView) item).recycle();
                    }
                }
            }
        }
        // Views are removed only after every ReleasableView, including those inside rows, has had
        // recycle called on it.
        removeAllViews();
        if (itemHolders != null) {
            itemHolders.clear();
        }
    }

    /**
     * Drops every item view and builds all of them again from the current slideshow. A null or
     * empty slideshow returns early and leaves the existing views in place.
     */
    final void rebuildViews() {
        if (slideshow == null || slideshow.isEmpty()) {
            return;
        }

        releaseItemViews();

        try {
            Iterator<SlideModel> iterator = slideshow.iterator();
            while (iterator != null && iterator.hasNext()) {
                SlideModel slide = iterator.next();
                if(slide != null) {
                    // releaseItemViews has just emptied the holders, so a holder is cleared here
                    // only when this pass has already created one at the slide's index.
                    if(itemHolders != null) {
                        int itemListSize = itemHolders.size();
                        int index = slideshow.indexOf(slide);
                        if (itemListSize > index && index >= 0) {
                            ItemHolder holder = itemHolders.get(index);
                            if (holder != null) {
                                holder.clear();
                            }
                        }
                    }
                    addSlideViews(slide, true, -1);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseItemViews();
            MmsLog.debug("ComposerItemLayout", "use for loop instead of for-each loop");
            try {
                for (int i = 0; i < slideshow.size(); i++) {
                    SlideModel slide = slideshow.getSlide(i);
                    if(slide != null) {
                        if(itemHolders != null) {
                            int itemListSize = itemHolders.size();
                            if(itemListSize > i) {
                                ItemHolder holder = itemHolders.get(i);
                                if (holder != null) {
                                    holder.clear();
                                }
                            }
                        }
                        addSlideViews(slide, true, -1);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }

        }

        requestLayout();
    }

    public ComposerItemLayout(Context context) {
        super(context);
    }
    public ComposerItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public ComposerItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Sets up the slideshow to show, either the one passed in or, when that is null or empty, one
     * loaded from messageUri. It then builds its views and returns it. MmsException is thrown when
     * loading fails.
     */
    public SlideshowModel initSlideshow(Uri messageUri, SlideshowModel slideshowModel)
            throws MmsException {
        // recycle runs only when views exist. It detaches the listener and recycles the old
        // slideshow, then sets both fields to null, so the removal below handles only the case
        // where no views were built.
        if (this.getChildCount() > 0) {
            recycle();
        }

        if (slideshow != null && modelListenerRef != null) {
            slideshow.getLayout().removeListener(modelListenerRef);
        }

        if (slideshowModel == null || slideshowModel.isEmpty()) {
            slideshow = SlideshowModel.createFromUri(getContext(), messageUri);
            if (slideshow == null) {
                throw new MmsException("Slideshow model create failed");
            }
        } else {
            slideshow = slideshowModel;
        }

        if (modelListenerRef == null) {
            modelListenerRef = new SoftReference<ModelListener>(this);
        }
        // From here on, any change to the slideshow's layout model calls onModelChanged and
        // rebuilds every view.
        slideshow.getLayout().addListener(modelListenerRef);

        slideshowEditor = new ComposerEventListener(getContext(), slideshow);
        if (slideshowEditor == null) {
            throw new MmsException("Slideshow editor create failed");
        }
        slideshow.size();

        Iterator<SlideModel> iterator = slideshow.iterator();
        while (iterator != null && iterator.hasNext()) {
            SlideModel slide = iterator.next();
            if(slide != null) {
                // A slide without text gets an empty text item, so each slide offers a text field
                // to type into.
                if (!slide.hasText()) {
                    slideshowEditor.changeText(
                            slideshow.indexOf(slide), "");
                }
                if(itemHolders != null) {
                    int itemListSize = itemHolders.size();
                    if(itemListSize > slideshow.indexOf(slide)) {
                        ItemHolder holder = itemHolders.get(slideshow.indexOf(slide));
                        holder.clear();
                    }
                }
                addSlideViews(slide, true, -1);

            }
        }

        if (iterator == null) {
            throw new MmsException("Slideshow default model create failed");
        }
        requestLayout();
        return slideshow;
    }

    /**
     * Makes this layout show an MMS slideshow: the given one, or a new empty slideshow holding a
     * single slide when none is given. Non-empty working text goes into the first slide.
     */
    public SlideshowModel convertToMms(SlideshowModel slideshowModel, CharSequence charSequence)
            throws MmsException {
        int slidePosition = 0;
        // Unlike initSlideshow, this recycles whenever a slideshow is set, even if no views were
        // built.
        if (slideshow != null) recycle();

        if (slideshowModel == null || slideshowModel.isEmpty()) {
            MmsLog.warn("ComposerItemLayout", "convertToMms slideshowModel was null, initial new one");
            slideshow = SlideshowModel.createEmpty(getContext());
            SlideModel slide = new SlideModel(slideshow);
            slideshow.add(slide);
        } else {
            slideshow = slideshowModel;
        }

        if (modelListenerRef == null) {
            modelListenerRef = new SoftReference<ModelListener>(this);
        }
        slideshow.getLayout().addListener(modelListenerRef);

        MmsLog.debug("ComposerItemLayout", "convertToMms workingMessageText=" + charSequence);

        slideshowEditor = new ComposerEventListener(getContext(), slideshow);
        if (slideshowEditor == null) {
            throw new MmsException("Slideshow editor create failed");
        }

        if(!TextUtils.isEmpty(charSequence)) {
            slideshowEditor.changeText(0,charSequence.toString());
        }

        try {
            Iterator<SlideModel> iterator = slideshow.iterator();
            // position follows the iteration order and is the slide index given to changeText for
            // slides that lack text.
            int position = 0;
            while (iterator != null && iterator.hasNext()) {
                SlideModel slide = iterator.next();
                if(slide != null) {
                    if (!slide.hasText()) {
                        slideshowEditor.changeText(
                                position, "");
                    }
                    if(itemHolders != null) {
                        int itemListSize = itemHolders.size();
                        if(itemListSize > slideshow.indexOf(slide) && slideshow.indexOf(slide) >= 0) {
                            ItemHolder holder = itemHolders.get(slideshow.indexOf(slide));
                            if(holder != null) {
                                holder.clear();
                            }
                        }
                    }
                    addSlideViews(slide, true, -1);
                }
                position++;
            }
            if (iterator == null) {
                throw new MmsException("Slideshow default model create failed");
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
            releaseItemViews();
            MmsLog.debug("ComposerItemLayout", "use for loop instead of for-each loop");
            try {
                for (int i = 0; i < slideshow.size(); i++) {
                    SlideModel slide = slideshow.getSlide(i);

                    if (slide != null) {
                        if(!slide.hasText()) {
                            slideshowEditor.changeText(
                                    slidePosition, "");
                        }
                        if(itemHolders != null) {
                            int itemListSize = itemHolders.size();
                            if(itemListSize > i) {
                                ItemHolder holder = itemHolders.get(i);
                                if(holder != null) {
                                    holder.clear();
                                }
                            }
                        }
                        addSlideViews(slide, true, -1);
                    }
                    slidePosition++;
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }

        requestLayout();

        return slideshow;
    }

    /**
     * Applies the watcher to the text views that already exist and stores it for getTextWatcher.
     * Slides or text models without a view are skipped.
     */
    public void setTextWatcher(TextWatcher textWatcher) {
        if (slideshow != null) {
            for (SlideModel slide : slideshow) {
                if (slide == null) continue;
                TextModel text = slide.getText();
                if (text == null) continue;
                View textView = text.getView();
                if (textView instanceof ItemTextView) {
                    ((ItemTextView)textView).setTextWatcher(textWatcher);
                }
            }
        }

        this.textWatcher = textWatcher;
    }

    public void setContextMenuListener(View.OnCreateContextMenuListener l) {
        contextMenuListener = l;
    }

    /**
     * Same pattern as setTextWatcher: existing text views get the listener now, and it is kept for
     * getKeyListener.
     */
    public void setKeyListener(OnKeyListener listener) {
        if (slideshow != null) {
            for (SlideModel slide : slideshow) {
                if (slide == null) continue;
                TextModel text = slide.getText();
                if (text == null) continue;
                View textView = text.getView();
                if (textView instanceof ItemTextView) {
                    ((ItemTextView)textView).setOnKeyListener(listener);
                }
            }
        }
        keyListener = listener;
    }

    /**
     * Enables or disables the text view of every holder. The hint is changed only for empty
     * fields, since a hint shows only when there is no text.
     */
    public void setEnableAllTextItem(boolean enable) {
        MmsLog.debug("ComposerItemLayout", "setEnableAllTextItem: " + enable);
        if (itemHolders == null) {
            return;
        }
        for (int i = 0; i < itemHolders.size(); i++) {
            ItemHolder holder = itemHolders.get(i);
            ItemTextView itemTextView = holder.getTextView();
            if (itemTextView != null) {
                itemTextView.setEnabled(enable);
                if (TextUtils.isEmpty(itemTextView.getText().toString())) {
                    if (enable) {
                        itemTextView.setHint(R.string.type_to_compose_text_enter_to_send);
                    } else {
                        itemTextView.setHint(R.string.sending_disabled_not_default_app);
                    }
                }
            }
        }
    }

    /**
     * Inserts at the cursor of the focused text field and moves the cursor to just after the
     * insert. For example, "abc" with the cursor at 1 and "XY" inserted gives "aXYbc" with the
     * cursor at 3.
     */
    public void insertText(String insertText) {
        EditText focused = getFocusEditText();
        if (null != focused) {
            StringBuffer stringBuffer = new StringBuffer(focused.getText());
            int position = focused.getSelectionStart();
            stringBuffer.insert(focused.getSelectionStart(), insertText);
            focused.setText(stringBuffer.toString());
            MmsLog.debug("ComposerItemLayout","Insert to mMmsComposerEditor, text: " + insertText
                    + ", position: " + position);
            // When the computed cursor position is not before the end, the cursor is placed at the
            // text length instead.
            if (insertText.length() + position < focused.getText().length()) {
                focused.setSelection(insertText.length() + position);
            } else {
                MmsLog.debug("ComposerItemLayout","Insert to mMmsComposerEditor to last position"
                        + ", mMmsComposerEditor.getText() " + focused.getText()
                        + " lenght=" + focused.getText().length());
                focused.setSelection(focused.getText().length());
            }
        } else {
            MmsLog.error("ComposerItemLayout", "Focused EditText is null");
        }
    }

    /**
     * Appends to whatever text field getFocusEditText finds; with none, only an error is logged.
     */
    public void append(CharSequence text) {
        if (null != getFocusEditText()) {
            getFocusEditText().append(text);
        } else {
            MmsLog.error("ComposerItemLayout", "getFocusEditText() == null");
        }
    }

    /**
     * Focuses the text view of the holder at position after clamping it into the holder range. For
     * example, 7 with 3 holders becomes 2, and -1 becomes 0. It returns false when there are no
     * holders, the holder has no text view, or focus is refused.
     */
    public boolean selectItem(int position) {
        boolean success = false;
        if (itemHolders != null) {
            int poolSize = itemHolders.size();

            if (poolSize > 0) {
                if (position < 0) {
                    position = 0;
                } else if (position >= poolSize) {
                    position = poolSize - 1;
                }
                ItemHolder holder = itemHolders.get(position);
                ItemTextView itemTextView = holder.getTextView();
                if (itemTextView != null) {
                    success = itemTextView.requestFocus();
                }
            }
        }
        return success;
    }

    Handler mHandler;

    public void setHandler(Handler handler) {
        mHandler = handler;
    }

    public String getText() {
        return null;
    }

    /**
     * Called by the slideshow's layout model through modelListenerRef, so each layout change
     * rebuilds every view.
     */
    @Override
    public void onModelChanged() {
            rebuildViews();
    }

    /**
     * Releases everything tied to the current slideshow. It clears the item views, empties the
     * holders, detaches the listener before recycling the slideshow, and sets slideshow to null so
     * a later init starts fresh.
     */
    public void recycle() {
        ItemViewFactory.clearViews(this);

        if (itemHolders != null) {
            itemHolders.clear();
        }

        if (slideshow != null) {
            if (modelListenerRef != null) {
                slideshow.getLayout().removeListener(modelListenerRef);
                modelListenerRef = null;
            }
            slideshow.recycle();
            slideshow = null;
        }
    }

    /**
     * Returns the last direct child that is a text item, or null. Text items inside side-by-side
     * rows are not searched.
     */
    public EditText getEditText(){
        boolean hasEditText = false;
        int tempIndex = -1;

        int layoutsChildren = this.getChildCount();

        for (int i = 0; i < layoutsChildren; i++) {
            final View child = this.getChildAt(i);
            if ( (child != null) && (child instanceof ItemTextView) ) {
                hasEditText = true;
                tempIndex = i;
            }
        }

        if (hasEditText == true) {
            return (EditText)this.getChildAt(tempIndex);
        } else {
            return null;
        }
    }

    public void updateLayout() {
        rebuildViews();
    }

    public TextWatcher getTextWatcher() {
        return textWatcher;
    }

    public View.OnCreateContextMenuListener getContextMenuListener() {
        return contextMenuListener;
    }

    /**
     * Leaves focus alone if the layout already has it. Otherwise it focuses the last holder's text
     * view, or the layout itself when no holders exist. An empty holder list returns false through
     * selectItem.
     */
    public boolean requestFocusOnLastItem() {
        if (hasFocus()) {
            return true;
        } else if (itemHolders != null) {
            return selectItem(itemHolders.size() - 1);
        } else {
            return requestFocus();
        }
    }

    /**
     * Reads the model of the focused item by its view class. It returns null when focus is on
     * anything else or nowhere.
     */
    public MediaModel getCurrentMedia() {
        View view = findFocus();
        if (view instanceof ItemTextView) {
            return (MediaModel) ((ItemTextView) view).getModel();
        } else if (view instanceof EditableImageView) {
            return (MediaModel) ((EditableImageView) view).getModel();
        } else if (view instanceof VideoItemView) {
            return (MediaModel) ((VideoItemView) view).getModel();
        } else if (view instanceof AudioItemView) {
            return (MediaModel) ((AudioItemView) view).getModel();
        }

        return null;
    }

    /**
     * Type codes of the focused item: 0 text, 1 image, 2 video, 3 audio, or -1 for any other view
     * or no focus.
     */
    public int getFocusedMediaType() {
        View view = findFocus();
        if (view instanceof ItemTextView) {
            return 0;
        } else if (view instanceof EditableImageView) {
            return 1;
        } else if (view instanceof VideoItemView) {
            return 2;
        } else if (view instanceof AudioItemView) {
            return 3;
        }
        return -1;
    }

    /**
     * The focused item as WorkingMessage.removeAttachmentOfType names it, the codes of
     * getFocusedMediaType: 0 text, 1 image, 2 video, 3 audio, and -1 when nothing known has focus.
     */
    public int getAnchorIndex() {
        return getFocusedMediaType();
    }

    /**
     * Returns the type code of the direct child just before the one holding focus. For example,
     * with children divider, text, image and the image focused, the result is 0. A divider or row
     * before it, a first position, or no focus gives -1. For an item inside a row, the row's
     * previous sibling is used, not the item beside it in the row.
     */
    public int getPreviousMediaType() {
        View focusedView = findFocus();
        View previousView = null;
        int layoutsChildren = this.getChildCount();

        for (int i = 0; i < layoutsChildren; i++) {
            final View child = this.getChildAt(i);
            if (child instanceof ItemDividerLayout) {
                ItemDividerLayout dividerView = (ItemDividerLayout)child;
                dividerView.getPageIndex();
            } else {
                if (focusedView != null && focusedView.equals(child)) {
                    if (previousView != null) {
                        if (previousView instanceof ItemTextView) {
                            return 0;
                        } else if (previousView instanceof EditableImageView) {
                            return 1;
                        } else if (previousView instanceof VideoItemView) {
                            return 2;
                        } else if (previousView instanceof AudioItemView) {
                            return 3;
                        }
                        return -1;
                    } else {
                        return -1;
                    }
                } else if (focusedView != null && child instanceof LinearLayout) {
                    final LinearLayout row = (LinearLayout) child;
                    for (int j = 0; j < row.getChildCount(); j++) {
                        final View item = row.getChildAt(j);
                        if (focusedView.equals(item)) {
                            if (previousView != null) {
                                if (previousView instanceof ItemTextView) {
                                    return 0;
                                } else if (previousView instanceof EditableImageView) {
                                    return 1;
                                } else if (previousView instanceof VideoItemView) {
                                    return 2;
                                } else if (previousView instanceof AudioItemView) {
                                    return 3;
                                }
                                return -1;
                            } else {
                                return -1;
                            }
                        }
                    }
                }
            }
            previousView = child;
        }
        return -1;
    }

    /**
     * Returns the page index of the nearest divider before the focused item. For example, with
     * children divider of page 0, text, divider of page 1, image, focus on the image gives 1. It
     * returns -1 when no divider comes first or focus is not found.
     */
    public int getFocusedPageIndex() {
        View focusedView = findFocus();
        int layoutsChildren = this.getChildCount();
        int pageIndex = -1;

        for (int i = 0; i < layoutsChildren; i++) {
            final View child = this.getChildAt(i);
            if (child instanceof ItemDividerLayout) {
                ItemDividerLayout dividerView = (ItemDividerLayout) child;
                pageIndex = dividerView.getPageIndex();
            } else {
                if (focusedView != null && focusedView.equals(child)) {
                    return pageIndex;
                } else if (focusedView != null && child instanceof LinearLayout) {
                    final LinearLayout row = (LinearLayout) child;
                    for (int j = 0; j < row.getChildCount(); j++) {
                        final View item = row.getChildAt(j);
                        if (focusedView.equals(item)) {
                            return pageIndex;
                        }
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Finds a text field for the focused item. A focused direct child returns itself when it is
     * text, else the next child, else the previous one. getChildAt returns null for an
     * out-of-range index, so the first and last children need no bounds check.
     */
    public EditText getFocusEditText(){
        // find if we have a focused element
        View focusedView = findFocus();

        int layoutsChildren = this.getChildCount();

        for (int i = 0; i < layoutsChildren; i++) {
            final View child = this.getChildAt(i);
            if (focusedView != null && focusedView.equals(child)) {
                if (child instanceof ItemTextView) {
                    return (EditText)child;
                } else if (getChildAt(i+1) instanceof ItemTextView) {
                    return (EditText)getChildAt(i+1);
                } else if (getChildAt(i-1) instanceof ItemTextView) {
                    return (EditText)getChildAt(i-1);
                }
            }
            // A row that holds the focused item returns its first text item.
            if (focusedView != null && child instanceof LinearLayout
                    && ((LinearLayout) child).indexOfChild(focusedView) >= 0) {
                final LinearLayout row = (LinearLayout) child;
                for (int j = 0; j < row.getChildCount(); j++) {
                    final View item = row.getChildAt(j);
                    if (item instanceof ItemTextView) {
                        return (EditText) item;
                    }
                }
            }
        }
        return null;
    }

    public OnKeyListener getKeyListener() {
        return keyListener;
    }

    /**
     * Touch handling is left to LinearLayout; the override only returns its result unchanged.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }
}
