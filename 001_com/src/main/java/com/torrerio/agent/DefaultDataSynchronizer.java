/*
 * Prepares a target directory under a configured root, then hands a SynchronizeTask to the
 * executor that pulls a named data set from the master's publisheddata URL into it. pendingTasks
 * keeps one entry per data name. A newer synchronize call for the same name cancels the task it
 * replaces. The setters must supply the executor, master URL, token and root before synchronize or
 * getDirectory is called.
 */
package com.torrerio.agent;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.RejectedExecutionException;

public class DefaultDataSynchronizer implements PublishedDataSynchronizer {
	
	private String masterUrl;
	private String masterToken;
	private ExecutorService executor;
	private File directory;
	private ConcurrentMap<String, SynchronizeTask> pendingTasks = new ConcurrentHashMap<>();
	private Object lock = new Object();

	@Override
	public void synchronize(final String dataName, String relativePath) throws IOException {
		File file = new File(directory, relativePath);
		// A path that exists but is a regular file is rejected rather than overwritten, and a
		// missing one is created together with its parents.
		if (file.exists() && !file.isDirectory()) {
			throw new IOException(file.getAbsolutePath() + " is not a directory.");
		}
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("make directory " + file.getAbsolutePath() + " failed.");
		}

		SynchronizeTask task = new SynchronizeTask(masterUrl + "/publisheddata/" + dataName, //
				masterToken, file, //
				new SynchronizeTask.Callback() {
					
					@Override
					public void success() {
						onSynchronizeSuccess(dataName);
					}
					
					@Override
					public void failed() {
						onSynchronizeFailed(dataName);
					}
				});
		
		// Submit and replace happen under one lock, so concurrent calls for the same name leave
		// only the newest task live; the superseded task is cancelled and its callbacks are
		// suppressed.
		synchronized (lock) {
			try {
				task.setFuture(executor.submit(task));
			} catch (RejectedExecutionException e) {
				onSynchronizeFailed(dataName);
				return;
			}
			SynchronizeTask existed = pendingTasks.put(dataName, task);
			if (existed != null) {
				existed.cancel();
			}
		}
	}

	private void onSynchronizeSuccess(String dataName) {
	}
	
	private void onSynchronizeFailed(String dataName) {
	}

	@Override
	public File getDirectory(String relativePath) throws IOException {
		File file = new File(directory, relativePath);
		if (!file.exists() || !file.isDirectory()) {
			throw new IOException(file.getAbsolutePath() + " does not exist.");
		}
		return file;
	}
	
	public void setExecutor(ExecutorService executor) {
		this.executor = executor;
	}
	
	public void setMasterInfo(String url, String token) {
		this.masterUrl = url;
		this.masterToken = token;
	}
	
	public void setDirectory(File directory) {
		this.directory = directory;
	}

}
