/*
 * Compares two File objects by their lastModified timestamps, passing the second file's time first
 * to FileUtils.compareNullable so the order is reversed.
 */
package app.license;

import java.io.File;
import java.util.Comparator;

import app.audio.FileUtils;

public final class FileDateComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        // Newest files first.
        return FileUtils.compareNullable(((File) b).lastModified(), ((File) a).lastModified());
    }
}
