/*
 * Restarts a tile job when its content is read. The constructor takes the job id from the "jobid"
 * request attribute and cuts it at the first dot. getResourceContent passes that id to the tile
 * master's restart and always returns true.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.TileMaster;
import com.torrerio.services.components.commontypes.BuildState;
import com.torrerio.services.components.commontypes.TileJob;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RestartTileJobResource extends ManagerResourceBase {

	protected TileMaster tileMaster;
	protected String jobId;
	protected TileJob tileJob;

	public RestartTileJobResource(Context context, Request request,
			Response response) {
		super(context, request, response);

		this.setSupportedOperations(util.supportedOperations("PUT", "DELETE", "GET", "HEAD"));
		tileMaster = util.getTileMaster();
		// Despite its name, buildBaseVariableMap only returns the cleaned job id; it runs in the
		// constructor, so a request without a jobid attribute fails there with a
		// NullPointerException.
		jobId = buildBaseVariableMap();

	}

	@Override
	public Object getResourceContent() {

		tileMaster.restart(jobId);

		return true;
	}

	@Override
	public Object getRequestEntityObject() {

		return util.getRequestEntityObject(this, BuildState.class);
	}

	public void checkRequestEntityObjectValid(Object requestEntity) {
	}

	private String buildBaseVariableMap() {

		String jobId = (String) (this.getRequest().getAttributes()
				.get("jobid"));
		// Everything from the first dot on is dropped, so "job1.json" gives "job1" and "a.b.c"
		// gives "a".
		int pointIndex = jobId.indexOf('.');
		if (pointIndex != -1) {
			jobId = jobId.substring(0, pointIndex);
		}

		return jobId;
	}
}
