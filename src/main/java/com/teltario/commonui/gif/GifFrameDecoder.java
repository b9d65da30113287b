/*
 * Loads a whole GIF into memory, cuts it into segments at each graphic control extension and
 * decodes the segments in turn into bitmaps for a bounded queue. open must succeed before run
 * starts, because it sets headerLength and frameOffsets. decodeFrame puts the bytes that come
 * before the first extension in front of each later segment, so BitmapFactory can decode that
 * segment as a GIF on its own. run replays all frames over and over while the owner's decoding
 * flag stays set. It blocks on a full queue until the player takes a frame.
 */
package com.teltario.commonui.gif;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;

import com.android.mms.util.MmsLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.BlockingQueue;

class GifFrameDecoder implements Runnable{

    private byte[] gifBytes;
    private int headerLength;
    private int width;
    private int height;
    private Bitmap currentFrame;
    int disposeMode;
    int frameWidth;
    int frameHeight;
    int frameLeft;
    int frameTop;
    private int fileLength;
    private int frameCount;
    /**
     * Holds the offset of each extension's 0x21 byte plus one end slot, so segment i runs from
     * frameOffsets[i] up to frameOffsets[i+1].
     */
    private int[] frameOffsets;
    private final int maxFrames;
    private final int maxFileSize;
    private final int maxPixels;
    /**
     * Status code: -3 before open, -1 file too large, -2 exception in open, -4 too many pixels, 1
     * opened or pass finished, 2 frame count capped at 6000.
     */
    private int state;
    private InputStream inStream;
    private long time;
    private BlockingQueue frameQueue;
    private Rect rect;
    final GifDecoder owner;

    GifFrameDecoder(GifDecoder gifDecoder,BlockingQueue queue){
        owner = gifDecoder;
        frameCount = 0;
        maxFrames = 6000;
        maxFileSize = 0x7fffffff;
        maxPixels = 2764800;
        state = -3;
        disposeMode = 0;
        time = 0l;
        currentFrame = null;
        inStream = null;
        frameQueue = queue;
    }

    /**
     * Reads two bytes as a little-endian 16-bit value. bytes2 gives the high hex digits and bytes1
     * is padded to two digits, so (0x40, 0x01) gives "1" + "40" = 0x140 = 320.
     */
    private int bytesToInt(byte bytes1, byte bytes2) {
        String hex = Integer.toHexString(bytes2);
        String temp = Integer.toHexString(bytes1);
        String padded = "00" + temp;
        return Integer.valueOf(hex + padded.substring(2 - (2 - temp.length()), padded.length()), 16);
    }

    /**
     * Adds 256 to a negative value, so -1 becomes 255; a non-negative value is returned unchanged.
     */
    private int toUnsigned(int data){
        if(data < 0) return data + 256;
        return data;
    }

    /**
     * Drops the file bytes and the offset table, so open has to run again before any decoding.
     */
    final void reset(){
        gifBytes = null;
        frameOffsets = null;
    }

