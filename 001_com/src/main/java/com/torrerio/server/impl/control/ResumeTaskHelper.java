package com.torrerio.server.impl.control;

import java.io.File;
import java.io.IOException;

/**
 * Lightweight contract for obtaining the number of bytes already uploaded for
 * a given remote path, used when resuming a file transfer at the correct
 * offset.
 *
 */
interface ResumeTaskHelper {

	/**
	 * Gets uploaded byte count.
	 *
	 * @param configureProxy the configure proxy
	 * @param pathOnServer   the path on server
	 * @param file           the file
	 * @return the uploaded byte count
	 * @throws IOException the io exception
	 */
	long getUploadedByteCount(ConfigureProxy configureProxy, String pathOnServer, File file) throws IOException;
}
