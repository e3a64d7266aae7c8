/*
 * Helpers for map component connection info: parsing it from and writing it to MapCompConnInfo
 * XML, extracting or rewriting UGC workspace paths, and updating a map component's configuration
 * after a tile-cache download job. All XML helpers use the MapCompConnInfo tag with
 * XMLTransformUtils, so the read and write methods round-trip the same format.
 * updateComponentConfig works on a copied setting and an XML-cloned MapConfig, applies the job's
 * tile source and scales to the clone, and only then writes it back through the server's
 * ConfigWriter.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.common.ServerContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.services.components.CacheConfig;
import com.torrerio.services.components.Map;
import com.torrerio.services.components.MapConfig;
import com.torrerio.services.components.commontypes.JobInfo;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.ProviderConnInfo;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Document;

/**
 * 地图服务组件助手类。
 */
public class MapComponentHelper extends ComponentHelper {

	/**
	 * 为component__data__.xml文件中对应于MapCompConnInfo的标签
	 */
	public static final String MAPCOMPCONNINFO_TAG_NAME = "MapCompConnInfo";

	/**
	 * 从component__data__.xml指定的地图连接信息字符串中获取UGC地图供应的工作空间路径。
	 * @param dataConnectionString 指定的名为component__data__.xml的文件内容的地图连接信息字符串。
	 * @return 返回UGC地图供应的工作空间路径。
	 */
	public static String getWorkspacePathFromXML(String dataConnectionString) {
		// Returns the first non-null workspace path among UGC provider settings, or null when the
		// XML is null, cannot be parsed or has none. Providers are chosen by the type of their
		// setting, not by provider class.
		MapCompConnInfo componentInfo = getMapCompConnInfoFromDataXML(dataConnectionString);
		if (componentInfo == null) {
			return null;
		}
		String workspacePath = null;
		if (componentInfo.providerConnectionInfos != null) {
			for (ProviderConnInfo provider : componentInfo.providerConnectionInfos) {
				if (provider.config instanceof UGCMapProviderSetting) {
					workspacePath = ((UGCMapProviderSetting) provider.config).getWorkspacePath();
					if(workspacePath != null) {
						break;
					}
				}
			}
		}
		return workspacePath;
	}

	/**
	 * 从component__data__.xml指定的地图连接信息字符串中获取地图组件连接信息。
	 * @param dataConnectionString 指定的名为component__data__.xml的文件内容的地图连接信息字符串。
	 * @return 返回地图组件连接信息。
	 */
	public static MapCompConnInfo getMapCompConnInfoFromDataXML(String dataConnectionString) {
		// Null input and XML that XMLTool cannot parse both yield null.
		if (dataConnectionString == null) {
			return null;
		}
		Document xml = XMLTool.parse(dataConnectionString, true);
		if (xml == null) {
			return null;
		}
		Object obj = XMLTransformUtils.fromNode(xml, new String[] { MAPCOMPCONNINFO_TAG_NAME },
				new Class[] { MapCompConnInfo.class });
		return (MapCompConnInfo) obj;
	}

	/**
	 * 将数据连接信息字符串中UGC地图供应的文件型工作空间路径替换为远程工作空间路径。
	 * @param dataConnectionString 指定的名为 component__data__.xml 的文件内容地图连接信息字符串。
	 * @return 返回地图组件连接信息的XML字符串。
	 */
	public static String replaceRemoteWorkspacePath(String dataConnectionString) {
		// Rebuilds the provider array in its original order. Entries with no type or config and
		// non-UGC providers stay as they are, and only UGC workspace paths that are file paths are
		// changed to their remote form. The settings are changed in place on the freshly parsed
		// object, and the whole info is then serialised back to XML.
		MapCompConnInfo connectionInfo = getMapCompConnInfoFromDataXML(dataConnectionString);
		if (connectionInfo != null) {
			if (ArrayUtils.isEmpty(connectionInfo.providerConnectionInfos)) {
				return getCompConnInfoAsXML(connectionInfo);
			}
			List<ProviderConnInfo> list = new ArrayList<>();
			for (ProviderConnInfo info : connectionInfo.providerConnectionInfos) {
				if (info.type == null || info.config == null) {
					list.add(info);
					continue;
				}
				Class<?> providerClazz = Tool.safeClassForName(info.type);
				if (!UGCMapProvider.class.isAssignableFrom(providerClazz)) {
					// 不是UGC地图供应器
					list.add(info);
					continue;
				}
				// 是UGC地图供应器
				UGCMapProviderSetting setting = (UGCMapProviderSetting) info.config;
				if (isFileWorkspacePath(setting.getWorkspacePath())) {
					// 如果是文件路径
					setting.setWorkspacePath(getRemoteWorkspacePath(setting.getWorkspacePath()));
				}
				list.add(info);
			}
			connectionInfo.providerConnectionInfos = new ProviderConnInfo[list.size()];
			list.toArray(connectionInfo.providerConnectionInfos);
		}
		return getCompConnInfoAsXML(connectionInfo);
	}

