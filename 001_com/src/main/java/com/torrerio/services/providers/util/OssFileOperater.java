/*
 * Path helpers for object-store keys, which are treated as plain strings split on '/' with no
 * filesystem lookup.
 */
package com.torrerio.services.providers.util;

import java.io.IOException;

public class OssFileOperater implements FileOperater {

	@Override
	public String getCanonicalPath(String filePath) throws IOException
	{
		return filePath;
	}

	@Override
	public String getFileName(String filePath) {
		// Keeps the text after the last '/', for example "a/b/c.json" gives "c.json". With no '/',
		// the index is -1 + 1 = 0, so the whole string is returned.
		return filePath.substring(filePath.lastIndexOf("/") + 1);
	}

	@Override
	public String getFullpath(String configpath, String relativepath)
	{
		// Replaces the config key's file part, for example ("root/conf.json", "tiles/1.b3dm")
		// gives "root/tiles/1.b3dm".
		return configpath.substring(0, configpath.lastIndexOf("/") + 1)+ relativepath;
	}

}
