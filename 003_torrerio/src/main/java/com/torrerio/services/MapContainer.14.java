package com.torrerio.services;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.GeoText;
import com.torrerio.data.Geometry;
import com.torrerio.data.GeometryType;
import com.torrerio.data.Recordset;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.TrackingLayer;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.Entity;
import com.torrerio.services.commontypes.FeatureType;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSetting;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;
import java.text.SimpleDateFormat;
import java.util.concurrent.locks.ReentrantLock;

public class MapContainer {
	protected Workspace superWorkspace = null;										//工作空间
	protected Map superMap = null;													//地图
	protected MapParam defaultMapParam = null;										//缺省地图参数
	protected MapParam originalDefaultMapParam = null;								//未经standardizeMapParam处理过的缺省地图参数
	private GeoStyle defaultPointGeoStyle = null;									//缺省点对象样式
	private GeoStyle defaultLineGeoStyle = null;									//缺省线对象样式
	private GeoStyle defaultRegionGeoStyle = null;									//缺省面对象样式
	private Color defaultTextColor = null;											//缺省文本对象颜色
	private GeoStyle defaultGeoStyle = null;										//缺省几何样式
	protected final ReentrantLock imgLock = new ReentrantLock();	//同步锁
	private String datePattern = "yyyy-MM-dd";
	protected String logName = null;
	// 资源文件读取类
	private ResourceManager resource = new ResourceManager(
			"com.torrerio.services.service");
	
	
	/**
	 * 从对象几何信息进行高亮显示
	 * 
	 * @param geometryEntity 要被高亮显示的对象
	 */
	private void highLightFromGeometry(com.torrerio.services.commontypes.Geometry geometryEntity, Style style)
	{
		// 将此几何对象转换为超图的几何对象
		Geometry effectGeometry = this.convertGeometry(geometryEntity);
		if (effectGeometry != null)
		{
			GeoStyle geoStyle = null;
			// 如果请求参数未指定高亮显示对象的风格，则根据对象类型来设置相应的高亮显示风格风格为超图风格Style对象
			if (style != null)
			{
				geoStyle = this.getGeoStyle(style);
			}
			else
			{
				if (geometryEntity.feature != null)
				{
					if (FeatureType.POINT.equals(geometryEntity.feature))
					{
						// 点的高亮显示样式
						geoStyle = this.defaultPointGeoStyle;
					}
					else if (FeatureType.LINE.equals(geometryEntity.feature)
							|| FeatureType.LINEM.equals(geometryEntity.feature))
					{
						// 线的高亮显示样式
						geoStyle = this.defaultLineGeoStyle;
					}
					else if (FeatureType.POLYGON.equals(geometryEntity.feature))
					{
						// 面的高亮显示样式
						geoStyle = this.defaultRegionGeoStyle;
					}
					else if (FeatureType.TEXT.equals(geometryEntity.feature))
					{
						// The TEXT branch leaves geoStyle null, so the default style is picked
						// below, but it is never applied because GEOTEXT geometries skip setStyle;
						// the colour lives in the text style instead.
						GeoText geoText = (GeoText) effectGeometry;
						// The text style is cloned and written back whole, so the geometry's own
						// style object is not changed in place; defaultTextColor must be non-null
						// here.
						TextStyle textStyle = (TextStyle) geoText.getTextStyle()
								.clone();
						java.awt.Color geometryColor = new java.awt.Color(
								this.defaultTextColor.getRed(),
								this.defaultTextColor.getGreen(),
								this.defaultTextColor.getBlue());
						textStyle.setForeColor(geometryColor);
						geoText.setTextStyle(textStyle);
					}
				}
				// 使用默认GeoStyle
				if (geoStyle == null)
				{
					geoStyle = this.defaultGeoStyle;
				}
			}
			TrackingLayer trackingLayer = this.superMap.getTrackingLayer();
			if (trackingLayer != null && !effectGeometry.isEmpty())
			{
				// Text objects keep their TextStyle colour; a GeoStyle would not colour the text.
				if (!GeometryType.GEOTEXT.equals(effectGeometry.getType()))
				{
					effectGeometry.setStyle(geoStyle);
				}
				trackingLayer.add(effectGeometry, "");
			}
		}
		// The converted geometry is disposed even after it was added to the tracking layer; this
		// only works if add keeps its own copy, and it also runs when the layer was null or the
		// geometry empty.
		if (effectGeometry != null)
		{
			effectGeometry.dispose();
		}

	}
	
