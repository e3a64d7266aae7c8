/*
 * Maps a component object to a list of network data names: a TransportationAnalyst yields the
 * entries of its getNetworkDataNames array, while any other object, or a null array, yields an
 * empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TransportationAnalyst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 交通分析服务网络数据名称映射（简单实现）。
 * {@link NameMapping} 接口的实现类，提供对交通网络数据名称进行映射的方法。
 * 
 */
public class NetworkDatasetNameMapping implements NameMapping {
	/**
	 * 将参数转化为 {@link TransportationAnalyst}类型，并通过其
	 * {@link TransportationAnalyst#getNetworkDataNames()} 方法获取网络数据名称。
	 * 
	 */
	public List<String> getNames(Object object) {
		List<String> names = new ArrayList<String>();
		if (object instanceof TransportationAnalyst) {
			String[] nwNames = ((TransportationAnalyst) object).getNetworkDataNames();
			if (nwNames != null) {
				// Arrays.asList gives a fixed-size list backed by the array, so callers cannot add
				// or remove entries.
				names = Arrays.asList(nwNames);
			}
		}
		return names;
	}
}
