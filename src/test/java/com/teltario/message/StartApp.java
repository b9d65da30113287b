package com.teltario.message;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: runs the app the way its host does. Robolectric plays the phone (sdk 35); the host's
 * part (TestMmsApp) puts the stand-in providers in place and the messages of -Dmessages into the
 * phone's store before the app starts. Then the launcher activity starts, or the activity that
 * takes the intent of -Daction, -Ddata and -Dextras (key=value;key=value), as another
 * app would send it; -Dqualifiers gives the screen (xlarge: the large-screen layout). It follows the screens the app moves on to, writes the last one to -Dshot
 * (target/start.png) and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String qualifiers = System.getProperty("qualifiers");
        if (qualifiers != null && !qualifiers.isEmpty()) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        String action = System.getProperty("action");
        if (action != null && !action.isEmpty()) {
            String data = System.getProperty("data");
            intent = new Intent(action, data == null || data.isEmpty() ? null : Uri.parse(data));
            String extras = System.getProperty("extras");
            for (String kv : extras == null || extras.isEmpty() ? new String[0] : extras.split(";")) {
                intent.putExtra(kv.substring(0, kv.indexOf('=')), kv.substring(kv.indexOf('=') + 1));
            }
        }
        intent.setPackage(app.getPackageName());
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        if (info == null) {
            throw new AssertionError("No activity of the manifest takes " + intent);
        }
        intent.setClassName(app, info.activityInfo.name);
        Activity activity = null;
        // A screen may hand over to another one and finish; the start follows it a few times.
        for (int hop = 0; hop < 4 && intent != null; hop++) {
            System.out.println("screen: " + intent.getComponent().getClassName() + " " + intent);
            ActivityController<? extends Activity> screen = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
            // As on a phone, a screen that finishes in onCreate is not started or resumed.
            if (!screen.get().isFinishing()) {
                screen.start().postCreate(null).resume().visible();
            }
            activity = screen.get();
            // Two seconds pass, as on a phone, so that what the screen posts with a delay runs.
            for (int i = 0; i < 20; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(50);
            }
            intent = activity.isFinishing() ? shadowOf(activity).getNextStartedActivity() : null;
            if (intent != null && intent.getComponent() == null) {
                System.out.println("hands over to another app: " + intent);
                intent = null;
            }
        }
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
                Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File shot = new File(System.getProperty("shot", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(shot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + shot.getAbsolutePath());
        printTexts(decor);
    }

    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
