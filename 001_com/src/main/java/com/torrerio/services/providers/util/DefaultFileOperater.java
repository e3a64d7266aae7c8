/*
 * Resolves file paths with java.io.File: canonical paths, bare file names, and an extendxml.xml
 * path placed beside a given file.
 */
package com.torrerio.services.providers.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;

public class DefaultFileOperater implements FileOperater {
    @Override
    public String getCanonicalPath(String path) throws IOException {
        return new File(path).getCanonicalPath();
    }

    @Override
    public String getFileName(String path) {
        return new File(path).getName();
    }

    @Override
    public String getFullpath(String filePath, String relativePath) {
        // Builds the path from the file's parent directory, e.g. /data/map/a.xml gives
        // /data/map/extendxml.xml.
        return StringUtils.join(new String[]{new File(filePath).getParent(), File.separator, "extendxml.xml"});
    }

}
