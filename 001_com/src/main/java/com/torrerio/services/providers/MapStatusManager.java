/*
 * Keeps a rendering Map in step with request parameters. updateStatus takes a MapParameter and
 * pushes DPI, scales, view position and other map-wide settings through a MapUpdater. It then
 * walks the requested layer tree, adding layers the map lacks and reordering and updating the ones
 * it has, and returns a fresh MapParameter built from the stored status. Static helpers convert
 * request-side layer, theme, join and filter objects into the mapping library's types, either when
 * a layer is created (addLayer, its type-specific helpers, convertTheme) or when an existing layer
 * is patched (updateUgoLayer, applyCommonLayerProperties, applyThemeSettings). Instance state
 * carries over between calls: the previous request decides whether map-wide settings are
 * reapplied, and the names of added layers let resetLayer remove them.
 */
package com.torrerio.services.providers;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.ColorGradientType;
import com.torrerio.data.ColorSpaceType;
import com.torrerio.data.Colors;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetMosaic;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.FieldInfos;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.JoinType;
import com.torrerio.data.MemRecordset;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Workspace;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.FieldValuesDisplayMode;
import com.torrerio.mapping.GridSetting;
import com.torrerio.mapping.GridType;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerGroup;
import com.torrerio.mapping.LayerHeatmap;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.RangeMode;
import com.torrerio.mapping.ThemeCustom;
import com.torrerio.mapping.ThemeDotDensity;
import com.torrerio.mapping.ThemeGraduatedSymbol;
import com.torrerio.mapping.ThemeGraph;
import com.torrerio.mapping.ThemeGridRange;
import com.torrerio.mapping.ThemeGridUnique;
import com.torrerio.mapping.ThemeLabel;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.FieldValuesDisplayFilter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.JoinItem;
import com.torrerio.services.components.commontypes.LayerCollection;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.Theme;
import com.torrerio.services.components.commontypes.ThemeRange;
import com.torrerio.services.components.commontypes.ThemeType;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCHeatmapLayer;
import com.torrerio.services.components.commontypes.UGCImageLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCMapLayer;
import com.torrerio.services.components.commontypes.UGCMosaicImageLayer;
import com.torrerio.services.components.commontypes.UGCMosaicLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;
import com.torrerio.services.providers.resource.UGCMapProviderResource;
import com.torrerio.services.providers.util.ColorUtil;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.providers.util.GTLayerConversion;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.awt.Color;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.cal10n.LocLogger;

/**
 * 地图状态管理类。 可以通过MapStatusManager进行地图图层的删除和图层修改操作。
 *
 */
public class MapStatusManager {


    /**
     * Message bundle shared with the logger below. The logger writes under the UGCMapProvider
     * class and resolves the UGCMapProviderResource keys used in the warnings of this class.
     */
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.UGCMapProviderResource");
    private static LocLogger logger = LogUtil.getLocLogger(UGCMapProvider.class, resourceManager);
    //保存当前MapStatusManager的状态，正确的状态
    protected MapParameter iServerStatus;
    /**
     * Request from the last updateStatus that ran to the end. Its map-status hash is compared with
     * the next request's to decide whether the map-wide settings block runs again; null forces
     * that block to run.
     */
    private MapParameter lastMapParameter;
    /**
     * Map given at construction. setDefaultMapParameter builds a new MapUpdater around this same
     * object.
     */
    protected Map ugoStatus;
    protected String mapName;
    /**
     * Baseline used by resetLayer to restore DPI, and by updateStatus to restore bounds when
     * dynamic projection is off.
     */
    private MapParameter defaultMapParameter;
    /**
     * Every change to the map goes through this updater. setDefaultMapParameter replaces it, so
     * callers should not keep their own reference across that call.
     */
    protected MapUpdater mapObj;
    /**
     * Searched by addLayerToMap for the datasource and dataset a new layer needs.
     */
    private Workspace workspace;

    //已经添加到Map中的Layer
    private Set<String> addedLayerNames = new HashSet<>();

    /**
     * Leaves every field except addedLayerNames null, so a subclass using it must set ugoStatus,
     * iServerStatus and mapObj itself before calling the instance methods.
     */
    protected MapStatusManager() {
    }

    /**
     * Builds two separate MapParameter objects from the argument: one kept as the default baseline
     * and one as the live status given to the updater. The map name is read once, here.
     */
    public MapStatusManager(Map ugoMapStatus, MapParameter iServerMapStatus) {
        this.ugoStatus = ugoMapStatus;
        this.defaultMapParameter = new MapParameter(iServerMapStatus);
        this.iServerStatus = new MapParameter(defaultMapParameter);
        mapObj = new MapUpdater(this.iServerStatus, ugoStatus);
        this.mapName = ugoStatus.getName();
        this.workspace = ugoMapStatus.getWorkspace();
    }

    /**
     * 添加热力图图层
     *
     * @param layer
     * @param mapObj
     * @param ugoWorkspace
     * @return 添加的热力图图层
     */
    protected static Layer addHeatmapLayer(UGCHeatmapLayer layer, Map mapObj, Workspace ugoWorkspace) {
        LayerHeatmap hl = null;
        FieldInfos fieldinfos = new FieldInfos();
        // Inline geometries take priority. When any are present, the dataset named in datasetInfo
        // is not looked at.
        if (layer.geometries != null && layer.geometries.length > 0) {
            // The recordset is built on an empty FieldInfos, so it carries the geometries only.
            MemRecordset rs = new MemRecordset(fieldinfos);
            for (Geometry g : layer.geometries) {
                rs.addNew(CommontypesConversion.getUGOGeometry(g));
            }
            hl = mapObj.getLayers().AddHeatmap(rs, layer.kernelRadius);
        } else {
            // Dataset path: the datasource is checked first, then findDataset. Either one missing
            // leaves hl null, and the method returns null without touching the map.
            Datasources ds = ugoWorkspace.getDatasources();
            DatasetInfo datasetInfo = layer.datasetInfo;
            Datasource ugoDatasource = ds.get(datasetInfo.dataSourceName);
            if (ugoDatasource != null) {
                Dataset datasetVector = findDataset(ugoWorkspace, datasetInfo.dataSourceName, datasetInfo.name);
                if (datasetVector != null) {
                    hl = mapObj.getLayers().AddHeatmap(datasetVector, layer.kernelRadius);
                }
            }
        }
        if (hl == null) {
            return null;
        }
        // Styling runs only after the heatmap exists. A blank weightField is skipped, which leaves
        // the layer's own weight setting in place.
        hl.setMaxColor(ColorUtil.toSystemColor(layer.maxColor));
        hl.setMinColor(ColorUtil.toSystemColor(layer.minColor));
        if (StringUtils.isNotBlank(layer.weightField)) {
            hl.setWeightField(layer.weightField);
        }
        hl.setMaxValue(layer.maxValue);
        hl.setMinValue(layer.minValue);
        // updateData and the map refresh come after every setter, so the data is rebuilt with the
        // final colors, weight field and value range.
        hl.updateData();
        mapObj.refresh();
        return (Layer) hl;
    }