	/**
	 * 返回指定名称的地图组件，连接信息字符串。
	 */
	public String getCompConnInfoAsXML(String compName) {
		List<ProviderConnInfo> providers;
		// Reads the named component from the current server config. An unknown name gives null,
		// while a component whose type does not resolve through classForName against Map gives
		// IllegalArgumentException.
		ComponentSetting componentSetting = ServerContainer.getCurrent().getConfig().getComponentSetting(compName);
		if (componentSetting == null) {
			return null;
		}
		Class<?> compClass = classForName(componentSetting.type, Map.class);
		if (compClass == null) {
			throw new IllegalArgumentException("component " + compName + " is not map component");
		}

		providers = getProviderConnInfos(componentSetting.providers, MapProvider.class);

		MapCompConnInfo rcInfo = new MapCompConnInfo(componentSetting.name, (MapConfig) componentSetting.config,
				providers.toArray(new ProviderConnInfo[providers.size()]));
		return getCompConnInfoAsXML(rcInfo);
	}

	/**
	 * 获得地图组件连接信息里所有的工作空间路径或者连接字符串
	 * @param compInfo 地图组件连接信息
	 * @return 工作空间路径列表
	 */
	public static String[] getWorkspacePaths(MapCompConnInfo compInfo) {
		// Collects the workspace path of each UGC provider: file paths go through
		// WorkspaceConnectionInfo.safelyHandleUnCanonicalPath, and other values are kept as they
		// are. Providers with no type or config and non-UGC providers add nothing, so the result
		// can be shorter than the provider array.
		List<String> result = new ArrayList<String>();
		if (ArrayUtils.isEmpty(compInfo.providerConnectionInfos)) {
			return new String[0];
		}
		for (ProviderConnInfo info : compInfo.providerConnectionInfos) {
			if (info.type == null || info.config == null) {
				continue;
			}
			Class<?> providerClazz = Tool.safeClassForName(info.type);

			if (UGCMapProvider.class.isAssignableFrom(providerClazz)) {
				UGCMapProviderSetting setting = (UGCMapProviderSetting) info.config;
				if (isFileWorkspacePath(setting.getWorkspacePath())) {
					result.add(WorkspaceConnectionInfo.safelyHandleUnCanonicalPath(setting.getWorkspacePath()));
				} else {
					result.add(setting.getWorkspacePath());
				}
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * 提供将组件信息写成XML文件的方法
	 * 
	 * @param componentInfo 数据配置连接
	 * @return String 形式的xml数据配置
	 */
	public static String getCompConnInfoAsXML(MapCompConnInfo componentInfo) {
		// Uses the same MapCompConnInfo tag that getMapCompConnInfoFromDataXML reads, so the
		// output can be parsed back.
		String str = XMLTransformUtils.toString(XMLTransformUtils.toNode(componentInfo, new String[] { MAPCOMPCONNINFO_TAG_NAME },
				new Class[] { MapCompConnInfo.class }));
		return str;
	}

	// 生成下载瓦片缓存时，根据下载任务信息和地图名称更新组件配置
	public void updateComponentConfig(String componentName, JobInfo jobInfo, boolean cacheReadOnly) throws Exception {
		// Fails with IllegalStateException if the component is unknown or the writer reports
		// failure. All changes go to newCompSetting and its cloned MapConfig, and the copy is
		// written back only at the end.
		boolean success;
		Config config = ServerContainer.getCurrent().getConfig();
		ComponentSetting oldCompSetting = config.getComponentSetting(componentName);
		if (oldCompSetting == null) {
			throw new IllegalStateException("Component " + componentName + " does not exist.");
		}
		ComponentSetting newCompSetting = oldCompSetting.copy();
		// 通过 XML 序列化再反序列化得到地图配置的副本
		MapConfig newMapConfig = (MapConfig) XMLTransformUtils.fromNode(XMLTransformUtils.toNode((MapConfig) newCompSetting.config,
				new String[] { "TempMapConfig" }, new Class[] { MapConfig.class }), new String[] { "TempMapConfig" },
				new Class[] { MapConfig.class });

		TileSourceInfo storeConfig = jobInfo.storeConfig;
		// A remote tile source is unwrapped to its inner source. The scale check below uses the
		// job's original store config.
		if (storeConfig instanceof RemoteTileSourceInfo) {
			storeConfig = ((RemoteTileSourceInfo) storeConfig).getInnerTileSourceInfo();
		}
        applyTileSourceInfo(newMapConfig, storeConfig, jobInfo.tileType);
		newMapConfig.setCacheReadOnly(cacheReadOnly);
        // 将比例尺同步到缓存配置
		if (jobInfo.storeConfig instanceof RemoteTileSourceInfo) {
            applyCacheScales(newMapConfig, jobInfo.mapName, jobInfo.scaleDenominators);
        }
		// 更新配置
		ConfigWriter configWriter = config.getWriter();
		// The config is reloaded before the write, and refurbish runs only after
		// updateComponentSetting returns true.
		config.reload();
		newCompSetting.config = newMapConfig;
		success = configWriter.updateComponentSetting(componentName, newCompSetting);
		if (!success) {
			// 更新失败
			throw new IllegalStateException("updateComponentSetting returns false:" + componentName);
		}
		config.refurbish();
	}

    /**
     * A remote source is unwrapped again here. supportTileType is true only when the source exists
     * and lists the job's tile type as supported, and only then is the source attached as a cache
     * config. Image tiles turn on the general cache only for MongoDB sources, while vector and
     * UTFGrid tiles always turn on their cache flag. Any other tile type leaves the config
     * untouched.
     */
    private void applyTileSourceInfo(MapConfig mapConfig, TileSourceInfo storeConfig, TileType tileType) {
        storeConfig = storeConfig.copy();
	    if (storeConfig instanceof RemoteTileSourceInfo) {
		    storeConfig = ((RemoteTileSourceInfo)storeConfig).getInnerTileSourceInfo();
        }
        boolean supportTileType = null != storeConfig && ArrayUtils.contains(storeConfig.getSupportedTileTypes(), tileType);
	    if (TileType.Image.equals(tileType)) {
	        if (storeConfig instanceof MongoDBTilesourceInfo) {
                mapConfig.setUseCache(true);
            }

	        if (supportTileType) {
                mapConfig.setTileCacheConfig(storeConfig);
            }
        } else if (TileType.Vector.equals(tileType)) {
            mapConfig.setUseVectorTileCache(true);
            if (supportTileType) {
                mapConfig.setVectorTileCacheConfig(storeConfig);
            }
        } else if (TileType.UTFGrid.equals(tileType)) {
            mapConfig.setUseUTFGridCache(true);
            if (supportTileType) {
                mapConfig.setUtfGridCacheConfig(storeConfig);
            }
        }
    }

    /**
     * Cache scales are stored as reciprocals of the job's scale denominators, so 1:5000 becomes
     * 0.0002. If the map already has a cache entry, old and new scales are merged in a HashSet,
     * which drops exact duplicates, and sorted ascending: old {0.001} with denominators [1000,
     * 2000] gives [0.0005, 0.001]. Otherwise a new entry holding the new scales in job order is
     * appended.
     */
    private strictfp void applyCacheScales(final MapConfig mapConfig, String mapName, final double[] scaleDenominators) {
        CacheConfig cacheConfig = findCacheConfig(mapConfig.getCacheConfigs(), mapName);
        if (cacheConfig != null) {
            Set<Double> scalesFromOldConfig = new HashSet<>();
            for(int i=0;cacheConfig.scales != null && i < cacheConfig.scales.length; i++){
                scalesFromOldConfig.add(cacheConfig.scales[i]);
            }
            for(int i=0; i < scaleDenominators.length; i++){
                scalesFromOldConfig.add(1 / scaleDenominators[i]);
            }
            List<Double> list = new ArrayList<>(scalesFromOldConfig);
            Collections.sort(list);
            final double[] scales = new double[list.size()];
            final AtomicInteger index = new AtomicInteger(0);
            // The visitor writes each sorted value into the next slot of scales, so the array
            // keeps ascending order.
            IterableUtil.iterate(list, new IterableUtil.Visitor<Double>() {
                @Override
                public strictfp boolean visit(Double item) {
                    scales[index.getAndIncrement()] = item;
                    return false;
                }
            });
            cacheConfig.scales = scales;
        }else {
            cacheConfig = new CacheConfig();
            cacheConfig.mapName = mapName;
            cacheConfig.scales = new double[scaleDenominators.length];
            for (int i=0; i < cacheConfig.scales.length; i++) {
                cacheConfig.scales[i] = 1 / scaleDenominators[i];
            }

            CacheConfig[] cacheConfigs = mapConfig.getCacheConfigs();
            // A null or empty array becomes a single slot; otherwise the array grows by one, so
            // the new entry goes at the end.
            cacheConfigs = null == cacheConfigs || cacheConfigs.length == 0? new CacheConfig[1]: Arrays.copyOf(cacheConfigs, cacheConfigs.length+1);
            cacheConfigs[cacheConfigs.length-1] = cacheConfig;
            mapConfig.setCacheConfigs(cacheConfigs);
        }
    }

	/**
	 * Returns the first entry whose mapName equals the given name, skipping null entries; a null
	 * or empty array gives null.
	 */
	private CacheConfig findCacheConfig(CacheConfig[] cacheConfigs, String mapName) {
		if (cacheConfigs == null || cacheConfigs.length == 0) {
			return null;
		}
		for (final CacheConfig cacheConfig : cacheConfigs) {
			if (cacheConfig == null) {
				continue;
			}
			if (mapName.equals(cacheConfig.mapName)) {
				return cacheConfig;
			}
		}
		return null;
	}
}
