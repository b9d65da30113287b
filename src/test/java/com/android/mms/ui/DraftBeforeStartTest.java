package com.android.mms.ui;

import static com.android.mms.TestPhone.idle;
import static com.android.mms.TestPhone.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.teltario.message.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** A draft that the phone's store holds before the app starts (the start's -Dmessages). */
@RunWith(RobolectricTestRunner.class)
public class DraftBeforeStartTest {
    @BeforeClass
    public static void storeHoldsADraft() throws Exception {
        File messages = File.createTempFile("messages", ".txt");
        messages.deleteOnExit();
        Files.write(messages.toPath(), "draft\t5557777\t2026-12-03 08:00\tUnsent draft text\n".getBytes());
        System.setProperty("messages", messages.getPath());
    }

    private static String editorText(Activity a) {
        return ((TextView) a.findViewById(R.id.embedded_sms_text_editor)).getText().toString();
    }

    @Test
    public void sendToItsNumberOpensIt() throws Exception {
        idle(); // the app's start-up work (its draft index among it) ends before the user acts
        ComposeMessageActivity a = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:5557777"))).setup().get();
        idle();
        assertEquals("Unsent draft text", editorText(a));
    }

    @Test
    @Config(qualifiers = "xlarge")
    public void thePadListMarksItAndItsPaneOpensIt() throws Exception {
        idle(); // the app's start-up work (its draft index among it) ends before the user acts
        ConversationList list = Robolectric.buildActivity(ConversationList.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).create().get();
        ConversationListPad pad = Robolectric.buildActivity(ConversationListPad.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 10 && editorText(pad).isEmpty(); i++) {
            idle();
        }
        String rows = texts(pad.findViewById(R.id.conversation_list_fragment));
        assertTrue(rows, rows.contains("5557777 Draft|"));
        assertEquals("Unsent draft text", editorText(pad));
    }
}
