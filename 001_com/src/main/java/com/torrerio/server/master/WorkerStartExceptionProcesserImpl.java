/*
 * Logs a worker start failure as a warning that carries the start parameters' text and the
 * throwable. It does nothing else, so the failure is not rethrown to the caller.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.WorkerStartExceptionProcesser;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

public class WorkerStartExceptionProcesserImpl implements WorkerStartExceptionProcesser {
	/**
	 * Shared by all instances; the logger takes its localized text from this manager.
	 */
	private static ResourceManager resourceManager = new ResourceManager(Resource.class);
	private static LocLogger logger = LogUtil.getLocLogger(
			WorkerStartExceptionProcesserImpl.class, resourceManager);
			
	@Override
	public void process(WorkerStartParam param, Throwable e) {
		logger.warn("start exception:"+param.toString(), e);
	}

}
