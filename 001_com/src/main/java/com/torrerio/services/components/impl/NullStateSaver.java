/*
 * Provides one StateSaver instance that disposes itself when constructed and ignores every job and
 * state notification by overriding the four methods with empty bodies, for use where no job state
 * should be kept.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.JobBuildConfig;
import com.torrerio.services.components.commontypes.JobState;

class NullStateSaver extends DefaultTileMaster.StateSaver {

	public static final NullStateSaver INSTANCE = new NullStateSaver();

	private NullStateSaver() {
		super();
		dispose();
	}
	
	@Override
	public void addJob(JobBuildConfig processed,
			JobState state) {
	}

	@Override
	public void load() {
	}

	@Override
	public void notifyStateInited(JobBuildConfig config,
			JobState state) {
	}

	@Override
	public void notifyStateUpdated(JobBuildConfig config,
			JobState state) {
	}
}
