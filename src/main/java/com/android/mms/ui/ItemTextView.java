/*
 * EditText for one slide's text in the composer that also acts as its own input filter. Each edit
 * is turned into the full proposed text and passed, with the slide's index, to the
 * ComposerEventListener; the edit is rejected if the listener reports the message too large or
 * fails. The view is bound through setModel, setModelList, setSlide and setEventListener, and
 * recycle releases all of these, including the observer on the slideshow. setModel writes the
 * model text with the filter suppressed, so loading is not sent back as an edit.
 */
package com.android.mms.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.android.mms.ExceedMessageSizeException;
import com.android.mms.model.MediaModel2;
import com.android.mms.model.SlideModel;
import com.android.mms.model.SlideshowModel;
import com.android.mms.model.TextModel;
import com.teltario.message.R;
import com.google.android.mms.MmsException;

public class ItemTextView extends EditText implements InputFilter, ReleasableView {
    public static String TAG = "ItemTextView"; 
    protected MediaModel2 model = null; 
    protected SlideshowModel slideshow = null; 
    private SlideModel slide = null; 
    private ComposerEventListener eventListener = null;
    private AlertDialog dialog = null;
    /**
     * While this is true, filter accepts every edit without consulting the listener.
     */
    boolean suppressFilter = false;
    /**
     * init attaches this watcher; extraTextWatcher is a separate slot read through getTextWatcher.
     */
    private TextWatcher textWatcher = new ComposerTextWatcher(this);
    private TextWatcher extraTextWatcher = null;
    private ItemTextRefresher refresher = null;

    public ItemTextView(Context context) { 
        super(context);
        init();
    } 

    public ItemTextView(Context context, AttributeSet attrs) { 
        super(context, attrs);
        init();
    } 

    public ItemTextView(Context context, AttributeSet attrs, int defStyle) { 
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Appending this view after the existing filters lets the filters EditText already has run
     * before this one.
     */
    private void init() { 
        InputFilter[] oldFilters = getFilters(); 
        InputFilter[] newFilters = new InputFilter[oldFilters.length + 1];

        for(int index = 0; index < oldFilters.length; index++) {
            newFilters[index] = oldFilters[index];
        }

        newFilters[oldFilters.length] = this;
        setFilters(newFilters); 
        addTextChangedListener(this.textWatcher);
    } 

    private SlideModel getSlide() {
        return this.slide;
    }

    private ComposerEventListener getEventListener() {
        return this.eventListener;
    }

    final TextWatcher getTextWatcher() {
        return this.extraTextWatcher;
    }

    public void setEventListener(ComposerEventListener composerEventListener0) {
        this.eventListener = composerEventListener0;
    }

    public void setTextWatcher(TextWatcher textWatcher0) {
        this.extraTextWatcher = textWatcher0;
    }

    public void setSlide(SlideModel slideModel0) {
        this.slide = slideModel0;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Returning null accepts the edit as typed, while returning dest's replaced range keeps
        // the old text and so rejects the edit.
        CharSequence result = null;
        Context context;
        Activity activity;
        int slideIndex;

        if (this.suppressFilter) {
            return result;
        }

        ComposerEventListener eventListener = this.getEventListener();
        context = this.getContext();

        // Each failed precondition is thrown as a RuntimeException and caught below, so every such
        // case rejects the edit the same way.
        try { 
            if (eventListener == null || context == null) {
                throw new NullPointerException();
            }

            slideIndex = this.slideshow.indexOf(this.getSlide());
            // indexOf returns -1 for a slide that is not in the slideshow, which leaves nowhere to
            // store the text.
            if (slideIndex < 0) {
                throw new IndexOutOfBoundsException();
            }

            activity = (Activity)context;
            if (activity.isFinishing()) {
                throw new RuntimeException();
            }
            // While an error dialog is showing, further typing is rejected.
            if (this.dialog != null && this.dialog.isShowing()) {
                throw new RuntimeException();
            }
        } catch(RuntimeException e) { 
            return dest.subSequence(dstart, dend);
        }

        // Builds the text as it would read after the edit. For example, dest "abc" with dstart 1,
        // dend 2 and source "X" gives "aXc".
        CharSequence newText = TextUtils.concat(
            new CharSequence[] { 
                dest.subSequence(0, dstart),
                source.subSequence(start, end),
                dest.subSequence(dend, dest.length()) 
            }
        );
        try { 
            // The listener receives the whole new text for this slide. On success result stays
            // null and the edit goes through.
            eventListener.changeText(slideIndex, newText.toString());
        } catch(ExceedMessageSizeException exceedMessageSizeException) { 
            ((InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            )).hideSoftInputFromWindow(this.getWindowToken(), 0);

            // Keeping the dialog reference lets later edits be rejected while it shows and lets
            // recycle dismiss it.
            this.dialog = MessageUtils.showErrorDialog(
                activity,
                activity.getResources().getString(R.string.exceed_message_size_limitation), 
                activity.getResources().getString(R.string.failed_to_add_media, ""));
            result = dest.subSequence(dstart, dend);
        } catch(MmsException mmsException) { 
            ((InputMethodManager)context.getSystemService(
                Context.INPUT_METHOD_SERVICE
            )).hideSoftInputFromWindow(this.getWindowToken(), 0);

            this.dialog = MessageUtils.showErrorDialog(
                activity,
                "",
                activity.getResources().getString(R.string.failed_to_add_media, "")
            );
            result = dest.subSequence(dstart, dend);
        }
        return result;
    }

    @Override
    public void setModelList(SlideshowModel slideshowModel0) {
        // The old observer is unregistered first, so a view reused for another slideshow gets no
        // notices from the previous one.
        if (this.slideshow != null && this.refresher != null) {
            this.slideshow.unregisterModelChangedObserver(this.refresher);
        }

        this.slideshow = slideshowModel0;
        if (this.slideshow != null) {
            // The refresher is given the slideshow's size at the time of binding.
            this.refresher = new ItemTextRefresher(this, this.slideshow.size());
            this.slideshow.registerModelChangedObserver(this.refresher);
        }
    }

    @Override
    public MediaModel2 getModel() {
        return this.model;
    }

    @Override
    public void recycle() {
        // recycle requires a model to have been set, since setView is called on it directly.
        this.model.setView(null);
        this.model = null;

        if (this.refresher != null) {
            if (this.slideshow != null) {
                this.slideshow.unregisterModelChangedObserver(this.refresher);
            }
            this.refresher = null;
        }

        this.slideshow = null;
        this.setSlide((SlideModel) null);
        this.setEventListener((ComposerEventListener) null);

        if (this.dialog != null && this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
        this.dialog = null;

        // This clears the extra watcher slot and detaches the watcher that init added.
        this.setTextWatcher((TextWatcher) null);
        this.removeTextChangedListener(this.textWatcher);
    }

    @Override
    public void setModel(MediaModel2 mediaModel2) {
        this.model = mediaModel2;
        if (mediaModel2 instanceof TextModel) {
            // Suppressing the filter keeps this setText from being passed to the listener as a
            // change.
            this.suppressFilter = true;
            this.setText(((TextModel) mediaModel2).getText());
            this.suppressFilter = false;
        }
    }
}