	/**
	 * 从对象几何信息进行高亮显示
	 * 
	 * @param geometry 要被高亮显示的对象
	 */
	private void highLightFromGeometry(Geometry geometry, Style style)
	{
		if (geometry != null)
		{
			GeoStyle geoStyle = null;
			// 如果请求参数未指定高亮显示对象的风格，则根据对象类型来设置相应的高亮显示风格风格为超图风格Style对象
			if (style != null)
			{
				geoStyle = this.getGeoStyle(style);
			}
			else
			{
				GeometryType geometryType = geometry.getType();
				if (geometryType != null)
				{
					if (GeometryType.GEOPOINT.equals(geometryType))
					{
						// 点的高亮显示样式
						geoStyle = this.defaultPointGeoStyle;
					}
					else if (GeometryType.GEOLINE.equals(geometryType)
							|| GeometryType.GEOLINEM.equals(geometryType))
					{
						// 线的高亮显示样式
						geoStyle = this.defaultLineGeoStyle;
					}
					else if (GeometryType.GEOREGION.equals(geometryType))
					{
						// 面的高亮显示样式
						geoStyle = this.defaultRegionGeoStyle;
					}
					else if (GeometryType.GEOTEXT.equals(geometryType))
					{
						// The caller's geometry is changed in place: its text style is replaced
						// with one using the default text colour.
						GeoText geoText = (GeoText) geometry;
						TextStyle textStyle = (TextStyle) geoText.getTextStyle()
								.clone();
						java.awt.Color geometryColor = new java.awt.Color(
								this.defaultTextColor.getRed(),
								this.defaultTextColor.getGreen(),
								this.defaultTextColor.getBlue());
						textStyle.setForeColor(geometryColor);
						geoText.setTextStyle(textStyle);
					}
				}
				// 使用默认GeoStyle
				if (geoStyle == null)
				{
					geoStyle = this.defaultGeoStyle;
				}
			}
			TrackingLayer trackingLayer = this.superMap.getTrackingLayer();
			if (trackingLayer != null && !geometry.isEmpty())
			{
				if (!GeometryType.GEOTEXT.equals(geometry.getType()))
				{
					// setStyle also changes the caller's geometry, not a copy.
					geometry.setStyle(geoStyle);
				}
				trackingLayer.add(geometry, "");
			}
		}

	}
	
