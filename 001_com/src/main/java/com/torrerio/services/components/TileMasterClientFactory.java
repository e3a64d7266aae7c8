/*
 * Makes a TileMasterClient either bound to an in-process TileMaster or built from a job config
 * alone.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;

public interface TileMasterClientFactory {
	/**
	 * Task任务运行的状态更新，如果是local，直接去跟新jobInfo的内存数据，如果是远程则需要走网络请求的过程
	 */
	TileMasterClient newLocalClient(TileMaster master, JobBuildConfig config);
	TileMasterClient newRemoteClient(JobBuildConfig config);
}
