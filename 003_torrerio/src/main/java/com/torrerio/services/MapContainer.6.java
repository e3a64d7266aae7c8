package com.torrerio.services;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Geometry;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextStyle;
import com.torrerio.mapping.GraduatedMode;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGraphTextFormat;
import com.torrerio.mapping.ThemeGraphType;
import com.torrerio.mapping.ThemeRange;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.GraphTextFormat;
import com.torrerio.services.commontypes.GraphType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.ThemeGraphItem;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

/**
 * @brief MapContainer封装了SuperMap组件的Map类，是进行地图操作的实际实体。
 */
public class MapContainer {
	
	/** 
	 * @brief 
	 * 获取MapContainer的Map实例
	 */
	protected Map superMap;
	protected String logName;

	private ResourceManager resource = new ResourceManager("com.torrerio.services.service");
	
	
	
	/**
	 * Copies a service-side graph theme onto a component ThemeGraph. A null target throws, and a
	 * null source leaves the target unchanged. Memory keys are applied whenever present, but items
	 * and every other property are applied only when the source has valid items.
	 */
	private void setThemeGraph(com.torrerio.services.commontypes.ThemeGraph themeGraph, ThemeGraph smThemeGraph) throws Exception{
		if (smThemeGraph == null) {
			throw new Exception("setThemeGraph发生异常:smThemeGraph is null");
		} else if (themeGraph == null) {
			return;
		}
		if (themeGraph.memoryKeys != null && themeGraph.memoryKeys.length > 0) {
			smThemeGraph.setMemoryKeys(themeGraph.memoryKeys);
		}
		
		if (themeGraph.isHavingValidItems()) {
			int length = themeGraph.items.length;
			// Existing items are cleared first, so the target ends with exactly the non-null
			// source items, in source order.
			smThemeGraph.clear();
			for(int i = 0; i < length; i++){
				
				ThemeGraphItem item = themeGraph.items[i];
				if (item != null) {
					com.torrerio.mapping.ThemeGraphItem smItem = new com.torrerio.mapping.ThemeGraphItem();
					String caption = item.caption;
					if (caption != null) {
						smItem.setCaption(caption);
					}
					String graphExpression = item.graphExpression;
					if (graphExpression != null) {
						smItem.setGraphExpression(graphExpression);
					}
					if (item.memoryDoubleValues != null) {
						smItem.SetMemoryDoubleValues(item.memoryDoubleValues);
					}
					
					com.torrerio.services.commontypes.ThemeRange rangeSetting = item.rangeSetting;
					if (rangeSetting != null) {
						ThemeRange range = new ThemeRange();
						this.setThemeRange(rangeSetting, range);
						smItem.setRangeSetting(range);
					}
					if (item.uniformStyle != null) {
						smItem.setUniformStyle(getGeoStyle(item.uniformStyle));
					}
					// add returns -1 on failure; this aborts the copy partway, leaving the items
					// added so far in place.
					int itemIndex = smThemeGraph.add(smItem);
					if (itemIndex == -1) {
						throw new Exception("setThemeGraph发生异常:smThemeGraph.add(smItem)返回-1");
					}					
				}
				
			}
			
			smThemeGraph.setOffsetX(themeGraph.offsetX);
			smThemeGraph.setOffsetY(themeGraph.offsetY);
			
			Color axesColor = themeGraph.axesColor;
			if (axesColor != null) {
				smThemeGraph.setAxesColor(Color.servicesColorToSysColor(axesColor));
			}
			
			if (themeGraph.axesTextStyle != null) {
				smThemeGraph.setAxesTextStyle(getTextStyle(themeGraph.axesTextStyle));
			}
			double barWidth = themeGraph.barWidth;
			// Zero or negative widths and sizes are treated as unset, and the target keeps its
			// current value.
			if (barWidth > 0) {
				smThemeGraph.setBarWidth(barWidth);
			}
			if (themeGraph.graduatedMode != null) {
				// Enums are mapped between the two type families by their numeric value. If the
				// value has no counterpart, parse returns null and the setting is left as it was.
				com.torrerio.data.Enum graduatedMode = GraduatedMode.parse(GraduatedMode.class, themeGraph.graduatedMode.value());
				if (graduatedMode != null) {
					smThemeGraph.setGraduatedMode((GraduatedMode)graduatedMode);					
				}
			}
			
			// A graph text style without a color gets black before conversion. This writes into
			// the caller's object.
			if (themeGraph.graphTextStyle != null && themeGraph.graphTextStyle.color == null) {
				themeGraph.graphTextStyle.color = new Color(0, 0, 0);
			}
			// Called even when graphTextStyle is null, so the null case is passed through to
			// getTextStyle.
			smThemeGraph.setGraphTextStyle(this.getTextStyle(themeGraph.graphTextStyle));
			
			if (themeGraph.graphTextFormat != null) {
				com.torrerio.data.Enum graphTextFormat = ThemeGraphTextFormat.parse(ThemeGraphTextFormat.class, themeGraph.graphTextFormat.value());
				if (graphTextFormat != null) {
					smThemeGraph.setGraphTextFormat((ThemeGraphTextFormat)graphTextFormat);					
				}
			}
			if (themeGraph.graphType != null) {
				com.torrerio.data.Enum graphType = ThemeGraphType.parse(ThemeGraphType.class, themeGraph.graphType.value());
				if (graphType != null) {
					smThemeGraph.setGraphType((ThemeGraphType)graphType);					
				}
			}
			
			smThemeGraph.setAxesDisplayed(themeGraph.isAxesDisplayed);
			smThemeGraph.setAxesGridDisplayed(themeGraph.isAxesGridDisplayed);
			smThemeGraph.setAxesTextDisplayed(themeGraph.isAxesTextDisplayed);
			smThemeGraph.setFlowEnabled(themeGraph.isFlowEnabled);
			smThemeGraph.setGraphTextDisplayed(themeGraph.isGraphTextDisplayed);
			smThemeGraph.setLeaderLineDisplayed(themeGraph.isLeaderLineDisplayed);
			smThemeGraph.setNegativeDisplayed(themeGraph.isNegativeDisplayed);
			
			if (themeGraph.leaderLineStyle != null) {
				smThemeGraph.setLeaderLineStyle(getGeoStyle(themeGraph.leaderLineStyle));
			}
			
			if (themeGraph.maxGraphSize > 0) {
				smThemeGraph.setMaxGraphSize(themeGraph.maxGraphSize);
			}
			if (themeGraph.minGraphSize > 0) {
				smThemeGraph.setMinGraphSize(themeGraph.minGraphSize);				
			}
			
			smThemeGraph.setGraphSizeFixed(themeGraph.isGraphSizeFixed);
			smThemeGraph.setRoseAngle(themeGraph.roseAngle);
			smThemeGraph.setStartAngle(themeGraph.startAngle);
			
		}
		
		
		
	}

