/*
 * Starts worker processes, possibly many times over, for one fixed set of start parameters. Each
 * start builds a fresh WorkerProcess from the factory and gives it the process from the starter.
 * It wires this object in as that process's listener and blocks until a wait listener registered
 * with both the process and the monitor reports. This object passes process events on to its own
 * fan-out delegate, so listeners added here follow every process it starts. The worker output file
 * is opened once and shared by all starts. All setters must be called before start.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.worker.WorkerProcess;
import com.torrerio.server.worker.WorkerProcessStarter;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.Factory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.compress.utils.IOUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.concurrent.AtomicSafeInitializer;
import org.apache.commons.lang3.concurrent.ConcurrentException;

class RestartableWorkerProcess implements WorkerProcess.Listener {

	private WorkerStartParam startParam;
	private WorkerProcessStarter starter;
	private WorkerMonitor monitor;
	private Factory<WorkerProcess> processFactory;
	private volatile FileOutputStream outputStream;
	/**
	 * Initialization runs once per instance, so every start reuses the first opened stream; the
	 * file is opened without append and so is truncated.
	 */
	private AtomicSafeInitializer<OutputStream> outputInitializer = new AtomicSafeInitializer<OutputStream>() {
		@Override
		protected OutputStream initialize() throws ConcurrentException {
			try {
				File file = new File(startParam.workerOutFilePath);
				// A missing file gets its parent directories created first; an existing path must
				// be a writable regular file.
				if (!file.exists()) {
					FileUtils.forceMkdir(file.getParentFile());
					Preconditions.checkArgument(file.createNewFile(), "create file %s failed.", startParam.workerOutFilePath);
				} else {
					Preconditions.checkArgument(file.isFile() && file.canWrite(), "%s is not a file. or cannot be write.");
				}
				outputStream = new FileOutputStream(file);
				return outputStream;
			} catch (IOException e) {
				// Wrapped so the failure surfaces from outputInitializer.get() inside start.
				throw new ConcurrentException(e);
			}
		}
	};

	RestartableWorkerProcess setStartParam(WorkerStartParam startParam) {
		// Keeps a separately constructed parameter object rather than the caller's reference; the
		// getter does the same on the way out.
		this.startParam = new WorkerStartParam(startParam);
		return this;
	}

	WorkerStartParam getStartParam() {
		return new WorkerStartParam(startParam);
	}

	String getWorkerId() {
		return startParam.workerId;
	}

	RestartableWorkerProcess setStarter(WorkerProcessStarter starter) {
		this.starter = starter;
		return this;
	}

	RestartableWorkerProcess setMonitor(WorkerMonitor monitor) {
		this.monitor = monitor;
		return this;
	}

	RestartableWorkerProcess setProcessFactory(Factory<WorkerProcess> factory) {
		this.processFactory = factory;
		return this;
	}

	public void start() throws Exception {
		WaitReportListener waitReportListener = new WaitReportListener().id(startParam.workerId);
		WorkerProcess process = null;
		try {
			process = processFactory.create();
			process.addListener(waitReportListener);
			monitor.addListener(waitReportListener);
			process.addListener(this);
			// The output stream must be attached before the process is started.
			process.setOutputStream(outputInitializer.get());
			process.setProcess(starter.start(startParam));
			process.start();
			waitReportListener.untilReported();
		} finally {
			// Runs even when startup throws, so the monitor never keeps a listener from a finished
			// attempt.
			monitor.removeListener(waitReportListener);
		}
	}

	void closeOutput() {
		IOUtils.closeQuietly(outputStream);
	}

	/**
	 * Fan-out target for events relayed from each started process.
	 */
	private WorkerProcess.Listener listenerDelegate = SimpleEventHelper.createDelegate(WorkerProcess.Listener.class);

	RestartableWorkerProcess addListener(WorkerProcess.Listener listener) {
		SimpleEventHelper.addListener(listenerDelegate, listener);
		return this;
	}

	public void removeListener(WorkerProcess.Listener listener) {
		SimpleEventHelper.removeListener(listenerDelegate, listener);
	}

	@Override
	public void processExited() {
		listenerDelegate.processExited();
	}

	@Override
	public void processExitedAbnormal(String reason) {
		listenerDelegate.processExitedAbnormal(reason);
	}

	@Override
	public void lostControl() {
		listenerDelegate.lostControl();
	}
}
