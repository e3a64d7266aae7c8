/*
 * Serves one OSGB tileset kept in a local cache at the output path given on connect; doConnect
 * must run before getTileset. getTileset with OSGB metadata merges it into the cached metadata. It
 * widens the geographic bounds to cover both, drops cached tiles that have no bounding sphere, and
 * appends incoming tiles whose names are not yet present. When anything was appended, it rewrites
 * the config file at that path.
 */
package com.torrerio.services.providers;

import com.torrerio.services.tilesource.GeoBounds;
import com.torrerio.services.tilesource.LocalCacheOSGBTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.OSGBTileInfo;
import com.torrerio.services.tilesource.OSGBTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.impl.AbstractTileSourceProvider;
import com.torrerio.services.util.LogUtil;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.cal10n.LocLogger;

public class OsgbTilesourceProvider extends AbstractTileSourceProvider<OSGBTileSourceInfo> {

	protected LocalCacheOSGBTileset osgbTileset;
	private LocLogger logger4 = LogUtil.getLocLogger(OsgbTilesourceProvider.class);
	private String outputPath;

	@Override
	public Tileset<?, ?>[] getTilesets() {
		// osgb暂时只支持一个瓦片源
		return null;
	}

	@Override
	public void refresh() {
		// 暂不实现
	}

	/**
	 * The name is ignored; the single connected tileset is returned.
	 */
	public Tileset<?, ?> getTileset(String name) {
		return osgbTileset;
	}

	@Override
	protected boolean doConnect(OSGBTileSourceInfo info) {
		outputPath = info.getOutputPath();
		// The path is kept because getTileset writes the merged config back to it.
		osgbTileset = new LocalCacheOSGBTileset(info.getOutputPath());
		return true;
	}

	@Override
	public Tileset<?, ?> getTileset(MetaData map, boolean createIfNotExist) {
		// Metadata of any other type returns the tileset unchanged; createIfNotExist is not used.
		if (map instanceof OSGBMetaData) {
			OSGBMetaData mapMetaData = (OSGBMetaData) map;
			OSGBMetaData scpMetaData = osgbTileset.getMetaData();
			// 更新地理边界
			GeoBounds scpbounds = scpMetaData.geoBounds;
			GeoBounds mapbounds = mapMetaData.geoBounds;
			// Union of the two boxes: a cached bottom 10 and top 20 merged with an incoming bottom
			// 5 and top 15 gives bottom 5 and top 20.
			scpbounds.bottom = scpbounds.bottom < mapbounds.bottom ? scpbounds.bottom : mapbounds.bottom;
			scpbounds.top = scpbounds.top > mapbounds.top ? scpbounds.top : mapbounds.top;
			scpbounds.left = scpbounds.left < mapbounds.left ? scpbounds.left : mapbounds.left;
			scpbounds.right = scpbounds.right > mapbounds.right ? scpbounds.right : mapbounds.right;
			// 去除并集scp中无效的瓦片
			List<OSGBTileInfo> scpInfos = scpMetaData.tileInfos;
			List<OSGBTileInfo> reserveTileInfos = new ArrayList<>();
			for (OSGBTileInfo scpInfo : scpInfos) {
				if (scpInfo.boundingSphere == null) {
					continue;
				}
				reserveTileInfos.add(scpInfo);
			}
			scpInfos = reserveTileInfos;
			// The filtered list replaces the metadata's list, so dropped tiles stay dropped in
			// memory even when nothing new is added.
			scpMetaData.tileInfos = scpInfos;
			// 求差集
			List<OSGBTileInfo> mapInfos = mapMetaData.tileInfos;
			// 记录map中新的程序包
			List<OSGBTileInfo> newItems = new ArrayList<>();
			// Compares each incoming tile by tileName against every cached tile. Incoming tiles
			// without a bounding sphere are skipped. With cached {A, B} and incoming {B, C}, only
			// C is appended.
			for (int i = 0; i < mapInfos.size(); i++) {
				OSGBTileInfo mapInfo = mapInfos.get(i);
				if (mapInfo.boundingSphere == null) {
					continue;
				}
				boolean exists = false;
				for (int j = 0; j < scpInfos.size(); j++) {
					OSGBTileInfo scpInfo = scpInfos.get(j);
					if (scpInfo.tileName.equals(mapInfo.tileName)) {
						exists = true;
						break;
					}
				}
				if (!exists) {
					newItems.add(mapInfo);
				}
			}
			for (OSGBTileInfo newItem : newItems) {
				scpInfos.add(newItem);
			}
			// 如果新包不为空，重写配置文件
			if (newItems.size() != 0) {
				try {
					FileUtils.writeStringToFile(new File(outputPath), scpMetaData.toConfigFile(),
							Charset.defaultCharset());
				} catch (IOException e) {
					logger4.warn("write to configFile failed", e);
				}
			}
		}
		return osgbTileset;
	}

	@Override
	protected boolean doDisConnect() {
		return false;
	}

	@Override
	protected Tileset doCreateTileset(MetaData metaData) {
		return null;
	}
}
