/*
 * Serves the collection of precache tasks. GET lists every task PreCache holds. POST validates a
 * TaskInfo, adds it and reports the new id and its URL. The {taskid} path finds the matching task
 * and hands the rest of the request to a TaskResource built with the same PreCache. Error texts
 * come from a shared ResourceManager bundle.
 */
package com.torrerio.services.precache.resources;

import com.torrerio.services.components.PreCache;
import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.MediaType;

/**
 * 管理任务的资源
 */
public class TasksResource extends JaxrsResourceBase {
	/**
	 * Shared by all instances, it supplies the TASKID_NOTEXIST and PARAM_TASKINFO_NULL messages.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.services.precache.PreCacheResource");

	private HttpServletRequest httpRequest;
	private PreCache preCache;

	public TasksResource(HttpServletRequest httpRequest, PreCache preCache) {
		super();
		this.httpRequest = httpRequest;
		this.preCache = preCache;
	}

	@GET
	public BuildTask[] get() {
		BuildTask[] allTasks = this.preCache.getAllTask();
		return allTasks;
	}

	@Path("{taskid}")
	public TaskResource getTaskByID(@PathParam("taskid") String taskId) {
		BuildTask task = null;

		BuildTask[] allTasks = this.preCache.getAllTask();
		// The index starts at -1 so the pre-increment checks 0 first, and the loop stops at the
		// first match. With ids a, b, a and taskId a, index 0 is taken and the loop ends.
		for (int i = -1; ++i < allTasks.length && task == null;) {
			if (allTasks[i].id.equals(taskId)) {
				task = allTasks[i];
			}
		}

		// An unknown id, or an empty task list, ends in IllegalArgumentException with the
		// localized message naming the id.
		if (task == null) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					"TASKID_NOTEXIST", taskId));
		}

		return new TaskResource(this.preCache, task);
	}

	@POST
	@Consumes(MediaType.APPLICATION_JSON)
	public MethodResult addTask(TaskInfo task) {
		// A null body fails with the localized message; otherwise validate runs before PreCache
		// sees the task.
		if (null == task) {
			throw new IllegalArgumentException(
					resourceManager.getMessage("PARAM_TASKINFO_NULL"));
		} else {
			task.validate();
		}

		MethodResult result = new MethodResult();

		BuildTask newTask = this.preCache.addTask(task);
		String requestBaseUrl = getRequestBaseUrl();

		result.setNewResourceID(newTask.id);
		// A request URL ending in tasks/ with new id 7 gives tasks/7, because getRequestBaseUrl
		// drops the trailing slash first.
		result.setNewResourceLocation(requestBaseUrl + "/" + newTask.id);
		result.setSucceed(true);
		result.setPostResultType(PostResultType.CreateChild);
		return result;
	}

	private String getRequestBaseUrl() {
		String url = this.httpRequest.getRequestURL().toString();
		// Only one trailing slash is removed.
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

}
