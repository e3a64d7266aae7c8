/*
 * Declares a store of byte streams keyed by string resource ids: create returns an id, put and
 * update write from an InputStream with a length, and output copies a begin-to-end range into an
 * OutputStream.
 */
package com.torrerio.iportal.web.components;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface StreamStorage {
	public String create() throws IOException;
	public void put(String resourceID, InputStream in, long length) throws IOException;
	public void output(String resourceID, OutputStream os, long begin, long end) throws IOException;
	public void remove(String[] resourceIDs) throws IOException;
	public void update(String resourceID, InputStream in, long newLength) throws Exception;
	public StoredItemInfo[] getStoredItemInfos(String[] resourceIDs);
	public StoredItemInfo getStoredItemInfo(String resourceID);
	
}
