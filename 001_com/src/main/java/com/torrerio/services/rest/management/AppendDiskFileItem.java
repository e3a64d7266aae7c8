/*
 * A file item that adds uploaded bytes to the end of an existing file instead of replacing it.
 */
package com.torrerio.services.rest.management;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

public class AppendDiskFileItem extends DirectlyWriteToFileItem {

	private static final long serialVersionUID = -6108582101313726378L;

	public AppendDiskFileItem(String fieldName, String contentType, boolean isFormField, String fileName,
			File repository) {
		super(fieldName, contentType, isFormField, fileName, repository);
	}

	/**
	 * Sets the file to extend and returns this item, so the call can be chained onto the
	 * constructor.
	 */
	public AppendDiskFileItem append(File file) {
		this.setStoreLocation(file);
		return this;
	}

	/**
	 * Append mode keeps the bytes already in storeLocation and writes new data after them.
	 */
	@Override
	protected FileOutputStream getFileOutputStream(File storeLocation) throws FileNotFoundException {
		return new FileOutputStream(storeLocation, true);
	}

}
