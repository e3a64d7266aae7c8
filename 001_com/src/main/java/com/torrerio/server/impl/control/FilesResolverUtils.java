/*
 * Reports whether a directory, resolved through Tool.getApplicationPath, directly contains at
 * least one regular file with one of four fixed extensions. Only immediate children are inspected,
 * and extension matching ignores case on the file-name side.
 */
package com.torrerio.server.impl.control;

import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class FilesResolverUtils {
    private static final char extensionSeparator = '.';

    /**
     * Replaced by the constructor with the default list.
     */
    private List<String> cacheExtensions = new ArrayList<String>();

    /**
     * Returns false for an empty path, a missing directory, or a listing that returns null, and
     * returns true at the first matching child.
     */
    public boolean isCacheDirectory(String path) {
        if (StringUtils.isNotEmpty(path)) {
            String fileName = Tool.getApplicationPath(path);
            File dir = new File(fileName);
            if (dir.exists()) {
                File[] files = dir.listFiles();
                if (files == null) {
                    return false;
                }
                for (File f : files) {
                    if (f.exists() && isCacheFile(f)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    public FilesResolverUtils() {
        this.cacheExtensions = defaultCacheExtensions();
    }

    private List<String> defaultCacheExtensions() {
        List<String> cacheExtensions = new ArrayList<String>();
        // Entries are lowercase and include the leading dot, because isCacheFile compares against
        // a lowercased substring that starts at the dot.
        cacheExtensions.addAll(Arrays.asList(".sci", ".sci3d", ".scv", ".sct"));
        return cacheExtensions;
    }

    private boolean isCacheFile(File file) {
        boolean b = false;
        if (file.isFile()) {
            String fileName = file.getName();
            int sepPos = fileName.lastIndexOf(extensionSeparator);
            if (sepPos == -1) {
                return false;
            }
            // Uses the last dot. "Map.SCI" gives ".sci", which matches; "tiles.sci.bak" gives
            // ".bak", which does not.
            String ext = fileName.substring(sepPos).toLowerCase();
            b = cacheExtensions.contains(ext);
        }
        return b;
    }
}