	/**
	 * Builds a service-side ThemeGraph from a component ThemeGraph; a null input returns null.
	 */
	private com.torrerio.services.commontypes.ThemeGraph getThemeGraph(ThemeGraph smThemeGraph) {
		
		com.torrerio.services.commontypes.ThemeGraph themeGraph = null;
		if (smThemeGraph == null) {
			return themeGraph;
		}
		themeGraph = new com.torrerio.services.commontypes.ThemeGraph();
		themeGraph.axesColor = Color.sysColorToServicesColor(smThemeGraph.getAxesColor());
		
		TextStyle smAxesTextStyle = smThemeGraph.getAxesTextStyle();
		if (smAxesTextStyle != null) {
			themeGraph.axesTextStyle = getTextStyle(smAxesTextStyle);
		}
		
		themeGraph.barWidth = smThemeGraph.getBarWidth();
		GraduatedMode smGraduatedMode = smThemeGraph.getGraduatedMode();
		if (smGraduatedMode != null) {
			com.torrerio.services.commontypes.Enum graduatedMode = com.torrerio.services.commontypes.GraduatedMode.parse(com.torrerio.services.commontypes.GraduatedMode.class, smGraduatedMode.value());
			if (graduatedMode != null) {
				themeGraph.graduatedMode = (com.torrerio.services.commontypes.GraduatedMode)graduatedMode;
			}
		}
		
		ThemeGraphTextFormat smGraphTextFormat = smThemeGraph.getGraphTextFormat();
		if (smGraphTextFormat != null) {
			com.torrerio.services.commontypes.Enum graphTextFormat = GraphTextFormat.parse(GraphTextFormat.class, smGraphTextFormat.value());
			if (graphTextFormat != null) {
				themeGraph.graphTextFormat = (GraphTextFormat)graphTextFormat;
			}
		}
		
		TextStyle smGraphTextStyle = smThemeGraph.getGraphTextStyle();
		if (smGraphTextStyle != null) {
			themeGraph.graphTextStyle = getTextStyle(smGraphTextStyle);
		}
		
		ThemeGraphType smGraphType = smThemeGraph.getGraphType();
		if (smGraphType != null) {
			com.torrerio.services.commontypes.Enum graphType = GraphType.parse(GraphType.class, smGraphType.value());
			if (graphType != null) {
				themeGraph.graphType = (GraphType)graphType;
			}
		}
		
		themeGraph.isAxesDisplayed = smThemeGraph.isAxesDisplayed();
		themeGraph.isAxesGridDisplayed = smThemeGraph.isAxesGridDisplayed();
		themeGraph.isAxesTextDisplayed = smThemeGraph.isAxesTextDisplayed();
		themeGraph.isFlowEnabled = smThemeGraph.isFlowEnabled();
		themeGraph.isGraphTextDisplayed = smThemeGraph.isGraphTextDisplayed();
		themeGraph.isLeaderLineDisplayed = smThemeGraph.isLeaderLineDisplayed();
		themeGraph.isNegativeDisplayed = smThemeGraph.isNegativeDisplayed();
		
		GeoStyle smLeaderLineStyle = smThemeGraph.getLeaderLineStyle();
		if (smLeaderLineStyle != null) {
			themeGraph.leaderLineStyle = this.getStyle(smLeaderLineStyle);
		}
		themeGraph.memoryKeys = smThemeGraph.getMemoryKeys();
		
		themeGraph.maxGraphSize = smThemeGraph.getMaxGraphSize();
		themeGraph.minGraphSize = smThemeGraph.getMinGraphSize();
		
		themeGraph.offsetX = smThemeGraph.getOffsetX();
		themeGraph.offsetY = smThemeGraph.getOffsetY();
		
		themeGraph.isGraphSizeFixed = smThemeGraph.isGraphSizeFixed();
		themeGraph.roseAngle = smThemeGraph.getRoseAngle();
		themeGraph.startAngle = smThemeGraph.getStartAngle();
		
		int length = smThemeGraph.getCount();
		if (length > 0) {
			// Slots whose component item is null stay null in the returned array.
			ThemeGraphItem[] items = new ThemeGraphItem[length];
			for (int i = 0; i < length; i++) {
				com.torrerio.mapping.ThemeGraphItem smItem = smThemeGraph.getItem(i);
				if (smItem != null) {
					ThemeGraphItem item = new ThemeGraphItem();
					item.caption = smItem.getCaption();
					item.graphExpression = smItem.getGraphExpression();
					item.memoryDoubleValues = smItem.getMemoryDoubleValues();
					 
					 GeoStyle smStyle = smItem.getUniformStyle();
					 if (smStyle != null) {
						item.uniformStyle = getStyle(smStyle);	
					 }
					
					 ThemeRange rangeSetting = smItem.getRangeSetting();
					 if (rangeSetting != null) {
						item.rangeSetting = getThemeRange(rangeSetting);
					 }
					 items[i] = item;
				}
			}
			themeGraph.items = items;
		}
		return themeGraph;
	}
	

	
	