    /**
     * Walks workspace, datasources, datasource, datasets and dataset in turn, and returns null as
     * soon as any level is missing or the name is not found.
     */
    private static Dataset findDataset(Workspace ugoWorkspace, String dsName, String dtName) {
        Datasources ds = ugoWorkspace.getDatasources();
        if (ds != null) {
            Datasource ugoDatasource = ds.get(dsName);
            if (ugoDatasource != null) {
                Datasets dts = ugoDatasource.getDatasets();
                if (dts != null) {
                    Dataset dt = dts.get(dtName);
                    if (dt != null) {
                        return dt;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 添加图层
     *
     * @param layer
     * @param mapObj
     * @param ugoWorkspace
     * @return 添加的图层，添加失败时为 null
     */
    protected static Layer addLayer(UGCLayer layer, Map mapObj, Workspace ugoWorkspace) {
        Layer ugoLayer = null;
        // The heatmap check runs before the dataset lookup because a heatmap built from inline
        // geometries needs no dataset.
        if (layer instanceof UGCHeatmapLayer) {
            return addHeatmapLayer((UGCHeatmapLayer) layer, mapObj, ugoWorkspace);
        }
        DatasetInfo datasetInfo = layer.datasetInfo;
        Dataset dt = findDataset(ugoWorkspace, datasetInfo.dataSourceName, datasetInfo.name);
        // For every other type, a missing dataset yields null. updateStatus counts a null result
        // as an invalid layer.
        if (dt == null) {
            return null;
        }
        // A mosaic request becomes a layer group. Its settings are pushed through updateUgoLayer,
        // and the applyLayerSettings step at the end of this method is skipped.
        if (layer instanceof UGCMosaicLayer) {
            UGCMosaicLayer mosaicLayer = (UGCMosaicLayer) layer;
            DatasetMosaic dsMosaic = (DatasetMosaic) dt;
            LayerGroup group = mapObj.getLayers().addMosaicGroup(dsMosaic, true);
            updateUgoLayer(group, layer, mapObj);
            return group;
        }
        // A request whose class matches none of these branches leaves ugoLayer null and is
        // returned as null.
        if (layer instanceof UGCThemeLayer) {
            ugoLayer = addThemeLayer(mapObj, (UGCThemeLayer) layer, dt, datasetInfo.name);
        } else if (layer instanceof UGCVectorLayer) {
            ugoLayer = addVectorLayer(mapObj, (UGCVectorLayer) layer, dt, datasetInfo.name);
            if (ugoLayer == null) {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_ADDLAYER_GETLAYER_FAILD, datasetInfo.name);
            }
        } else if (layer instanceof UGCImageLayer) {
            ugoLayer = addImageLayer(mapObj, (UGCImageLayer) layer, dt, datasetInfo.name);
            if (ugoLayer == null) {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_ADDLAYER_GETLAYER_FAILD, datasetInfo.name);
            }
        } else if (layer instanceof UGCGridLayer) {
            ugoLayer = addGridLayer(mapObj, (UGCGridLayer) layer, dt, datasetInfo.name);
            if (ugoLayer == null) {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_ADDLAYER_GETLAYER_FAILD, datasetInfo.name);
            }
        }
        // Common settings are applied only to a layer that was actually added.
        if (ugoLayer != null) {
            applyLayerSettings(ugoLayer, layer);
        }
        return ugoLayer;
    }

    private static void applyLayerSettings(Layer ugoLayer, UGCLayer layer) {
        // A display filter is created or reused only when the request has a filter or a non-blank
        // order-by. Otherwise the layer's existing filter, or its lack of one, is left as it is.
        if (layer.displayFilter != null || (layer.displayOrderBy != null && layer.displayOrderBy.trim().length() > 0)) {
            QueryParameter param = ugoLayer.getDisplayFilter();
            if (param == null) {
                param = new QueryParameter();
                ugoLayer.setDisplayFilter(param);
            }
            if (layer.displayFilter != null) {
                param.setAttributeFilter(layer.displayFilter);
            }
            if (StringUtils.isNotBlank(layer.displayOrderBy)) {
                // setOrderBy splits comma-separated lists into separate order fields.
                setOrderBy(param, layer.displayOrderBy);
            }
        }
        // A null or empty caption keeps the caption the layer got when it was added.
        if (null != layer.caption && 0 < layer.caption.length()) {
            ugoLayer.setCaption(layer.caption);
        }
        // Scales are copied as given. minVisibleGeometrySize and opaqueRate treat a negative value
        // as "leave as is": for example, opaqueRate -1 is skipped and 0 is applied.
        ugoLayer.setMaxVisibleScale(layer.maxScale);
        if (layer.minVisibleGeometrySize >= 0) {
            ugoLayer.setMinVisibleGeometrySize(layer.minVisibleGeometrySize);
        }
        ugoLayer.setMinVisibleScale(layer.minScale);
        if (layer.opaqueRate >= 0) {
            ugoLayer.setOpaqueRate(layer.opaqueRate);
        }
        // A non-empty representationField both enables representation and sets the field. An empty
        // one leaves the layer's representation state untouched; it does not disable it.
        if (layer.representationField != null && layer.representationField.length() > 0) {
            ugoLayer.setRepresentationEnabled(true);
            ugoLayer.setRepresentationField(layer.representationField);
        }
        ugoLayer.setSelectable(layer.queryable);

        ugoLayer.setCompleteLineSymbolDisplayed(layer.completeLineSymbolDisplayed);
        ugoLayer.setSymbolScalable(layer.symbolScalable);
        ugoLayer.setSymbolScale(layer.symbolScale);

        ugoLayer.setVisible(layer.visible);

        // A missing request filter is replaced by a freshly built default one, so the layer's
        // field-value filter is always overwritten: field name, values and mode.
        FieldValuesDisplayFilter iServerData = new FieldValuesDisplayFilter();
        if (layer.fieldValuesDisplayFilter != null) {
            iServerData = layer.fieldValuesDisplayFilter;
        }
        com.torrerio.mapping.FieldValuesDisplayFilter ugoFilter = ugoLayer.getFieldValuesDisplayFilter();
        if (ugoFilter != null) {
            ugoFilter.setFieldName(iServerData.fieldName);
            // Null values become an empty long array. Otherwise the array is cloned, so later
            // edits to the request's array do not reach the layer.
            ugoFilter.setValues(iServerData.values == null ? ArrayUtils.EMPTY_LONG_ARRAY : iServerData.values.clone());
            ugoFilter.setDisplayMode(getUGOFieldValuesDisplayMode(iServerData.fieldValuesDisplayMode));
        }
    }

    private static Layer addGridLayer(Map mapObj, UGCGridLayer layer, Dataset dt, String name) {
        LayerSettingGrid lsGrid = new LayerSettingGrid();
        UGCGridLayer uggl = layer;
        Colors c = null;
        // Explicit colors take precedence over colorGradientType. Each color is rebuilt as a
        // java.awt.Color that keeps its alpha.
        if (layer.colors != null) {
            Color[] temp = new Color[layer.colors.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = new Color(layer.colors[i].getRed(), layer.colors[i].getGreen(), layer.colors[i].getBlue(), layer.colors[i].getAlpha());
            }
            c = new Colors(temp);
        } else if (layer.colorGradientType != null) {
            String gradientEnumName = layer.colorGradientType.name();
            // The gradient enum is matched by constant name. With neither colors nor a gradient
            // type, no color table is assigned and the setting keeps its default.
            c = Colors.makeGradient(32, (ColorGradientType) (ColorGradientType.parse(ColorGradientType.class, gradientEnumName)), false);
        }
        if (c != null) {
            lsGrid.setColorTable(c);
        }
        // Entries map a grid value to a color. The dictionary is attached only if it ends up with
        // at least one entry, so an empty map leaves the default.
        if (null != uggl.colorDictionary) {
            ColorDictionary cd = new ColorDictionary();
            Iterator<java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color>> iterator = uggl.colorDictionary.entrySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color> entry = iterator.next();
                    Double key = entry.getKey();
                    com.torrerio.services.components.commontypes.Color value = entry.getValue();
                    cd.setColor(key, new Color(value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha()));
                }
            }
            if (cd.getCount() > 0) {
                lsGrid.setColorDictionary(cd);
            }
        }
        if (null != uggl.specialColor) {
            lsGrid.setSpecialValueColor(new Color(uggl.specialColor.getRed(), uggl.specialColor.getGreen(), uggl.specialColor.getBlue(), uggl.specialColor.getAlpha()));
        }
        // Special value, opacity, brightness, contrast and special-value transparency are copied
        // as given, with no sentinel check.
        lsGrid.setSpecialValue(uggl.specialValue);
        lsGrid.setOpaqueRate(uggl.opaqueRate);
        lsGrid.setBrightness(uggl.brightness);
        lsGrid.setContrast(uggl.contrast);
        lsGrid.setSpecialValueTransparent(uggl.specialValueTransparent);
        if (null != uggl.specialColor) {
            lsGrid.setSpecialValueColor(new Color(uggl.specialColor.getRed(), uggl.specialColor.getGreen(), uggl.specialColor.getBlue(), uggl.specialColor.getAlpha()));
        }
        // Returns whatever the map's layer collection returns for this dataset and setting, which
        // addLayer logs as a failure when it is null.
        return mapObj.getLayers().add(dt, lsGrid, true);
    }

    private static Layer addImageLayer(Map mapObj, UGCImageLayer layer, Dataset dt, String name) {
        LayerSettingImage lsImage = new LayerSettingImage();
        UGCImageLayer uigl = layer;
        if (null != uigl.transparentColor) {
            lsImage.setTransparentColor(new Color(uigl.transparentColor.getRed(), uigl.transparentColor.getGreen(), uigl.transparentColor.getBlue(), uigl.transparentColor.getAlpha()));
        }
        // The dataset is cast to DatasetImage. Band indexes and color space are applied only when
        // it has more than one band: a 3-band image gets them, a 1-band image ignores them.
        if (((com.torrerio.data.DatasetImage) dt).getBandCount() > 1) {
            lsImage.setDisplayBandIndexes(uigl.displayBandIndexes);
            lsImage.setDisplayColorSpace((com.torrerio.data.ColorSpaceType) ColorSpaceType.parse(ColorSpaceType.class, uigl.colorSpaceType.name()));
        }
        lsImage.setBrightness(uigl.brightness);
        lsImage.setContrast(uigl.contrast);
        lsImage.setOpaqueRate(uigl.opaqueRate);
        lsImage.setTransparent(uigl.transparent);
        lsImage.setTransparentColorTolerance(uigl.transparentColorTolerance);
        if (null != uigl.transparentColor) {
            lsImage.setTransparentColor(new Color(uigl.transparentColor.getRed(), uigl.transparentColor.getGreen(), uigl.transparentColor.getBlue(), uigl.transparentColor.getAlpha()));
        }
        // Background and special values are always copied. Their colors are set only when the
        // request supplies them.
        lsImage.setBackgroundValue(uigl.backgroundValue);
        lsImage.setBackgroundTransparent(uigl.backgroundValueTransparent);
        if (null != uigl.backgroundValueColor) {
            lsImage.setBackgroundColor(new Color(uigl.backgroundValueColor.getRed(), uigl.backgroundValueColor.getGreen(), uigl.backgroundValueColor.getBlue(), uigl.backgroundValueColor.getAlpha()));
        }
        lsImage.setSpecialValue(uigl.specialValue);

        if (null != uigl.specialValueColor) {
            lsImage.setSpecialValueColor(new Color(uigl.specialValueColor.getRed(), uigl.specialValueColor.getGreen(), uigl.specialValueColor.getBlue(), uigl.specialValueColor.getAlpha()));
        }
        lsImage.setSpecialValueTransparent(uigl.specialValueTransparent);
        return mapObj.getLayers().add(dt, lsImage, true);
    }

    private static Layer addVectorLayer(Map mapObj, UGCVectorLayer layer, Dataset dt, String name) {
        LayerSettingVector lsVector = new LayerSettingVector();
        // One converted style applies to every feature of the vector layer.
        lsVector.setStyle(CommontypesConversion.getUGOStyle(layer.style));
        return mapObj.getLayers().add(dt, lsVector, true);
    }

