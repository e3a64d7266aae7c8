/*
 * Returns the raw bytes of the file that an export job produced, using the job found by the
 * inherited jobId lookup. The path in the job's info.targetInfo becomes a File and is read through
 * a FileFactory. The default factory uses java.io.File and Commons IO, and setFileFactory can
 * replace both steps together.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.HttpException;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class TilesetExportJobResultResource extends TilesetExportJobResource {

	public TilesetExportJobResultResource(Context context, Request request,
			Response response) {
		super(context, request, response);
	}

	private FileFactory fileFactory = new FileFactory() {

		@Override
		public File getFile(String targetFilePath) {
			return new File(targetFilePath);
		}

		@Override
		public byte[] readFileToBytes(File targetFile) throws IOException {
			return FileUtils.readFileToByteArray(targetFile);
		}
	};

	protected void setFileFactory(FileFactory fileFactory) {
		this.fileFactory = fileFactory;
	}

	@Override
	public Object getResourceContent() {
		// Returns null rather than an error when no job matched or the job has no target path.
		if (exportJob == null || exportJob.info == null
				|| exportJob.info.targetInfo == null) {
			return null;
		}
		byte[] resultData = null;

		File targetFile = fileFactory.getFile(exportJob.info.targetInfo);
		// A missing file also gives a null body. Only a failed read becomes an internal server
		// error (500).
		if (targetFile.exists()) {
			try {
				resultData = fileFactory.readFileToBytes(targetFile);
			} catch (IOException e) {
				throw new HttpException(Status.SERVER_ERROR_INTERNAL,
						"IOException read targetFile", e);
			}
		}

		return resultData;
	}

	/**
	 * Keeps path resolution and reading behind one interface so that a single setFileFactory call
	 * swaps both.
	 */
	static interface FileFactory {
		File getFile(String targetFilePath);

		byte[] readFileToBytes(File targetFile) throws IOException;
	}
}
