/*
 * Mirrors a remote listing into a local folder: it fetches the listing as XML, compares each
 * entry's MD5 digest with the local file, and downloads only files that are missing or differ. The
 * result is reported once through Callback unless cancel was called first, in which case neither
 * callback fires. The owner submits the task and passes the returned Future to setFuture so cancel
 * can interrupt it. Every listed path is checked to stay inside the target directory before it is
 * written.
 */
package com.torrerio.agent;

import com.torrerio.server.commontypes.DirectoryInfo;
import com.torrerio.server.commontypes.FileInfo;
import com.torrerio.server.impl.control.FileMD5Manager;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Future;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

class SynchronizeTask implements Runnable {
	
	interface Callback {
		
		void success();
		
		void failed();
	}
	
	private String token;
	private String baseUrl;
	private File directory;
	private Callback callback;
	private volatile Future<?> future;
	private volatile boolean cancelled;
	
	private static LocLogger logger = LogUtil.getLocLogger(SynchronizeTask.class, ResourceManager.getCommontypesResource());
	
	public SynchronizeTask(String baseUrl, String token, File directory, Callback callback) {
		this.baseUrl = baseUrl;
		this.token = token;
		this.directory = directory;
		this.callback = callback;
	}
	
	/**
	 * The flag is set before touching the future, so even when cancel runs before setFuture, or
	 * after the work is done, run skips the callbacks.
	 */
	public void cancel() {
		cancelled = true;
		if (future != null) {
			future.cancel(true);
		}
	}
	
	public void setFuture(Future<?> future) {
		this.future = future;
	}

	@Override
	public void run() {
		boolean success = false;
		try {
			doSynchronize();
			success = true;
		} catch (Exception e) {
			logger.debug(e.getMessage(), e);
		} finally {
			// Returning from finally suppresses both callbacks for a superseded task.
			if (cancelled) {
				return;
			}
			
			if (success) {
				callback.success();
			} else {
				callback.failed();
			}
		}
	}

	private void doSynchronize() throws MalformedURLException, IOException {
		DirectoryInfo directoryInfo = fetchObject(baseUrl + ".xml?token=" + token, DirectoryInfo.class);
		List<String> paths = new LinkedList<>();
		BigInteger downloads = BigInteger.ZERO;
		for (FileInfo fileInfo : directoryInfo.files) {
			File localFile = resolveLocalFile(fileInfo.path);
			// An entry is queued when the local file is missing, is not a regular file, or has an
			// MD5 that differs from the listed digest; an equal digest skips it.
			if (!localFile.exists() || !localFile.isFile() || //
					!StringUtils.equals(FileMD5Manager.getInstance().getMD5(localFile.getAbsolutePath()), fileInfo.digest)) {
				paths.add(fileInfo.path);
				downloads = downloads.add(BigInteger.valueOf(fileInfo.length));
			}
		}
		
		// Downloads start only after the whole listing is checked, and the first failure stops the
		// rest and is reported with the URL that failed.
		for (String path : paths) {
			String url = null;
			try {
				url = baseUrl + "/data.json?path=" + URLEncoder.encode(path, "utf-8") + "&token=" + token;
				downloadFile(url, resolveLocalFile(path));
			} catch (IOException e) {
				throw new IOException("download from " + url + " failed.", e);
			}
		}
	}

	private File resolveLocalFile(String path) throws IOException {
		File file = new File(directory, path);
		// Both sides are canonical and the base gets a trailing separator, so with root /data a
		// path such as ../data2/x (canonical /data2/x) fails the prefix test, as does the root
		// itself.
		String base = directory.getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		if (!file.getCanonicalPath().startsWith(base)) {
			throw new IOException(path + " is outside of " + directory.getAbsolutePath());
		}
		return file;
	}

	private void downloadFile(String urlStr, File file) throws IOException {
		InputStream in = null;
		FileOutputStream out = null;
		try {
			// Missing parent folders are created, and the local file is opened, and so truncated,
			// before the connection is made.
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			in = new URL(urlStr).openStream();
			IOUtils.copy(in, out);
		} finally {
			try {
				IOUtils.closeQuietly(in);
			} finally {
				IOUtils.closeQuietly(out);
			}
		}
	}

	private <T> T fetchObject(String urlStr, Class<T> cls) throws MalformedURLException, IOException {
		// Each failure (an empty body, non-XML content or an object of the wrong type) becomes an
		// IOException, which run treats as a failed synchronization.
		String content = IOUtils.toString(new URL(urlStr));
		if (StringUtils.isEmpty(content)) {
			throw new IOException("server returns nothing:" + urlStr);
		}
		
		Document document = XMLTool.newDocument(content);
		if (document == null) {
			throw new IOException("content from " + urlStr + " is not a xml document:" + content);
		}
		
		Object obj = XMLTransformUtils.fromNode(document);
		try {
			return cls.cast(obj);
		} catch (ClassCastException e) {
			throw new IOException(urlStr + "," + content + "," + cls.getName(), e);
		} 
	}
}