	/**
	 * 先清空跟踪层，再按 mapParam 中的高亮目标重新添加，最后刷新地图
	 */
	protected void setTrackingLayer(MapParam mapParam) {
		// 清空跟踪层
		superMap.getTrackingLayer().clear();
		// With nothing to highlight, the map is still refreshed, so the cleared tracking layer is
		// shown.
		if (mapParam.trackingLayer == null || mapParam.trackingLayer.highlightTargets == null) {
			superMap.refresh();
			return;
		}

		Object[] targets = mapParam.trackingLayer.highlightTargets.values().toArray();

		for (int i = 0; i < targets.length; i++) {
			if (targets[i] instanceof com.torrerio.services.commontypes.TrackingLayer.HighlightTarget) {
				com.torrerio.services.commontypes.TrackingLayer.HighlightTarget target = (com.torrerio.services.commontypes.TrackingLayer.HighlightTarget) targets[i];
				if (target.geometries != null) {
					int count = target.geometries.size();
					for (int j = 0; j < count; j++) {
						Object obj = target.geometries.get(j);
						if (obj instanceof com.torrerio.services.commontypes.Geometry) {
							highLightFromGeometry((com.torrerio.services.commontypes.Geometry) obj, target.style);
						}
					}
					// The ID map is created on the caller's target when it is missing, and only
					// when geometries is non-null. Targets without geometries skip their layer IDs
					// entirely.
					if (target.geometryIds == null) {
						target.geometryIds = new HashMap<String, ArrayList>();
					}
					Set<String> layerNames = target.geometryIds.keySet();
					for (String layerName : layerNames) {
						ArrayList geoArray = (ArrayList) target.geometryIds.get(layerName);
						// Each value is cast to ArrayList, so a null value here would throw.
						if (geoArray.size() > 0) {
							highLightGeometryFromLayer(layerName, geoArray, target.style);
						}
					}
				}
			}
		}
		superMap.refresh();
	}

