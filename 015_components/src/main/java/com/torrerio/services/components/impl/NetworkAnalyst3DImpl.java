/*
 * Dispatches three-dimensional facility-network analysis calls to a provider chosen by network
 * data name. The component context injects the provider list through setComponentContext, which at
 * once builds the array of distinct names that getNetworkDataNames returns. Each analysis method
 * resolves its provider with findProvider, which walks the list in order and returns the first
 * provider whose name equals the requested one. It then passes the remaining arguments through
 * unchanged and returns the provider's result as is. Because the list starts empty,
 * setComponentContext must run before any analysis call can find a provider; dispose forwards
 * disposal to the providers that implement Disposable.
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

/**
 * 三维空间分析服务设施分析扩展接口实现类。
 * 
 */
@Component(providerTypes = { NetworkAnalyst3DProvider.class }, nameMapping = NetworkDatasetNameMapping.class, type = "NetworkAnalys3D")
public class NetworkAnalyst3DImpl implements ComponentContextAware, NetworkAnalyst3D, Disposable {
	// Static and shared by every instance; it supplies the localized texts for both the warnings
	// and the exception messages below.
	private static ResourceManager resourceManager = new ResourceManager(NetworkAnalyst3DImplResource.class);

	// Built from resourceManager so that logged keys are rendered as localized messages.
	private LocLogger logger = LogUtil.getLocLogger(NetworkAnalyst3DImpl.class, resourceManager);
	// 通过服务管理获取所有NetworkAnalyst3DProvider
	private List<NetworkAnalyst3DProvider> providers = new ArrayList<NetworkAnalyst3DProvider>();
	// Stays null until initNetworkDataNames sees at least one provider, so getNetworkDataNames
	// returns null when none were injected.
	private String[] networkDataNames = null;

	/**
	 * 无参构造函数
	 */
	public NetworkAnalyst3DImpl() {
	}

	/**
	 * 初始化网络数据名称数组
	 */
	private void initNetworkDataNames() {
		// 根据不同的networkDataName过滤得到有效的NetworkAnalyst3DProvider
		if (null != providers && 0 != providers.size()) {
			// 记录不同NetworkDataName的列表
			List<String> listNetworkDataName = new ArrayList<String>();
			// Keeps the first occurrence of each name in provider order: providers named A, B, A
			// yield the array [A, B] and one warning.
			for (NetworkAnalyst3DProvider provider : providers) {
				String nwDataName = provider.getNetworkDataName();
				if (listNetworkDataName.contains(nwDataName)) {
					// 相同的DataName只使用第一个
					logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.SAME_NETWORK_DATA_NAME));
					continue;
				}
				listNetworkDataName.add(nwDataName);
			}
			// The array is sized to the distinct-name count, not to the provider count.
			networkDataNames = listNetworkDataName.toArray(new String[listNetworkDataName.size()]);
		} else {
			// An empty or null list leaves networkDataNames untouched, which is still null after a
			// first call.
			logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.NO_VALID_PROVIDER_FOUND));
		}
	}

	/**
	 * 释放组件资源
	 */
	@Override
	public void dispose() {
		// An empty or null list means there is nothing to release.
		if (null == providers || 0 == providers.size()) {
			return;
		}
		for (NetworkAnalyst3DProvider provider : providers) {
			// Providers that do not implement Disposable are skipped rather than cast.
			if (provider instanceof Disposable) {
				((Disposable) provider).dispose();
			}
		}
	}

	@Override
	public void setComponentContext(ComponentContext context) {
		// Replaces the whole list, and the names are rebuilt at once so getNetworkDataNames
		// matches the providers now held.
		providers = context.getProviders(NetworkAnalyst3DProvider.class);
		initNetworkDataNames();
	}

	@Override
	public boolean reloadModel(String networkDataName) {
		// findProvider throws IllegalArgumentException instead of returning null, so provider is
		// never null at this point; the same holds for every analysis method below.
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.reloadModel();
	}

	@Override
	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(String networkDataName, int[] edgeIDs,
			int facilityCount, FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findCriticalFacilitiesUpFromEdge(edgeIDs, facilityCount, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(String networkDataName, int[] nodeIDs,
			int facilityCount, FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findCriticalFacilitiesUpFromNode(nodeIDs, facilityCount, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult findSinkFromEdge(String networkDataName, int edgeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findSinkFromEdge(edgeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult findSinkFromNode(String networkDataName, int nodeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findSinkFromNode(nodeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult traceUpFromEdge(String networkDataName, int edgeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.traceUpFromEdge(edgeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult traceUpFromNode(String networkDataName, int nodeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.traceUpFromNode(nodeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult traceDownFromEdge(String networkDataName, int edgeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.traceDownFromEdge(edgeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult traceDownFromNode(String networkDataName, int nodeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.traceDownFromNode(nodeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult findSourceFromEdge(String networkDataName, int edgeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findSourceFromEdge(edgeID, weightName, facilityParameter);
	}

	@Override
	public FacilityAnalyst3DResult findSourceFromNode(String networkDataName, int nodeID, String weightName,
			FacilityAnalyst3DParameter facilityParameter) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.findSourceFromNode(nodeID, weightName, facilityParameter);
	}

	@Override
	public String[] getNetworkDataNames() {
		// Returns the field's own array, so a caller that writes into it changes what later
		// callers see.
		return networkDataNames;
	}

	// Because the first match is returned, a duplicated name resolves to the same provider whose
	// name initNetworkDataNames kept.
	private NetworkAnalyst3DProvider findProvider(String networkDataName) {
		if (null == providers) {
			throw new IllegalArgumentException(resourceManager.getMessage(
					NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, networkDataName));
		}
		for (NetworkAnalyst3DProvider provider : providers) {
			if (provider.getNetworkDataName().equals(networkDataName)) {
				return provider;
			}
		}
		// Reached when no provider matches, including when the list is empty; the message carries
		// the requested name.
		throw new IllegalArgumentException(resourceManager.getMessage(
				NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, networkDataName));
	}

	@Override
	public FacilityAnalyst3DContent getContent(String networkDataName) {
		NetworkAnalyst3DProvider provider = findProvider(networkDataName);
		return provider.getContent();
	}
}
