package com.android.mms.ui;

import static com.android.mms.TestPhone.picture;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.widget.NumberPicker;

import com.android.mms.model.SlideshowModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The slideshow items of the compose menu: add and remove a slide, duration, layout, preview. */
@RunWith(RobolectricTestRunner.class)
public class SlideshowMenusTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void slidesAreAddedTimedLaidOutPreviewedAndEmptied() throws Exception {
        ComposeMessageActivity a = MmsAttachmentTest.compose();
        ShadowActivity.IntentForResult pick = MmsAttachmentTest.attach(a, "Picture");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture()));
        MmsAttachmentTest.idleUntil(() -> a.composerLayout.getChildCount() == 3);
        SlideshowModel slideshow = a.mWorkingMessage.getSlideshow();
        // The user taps into the slide's text and opens the menu.
        a.composerLayout.getChildAt(2).requestFocus();
        Menu menu = new RoboMenu(a);
        a.onCreateOptionsMenu(menu);
        a.onPrepareOptionsMenu(menu);
        assertNotNull(menu.findItem(43));

        shadowOf(a).clickMenuItem(43);
        MmsAttachmentTest.idleUntil(() -> slideshow.size() == 2);
        assertEquals(2, slideshow.size());

        shadowOf(a).clickMenuItem(45);
        AlertDialog duration = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker seconds = (NumberPicker) shadowOf(duration).getView();
        seconds.setValue(7);
        duration.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7000, slideshow.getSlide(0).getDuration());

        shadowOf(a).clickMenuItem(46);
        AlertDialog layout = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(layout).clickOnItem(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, slideshow.getLayout().getLayoutType()); // text on top

        // The preview saves the message and hands it to the slideshow viewer.
        shadowOf(a).clearNextStartedActivities();
        a.composerLayout.getChildAt(2).requestFocus();
        shadowOf(a).clickMenuItem(42);
        MmsAttachmentTest.idleUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " " + a.mWorkingMessage.getMessageUri() + " application/vnd.wap.multipart.related",
                preview.getAction() + " " + preview.getData() + " " + preview.getType());

        // "Remove slide" takes the picture of the focused slide first.
        a.composerLayout.getChildAt(2).requestFocus();
        shadowOf(a).clickMenuItem(44);
        MmsAttachmentTest.idleUntil(() -> !slideshow.getSlide(0).hasImage());
        assertFalse(slideshow.getSlide(0).hasImage());
    }
}