	/**
	 * 将Java对象属性信息设置给超图Record对象
	 * 
	 * @param entity 属性信息
	 * @param recordset 要被设置属性信息的Recordset对象
	 */
	private boolean updateFieldInfo(Entity entity, Recordset recordset)
	{
		boolean isSuccess = false;
		if (entity == null || recordset == null)
		{
			return isSuccess;
		}
		else
		{
			// No names or no values counts as nothing to update and returns success; mismatched
			// lengths count as failure.
			if (entity.fieldNames == null || entity.fieldNames.length == 0
					|| entity.fieldValues == null
					|| entity.fieldValues.length == 0)
			{
				isSuccess = true;
				return isSuccess;
			}
			else if (entity.fieldNames.length != entity.fieldValues.length)
			{
				return isSuccess;
			}
			else
			{
				FieldInfos superFieldInfos = null;
				FieldInfo superFieldInfo = null;

				// 1、获取Recordset的FieldInfos
				superFieldInfos = recordset.getFieldInfos();

				if (superFieldInfos != null)
				{
					// 2、更新属性信息
					for (int i = 0; i < entity.fieldValues.length; i++)
					{
						String objectName = entity.fieldNames[i];
						if (objectName == null || objectName.length() == 0)
						{
							continue;
						}
						else
						{
							// Names starting with "sm" are system fields and are never written,
							// except SmUserID; the test ignores case, so "SMID" and "SmX" are
							// skipped as well.
							if (objectName.toLowerCase().startsWith("sm")
									&& !objectName.toLowerCase().equals(
											"smuserid"))
							{
								continue;
							}
							String objectValue = entity.fieldValues[i];
							String recordValue;
							// A field missing from the recordset only logs a warning and is
							// compared against "", so a non-empty value still goes on to
							// setFieldValue below.
							if (superFieldInfos.indexOf(objectName) != -1)
							{
								Object recordValueObject = recordset
										.getFieldValue(objectName);
								if (recordValueObject != null)
								{
									recordValue = recordValueObject.toString();
								}
								else
								{
									recordValue = "";
								}
								// superFieldInfo is declared outside the loop, so for a missing
								// field it still holds the previous field's info, or null on the
								// first pass, and the checks below use that.
								superFieldInfo = superFieldInfos
										.get(objectName);

							}
							else
							{
								Logger.warning(
										resource.getMessage(
												"MapContainer.updataFieldInfo.FieldInfo.DoesnotExist",
												objectName), LogType.FILE,
										logName);
								recordValue = "";
							}

							// recordValue is never null here, so a null input always counts as
							// changed; an input equal to the stored text is skipped without a
							// write.
							if ((objectValue == null && recordValue == null)
									|| (objectValue != null && objectValue
											.equals(recordValue)))
							{
								// 属性未发生变化
								continue;
							}
							else
							{
								if (superFieldInfo != null
										&& superFieldInfo.isRequired()
										&& objectValue == null)
								{
									Logger.warning(
											resource.getMessage(
													"MapContainer.updataFieldInfo.FieldCannotBeNull",
													superFieldInfo.getName()),
											LogType.FILE, logName);
									// Returning stops the loop, but fields already written earlier
									// in this call keep their new values; the caller decides
									// whether to update or cancel the recordset.
									return isSuccess;
								}

								if (superFieldInfo != null
										&& FieldType.TEXT
												.equals(superFieldInfo.getType())
										&& superFieldInfo
												.isZeroLengthAllowed() == false
										&& objectValue != null
										&& objectValue.length() == 0)
								{
									Logger.warning(
											resource.getMessage(
													"MapContainer.updataFieldInfo.FieldCannotBeEmpty",
													superFieldInfo.getName()),
											LogType.FILE, logName);
									return isSuccess;
								}

								// 更新属性信息之前时间类型字段特殊处理
								try
								{
									// Only date fields parse the text, using the yyyy-MM-dd
									// pattern; e.g. "2010-03-05" becomes a Date at midnight local
									// time. Any other text is passed unchanged.
									if (FieldType.DATETIME
											.equals(superFieldInfo.getType()))
									{
										if (!recordset
												.setFieldValue(
														objectName,
														(new SimpleDateFormat(
																datePattern))
																.parse(objectValue)))
										{
											Logger.warning(
													resource.getMessage(
															"MapContainer.updataFieldInfo.UpdateFieldFailed",
															new String[] {
																	objectName,
																	objectValue }),
													LogType.FILE, logName);
											return isSuccess;
										}
									}
									else
									{
										if (!recordset.setFieldValue(
												objectName, objectValue))
										{
											Logger.warning(
													resource.getMessage(
															"MapContainer.updataFieldInfo.UpdateFieldFailed",
															new String[] {
																	objectName,
																	objectValue }),
													LogType.FILE, logName);
											return isSuccess;
										}
									}
								}
								catch (Exception e)
								{
									Logger.warning(Tool.getExceptionMsg(
											resource.getMessage(
													"MapContainer.updataFieldInfo.UpdateFieldFailed",
													new String[] { objectName,
															objectValue }), e),
											LogType.FILE, logName);
									return isSuccess;
								}
							}
						}

					}
					// Success only means no field failed; skipped and unchanged fields also count.
					isSuccess = true;
					return isSuccess;
				}
				else
				{
					Logger.warning(
							resource.getMessage("MapContainer.updataFieldInfo.getFieldInfos.null"),
							LogType.FILE, logName);
					return isSuccess;
				}
			}
		}
	}
	
