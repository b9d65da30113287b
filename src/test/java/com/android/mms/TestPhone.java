package com.android.mms;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.robolectric.RuntimeEnvironment;

/** What several tests do with the phone: store an SMS, let the screens run, read a screen's texts. */
public final class TestPhone {
    private TestPhone() {
    }

    /** An SMS in the phone's store, in box (inbox, sent, draft, failed …). */
    public static Uri sms(String box, String address, long date, String body) {
        ContentValues v = new ContentValues();
        v.put("address", address);
        v.put("date", date);
        v.put("body", body);
        return RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://sms/" + box), v);
    }

    /** Two seconds of the main thread, giving the pool threads time. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(30);
        }
    }

    /** The texts a view shows, each followed by |. */
    public static String texts(View v) {
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }
}