    private static Layer addThemeLayer(Map mapObj, UGCThemeLayer themeLayer, Dataset dt, String datasetName) {
        Theme iServerTheme = themeLayer.theme;
        com.torrerio.mapping.Theme ugoTheme = convertTheme(iServerTheme, dt);
        // A null theme from convertTheme (no theme, or a type it does not handle) ends in the
        // IllegalArgumentException of the else branch. Other failures in this method return null
        // instead.
        if (ugoTheme != null) {
            Layer layer = mapObj.getLayers().add(dt, ugoTheme, true);
            // A failed add is logged and null is returned. addLayer then skips applyLayerSettings.
            if (layer == null) {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_ADDLAYER_ADDTHEME_FAILD, datasetName);
                return layer;
            }
            // The layer's existing display filter is reused or a new one is created.
            // setJoinItemsForTheme replaces its joins, and the filter is written back to the
            // layer.
            if (themeLayer.joinItems != null) {
                com.torrerio.data.QueryParameter displayFilter = layer.getDisplayFilter();
                if (displayFilter == null) {
                    displayFilter = new com.torrerio.data.QueryParameter();
                }
                JoinItems joinItems = setJoinItemsForTheme(themeLayer.joinItems, displayFilter);
                displayFilter.setJoinItems(joinItems);
                layer.setDisplayFilter(displayFilter);
            }
            // For grid range themes, special-value transparency and value come from the request. A
            // request value of 0 is replaced by getGridNoValue of the layer's dataset: if the
            // grid's no-value is V, the theme gets V, while a request value of 5 stays 5.
            if (layer.getTheme() instanceof com.torrerio.mapping.ThemeGridRange) {
                ((com.torrerio.mapping.ThemeGridRange) layer.getTheme())
                        .setSpecialValueTransparent((((com.torrerio.services.components.commontypes.ThemeGridRange) iServerTheme)).specialValueTransparent);
                ((com.torrerio.mapping.ThemeGridRange) layer.getTheme())
                        .setThemeSpecialValue((((com.torrerio.services.components.commontypes.ThemeGridRange) iServerTheme)).specialValue);
                if (((com.torrerio.services.components.commontypes.ThemeGridRange) iServerTheme).specialValue == 0) {
                    ((com.torrerio.mapping.ThemeGridRange) layer.getTheme())
                            .setThemeSpecialValue(getGridNoValue(layer.getDataset()));
                }
            }
            return layer;
        } else {
            String msg = resourceManager.getMessage(UGCMapProviderResource.UGCMAPPROVIDER_ADDLAYER_GETTHEME_NULL, datasetName);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * 获取com.supermap.mapping 中的FieldValuesDisplayMode 的枚举类型
     *
     * @return
     */
    public static FieldValuesDisplayMode getUGOFieldValuesDisplayMode(com.torrerio.services.components.commontypes.FieldValuesDisplayMode mode) {
        // Maps DISPLAY and DISABLE to the constant of the same name. A null input gives null, and
        // so does any other constant, because modeUgo keeps its initial null.
        FieldValuesDisplayMode modeUgo = null;
        if (mode == null) {
            return null;
        }
        switch (mode) {
            case DISPLAY: {
                modeUgo = FieldValuesDisplayMode.DISPLAY;
                break;
            }
            case DISABLE: {
                modeUgo = FieldValuesDisplayMode.DISABLE;
                break;
            }
        }
        return modeUgo;
    }

    /**
     * 将SuperMap Service中专题图风格转为SuperMap DataView中专题图风格
     *
     * @param iServerTheme iServer 提供的专题图风格
     * @param ugoDataset
     * @return
     */
    static com.torrerio.mapping.Theme convertTheme(Theme iServerTheme, Dataset ugoDataset) {

        // Stays null, and so does the return value, when the theme is null or its type matches
        // none of the branches.
        Object ugoTheme = null;
        if (iServerTheme != null) {
            if (ThemeType.LABEL.equals(iServerTheme.type)) {
                ThemeLabel themeLabel = new ThemeLabel();
                ugoTheme = themeLabel;
                CommontypesConversion.setThemeLabel((com.torrerio.services.components.commontypes.ThemeLabel) iServerTheme, themeLabel);
            } else if (ThemeType.CUSTOM.equals(iServerTheme.type)) {
                ThemeCustom themeCustom = new ThemeCustom();
                ugoTheme = themeCustom;
                CommontypesConversion.setThemeCustom((com.torrerio.services.components.commontypes.ThemeCustom) iServerTheme, themeCustom);
            } else if (ThemeType.RANGE.equals(iServerTheme.type)) {
                // The dataset is cast to DatasetVector. Range mode defaults to EQUALINTERVAL and
                // gradient to YELLOWRED when the request leaves them null.
                com.torrerio.services.components.commontypes.ThemeRange themeRangeiServer = (ThemeRange) iServerTheme;
                com.torrerio.data.DatasetVector dv = (DatasetVector) ugoDataset;
                RangeMode rangeModeTemp = null;
                if (themeRangeiServer.rangeMode != null) {
                    rangeModeTemp = (RangeMode) (RangeMode.parse(RangeMode.class, themeRangeiServer.rangeMode.name()));
                } else {
                    rangeModeTemp = RangeMode.EQUALINTERVAL;
                }
                com.torrerio.data.ColorGradientType grandType = null;
                if (themeRangeiServer.colorGradientType != null) {
                    grandType = (ColorGradientType) (ColorGradientType.parse(ColorGradientType.class, themeRangeiServer.colorGradientType.name()));
                } else {
                    grandType = ColorGradientType.YELLOWRED;
                }
                // A precision of 0 or less becomes 0.1. It is written back into the request's
                // theme object, so the caller sees the changed value.
                if (themeRangeiServer.precision <= 0) {
                    themeRangeiServer.precision = 0.1;
                }
                com.torrerio.mapping.ThemeRange themeRange = null;
                // Any exception from makeDefault is swallowed and a blank ThemeRange is used
                // instead. setThemeRange then copies the request's settings onto whichever object
                // was built.
                try {
                    themeRange = com.torrerio.mapping.ThemeRange
                            .makeDefault(dv, themeRangeiServer.rangeExpression, rangeModeTemp, themeRangeiServer.rangeParameter, grandType, null, themeRangeiServer.precision);
                } catch (Exception ex) {
                    themeRange = null;
                }
                if (themeRange == null) {
                    themeRange = new com.torrerio.mapping.ThemeRange();
                }
                CommontypesConversion.setThemeRange((com.torrerio.services.components.commontypes.ThemeRange) iServerTheme, themeRange);
                ugoTheme = themeRange;
            } else if (ThemeType.UNIQUE.equals(iServerTheme.type)) {
                com.torrerio.services.components.commontypes.ThemeUnique themeUnique = (ThemeUnique) iServerTheme;
                com.torrerio.data.DatasetVector dv = (com.torrerio.data.DatasetVector) ugoDataset;
                // toColorGradientType falls back to YELLOWRED. Only the makeDefault branch below
                // uses the gradient.
                com.torrerio.data.ColorGradientType grandType = toColorGradientType(themeUnique.colorGradientType);
                com.torrerio.mapping.ThemeUnique themeUniqueUGO = null;
                //注意！因为theme的changeSymbol方法，所以如果有有效的theme，就不能再通过makeDefault的方式来制作Theme
                if (themeUnique.isHavingValidItems()) {
                    themeUniqueUGO = new com.torrerio.mapping.ThemeUnique();
                } else {
                    themeUniqueUGO = com.torrerio.mapping.ThemeUnique.makeDefault(dv, themeUnique.uniqueExpression, grandType);
                }
                CommontypesConversion.setThemeUnique((com.torrerio.services.components.commontypes.ThemeUnique) iServerTheme, themeUniqueUGO);
                ugoTheme = themeUniqueUGO;
            } else if (ThemeType.GRAPH.equals(iServerTheme.type)) {
                ThemeGraph themeGraph = new ThemeGraph();
                CommontypesConversion.setThemeGraph((com.torrerio.services.components.commontypes.ThemeGraph) iServerTheme, themeGraph);
                ugoTheme = themeGraph;
            } else if (ThemeType.DOTDENSITY.equals(iServerTheme.type)) {
                ThemeDotDensity themeDotDensity = new ThemeDotDensity();
                CommontypesConversion.setThemeDotDensity((com.torrerio.services.components.commontypes.ThemeDotDensity) iServerTheme, themeDotDensity);
                ugoTheme = themeDotDensity;
            } else if (ThemeType.GRADUATEDSYMBOL.equals(iServerTheme.type)) {
                ThemeGraduatedSymbol themeGraduatedSymbol = new ThemeGraduatedSymbol();
                CommontypesConversion.setThemeGraduatedSymbol((com.torrerio.services.components.commontypes.ThemeGraduatedSymbol) iServerTheme,
                        themeGraduatedSymbol);
                ugoTheme = themeGraduatedSymbol;
            } else if (ThemeType.GRIDRANGE.equals(iServerTheme.type)) {
                // Grid range defaults are CUSTOMINTERVAL for the range mode and TERRAIN for the
                // gradient. A failed makeDefault again falls back to a blank theme before the
                // request settings are copied.
                com.torrerio.services.components.commontypes.ThemeGridRange tgr = (com.torrerio.services.components.commontypes.ThemeGridRange) iServerTheme;
                com.torrerio.data.DatasetGrid dg = (DatasetGrid) ugoDataset;
                com.torrerio.mapping.RangeMode rangeMode =
                        (RangeMode) (RangeMode.parse(RangeMode.class, tgr.rangeMode == null ? "CUSTOMINTERVAL" : tgr.rangeMode.name()));
                ColorGradientType cgt =
                        (com.torrerio.data.ColorGradientType) (RangeMode.parse(
                                ColorGradientType.class,
                                tgr.colorGradientType == null ? "TERRAIN" : tgr.colorGradientType.name()));
                com.torrerio.mapping.ThemeGridRange tgru = null;
                try {
                    tgru = com.torrerio.mapping.ThemeGridRange.makeDefault(dg, rangeMode, tgr.rangeParameter, cgt);
                } catch (Exception ex) {
                    tgru = null;
                }
                if (tgru == null) {
                    tgru = new com.torrerio.mapping.ThemeGridRange();
                }
                CommontypesConversion.setThemeGridRange(tgr, tgru);
                ugoTheme = tgru;
            } else if (ThemeType.GRIDUNIQUE.equals(iServerTheme.type)) {
                // A null result from makeDefault is replaced by a blank ThemeGridUnique, so the
                // request's settings always have a target.
                ugoTheme = com.torrerio.mapping.ThemeGridUnique.makeDefault((DatasetGrid) ugoDataset);
                if (ugoTheme == null) {
                    ugoTheme = new com.torrerio.mapping.ThemeGridUnique();
                }
                CommontypesConversion.setThemeGridUnique((com.torrerio.services.components.commontypes.ThemeGridUnique) iServerTheme,
                        (com.torrerio.mapping.ThemeGridUnique) ugoTheme);
            }
        }
        return (com.torrerio.mapping.Theme) ugoTheme;
    }

    /**
     * Matches the request enum to the library enum by constant name, and returns YELLOWRED when no
     * gradient is given.
     */
    private static ColorGradientType toColorGradientType(com.torrerio.services.components.commontypes.ColorGradientType colorGradientType) {
        if (colorGradientType != null) {
            return (ColorGradientType) ColorGradientType.parse(ColorGradientType.class, colorGradientType.name());
        }
        return ColorGradientType.YELLOWRED;
    }

    /**
     * 更新SuperMap DataView中的Layer，使其包含SuperMap Service中的图层相关设置
     *
     * @param ugoLayer
     * @param layer
     * @param mapObj
     */
    protected static void updateUgoLayer(Layer ugoLayer, UGCLayer layer, Map mapObj) {
        // Nothing happens without a layer or a map. The request layer itself is not null-checked.
        if (null == ugoLayer || null == mapObj) {
            return;
        }
        // A request with children is treated as a group, and the current layer's class picks the
        // path. Any other layer class with children gets no update.
        if (layer.subLayers.size() > 0) {
            if (ugoLayer instanceof LayerGroup) {
                LayerGroup groupLayer = (LayerGroup) ugoLayer;
                applyCommonLayerProperties(groupLayer, layer);
                // Children are matched by position. If the counts differ, no child is updated and
                // only the error is logged; the group's own properties were already applied above.
                if (groupLayer.getCount() == layer.subLayers.size()) {
                    for (int i = 0; i < layer.subLayers.size(); i++) {
                        updateUgoLayer(groupLayer.get(i), (UGCLayer) layer.subLayers.get(i), mapObj);
                    }
                } else {
                    logger.error("the sublayers size is different. UGCLayer size %d, iserver Layer size %d ", groupLayer.getCount(), layer.subLayers.size());
                }
            } else if (ugoLayer instanceof LayerGeotoolsGroup) {
                LayerGeotoolsGroup groupLayer = (LayerGeotoolsGroup) ugoLayer;
                int ugcLayerSize = layer.subLayers.size();
                applyCommonLayerProperties(groupLayer, layer);
                List<org.geotools.map.Layer> geotoolsLayers = groupLayer.getLayers();
                int geotoolsLayerSize = geotoolsLayers.size();
                // Geotools children are stored in reverse order. With 3 children, request index 0
                // pairs with geotools index 2, and index 2 with index 0. A size mismatch skips
                // every child without logging.
                if (geotoolsLayerSize == ugcLayerSize) {
                    for (int i = 0; i < ugcLayerSize; i++) {
                        updateGeotoolsGroupLayer(groupLayer, geotoolsLayers.get(ugcLayerSize - 1 - i), (UGCLayer) layer.subLayers.get(i), mapObj);
                    }
                }
            }
        } else {
            // Theme settings are copied only when both the request and the current layer carry a
            // theme.
            if ((layer instanceof UGCThemeLayer)
                    && ((UGCThemeLayer) layer).theme != null && ugoLayer.getTheme() != null) {
                applyThemeSettings(ugoLayer, (UGCThemeLayer) layer);
            }
            // The additional setting is fetched before the common properties are applied. The
            // branches below act only when the request class and the setting class agree.
            LayerSetting ls = ugoLayer.getAdditionalSetting();
            applyCommonLayerProperties(ugoLayer, layer);
            if (layer instanceof UGCVectorLayer && ls instanceof LayerSettingVector) {
                // Vector requests replace the style on the existing setting, then hand the setting
                // back to the layer.
                GeoStyle gs = CommontypesConversion.getUGOStyle(((UGCVectorLayer) layer).style);
                ((LayerSettingVector) ls).setStyle(gs);
                ugoLayer.setAdditionalSetting(ls);
            } else if (layer instanceof UGCImageLayer && ls instanceof LayerSettingImage) {
                applyImageSetting(ugoLayer, (UGCImageLayer) layer);
            } else if (layer instanceof UGCGridLayer && ls instanceof LayerSettingGrid) {
                applyGridSetting(mapObj, ugoLayer, ls, (UGCGridLayer) layer);
            } else if (layer instanceof UGCMosaicImageLayer) {
                applyMosaicImageSetting(mapObj, ugoLayer, ls, (UGCMosaicImageLayer) layer);
            }
        }
    }

    /**
     * Pairs the two enums by matching constant name. Any type not listed here returns false, which
     * makes updateLayerUpdater remove and re-add the layer.
     */
    private static boolean isSameThemeType(com.torrerio.mapping.ThemeType themeType1, com.torrerio.services.components.commontypes.ThemeType themeType2) {

        if (themeType1.equals(com.torrerio.mapping.ThemeType.CUSTOM) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.CUSTOM)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.DOTDENSITY) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.DOTDENSITY)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.UNIQUE) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.UNIQUE)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.GRAPH) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.GRAPH)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.RANGE) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.RANGE)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.LABEL) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.LABEL)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.GRADUATEDSYMBOL) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.GRADUATEDSYMBOL)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.GRIDUNIQUE) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.GRIDUNIQUE)) {
            return true;
        }
        if (themeType1.equals(com.torrerio.mapping.ThemeType.GRIDRANGE) && themeType2.equals(com.torrerio.services.components.commontypes.ThemeType.GRIDRANGE)) {
            return true;
        }
        return false;
    }

    private static void applyMosaicImageSetting(Map mapObj, Layer ugoLayer, LayerSetting ls,
                                                UGCMosaicImageLayer uimil) {
        // Edits the mosaic's own image setting in place; nothing is written back to the layer
        // afterwards.
        LayerMosaic layerMosaic = (LayerMosaic) ugoLayer;
        LayerSettingImage lsImage = layerMosaic.getLayerSettingImage();
        lsImage.setBrightness(uimil.brightness);
        lsImage.setContrast(uimil.contrast);
        lsImage.setOpaqueRate(uimil.opaqueRate);
        lsImage.setTransparent(uimil.transparent);
        lsImage.setTransparentColorTolerance(uimil.transparentColorTolerance);
        // Interpolation mode, like the colors below, changes only when the request supplies it.
        if (uimil.imageInterpolationMode != null) {
            lsImage.setImageInterpolationMode(CommontypesConversion.getUGOImageInterpolationMode(uimil.imageInterpolationMode));
        }
        lsImage.setSpecialValueTransparent(layerMosaic.getLayerSettingImage().isSpecialValueTransparent());
        lsImage.setSpecialValue(layerMosaic.getLayerSettingImage().getSpecialValue());
        lsImage.setBackgroundTransparent(layerMosaic.getLayerSettingImage().isBackgroundTransparent());
        lsImage.setBackgroundValue(layerMosaic.getLayerSettingImage().getBackgroundValue());
        if (null != uimil.transparentColor) {
            lsImage.setTransparentColor(new Color(uimil.transparentColor.getRed(), uimil.transparentColor.getGreen(), uimil.transparentColor.getBlue(), uimil.transparentColor.getAlpha()));
        }
        if (null != uimil.backgroundValueColor) {
            lsImage.setBackgroundColor(new Color(uimil.backgroundValueColor.getRed(), uimil.backgroundValueColor.getGreen(), uimil.backgroundValueColor.getBlue(), uimil.backgroundValueColor.getAlpha()));
        }
        if (null != uimil.specialValueColor) {
            lsImage.setSpecialValueColor(new Color(uimil.specialValueColor.getRed(), uimil.specialValueColor.getGreen(), uimil.specialValueColor.getBlue(), uimil.specialValueColor.getAlpha()));
        }
        Color color = lsImage.getSpecialValueColor();
        color = new Color(color.getRGB());
        Colors c = null;
        // Colors are converted through ColorUtil. Unlike the grid path there is no gradient
        // fallback, so without colors the color table stays as it is.
        if (uimil.colors != null) {
            Color[] temp = new Color[uimil.colors.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = ColorUtil.toSystemColor(uimil.colors[i]);
            }
            c = new Colors(temp);
        }
        if (c != null) {
            lsImage.setColorTable(c);
        }
        // Same rule as for grids: the dictionary is attached only when it has at least one entry.
        if (null != uimil.colorDictionary) {
            ColorDictionary cd = new ColorDictionary();
            Iterator<java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color>> iterator = uimil.colorDictionary.entrySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color> entry = iterator.next();
                    Double key = entry.getKey();
                    com.torrerio.services.components.commontypes.Color value = entry.getValue();
                    cd.setColor(key, new Color(value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha()));
                }
            }
            if (cd.getCount() > 0) {
                lsImage.setColorDictionary(cd);
            }
        }
    }

    private static void applyGridSetting(Map mapObj, Layer ugoLayer, LayerSetting ls,
                                         UGCGridLayer uggl) {
        UGCGridLayer layerGrid = uggl;
        LayerSettingGrid lsGrid = (LayerSettingGrid) ls;
        // The current special-value color is rebuilt from getRGB, which in java.awt gives a fully
        // opaque color, and written back below. For example, (255,0,0,128) becomes (255,0,0,255).
        Color color = lsGrid.getSpecialValueColor();
        color = new Color(color.getRGB());
        Colors c = null;
        // Explicit colors take precedence over the gradient type, which builds the same gradient
        // table as addGridLayer.
        if (layerGrid.colors != null) {
            Color[] temp = new Color[layerGrid.colors.length];
            for (int i = 0; i < temp.length; i++) {
                temp[i] = ColorUtil.toSystemColor(layerGrid.colors[i]);
            }
            c = new Colors(temp);
        } else if (layerGrid.colorGradientType != null) {
            String gradientEnumName = layerGrid.colorGradientType.name();
            c = Colors.makeGradient(32, (ColorGradientType) (ColorGradientType.parse(ColorGradientType.class, gradientEnumName)), false);
        }
        if (c != null) {
            lsGrid.setColorTable(c);
        }
        if (null != layerGrid.colorDictionary) {
            ColorDictionary cd = new ColorDictionary();
            Iterator<java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color>> iterator = layerGrid.colorDictionary.entrySet().iterator();
            if (iterator != null) {
                while (iterator.hasNext()) {
                    java.util.Map.Entry<Double, com.torrerio.services.components.commontypes.Color> entry = iterator.next();
                    Double key = entry.getKey();
                    com.torrerio.services.components.commontypes.Color value = entry.getValue();
                    cd.setColor(key, new Color(value.getRed(), value.getGreen(), value.getBlue(), value.getAlpha()));
                }
            }
            if (cd.getCount() > 0) {
                lsGrid.setColorDictionary(cd);
            }
        }
        lsGrid.setSpecialValueColor(color);
        // Special value, brightness, contrast, opacity and transparency are copied as given. The
        // setting is then written back to the layer.
        lsGrid.setSpecialValue(layerGrid.specialValue);
        lsGrid.setBrightness(layerGrid.brightness);
        lsGrid.setContrast(layerGrid.contrast);
        lsGrid.setOpaqueRate(layerGrid.opaqueRate);
        lsGrid.setSpecialValueTransparent(layerGrid.specialValueTransparent);
        if (layerGrid.imageInterpolationMode != null) {
            lsGrid.setImageInterpolationMode(CommontypesConversion.getUGOImageInterpolationMode(layerGrid.imageInterpolationMode));
        }
        ugoLayer.setAdditionalSetting(lsGrid);

        // The grid setting is built from the request and set on the map, not the layer. When
        // several grid layers are updated, the one processed last determines it.
        GridSetting gsGrid = new GridSetting();
        GeoStyle dashStyle = CommontypesConversion.getUGOStyle(layerGrid.dashStyle);
        GeoStyle solidStyle = CommontypesConversion.getUGOStyle(layerGrid.solidStyle);
        GridType type = (GridType) GridType.parse(GridType.class, layerGrid.gridType.name());

        gsGrid.setDashStyle(dashStyle);
        gsGrid.setSolidStyle(solidStyle);
        gsGrid.setHorizontalSpacing(layerGrid.horizontalSpacing);
        gsGrid.setSizeFixed(layerGrid.sizeFixed);
        gsGrid.setType(type);
        gsGrid.setVerticalSpacing(layerGrid.verticalSpacing);
        gsGrid.setVisible(layerGrid.visible);

        mapObj.setGrid(gsGrid);

    }

    private static void applyImageSetting(Layer ugoLayer, UGCImageLayer uigl) {
        // Ordinary layers get a fresh setting. A LayerMosaic edits its own setting in place and
        // also receives the block-cache, file-handle and paint-by-file flags.
        LayerSettingImage lsImage = new LayerSettingImage();

        if (ugoLayer instanceof LayerMosaic) {
            LayerMosaic layerMosaic = (LayerMosaic) ugoLayer;
            lsImage = layerMosaic.getLayerSettingImage();
            layerMosaic.setUseBlockCache(uigl.useBlockCache);
            layerMosaic.setBlockCacheCount(uigl.blockCacheCount);
            layerMosaic.setUseFileHandleCache(uigl.useFileHandleCache);
            layerMosaic.setPaintByFile(uigl.paintByFile);
        }
        lsImage.setBrightness(uigl.brightness);
        lsImage.setContrast(uigl.contrast);
        lsImage.setOpaqueRate(uigl.opaqueRate);
        lsImage.setTransparent(uigl.transparent);
        lsImage.setTransparentColorTolerance(uigl.transparentColorTolerance);
        if (uigl.imageInterpolationMode != null) {
            lsImage.setImageInterpolationMode(CommontypesConversion.getUGOImageInterpolationMode(uigl.imageInterpolationMode));
        }
        // Special and background values come from the layer's current setting, not the request, so
        // an update never changes them. updateUgoLayer has already checked that this setting is a
        // LayerSettingImage.
        lsImage.setSpecialValueTransparent(((LayerSettingImage) (ugoLayer.getAdditionalSetting())).isSpecialValueTransparent());
        lsImage.setSpecialValue(((LayerSettingImage) (ugoLayer.getAdditionalSetting())).getSpecialValue());
        lsImage.setBackgroundTransparent(((LayerSettingImage) (ugoLayer.getAdditionalSetting())).isBackgroundTransparent());
        lsImage.setBackgroundValue(((LayerSettingImage) (ugoLayer.getAdditionalSetting())).getBackgroundValue());
        if (null != uigl.transparentColor) {
            lsImage.setTransparentColor(new Color(uigl.transparentColor.getRed(), uigl.transparentColor.getGreen(), uigl.transparentColor.getBlue(), uigl.transparentColor.getAlpha()));
        }
        if (null != uigl.backgroundValueColor) {
            lsImage.setBackgroundColor(new Color(uigl.backgroundValueColor.getRed(), uigl.backgroundValueColor.getGreen(), uigl.backgroundValueColor.getBlue(), uigl.backgroundValueColor.getAlpha()));
        }
        if (null != uigl.specialValueColor) {
            lsImage.setSpecialValueColor(new Color(uigl.specialValueColor.getRed(), uigl.specialValueColor.getGreen(), uigl.specialValueColor.getBlue(), uigl.specialValueColor.getAlpha()));
        }
        try {
            // Band indexes and color space are applied only for multi-band images, as in
            // addImageLayer.
            if (((com.torrerio.data.DatasetImage) ugoLayer.getDataset()).getBandCount() > 1) {
                lsImage.setDisplayBandIndexes(uigl.displayBandIndexes);
                lsImage.setDisplayColorSpace((com.torrerio.data.ColorSpaceType) ColorSpaceType.parse(ColorSpaceType.class, uigl.colorSpaceType.name()));
            }
        } catch (NoSuchMethodError e) {
            // dataview 中可能没有 getBandCount 方法
            logger.info("NoSuchMethodError: " + e.getMessage());
        }
        // The rebuilt or edited setting replaces the layer's additional setting.
        ugoLayer.setAdditionalSetting(lsImage);

    }

    private static void updateGeotoolsLayer(Layer layer, org.geotools.map.Layer geotoolsLayer, UGCLayer UGCLayer) {
        // Converts the current geotools layer into request form so each field can be compared.
        // Only fields that differ are written, and a negative scale means leave it as is.
        UGCLayer iserverLayer = GTLayerConversion.toUGCLayer(layer, geotoolsLayer);
        LayerGeotoolsGroup LayerGeotoolsGroup = (LayerGeotoolsGroup) layer;
        if (UGCLayer.caption != null && !iserverLayer.caption.equals(UGCLayer.caption)) {
            geotoolsLayer.setTitle(UGCLayer.caption);
        }
        if (UGCLayer.maxScale >= 0 && !Tool.equal(UGCLayer.maxScale, iserverLayer.maxScale)) {
            LayerGeotoolsGroup.setMaxVisibleScale(geotoolsLayer, UGCLayer.maxScale);
        }
        if (UGCLayer.minScale >= 0 && !Tool.equal(UGCLayer.minScale, iserverLayer.minScale)) {
            LayerGeotoolsGroup.setMinVisibleScale(geotoolsLayer, UGCLayer.minScale);
        }
        if (UGCLayer.visible != iserverLayer.visible) {
            geotoolsLayer.setVisible(UGCLayer.visible);
        }
    }

    private static void applyCommonLayerProperties(Layer layer, UGCLayer UGCLayer) {
        // Each property is written only when it differs from the layer's value. Null strings and
        // negative numbers mean "keep", and Tool.equal compares the doubles.
        if (UGCLayer.caption != null && !layer.getCaption().equals(UGCLayer.caption)) {
            layer.setCaption(UGCLayer.caption);
        }
        if (UGCLayer.completeLineSymbolDisplayed != layer.isCompleteLineSymbolDisplayed()) {
            layer.setCompleteLineSymbolDisplayed(UGCLayer.completeLineSymbolDisplayed);
        }
        if (UGCLayer.description != null && !layer.getDescription().equals(UGCLayer.description)) {
            layer.setDescription(UGCLayer.description);
        }
        if (UGCLayer.maxScale >= 0 && !Tool.equal(UGCLayer.maxScale, layer.getMaxVisibleScale())) {
            layer.setMaxVisibleScale(UGCLayer.maxScale);
        }
        if (UGCLayer.minScale >= 0 && !Tool.equal(UGCLayer.minScale, layer.getMinVisibleScale())) {
            layer.setMinVisibleScale(UGCLayer.minScale);
        }
        if (UGCLayer.minVisibleGeometrySize >= 0 && !Tool.equal(UGCLayer.minVisibleGeometrySize, layer.getMinVisibleGeometrySize())) {
            layer.setMinVisibleGeometrySize(UGCLayer.minVisibleGeometrySize);
        }
        if (UGCLayer.opaqueRate >= 0 && UGCLayer.opaqueRate != layer.getOpaqueRate()) {
            layer.setOpaqueRate(UGCLayer.opaqueRate);
        }
        if (UGCLayer.queryable != layer.isSelectable()) {
            layer.setSelectable(UGCLayer.queryable);
        }
        // Only sets the field. Unlike applyLayerSettings, it does not enable representation.
        if (UGCLayer.representationField != null && !UGCLayer.representationField.equals(layer.getRepresentationField())) {
            layer.setRepresentationField(UGCLayer.representationField);
        }
        if (UGCLayer.symbolScalable != layer.isSymbolScalable()) {
            layer.setSymbolScalable(UGCLayer.symbolScalable);
        }
        if (UGCLayer.symbolScale >= 0 && !Tool.equal(UGCLayer.symbolScale, layer.getSymbolScale())) {
            layer.setSymbolScale(UGCLayer.symbolScale);
        }
        if (UGCLayer.visible != layer.isVisible()) {
            layer.setVisible(UGCLayer.visible);
        }
        com.torrerio.mapping.FieldValuesDisplayFilter fieldValuesDisplayFilter = layer.getFieldValuesDisplayFilter();
        FieldValuesDisplayFilter fieldValuesDisplayFilterIServer = new FieldValuesDisplayFilter();

        // A missing request filter is replaced by a default one, so the layer's current filter is
        // reset toward its defaults.
        fieldValuesDisplayFilterIServer = UGCLayer.fieldValuesDisplayFilter == null ? new FieldValuesDisplayFilter() : UGCLayer.fieldValuesDisplayFilter;
        if (!StringUtils.equals(fieldValuesDisplayFilterIServer.fieldName, fieldValuesDisplayFilter.getFieldName())) {
            fieldValuesDisplayFilter.setFieldName(fieldValuesDisplayFilterIServer.fieldName);
        }
        // ArrayUtils.isEquals compares the array contents. On a difference, null becomes an empty
        // array and anything else is cloned.
        if (!ArrayUtils.isEquals(fieldValuesDisplayFilterIServer.values, fieldValuesDisplayFilter.getValues())) {
            fieldValuesDisplayFilter.setValues(fieldValuesDisplayFilterIServer.values == null ? ArrayUtils.EMPTY_LONG_ARRAY : fieldValuesDisplayFilterIServer.values.clone());
        }

        // EqualsBuilder tolerates null on either side, so a null mode from
        // getUGOFieldValuesDisplayMode is compared without error.
        EqualsBuilder builder = new EqualsBuilder();
        builder.append(fieldValuesDisplayFilter.getDisplayMode(), getUGOFieldValuesDisplayMode(fieldValuesDisplayFilterIServer.fieldValuesDisplayMode));
        if (!builder.isEquals()) {
            fieldValuesDisplayFilter.setDisplayMode(getUGOFieldValuesDisplayMode(fieldValuesDisplayFilterIServer.fieldValuesDisplayMode));
        }

        // Runs last and always rewrites the layer's display filter.
        applyDisplayFilter(layer, UGCLayer);
    }

    private static void updateGeotoolsGroupLayer(Layer layer, org.geotools.map.Layer ugoLayer,
                                                 UGCLayer UGCLayer, Map mapObj) {
        if (null == ugoLayer || null == mapObj) {
            return;
        }
        LayerGeotoolsGroup grouplayer = (LayerGeotoolsGroup) layer;
        // Only vector requests change the style. Every type still gets the caption, scale and
        // visibility checks of updateGeotoolsLayer.
        LayerSetting ls = grouplayer.getAdditionalSetting(ugoLayer);
        updateGeotoolsLayer(layer, ugoLayer, UGCLayer);

        if (UGCLayer instanceof UGCVectorLayer) {
            GeoStyle gs = CommontypesConversion.getUGOStyle(((UGCVectorLayer) UGCLayer).style);
            ((LayerSettingVector) ls).setStyle(gs);
            grouplayer.setAdditionalSetting(ugoLayer, ls);
        }
    }

    private static void applyDisplayFilter(Layer layer, UGCLayer layerTemp) {
        // Reuses the layer's filter or creates one, and always writes it back at the end.
        QueryParameter displayFilter = layer.getDisplayFilter();
        if (displayFilter == null) {
            displayFilter = new QueryParameter();
        }
        displayFilter.setCursorType(CursorType.STATIC);
        // Joins are replaced only when the request has some. Otherwise the existing joins stay.
        if (layerTemp.joinItems != null) {
            setJoinItemsForTheme(layerTemp.joinItems, displayFilter);
        }
        displayFilter.setCursorType(CursorType.STATIC);
        // With no request filter, the attribute filter is set to an empty string, which clears any
        // earlier filter.
        if (layerTemp.displayFilter != null && layerTemp.displayFilter.length() > 0) {
            displayFilter.setAttributeFilter(layerTemp.displayFilter);
        } else {
            displayFilter.setAttributeFilter("");
        }
        // Order-by is passed as one trimmed string and not split: "NAME, ID" stays a single entry
        // here, while setOrderBy would make ["NAME", "ID"]. A blank value leaves the previous
        // order.
        if (layerTemp.displayOrderBy != null && layerTemp.displayOrderBy.trim().length() > 0) {
            displayFilter.setOrderBy(new String[]{layerTemp.displayOrderBy.trim()});
        }

        layer.setDisplayFilter(displayFilter);
    }

    protected static void setOrderBy(QueryParameter param, String orderByStr) {
        // Example: "NAME" gives ["NAME"], and " NAME , ID " gives ["NAME", "ID"], each part
        // trimmed.
        if (orderByStr.indexOf(",") == -1) {
            param.setOrderBy(new String[]{orderByStr.trim()});
        } else {
            String[] orderByArray = orderByStr.split(",");
            String[] strs = new String[orderByArray.length];
            if (ArrayUtils.isNotEmpty(orderByArray) || orderByArray.length > 1) {
                for (int i = 0; i < orderByArray.length; i++) {
                    strs[i] = orderByArray[i].trim();
                }
            }
            param.setOrderBy(strs);
        }
    }

    private static void applyThemeSettings(Layer ugoLayer, UGCThemeLayer themeLayer) {

        Theme iserverTheme = themeLayer.theme;
        // The casts below assume the layer's theme already has the request's type.
        // updateLayerUpdater removes and re-adds the layer when the types differ.
        com.torrerio.mapping.Theme ugoTheme = ugoLayer.getTheme();
        // Theme改变。
        switch (iserverTheme.type) {
            case CUSTOM: {
                CommontypesConversion.setThemeCustom((com.torrerio.services.components.commontypes.ThemeCustom) iserverTheme, (ThemeCustom) ugoTheme);
                break;
            }
            case DOTDENSITY: {
                CommontypesConversion.setThemeDotDensity((com.torrerio.services.components.commontypes.ThemeDotDensity) iserverTheme, (ThemeDotDensity) ugoTheme);
                break;
            }
            case UNIQUE: {
                CommontypesConversion.setThemeUnique((com.torrerio.services.components.commontypes.ThemeUnique) iserverTheme, (com.torrerio.mapping.ThemeUnique) ugoTheme);
                break;
            }
            case GRAPH: {
                CommontypesConversion.setThemeGraph((com.torrerio.services.components.commontypes.ThemeGraph) iserverTheme, (ThemeGraph) ugoTheme);
                break;
            }
            case RANGE: {
                CommontypesConversion.setThemeRange((com.torrerio.services.components.commontypes.ThemeRange) iserverTheme, (com.torrerio.mapping.ThemeRange) ugoTheme);
                break;
            }
            case LABEL: {
                CommontypesConversion.setThemeLabel((com.torrerio.services.components.commontypes.ThemeLabel) iserverTheme, (ThemeLabel) ugoTheme);
                break;
            }
            case GRADUATEDSYMBOL: {
                CommontypesConversion.setThemeGraduatedSymbol((com.torrerio.services.components.commontypes.ThemeGraduatedSymbol) iserverTheme,
                        (ThemeGraduatedSymbol) ugoTheme);
                break;
            }
            case GRIDUNIQUE: {
                CommontypesConversion.setThemeGridUnique((com.torrerio.services.components.commontypes.ThemeGridUnique) iserverTheme, (ThemeGridUnique) ugoTheme);
                ThemeGridUnique tgu = (ThemeGridUnique) ugoTheme;
                tgu.setSpecialValueTransparent((((com.torrerio.services.components.commontypes.ThemeGridUnique) iserverTheme)).specialValueTransparent);
                tgu.setSpecialValue((((com.torrerio.services.components.commontypes.ThemeGridUnique) iserverTheme)).specialValue);
                // A request special value of 0 is replaced by the grid's no-value, cast to int,
                // which truncates toward zero: -9999.5 becomes -9999.
                if (((com.torrerio.services.components.commontypes.ThemeGridUnique) iserverTheme).specialValue == 0) {
                    tgu.setSpecialValue((int) getGridNoValue(ugoLayer.getDataset()));
                }
                break;
            }
            case GRIDRANGE: {
                CommontypesConversion.setThemeGridRange((com.torrerio.services.components.commontypes.ThemeGridRange) iserverTheme, (ThemeGridRange) ugoTheme);
                ThemeGridRange tgr = ((ThemeGridRange) ugoTheme);
                tgr.setSpecialValueTransparent((((com.torrerio.services.components.commontypes.ThemeGridRange) iserverTheme)).specialValueTransparent);
                tgr.setThemeSpecialValue((((com.torrerio.services.components.commontypes.ThemeGridRange) iserverTheme)).specialValue);
                // Same rule as in addThemeLayer, but the double no-value is kept without
                // truncation.
                if (((com.torrerio.services.components.commontypes.ThemeGridRange) iserverTheme).specialValue == 0) {
                    tgr.setThemeSpecialValue(getGridNoValue(ugoLayer.getDataset()));
                }
                break;
            }
            // Other theme types leave the layer's theme unchanged.
            default:
                break;
        }
    }

    /**
     * Non-grid datasets give the fixed fallback -9999.0.
     */
    private static double getGridNoValue(Dataset ugoDataset) {
        if (ugoDataset instanceof DatasetGrid) {
            return ((DatasetGrid) ugoDataset).getNoValue();
        }
        return -9999.0;
    }

    protected static JoinItems setJoinItemsForTheme(JoinItem[] joinItems,
                                                    QueryParameter displayFilter) {
        // Builds a fresh list. A null request entry still adds a default JoinItem, so the count
        // matches the input: [a, null] gives two items.
        JoinItems ugoJoinItems = new JoinItems();
        if (joinItems != null && joinItems.length > 0) {
            for (JoinItem iserverItem : joinItems) {
                com.torrerio.data.JoinItem ugoJoinItem = new com.torrerio.data.JoinItem();
                if (iserverItem != null) {
                    copyJoinItem(ugoJoinItem, iserverItem);
                }
                ugoJoinItems.add(ugoJoinItem);
            }
        }
        JoinItems joinItemsUGO = displayFilter.getJoinItems();
        // Any joins already on the filter are cleared and the filter then gets the new list. The
        // list is also returned so callers can set it again.
        if (joinItemsUGO != null && joinItemsUGO.getCount() > 0) {
            joinItemsUGO.clear();
        }
        displayFilter.setJoinItems(ugoJoinItems);
        return ugoJoinItems;
    }

    private static void copyJoinItem(com.torrerio.data.JoinItem ugoJoinItem, JoinItem iserverItem) {
        // The join type is matched by constant name. A null parse result leaves the join item's
        // default type.
        if (ugoJoinItem != null && iserverItem != null) {
            ugoJoinItem.setForeignTable(iserverItem.foreignTableName);
            ugoJoinItem.setJoinFilter(iserverItem.joinFilter);
            com.torrerio.data.Enum ten = JoinType.parse(JoinType.class, iserverItem.joinType.name());
            if (ten != null) {
                ugoJoinItem.setJoinType((JoinType) ten);
            }
        }
    }

    /**
     * 获取MapStatusManager 中保存的Map。
     *
     * @return
     */
    public Map getMap() {
        // Reads the map through the current updater, which setDefaultMapParameter may have
        // replaced.
        return mapObj.getMap();
    }

    /**
     * 获取地图名称
     *
     * @return
     */
    public String getMapName() {
        return mapName;
    }

    public void setDefaultMapParameter(MapParameter mapParam) {
        // The default and the live status are both rebuilt from the argument, and the updater is
        // recreated around the same map. Clearing lastMapParameter forces the next updateStatus to
        // reapply every map-wide setting. addedLayerNames is kept.
        this.defaultMapParameter = new MapParameter(mapParam);
        iServerStatus = new MapParameter(mapParam);
        mapObj = new MapUpdater(iServerStatus, ugoStatus);
        lastMapParameter = null;
        mapName = mapObj.getName();
    }

    /**
     * 根据MapParam同步Map地图的位置和图层信息。
     *
     * @param sourceStatus
     */
    public MapParameter updateStatus(MapParameter sourceStatus) {
        // A null request returns a new MapParameter built from the current status and leaves the
        // map untouched.
        if (sourceStatus == null) {
            return new MapParameter(iServerStatus);
        }

        //设置DPI
        try {
            // DPI comes first; any failure becomes an IllegalArgumentException before anything
            // else on the map has changed.
            mapObj.setDPI(sourceStatus.dpi);
        } catch (Exception ex) {
            logger.warn("Dpi's value is illegal, fail to set Dpi");
            throw new IllegalArgumentException("Dpi's value is illegal, value is must bigger than 60");
        }

        double ugoStatusScale = getScale(sourceStatus);
        // This flag may be overridden below, when the current scale is not one of the visible
        // scales.
        mapObj.setVisibleScalesEnabled(sourceStatus.visibleScalesEnabled);
        // Map-wide settings run only on the first call or when toMapStatusHashCode differs from
        // the previous request's value. Requests with the same hash skip the whole block.
        if (lastMapParameter == null
                || lastMapParameter.toMapStatusHashCode() != sourceStatus.toMapStatusHashCode()) {

            mapObj.setAngle(sourceStatus.angle);
            mapObj.setAntialias(sourceStatus.antialias);
            mapObj.setAutoAvoidEffect(sourceStatus.autoAvoidEffectEnabled);
            mapObj.setBackgroundStyle(sourceStatus.backgroundStyle);
            // A clip region is used only when its geometry type is REGION. Any other type disables
            // clipping and logs a warning.
            if (sourceStatus.clipRegionEnabled) {
                if (sourceStatus.clipRegion.type.equals(GeometryType.REGION)) {
                    mapObj.setClipRegionEnabled(true);
                    mapObj.setClipRegion(sourceStatus.clipRegion);
                } else {
                    mapObj.setClipRegionEnabled(false);
                    logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_CLIPREGIONENABLED_TYPE_ERROR);
                }
            } else {
                mapObj.setClipRegionEnabled(false);
            }
            if (sourceStatus.colorMode != null) {
                mapObj.setColorMode(sourceStatus.colorMode);
            }

            if (sourceStatus.customEntireBoundsEnabled) {
                mapObj.setCustomBoundsEnabled(true);
                mapObj.setCustomBounds(sourceStatus.customEntireBounds);
            } else {
                mapObj.setCustomBoundsEnabled(false);
            }

            mapObj.setDynamicProjection(sourceStatus.dynamicProjection);
            mapObj.setMarkerAngleFixed(sourceStatus.markerAngleFixed);
            mapObj.setMaxVisibleTextSize(sourceStatus.maxVisibleTextSize);
            mapObj.setMaxVisibleVertex(sourceStatus.maxVisibleVertex);
            mapObj.setMinVisibleTextSize(sourceStatus.minVisibleTextSize);
            mapObj.setOverlapDisplayed(sourceStatus.overlapDisplayed);
            mapObj.setOverlapDisplayedOptions(sourceStatus.overlapDisplayedOptions);
            mapObj.setPaintBackground(sourceStatus.paintBackground);
            mapObj.setPrjCoordSys(sourceStatus.prjCoordSys);
            mapObj.setTextAngleFixed(sourceStatus.textAngleFixed);
            mapObj.setTextOrientationFixed(sourceStatus.textOrientationFixed);
        }

        // 设置指定的可见比例尺
        if (sourceStatus.visibleScales != null && sourceStatus.visibleScales.length > 0) {
            mapObj.setVisibleScales(sourceStatus.visibleScales);
            if (sourceStatus.visibleScalesEnabled) {
                boolean flag = false;
                for (double itemScale : sourceStatus.visibleScales) {
                    double range = Math.max(itemScale, ugoStatusScale) / Math.min(itemScale, ugoStatusScale) - 1;
                    if (range < 1e-10) {
                        flag = true;
                        break;
                    }
                }
                mapObj.setVisibleScalesEnabled(flag);
            }
        } else {
            // No visible scales in the request clears the list with an empty array.
            mapObj.setVisibleScales(new double[0]);
        }

        /**
         * 根据MapParam的图层信息添加，图层信息指定的是一个图层的列表
         * 添加之后的解释：获取每一个图层的属性。
         * 1、如果这个图层在Mapobj中存在，则更新这个图层的所有属性，使其和iserver的图层属性一致。
         * 2、如果这个图层在Mapobj中不存在，则将其依次添加到地图的最前面，并且更新，使其和iserver的图层属性一致。
         * 3、如果某一个图层不存在，则这个图层的索引所在位置没有图层。（索引位置是图层的排列位置。）
         */
        Set<String> itemLayerNames = new HashSet<>();
        boolean hasInvalidLayer = false;
        // The image size is set before the view is positioned by center and scale or by view
        // bounds.
        mapObj.setImageSize(sourceStatus.viewer);
        //如果只考虑中心点和比例尺，则视图范围以UGOMapObj动态计算为准，否则需要设置视图范围参数。
        if (sourceStatus.rectifyType.equals(RectifyType.BYCENTERANDMAPSCALE)) {
            mapObj.setScale(ugoStatusScale);
            mapObj.setCenter(sourceStatus.center);
        } else {
            if (sourceStatus.viewBounds != null && sourceStatus.viewBounds.isValid()) {
                mapObj.setViewBounds(sourceStatus.viewBounds);
            } else {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_GETMAPIMAGE_VIEWBOUNDS_INVALID);
            }
        }
        mapObj.setDescription(sourceStatus.description);
        // The tracking layer is cleared and view bounds are unlocked on every call.
        mapObj.clearTrackingLayer();
        mapObj.setViewBoundsLocked(false);
        LayersUpdater layers = mapObj.getLayers();
        // This early return skips the lastMapParameter update, so the next call runs the map-wide
        // block again.
        if (null == layers) {
            return new MapParameter(iServerStatus);
        }
        // The first entry of the request's layers is the root; its children are the layers the map
        // should show.
        com.torrerio.services.components.commontypes.Layer rootLayerHashCode = sourceStatus.layers != null && sourceStatus.layers.size() > 0 ? sourceStatus.layers.get(0) : null;

        //重新更新图层，然后返回更新好的MapStatus
        Set<String> existlayers = new HashSet<>();
        HashSet<String> visbleTrue = new HashSet<>();


        // With no root children, nothing is added or reordered. A warning is logged unless the
        // request has tracking-layer highlight targets.
        if (rootLayerHashCode != null && rootLayerHashCode.subLayers != null) {
            Map ugoMap = mapObj.getMap();
            com.torrerio.services.components.commontypes.Layer layerTemp = null;
            // First pass, from the last requested layer to the first: layers the map lacks are
            // created and passed to addLayerToFirst.
            for (int i = rootLayerHashCode.subLayers.size() - 1; i >= 0; i--) {
                String layerName = rootLayerHashCode.subLayers.get(i).name;
                if (!layers.contains(layerName)) {
                    //caption 不能为空
                    if (rootLayerHashCode.subLayers.get(i).caption == null
                            || rootLayerHashCode.subLayers.get(i).caption.length() == 0) {
                        rootLayerHashCode.subLayers.get(i).caption = "layer" + Tool.getRandom();
                    }
                    Layer ugoLayer = null;
                    // Requests with children are looked up among the map's groups by caption;
                    // single layers are built with addLayerToMap.
                    if (rootLayerHashCode.subLayers.get(i).subLayers.size() > 0) {
                        ugoLayer = removeExistingGroup(rootLayerHashCode.subLayers.get(i), ugoMap);
                    } else {
                        ugoLayer = addLayerToMap((UGCLayer) rootLayerHashCode.subLayers.get(i), ugoMap);
                    }
                    // On success, the actual layer name is written back into the request so the
                    // second pass can find the layer by name. On failure, hasInvalidLayer turns on
                    // the pruning below.
                    if (null != ugoLayer) {
                        layerTemp = CommontypesConversion.fromUGOLayer(ugoLayer);
                        //添加ugoLayer
                        layers.addLayerToFirst(layerTemp, ugoLayer);
                        rootLayerHashCode.subLayers.get(i).name = layerTemp.name;
                        itemLayerNames.add(layerTemp.name);
                    } else {
                        hasInvalidLayer = true;
                    }
                } else {
                    // An existing layer's record in the updater is refreshed from the map only
                    // under dynamic projection.
                    if (sourceStatus.dynamicProjection) {
                        layers.updateLayer(CommontypesConversion.fromUGOLayer(ugoMap.getLayers().get(layerName)));
                    }
                    itemLayerNames.add(layerName);
                }
            }

            // 更新已存在的layer
            for (int i = 0; i < rootLayerHashCode.subLayers.size(); i++) {
                String fragementTempName = rootLayerHashCode.subLayers.get(i).name;
                // Names of visible descendants are gathered here, and top-level names go into
                // existlayers. Both sets are passed to setOtherLayerVisibleFalse after the loop.
                if (rootLayerHashCode.subLayers.get(i).subLayers != null) {
                    collectVisibleLayerNames(rootLayerHashCode.subLayers.get(i), visbleTrue);
                }
                existlayers.add(fragementTempName);
                LayerUpdater ugoLayer = layers.get(i);
                if (null != ugoLayer && !ugoLayer.getName().equals(fragementTempName)) {
                    ugoLayer = layers.moveTo(fragementTempName, i);
                }
                if (ugoLayer != null) {
                    ugoLayer.setVisible(rootLayerHashCode.subLayers.get(i).visible);
                    // Entries that are not UGCLayer are compared with the map layer's own
                    // conversion instead of the request.
                    if (!(rootLayerHashCode.subLayers.get(i) instanceof UGCLayer)) {
                        updateLayerUpdater(ugoLayer, CommontypesConversion.fromUGOLayer(ugoLayer.getUGOLayer()), mapObj);
                    } else {
                        updateLayerUpdater(ugoLayer, (UGCLayer) rootLayerHashCode.subLayers.get(i), mapObj);
                    }
                }
            }
        } else {
            if (sourceStatus.trackingLayer == null || sourceStatus.trackingLayer.highlightTargets == null ||
                    sourceStatus.trackingLayer.highlightTargets.size() == 0) {
                logger.warn(UGCMapProviderResource.UGCMAPPROVIDER_SETMAPSTATUS_INITLAYER_FAILD);
            }
        }
        layers.setOtherLayerVisibleFalse(existlayers, visbleTrue);
        // The result is built from the stored status, not from the request. Only the fields set
        // below come from the request.
        MapParameter status = new MapParameter(iServerStatus);
        // Without dynamic projection, map bounds and root layer bounds are restored from the
        // default parameter.
        if (!sourceStatus.dynamicProjection) {
            status.bounds = new Rectangle2D(defaultMapParameter.bounds);
            if ((status.layers != null && status.layers.size() > 0 && status.layers.get(0) != null)
                    && defaultMapParameter.layers != null && defaultMapParameter.layers.size() > 0 && defaultMapParameter.layers.get(0) != null) {
                status.layers.get(0).bounds = new Rectangle2D(defaultMapParameter.layers.get(0).bounds);
            }
        }
        status.cacheEnabled = sourceStatus.cacheEnabled;
        status.returnType = sourceStatus.returnType;
        //更新前端传进来的Tree中不存在的图层信息
        if (itemLayerNames.size() != 0 || hasInvalidLayer) {
            removeLayersNotIn(status.layers.get(0).subLayers, itemLayerNames);
        }

        // 更新layer的服务信息
        if ((status.layers != null && status.layers.size() > 0 && status.layers.get(0) != null)) {
            com.torrerio.services.components.commontypes.Layer statusLayers = status.layers.get(0);
            if (rootLayerHashCode != null && rootLayerHashCode.subLayers != null && rootLayerHashCode.subLayers.size() > 0) {
                for (int i = 0; i < rootLayerHashCode.subLayers.size(); i++) {
                    com.torrerio.services.components.commontypes.Layer layer = rootLayerHashCode.subLayers.get(i);
                    if (layer.subLayers != null && layer.subLayers.size() > 0) {
                        com.torrerio.services.components.commontypes.Layer statusLayer = statusLayers.subLayers.get(i);
                        for (int j = 0; j < layer.subLayers.size(); j++) {
                            statusLayer.subLayers.add(layer.subLayers.get(j));
                        }
                    }
                }
            }
        }
        // Saved after caption and name were written back into the request, so the next hash
        // comparison sees those values.
        lastMapParameter = new MapParameter(sourceStatus);
        return status;
    }

    private boolean isSameMapStatus(MapParameter cachedMapParameter, MapParameter mapParameter) {
        return cachedMapParameter.viewer.equals(mapParameter.viewer)
                && cachedMapParameter.scale == mapParameter.scale
                && cachedMapParameter.center.equals(mapParameter.center)
                && cachedMapParameter.viewBounds.equals(mapParameter.viewBounds)
                && cachedMapParameter.dynamicProjection == mapParameter.dynamicProjection
                && cachedMapParameter.prjCoordSys != null && cachedMapParameter.prjCoordSys.equals(mapParameter.prjCoordSys);
    }

    //兜底
    private boolean isSameLayerTree(com.torrerio.services.components.commontypes.Layer previous, com.torrerio.services.components.commontypes.Layer current) {
        if (previous instanceof UGCMapLayer && current instanceof UGCMapLayer) {
            UGCMapLayer pUGCMapLayer = (UGCMapLayer) ((UGCMapLayer) previous).copy();
            UGCMapLayer cUGCMapLayer = (UGCMapLayer) ((UGCMapLayer) current).copy();
            if (pUGCMapLayer.subLayers != null && cUGCMapLayer.subLayers != null) {
                if (pUGCMapLayer.subLayers.size() != cUGCMapLayer.subLayers.size()) {
                    return false;
                }
                for (int i = 0; i < pUGCMapLayer.subLayers.size(); i++) {
                    com.torrerio.services.components.commontypes.Layer iServerLayer = pUGCMapLayer.subLayers.get(i);
                    com.torrerio.services.components.commontypes.Layer UGCLayer = cUGCMapLayer.subLayers.get(i);
                    if (iServerLayer instanceof UGCHeatmapLayer && UGCLayer instanceof UGCHeatmapLayer) { // 比较热力图副本时忽略范围和数据集信息
                        UGCHeatmapLayer previousHeatmap = ((UGCHeatmapLayer) iServerLayer).copy();
                        UGCHeatmapLayer currentHeatmap = ((UGCHeatmapLayer) UGCLayer).copy();
                        previousHeatmap.bounds = new Rectangle2D();
                        previousHeatmap.datasetInfo = new DatasetInfo();
                        currentHeatmap.bounds = new Rectangle2D();
                        currentHeatmap.datasetInfo = new DatasetInfo();
                        if (!previousHeatmap.equals(currentHeatmap)) {
                            return false;
                        }
                    }
                    if (!iServerLayer.equals(UGCLayer)) {
                        return false;
                    }
                }
                return true;
            } else {
                return pUGCMapLayer.equals(cUGCMapLayer);
            }
        }
        return previous.equals(current);
    }

    private void collectVisibleLayerNames(com.torrerio.services.components.commontypes.Layer subLayers,
                                          Set<String> visibleLayerNames) {
        // Recurses through every depth. For group G with A (visible) and B (hidden), where B holds
        // C (visible), A and C are added and B is not.
        for (int i = 0; i < subLayers.subLayers.size(); i++) {
            if (subLayers.subLayers.get(i).visible) {
                visibleLayerNames.add(subLayers.subLayers.get(i).name);
            }
            if (subLayers.subLayers.get(i).subLayers.size() != 0) {
                collectVisibleLayerNames(subLayers.subLayers.get(i), visibleLayerNames);
            }
        }
    }

    private Layer removeExistingGroup(com.torrerio.services.components.commontypes.Layer subLayer,
                                      Map ugoMap) {
        // Scans every map layer whose converted caption equals the request caption. A LayerGroup
        // match calls removeGroup on itself and is kept as the result, so the last match wins; a
        // LayerGeotoolsGroup match is returned at once. No match gives null.
        LayerGroup layerGroup = null;
        int UGOlayersCount = ugoMap.getLayers().getCount();
        Layer UGOlayer = null;
        for (int j = 0; j < UGOlayersCount; j++) {
            UGOlayer = ugoMap.getLayers().get(j);
            if (CommontypesConversion.fromUGOLayer(UGOlayer).caption.equals(subLayer.caption)) {
                if (UGOlayer instanceof LayerGroup) {
                    layerGroup = (LayerGroup) UGOlayer;
                    layerGroup.removeGroup(layerGroup);
                } else if (UGOlayer instanceof LayerGeotoolsGroup) {
                    return UGOlayer;
                }
            }
        }
        return layerGroup;
    }

    /**
     * 重置MapParameter，清空已经添加的图层
     */
    public void resetLayer() {
        // Restores the default DPI, then removes only the layers this instance recorded as added.
        mapObj.setDPI(defaultMapParameter.dpi);
        mapObj.remove(addedLayerNames);
        addedLayerNames.clear();
    }

    /**
     * 关闭底层对象
     */
    public void close() {
        mapObj.close();
    }

    /**
     * 销毁资源
     */
    public void dispose() {
        mapObj.dispose();
    }

    private void removeLayersNotIn(LayerCollection collection, Set<String> keepLayerCaptions) {
        // Iterates from the end so each removal does not shift entries not yet visited. Entries
        // are matched by name, despite the parameter's name.
        for (int j = collection.size(); j > 0; j--) {
            String caption = collection.get(j - 1).name;
            if (!keepLayerCaptions.contains(caption)) {
                collection.remove(j - 1);
            }
        }
    }

    private double getScale(MapParameter instance) {
        return instance.scale;
    }

    private Layer addLayerToMap(UGCLayer UGCLayer, Map ugoMap) {
        // Records the name only when the add succeeded, so resetLayer never tries to remove a
        // layer that was not created.
        Layer layer = addLayer(UGCLayer, ugoMap, workspace);
        if (layer != null) {
            String addLayerName = layer.getName();
            addedLayerNames.add(addLayerName);
        }
        return layer;
    }

    private void updateLayerUpdater(LayerUpdater layerUpdater,
                                    UGCLayer layer, MapUpdater mapObj) {
        Layer ugoLayer = layerUpdater.getUGOLayer();
        // Nothing to do when the request equals the layer the updater already holds.
        if (layer.equals(layerUpdater.getiServerLayer())) {
            return;
        }
        com.torrerio.mapping.Theme theme = ugoLayer.getTheme();

        // A theme type change cannot be patched in place, because applyThemeSettings casts to the
        // request's theme class. The old layer is removed, a new one is added through
        // addLayerToMap, and the updater is given the converted result.
        if (theme != null && layer instanceof UGCThemeLayer && !isSameThemeType(theme.getType(), ((UGCThemeLayer) layer).theme.type)) {
            mapObj.getMap().getLayers().remove(ugoLayer);
            ugoLayer = addLayerToMap(layer, mapObj.getMap());
            UGCLayer createdLayer = CommontypesConversion.fromUGOLayer(ugoLayer);
            layerUpdater.update(createdLayer);
            mapObj.getLayers().updateLayer(createdLayer);
            mapObj.getLayers().addLayerToFirst(createdLayer, ugoLayer);

        } else {
            // Same or no theme: the existing layer is patched, then converted back so the
            // updater's record matches the map.
            updateUgoLayer(ugoLayer, layer, mapObj.getMap());
            com.torrerio.services.components.commontypes.Layer iserverSource = CommontypesConversion.fromUGOLayer(ugoLayer);
            layerUpdater.update(iserverSource);
        }
    }
}
