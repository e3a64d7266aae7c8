/*
 * Holds the map service settings: output path and site, cache switches for images, UTFGrid and
 * vector tiles with their tile source settings, per-map cache settings, an expiry value and a
 * read-only flag. Most setters return this so calls can be chained, though the UTFGrid and vector
 * tile switches return nothing. Equality and hashing cover every instance field except the
 * transient clip flag, comparing the cache config array element by element.
 */
package com.torrerio.services.components;

import com.torrerio.services.components.spi.Property;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.Tool;

import java.io.Serializable;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * 地图服务配置类。定义了地图输出文件根目录的路径、瓦片缓存配置列表
 * 
 */
public class MapConfig implements Serializable {
	private static final long serialVersionUID = 1L;

	private String					outputPath;
	private String					outputSite;

	@Deprecated
	private String					logLevel;
	private boolean					useCache;
	/**
	 * Being transient, it is dropped by serialization, so a deserialized config reads false; it is
	 * also left out of equals and hashCode.
	 */
	@Deprecated
	private transient boolean		clip;
	private TileSourceInfo			tileCacheConfig;
	private TileSourceInfo			utfGridCacheConfig;
	private TileSourceInfo			vectorTileCacheConfig;
	private boolean                 useUTFGridCache;
	private boolean                 useVectorTileCache;
	/**
	 * Stays null until setCacheConfigs receives a non-null array.
	 */
	private CacheConfig[]			cacheConfigs;
	private long                    expired = 0;//缓存过期时间
    private boolean                 cacheReadOnly = false;

	/**
	 * 获取打印输出的根目录，如 /Maps/print
	 * 
	 * @return 打印输出的根目录
	 */
	@Property(propertyName = "outputPath")
	public String getOutputPath() {
		return this.outputPath;
	}

	/**
	 * 获取缓存过期时间
	 * 
	 * @return 缓存过期时间
	 */
	public long getExpired() {
		return expired;
	}

	/**
	 * 设置缓存过期时间
	 * 
	 * @param expired 缓存过期时间
	 */
	public void setExpired(long expired) {
		this.expired = expired;
	}

	/**
	 * 获取网站输出的根目录，如 /Maps/print.aspx
	 * 
	 * @return 网站输出的根目录
	 */
	@Property(propertyName = "outputSite")
	public String getOutputSite() {
		return this.outputSite;
	}

	/**
	 * 设置打印输出的根目录
	 * 
	 * @param outputPath 打印输出的根文件夹
	 * @return MapConfig 地图服务配置类
	 */
	public MapConfig setOutputPath(String outputPath) {

		// The argument is passed through Tool.getOutputPath and that result is stored, so
		// getOutputPath returns the converted value, not necessarily the string that was set.
		this.outputPath = Tool.getOutputPath(outputPath);

		// Returning this lets settings be written as one chain, such as new
		// MapConfig().setOutputSite(site).setUseCache(true).
		return this;
	}

	/**
	 * 设置网站输出的根目录，如 /Maps/print.aspx
	 * 
	 * @param outputSite 网站输出的根目录
	 * @return MapConfig 地图服务配置类
	 */
	public MapConfig setOutputSite(String outputSite) {
		this.outputSite = outputSite;
		return this;
	}

	/**
	 * @deprecated 获取日志级别。
	 * 
	 * @return String
	 */
	@Deprecated
	public String getLogLevel() {
		return this.logLevel;
	}

	/**
	 * 设置日志级别。
	 * 
	 * @param logLevel 日志级别
	 * @return 地图服务配置类
	 * @deprecated
	 */
	@Deprecated
	public MapConfig setLogLevel(String logLevel) {
		this.logLevel = logLevel;

		return this;
	}

	/**
	 * 获取是否使用缓存。
	 * 
	 * @return boolean
	 */
	public boolean isUseCache() {
		return this.useCache;
	}

	/**
	 * 设置是否使用缓存。
	 * 
	 * @param useCache
	 *            是否使用缓存
	 * @return 地图服务配置类
	 */
	public MapConfig setUseCache(boolean useCache) {
		this.useCache = useCache;
		return this;
	}

	public TileSourceInfo getTileCacheConfig() {
		return tileCacheConfig;
	}

	/**
	 * tileCacheConfig 设置瓦片缓存文件配置
	 * 
	 * @param tileCacheConfig
	 * @return
	 */
	public MapConfig setTileCacheConfig(TileSourceInfo tileCacheConfig) {
		this.tileCacheConfig = tileCacheConfig;
		return this;
	}

