/*
 * Describes one built-in instance (its name, the map names it publishes and its default style-map
 * options) and supports copying and value comparison over all four fields.
 */
package com.torrerio.server.config;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

public class LocalBuildinInstanceInfo {
	//实例名称
	public String                           instanceName;
	public String[]                         mapNames;                   //<参数>实例上所有要出版地图的mapName
	public boolean                          autoRegistDefaultStyleMap;  //  是否自动注册默认的SVG符号风格地图
	public DefaultStyleMap[]                defaultStyleMaps;           //  自定义的SVG符号风格地图设置

	public LocalBuildinInstanceInfo() {

	}

	/**
	 * A null source leaves all fields at Java defaults; mapNames is cloned and each
	 * DefaultStyleMap is rebuilt through its copy constructor, so swapping array slots in the copy
	 * leaves the source's arrays unchanged.
	 */
	public LocalBuildinInstanceInfo(LocalBuildinInstanceInfo source) {
		if (source != null) {
			this.instanceName = source.instanceName;
			this.mapNames = source.mapNames == null ? null : source.mapNames.clone();
			this.autoRegistDefaultStyleMap = source.autoRegistDefaultStyleMap;
			if (source.defaultStyleMaps != null) {
				this.defaultStyleMaps = new DefaultStyleMap[source.defaultStyleMaps.length];
				for (int i = 0; i < source.defaultStyleMaps.length; i++) {
					defaultStyleMaps[i] = new DefaultStyleMap(source.defaultStyleMaps[i]);
				}
			}
		}
	}
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof LocalBuildinInstanceInfo)) {
			return false;
		}
		LocalBuildinInstanceInfo other = (LocalBuildinInstanceInfo) obj;
		EqualsBuilder eb = new EqualsBuilder();
		// EqualsBuilder compares arrays element by element, so separate arrays with equal contents
		// count as equal.
		eb.append(instanceName, other.instanceName).append(mapNames, other.mapNames)
				.append(autoRegistDefaultStyleMap, other.autoRegistDefaultStyleMap)
				.append(defaultStyleMaps, other.defaultStyleMaps);
		return eb.isEquals();
	}

	@Override
	public int hashCode() {
		// Uses the same four fields as equals; HashCodeBuilder rejects even or zero seeds.
		HashCodeBuilder hcb = new HashCodeBuilder(1400000009, 1400000011);
		hcb.append(instanceName).append(mapNames).append(autoRegistDefaultStyleMap).append(defaultStyleMaps);
		return hcb.toHashCode();
	}
}
