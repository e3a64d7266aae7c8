/*
 * Watches one directory and calls the listener's update when a file is added, changed or removed;
 * subdirectories and .properties, .db and .db-journal files are ignored. DirMonitorTask keeps a
 * snapshot of file names and last-modified times, and a daemon Timer runs it each second to
 * compare the directory against that snapshot. The running flag and the ReentrantLock are shared
 * by pause, resume, stop and the task. setListener must come before start, which schedules nothing
 * without a listener.
 */
package com.torrerio.server.host.webapp;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class FileMonitor {

	private Timer monitorTimer = null;

	/**
	 * This flag is never cleared, so calling start after stop schedules nothing.
	 */
	private boolean started = false;

	private Listener listener = null;

	private IMessageConveyor messageConveyor = new MessageConveyor(Locale
			.getDefault());

	private LocLoggerFactory locLoggerFactory = new LocLoggerFactory(
			messageConveyor);

	private LocLogger logger = locLoggerFactory.getLocLogger(this.getClass());

	private String filePath;
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private DirMonitorTask dirMonitorTask;

	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Cleared by pause and stop; set by start, by resume and at the end of each run that notifies
	 * the listener.
	 */
	private boolean running = true;

	public FileMonitor(String filePath) {
		if (filePath == null) {
			throw new IllegalArgumentException(resourceManager
					.getMessage(Resource.IllegalArgument.name(), "filePath"));
		}
		// The task is built after filePath is set because its constructor reads that field and
		// takes the first snapshot.
		File dir = new File(filePath);
		if (dir.exists() && dir.isDirectory()) {
			this.filePath = filePath;
			this.dirMonitorTask = new DirMonitorTask();
		} else {
			throw new IllegalArgumentException(resourceManager.getMessage(
					Resource.InvalidFile.name(), filePath));
		}
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public void resume() {
		lock.lock();
		try {
			// Taking a new snapshot first means changes made while paused are not reported.
			dirMonitorTask.takeSnapshot();
			running = true;
		} finally {
			lock.unlock();
		}
	}

	public void pause() {
		lock.lock();
		try {
			running = false;
		} finally {
			lock.unlock();
		}
	}

	public void start() {
		running = true;
		if (listener != null && !started) {
			this.monitorTimer = new Timer(FileMonitor.class.getSimpleName()
					+ "-Monitor " + this.filePath, true);
			// The first check runs after one second, then every second, on a daemon thread.
			monitorTimer.schedule(this.dirMonitorTask, 1000, 1000);
			started = true;
		}
	}

	public void stop() {
		boolean b = false;
		boolean bInterrupt = false;

		try {
			// Waits up to a minute for a check in progress; if the lock is not obtained, the flag
			// is still cleared and the timer cancelled.
			b = lock.tryLock(1, TimeUnit.MINUTES);

		} catch (InterruptedException e) {
			bInterrupt = true;
			logger.debug("interrrupted", e);
		}

		try {// 中断操作需在此处，否则上面的代码会产生InterruptException
			running = false;
			if (monitorTimer != null) {
				monitorTimer.cancel();
			}
		} finally {
			if (b) {
				lock.unlock();
			}

			if (bInterrupt) {
				// Restores the interrupt status that tryLock consumed.
				Thread.currentThread().interrupt();
			}
		}
	}

	/*
	 * Monitor target folder
	 */
	private class DirMonitorTask extends TimerTask {
		private File directory;
		private Map<String, Long> lastModifiedTimes = new HashMap<String, Long>();

		public DirMonitorTask() {
			directory = new File(filePath);
			takeSnapshot();
		}

		/*
		 * Take snapshot of all files and get their last modified time
		 */
		private void takeSnapshot() {
			File[] files = directory.listFiles(new MonitorFileFilter());
			lastModifiedTimes.clear();
			if (files != null) {
				for (File f : files) {
					if (!f.isDirectory()) {
						lastModifiedTimes.put(f.getName(), f.lastModified());
					}
				}
			}
		}

		@Override
		public void run() {
			// Skips the directory scan without taking the lock while paused or stopped.
			if (!running) {
				return;
			}
			lock.lock();
			try {
				if (!running) {
					// 锁定之后再检查一次
					return;
				}
				boolean hasChanges = hasChanges();
				if (!hasChanges) {
					return;
				}
				takeSnapshot();
				try {
					// pause re-enters the lock this thread already holds. The snapshot was
					// refreshed before notifying, so a change is reported once, and running
					// returns to true even if update throws.
					pause();
					listener.update();
				} catch (Exception e) {
					logger.debug(e.getMessage(), e);
				} finally {
					running = true;
				}

			} finally {
				lock.unlock();
			}
		}

		/*
		 * Judge if target directory's files has changed
		 */
		private boolean hasChanges() {
			File[] files = directory.listFiles(new MonitorFileFilter());
			boolean result = false;
			Set<String> previous = new HashSet<String>(
					this.lastModifiedTimes.keySet());

			List<String> currents = new LinkedList<String>();

			if (files != null) {
				for (File f : files) {
					if (f.isDirectory()) {
						continue;
					}
					String name = f.getName();
					currents.add(name);
					if (!this.lastModifiedTimes.containsKey(name)) {
						logger.debug("new file:{}", f.getAbsolutePath());
						result = true;
						break;
					} else if (this.lastModifiedTimes.get(name) != f.lastModified()) {
						logger.debug("file updated:{}", f.getAbsolutePath());
						result = true;
						break;
					}
				}
			}
			// Names left in previous were in the snapshot but are now gone, e.g. snapshot {a, b}
			// and directory {a} leave {b}. This is checked only when no new or updated file was
			// found, because the loop stops at the first one and leaves currents incomplete.
			previous.removeAll(currents);
			if (!result && !previous.isEmpty()) {
				result = true;
				logger.debug("file deleted:{}",
						StringUtils.join(previous, ','));
			}
			return result;
		}

		private class MonitorFileFilter implements FileFilter {
			@Override
			public boolean accept(File file) {
				// The name is trimmed and lower-cased first, so "Data.DB" is skipped too.
				String name = file.getName().trim().toLowerCase();
				if (name.endsWith(".properties")) {
					return false;
				}
				if (name.endsWith(".db")) {
					return false;
				}
				if (name.endsWith(".db-journal")) {
					return false;
				}
				return true;
			}
		}
	}
}
