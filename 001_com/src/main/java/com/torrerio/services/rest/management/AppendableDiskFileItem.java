/*
 * A file item whose stream overwrites its store location from the start; the factory uses it when
 * not in append mode.
 */
package com.torrerio.services.rest.management;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AppendableDiskFileItem extends DirectlyWriteToFileItem {
	private static final long serialVersionUID = -6108582101313726378L;

	public AppendableDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
			File repository) {
		super(fieldName, contentType, isFormField, fileName, repository);
	}

	/**
	 * No append flag, so any existing content of storeLocation is truncated when the stream opens.
	 */
	@Override
	protected FileOutputStream getFileOutputStream(File storeLocation) throws FileNotFoundException {
		return new FileOutputStream(storeLocation);
	}

}
