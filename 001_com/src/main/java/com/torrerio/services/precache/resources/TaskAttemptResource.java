/*
 * Serves task attempts over REST. A POST with a JSON TaskInfo first resolves the workspace named
 * by the task's build config and opens the configured map in it. It then asks PreCache for the
 * task's attempt infos and returns them in a successful MethodResult marked CreateChild. A GET
 * just returns the text "OK".
 */
package com.torrerio.services.precache.resources;

import com.torrerio.data.Workspace;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.PreCache;
import com.torrerio.services.precache.commontypes.BuildConfig;
import com.torrerio.services.precache.commontypes.TaskAttemptInfo;
import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.core.MediaType;

/**
 * 尝试创建新任务
 */
public class TaskAttemptResource extends JaxrsResourceBase {

	private HttpServletRequest httpRequest;

	private PreCache preCache;

	public TaskAttemptResource(HttpServletRequest httpRequest,
			PreCache preCache) {

		this.httpRequest = httpRequest;
		this.preCache = preCache;

	}

	/**
	 * 通过Get方法访问
	 * @return 返回OK
	 */
	@GET
	public String attemptTask() {
		return "OK";
	}

	/***
	 * 通过Post方法访问，有参数传递
	 * @param taskInfo 需要预处理的信息
	 * @return 返回执行结果
	 */
	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	public MethodResult attemptTask(TaskInfo taskInfo) {
		// A missing request body is rejected here, before the config is read.
		if (null == taskInfo)
			throw new IllegalArgumentException();
		BuildConfig config = taskInfo.config;
		// The workspacePath string is parsed into connection info, and WorkspaceContainer supplies
		// the Workspace for it, given this resource as its second argument.
		WorkspaceConnectionInfo worspaceConnectionInfo = WorkspaceConnectionInfo
				.parse(config.workspacePath);
		Workspace workspace = WorkspaceContainer.get(
				worspaceConnectionInfo, this);

		String mapName = config.mapName;
		Map map = new Map(workspace);
		// The map is opened by the name from the same config, before any attempt infos are
		// computed.
		map.open(mapName);

		// PreCache computes the attempts from the whole TaskInfo, not from the opened map object.
		TaskAttemptInfo[] taskAttemptInfos = getTaskAttemptInfos(taskInfo);
		MethodResult result = new MethodResult();
		result.setSucceed(true);
		// CreateChild marks the response as creating new children, and the attempt array travels
		// as the custom result.
		result.setPostResultType(PostResultType.CreateChild);
		result.setCustomResult(taskAttemptInfos);

		return result;
	}

	private TaskAttemptInfo[] getTaskAttemptInfos(TaskInfo taskInfo) {
		TaskAttemptInfo[] taskAttemptInfos = this.preCache
				.getTaskAttemptInfo(taskInfo);
		return taskAttemptInfos;
	}

}
