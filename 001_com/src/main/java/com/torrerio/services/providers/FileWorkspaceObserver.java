/*
 * Detects changes to a file-based workspace by polling the file's length and last-modified time on
 * a Timer and notifying listeners on any difference. setWorkspace checks that the server path
 * exists, is a regular file and has a supported type, then records the path. start builds a
 * CheckFile with the current values as its baseline and schedules it every DEFAULT_CHECK_PERIOD
 * ms. pause makes checks skip. resume re-reads the baseline first, so edits made while paused are
 * not reported. dispose cancels the task, and cancels the timer only when this observer created
 * it.
 */
package com.torrerio.services.providers;

import com.torrerio.data.Workspace;
import com.torrerio.data.WorkspaceConnectionInfo;
import com.torrerio.data.WorkspaceType;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>Description: 定时检查工作空间文件的修改时间和大小，以监控文件型工作空间的变化</p>
 */
public class FileWorkspaceObserver implements WorkspaceObserver {


	/**
	 * FileWorkspaceObserver 默认检查文件修改 的监控时间间隔。
	 */
	public static final long DEFAULT_CHECK_PERIOD = 3 * 1000;

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.providers.util.commonsUtilsUgc");
	/**
	 * contains checks only membership, so these four types are the ones accepted.
	 */
	private static List<WorkspaceType> supportedWorkspaceTypes = Arrays
			.asList(WorkspaceType.SMW, WorkspaceType.SMWU, WorkspaceType.SXW,
					WorkspaceType.SXW, WorkspaceType.SXWU);
	/**
	 * Written by setWorkspace and required by start. It is set last, after the path and workspace
	 * are stored.
	 */
	private boolean infoSetted = false;
	private boolean started = false;
	private String workspaceFilePath = null;
	private Timer timer = null;
	private List<WorkspaceChangeListener> listeners = new ArrayList<WorkspaceChangeListener>();
	private ReentrantLock lock = new ReentrantLock();
	private Workspace workspace;
	private CheckFile checkFile;
    /**
     * 是否 dispose
     */
    private boolean disposed = false;
    /**
     * Volatile because pause and resume run on caller threads while CheckFile.run reads the flag
     * on the timer thread.
     */
    private volatile boolean paused = false;

    /**
     * 创建 FileWorkspaceObserver 对象。
     */
    public FileWorkspaceObserver() {
        // Creates its own daemon timer and marks it owned, so dispose will cancel it.
        this(new Timer("FileWorkspaceObserver", true), true);
    }

    /**
     * A timer passed in here is treated as shared. dispose cancels only this observer's task and
     * leaves the timer running for others.
     */
    FileWorkspaceObserver(Timer updateTimer){
        this(updateTimer, false);
    }

    /**
     * Field initialisers run before the constructor body, so the value assigned in the
     * three-argument constructor is the one that holds.
     */
    private boolean ownsTimer = true;

    FileWorkspaceObserver(Timer updateTimer, boolean ownsTimer) {
        this.timer = updateTimer;
        this.ownsTimer = ownsTimer;
    }

    public void sendMessage() {
		lock.lock();
		try {
			for (WorkspaceChangeListener listener : listeners) {
				listener.workspaceChanged(workspace);
			}
		} finally {
			lock.unlock();
		}
	}

	private class CheckFile extends TimerTask {
		private long lastModified;
		private long length;
		private String path;

		public CheckFile(String filepath) {
            File fileTmp = new File(filepath);
			// For a missing file, File returns 0 for both values, so that becomes the baseline.
			this.lastModified = fileTmp.lastModified();
			this.length = fileTmp.length();
			this.path = filepath;
		}

		/**
		 * Takes the file's current state as the one changes are measured from.
		 */
		void reset() {
			// Called by resume before unpausing, so the next run compares against the file as it
			// is after the pause.
			File fileTmp = new File(this.path);
			this.lastModified = fileTmp.lastModified();
			this.length = fileTmp.length();
		}

