package com.android.mms.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Blobs on disk, one file per 64-bit key in its own folder. A folder written by another version
 * is emptied; past the entry or byte limit the oldest entries go first.
 */
public class DiskCache {
    static final String VERSION_FILE = "version";

    private final File mDir;
    private final int mMaxEntries;
    private final long mMaxBytes;

    DiskCache(File dir, int maxEntries, long maxBytes, int version) {
        mDir = dir;
        mMaxEntries = maxEntries;
        mMaxBytes = maxBytes;
        mDir.mkdirs();
        File versionFile = new File(dir, VERSION_FILE);
        try {
            if (!versionFile.exists()
                    || !Arrays.equals(readFile(versionFile), new byte[] { (byte) version })) {
                deleteEntries(dir);
                writeFile(versionFile, new byte[] { (byte) version });
            }
        } catch (IOException e) {
            MmsLog.error("DiskCache", "Cannot set up " + dir, e);
        }
    }

    public synchronized void store(long key, byte[] data) throws IOException {
        writeFile(new File(mDir, Long.toHexString(key)), data);
        File[] entries = mDir.listFiles();
        long total = 0;
        for (File entry : entries) {
            total += entry.length();
        }
        Arrays.sort(entries, new Comparator<File>() {
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        int count = entries.length - 1;
        for (int i = 0; i < entries.length && (count > mMaxEntries || total > mMaxBytes); i++) {
            if (!entries[i].getName().equals(VERSION_FILE)) {
                total -= entries[i].length();
                entries[i].delete();
                count--;
            }
        }
    }

    public synchronized byte[] load(long key) throws IOException {
        File file = new File(mDir, Long.toHexString(key));
        return file.exists() ? readFile(file) : null;
    }

    static void deleteEntries(File dir) {
        File[] entries = dir.listFiles();
        if (entries != null) {
            for (File entry : entries) {
                if (!entry.getName().equals(VERSION_FILE)) {
                    entry.delete();
                }
            }
        }
    }

    private static byte[] readFile(File file) throws IOException {
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                if (n < 0) {
                    break;
                }
                read += n;
            }
        } finally {
            in.close();
        }
        return data;
    }

    private static void writeFile(File file, byte[] data) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }
}
