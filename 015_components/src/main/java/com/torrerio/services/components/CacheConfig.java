/*
 * Holds one tile cache setting, a map name and its scales, compared by value: equals and hashCode
 * both cover the name and each scale element, so configs built from separate but equal arrays
 * match as hash keys.
 */
package com.torrerio.services.components;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 瓦片缓存文件配置项。
 * 其中mapName表示地图名称；
 * scales表示比例尺数组。
 *
 */
public class CacheConfig implements Serializable
{

	private static final long serialVersionUID = -613139864979356579L;

	/**
	 * 地图名称。
	 */
	public String mapName;

	/**
	 * 比例尺数组。
	 */
	public double[] scales;

	/**
	 * 构造函数。
	 */
	public CacheConfig()
	{
	}

	/**
	 * 构造函数。
	 * @param mapName 地图名称
	 * @param scales  比例尺数组
	 */
	public CacheConfig(String mapName, double... scales)
	{
		this.mapName = mapName;
		// The varargs array is stored as given, so a caller who passes an array and later edits it
		// changes this config and its hash.
		this.scales = scales;
	}

	@Override
	public int hashCode()
	{
		return new HashCodeBuilder(1212161513, 1212161515).append(mapName).append(scales).toHashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
		{
			return true;
		}
		if (!(obj instanceof CacheConfig))
			return false;

		CacheConfig conf = (CacheConfig)obj;
		return new EqualsBuilder().append(this.mapName, conf.mapName).append(this.scales, conf.scales).isEquals();
	}
}