	// 逐项比较两个 JoinItem 数组是否相同
	private boolean isSameJoinItems(JoinItem[] SItems, JoinItem[] NItems) {
		boolean isSameJoinItems = false;

		if (SItems != null) {
			if (NItems != null && SItems.length == NItems.length) {
				int isSameItem = 0;
				for (int i = 0; i < SItems.length; i++) {
					if (SItems[i] != null ? SItems[i].equals(NItems[i])
							: (NItems[i] == null)) {
						isSameItem++;
					} else {
						break;
					}
				}

				if (isSameItem == SItems.length) {
					isSameJoinItems = true;
				}
			} else {
				isSameJoinItems = false;
			}
		} else {
			if (NItems == null) {
				isSameJoinItems = true;
			} else {
				isSameJoinItems = false;
			}
		}

		return isSameJoinItems;
	}

	/**
	 * Always installs a JoinItems on queryParameter and returns it; a null or empty array gives an
	 * empty JoinItems. Null entries still add a default JoinItem, so positions stay aligned with
	 * the input.
	 */
	private JoinItems setJoinItemsForTheme(JoinItem[] joinItemsArray,QueryParameter queryParameter) {
		JoinItems joinItems = null;
		if (joinItemsArray != null && joinItemsArray.length > 0) {
			int length = joinItemsArray.length;
			joinItems = new JoinItems();
			for (int i = 0; i < length; i++) {
				com.torrerio.data.JoinItem joinItem = new com.torrerio.data.JoinItem();
				if (joinItemsArray[i] != null) {
					setJoinItem(joinItem, joinItemsArray[i]);
				}
				joinItems.add(joinItem);
			}
		}
		if (joinItems == null) {
			joinItems = new JoinItems();
		}
		JoinItems existJoinItems = queryParameter.getJoinItems();
		if (existJoinItems != null && existJoinItems.getCount() > 0) {
			// The previous JoinItems on the parameter is cleared before it is replaced.
			existJoinItems.clear();
		}
		queryParameter.setJoinItems(joinItems);

		return joinItems;
	}

	private void setJoinItem(com.torrerio.data.JoinItem joinItem,
			JoinItem aJoinItem) {
		if (joinItem != null) {
			if (aJoinItem == null) {
				throw new NullPointerException("传入的JoinItem不能为空");
			}

			joinItem.setForeignTable(aJoinItem.foreignTableName);
			joinItem.setJoinFilter(aJoinItem.joinFilter);
			// A null joinType on the input item throws here.
			com.torrerio.data.Enum joinType = JoinType.parse(JoinType.class, aJoinItem.joinType.value());
			if (joinType != null) {
				joinItem.setJoinType((JoinType) joinType);
			}
		}
	}

