package com.torrerio.services.providers;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.MapColorMode;
import com.torrerio.mapping.MapOverlapDisplayedOptions;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.components.commontypes.Recordset;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.GTLayerConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.cache.ImageCacheHelper;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import org.slf4j.cal10n.LocLogger;

/**
 * Holds the map parameter state for a map in a workspace and translates it to and from the mapping
 * Map object for rendering and queries.
 */
class InnerUGCMapProvider implements Disposable {
	private static final double EPSILON = 1e-09;
	private static final int DEFAULT_MAX_COUNT = 50000;
	private static final String SEPARATOR = "___";
	private static final String MAP_NAME_KEY = "mapName";
	private static final String QUERY_PARAMETER_SET_KEY = "queryParameterSet";
	private static final String GIF = "GIF";
	static final LocLogger logger = LogUtil.getLocLogger(InnerUGCMapProvider.class, InnerUGCMapProvider.resourceManager);
	private String mapName;
	private Workspace workspace;
	private MapParameter mapParameter;
	/**
	 * Keyed by PrjCoordSys, so lookups depend on its equals and hashCode. selectMapParameter reads
	 * it when dynamic projection requests another coordinate system.
	 */
	private Map<PrjCoordSys, MapParameter> mapParameterByCoordSys = new HashMap<>();
	private MapParameter cachedMapParameter;
	private ImageCacheHelper imageCacheHelper;

	/**
	 * 构建最邻近曲线的结果集
	 *
	 * @param lineXY
	 *            最邻近曲线的点
	 * @param recordsetIndexs
	 *            最邻近曲线所在记录集的索引
	 * @param lineSmIds
	 *            最邻近曲线在记录集中的要素索引
	 * @param recordReults
	 *            原查询结果
	 * @param totalCount
	 *            记录总数
	 * @param currentcount
	 *            当前记录数
	 * @return 重新组织后的查询结果
	 */
	private QueryResult buildNearestResult(List<Double> lineXY,
										   List<Integer> recordsetIndexs, List<Integer> lineSmIds,
										   QueryResult recordReults, int totalCount, int currentcount) {

		QueryResult queryResult = new QueryResult();
		Map<Integer, Recordset> recordsetMap = new HashMap<Integer, Recordset>();

		try {
			int length = lineXY.size(); // 记录最邻近曲线点的个数

			// The loop length comes from lineXY, so recordsetIndexs and lineSmIds must hold at
			// least as many entries. Entries with a null index are skipped.
			for (int i = 0; i < length; i++) {
				Object objIndex = recordsetIndexs.get(i); // 最邻近曲线所在的数据集index
				Object objSmID = lineSmIds.get(i); // 最邻近曲线的SmID

				// 获取当前的index
				if (objIndex != null) {
					int recordsetIndex = Integer.parseInt(objIndex.toString());
					// The value is used as a position in the original recordset's features array,
					// not looked up by ID, so it must lie within that array. A parse failure
					// raises NumberFormatException, an IllegalArgumentException, which the catch
					// below handles; recordsets collected before the failure are still returned.
					int smID = Integer.parseInt(objSmID.toString()); // 获取最邻近曲线的SmID

					if (recordsetMap.get(recordsetIndex) != null) {
						// 此索引已存在,则在已存在的记录集里插入该数据
						Recordset currentRecord = recordsetMap.get(recordsetIndex);
						Feature[] currentFeatures = currentRecord.features;

						// 记录集中的记录包含最邻近曲线的查询结果
						if (currentFeatures != null) {
							// The array is grown by one, but it replaces currentRecord's array
							// only when the original features exist.
							Feature[] features = new Feature[currentFeatures.length + 1];
							System.arraycopy(currentFeatures, 0, features, 0, currentFeatures.length);

							// 原结果中对应的记录集及其要素不为空时才追加
							if (recordReults.recordsets[recordsetIndex] != null
									&& recordReults.recordsets[recordsetIndex].features != null) {
								features[currentFeatures.length] = recordReults.recordsets[recordsetIndex].features[smID];
								currentRecord.features = features;
							}
						}
					} else {
						// 记录集中不包含最邻近曲线的查询结果
						Recordset recordset = new Recordset();
						// 防止最邻近查询结果为空
						if (recordReults.recordsets[recordsetIndex] != null
								&& recordReults.recordsets[recordsetIndex].features != null) {
							recordset.datasetName = recordReults.recordsets[recordsetIndex].datasetName;
							recordset.fields = recordReults.recordsets[recordsetIndex].fields;
							recordset.fieldCaptions = recordReults.recordsets[recordsetIndex].fieldCaptions;
							recordset.fieldTypes = recordReults.recordsets[recordsetIndex].fieldTypes;
							recordset.features = new Feature[1];
							recordset.features[0] = recordReults.recordsets[recordsetIndex].features[smID];
						}

						// 存储当前记录的数据
						recordsetMap.put(recordsetIndex, recordset);
					}
				}
			}

		} catch (IllegalArgumentException e) {
			LogUtil.logException(logger, e);
			logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_FINDNEAREST_RECREATE_RESULTSET_EXCEPTION);
		}

