/*
 * Plays an animated GIF from a content Uri on two background threads that share a bounded queue of
 * frames. init reads the whole file, records where each Graphic Control Extension starts, and
 * prepares a decoder and a player. start then launches a decoder thread and a player thread. The
 * decoder turns each frame into a full-size bitmap and puts it in the queue; the player takes
 * frames, hands them to the listener and sleeps for each frame's delay. Because the queue holds at
 * most bufferSize frames, the decoder blocks once it is that far ahead of playback. reset
 * interrupts both threads and recycles queued bitmaps, and getInstacnce resets the shared instance
 * on every call after the first.
 */
package com.teltario.message.animatedgifplayer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class GifDecoder {

	private final String TAG = "GifDecoder";
	private static final Object mLock = new Object();
	private static GifDecoder sInstance = null;
	private boolean isPlaying = false;
	private boolean isDecording = false;
	private Bitmap showBitmap;
	private Thread mPlayerThread = null;
	private Thread mDecoderThread = null;
	private Decoder mDecoder = null;
	private Player mPlayer = null;
	private ArrayBlockingQueue<Frame> mQueue = null;
	private GifListener mListener = null;

	private GifDecoder() {
	}

	/**
	 * A second call resets the shared instance, so playback started by an earlier caller stops
	 * before the new caller gets it.
	 */
	public static synchronized GifDecoder getInstacnce() {
		if (sInstance == null) {
			sInstance = new GifDecoder();
		} else {
			sInstance.reset();
		}

		return sInstance;
	}

	/**
	 * Call this before start. It builds a queue that holds at most bufferSize frames and parses
	 * the file. On failure, reset clears the queue again and no player or listener is set.
	 */
	public boolean init(Context context, Uri uri, int bufferSize,
			GifListener listener) {
		Log.i(TAG, "init");
		mQueue = new ArrayBlockingQueue<Frame>(bufferSize);
		mDecoder = new Decoder(mQueue);
		boolean result = mDecoder.init(context, uri);
		if (!result) {
			Log.w(TAG, "init unsuccess");
			reset();
		} else {
			mPlayer = new Player(mQueue);
			mListener = listener;
		}

		return result;
	}

	/**
	 * A thread is created only when its field is null. reset clears both fields, so each init and
	 * start cycle gets fresh threads, while a repeated start leaves running threads alone.
	 */
	public void start() {
		Log.i(TAG, "start");
		isDecording = true;
		isPlaying = true;

		if (mDecoderThread == null) {
			Log.d(TAG, "create decorder thread");
			mDecoderThread = new Thread(mDecoder);
			mDecoderThread.start();
		}
		if (mPlayerThread == null) {
			Log.d(TAG, "create player thread");
			mPlayerThread = new Thread(mPlayer);
			mPlayerThread.start();
		}
	}

	/**
	 * Interrupting the threads wakes them out of a blocking take, put or sleep, which ends their
	 * run methods. Clearing the flags first keeps the loops from going round again. The queue is
	 * then drained and each queued bitmap recycled, so frames the player never showed do not hold
	 * their memory.
	 */
	public void reset() {
		Log.i(TAG, "reset");
		mListener = null;
		isPlaying = false;
		isDecording = false;
		if (mDecoderThread != null) {
			mDecoderThread.interrupt();
		}
		if (mPlayerThread != null) {
			mPlayerThread.interrupt();
		}
		mDecoderThread = null;
		mPlayerThread = null;
		if (mDecoder != null) {
			mDecoder.reset();
		}

		while (mQueue != null) {
			Frame temp = mQueue.poll();
			if (temp != null) {
				if (temp.getBitmap() != null) {
					temp.getBitmap().recycle();
				}
			} else {
				break;
			}
		}
		mQueue = null;
	}

	/**
	 * Consumes frames in queue order; take blocks until the decoder has produced the next frame.
	 */
	private class Player implements Runnable {
		private final BlockingQueue queue;

		Player(BlockingQueue queue) {
			this.queue = queue;
		}

		@Override
		public void run() {
			try {
				while (isPlaying) {
					Frame showData = (Frame) queue.take();
					// A zero delay is shown for 100 ms, so a GIF whose frames have delay 0 still
					// advances ten frames a second.
					int duration = (showData.getDuration() == 0) ? 100
							: showData.getDuration();
					showBitmap = showData.getBitmap();
					if (mListener != null) {
						mListener.onNextFrame(showBitmap);
					}
					Thread.sleep(duration);
				}
			} catch (InterruptedException ex) {
			}
		}
	}

	/**
	 * Holds the whole file in fileBytes and, in indices, the offset of each frame's control block
	 * followed by one end offset; frame i spans indices[i] up to indices[i+1].
	 */
	private class Decoder implements Runnable {
		private InputStream inStream;
		private byte[] fileBytes;
		private int bytesArrayLength;
		private BlockingQueue queue;
		private int width, height;
		private int framesCount = 0;
		private int[] indices;
		/**
		 * Disposal method read from the first frame's control block and used for every later
		 * frame; 0 is treated as 1.
		 */
		int dispose = 0;
		private int headerAndAELength;
		private final int ALLOW_FRAMES_COUNT = 6000;
		private final int ALLOW_FILE_SIZE = Integer.MAX_VALUE;
		private final int ALLOW_IMAGE_RECT = 2764800;
		private long time = 0;
		/**
		 * Set to -2 when the stream cannot be opened, -1 on the size check, -4 when the image area
		 * is too large, 1 once parsed, and 2 when the frame count was capped.
		 */
		private int decodeState = -3;
		private Bitmap prevBitmap = null;

		Decoder(BlockingQueue queue) {
			this.queue = queue;
		}

		/**
		 * Loops the animation. Each pass decodes frame 0 and then every other frame, and a failed
		 * frame 0 ends the thread. Clearing prevBitmap after a pass lets the next pass start
		 * without composing over the last frame.
		 */
		@Override
		public void run() {
			rect = new Rect();
			while (isDecording) {
				if (!decodeGifFrame(0)) {
					break;
				}
				for (int i = 1; i < framesCount && isDecording; i++) {
					decodeGifFrame(i);
				}
				decodeState = 1;
				try {
					prevBitmap = null;
				} catch (Exception ex) {
					Log.e(TAG, ex.getMessage());
				}
			}
		}

		private boolean init(Context context, Uri uri) {
			try {
				inStream = context.getContentResolver().openInputStream(uri);
				return init_after_inputstream();
			} catch (Exception ex) {
				ex.printStackTrace();
				decodeState = -2;
			}
			return false;
		}

		private boolean init_after_inputstream() throws IOException {

			// The buffer is sized from available() and filled until that many bytes are read or
			// the stream ends; anything left over is read and discarded before closing.
			bytesArrayLength = inStream.available();
			fileBytes = new byte[bytesArrayLength];
			int bytesRead = 0;
			if (bytesArrayLength <= ALLOW_FILE_SIZE) {
				while (bytesRead < bytesArrayLength) {
					int read = inStream.read(fileBytes, bytesRead, bytesArrayLength - bytesRead);
					if (read < 0) {
						break;
					}
					bytesRead += read;
				}
				while (inStream.read() != -1)
					;
				inStream.close();
				// Logical screen width and height are the little-endian byte pairs at offsets 6-7
				// and 8-9.
				width = readLSD(fileBytes[6], fileBytes[7]);
				height = readLSD(fileBytes[8], fileBytes[9]);
				Log.d(TAG, "width = " + width + ", height = " + height);
				if ((width) * (height) > (ALLOW_IMAGE_RECT)) {
					decodeState = -4;
					return false;
				}
			} else {
				inStream.close();
				fileBytes = null;
				decodeState = -1;
				return false;
			}
			int index = 0;
			ArrayList<Integer> temp_indices = new ArrayList<Integer>();

			// Each frame starts with a Graphic Control Extension (21 F9 04)
			for (byte temp_b : fileBytes) {
				// index points at the F9 byte, so index - 1 is the 0x21 that opens the block.
				if (temp_b == (byte) 0xf9) {
					if (index > 0 && index + 1 < fileBytes.length
							&& fileBytes[index - 1] == (byte) 0x21
							&& fileBytes[index + 1] == (byte) 0x04) {
						framesCount++;
						temp_indices.add(Integer.valueOf(index - 1));
						if (framesCount > ALLOW_FRAMES_COUNT) {
							Log.e(TAG, "framesCount > ALLOW_FRAMES_COUNT");
							break;
						}
					}
				}
				index++;
			}
			Log.d(TAG, "framesCount = " + framesCount);
			indices = new int[framesCount + 1];
			for (int i = 0; i < temp_indices.size(); i++) {
				indices[i] = temp_indices.get(i);
			}

			temp_indices.clear();

			decodeState = 1;
			// With a cap of 6000, the scan stops after the 6001st match, so framesCount is 6001
			// here. It is cut back to 6000, and indices[6000], the 6001st block's offset, ends
			// frame 5999. Otherwise the last byte read marks the end of the final frame.
			if (framesCount < (ALLOW_FRAMES_COUNT + 1)) {
				indices[framesCount] = bytesRead - 1;
			} else {
				framesCount = ALLOW_FRAMES_COUNT;
				decodeState = 2;
			}

			// Everything before the first control block (header, screen descriptor, global colour
			// table and any application extension) is later copied in front of each frame to make
			// it a standalone GIF.
			headerAndAELength = indices[0];

			return true;
		}

		/**
		 * Combines two bytes little-endian by placing b2's hex digits before b1's zero-padded two
		 * digits. For example, b1 = 0x0A and b2 = 0x01 give "10a", which is 266.
		 */
		private int readLSD(byte b1, byte b2) {
			String s2 = Integer.toHexString((int) b2);
			String s1 = Integer.toHexString((int) b1);
			int dif = 2 - s1.length();
			s1 = "00" + s1;
			s1 = s1.substring(2 - dif, s1.length());
			int t = Integer.valueOf(s2 + s1, 16).intValue();
			return t;
		}

		/**
		 * Adds 256 to a negative value, as for a signed byte; non-negative values pass through
		 * unchanged.
		 */
		private int toRealInt(int i) {
			if (i < 0) {
				i = i + 256;
			}

			return i;
		}

		private Rect rect;
		int l, t, w, h;

		/**
		 * Returns false on failed bounds checks or on any exception; run checks the result only
		 * for frame 0.
		 */
		public boolean decodeGifFrame(int index) {
			try {
				if (index == 0) {
					if (indices.length < 2 || indices[index] < 0
							|| indices[index] + 5 >= fileBytes.length
							|| indices[1] < 0 || indices[1] > fileBytes.length) {
						return false;
					}
					// Offset 3 of the control block is its packed field, and bits 2-4 hold the
					// disposal method. For example, packed 0x09 gives (0x09 & 0x1c) >> 2 = 2.
					byte disposeData = fileBytes[indices[index] + 3];
					disposeData = (byte) (disposeData & 0x1c);
					dispose = disposeData >> 2;
					if (dispose == 0) {
						dispose = 1;
					}

					// Frame 0 is decoded from the file prefix that ends at the second control
					// block, which already holds the header and the first image.
					prevBitmap = BitmapFactory.decodeByteArray(fileBytes, 0,
							indices[1]);
					// The delay is stored in hundredths of a second at offsets 4-5, so a stored 5
					// becomes 50 ms.
					int temp_duration = readLSD(fileBytes[indices[index] + 4],
							fileBytes[indices[index] + 5]) * 10;
					queue.put(new Frame(prevBitmap, temp_duration));
				} else {
					int temp_index = indices[index];
					int next_index = indices[index + 1];
					// At least 17 bytes are needed because the image descriptor fields are read up
					// to offset 16 of the segment.
					if (headerAndAELength < 0 || temp_index < headerAndAELength
							|| next_index > fileBytes.length
							|| next_index - temp_index < 17) {
						return false;
					}
					int frameBytesLength = (indices[index + 1] - temp_index)
							+ headerAndAELength;
					byte[] frameBytes = new byte[frameBytesLength];
					System.arraycopy(fileBytes, 0, frameBytes, 0,
							headerAndAELength);
					System.arraycopy(fileBytes, temp_index, frameBytes,
							headerAndAELength, indices[index + 1] - temp_index);

					int temp_duration = readLSD(
							frameBytes[headerAndAELength + 4],
							frameBytes[headerAndAELength + 5]) * 10;

					// The image descriptor follows the 8-byte control block; its left, top, width
					// and height are little-endian pairs at offsets 9 to 16.
					l = toRealInt(readLSD(frameBytes[headerAndAELength + 9],
							frameBytes[headerAndAELength + 10]));
					t = toRealInt(readLSD(frameBytes[headerAndAELength + 11],
							frameBytes[headerAndAELength + 12]));
					w = toRealInt(readLSD(frameBytes[headerAndAELength + 13],
							frameBytes[headerAndAELength + 14]));
					h = toRealInt(readLSD(frameBytes[headerAndAELength + 15],
							frameBytes[headerAndAELength + 16]));

					rect.set(l, t, l + w, t + h);

					// With disposal 2, each frame is decoded on its own as a full image. Otherwise
					// it is drawn over a copy of the previous composed frame, and only its
					// rectangle is copied, so earlier content outside that area stays visible.
					if (dispose == 2) {
						prevBitmap = BitmapFactory.decodeByteArray(frameBytes,
								0, frameBytes.length);
						queue.put(new Frame(prevBitmap, temp_duration));
					} else {
						Bitmap image = Bitmap.createBitmap(width, height,
								Bitmap.Config.ARGB_8888);
						Canvas canvas = new Canvas(image);
						if (prevBitmap != null) {
							canvas.drawBitmap(prevBitmap, 0, 0, null);
						}
						Bitmap bitmap1 = BitmapFactory.decodeByteArray(
								frameBytes, 0, frameBytes.length);
						canvas.drawBitmap(bitmap1, rect, rect, null);
						prevBitmap = image;
						queue.put(new Frame(image, temp_duration));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
			return true;
		}

		/**
		 * Drops the file buffer and offsets; a decodeGifFrame call made after this throws inside
		 * its try and returns false.
		 */
		private void reset() {
			fileBytes = null;
			indices = null;
		}
	}

	/**
	 * Pairs a decoded bitmap with its display time in milliseconds.
	 */
	public class Frame {
		private Bitmap mBitmap;
		private int mDuration;

		public Frame(Bitmap bitmap, int duration) {
			mBitmap = bitmap;
			mDuration = duration;
		}

		public Bitmap getBitmap() {
			return mBitmap;
		}

		public int getDuration() {
			return mDuration;
		}
	}

	public interface GifListener {
		public void onNextFrame(Bitmap bitmap);
	}
}
