/*
 * Pairs one frame bitmap with its display time in milliseconds; the decoder puts these on the
 * queue and the player takes them off.
 */
package com.teltario.commonui.gif;

import android.graphics.Bitmap;

public class GifFrame{
    private Bitmap mBitmap;
    private int mDuration;
    final GifDecoder owner;

    public  GifFrame(GifDecoder gifDecoder, Bitmap bitmap,int duration){
        owner = gifDecoder;
        mBitmap = bitmap;
        mDuration = duration;
    }

    public Bitmap getBitmap(){
        return mBitmap;
    }

    public int getDuration(){
        return mDuration;
    }
}