		@Override
		public void run() {
			// Skipped runs leave the baseline untouched.
			if (paused) {
				return;
			}
            File fileTmp = new File(this.path);
			long lastModifiedTmp = fileTmp.lastModified();
			long lengthTmp = fileTmp.length();
			// Values are read before the existence check. A missing file is skipped without
			// updating the baseline, so if it comes back with the same length and time, nothing is
			// reported.
			if (!fileTmp.exists()) {
				return;
			}
			// Either a size or a time difference is enough. For example, a same timestamp with a
			// length going from 2048 to 4096 still notifies.
			if (this.length != lengthTmp || this.lastModified != lastModifiedTmp) {
				this.length = lengthTmp;
				this.lastModified = lastModifiedTmp;
                FileWorkspaceObserver.this.sendMessage();
            }
        }

    }

    @Override
    public void pause() {
        paused = true;
    }

    @Override
    public void resume() {
        // checkFile is null before the first start, so resume is then only an unpause.
        if (checkFile != null) {
            checkFile.reset();
        }
        // Cleared after reset, so the timer cannot run a check against the old baseline once
        // unpaused.
        paused = false;
    }

    @Override
    public void setWorkspace(Workspace workspace) {
		// Uses the synchronized getter so this sees the state set by start on another thread.
		if (isStarted()) {
			throw new IllegalStateException(
					resourceManager
							.getMessage("FileWorkspaceObserver.setWorkspace.alreadyStarted"));
		}
		if (workspace == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(
							"CommonUtil.checkArgument.null", "workspace"));
		}
		WorkspaceConnectionInfo connectionInfo = workspace
				.getConnectionInfo();
		if (connectionInfo == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(
							"CommonUtil.checkArgument.null",
							"workspace.getConnectionInfo()"));
		}
		if (connectionInfo.getServer() == null) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(
							"CommonUtil.checkArgument.null",
							"WorkspaceConnectionInfo.getServer()"));
		}
		// The connection's server string is used directly as the workspace file path.
		File file = new File(connectionInfo.getServer());
		if (!file.exists()) {
			throw new IllegalArgumentException(ResourceManager
					.getCommontypesResource().getMessage(
							"File.notFound",
							connectionInfo.getServer()));
		}
		if (!file.isFile()) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage("FileWorkspaceObserver.setWorkspace.workspacePath.notFile"));
		}
		if (!supportedWorkspaceTypes.contains(connectionInfo.getType())) {
			throw new IllegalArgumentException(
					resourceManager
							.getMessage(
									"FileWorkspaceObserver.setWorkspace.unsupportedWorkspaceType",
									connectionInfo.getType().name()));
		}
		// The path and workspace are stored before infoSetted becomes true, which is the flag
		// start checks.
		setworkspaceFilePath(connectionInfo.getServer());
		this.workspace = workspace;
		setInfoSetted(true);
	}

	public synchronized void setworkspaceFilePath(String workspaceFilePath) {
		this.workspaceFilePath = workspaceFilePath;
	}

	public synchronized void setInfoSetted(boolean infoSetted) {
		this.infoSetted = infoSetted;
	}

    public synchronized boolean isStarted() {
        return started;
    }

    @Override
    public synchronized void start() {
        if (!infoSetted) {
            throw new IllegalStateException(resourceManager
                    .getMessage("FileWorkspaceObserver.start.noWorkspace"));
        }
        if (this.started) {
			return;
		}

        // Cleared so that a dispose after this restart takes effect again.
        disposed = false;
        //启动checkfile任务
        checkFile = new CheckFile(workspaceFilePath);
		// An owned timer is set to null by dispose, so a restart after dispose creates a fresh
		// daemon timer here.
		if (this.timer == null) {
            timer = new Timer("FileWorkspaceObserver", true);
        }
        // The first check runs after 3 s, then every 3 s.
        timer.schedule(checkFile, DEFAULT_CHECK_PERIOD, DEFAULT_CHECK_PERIOD);

        this.started = true;
    }

    @Override
    public void addListener(WorkspaceChangeListener listener) {
		lock.lock();
		try {
			this.listeners.add(listener);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public synchronized void dispose() {

        // Repeated dispose calls do nothing. started is reset, so start may be called again.
        if (!disposed) {
            disposed = true;
            this.started = false;
            // A shared timer is left alive. Only the owning observer cancels it.
            if (this.timer != null && ownsTimer) {
				this.timer.cancel();
                this.timer = null;
            }
            if(this.checkFile!=null){
                // Needed for the shared-timer case, where the timer keeps running and this task
                // must be stopped on its own.
                this.checkFile.cancel();
            }
        }
	}

    @Override
    public Workspace getWorkspace() {
		return this.workspace;
	}

}