    final boolean open(Context context, Uri gifUri) {
        try {
            inStream = context.getContentResolver().openInputStream(gifUri);
            // The buffer size comes from available(). The read loop stops early if the stream
            // ends, which leaves num below fileLength, and the drain loop below discards any bytes
            // past the buffer.
            fileLength = inStream.available();
            byte[] bytes1 = new byte[fileLength];
            gifBytes = bytes1;

            MmsLog.d("GifDecoder", "bytes1Length = " + bytes1.length);

            if(fileLength > maxFileSize){
                inStream.close();
                gifBytes = null;
                state = -1;//file size too large
                MmsLog.e("GifDecoder", "STATE_FILE_SIZE_TOO_LARGE");
                return false;
            }

            int num = 0;
            while (num < fileLength) {
                int read = inStream.read(bytes1, num, fileLength - num);
                if (read < 0) {
                    break;
                }
                num += read;
            }
            while (inStream.read() != -1) {
            }

            inStream.close();
            // In a GIF, bytes 6-9 hold the logical screen width and height, each little-endian.
            width = bytesToInt(bytes1[6], bytes1[7]);
            height = bytesToInt(bytes1[8], bytes1[9]);
            MmsLog.d("GifDecoder", "width = " + width + ", height = " + height);
            // A screen whose width times height exceeds maxPixels is rejected with state -4.
            if(width * height > maxPixels){
                state = -4;//image size too large
                MmsLog.e("GifDecoder", "STATE_IMAGE_RECT_TOO_LARGE");
                return false;
            }
            // k moves in step with l, so k-1 is the offset of the 0x21 introducer of a 21 F9 04
            // graphic control extension.
            int k = 0;
            ArrayList list = new ArrayList();

            byte gifDecode[] = gifBytes;
            int count = gifDecode.length;
            for (int l = 0; l < count;l++ ) {
                byte temp = gifDecode[l];
                if (temp == (byte)0xf9 && gifBytes[k - 1] == 0x21 && gifBytes[k + 1] == 0x04) {
                    MmsLog.d("GifDecoder", "find 21 F9 04 on image, index = " + (k-1));
                    frameCount++;
                    list.add(Integer.valueOf(k - 1));
                    //each graphic control extension starts a new frame segment
                    if(frameCount > maxFrames){
                        // The scan stops once frameCount reaches 6001, and that extension's offset
                        // is still kept in the list.
                        MmsLog.e("GifDecoder", "framesCount > ALLOW_FRAMES_COUNT");
                        break;
                    }
                }
                k++;
            }
            MmsLog.d("GifDecoder", "framesCount = " + frameCount);

            frameOffsets = new int[frameCount+1];
            //last slot holds the end offset
            for(int m = 0;m < list.size();m++){
                frameOffsets[m] = ((Integer)list.get(m)).intValue();
            }
            list.clear();

            state = 1;

            // With 6000 or fewer extensions, the end slot gets the last byte read (num - 1), so
            // that byte is left out of the final segment. Otherwise the count is capped at 6000,
            // and the 6001st offset, already in slot 6000, marks where the 6000th segment ends.
            if (frameCount < 6001) {
                frameOffsets[frameCount] = num - 1;//end
            } else if (frameCount > 6000) {
                frameCount = 6000;
                state = 2;//image frames too many
            }
            
            // Everything before the first extension becomes the prefix reused for every later
            // frame.
            headerLength = frameOffsets[0];
            MmsLog.d("GifDecoder", "headerAndAELength = " + headerLength);
            return true;

        } catch (Exception e) {
        	// Any exception, such as a uri that cannot be opened, leaves state at -2 and returns
        	// false.
        	state = -2;
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Decodes one frame into a bitmap and puts it on the queue, blocking while the queue is full.
     * Returns false on any exception, including an interrupt during put.
     */
    public boolean decodeFrame(int index) {
        byte[] bytes2 = null;
        try {
            MmsLog.d("GifDecoder", "decodeGif index: " + index);
            if(index == 0){
                // Byte +3 is the packed field, and bits 2-4 hold the disposal method: 0x09 & 0x1c
                // = 0x08, and >> 2 gives 2. Only frame 0's mode is read, and it applies to every
                // frame; a mode of 0 is treated as 1.
                disposeMode = (gifBytes[frameOffsets[index] + 3] & 0x1c) >> 2;
                if (disposeMode == 0){
                    disposeMode = 1;
                }
                MmsLog.d("GifDecoder", "dispose = " + disposeMode);
                
                // Frame 0 is decoded straight from the start of the file up to the next segment,
                // so no header copy is needed.
                currentFrame = BitmapFactory.decodeByteArray(gifBytes, 0, frameOffsets[1]);

                // Bytes +4 and +5 hold the delay in hundredths of a second; multiplying by 10
                // gives milliseconds, so 10 becomes 100 ms.
                int duration = bytesToInt(gifBytes[frameOffsets[index] + 4], gifBytes[frameOffsets[index] + 5]) * 10;
                MmsLog.d("GifDecoder", "index = 0 duration = "+duration);
                frameQueue.put(new GifFrame(owner,currentFrame,duration));
            } else {
                int startIndex = frameOffsets[index];
                // Example: a headerLength of 800 and a segment from 1500 to 2100 give a 1400-byte
                // array.
                bytes2 = new byte[frameOffsets[index + 1] - startIndex + headerLength];//header followed by this frame's segment

                MmsLog.d("GifDecoder", "bytes2.length = " + bytes2.length);

                System.arraycopy(gifBytes, 0, bytes2, 0, headerLength);//header
                System.arraycopy(gifBytes, startIndex, bytes2, headerLength, frameOffsets[index + 1] - startIndex);//frame segment

                int duration = bytesToInt(bytes2[headerLength + 4], bytes2[headerLength + 5]) * 10;
                MmsLog.d("GifDecoder", "index = "+index+" duration = "+duration);

                // This assumes the image descriptor starts right after the 8-byte extension, which
                // puts its left, top, width and height at +9 through +16.
                frameLeft = toUnsigned(bytesToInt(bytes2[headerLength + 9], bytes2[headerLength + 10]));
                frameTop = toUnsigned(bytesToInt(bytes2[headerLength + 11], bytes2[headerLength + 12]));
                frameWidth = toUnsigned(bytesToInt(bytes2[headerLength + 13], bytes2[headerLength + 14]));
                frameHeight = toUnsigned(bytesToInt(bytes2[headerLength + 15], bytes2[headerLength + 16]));

                // rect is allocated in run, so frames after 0 must be decoded from run.
                rect.set(frameLeft, frameTop, frameLeft + frameWidth, frameTop + frameHeight);
                MmsLog.d("GifDecoder", "l = " + frameLeft + ", t = " + frameTop + ", w = "+ frameWidth + ", h = " + frameHeight);

                // Mode 2 decodes the frame on its own instead of drawing it over the previous
                // picture.
                if (disposeMode == 2) {//restore
                    currentFrame = BitmapFactory.decodeByteArray(bytes2, 0, bytes2.length);
                    frameQueue.put(new GifFrame(owner,currentFrame,duration));
                } else {                   
                    // Other modes copy the previous composed frame onto a new full-screen bitmap.
                    // They then paint only this frame's rectangle from the newly decoded image on
                    // top of it.
                    Bitmap newbit = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    Canvas canvas = new Canvas(newbit);

                    if (currentFrame != null) {
                        canvas.drawBitmap(currentFrame, 0.0F, 0.0F, null);
                    }

                    Bitmap newbit1 = BitmapFactory.decodeByteArray(bytes2, 0, bytes2.length);
                    canvas.drawBitmap(newbit1, rect, rect, null);
                    // The composed bitmap becomes the base for the next frame, and it is also what
                    // the player receives.
                    currentFrame = newbit;
                    frameQueue.put(new GifFrame(owner,newbit,duration));
                }
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Loops over all frames while owner.decoding is set. A failure on frame 0 ends the thread,
     * while a failure on a later frame is skipped.
     */
    public void run() {
        rect = new Rect();
        while(owner.decoding
                ){
            if (!decodeFrame(0)) {
                break;
            }
            // Checking the flag before each frame lets reset stop a pass partway through after it
            // interrupts a blocked put.
            for (int l = 1; l < frameCount; l++) {
                MmsLog.d("GifDecoderqueue", "queue.size() = " + frameQueue.size());
                if (!owner.decoding) {
                    break;
                }

                decodeFrame(l);
            }
            state = 1;
            try {
                // Clears the composed base before the next pass starts again from frame 0.
                currentFrame = null;
            } catch (Exception ex) {
                MmsLog.e("GifDecoder", ex.getMessage());
            }
        }
    }
}
