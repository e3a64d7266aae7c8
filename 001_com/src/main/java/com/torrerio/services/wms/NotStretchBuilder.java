/*
 * Produces the bytes of the inherited mapImage without resizing. In-memory data is used first;
 * otherwise the bytes are read from imageUrl, over the network when it starts with "http" and from
 * a local file otherwise. A missing image, URL or file gives an empty array, and I/O failures
 * become OGCException.
 */
package com.torrerio.services.wms;

import com.torrerio.services.OGCException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.ArrayUtils;

class NotStretchBuilder extends WMSServiceImageDataBuilder{

	@Override
	public byte[] build() throws OGCException {
		if(mapImage==null){
			return new byte[0];
		}
		if (ArrayUtils.isNotEmpty(mapImage.imageData)) {
			return mapImage.imageData;
		} else if (StringUtils.isNotBlank(mapImage.imageUrl)) {
			return fetchImageBytes(mapImage.imageUrl);
		} else {
			return new byte[0];
		}
	}
	
	private byte[] fetchImageBytes(String imageUrl) throws OGCException{
		try {
			return readImageBytes(imageUrl);
		} catch (MalformedURLException e) {
			throw  new OGCException(e);
		} catch (IOException e) {
			throw  new OGCException(e);
		}
	}
	
	private byte[] readImageBytes(String imageUrl) throws IOException {
		InputStream inStream = null;
		// Every "https" URL already starts with "http", so the first test alone decides the
		// branch.
		if (imageUrl.startsWith("http") || imageUrl.startsWith("https")) {
			URL url = new URL(imageUrl);
			inStream = url.openStream();
		} else {
			File imageFile = new File(imageUrl);
			if (!imageFile.exists()) {
				return new byte[0];
			}
			inStream = new FileInputStream(imageFile);
		}

		ByteArrayOutputStream outBytes = new ByteArrayOutputStream();
		int rvalue;
		try {
			// The stream is read one byte at a time and is closed in the finally block even if a
			// read fails.
			while ((rvalue = inStream.read()) != -1) {
				outBytes.write(rvalue);
			}
		} finally {
			inStream.close();
		}
		outBytes.flush();
		return outBytes.toByteArray();
	}

}
