package cn.jpush.android.util;

import java.io.File;
import java.util.Comparator;

/**
 * Newest first, so that the oldest file sorts last.
 */
final class FileComparator implements Comparator<File> {

    @Override
    public int compare(File first, File second) {
        // Long.compare avoids the overflow of a subtraction cast to int; missing files read 0, so
        // they sort last.
        return Long.compare(second.lastModified(), first.lastModified());
    }
}