	private Geometry[] queryGeometryBySql(String layerName, int[] ids) {
		Geometry[] geometry = null;
		com.torrerio.mapping.Layer smLayer=superMap.getLayers().get(layerName);
		if (smLayer != null) {
			// Assumes the layer's dataset is vector data; any other dataset type fails this cast.
			DatasetVector dataset = (DatasetVector) smLayer.getDataset();
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setCursorType(CursorType.STATIC);
			if (ids != null && ids.length > 0) {// 如果有传进ID数组
				int length = ids.length;
				// 每批 SQL 条件串的长度上限
				int MAX_SQL_WHERE_BUFFER_SIZE = 2000;
				int index = 0;
				int size = 0;
				ArrayList geometryArrays = new ArrayList();
				while (index < length) {
					StringBuffer sb = new StringBuffer("");
					for (int i = index; i < length; i++) {
						String stringID = ids[i] + "";
						sb.append(stringID);
						index = index+1;
						// Checked after appending an ID and before its comma, so a batch ends once
						// its text passes 2000 characters; the next batch starts at the following
						// ID. Each ID is queried exactly once, and no batch ends with a trailing
						// comma.
						if (sb.length() > MAX_SQL_WHERE_BUFFER_SIZE) {
							break;
						}
						if (i != (length - 1)) {
							sb.append(",");
						}
					}
					String sql = "";
					// The attribute filter is replaced on every pass, so each query sees only the
					// current batch, while the cursor type set above carries over.
					queryParameter.setAttributeFilter("smid in (" + sb + ")");
					// A null recordset from the query returns null here, so geos.length would
					// throw; only non-null batch results can be added up.
					Geometry[]geos=getRecordsetGeometries(queryParameter, dataset, layerName, ids);
					size+=geos.length;
					geometryArrays.add(geos);
				}
				// Sized from the lengths added up per batch, so the copy loop below fills the
				// array exactly with no gaps.
				geometry=new Geometry[size];
				int index1=0;
				int geocount=geometryArrays.size();
				Geometry[] geometryArray=null;
				for(int i=0;i<geocount;i++){
					geometryArray=(Geometry[])geometryArrays.get(i);
					if(geometryArray!=null){
						int	len=geometryArray.length;
						for(int j=0;j<len;j++){
						geometry[index1++]=geometryArray[j];
						}
					}
				}							
			} else {// 没有传进ID数组
				// With no IDs the query has no attribute filter, so it returns the geometries of
				// every record in the layer's dataset.
				geometry = getRecordsetGeometries(queryParameter, dataset, layerName, ids);
			}

			// The parameter is disposed only when the layer exists; otherwise nothing was created.
			queryParameter.dispose();
		}
		return geometry;
	}

	private void highLightGeometryFromLayer(String layerName,
			ArrayList geoArray, Style style) {
		com.torrerio.mapping.Layer smLayer=superMap.getLayers().get(layerName);
		
		// Unknown layer names and empty ID lists are skipped without logging.
		if (smLayer != null && geoArray != null && geoArray.size() > 0) {
			DatasetVector dataset = (DatasetVector) smLayer.getDataset();
			QueryParameter queryParameter = new QueryParameter();
			queryParameter.setCursorType(CursorType.STATIC);
			// TODO 采用SQL的方式而不是query(int[])
			// 无法解析为整数的 ID 被忽略，对应位置保持为 0
			int count = geoArray.size();
			// An entry that is null or does not parse as an integer stays 0, and 0 is still passed
			// to the query as an ID.
			int[] ids = new int[count];
			for (int i = 0; i < count; i++) {
				try {
					Object obj = geoArray.get(i);
					if (obj != null) {
						ids[i] = Integer.parseInt(obj.toString());
					}
				} catch (Exception e) {
				}
			}
			// This queries by the ID array directly; the QueryParameter built above is only
			// disposed and never used for this query.
			Recordset recordset = dataset.query(ids, CursorType.STATIC);
			if (recordset == null) {
				Logger.warning(
						resource.getMessage(
								"MapContainer.highLightGeometryFromLayer.ids.return.null",
								layerName), LogType.FILE, logName);
			} else {
				int recordCount = recordset.getRecordCount();
				recordset.moveFirst();
				Geometry geometry;
				for (int i = 0; i < recordCount; i++) {
					// Guards against getRecordCount overstating the number of rows the cursor can
					// actually reach.
					if (!recordset.isEOF()) {
						geometry = recordset.getGeometry();
						if (geometry != null) {
							highLightFromGeometry(geometry, style);
							// Each geometry is disposed right after it is highlighted, so
							// highLightFromGeometry must not keep the reference.
							geometry.dispose();
						}
						recordset.moveNext();
					}
		
				}
				recordset.close();
				recordset.dispose();
			}
			queryParameter.dispose();
		}
	}

	private Geometry[] getRecordsetGeometries(QueryParameter queryParameter,DatasetVector dataset, String layerName, int[] ids) {
		Geometry[] geometry=null;		
		Recordset recordset = dataset.query(queryParameter);
		if (recordset == null) {
			Logger.warning(
					resource.getMessage(
							"MapContainer.highLightGeometryFromLayer.ids.return.null",
							layerName), LogType.FILE, logName);
		} else {
			int recordCount = recordset.getRecordCount();
			// The array is sized from getRecordCount; if the cursor reaches EOF early, the
			// remaining slots stay null.
			geometry= new Geometry[recordCount];
			recordset.moveFirst();
			for (int i = 0; i < recordCount; i++) {
				if (!recordset.isEOF()) {
					geometry[i] = recordset.getGeometry();
					recordset.moveNext();
				}
			}
			recordset.close();
			recordset.dispose();
		}
		return geometry;
	}
}
