/*
 * Base for builders that run one tile task on a thread. Callers set the task and the store, then
 * run builds each tile matrix in order, commits the store and reports COMPLETED or FAILED to
 * listeners. Subclasses supply buildOneTileMatrix, which adds every built tile to a counter shared
 * across all matrices of the run. That counter decides success and speed, and updateSpeed lets
 * subclasses publish progress midway.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileBuilder;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ScaleBuildConfig;
import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TaskExecutingStep;
import com.torrerio.services.components.commontypes.TileMatrix;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.WhiteTileInfo;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public abstract class AbstractTileBuilder implements TileBuilder, Runnable {

	private static final ResourceManager							tileServerResource		= new ResourceManager("com.torrerio.services.components.tileserverresource");

	private static final LocLoggerFactory							loggerFactory			= new LocLoggerFactory(
																									tileServerResource);
	protected static final LocLogger								LOCLOGGER_CN			= loggerFactory
																									.getLocLogger(AbstractVectorAndUTFGridTilebuilder.class);

	/**
	 * Set when run starts; both run and updateSpeed measure elapsed seconds from it.
	 */
	private volatile long											startTime;

	protected TileTask												currentTask;
	protected TaskExecutingState									taskExecutingState;

	protected TileStore												store;

	/**
	 * 原点
	 */
	protected Point2D												originalPoint;

	/**
	 * 通知事件
	 */
	protected BuildTileProcessListener								listeners				= SimpleEventHelper
																									.createDelegate(BuildTileProcessListener.class);

	/**
	 * 切图大小
	 */
	protected int													imageSize;

	protected OutputFormat											fomat;

	/**
	 * The setters are overridable, so a subclass override applies here; for example, the empty
	 * setFormat in AbstractVectorAndUTFGridTilebuilder leaves fomat null. jobConfig.tileSize must
	 * be non-null for intValue.
	 */
	protected AbstractTileBuilder(CheckedJobBuildConfig jobConfig) {
		setOriginalPoint(jobConfig.originalPoint);
		setFormat(jobConfig.format);
		setTileVersion(jobConfig.actualTileVersion);
		setTileSize(jobConfig.tileSize.intValue());
	}

	@Override
	public void setTask(TileTask task, TaskExecutingState executingState) {
		this.currentTask = task;
		this.taskExecutingState = executingState;
	}

	@Override
	public void setTileStore(TileStore pTileStore) {
		this.store = pTileStore;
	}

	@Override
	public void setOriginalPoint(Point2D pOriginalPoint) {
		this.originalPoint = pOriginalPoint;
	}

	@Override
	public void addListener(BuildTileProcessListener listener) {
		SimpleEventHelper.addListener(this.listeners, listener);
	}

	@Override
	public void setTileSize(int pImageSize) {
		this.imageSize = pImageSize;

	}

	@Override
	public void setTileVersion(String tileVersion) {
	}

	@Override
	public void init() {
	}

	@Override
	public void dispose() {
	}

	@Override
	public Runnable getRunnable() {
		return this;
	}

	@Override
	public void setFormat(OutputFormat pFormat) {
		this.fomat = pFormat;
	}

	@Override
	public void run() {
		// Counts the tiles built; it is passed to every buildOneTileMatrix call and compared with
		// totalTileCount at the end.
		AtomicLong al = new AtomicLong(0L);
		boolean committed = false;
		this.startTime = System.currentTimeMillis();
		// This write is outside the try, so setTask must have supplied a non-null state before
		// run.
		taskExecutingState.step = TaskExecutingStep.STARTING;
		try {
			// scaleConfigs is read at the same index as tileMatrixToBuilds, so it must be at least
			// as long; with no matrices the loop is skipped and the store is still committed.
			for (int i = 0; i < this.currentTask.tileMatrixToBuilds.length; i++) {
				this.buildOneTileMatrix(this.currentTask.scaleConfigs[i], this.currentTask.tileMatrixToBuilds[i], al);
			}
			this.store.commit();
			committed = true;
		} catch (UnsupportedEncodingException | StoreTileFailedException e) {
			LOCLOGGER_CN.error(e.getMessage(), e);
		} catch (Exception e) {
			LOCLOGGER_CN.error(e.getMessage(), e);
		} finally {
			// Elapsed time in seconds: 1500 ms gives 1.5, and 300 tiles over that time gives a
			// speed of 200 per second. Zero elapsed time leaves speed untouched.
			double timeSpent = (System.currentTimeMillis() - this.startTime) / 1000d;
			if (timeSpent != 0) {
				taskExecutingState.speed = al.get() / timeSpent;
			}
			// The task counts as completed only when exactly totalTileCount tiles were counted
			// and the store commit succeeded.
			if (committed && al.get() == this.currentTask.totalTileCount) {
				taskExecutingState.step = TaskExecutingStep.COMPLETED;
				LOCLOGGER_CN.debug("notify task completed:" + this.currentTask.id);
				listeners.notifyTaskCompleted(currentTask, new WhiteTileInfo[] {}, taskExecutingState);
			} else {
				// Reached on any exception before commit or on a count mismatch, for example 99
				// tiles counted against a totalTileCount of 100.
				taskExecutingState.step = TaskExecutingStep.FAILED;
				LOCLOGGER_CN.debug("notify task failed:" + this.currentTask.id);
				listeners.notifyTaskFailed(currentTask, taskExecutingState);
			}
		}

	}

	/**
	 * Writes the running total to both the task and the executing state, then recomputes speed;
	 * 500 tiles after 4 s gives 125 per second.
	 */
	protected void updateSpeed(long tileTotal) {
		currentTask.state.completed  = tileTotal;
		taskExecutingState.completed = tileTotal;
		double timeSpent = (System.currentTimeMillis() - this.startTime) / 1000d;
		if (timeSpent != 0) {
			taskExecutingState.speed = tileTotal / timeSpent;
		}
	}

	/**
	 * Implementations add each tile they build to al, because run compares the final count with
	 * totalTileCount.
	 */
	protected abstract void buildOneTileMatrix(ScaleBuildConfig scaleBuildConfig, TileMatrix tileMatrix, AtomicLong al)
			throws StoreTileFailedException, UnsupportedEncodingException, Exception;

}
