/*
 * Extends the cluster member info with one public field that holds the member's
 * ClusterDeployTaskInfo.
 */
package com.torrerio.services.rest.management;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.commontypes.ClusterDeployTaskInfo;

/**
 * <p>Description: 集群成员信息的全部Info信息</p>
 */
public class ControlledClusterMemberInfo extends ClusterMemberInfo {
	private static final long serialVersionUID = 9003791688858856754L;
	/**
	 * Null unless the code that builds the object assigns it.
	 */
	public ClusterDeployTaskInfo deployInfo;
}