	public TileSourceInfo getUtfGridCacheConfig() {
		return utfGridCacheConfig;
	}

	public MapConfig setUtfGridCacheConfig(TileSourceInfo utfGridCacheConfig) {
		this.utfGridCacheConfig = utfGridCacheConfig;
		return this;
	}

	public TileSourceInfo getVectorTileCacheConfig() {
		return vectorTileCacheConfig;
	}

	public MapConfig setVectorTileCacheConfig(TileSourceInfo vectorTileCacheConfig) {
		this.vectorTileCacheConfig = vectorTileCacheConfig;
		return this;
	}
	/**
	 * 获取瓦片缓存文件配置
	 * 
	 * @return CacheConfig数组
	 */
	public CacheConfig[] getCacheConfigs() {
		// Returns the stored array itself, so a caller replacing its slots changes this config and
		// its hash.
		return this.cacheConfigs;
	}

	/**
	 * 设置瓦片缓存文件配置
	 * 
	 * @param cacheConfigs
	 *            缓存文件配置数组
	 * @return MapConfig 地图服务配置类
	 */
	public MapConfig setCacheConfigs(CacheConfig[] cacheConfigs) {
		// A null array leaves the current value unchanged instead of clearing it; otherwise the
		// array is copied, but the CacheConfig elements stay shared with the caller.
		if (cacheConfigs != null) {
			this.cacheConfigs = new CacheConfig[cacheConfigs.length];
			System.arraycopy(cacheConfigs, 0, this.cacheConfigs, 0, cacheConfigs.length);
		}
		return this;
	}

	/**
	 * @deprecated 获取在有缓存输出的情况下，输出是否始终在区域内。
	 * @return boolean
	 */
	@Deprecated
	public boolean isClip() {
		return this.clip;
	}

	/**
	 * @deprecated 设置在有缓存输出的情况下，输出是否始终在区域内
	 * @param clip
	 *            输出是否始终在区域内
	 * @return 地图服务配置类
	 */
	@Deprecated
	public MapConfig setClip(boolean clip) {
		this.clip = clip;
		// Setting clip to either value also switches useCache on.
		setUseCache(true);
		return this;
	}

	/**
	 * 覆写Object.equals。判断两个该类的实例是否相等。
	 * 
	 * @return 是否相等
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof MapConfig)) {
			return false;
		}

		MapConfig config = (MapConfig) obj;
		// EqualsBuilder compares the cacheConfigs arrays element by element through
		// CacheConfig.equals, so configs built from separate but equal arrays are equal.
		return new EqualsBuilder().append(this.cacheConfigs, config.cacheConfigs)
				.append(this.tileCacheConfig, config.tileCacheConfig)
				.append(this.utfGridCacheConfig, config.utfGridCacheConfig)
				.append(this.vectorTileCacheConfig, config.vectorTileCacheConfig)
				.append(this.outputPath, config.outputPath).append(this.outputSite, config.outputSite)
				.append(this.logLevel, config.logLevel).append(this.useCache, config.useCache).append(this.useUTFGridCache, config.useUTFGridCache)
				.append(this.useVectorTileCache, config.useVectorTileCache).append(this.expired, config.expired)
				.append(this.cacheReadOnly, config.cacheReadOnly).isEquals();
	}

	/**
	 * 覆写Object.hashCode。
	 * 
	 * @return 哈希值
	 */
	@Override
	public final int hashCode() {
		// Hashes the same fields that equals compares, so equal configs hash alike; being final,
		// subclasses cannot change this.
		return new HashCodeBuilder(101, 103).append(this.cacheConfigs).append(this.tileCacheConfig)
				.append(this.utfGridCacheConfig).append(this.vectorTileCacheConfig)
				.append(this.outputPath).append(this.outputSite).append(this.logLevel).append(this.useCache)
				.append(this.useVectorTileCache).append(this.useUTFGridCache)
				.append(this.expired).append(this.cacheReadOnly).toHashCode();
	}

	public boolean isCacheReadOnly() {
		return cacheReadOnly;
	}

	public MapConfig setCacheReadOnly(boolean cacheReadOnly) {
		this.cacheReadOnly = cacheReadOnly;
		return this;
	}

	public boolean isUseVectorTileCache() {
		return useVectorTileCache;
	}

	public void setUseVectorTileCache(boolean useVectorTileCache) {
		this.useVectorTileCache = useVectorTileCache;
	}

	public boolean isUseUTFGridCache() {
		return useUTFGridCache;
	}

	public void setUseUTFGridCache(boolean useUTFGridCache) {
		this.useUTFGridCache = useUTFGridCache;
	}

}
