/*
 * Accepts a provider only when it is a TransportationAnalystProvider whose network data name
 * equals the name given to the constructor; every other object is rejected.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TransportationAnalystProvider;

/**
 * 交通分析服务网络数据名称选择器。
 * <br/>
 * 交通分析服务网络数据名称选择器是 {@link ProviderSelector} 接口的实现类。<br/>
 * 负责按网络数据名称选择交通分析服务提供者。 
 * 
 */
public class NetworkDatasetNameSelector implements ProviderSelector {
	private String networkDataName = null;
	
	/**
	 * 构造函数。
	 * <p>创建交通分析服务网络数据名称选择器。</p>
	 * @param networkDataName 传入的网络数据名称。
	 */
	public NetworkDatasetNameSelector(String networkDataName) {
		this.networkDataName = networkDataName;
	}

	@Override
	public boolean select(Object provider) {
		if (provider instanceof TransportationAnalystProvider) {
			String nwName = ((TransportationAnalystProvider) provider).getNetworkDataName();
			// A null selector name rejects every provider, and calling equals on the stored name
			// means a provider reporting a null name simply fails to match.
			if (networkDataName != null && networkDataName.equals(nwName)) {
				return true;
			}
		}
		return false;
	}
}
