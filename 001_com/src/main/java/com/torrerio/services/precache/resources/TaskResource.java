/*
 * Serves one existing BuildTask as a sub-resource. GET returns the task object, PUT replaces its
 * settings and DELETE removes it. A PUT on runstate maps RUNNING, STOPPED and PAUSED to PreCache
 * proceed, stop and pause. Every change addresses PreCache by the task id captured at construction
 * and answers with a MethodResult that has only succeed set.
 */
package com.torrerio.services.precache.resources;

import com.torrerio.services.components.PreCache;
import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.precache.commontypes.RunState;
import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.rest.MethodResult;

import javax.ws.rs.Consumes;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.PUT;
import javax.ws.rs.Path;
import javax.ws.rs.core.MediaType;

/**
 * 任务
 */
public class TaskResource {

	private BuildTask task;
	private PreCache preCache;
	
	public TaskResource(PreCache preCache, BuildTask task) {
		this.task = task;
		this.preCache = preCache;
	}

	@GET
	public BuildTask getTask() {
		return task;
	}
	
	@PUT
	@Consumes(MediaType.APPLICATION_JSON)
	public MethodResult changeTask(TaskInfo taskInfo) {
		// Validation runs before the new settings are handed to PreCache under the existing id.
		taskInfo.validate();
		this.preCache.setTask(this.task.id, taskInfo);
		
		return createSuccessResult();
	}

	@DELETE
	public MethodResult delete() {
		this.preCache.deleteTask(this.task.id);
		return createSuccessResult();
	}

	private MethodResult createSuccessResult() {
		MethodResult result = new MethodResult();
		result.setSucceed(true);
		return result;
	}
	
	@PUT
	@Path("runstate")
	@Consumes(MediaType.APPLICATION_JSON)
	public MethodResult changeRunstate(RunState state) {
		// Any other RunState value gets IllegalArgumentException, and a null state fails in the
		// enum switch itself with NullPointerException.
		switch (state) {
		case RUNNING:
			this.preCache.proceed(this.task.id);
			break;
		case STOPPED:
			this.preCache.stop(this.task.id);
			break;
		case PAUSED:
			this.preCache.pause(this.task.id);
			break;
		default:
			throw new IllegalArgumentException();
		}
		return createSuccessResult();
	}

}
