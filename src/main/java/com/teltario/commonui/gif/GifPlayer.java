/*
 * Takes frames from the shared queue on its own thread, hands each bitmap to the owner's listener
 * and sleeps for the frame's delay. take blocks while the queue is empty. An interrupt from reset
 * during take or sleep ends the loop.
 */
package com.teltario.commonui.gif;

import java.util.concurrent.BlockingQueue;

class GifPlayer implements Runnable {
    private final BlockingQueue frameQueue;
    final GifDecoder owner;

    GifPlayer(GifDecoder gifDecoder, BlockingQueue queue){
        owner = gifDecoder;
        frameQueue = queue;
    }

    public void run() {
        try {
            while(owner.playing
                    ){
                GifFrame bean = (GifFrame) frameQueue.take();
                int duration = bean.getDuration();
                // A frame with zero delay is shown for 100 ms.
                if (duration == 0){
                    duration = 100;
                }
                owner.currentBitmap = bean.getBitmap();
                if(owner.listener != null){
                    owner.listener.onFrame(owner.currentBitmap);
                }
                Thread.sleep(duration);
            }
        } catch (InterruptedException e) {
        }
    }
}
