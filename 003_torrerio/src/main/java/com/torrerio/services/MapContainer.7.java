package com.torrerio.services;
import com.torrerio.data.Datasets;
import com.torrerio.data.FillGradientMode;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.Rectangle2D;
import com.torrerio.data.TextStyle;
import com.torrerio.data.Unit;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.DatasetType;
import com.torrerio.services.commontypes.JoinItem;
import com.torrerio.services.commontypes.JoinType;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.MapCoordsSys;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.PJCoordSysType;
import com.torrerio.services.commontypes.Point;
import com.torrerio.services.commontypes.Point2D;
import com.torrerio.services.commontypes.Rect;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.Style;
import com.torrerio.services.commontypes.SuperMapCollectionLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.commontypes.SuperMapLayerType;
import com.torrerio.services.commontypes.TextAlignment;
import com.torrerio.services.commontypes.Units;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;

public class MapContainer {
    //地图属性
    protected Map superMap = null;
    /**
     * Passed to MapParam.rectify as the reference parameter whenever the view is rectified.
     */
    protected MapParam defaultMapParam = null;
    /**
     * Log target name passed to every Logger call in this class.
     */
    protected String logName = null;

   private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    /**
     * 获取地图当前的状态
     *
     * @param mapParam MapParam
     * @return MapParam
     */
    protected MapParam getMapStatus(MapParam mapParam) {
        // With no input, the state is built from the live map, so the rectify step below works on
        // the map's own center, scale and view bounds.
        if (null == mapParam) {
            mapParam = new MapParam();
            if (null != superMap) {
                mapParam.mapName = superMap.getName();
                mapParam.center = new Point2D(superMap.getCenter().getX(), superMap.getCenter().getY());
                mapParam.mapScale = superMap.getScale();
                Rectangle2D rect = superMap.getViewBounds();
                mapParam.viewBounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
            }
        }

        // Without a map, the parameter is returned as it came in, or as the empty one just
        // created, with no rectify and no layers.
        if (null != superMap) {
            try {
                if (null == mapParam.rectifyType) {
                    // A center with a scale above 1e-10 takes priority over view bounds; a scale
                    // of zero or a tiny float residue counts as unset, so the view bounds are used
                    // instead.
                    if (null != mapParam.center && mapParam.mapScale > Math.pow(10, -10)) {
                        mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYCENTERANDMAPSCALE);
                    } else if (null != mapParam.viewBounds && mapParam.viewBounds.isValid()) {
                        mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
                    } else {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.rectifytype.null"), LogType.FILE,
                                logName);
                    }
                } else if (mapParam.rectifyType.equals(MapParam.RectifyType.BYCENTERANDMAPSCALE)) {
                    mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYCENTERANDMAPSCALE);
                } else if (null != mapParam.viewBounds && mapParam.viewBounds.isValid()) {
                    mapParam.rectify(defaultMapParam, MapParam.RectifyType.BYVIEWBOUNDS);
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getMapStatus.viewBounds.invalid",
                            mapParam.viewBounds == null ? null : mapParam.viewBounds.toString()),
                            LogType.FILE, logName);
                }

                // The viewer rectangle starts at the default Point and spans the image size in
                // whole pixels; fractional sizes are truncated by the int cast.
                mapParam.viewer = new Rect(new Point(), new Point((int) superMap.getImageSize().getWidth(),
                        (int) superMap.getImageSize().getHeight()));
                Rectangle2D rect = superMap.getBounds();
                mapParam.mapBounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
                // Only the RGB parts of the background fill colors are kept; alpha is dropped.
                java.awt.Color color = superMap.getBackgroundStyle().getFillBackColor();
                mapParam.option.bgColor = new Color(color.getRed(), color.getGreen(), color.getBlue());
                java.awt.Color color_fg = superMap.getBackgroundStyle().getFillForeColor();
                mapParam.option.fgColor = new Color(color_fg.getRed(), color_fg.getGreen(), color_fg.getBlue());
                if (null == mapParam.coordsSys) {
                    mapParam.coordsSys = new MapCoordsSys();
                }

                PrjCoordSys prjCoordSys = this.superMap.getPrjCoordSys();
                if (null != prjCoordSys) {
                    PrjCoordSysType prjCoordSysType = prjCoordSys.getType();
                    if (null != prjCoordSysType) {
                        // Projection and unit names are mapped by enum constant name. A name with
                        // no service-side match leaves the previous coordsSys values in place and
                        // only logs.
                        com.torrerio.services.commontypes.Enum pJCoordSysType = PJCoordSysType.parse(PJCoordSysType.class, prjCoordSysType.name());
                        if (null != pJCoordSysType) {
                            mapParam.coordsSys.pJCoordSysType = (PJCoordSysType) pJCoordSysType;
                            Unit unit = prjCoordSys.getCoordUnit();
                            com.torrerio.services.commontypes.Enum coordUnits = Units.parse(Units.class, unit.name());
                            if (null != coordUnits) {
                                mapParam.coordsSys.coordUnits = (Units) coordUnits;
                            } else {
                                String[] params = new String[2];
                                params[0] = superMap.getName();
                                params[1] = unit.name();
                                Logger.warning(resource.getMessage(
                                        "MapContainer.getMapStatus.notSupport.coordinate", params), LogType.FILE, logName);
                            }
                        } else {
                            Logger.warning(resource.getMessage("MapContainer.getMapStatus.notSupport.projection",
                                    superMap.getName()), LogType.FILE, logName);
                        }
                    } else {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.projection.null",
                                superMap.getName()), LogType.FILE, logName);
                    }
                } else {
                    Logger.warning(
                            resource.getMessage("MapContainer.getMapStatus.current.projection.null",
                                    superMap.getName()), LogType.FILE, logName);
                }

                // 设置LayerCollection
                LayerCollection superColl = getLayers(mapParam);
                // -1 means no SuperMap collection was found in the caller's layer list.
                int index = -1;
                if (null != mapParam.layerCollection) {
                    int count = mapParam.layerCollection.getCount();
                    for (int i = 0; i < count; i++) {
                        Layer l = mapParam.layerCollection.get(i);
                        if (null != l && l instanceof LayerCollection) {// 找
                                                                        // LayerSetting
                                                                        // 为
                                                                        // LayerSettingSuperMapCollection
                                                                        // 的
                            if (null != l.getLayerSetting()
                                    && LayerSettingType.SUPERMAPCOLLECTION.equals(l.getLayerSetting().layerSettingType)) {
                                index = i;
                                break;
                            }
                        }
                    }
                    // Only the first layer collection whose setting type is SUPERMAPCOLLECTION is
                    // taken; any later ones are left untouched.
                    if (index != -1) {
                        // Replaces the existing SuperMap collection in place, so any non-SuperMap
                        // layers before or after it keep their positions in the caller's list.
                        mapParam.layerCollection.setLayer(index, superColl);
                    } else {
                    	Logger.debug(resource.getMessage("MapContainer.getMapStatus.mapParam.notContain.supermapcollection"),LogType.FILE,logName);
                        // Appends at the current count, so the caller's other layers stay ahead of
                        // the SuperMap collection.
                        if (!mapParam.layerCollection.addLayer(mapParam.layerCollection.getCount(), superColl)) {
                            Logger.warning(resource.getMessage("MapContainer.getMapStatus.setCollection.fail"),
                                    LogType.FILE, logName);
                        }
                    }
                } else {
                	Logger.debug(resource.getMessage("MapContainer.getMapStatus.mapParam.layerCollection.null"),LogType.FILE,logName);
                    mapParam.layerCollection = new LayerCollection();
                    if (!mapParam.layerCollection.addLayer(0, superColl)) {
                        Logger.warning(resource.getMessage("MapContainer.getMapStatus.getMapStatus.setSupermapcollection.fail"),
                                LogType.FILE, logName);
                    }
                }
            } catch (Exception e) {
                Logger.warning(Tool.getExceptionMsg(resource.getMessage("MapContainer.getMapStatus.getMapStatus.exception"),
                        e), LogType.FILE, logName);
            }
        }
        return mapParam;
    }

    /**
     * 获取该LayerCollection当前的信息
     *
     * @param mapParam MapParam
     * @return LayerCollection
     */
    protected LayerCollection getLayers(MapParam mapParam) {
        // Always assigned on both branches below before it is returned.
        LayerCollection lyrs;
        // Counts the layers actually added, so a failed add leaves no gap in the positions.
        int index = 0;

        if (null != mapParam && null != getSuperMapCollection(mapParam.layerCollection)) {

            LayerCollection collection = getSuperMapCollection(mapParam.layerCollection);
            lyrs = new LayerCollection(collection);
            // Copies the template's setting and identity but drops its children, which are rebuilt
            // below from the live map.
            lyrs.clearAllLayers();
            SuperMapCollectionLayerSetting layerSetting = (SuperMapCollectionLayerSetting) lyrs.getLayerSetting();
            layerSetting.mapName = superMap.getName();
            
            Layers layers = superMap.getLayers();
            for (int i = 0; i < collection.getCount(); i++) {// 以mapParam中的图层数为准
                Layer layerSetter = collection.get(i);
                if (null != layerSetter) {
                    com.torrerio.mapping.Layer layer = layers.get(layerSetter.name);

                    // When the name is missing from the map or the layer kind does not match, the
                    // caller's own layer is kept in the result with its dataset info cleared. It
                    // is not dropped.
                    if (null != layer && isLayerMatchingObjectsLayer(layerSetter, layer)) {

                        if (!lyrs.addLayer(index, getLayer(layer))) {
                            Logger.warning(resource.getMessage("MapContainer.getLayers.addLayer.failed",
                                    layer.getName()), LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    } else {
                        // 如果MapParam中的图层不存在,则datasetInfo设置为空
                        ((SuperMapLayerSetting) layerSetter.getLayerSetting()).datasetInfo = null;
                        if (!lyrs.addLayer(index, layerSetter)) {
                            Logger.warning(
                                    resource.getMessage("MapContainer.getLayers.addLayer.failed", layerSetter.name),
                                    LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    }
                } else {
                    // A null entry in the caller's collection is logged and skipped, so the result
                    // can be shorter than the input.
                    Logger.warning(resource.getMessage("MapContainer.getLayers.getLayer.exception", i + ""), LogType.FILE, logName);
                }
            }
        } else {
            SuperMapCollectionLayerSetting settingCollecticon = new SuperMapCollectionLayerSetting();
            settingCollecticon.mapName = superMap.getName();
            lyrs = new LayerCollection(settingCollecticon);
            lyrs.name = superMap.getName();
            lyrs.caption = superMap.getName();
            Layers layers = superMap.getLayers();
            for (int i = 0; i < layers.getCount(); i++) {
                com.torrerio.mapping.Layer layer = layers.get(i);
                if (null != layer) {
                    Layer l = getLayer(layer);
                    if (null != l) {
                        if (!lyrs.addLayer(index, l)) {
                            Logger.warning(resource.getMessage("MapContainer.getLayers.addLayer.failed", layer.getName()),
                                    LogType.FILE, logName);
                        } else {
                            index++;
                        }
                    }
                } else {
                    Logger.warning(resource.getMessage("MapContainer.getLayers.smLayer.null", i + ""), LogType.FILE, logName);
                }
            }
        }
        return lyrs;
    }

    /**
     * 获取该图层当前的信息
     *
     * @param smLayer com.torrerio.mapping.Layer
     * @return Layer
     */
    protected Layer getLayer(com.torrerio.mapping.Layer smLayer) {
        Layer layer = null;
        if (null != smLayer) {
            // 设置数据集
            com.torrerio.data.Dataset smDataset = smLayer.getDataset();

            SuperMapLayerSetting setting = null;
            // When an additional setting exists, the theme is not read at all.
            LayerSetting additionalSetting = smLayer.getAdditionalSetting();
            if (additionalSetting != null) {
                setting = new SuperMapLayerSetting();
                com.torrerio.mapping.LayerSettingType smType = additionalSetting.getType();
                if (null != smType) {
                    com.torrerio.services.commontypes.Enum superMapLayerType = SuperMapLayerType.parse(SuperMapLayerType.class, smType.name());
                    if (null != superMapLayerType) {
                        setting.superMapLayerType = (SuperMapLayerType) superMapLayerType;
                    }
                    // Only the style is copied for vector layers. Image and grid layers copy their
                    // raster display values instead.
                    if (com.torrerio.mapping.LayerSettingType.VECTOR.equals(smType)) {
                        LayerSettingVector vector = (LayerSettingVector) additionalSetting;
                        if (null != vector) {
                            GeoStyle geoStyle = vector.getStyle();
                            if (null != geoStyle) {
                                setting.style = getStyle(geoStyle);
                            }
                        }
                    } else if (com.torrerio.mapping.LayerSettingType.IMAGE.equals(smType)) {
                        LayerSettingImage image = (LayerSettingImage) additionalSetting;
                        int opaqueRate = image.getOpaqueRate();
                        int contrast = image.getContrast();
                        int brightness = image.getBrightness();
                        setting.opaqueRate = opaqueRate;
                        setting.contrast = contrast;
                        setting.brightness = brightness;
                        setting.transparent = image.isTransparent();
                        // 设置透明色
                        if (null != image.getTransparentColor()) {
                            setting.transparentColor = com.torrerio.services.commontypes.Color
                                    .sysColorToServicesColor(image.getTransparentColor());
                        }
                    } else if (com.torrerio.mapping.LayerSettingType.GRID.equals(smType)) {
                        LayerSettingGrid grid = (LayerSettingGrid) additionalSetting;
                        setting.specialValueTransparent = grid.isSpecialValueTransparent();
                        setting.opaqueRate = grid.getOpaqueRate();
                        java.awt.Color awtColor = grid.getSpecialValueColor();
                        setting.specialValueColor = new com.torrerio.services.commontypes.Color(awtColor.getRed(),
                                awtColor.getGreen(), awtColor.getBlue());
                    }
                }
            } else {
                // 设置专题图
                com.torrerio.mapping.Theme smtheme = smLayer.getTheme();
                if (null != smtheme) {
                    com.torrerio.services.commontypes.Theme theme = getTheme(smtheme);
                    if (null != theme) {
                        // The theme is wrapped around a fresh empty setting, so no vector, image
                        // or grid values are carried over.
                        setting = new SuperMapLayerSetting(theme, new SuperMapLayerSetting());
                    }
                } else {
                	Logger.warning(resource.getMessage("MapContainer.getLayer.getTheme.null", smLayer.getName()), LogType.FILE, logName);
                }
            }
            // 若无类型（smTheme 和 additionSetting都未设置）
            if (setting == null) {
                setting = new SuperMapLayerSetting();
            }
            layer = new Layer(setting);
            if (null != smDataset) {
                DatasetInfo datasetInfo = new DatasetInfo();
                datasetInfo.datasetName = smDataset.getName();
                if (null != smDataset.getDatasource()) {
                    datasetInfo.datasourceName = smDataset.getDatasource().getAlias();
                }
                com.torrerio.services.commontypes.Enum datasetType = DatasetType.parse(
                        com.torrerio.services.commontypes.DatasetType.class, smDataset.getType().name());
                if (datasetType != null) {
                    Datasets datasets = smDataset.getDatasource().getDatasets();
                    // Point datasets with a network-point counterpart in the same datasource are
                    // reported as NETWORKPOINT rather than POINT.
                    if (datasetType.equals(DatasetType.POINT)
                            && getNetworkPointDataset(datasets, smDataset.getName()) != null) {
                        datasetInfo.datasetType = DatasetType.NETWORKPOINT;
                    } else {
                        datasetInfo.datasetType = (DatasetType) datasetType;
                    }
                } else {
                    // Dataset types with no service-side equivalent are reported as UNDEFINED
                    // rather than left null.
                    datasetInfo.datasetType = DatasetType.UNDEFINED;
                }

                Rectangle2D rect = smDataset.getBounds();
                if (null != rect) {
                    datasetInfo.bounds = new Rect2D(rect.getLeft(), rect.getBottom(), rect.getRight(), rect.getTop());
                }
                setting.datasetInfo = datasetInfo;

                // Display filters and join items are read only for vector datasets.
                if (isVector(smDataset)) {
                    com.torrerio.data.QueryParameter smfilter = smLayer.getDisplayFilter();
                    if (null != smfilter) {

                        layer.displayFilter = smfilter.getAttributeFilter();
                        JoinItems smjoinItems = smfilter.getJoinItems();
                        if (null != smjoinItems && smjoinItems.getCount() > 0) {
                            int joinItemCount = smjoinItems.getCount();
                            // The array has one slot per join item. Each slot is created even when
                            // its source item is null, so the array never holds nulls.
                            setting.joinItems = new JoinItem[joinItemCount];
                            for (int i = 0; i < joinItemCount; i++) {
                                setting.joinItems[i] = new JoinItem();
                                com.torrerio.data.JoinItem smJoinItem = smjoinItems.get(i);
                                if (null != smJoinItem) {
                                    setting.joinItems[i].foreignTableName = smJoinItem.getForeignTable();
                                    setting.joinItems[i].joinFilter = smJoinItem.getJoinFilter();
                                    if (null != smJoinItem.getJoinType()) {
                                        com.torrerio.services.commontypes.Enum ct = JoinType.parse(
                                                com.torrerio.services.commontypes.JoinType.class, smJoinItem
                                                        .getJoinType().name());
                                        if (null != ct) {
                                            setting.joinItems[i].joinType = (JoinType) ct;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Logger.warning(resource.getMessage("MapContainer.getLayer.getDataset.null", smLayer.getName()), LogType.FILE, logName);
            }
            // These general properties are set whether or not a dataset is attached.
            layer.name = smLayer.getName();
            layer.caption = smLayer.getCaption();
            layer.maxScale = smLayer.getMaxVisibleScale();
            layer.minScale = smLayer.getMinVisibleScale();
            layer.queryable = smLayer.isSelectable();
            layer.visible = smLayer.isVisible();
            layer.description = smLayer.getDescription();
            layer.isSymbolScalable = smLayer.isSymbolScalable();
            layer.minVisibleGeometrySize = smLayer.getMinVisibleGeometrySize();
            layer.symbolScale = smLayer.getSymbolScale();
        } else {
            Logger.warning(resource.getMessage("MapContainer.getLayer.smLayer.null"), LogType.FILE, logName);
        }
        return layer;
    }

    /**
     * 将Style 转换成GeoStyle
     *
     * @param style Style
     * @return GeoStyle
     */
    private GeoStyle getGeoStyle(Style style) {
        GeoStyle geoStyle = new GeoStyle();
        if (null != style) {
            if (null != style.lineColor) {
                geoStyle.setLineColor(new java.awt.Color(style.lineColor.getRed(), style.lineColor.getGreen(),
                        style.lineColor.getBlue()));
            }
            geoStyle.setMarkerAngle(style.markerAngle);
            // A size of 0 is still applied, while line width needs to be strictly positive.
            if (style.markerSize >= 0) {
                geoStyle.setMarkerSize(style.markerSize);
            }
            if (style.markerSymbolID >= 0) {
                geoStyle.setMarkerSymbolID(style.markerSymbolID);
            }
            if (style.lineSymbolID >= 0) {
                geoStyle.setLineSymbolID(style.lineSymbolID);
            }
            if (style.lineWidth > 0) {
                geoStyle.setLineWidth(style.lineWidth);
            }
            if (null != style.fillBackColor) {
                geoStyle.setFillBackColor(new java.awt.Color(style.fillBackColor.getRed(), style.fillBackColor.getGreen(),
                        style.fillBackColor.getBlue()));
            }
            geoStyle.setFillBackOpaque(style.fillBackOpaque);
            if (null != style.fillForeColor) {
                geoStyle.setFillForeColor(new java.awt.Color(style.fillForeColor.getRed(), style.fillForeColor
                        .getGreen(), style.fillForeColor.getBlue()));
            }
            if (style.fillSymbolID >= 0) {
                geoStyle.setFillSymbolID(style.fillSymbolID);
            }
            geoStyle.setFillGradientAngle(style.fillGradientAngle);
            geoStyle.setFillGradientOffsetRatioX(style.fillGradientOffsetRatioX);
            geoStyle.setFillGradientOffsetRatioY(style.fillGradientOffsetRatioY);
            // A missing or unrecognised gradient mode becomes NONE, so the GeoStyle always has a
            // mode set.
            if (null != style.fillGradientMode) {
                com.torrerio.data.Enum fillGradientMode = FillGradientMode.parse(FillGradientMode.class, style.fillGradientMode.value());
                if (null != fillGradientMode) {
                    geoStyle.setFillGradientMode((FillGradientMode) fillGradientMode);
                } else {
                    geoStyle.setFillGradientMode(FillGradientMode.NONE);
                }
            } else {
                geoStyle.setFillGradientMode(FillGradientMode.NONE);
            }
            geoStyle.setFillOpaqueRate(style.fillOpaqueRate);
        }
        return geoStyle;
    }

    /**
     * 将 GeoStyle 转换成 Style
     *
     * @param style GeoStyle
     * @return Style
     */
    private Style getStyle(GeoStyle style) {
        Style smStyle = new Style();
        if (null != style) {
            java.awt.Color lineColor = style.getLineColor();
            smStyle.lineColor = new Color(lineColor.getRed(), lineColor.getGreen(), lineColor.getBlue());
            smStyle.markerAngle = style.getMarkerAngle();
            smStyle.markerSize = style.getMarkerSize();
            smStyle.markerSymbolID = style.getMarkerSymbolID();
            smStyle.lineSymbolID = style.getLineSymbolID();
            smStyle.lineWidth = style.getLineWidth();
            java.awt.Color fillBackColor = style.getFillBackColor();
            smStyle.fillBackColor = new Color(fillBackColor.getRed(), fillBackColor.getGreen(), fillBackColor
                    .getBlue());
            smStyle.fillBackOpaque = style.getFillBackOpaque();
            java.awt.Color fillForeColor = style.getFillForeColor();
            smStyle.fillForeColor = new Color(fillForeColor.getRed(), fillForeColor.getGreen(), fillForeColor.getBlue());
            smStyle.fillSymbolID = style.getFillSymbolID();
            smStyle.fillGradientAngle = style.getFillGradientAngle();
            smStyle.fillGradientOffsetRatioX = style.getFillGradientOffsetRatioX();
            smStyle.fillGradientOffsetRatioY = style.getFillGradientOffsetRatioY();
            // The gradient mode is matched by its value rather than its name. An unknown value
            // becomes NONE.
            com.torrerio.services.commontypes.Enum fillGradientMode = com.torrerio.services.commontypes.FillGradientMode.parse(
                    com.torrerio.services.commontypes.FillGradientMode.class, style.getFillGradientMode().value());
            if (null != fillGradientMode) {
                smStyle.fillGradientMode = (com.torrerio.services.commontypes.FillGradientMode) fillGradientMode;
            } else {
                smStyle.fillGradientMode = com.torrerio.services.commontypes.FillGradientMode.NONE;
            }
            smStyle.fillOpaqueRate = style.getFillOpaqueRate();
        }
        return smStyle;
    }

    
    /**
     * 将 com.torrerio.data.TextStyle 转换成服务端的 TextStyle
     *
     * @param style com.torrerio.data.TextStyle
     * @return com.torrerio.services.commontypes.TextStyle
     */
    private com.torrerio.services.commontypes.TextStyle getTextStyle(TextStyle style) {
        com.torrerio.services.commontypes.TextStyle textStyle = new com.torrerio.services.commontypes.TextStyle();
        if (null != style) {
            com.torrerio.services.commontypes.Enum alignment = TextAlignment.parse(TextAlignment.class, style.getAlignment().name());
            // An alignment with no service-side match leaves the default alignment in place.
            if (null != alignment) {
                textStyle.align = (TextAlignment) alignment;
            }
            java.awt.Color bgcolor = style.getBackColor();
            // Colors keep only red, green and blue, so alpha is dropped.
            textStyle.bgColor = new Color(bgcolor.getRed(), bgcolor.getGreen(), bgcolor.getBlue());
            textStyle.bold = style.getBold();
            java.awt.Color color = style.getForeColor();
            textStyle.color = new Color(color.getRed(), color.getGreen(), color.getBlue());
            textStyle.fixedSize = style.isSizeFixed();
            textStyle.fontHeight = style.getFontHeight();
            textStyle.fontName = style.getFontName();
            textStyle.fontWidth = style.getFontWidth();
            textStyle.italic = style.getItalic();
            textStyle.outline = style.getOutline();
            textStyle.rotation = style.getRotation();
            textStyle.shadow = style.getShadow();
            textStyle.stroke = style.getStrikeout();
            textStyle.transparent = style.getBackOpaque();
            textStyle.underline = style.getUnderline();
            textStyle.fontWeight = style.getWeight();
        }
        return textStyle;
    }

}
