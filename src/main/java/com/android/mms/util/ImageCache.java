/*
 * Stores byte payloads in a disk cache keyed by a URL and a thread id. The key text becomes bytes,
 * a 64-bit table-driven checksum of those bytes is the disk key, and the stored entry is the key
 * bytes followed by the payload. get reloads by checksum and accepts the entry only if it starts
 * with the same key bytes, returning it with the payload offset. Disk access is serialized by
 * locking the disk cache object.
 */
package com.android.mms.util;

import android.content.Context;

import java.io.IOException;
import java.nio.ByteBuffer;

public class ImageCache {
    private static long[] crcTable;
    private DiskCache diskCache;
    private Context mContext;

    static {
        // Builds one entry per byte value: each value is shifted right eight times, XORing in the
        // constant whenever the bit shifted out is 1.
        ImageCache.crcTable = new long[256];
        int index;
        for(index = 0; index < ImageCache.crcTable.length; ++index) {
            long value = (long)index;
            int bit;
            for(bit = 0; bit < 8; ++bit) {
                long polynomial = -7661587058870466123L;
                if((((int)value)&1) == 0) {
                    polynomial = 0;
                }
                value = polynomial^value>>1;
            }

            ImageCache.crcTable[index] = value;
        }
    }

    public ImageCache(Context context) {
        super();
        this.diskCache = CacheStore.create(context, "imgcache", 500, 20971520 ,3);
        this.mContext = context;
    }

    /**
     * True only when a is at least as long as prefix and matches it byte for byte; an empty prefix
     * always matches.
     */
    private static boolean prefixMatches(byte[] prefix, byte[] a) {
        boolean ret = false;
        int length = prefix.length;
        if(a.length >= length) {
            int i;
            for(i = 0; i < length; ++i) {
                if(prefix[i] != a[i]) {
                    return ret;
                }
            }
            ret = true;
        }
        return ret;

    }

    /**
     * Example: url "u" and thread 7 give "u+7", which getBytes turns into 6 bytes.
     */
    private static byte[] makeKey(String url, int threadId) {
        String keyString = url + "+" + threadId;
        return ImageCache.getBytes(keyString);
    }

    /**
     * Writes each char as two bytes, low byte first, so 'A' becomes 0x41, 0x00; the output is
     * always twice the string length.
     */
    public static byte[] getBytes(String string) {
        int i;
        byte[] bytes = new byte[string.length() * 2];
        char[] chars = string.toCharArray();
        int offset=0;
        for(i = 0; i < chars.length; ++i) {
            int currentOffset = offset+1;
            bytes[offset] = ((byte)(chars[i] & 255));
            bytes[currentOffset] = ((byte)(chars[i] >> 8));
            offset = currentOffset+1;
        }
        return bytes;
    }

    /**
     * Starts from all ones and, per byte, shifts right eight bits and XORs the table entry chosen
     * by the low byte of crc XOR data; an empty array returns -1.
     */
    public static final long checksum(byte[] data) {
        long crc = -1;
        int length = data.length;
        int i = 0;
        while(i < length) {
            crc = crc>>8^crcTable[((int)crc^data[i])&255];
            ++i;
        }
        return crc;
    }

    public void put(String keyString, int threadId, byte[] source) {
        byte[] keyData = ImageCache.makeKey(keyString, threadId);
        long key = ImageCache.checksum(keyData);
        // Key bytes go first so get can confirm which key an entry belongs to when two keys share
        // a checksum.
        ByteBuffer bb = ByteBuffer.allocate(keyData.length + source.length);
        bb.put(keyData);
        bb.put(source);
        byte[] entry = bb.array();
        try {
            synchronized(this.diskCache) {
                this.diskCache.store(key, entry);
            }
        }
        catch(IOException e) {
            // A failed store is dropped and the caller is not told.
            return;
        }
        catch(NullPointerException nullPointerException) {
            nullPointerException.printStackTrace(System.out);
        }
    }

    public void clear() {
        CacheStore.clearAll(this.mContext);
    }


    public CachedBytes get(String keyString, int threadId) {

        CachedBytes cachedBytesResult = null;


        byte[] keyData = ImageCache.makeKey(keyString, threadId);
        long key = ImageCache.checksum(keyData);

        try {
            byte[] entry=null;
            synchronized(this.diskCache) {
                entry = diskCache.load(key);
            }
            // A missing entry or one whose prefix belongs to another key with the same checksum
            // gives null.
            if(entry != null && prefixMatches(keyData, entry)) {
                // Offset keyData.length marks where the payload starts inside entry.
                cachedBytesResult = new CachedBytes(entry,keyData.length);
            }
        }
        catch(IOException e) {
            return null;
        }
        catch (NullPointerException npe){
            npe.printStackTrace(System.out);
        }
        return cachedBytesResult ;
    }

}
