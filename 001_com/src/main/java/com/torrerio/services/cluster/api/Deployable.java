package com.torrerio.services.cluster.api;

import com.torrerio.server.api.DataDeploy;

/**
 * Something that hands its data on to the cluster's members through a {@link DataDeploy}; the
 * tile master deploys a job's data through the server's.
 */
public interface Deployable {

	public DataDeploy getDeploy();
}