	/**
	 * <p>
	 * <b>Description:</b> 设置目前的地图服务实例化类的图层集合
	 * </p>
	 * @param layerCollection 地图服务实例化类的LayerCollection
	 * @return 返回新生成的SuperMap图层集合
	 * @throws Exception 如果传入的图层集合不合法或者图层集合设置失败，抛出异常
	 */
	public LayerCollection setDefaultLayerCollection(
			LayerCollection layerCollection) throws Exception
	{
		LayerCollection resultLayerCollection = null;
		
		Logger.debug(resource.getMessage("MapContainer.setDefaultLayerCollection.enter.setDefaultLayerCollection"), LogType.FILE, logName);
		
		this.imgLock.lock();
		try
		{
			Boolean isSuccess = false;
			if (!isSuccess)
			{
				// 检查layerCollection是否合法
				if (layerCollection == null || layerCollection.getCount() <= 0)
				{
					throw new Exception(
							"setDefaultLayerCollection failed: layerCollection is null"
									+ " or count of layerCollection is 0");
				}
				
				// 检查layerCollection是否是合法的SuperMap图层集合
				if (!this.checkIsSuperMapLayerCollection(layerCollection))
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "传入layerCollection图层集合名不是标准的SuperMap的LayerCollection集合");
				}
				
				// 新设置的图层集合是否是有效的图层集合
				if (layerCollection.getLayerSetting() == null
						|| !LayerSettingType.SUPERMAPCOLLECTION
								.equals(layerCollection.getLayerSetting().layerSettingType)
						|| !(layerCollection.getLayerSetting() instanceof SuperMapCollectionLayerSetting))
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "传入layerCollection图层集合类型不是LayerSettingType.SUPERMAPCOLLECTION");
				}
				
				// Throws a NullPointerException if defaultMapParam or its collection is null,
				// before the explicit check further down runs.
				this.defaultMapParam.layerCollection.getCount();

				// 原始默认地图参数的图层集合中是否有SuperMap图层集合
				LayerCollection originalSuperMapCollection = this
						.getSuperMapCollection(this.defaultMapParam.layerCollection);
				
				if (originalSuperMapCollection == null)
				{
					throw new Exception(
							"setDefaultSuperMapLayerCollection操作失败：，默认地图参数defaultMapParam中没有LayerSettingType.SUPERMAPCOLLECTION类型的图层集合");
				}
				
				// index counts only layers actually added, so skipped layers leave no gaps; e.g.
				// with 3 layers where the 2nd lacks dataset info, the result holds positions 0 and
				// 1.
				int index = 0;

				// 新生成原始默认地图参数中的SuperMap图层集合
				SuperMapCollectionLayerSetting resultSetting = new SuperMapCollectionLayerSetting();
				SuperMapCollectionLayerSetting newSetting = (SuperMapCollectionLayerSetting) layerCollection
						.getLayerSetting();
				resultSetting.serviceAddress = newSetting.serviceAddress;
				resultSetting.servicePort = newSetting.servicePort;
				resultLayerCollection = new LayerCollection(resultSetting);
				
				// 逐个处理图层集合中的图层
				for (int i = 0; i < layerCollection.getCount(); i++)
				{
					// 该位置处的新设置的图层
					Layer layer = layerCollection.get(i);
					if (layer == null)
					{
						throw new Exception("setDefaultLayerCollection failed: the layer of position " + i + " of layerCollection is null");
					}
					
					// 与该位置处的图层设置相同的原始默认地图参数的图层
					Layer originalLayer = originalSuperMapCollection.get(layer.name);
					// A layer named in the original collection must keep its original setting;
					// only its order and presence may change.
					if (originalLayer != null)
					{
						if (layer.isHavingValidDatasetInfo())
						{
							SuperMapLayerSetting cloneSetting = new SuperMapLayerSetting(
									(SuperMapLayerSetting) originalLayer.getLayerSetting());
							
							if (!cloneSetting.equals(layer.getLayerSetting()))
							{
								throw new Exception("setDefaultLayerCollection failed: layerSetting of Layer("
										+ originalLayer.name + ") of LayerCollection does not match"
										+ " the type of the same layer of defaultMapParam");
							}
							
							if (resultLayerCollection.addLayer(index, layer))
							{
								index++;
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: Adding Layer("
										+ originalLayer.name + ") to the position " + index
										+ " of result LayerCollection failed");
							}
						}
						else
						{
							// A known layer without valid dataset info is dropped with a warning
							// instead of failing the whole call.
							Logger.warning(resource
									.getMessage(
											"MapContainer.setDefaultLayerCollection.LayerNotHaveValidDatasetInfo",
											i + ""), LogType.FILE, this.logName);
						}
					}
					else
					{
						// 地图服务实例化类的SuperMap图层集合
						Layers superMapLayers = this.superMap.getLayers();
						com.torrerio.mapping.Layer superMapLayer = null;

						// 如果原始图层与该图层同名，则不增加图层
						if (layer.name != null && superMapLayers.contains(layer.name))
						{
							superMapLayer = superMapLayers.get(layer.name);
	
							// 原始图层的对应的数据集
							Dataset dataset = superMapLayer.getDataset();
							
							// 新设置图层的图层设置
							SuperMapLayerSetting superMapLayerSetting = new SuperMapLayerSetting(
									(SuperMapLayerSetting) layer.getLayerSetting());
							
							if (superMapLayerSetting.superMapLayerType != null)
							{
								// The parsed value is thrown away; only a type that cannot be
								// parsed is rejected, through the exception.
								DatasetType.parse(DatasetType.class,
										superMapLayerSetting.superMapLayerType.value());
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: type of Layer"
										+ " of LayerCollection is null");
							}
							
							if (dataset == null)
							{
								throw new Exception("setDefaultLayerCollection failed: type of Layer("
										+ layer.name + ") of LayerCollection does not match"
										+ " the type of corresponding dataset");
							}

							if (resultLayerCollection.addLayer(index, layer))
							{
								index++;
							}
							else
							{
								throw new Exception("setDefaultLayerCollection failed: Adding Layer("
										+ layer.name + ") to the position " + index
										+ " of result LayerCollection failed");
							}
						}
						else
						{
							// 新图层的图层设置，可能为新增图层
							LayerSetting layerSetting = layer.getLayerSetting();
							if (layerSetting == null || !LayerSettingType.SUPERMAP.equals(layerSetting.layerSettingType))
							{
								throw new Exception("setDefaultLayerCollection failed:图层layer.layerSetting非法");
							}
							SuperMapLayerSetting newSuperMapLayerSetting = (SuperMapLayerSetting)layerSetting;
							if (newSuperMapLayerSetting.datasetInfo == null
									|| newSuperMapLayerSetting.datasetInfo.datasetName == null
									|| newSuperMapLayerSetting.datasetInfo.datasourceName == null)
							{
								throw new Exception("setDefaultLayerCollection failed:图层layer.layerSetting.datasetInfo非法");
							}
							
							// 地图服务实例化类的SuperMap工作空间所有数据源
							Datasources superMapDatasources = this.superWorkspace.getDatasources();
							
							if (superMapDatasources != null)
							{
								//检查数据源是否存在
								if (!superMapDatasources.contains(newSuperMapLayerSetting.datasetInfo.datasourceName))
								{
									throw new Exception("setDefaultLayerCollection failed：dataSource("
											+ newSuperMapLayerSetting.datasetInfo.datasourceName
											+ ") of the layer in position " + i + " does not exists");
								}
								
								Datasource datasource = superMapDatasources
										.get(newSuperMapLayerSetting.datasetInfo.datasourceName);
								
								Datasets datasets = datasource.getDatasets();
								if (datasets != null)
								{
									//检查数据集是否存在
									if (!datasets.contains(newSuperMapLayerSetting.datasetInfo.datasetName))
									{
										throw new Exception("setDefaultLayerCollection failed：dataset("
												+ newSuperMapLayerSetting.datasetInfo.datasetName
												+ ")  of the layer in position " + i + " does not exists");
									}
									// A new layer is added to the live map, and the result holds
									// the Layer read back from it, not the one in the request.
									superMapLayer = superMapLayers.add(
											datasets.get(newSuperMapLayerSetting.datasetInfo.datasetName), true);
									
									//检查图层是否添加成功
									if (superMapLayer == null)
									{
										throw new Exception("setDefaultLayerCollection failed：layers.addDataset("
												+ newSuperMapLayerSetting.datasetInfo.datasetName + ") failed");
									}
									if (resultLayerCollection.addLayer(index, this.getLayer(superMapLayer)))
									{
										index++;
									}
									else
									{
										throw new Exception("setDefaultLayerCollection failed: Adding Layer(" + layer.name
												+ ") to the position " + index + " of result LayerCollection failed");
									}
								}
								else
								{
									throw new Exception(
											"setDefaultLayerCollection failed：datasets of Datasource("
													+ datasource.getAlias() + ") is null");
								}
							}
							else
							{
								throw new Exception(
										"setDefaultLayerCollection failed：datasources is null");
							}
						}
					}
				}
				
				// 将新生成的原始默认地图参数中的SuperMap图层集合设为原始默认地图参数的图层
				if (this.defaultMapParam != null && this.defaultMapParam.layerCollection != null)
				{
					int superMapCollectionIndex = -1;
					for (int i = 0; i < this.defaultMapParam.layerCollection.getCount(); i++)
					{
						Layer tempLayer = this.defaultMapParam.layerCollection.get(i);
						if (tempLayer != null
								&& tempLayer.getLayerSetting() != null
								&& LayerSettingType.SUPERMAPCOLLECTION
										.equals(tempLayer.getLayerSetting().layerSettingType))
						{
							superMapCollectionIndex = i;
							break;
						}
					}

					if (superMapCollectionIndex != -1)
					{
						// Replaces the first SUPERMAPCOLLECTION entry only; others are left in
						// place.
						this.defaultMapParam.layerCollection.setLayer(superMapCollectionIndex,
								resultLayerCollection);
					}
					else
					{
						this.defaultMapParam.layerCollection.addLayer(
								this.defaultMapParam.layerCollection.getCount(),
								resultLayerCollection);
					}
				}
				else
				{
					throw new Exception("setDefaultSuperMapLayerCollection操作失败："
							+ "默认地图参数defaultMapParam或者默认地图参数的图层集合defaultMapParam.layerCollection为空");
				}
			}
		}
		finally
		{
			this.imgLock.unlock();
		}
		Logger.debug(
				resource.getMessage("MapContainer.setDefaultLayerCollection.exit.setDefaultLayerCollection"),
				LogType.FILE, logName);
		return resultLayerCollection;

	}

	/**
	 * <p><b>Description:</b> 获得原始默认地图参数 </p>
	 * @return 返回原始默认地图参数的拷贝对象
	 */
	public MapParam getOriginalDefaultMapParam( )
	{
		// Returns a copy so callers cannot change the stored original parameters.
		return new MapParam(this.originalDefaultMapParam);
	}
	
	/**
	 * 检验FieldInfo是否可以在生成新字段或更新字段的时候添加
	 * 
	 * @param fieldInfo FieldInfo对象
	 * @return 如果可以使用，返回true；否则返回false
	 */
	private boolean checkFieldInfo(FieldInfo fieldInfo)
	{
		boolean isSuccess = false;
		if (fieldInfo != null)
		{
			FieldType type = fieldInfo.getType();
			if (FieldType.BOOLEAN.equals(type) || FieldType.BYTE.equals(type)
					|| FieldType.LONGBINARY.equals(type))
			{
				isSuccess = false;
			}
			else
			{
				// Allowed are all non-"SM" names plus a fixed list of system fields; other "SM"
				// fields are rejected. Boolean, byte and long binary types are always rejected.
				// getName must not return null.
				String fieldName = fieldInfo.getName().toUpperCase();
				if (!fieldName.startsWith("SM")
						|| fieldName.equals("SMID")
						|| fieldName.equals("SMX")
						|| fieldName.equals("SMY")
						|| fieldName.equals("SMUSERID")
						|| fieldName.equals("SMLENGTH")
						|| fieldName.equals("SMAREA") || fieldName
							.equals("SMPERIMETER"))
				{
					isSuccess = true;
				}
			}
		}
		return isSuccess;
	}
	
	/**
	 * 判断数据集的类型，是否是矢量类型
	 * 
	 * @param dataset 数据集
	 * @return 如果是矢量类型，返回true；否则返回false
	 */
	private boolean isVector(Dataset dataset)
	{
		boolean isSuccess = false;
		// A null dataset throws. Every type not listed here, such as grid or image types, counts
		// as not vector.
		DatasetType datasetType = dataset.getType();
		if (DatasetType.POINT.equals(datasetType)
				|| DatasetType.LINE.equals(datasetType)
				|| DatasetType.REGION.equals(datasetType)
				|| DatasetType.TEXT.equals(datasetType)
				|| DatasetType.NETWORK.equals(datasetType)
				|| DatasetType.LINEM.equals(datasetType)
				|| DatasetType.CAD.equals(datasetType)
				|| DatasetType.TABULAR.equals(datasetType))
		{
			isSuccess = true;
		}
		return isSuccess;
	}

	/**
	 * 检查图层集合是否为标准的SuperMap的LayerCollection集合
	 * @param layerCollection 图层集合
	 * @return 如果图层集合为标准的SuperMap的LayerCollection集合，返回true，否则返回false;
	 */
	protected boolean checkIsSuperMapLayerCollection(
		LayerCollection layerCollection)
	{
		boolean isSuccess = true;
		// 检查layerCollection是否是合法的SuperMap图层集合
		if (layerCollection != null)
		{
			for (int i = 0; i < layerCollection.getCount(); i++)
			{
				Layer tempLayer = layerCollection.get(i);
				// Any nested collection makes the collection non-standard; null entries are
				// ignored. A null collection counts as standard.
				if (tempLayer != null && tempLayer instanceof LayerCollection)
				{
					isSuccess = false;
					break;
				}
			}
		}
		
		return isSuccess;
	}
	
	/**
	 * 检查传入的地图参数的合法性，不合法的部分用默认地图参数补齐并输出信息
	 * 
	 * @param mapParam 地图参数
	 * @return 补齐后的地图参数
	 */
	protected MapParam standardizeMapParam(MapParam mapParam)
	{
		if (mapParam == null)
		{
			Logger.info(resource.getMessage("MapContainer.standardizeMapParam.MapParam.null"),
					LogType.FILE, logName);
			mapParam = new MapParam(this.defaultMapParam);
		}

		if (mapParam.viewer == null || mapParam.viewer.getWidth() <= 0
				|| mapParam.viewer.getHeight() <= 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewer.illegal"),
					LogType.FILE, logName);
			mapParam.viewer = new Rect(this.defaultMapParam.viewer);
		}

		if (mapParam.viewBounds == null || mapParam.viewBounds.getWidth() <= 0
				|| mapParam.viewBounds.getHeight() <= 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewBounds.illegal"),
					LogType.FILE, logName);
			mapParam.viewBounds = new Rect2D(this.defaultMapParam.viewBounds);
		}

		if (mapParam.mapBounds == null)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.viewBouds.null"),
					LogType.FILE, logName);
			mapParam.mapBounds = new Rect2D(this.defaultMapParam.mapBounds);
		}

		if (mapParam.layerCollection == null
				|| mapParam.layerCollection.getCount() == 0)
		{
			Logger.info(
					resource.getMessage("MapContainer.standardizeMapParam.MapParam.layerCollection.null"),
					LogType.FILE, logName);
			mapParam.layerCollection = new LayerCollection(
					this.defaultMapParam.layerCollection);
		}

		return mapParam;
	}

	/**
	 * 获取SuperMap图层集合
	 * 
	 * @param layerCollection 图层集合
	 * @return 返回layerCollection中LayerSettingType为SUPERMAPCOLLECTION的LayerCollection
	 */
	protected LayerCollection getSuperMapCollection(LayerCollection layerCollection)
	{
		LayerCollection superMapCollection = null;
		// 检查layerCollection是否是合法的SuperMap图层集合
		if (layerCollection != null)
		{
			int count = layerCollection.getCount();
			for (int i = 0; i < count; i++)
			{
				Layer tempLayer = layerCollection.get(i);
				// getLayerSetting must not return null for a nested collection, or this throws.
				if (tempLayer != null && tempLayer instanceof LayerCollection
						&& LayerSettingType.SUPERMAPCOLLECTION
								.equals(tempLayer.getLayerSetting().layerSettingType))
				{
					superMapCollection = (LayerCollection) tempLayer;
					break;
				}
			}
		}
		return superMapCollection;
	}

	/**
	 * 获取网络数据集的点数据集
	 * @param superMapDatasets 数据集集合
	 * @param nodeDatasetName 网络数据集的结点数据集的名称
	 * @return 返回对应的网络的结点数据集
	 */
	private Dataset getNetworkPointDataset(Datasets superMapDatasets, String nodeDatasetName)
	{
		DatasetVector pointDataset = null;
		if (superMapDatasets != null && nodeDatasetName != null
				&& !superMapDatasets.contains(nodeDatasetName))
		{
			// lastIndexOf does not require "_Node" at the end, so "A_Node_1" looks for a network
			// named "A".
			int index = nodeDatasetName.lastIndexOf("_Node");
			if (index != -1)
			{
				// 该网络数据集
				Dataset networkDatasource = superMapDatasets.get(nodeDatasetName
						.substring(0, index));
				if (networkDatasource != null
						&& DatasetType.NETWORK.equals(networkDatasource.getType()))
				{
					if (networkDatasource instanceof DatasetVector)
					{
						pointDataset = ((DatasetVector) networkDatasource).getChildDataset();
					}
				}
			}
		}
		return pointDataset;
	}

	public String customInvoke(String value) throws Exception {
		throw new UnsupportedOperationException();
	}
}
