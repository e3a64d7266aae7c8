/*
 * Lets the master adjust a job's build config for its storage before use.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.JobBuildConfig;

public interface TileStorePreProcessor {
	/**
	 * 对于存储服务，管理端可能需要做一些特殊的处理，比如fastdfs存储服务管理端就需要从配置文件中获取group 和tracker，否则无法连上存储服务
	 */
	void process(JobBuildConfig config);
}
