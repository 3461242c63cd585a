package app.license;

import java.io.File;
import java.util.Comparator;

import app.audio.FileUtils;

/**
 * Sorts files by last-modified time, newest first, because the arguments are swapped.
 */
public final class FileDateComparator implements Comparator {
    @Override
    public final int compare(Object obj, Object obj2) {
        // Newest files first.
        return FileUtils.compareNullable(((File) obj2).lastModified(), ((File) obj).lastModified());
    }
}
