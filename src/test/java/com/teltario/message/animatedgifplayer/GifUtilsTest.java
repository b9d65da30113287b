package com.teltario.message.animatedgifplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
public class GifUtilsTest {

    /** A 1x1 GIF with the given number of frames, each behind a graphic control extension. */
    static byte[] gif(int frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[] {1, 0, 1, 0, (byte) 0x80, 0, 0, 0, 0, 0, (byte) 0xff, (byte) 0xff, (byte) 0xff});
        for (int i = 0; i < frames; i++) {
            out.writeBytes(new byte[] {0x21, (byte) 0xf9, 4, 0, 10, 0, 0, 0});
            out.writeBytes(new byte[] {0x2c, 0, 0, 0, 0, 1, 0, 1, 0, 0});
            out.writeBytes(new byte[] {2, 2, 0x44, 1, 0});
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    /**
     * A 2x2 GIF whose frames are filled with the colors red (index 0) or blue (index 1) and shown
     * for the given delays (1/100 s). Each pixel is coded after a clear code, so codes stay 3 bits.
     */
    static byte[] gif(int[] colors, int[] delays) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("GIF89a".getBytes());
        out.writeBytes(new byte[] {2, 0, 2, 0, (byte) 0x81, 0, 0,
                (byte) 0xff, 0, 0, 0, 0, (byte) 0xff, 0, 0, 0, 0, 0, 0});
        for (int i = 0; i < colors.length; i++) {
            out.writeBytes(new byte[] {0x21, (byte) 0xf9, 4, 0, (byte) delays[i], 0, 0, 0});
            out.writeBytes(new byte[] {0x2c, 0, 0, 0, 0, 2, 0, 2, 0, 0});
            int bits = 0;
            for (int p = 0; p < 4; p++) {
                bits |= (4 | colors[i] << 3) << (6 * p);
            }
            bits |= 5 << 24;
            out.writeBytes(new byte[] {2, 4, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16),
                    (byte) (bits >> 24), 0});
        }
        out.write(0x3b);
        return out.toByteArray();
    }

    static Uri write(Context context, String name, byte[] data) throws Exception {
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return Uri.fromFile(file);
    }

    @Test
    public void animatedGifIsToldFromStillGif() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(GifUtils.isAnimatedGif(context, write(context, "two.gif", gif(2))));
        assertFalse(GifUtils.isAnimatedGif(context, write(context, "one.gif", gif(1))));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void animatedGifPlaysItsFramesForTheirDelays() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Uri uri = write(context, "red-blue.gif", gif(new int[] {0, 1}, new int[] {20, 50}));
        BlockingQueue<long[]> shown = new ArrayBlockingQueue<long[]>(10);
        GifDecoder player = GifDecoder.getInstacnce();
        assertTrue(player.init(context, uri, 2, bitmap -> shown.offer(
                new long[] {System.currentTimeMillis(), bitmap.getPixel(1, 1)})));
        player.start();
        ArrayList<long[]> frames = new ArrayList<long[]>();
        for (int i = 0; i < 3; i++) {
            frames.add(shown.poll(5, TimeUnit.SECONDS));
        }
        player.reset();
        assertEquals(Color.RED, (int) frames.get(0)[1]);
        assertEquals(Color.BLUE, (int) frames.get(1)[1]);
        assertEquals(Color.RED, (int) frames.get(2)[1]);
        assertTrue(frames.get(1)[0] - frames.get(0)[0] >= 200);
        assertTrue(frames.get(2)[0] - frames.get(1)[0] >= 500);
    }
}
