package com.android.mms.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.ActionMode;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.teltario.message.R;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** Text templates: the editor, its delete screen, and inserting one in compose. */
@RunWith(RobolectricTestRunner.class)
public class TextTemplatesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("initTextTemplate".equals(t.getName())) {
                t.join();
            }
        }
    }

    /** The store as a new process of the app loads it (the test runner keeps statics). */
    private void restartProcess() {
        ReflectionHelpers.setStaticField(TemplateStore.class, "sInstance", null);
        TemplateStore.init(app);
    }

    private static void idle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** Started as compose menu 37 starts it. */
    private TextTemplatesEditorActivity startEditor() throws Exception {
        TextTemplatesEditorActivity editor = Robolectric.buildActivity(TextTemplatesEditorActivity.class,
                new Intent(Intent.ACTION_VIEW).setClassName(app, TextTemplatesEditorActivity.class.getName()))
                .setup().get();
        idle();
        return editor;
    }

    private static ArrayList<String> rows(ListView lv) {
        ArrayList<String> texts = new ArrayList<String>();
        for (int i = 0; i < lv.getChildCount(); i++) {
            texts.add(((TextView) lv.getChildAt(i).findViewById(R.id.template_message)).getText().toString());
        }
        return texts;
    }

    private static void click(ListView lv, int position) throws Exception {
        lv.performItemClick(lv.getChildAt(position), position, lv.getItemIdAtPosition(position));
        idle();
    }

    /** Types text into the open add / edit dialog and presses OK. */
    private static void typeInDialog(TextTemplatesEditorActivity editor, String text) throws Exception {
        idle();
        AlertDialog dialog = (AlertDialog) ((DialogFragment) editor.getFragmentManager()
                .findFragmentByTag("dialog")).getDialog();
        ((EditText) dialog.findViewById(R.id.add_text_template)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static void touch(View v, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void editorAddsEditsAndReordersTemplatesWhichSurviveARestart() throws Exception {
        TextTemplatesEditorActivity editor = startEditor();
        ListView lv = editor.getListView();
        ArrayList<String> defaults = rows(lv);
        assertEquals(9, lv.getCount());

        shadowOf(editor).clickMenuItem(R.id.action_compose_new_template);
        typeInDialog(editor, "Meet at noon");
        click(lv, 1);
        typeInDialog(editor, "On my way home");
        assertEquals(10, lv.getCount());
        assertEquals("Meet at noon", ((TextTemplate) lv.getAdapter().getItem(9)).getText());

        // Row 3 dragged by its grabber (the right edge) onto row 0.
        View from = lv.getChildAt(3);
        float x = lv.getWidth() - 10;
        touch(lv, MotionEvent.ACTION_DOWN, x, from.getTop() + from.getHeight() / 2);
        touch(lv, MotionEvent.ACTION_MOVE, x, lv.getChildAt(0).getTop() + 5);
        touch(lv, MotionEvent.ACTION_UP, x, lv.getChildAt(0).getTop() + 5);
        idle();
        ArrayList<String> expected = new ArrayList<String>();
        expected.add(defaults.get(3));
        expected.add(defaults.get(0));
        expected.add("On my way home");
        expected.add(defaults.get(2));
        assertEquals(expected, rows(lv).subList(0, 4));

        Thread.sleep(500);
        restartProcess();
        TextTemplatesEditorActivity again = startEditor();
        ArrayList<String> after = rows(again.getListView());
        assertEquals(expected, after.subList(0, 4));
        assertEquals(10, again.getListView().getCount());
        assertEquals("Meet at noon", TemplateStore.getInstance().getTemplates().get(9).getText());
    }

    @Test
    public void deleteScreenRemovesTheSelectedTemplates() throws Exception {
        TextTemplatesEditorActivity editor = startEditor();
        ArrayList<String> defaults = rows(editor.getListView());
        // A long press opens the delete screen with that template ticked.
        ListView lv = editor.getListView();
        lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, lv.getItemIdAtPosition(0));
        Intent intent = shadowOf(editor).getNextStartedActivity();
        TextTemplatesDeleteActivity delete = Robolectric.buildActivity(TextTemplatesDeleteActivity.class,
                intent).setup().get();
        idle();
        click(delete.getListView(), 2);
        assertEquals(delete.getString(R.string.selected_templates_count, "2"),
                delete.selectedCounter.getText().toString());
        ActionMode mode = ReflectionHelpers.getField(delete.getWindow().getDecorView(), "mPrimaryActionMode");
        mode.getMenu().performIdentifierAction(R.id.delete, 0);
        idle();
        assertTrue(delete.isFinishing());

        ArrayList<String> left = new ArrayList<String>(defaults);
        left.remove(2);
        left.remove(0);
        restartProcess();
        assertEquals(left, rows(startEditor().getListView()));
    }

    @Test
    public void composeInsertsTheChosenTemplateOrOpensTheEditorWhenThereIsNone() throws Exception {
        ComposeMessageActivity compose = Robolectric.buildActivity(ComposeMessageActivity.class,
                new Intent(app, ComposeMessageActivity.class)).setup().get();
        idle();
        EditText text = (EditText) compose.findViewById(R.id.embedded_sms_text_editor);
        text.append("Hi. ");
        shadowOf(compose).clickMenuItem(37);
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        String template = items.getAdapter().getItem(1).toString();
        items.performItemClick(null, 1, 1);
        idle();
        assertEquals("Hi. " + template, text.getText().toString());

        ArrayList<TextTemplate> all = TemplateStore.getInstance().getTemplates();
        TemplateStore.getInstance().deleteTemplates(all.toArray(new TextTemplate[0]));
        shadowOf(compose).clickMenuItem(37);
        assertEquals(TextTemplatesEditorActivity.class.getName(),
                shadowOf(compose).getNextStartedActivity().getComponent().getClassName());
    }
}
