/*
 * Runs a polygon-area delivery job whose tile traverser keeps its precomputed tile boundles and
 * progress in a per-job SQLite file instead of in the saved job state. A fresh job builds that
 * file from the metadata; a resumed job reopens the same file and reads progress back from it,
 * ignoring the passed job state. The state store is wrapped so saved job states lose their
 * progress, and getState puts it back from the traverser.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.geocdn.tiledelivery.NodeJobState;
import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TilesResult;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.util.Tool;

import java.io.File;

public class PolygonNodeJobRunner extends DefaultNodeJobRunner {

	private static final String CONFIG_DIR = "config/contentdelivery";

	private PolygonTraverser traverser = null;

	@Override
	protected TileTraverser initTileTraverser(TraverseMetadata metadata) {
		// The path depends only on the job id, so a resumed job opens the same database the build
		// wrote.
		traverser = new PolygonTraverser(configDbPath());
		traverser.setMetadata(metadata);
		traverser.build();
		return traverser;
	}

	@Override
	protected TileTraverser loadTileTraverser(NodeJobState jobState) {
		traverser = new PolygonTraverser(configDbPath());
		// The traverser restores its summary and cursor from the database; the argument is not
		// used.
		traverser.load(null);
		return traverser;
	}

	@Override
	public NodeJobState getState() {
		NodeJobState copy = new NodeJobState(jobState);
		// Progress is taken from the traverser because stored job states carry none.
		copy.progress = traverser.getProgress();
		copy.completed = copy.progress.completed;
		return copy;
	}

	@Override
	public void setStateStore(XMLObjectHolder<NodeJobState> stateStore) {
		super.setStateStore(new XMLObjectHolderWrapper(stateStore));
	}

	@Override
	protected void afterStore(TilesResult tilesResult) {
		// Advancing only after a batch is stored keeps the persisted cursor from skipping tiles
		// that were not delivered.
		traverser.updateSuccess(tilesResult);
	}

	@Override
	protected void resetJobState() {
		traverser.reset();
		NodeJobState newState = new NodeJobState();
		newState.startTime = 0;
		newState.progress = traverser.getProgress();
		// Scheduled jobs restart as waiting, others run at once; the total comes from the summary
		// written by build or load.
		newState.runState = isScheduledTask ? RunState.WAITTING : RunState.RUNNING;
		newState.total = traverser.getProgress().total;
		jobState = newState;
		// Saving through the wrapper clears progress on jobState itself; getState fills it in
		// again from the traverser.
		stateStore.save(jobState);
	}

	private String configDbPath() {
		// Resolves to <config path>/config/contentdelivery/<job id>_tiles.sqlite, creating missing
		// folders first.
		File result = new File(Tool.getConfigPath(), String.format("%s/%s_tiles.sqlite", CONFIG_DIR, getJobInfo().id));
		if (!result.getParentFile().exists()) {
			result.getParentFile().mkdirs();
		}
		return result.getAbsolutePath();
	}

	private static class XMLObjectHolderWrapper extends XMLObjectHolder<NodeJobState> {

		public XMLObjectHolderWrapper(XMLObjectHolder<NodeJobState> o) {
			super(o.getParameter(), o.getClz());
		}

		/**
		 * backup时不需要备份progress
		 * 
		 * @param obj
		 */
		@Override
		public void save(NodeJobState obj) {
			// This clears the field on the object passed in, not on a copy.
			obj.progress = null;
			super.save(obj);
		}

	}

}
