/*
 * Contract for canonicalizing a path, taking its file name, and joining a base path with another
 * path.
 */
package com.torrerio.services.providers.util;

import java.io.IOException;

public interface FileOperater {
    String getCanonicalPath(String fullPath) throws IOException;

    String getFileName(String fullPath);

    String getFullpath(String basePath, String apath);
}
