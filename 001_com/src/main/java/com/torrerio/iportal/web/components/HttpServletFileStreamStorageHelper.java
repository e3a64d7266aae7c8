/*
 * Connects servlet requests with a StreamStorage. create returns a new id; put and update read
 * request bodies into storage under that id within a timeout; and output writes stored bytes to an
 * OutputStream by offset and length.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

/**
 * HttpServlet与流存储交互类
 *
 */
public interface HttpServletFileStreamStorageHelper {

	public void setStreamStorage(StreamStorage streamStorage);

	public StreamStorage getStreamStorage();

	public void put(String id, HttpServletRequest request, long timeoutMillis, TimeUnit timeUnit, long totalSize)
			throws IOException, InterruptedException, TimeoutException;

	public Progress getProgresses(String id);

	public String create() throws IOException;

	public void output(String id, OutputStream output, long offset, long length) throws IOException;

	public void update(String id, HttpServletRequest request, long timeoutMillis) throws IOException,
			InterruptedException, TimeoutException;

	public void remove(String[] ids) throws IOException;

	public StoredItemInfo getStoredItemInfo(String storeId);

	public StoredItemInfo[] getStoredItemInfos(String[] ids);

	/**
	 * Reports read out of total; for example, read 25 with total 100 is a quarter done, and a
	 * total of 0 needs a guard before dividing.
	 */
	public static class Progress {
		public String id;
		public long total;
		public long read;
	}
}
