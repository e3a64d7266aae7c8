/*
 * Provides 3D facility network analysis over several providers, each serving one network dataset
 * chosen by name. The component context supplies the providers and triggers the building of the
 * distinct name list. Every analysis call looks up the provider by name and forwards the remaining
 * arguments to it. Dispose passes on to providers that are themselves Disposable.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.NetworkAnalyst3D;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DParameter;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.resource.NetworkAnalyst3DImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

@Component(nameMapping = NetworkDatasetNameMapping.class, providerTypes = NetworkAnalyst3DProvider.class, type = "NetworkAnalys3D")
public class NetworkAnalyst3DImpl implements ComponentContextAware, NetworkAnalyst3D, Disposable {
	private static ResourceManager resourceManager = new ResourceManager(NetworkAnalyst3DImplResource.class);
	private LocLogger logger = LogUtil.getLocLogger(NetworkAnalyst3DImpl.class, resourceManager);
	private List<NetworkAnalyst3DProvider> providers;
	/**
	 * Stays null until setComponentContext runs with at least one provider, so getNetworkDataNames
	 * can return null.
	 */
	private String[] networkDataNames;
	
	public NetworkAnalyst3DImpl() {
		networkDataNames = null;
		providers = new ArrayList<NetworkAnalyst3DProvider>();
	}

	/**
	 * Keeps the first provider of each name in provider order and logs and skips later duplicates:
	 * names a, b, a give [a, b]. With no providers it only logs, leaving the previous names in
	 * place.
	 */
	private void updateNetworkDataNames() {
		if (providers != null && providers.size() != 0) {
			List<String> names = new ArrayList<String>();
			for (NetworkAnalyst3DProvider provider : providers) {
				String name = provider.getNetworkDataName();
				if (names.contains(name)) {
					logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.SAME_NETWORK_DATA_NAME));
					continue;
				}
				names.add(name);
			}
			networkDataNames = names.toArray(new String[names.size()]);
		} else {
			logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.NO_VALID_PROVIDER_FOUND));
		}
	}
	
	@Override
	public void dispose() {
		// Only providers implementing Disposable are released; the list itself is kept.
		if (providers == null || providers.size() == 0) {
			return;
		}
		for (NetworkAnalyst3DProvider provider : providers) {
			if (provider instanceof Disposable) {
				((Disposable) provider).dispose();
			}
		}
	}

	@Override
	public void setComponentContext(ComponentContext componentContext) {
		// Replaces any earlier provider list, then rebuilds the names from the new one.
		this.providers = componentContext.getProviders(NetworkAnalyst3DProvider.class);
		updateNetworkDataNames();
	}
	
	@Override
	public boolean reloadModel(String networkDataName) {
		boolean result = false;
		// getProvider throws for an unknown name, so false can only come from the provider's own
		// reloadModel.
		NetworkAnalyst3DProvider provider = getProvider(networkDataName);
		result = provider.reloadModel();
		return result;
	}

	/**
	 * This and the following analysis methods are pure delegation. An unknown network data name
	 * surfaces as IllegalArgumentException from getProvider before any provider work happens.
	 */
	@Override
	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(String networkDataName, int[] barrierEdgeID,
			int barrierNodeID, FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findCriticalFacilitiesUpFromEdge(barrierEdgeID, barrierNodeID, param);
	}

	@Override
	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(String networkDataName, int[] barrierNodeID,
			int barrierEdgeID, FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findCriticalFacilitiesUpFromNode(barrierNodeID, barrierEdgeID, param);
	}

	@Override
	public FacilityAnalyst3DResult findSinkFromEdge(String networkDataName, int isolatedEdgeID, String sortFieldName,
			FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findSinkFromEdge(isolatedEdgeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult findSinkFromNode(String networkDataName, int isolatedNodeID, String sortFieldName,
			FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findSinkFromNode(isolatedNodeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult traceUpFromEdge(String networkDataName, int upTraceStartEdgeID,
			String sortFieldName, FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).traceUpFromEdge(upTraceStartEdgeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult traceUpFromNode(String networkDataName, int upTraceStartNodeID, String sortFieldName,
			FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).traceUpFromNode(upTraceStartNodeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult traceDownFromEdge(String networkDataName, int downTraceStartEdgeID,
			String sortFieldName, FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).traceDownFromEdge(downTraceStartEdgeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult traceDownFromNode(String networkDataName, int downTraceStartNodeID,
			String sortFieldName, FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).traceDownFromNode(downTraceStartNodeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult findSourceFromEdge(String networkDataName, int upstreamEdgeID, String sortFieldName,
			FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findSourceFromEdge(upstreamEdgeID, sortFieldName, param);
	}

	@Override
	public FacilityAnalyst3DResult findSourceFromNode(String networkDataName, int upstreamNodeID, String sortFieldName,
			FacilityAnalyst3DParameter param) {
		return getProvider(networkDataName).findSourceFromNode(upstreamNodeID, sortFieldName, param);
	}

	@Override
	public String[] getNetworkDataNames() {
		return networkDataNames;
	}

	/**
	 * Linear search that returns the first provider whose name matches exactly. A duplicate-named
	 * provider later in the list is never reached, which matches the list built by
	 * updateNetworkDataNames.
	 */
	private NetworkAnalyst3DProvider getProvider(String networkDataName) {
		if (providers == null) {
			throw new IllegalArgumentException(
					resourceManager.getMessage(NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, networkDataName));
		}
		
		for (NetworkAnalyst3DProvider provider : providers) {
			if (provider.getNetworkDataName().equals(networkDataName)) {
				return provider;
			}
		}
		
		throw new IllegalArgumentException(
				resourceManager.getMessage(NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, networkDataName));
	} 
	

	/**
	 * 获取要素信息
	 * @return 要素信息内容
	 */
	@Override
	public FacilityAnalyst3DContent getContent(String networkDataName) {
		return getProvider(networkDataName).getContent();
	}

}
