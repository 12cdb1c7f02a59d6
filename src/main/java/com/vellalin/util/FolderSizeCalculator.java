package com.vellalin.util;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sizes folders. cancelRunningWalks() cuts short the walks running at that moment; later walks
 * run whole.
 */
public class FolderSizeCalculator {

    private static final FolderSizeCalculator instance = new FolderSizeCalculator();

    private final AtomicInteger generation = new AtomicInteger();

    public static FolderSizeCalculator getInstance() {
        return instance;
    }

    /**
     * The bytes of all files below path.
     */
    public long getPathSize(String path) {
        return size(new File(path), generation.get());
    }

    private long size(File file, int walk) {
        if (walk != generation.get()) {
            return 0;
        }
        if (file.isFile()) {
            return file.length();
        }
        long total = 0;
        File[] files = file.listFiles();
        if (files != null) {
            for (File child : files) {
                total += size(child, walk);
            }
        }
        return total;
    }

    public void cancelRunningWalks() {
        generation.incrementAndGet();
    }
}