		// 重新组织结果集
		Set<Map.Entry<Integer, Recordset>> set = recordsetMap.entrySet();
		// When nothing was collected, a new empty QueryResult is returned and recordReults is left
		// untouched; otherwise recordReults itself is rewritten and returned. The output order
		// follows HashMap iteration, not the order of first appearance.
		if (!set.isEmpty()) {
			List<Recordset> recordsetList = new ArrayList<Recordset>(set.size());

			for (Map.Entry<Integer, Recordset> item : set) {
				recordsetList.add(item.getValue());
			}

			recordReults.recordsets = new Recordset[recordsetList.size()];
			recordReults.recordsets = recordsetList.toArray(recordReults.recordsets);

			// 记录集总个数不变
			recordReults.totalCount = totalCount;
			queryResult = recordReults;
			queryResult.currentCount = currentcount;
		}

		return queryResult;
	}

	/**
	 * 缓存地图参数
	 *
	 * @param mapImage
	 *            地图对象
	 * @return 地图对象
	 */
	private MapImage cacheMapParameter(MapImage mapImage) {
		if (mapImage != null) {
			// Stores a new MapParameter built from the image's parameter rather than the image's
			// own instance; a null image leaves the previous cached value in place.
			this.cachedMapParameter = new MapParameter(mapImage.mapParam);
		}
		return mapImage;
	}

	/**
	 * 将mapParameter中的状态应用到map对象上
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 */
	private void applyMapParameter(MapParameter mapParameter, com.torrerio.mapping.Map map) {
		if (mapParameter == null) {
			return;
		}

		// ImageSize与mapParameter中同步，如果直接使用map的，就需要转换
		map.setImageSize(new Dimension(mapParameter.viewer.getWidth(), mapParameter.viewer.getHeight()));

		// Center and scale drive the extent only for BYCENTERANDMAPSCALE. Every other type uses
		// viewBounds, and invalid bounds leave the map's current extent unchanged apart from the
		// warning.
		if (mapParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
			map.setScale(getScale(mapParameter));
			map.setCenter(new com.torrerio.data.Point2D(mapParameter.center.x, mapParameter.center.y));
		} else {
			if (mapParameter.viewBounds != null && mapParameter.viewBounds.isValid()) {
				map.setViewBounds(new com.torrerio.data.Rectangle2D(mapParameter.viewBounds.leftBottom.x,
						mapParameter.viewBounds.leftBottom.y, mapParameter.viewBounds.rightTop.x,
						mapParameter.viewBounds.rightTop.y));
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_VIEWBOUNDS_INVALID);
			}
		}

		map.setAngle(mapParameter.angle);
		if (mapParameter.antialias != map.isAntialias()) {
			map.setAntialias(mapParameter.antialias);
		}
		if (mapParameter.backgroundStyle != null) {
			map.setBackgroundStyle(CommontypesConversion.getUGOStyle(mapParameter.backgroundStyle));
		}

		if (mapParameter.clipRegionEnabled) {
			if (mapParameter.clipRegion.type.equals(GeometryType.REGION)) {
				map.setClipRegionEnabled(true);
				GeoRegion geometry = (GeoRegion) CommontypesConversion.getUGOGeometry(mapParameter.clipRegion);
				if (geometry != null) {
					// The converted region is disposed right after being set and is not used again
					// here; the overlap options and projection below follow the same pattern.
					map.setClipRegion(geometry);
					geometry.dispose();
				}
			} else {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR);
			}
		}

		if (mapParameter.colorMode != null) {
			map.setColorMode(
					(MapColorMode) MapColorMode.parse(MapColorMode.class, mapParameter.colorMode.name()));
		}
		if (mapParameter.coordUnit != null) {
			map.setCoordUnit(CommontypesConversion.getUnit(mapParameter.coordUnit));
		}

		if (mapParameter.customEntireBoundsEnabled) {
			map.setCustomBoundsEnabled(true);
			map.setCustomBounds(new com.torrerio.data.Rectangle2D(mapParameter.customEntireBounds.leftBottom.x,
					mapParameter.customEntireBounds.leftBottom.y, mapParameter.customEntireBounds.rightTop.x,
					mapParameter.customEntireBounds.rightTop.y));

		} else {
			map.setCustomBoundsEnabled(false);
		}
		map.setDescription(mapParameter.description);
		if (mapParameter.distanceUnit != null) {
			map.setDistanceUnit(CommontypesConversion.getUnit(mapParameter.distanceUnit));
		}
		map.setDynamicProjection(mapParameter.dynamicProjection);
		map.setMarkerAngleFixed(mapParameter.markerAngleFixed);
		map.setMaxVisibleTextSize(mapParameter.maxVisibleTextSize);
		map.setMinVisibleTextSize(mapParameter.minVisibleTextSize);
		map.setMaxVisibleVertex(mapParameter.maxVisibleVertex);
		map.setOverlapDisplayed(mapParameter.overlapDisplayed);
		if (mapParameter.overlapDisplayedOptions != null) {
			MapOverlapDisplayedOptions overlapDisplayedOptions = CommontypesConversion
					.getUGOOverlapDisplayedOptions(mapParameter.overlapDisplayedOptions);
			map.setOverlapDisplayedOptions(overlapDisplayedOptions);
			overlapDisplayedOptions.dispose();
		}
		map.setPaintBackground(mapParameter.paintBackground);
		map.setVisibleScales(mapParameter.visibleScales);
		map.setVisibleScalesEnabled(mapParameter.visibleScalesEnabled);
		if (mapParameter.prjCoordSys != null) {
			com.torrerio.data.PrjCoordSys prj = CommontypesConversion.getUGOPrjCoordSys(mapParameter.prjCoordSys);
			map.setPrjCoordSys(prj);
			prj.dispose();
		}
		// The tracking layer is emptied on every apply, so nothing drawn for an earlier parameter
		// carries over.
		map.getTrackingLayer().clear();
		map.setTextAngleFixed(mapParameter.textAngleFixed);
		map.setTextOrientationFixed(mapParameter.textOrientationFixed);
		Layers updateLayers = map.getLayers();

		if (updateLayers == null) {
			return;
		}
		// Every layer is hidden first; the loop further down only touches layers named in the
		// parameter's sublayers.
		for (int i = 0; i < updateLayers.getCount(); i++) {
			com.torrerio.mapping.Layer layer = updateLayers.get(i);
			if (layer != null) {
				layer.setVisible(false);
			}
			updateLayers.get(i).setVisible(false);
		}

		com.torrerio.services.components.commontypes.Layer layer = findLayerForMap(mapParameter, map);

		// The warning is only logged when there are no highlight targets either.
		if (layer == null) {
			if (mapParameter.trackingLayer == null || mapParameter.trackingLayer.highlightTargets == null
					|| mapParameter.trackingLayer.highlightTargets.isEmpty()) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_INITLAYER_FAILD);
			}
		} else {
			// 子图层应用到此map上
			for (int i = layer.subLayers.size() - 1; i >= 0; i--) {
				String caption = layer.subLayers.get(i).name;
				// Matching is by the sublayer's name even though the variable is called caption.
				if (updateLayers.contains(caption)) {
					MapStatusManager.updateUgoLayer(updateLayers.get(caption), (UGCLayer) layer.subLayers.get(i), map);
					updateLayers.moveToTop(updateLayers.indexOf(caption));
				} else {
					// 图层标题为空时，生成随机标题
					if (layer.subLayers.get(i).caption == null || layer.subLayers.get(i).caption.length() == 0) {
						layer.subLayers.get(i).caption = "layer" + Tool.getRandom();
					}
					UGCLayer ugcLayer = (UGCLayer) layer.subLayers.get(i);
					MapStatusManager.addLayer(ugcLayer, map, workspace);
				}
			}
		}
	}

	/**
	 * 与动态投影有关，当动态投影开启且mapParameter的prjCoordSys不同与自身时，从按坐标系保存的地图参数中再选择一个mapParameter
	 *
	 * @param dynamicProjection
	 *            是否开启动态投影
	 * @param prjCoordSys
	 *            地图坐标系统
	 * @return 地图参数
	 */
	private MapParameter selectMapParameter(boolean dynamicProjection, PrjCoordSys prjCoordSys) {
		MapParameter selectedMapParameter = mapParameter;
		if (prjCoordSys != null && !prjCoordSys.equals(mapParameter.prjCoordSys) && dynamicProjection) {
			// Yields null when no parameter was stored for this coordinate system. The base
			// parameter is used whenever dynamic projection is off or the system matches.
			selectedMapParameter = mapParameterByCoordSys.get(prjCoordSys);
		}
		return selectedMapParameter;
	}

	/**
	 * 返回mapParameter中的比例尺
	 *
	 * @param mapParameter
	 *            地图参数
	 * @return 比例尺
	 */
	private double getScale(MapParameter mapParameter) {
		return mapParameter.scale;
	}

	/**
	 * 根据MapParameter中的结构，查找是否存在相同的子图层；如果图层组存在，就收集子图层的参数
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 * @return 地图参数
	 */
	private MapParameter collectLayerTree(MapParameter mapParameter, com.torrerio.mapping.Map map) {

		// The passed parameter is overwritten with the map's current state and returned, so the
		// caller's object changes too.
		MapParameter mapPara = readMapParameter(mapParameter, map);
		com.torrerio.services.components.commontypes.Layer layer = findLayerForMap(mapPara, map);

		if (layer == null) {
			if (mapPara.trackingLayer == null || mapPara.trackingLayer.highlightTargets == null
					|| mapPara.trackingLayer.highlightTargets.size() == 0) {
				logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_INITLAYER_FAILD);
			}
		} else {
			int count = layer.subLayers.size();
			String[] names = new String[count];
			for (int i = 0; i < count; i++) {
				names[i] = layer.subLayers.get(i).caption;
			}
			// The sublayer list is rebuilt from the map's layers in map order. Only map layers
			// whose name or caption matches one of the old captions are kept, since names holds
			// captions.
			layer.subLayers.clear();
			List<String> nameList = Arrays.asList(names);

			for (int i = 0; map.getLayers() != null && i < map.getLayers().getCount(); i++) {
				Layer mapLayer = map.getLayers().get(i);
				com.torrerio.services.components.commontypes.Layer subGroup = null;
				if (mapLayer != null && (nameList.contains(mapLayer.getName()) || nameList.contains(mapLayer.getCaption()))) {
					UGCLayer subLayer = CommontypesConversion.fromUGOLayer(mapLayer);
					// A layer that cannot be converted is skipped entirely, including its group
					// children.
					if (subLayer == null) {
						continue;
					} else {
						layer.subLayers.add(subLayer);
					}
				}
				if (mapLayer instanceof LayerGroup) {
					LayerGroup mapLayerGroup = (LayerGroup) mapLayer;
					int mapLayercount = mapLayerGroup.getCount();
					for (int j = 0; j < mapLayercount; j++) {
						UGCLayer subLayer = null;
						subLayer = CommontypesConversion.fromUGOLayer(mapLayerGroup.get(j));
						// Children of a group are appended to every sublayer whose name equals the
						// group's name.
						for (int k = 0; k < layer.subLayers.size(); k++) {
							if (layer.subLayers.get(k).name.equals(mapLayer.getName())) {
								subGroup = layer.subLayers.get(k);
								subGroup.subLayers.add(subLayer);
								if (mapLayerGroup.get(j) instanceof LayerGroup) {
									getUGCMapLayer((UGCMapLayer) layer.subLayers.get(k), (LayerGroup) mapLayerGroup.get(j));
								}
							}
						}
					}
				} else if (mapLayer instanceof LayerGeotoolsGroup) {
					LayerGeotoolsGroup mapLayerGroup = (LayerGeotoolsGroup) mapLayer;
					List<org.geotools.map.Layer> mapLayers = mapLayerGroup.getLayers();
					// GeoTools group children are read from last to first.
					for (int j = mapLayers.size() - 1; j >= 0; j--) {
						UGCLayer subLayer = null;
						subLayer = GTLayerConversion.toUGCLayer(mapLayerGroup, mapLayers.get(j));
						for (int k = 0; k < layer.subLayers.size(); k++) {
							if (layer.subLayers.get(k).name.equals(mapLayer.getName())) {
								layer.subLayers.get(k).subLayers.add(subLayer);
							}
						}
					}
				}
			}
		}
		return mapPara;
	}

	/**
	 * 根据图层名称查找对应的mapParameter中的layer对象，未找到就返回null
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param layerCaption
	 *            图层名称
	 * @return 简单图层
	 */
	private com.torrerio.services.components.commontypes.Layer findLayer(MapParameter mapParameter, String layerCaption) {
		// 判空
		if (mapParameter == null || mapParameter.layers == null || layerCaption == null) {
			return null;
		}

		for (com.torrerio.services.components.commontypes.Layer item : mapParameter.layers) {
			if (item == null) {
				continue;
			}
			// Matches on name, not caption; the first match wins and null entries are ignored.
			if (layerCaption.equals(item.name)) {
				return item;
			}
		}

		return null;
	}

	/**
	 * 根据map对象的名字，查找对应的mapParameter中的layer对象，未找到就返回null
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            Map对象
	 * @return 简单图层
	 */
	private com.torrerio.services.components.commontypes.Layer findLayerForMap(MapParameter mapParameter,
			com.torrerio.mapping.Map map) {
		return findLayer(mapParameter, map.getName());
	}

	/**
	 * 校正地图参数
	 *
	 * @param newMapParameter
	 *            地图参数
	 * @return 校正后的地图参数
	 */
	private MapParameter rectifyParameter(MapParameter newMapParameter) {
		// The argument is modified in place and returned.
		MapParameter selectedMapParameter = selectMapParameter(
				newMapParameter.dynamicProjection, newMapParameter.prjCoordSys);
		// Bounds always come from the selected parameter, overriding whatever the caller sent.
		newMapParameter.bounds = new Rectangle2D(selectedMapParameter.bounds); // 给newMapParameter的bounds赋值，应与镜像地图一样
		// 如果取出来的矫正方式为空，则根据传入的参数确定矫正方式；否则按照取出来的方式进行矫正
		if (newMapParameter.rectifyType == null) {
			// 如果传入的mapStatus有中心点和比例尺，按照比例尺和中心点来平移和缩放；否则按照视图范围来平移和缩放
			if (newMapParameter.center != null && newMapParameter.scale > Math.pow(10, -10)) {
				newMapParameter.rectify(selectedMapParameter, RectifyType.BYCENTERANDMAPSCALE);
				newMapParameter.rectifyType = RectifyType.BYCENTERANDMAPSCALE;
			} else {
				if (newMapParameter.viewBounds != null && newMapParameter.viewBounds.isValid()) {
					newMapParameter.rectify(selectedMapParameter, RectifyType.BYVIEWBOUNDS);
				} else {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPSTATUS_RECTIFYTYPE_NULL);
				}

				// The type is recorded as BYVIEWBOUNDS even when no valid view bounds were
				// available and nothing was rectified.
				newMapParameter.rectifyType = RectifyType.BYVIEWBOUNDS;
			}
		} else {
			// 如果是按照比例尺和中心点进行平移，则按照比例尺和中心点来平移和缩放
			if (newMapParameter.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
				newMapParameter.rectify(selectedMapParameter, RectifyType.BYCENTERANDMAPSCALE);
			} else {
				// 如果传入的ViewBounds有效，按照传入的ViewBounds来平移，否则只记录日志
				if (newMapParameter.viewBounds != null && newMapParameter.viewBounds.isValid()) {
					newMapParameter.rectify(selectedMapParameter, RectifyType.BYVIEWBOUNDS);
				} else {
					logger.info(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPSTATUS_VIEWBOUNDS_INVALID,
							newMapParameter.viewBounds == null ? null : newMapParameter.viewBounds.toString());
				}
			}
		}
		return newMapParameter;
	}

	/**
	 * 从地图快照中取出参数
	 * 
	 * @param mapParameter
	 *            地图参数
	 * @param map
	 *            简单地图对象
	 * @return 地图参数
	 */
	private MapParameter readMapParameter(MapParameter mapParameter, com.torrerio.mapping.Map map) {
		MapParameter newMapParameter = mapParameter;
		// A null parameter yields a default MapParameter without reading anything from the map; a
		// non-null one is overwritten in place.
		if (newMapParameter == null) {
			newMapParameter = new MapParameter();
		} else {
			newMapParameter.name = map.getName();
			newMapParameter.scale = map.getScale();
			newMapParameter.center = new Point2D(map.getCenter().getX(), map.getCenter().getY());
			newMapParameter.viewBounds = CommontypesConversion.getRectangle2D(map.getViewBounds());
			newMapParameter.viewer = new com.torrerio.services.components.commontypes.Rectangle(new com.torrerio.services.components.commontypes.Point(),
					new com.torrerio.services.components.commontypes.Point((int) map.getImageSize().getWidth(),
							(int) map.getImageSize().getHeight()));
			newMapParameter.bounds = getMapBounds(map);
			newMapParameter.angle = map.getAngle();
			newMapParameter.antialias = map.isAntialias();
			newMapParameter.backgroundStyle = CommontypesConversion.getStyle(map.getBackgroundStyle());
			newMapParameter.clipRegionEnabled = map.isClipRegionEnabled();
			newMapParameter.clipRegion = CommontypesConversion.getGeometry(map.getClipRegion());
			if (map.getColorMode() != null) {
				newMapParameter.colorMode = com.torrerio.services.components.commontypes.MapColorMode
						.valueOf(com.torrerio.services.components.commontypes.MapColorMode.class,
								map.getColorMode().name());
			}
			if (map.getCoordUnit() != null) {
				newMapParameter.coordUnit = CommontypesConversion.getUnit(map.getCoordUnit());
			}
			if (map.isCustomBoundsEnabled()) {
				newMapParameter.customEntireBoundsEnabled = map.isCustomBoundsEnabled();
				// Zero-width or zero-height custom bounds are replaced by the full map bounds read
				// above, so bounds must be set before this point.
				if (map.getCustomBounds() != null && map.getCustomBounds().getWidth() > 0
						&& map.getCustomBounds().getHeight() > 0) {

					newMapParameter.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(map
							.getCustomBounds().getLeft(), map.getCustomBounds().getBottom(), map.getCustomBounds()
							.getRight(), map.getCustomBounds().getTop());
				} else {
					newMapParameter.customEntireBounds = new com.torrerio.services.components.commontypes.Rectangle2D(
							newMapParameter.bounds.getLeft(), newMapParameter.bounds.getBottom(),
							newMapParameter.bounds.getRight(), newMapParameter.bounds.getTop());
				}
			}
			newMapParameter.description = map.getDescription();
			if (map.getDistanceUnit() != null) {
				newMapParameter.distanceUnit = CommontypesConversion.getUnit(map.getDistanceUnit());
			}
			newMapParameter.dynamicProjection = map.isDynamicProjection();
			newMapParameter.markerAngleFixed = map.isMarkerAngleFixed();
			newMapParameter.maxVisibleTextSize = map.getMaxVisibleTextSize();
			newMapParameter.minVisibleTextSize = map.getMinVisibleTextSize();
			newMapParameter.maxVisibleVertex = map.getMaxVisibleVertex();
			newMapParameter.overlapDisplayed = map.isOverlapDisplayed();
			newMapParameter.overlapDisplayedOptions = CommontypesConversion.fromUGOOverlapDisplayedOptions(map
					.getOverlapDisplayedOptions());
			newMapParameter.paintBackground = map.isPaintBackground();
			newMapParameter.prjCoordSys = CommontypesConversion.getPrjCoordSys(map.getPrjCoordSys());
			newMapParameter.textAngleFixed = map.isTextAngleFixed();
			newMapParameter.textOrientationFixed = map.isTextOrientationFixed();
			newMapParameter.visibleScalesEnabled = map.isVisibleScalesEnabled();
			newMapParameter.visibleScales = map.getVisibleScales();
			newMapParameter.dpi = map.getDPI();
		}
		return newMapParameter;
	}

	/**
	 * 根据地图参数创建地图图片对象
	 *
	 * @param mapParameter
	 *            地图参数
	 * @param outputOption
	 *            输出文件类型
	 * @param map
	 *            简单地图对象
	 * @param disposeDynamicEffect
	 *            false 需要获得动态效果 true 不要动态效果
	 * @return 地图图片对象 MapImage
	 */
	private MapImage createMapImage(MapParameter mapParameter, ImageOutputOption outputOption,
									com.torrerio.mapping.Map map, boolean disposeDynamicEffect) {

		MapImage output;
		output = new MapImage();
		// The returned image always carries its own MapParameter built from the request; when
		// returnImage is false, nothing is rendered.
		output.mapParam = new MapParameter(mapParameter);
		if (mapParameter.returnImage) {
			String imageCacheFile = null;
			ImageOutputOption finalOutputOption = new ImageOutputOption(outputOption);
			// BINARY and DEFAULT are rendered as PNG; only the copy changes, the caller's
			// outputOption keeps its format.
			if (outputOption.format.equals(OutputFormat.BINARY) || outputOption.format.equals(OutputFormat.DEFAULT)) {
				finalOutputOption.format = OutputFormat.PNG;
			}
			boolean cacheEnabled = isCacheEnabled(mapParameter);
			boolean haveTrackingLayerInfo = false;
			// highlightTargets is assumed non-null whenever trackingLayer is set.
			if (mapParameter.trackingLayer != null && mapParameter.trackingLayer.highlightTargets.size() > 0) {
				haveTrackingLayerInfo = true;
			}
			boolean origInflateBounds = map.isInflateBounds();
			boolean origFullLabel = map.isFullLabel();
			if (disposeDynamicEffect) {
				map.setDisableDynamicEffect(true);
				map.setInflateBounds(false);
				map.setFullLabel(true);
			} else {
				map.setDisableDynamicEffect(false);
				map.setInflateBounds(false);
				map.setFullLabel(false);
			}
			// Every early return below still passes through the finally block. It puts
			// inflate-bounds and full-label back to their saved values, but resets the
			// dynamic-effect switch to false rather than to a saved value.
			try {
				if (mapParameter.returnType.equals(ReturnType.BUFFEREDIMAGE)) {
					// This path uses the caller's outputOption rather than the PNG-adjusted copy.
					output.image = renderMapBitmap(map, outputOption);
					return output;
				}
				// Requests with highlight targets never go through the image cache.
				if (cacheEnabled && !haveTrackingLayerInfo) {
					output = getCachedMapImage(mapParameter, outputOption, map, false);
					if (output == null) {
						output = queryMapImage(mapParameter, outputOption, map);
					}
					return output;
				}
				if (cacheEnabled == false && ReturnType.BINARY.equals(mapParameter.returnType)
						&& haveTrackingLayerInfo == false) {
					output.imageData = renderMapBytes(map, finalOutputOption);
					return output;
				}
				// 获取图片输出路径
				imageCacheFile = imageCacheHelper.getTempImageFileName(mapParameter, finalOutputOption);
			} finally {
				map.setDisableDynamicEffect(false);
				map.setInflateBounds(origInflateBounds);
				map.setFullLabel(origFullLabel);
			}
			// The render flags were already restored by the finally block above, so this path
			// renders with the map's original inflate-bounds and full-label settings and with
			// dynamic effects enabled, whatever disposeDynamicEffect asked for.
			Optional<MapImage> ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
			// 如果写失败,则重新渲染出图,最多尝试三次
			if (!ret.isPresent()) {
				if (logger.isInfoEnabled()) {
					logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_FIRSTTIME_FAIL,
							imageCacheFile);
				}
				ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
				if (!ret.isPresent()) {
					logger.debug(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_SECONDTIME_FAIL,
							imageCacheFile);
					ret = getOrRenderImage(output, imageCacheFile, mapParameter, finalOutputOption, map);
				}
				if (!ret.isPresent()) {
					logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETIMAGECONTENT_FAILD, imageCacheFile);
				}
			}
			// If all attempts fail, the returned image carries only the copied map parameter.
			if (ret.isPresent()) {
				output = ret.get();
			}
			map.setDisableDynamicEffect(false);
			return output;
		}
		return output;

	}

}
