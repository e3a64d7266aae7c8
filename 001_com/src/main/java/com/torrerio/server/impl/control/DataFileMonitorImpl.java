/*
 * Polls the modification times of registered workspace files on a daemon Timer and notifies
 * listeners once per workspace key whose files changed. addWorkspaceFile records a baseline time
 * per file, startMonitor starts or restarts the periodic check, and checkFiles compares current
 * times against the baselines. dispose stops the timer and drops all listeners.
 */
package com.torrerio.server.impl.control;

import com.torrerio.server.api.DataFileMonitor;
import com.torrerio.server.commontypes.DataFileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.IterableUtil;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

public class DataFileMonitorImpl implements DataFileMonitor {
	private long intervalMillis;
	private volatile Timer timer;

	/**
	 * Maps each watched file to its workspace key and the last modification time the monitor
	 * accepted.
	 */
	ConcurrentHashMap<File, FileUpdateInfo> fileInfos = new ConcurrentHashMap<File, FileUpdateInfo>();
	private Listener listener = SimpleEventHelper.createDelegate(Listener.class);
	private TimerTask monitorTask;

	@Override
	public void startMonitor(int checkIntervalMins) {
		setIntervalMillis(checkIntervalMins);
		startTimer();
	}

	private void setIntervalMillis(int checkIntervalMins) {
		// Minutes become milliseconds using long arithmetic, so 5 becomes 300000 with no int
		// overflow.
		this.intervalMillis = checkIntervalMins * 60L * 1000;
	}

	private void startTimer() {
		// Calling startMonitor again cancels the running timer before a new one is created.
		Timer current = this.timer;
		if (current != null) {
			current.cancel();
		}
		this.monitorTask = new WorkspaceFileMonitorTask();
		this.timer = new Timer("WorkspaceFileMonitor", true);
		// The first check runs one full interval after start, not at once.
		this.timer.schedule(monitorTask, intervalMillis, intervalMillis);// 延时一个检测时间间隔，然后每隔一个时间间隔进行一次检测
	}

	private class WorkspaceFileMonitorTask extends TimerTask {
		@Override
		public void run() {
			checkFiles();
		}
	}

	@Override
	public void addWorkspaceFile(final String key, final List<DataFileInfo> files) {
		IterableUtil.iterate(files, new IterableUtil.Visitor<DataFileInfo>() {
			public boolean visit(DataFileInfo dataFile) {
				FileUpdateInfo fileUpdateInfo = new FileUpdateInfo();
				fileUpdateInfo.key = key;
				fileUpdateInfo.lastModified = dataFile.file.lastModified();
				// Re-adding the same file replaces its key and resets its baseline time.
				fileInfos.put(dataFile.file, fileUpdateInfo);
				return false;
			}
		});
	}

	void checkFiles() {
		// A set, so a key with several changed files is reported only once per check.
		final HashSet<String> changed = new HashSet<String>();
		final long now = System.currentTimeMillis();
		IterableUtil.iterate(this.fileInfos.entrySet(), new IterableUtil.Visitor<Map.Entry<File, FileUpdateInfo>>() {
			public boolean visit(Map.Entry<File, FileUpdateInfo> entry) {
				long fileLastModified = entry.getKey().lastModified();
				long savedLastModified = entry.getValue().lastModified;
				if (fileLastModified != savedLastModified) {
					// 得到的上次修改的时间与现在的时间相差的时间大于间隔时间，则证明需要部署
					// 得到现在的时间与修改的时间相差的时间如果大于间隔时间，也需要部署
					if (fileLastModified - savedLastModified > intervalMillis || now - savedLastModified > intervalMillis) {
						changed.add(entry.getValue().key);
						entry.getValue().lastModified = fileLastModified;
					}
				}
				return false;
			}
		});
		IterableUtil.iterate(changed, new IterableUtil.Visitor<String>() {
			public boolean visit(String key) {
				listener.workspaceFileChanged(key);
				return false;
			}
		});
	}

	@Override
	public void addListener(Listener listener) {
		SimpleEventHelper.addListener(this.listener, listener);
	}

	@Override
	public void dispose() {
		// The timer field is cleared before cancelling, so the field no longer refers to the
		// cancelled timer.
		Timer current = this.timer;
		if (current != null) {
			this.timer = null;
			current.cancel();
		}
		SimpleEventHelper.removeAllListener(this.listener);
	}
}
