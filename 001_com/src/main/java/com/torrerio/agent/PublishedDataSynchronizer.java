/*
 * Contract for pulling named published data into local directories and looking those directories
 * up by path.
 */
package com.torrerio.agent;

import java.io.File;
import java.io.IOException;

public interface PublishedDataSynchronizer {
	
	public void synchronize(String dataName, String relativePath) throws IOException;

	public File getDirectory(String relativePath) throws IOException;
}
