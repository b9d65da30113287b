/*
 * Runs one GIF animation as a process-wide singleton. The call order is getInstance, then init,
 * then start. init reads the file and builds a bounded queue that a frame decoder and a player
 * share. start runs the decoder and the player on their own threads, and reset stops both and
 * empties the queue. The decoder fills the queue and blocks while it is full, and the player
 * drains it and blocks while it is empty, so the capacity set in init limits how many decoded
 * bitmaps wait ahead of playback. Both worker threads read the playing and decoding flags and the
 * listener field directly.
 */
package com.teltario.commonui.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;

import com.android.mms.util.MmsLog;

import java.util.concurrent.ArrayBlockingQueue;

public class GifDecoder {
    private final String TAG = "GifDecoder";
    private GifFrameDecoder frameDecoder;
    private GifPlayer player;
    FrameListener listener;
    Bitmap currentBitmap;
    boolean playing = false;
    boolean decoding = false;
    private ArrayBlockingQueue<GifFrame> frameQueue;
    private Thread playerThread = null;
    private Thread decoderThread = null;
    private static GifDecoder sInstance = null;
    private static final Object mLock = new Object();

    private GifDecoder(){
        frameDecoder = null;
        player = null;
    }

    /**
     * Calling again resets the existing instance, so whatever it was playing stops and its
     * listener is dropped.
     */
    public static synchronized GifDecoder getInstance() {
        if (sInstance == null) {
            sInstance = new GifDecoder();
        }
        else{
            //if not null, reset before init
            sInstance.reset();
        }
        return sInstance;
    }

    /**
     * count becomes the queue capacity and must be at least 1, because ArrayBlockingQueue rejects
     * a smaller capacity. If the file fails to open, reset tears down what was built and false is
     * returned. The listener is stored only after the file opens.
     */
    public boolean init(Context context,Uri uri, int count,FrameListener listener){
        MmsLog.i(TAG, "init");
        boolean success = false;
        frameQueue = new ArrayBlockingQueue<GifFrame>(count);
        frameDecoder = new GifFrameDecoder(this,frameQueue);
        success = frameDecoder.open(context,uri);
        if(!success){
            MmsLog.w(TAG, "init unsuccess");
            reset();
            return false;
        }
        player = new GifPlayer(this,frameQueue);
        this.listener = listener;
        return success;
    }

    public void reset(){
        MmsLog.i(TAG, "reset");
        listener = null;
        //clear the flags first so both threads stop looping
        playing = false;
        decoding = false;
        // Interrupting wakes a thread blocked in put, take or sleep, and the flags cleared above
        // stop it from looping again.
        if(decoderThread != null) decoderThread.interrupt();
        if(playerThread != null) playerThread.interrupt();
        decoderThread = null;
        playerThread = null;
        if(frameDecoder != null) frameDecoder.reset();
        // Only frames still waiting in the queue are recycled; the bitmap last handed to the
        // listener is left alone.
        while(frameQueue != null){
            GifFrame frame = frameQueue.poll();
            if(frame == null){
                break;
            }else if(frame.getBitmap() != null){
                frame.getBitmap().recycle();
            }
        }
        frameQueue = null;
    }

    public void start(){
        MmsLog.i(TAG, "start");
        decoding = true;
        playing = true;
        // Threads are created only when absent, so a second start without a reset only sets the
        // flags.
        if(decoderThread == null){
            MmsLog.d(TAG, "create decorder thread");
            decoderThread = new Thread(frameDecoder);
            decoderThread.start();
        }
        if(playerThread == null){
            MmsLog.d(TAG, "create player thread");
            playerThread = new Thread(player);
            playerThread.start();
        }
    }
}
