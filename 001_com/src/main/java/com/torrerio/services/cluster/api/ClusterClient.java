/*
 * Contract for a cluster client that lists service infos and narrows a given list by client and
 * external IDs.
 */
package com.torrerio.services.cluster.api;

import com.torrerio.services.components.commontypes.ServiceInfo;

import java.util.List;

public interface ClusterClient {
	List<ServiceInfo> getServiceInfos();

	List<ServiceInfo> filterServiceInfos(List<ServiceInfo> serviceInfos, String clientId, String externalId);

}
