package com.torrerio.services.util;

import java.io.File;
import java.io.FileFilter;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Deletes the content of directories.
 */
public class DeleteDirectoryUtils {

    private DeleteDirectoryUtils() {
    }

    /**
     * Deletes the entries of the directory last changed more than the given number of days ago.
     */
    public static void deleteDirectory(String directory, int days) {
        // With days 7 the limit is seven days before now; 0 deletes everything modified before
        // now.
        final long limit = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(days);
        deleteDirectory(new File(directory), new FileFilter() {
            @Override
            public boolean accept(File file) {
                // lastModified is 0 for an entry that has vanished, so it counts as old, and
                // deleteQuietly then ignores it.
                return file.lastModified() < limit;
            }
        }, false);
    }

    /**
     * Deletes the entries of the directory that the filter accepts, and the directory itself when
     * deleteDirectory is true.
     */
    public static void deleteDirectory(File directory, FileFilter filter, boolean deleteDirectory) {
        // Only direct entries are filtered, so an accepted subdirectory is deleted whole, whatever
        // the age of its contents. A missing directory lists null and nothing is deleted.
        File[] files = directory.listFiles(filter);
        if (files != null) {
            for (File file : files) {
                FileUtils.deleteQuietly(file);
            }
        }
        if (deleteDirectory) {
            FileUtils.deleteQuietly(directory);
        }
    }
}
