package com.torrerio.services;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetType;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.Datasources;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.JoinItems;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Workspace;
import com.torrerio.mapping.LayerSettingGrid;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.mapping.Layers;
import com.torrerio.mapping.Map;
import com.torrerio.mapping.Theme;
import com.torrerio.services.commontypes.Color;
import com.torrerio.services.commontypes.DatasetInfo;
import com.torrerio.services.commontypes.Layer;
import com.torrerio.services.commontypes.LayerCollection;
import com.torrerio.services.commontypes.LayerSetting;
import com.torrerio.services.commontypes.LayerSettingType;
import com.torrerio.services.commontypes.MapParam;
import com.torrerio.services.commontypes.Rect2D;
import com.torrerio.services.commontypes.SuperMapLayerSetting;
import com.torrerio.services.utility.Tool;
import com.torrerio.services.utility.logging.LogType;
import com.torrerio.services.utility.logging.Logger;
import com.torrerio.services.utility.resources.ResourceManager;

import java.awt.Dimension;

/**
 * 内部封装地图窗口和地图操作
 */
public class MapContainer {

    /**
     * 地图服务工作空间
     */
    protected Workspace superWorkspace;
    /**
     * 地图服务地图
     */
    protected Map superMap;
    /**
     * 默认参数
     */
    protected MapParam defaultMapParam;
    /**
     * 上一个参数
     */
    protected MapParam lastMapParam;
    /**
     * 日志名称
     */
    protected String logName;
    /**
     * Message keys used in every warning below are looked up in this resource bundle.
     */
    private ResourceManager resource = new ResourceManager("com.torrerio.services.service");

    /**
     * 设置参数.
     *
     * @param mapParam 地图服务地图参数
     */
    protected void setMapStatus(MapParam mapParam) {
        if (mapParam != null) {
            try {
                // Taken before any change so that setImageSize is only called when the requested
                // size really differs. For example, a viewer of 512 x 512 on a 512 x 512 image
                // leaves the map untouched.
                java.awt.Dimension mapwindowSize = superMap.getImageSize();
                if (mapParam.viewer != null) {
                    if ((mapParam.viewer.leftTop != null)
                            && (mapParam.viewer.rightBottom != null)) {
                        // A zero or negative width or height is only logged, and the current image
                        // size is kept.
                        if (mapParam.viewer.getWidth() > 0
                                && mapParam.viewer.getHeight() > 0) {
                            if (mapParam.viewer.getWidth() != mapwindowSize
                                    .getWidth()
                                    || mapParam.viewer.getHeight() != mapwindowSize
                                    .getHeight()) {
                                superMap
                                        .setImageSize(new Dimension(
                                                mapParam.viewer.getWidth(),
                                                mapParam.viewer.getHeight()));
                            }
                        } else {
                            Logger
                                    .warning(
                                            resource
                                                    .getMessage("MapContainer.setMapStatus.mapParam.viewr.invlid"),
                                            LogType.FILE, this.logName);
                        }
                    } else {
                        Logger
                                .warning(
                                        resource
                                                .getMessage("MapContainer.setMapStatus.mapParam.viewr.null"),
                                        LogType.FILE, this.logName);
                    }
                } else {
                    Logger
                            .warning(
                                    resource
                                            .getMessage("MapContainer.setMapStatus.exception.viewr.null"),
                                    LogType.FILE, this.logName);
                }
                // Only RGB is copied into the AWT colour. Any alpha the service colour carries is
                // dropped, and the AWT colour is fully opaque.
                if (mapParam.option.bgColor != null) {
                    superMap.getBackgroundStyle().setFillBackColor(
                            new java.awt.Color(mapParam.option.bgColor
                                    .getRed(),
                                    mapParam.option.bgColor.getGreen(),
                                    mapParam.option.bgColor.getBlue()));
                }
                if (mapParam.option.fgColor != null) {
                    superMap.getBackgroundStyle().setFillForeColor(
                            new java.awt.Color(mapParam.option.fgColor
                                    .getRed(),
                                    mapParam.option.fgColor.getGreen(),
                                    mapParam.option.fgColor.getBlue()));
                }
                // These branches only log warnings. With no rectify type, the view needs either a
                // center with a scale above 1e-10 or valid view bounds. Anything but
                // BYCENTERANDMAPSCALE needs valid view bounds.
                if (mapParam.rectifyType == null) {
                    if (!((mapParam.center != null)
                            && (mapParam.mapScale > Math.pow(10, -10)))) {
                        if ((mapParam.viewBounds == null)
                                || !mapParam.viewBounds.isValid()) {
                            Logger
                                    .warning(
                                            resource
                                                    .getMessage("MapContainer.setMapStatus.rectifyType.null"),
                                            LogType.FILE, this.logName);
                        }
                    }
                } else if (!mapParam.rectifyType
                        .equals(MapParam.RectifyType.BYCENTERANDMAPSCALE)) {
                    if ((mapParam.viewBounds == null)
                            || !mapParam.viewBounds.isValid()) {
                        Logger
                                .warning(
                                        resource
                                                .getMessage(
                                                        "MapContainer.setMapStatus.rectifyType.BYCENTERANDMAPSCALE",
                                                        mapParam.viewBounds == null ? null
                                                                : mapParam.viewBounds
                                                                .toString()),
                                        LogType.FILE, this.logName);
                    }
                }
                Layers smlayers = superMap.getLayers();
                // Next target position in the map's layer list. Every layer that is placed gets
                // moved to this index, and then the index goes up by one. When the loop ends,
                // positions 0 to index-1 hold the requested layers in request order, and
                // everything from index on is a leftover.
                int index = 0;
                Object setting = null;
                Object param = null;

                if (mapParam.layerCollection != null) {
                    LayerCollection newLayerCollection = getSuperMapCollection(mapParam.layerCollection);
                    if (newLayerCollection != null) {
                        int collectionCount = newLayerCollection.getCount();
                        // The previous request's layers let each property below be written only
                        // when it changed. When there is no previous collection, every property is
                        // written.
                        LayerCollection layerCollectionLast = getSuperMapCollection(this.lastMapParam.layerCollection);
                        for (int i = 0; i < collectionCount; i++) {
                            Layer layer = newLayerCollection.get(i);
                            com.torrerio.mapping.Layer smlayer = null;
                            if (layer == null) {
                                Logger.warning("layer(" + i + ") == null",
                                        LogType.FILE, this.logName);
                                continue;
                            }
                            // The layer name is the key into both the map's layers and the
                            // previous request. It may be overwritten further down with the name
                            // of a newly added layer.
                            String name = layer.name;
                            Layer layerLast = null;
                            if (layerCollectionLast != null) {
                                layerLast = layerCollectionLast.get(name);
                            }
                            LayerSetting currentSetting = layer
                                    .getLayerSetting();
                            // Only SuperMap-type settings that really are SuperMapLayerSetting
                            // instances can be applied. Any other setting is logged and skipped.
                            if ((currentSetting != null)
                                    && (LayerSettingType.SUPERMAP
                                    .equals(currentSetting.layerSettingType))
                                    && (currentSetting instanceof SuperMapLayerSetting)) {
                                SuperMapLayerSetting settingInfo = (SuperMapLayerSetting) currentSetting;
                                // Name, datasource and type are all needed, both to match an
                                // existing layer and to open a dataset.
                                if ((settingInfo.datasetInfo != null)
                                        && (settingInfo.datasetInfo.datasetName != null)
                                        && (settingInfo.datasetInfo.datasourceName != null)
                                        && (settingInfo.datasetInfo.datasetType != null)) {
                                    // A layer with this name is reused if it exists. Otherwise the
                                    // dataset is opened from the workspace and added as a new
                                    // layer in the else branch below.
                                    smlayer = smlayers.get(name);
                                    if (smlayer != null) {
                                        // A name match alone is not enough. The existing layer's
                                        // dataset must also match by name, datasource alias and
                                        // type, or the layer is left where it is and only a
                                        // warning is logged.
                                        if (this.isLayerMatchingObjectsLayer(
                                                layer, smlayer)) {
                                            Theme themeCurrent = smlayer
                                                    .getTheme();
                                            com.torrerio.services.commontypes.Theme themeLast = null;
                                            com.torrerio.services.commontypes.Theme themeNew = settingInfo
                                                    .getTheme();
                                            if (layerLast != null) {
                                                themeLast = ((SuperMapLayerSetting) layerLast
                                                        .getLayerSetting())
                                                        .getTheme();
                                            }
                                            Dataset dataset = smlayer
                                                    .getDataset();
                                            // Taken before any add, because an added layer shifts
                                            // the positions of the existing ones.
                                            int orgLayerIndex = smlayers
                                                    .indexOf(name);
                                            com.torrerio.mapping.Layer tempLayer = null;
                                            // True when the existing layer is replaced by a
                                            // freshly added one. The old layer then stays behind
                                            // the index and is hidden by the trailing loop.
                                            boolean needMoveLayer = false;
                                            if ((themeCurrent != null)
                                                    || (themeNew != null)) {
                                                // Same theme type on both sides: the existing theme
                                                // is edited in place, and only when it differs from
                                                // the previous request's theme.
                                                if ((themeCurrent != null)
                                                        && (themeNew != null)
                                                        && (themeNew.themeType != null)
                                                        && (themeCurrent
                                                        .getType()
                                                        .name()
                                                        .equals(themeNew.themeType
                                                                .getName()))) {
                                                    if (((themeLast == null) || !themeLast
                                                            .equals(themeNew))) {
                                                        this.setTheme(themeNew,
                                                                themeCurrent);
                                                        needMoveLayer = false;
                                                    }
                                                } else {
                                                    // The settings ask for no theme, but the layer has
                                                    // one. A plain layer for the same dataset is added
                                                    // instead of removing the theme.
                                                    if ((themeNew == null)
                                                            && (themeCurrent != null)) {
                                                        // 设置信息中无专题而图层带有专题时，重新添加不带专题的图层
                                                        needMoveLayer = true;
                                                        tempLayer = smlayers
                                                                .add(dataset,
                                                                        true);
                                                        if (tempLayer == null) {
                                                            Logger
                                                                    .warning(
                                                                            resource
                                                                                    .getMessage(
                                                                                            "MapContainer.setMapStatus.setMapStatus.exceptionMsg",
                                                                                            settingInfo.datasetInfo.datasetName),
                                                                            LogType.FILE,
                                                                            this.logName);
                                                        }
                                                    } else if ((themeNew != null)
                                                            && ((themeCurrent == null) || ((themeCurrent != null)
                                                            && (themeNew.themeType != null) && (!themeNew.themeType
                                                            .equals(themeCurrent
                                                                    .getType()))))) {
                                                        // 图层现无专题或专题类型改变，按新专题重新添加图层
                                                        QueryParameter displayFilter = null;
                                                        needMoveLayer = true;
                                                        if (smlayer != null) {
                                                            displayFilter = smlayer
                                                                    .getDisplayFilter();
                                                        }
                                                        // A display filter always exists here, so the join
                                                        // items can be attached to it.
                                                        if (displayFilter == null) {
                                                            displayFilter = new QueryParameter();
                                                        }
                                                        JoinItems joinItems = null;
                                                        if (settingInfo.joinItems != null) {
                                                            joinItems = this
                                                                    .setJoinItemsForTheme(
                                                                            settingInfo.joinItems,
                                                                            displayFilter);
                                                        }
                                                        // A null theme means the theme type could not be
                                                        // built. No layer is added, and because
                                                        // needMoveLayer is already true, nothing is moved
                                                        // for this entry.
                                                        Theme theme = getTheme(
                                                                themeNew,
                                                                joinItems);
                                                        if (theme != null) {
                                                            tempLayer = smlayers
                                                                    .add(
                                                                            dataset,
                                                                            theme,
                                                                            true);
                                                            if (tempLayer == null) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.setMapStatus.exception",
                                                                                                settingInfo.datasetInfo.datasetName),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        } else {
                                                            Logger
                                                                    .warning(
                                                                            resource
                                                                                    .getMessage(
                                                                                            "MapContainer.setMapStatus.setMapStatus.exception",
                                                                                            new String[]{
                                                                                                    i
                                                                                                            + "",
                                                                                                    themeNew.themeType
                                                                                                            .getName()}),
                                                                            LogType.FILE,
                                                                            this.logName);
                                                        }
                                                    } else {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    }
                                                }
                                            }
                                            // A reused layer is moved from its old position to the
                                            // next slot. A failed move is only logged, but the
                                            // slot is still counted as taken.
                                            if (!needMoveLayer) {
                                                if (!smlayers
                                                        .moveTo(orgLayerIndex,
                                                                index)) {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.moveLayer.fail",
                                                                                    new String[]{
                                                                                            orgLayerIndex
                                                                                                    + "",
                                                                                            index
                                                                                                    + ""}),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                }
                                                index++;
                                            } else {
                                                // The replacement failed, so nothing is moved, index
                                                // stays the same, and the old layer is later hidden
                                                // as a leftover.
                                                if (tempLayer == null) {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.addDataset.exception",
                                                                                    settingInfo.datasetInfo.datasetName),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                } else {
                                                    // Moving from position 0 assumes the layer just
                                                    // added sits first in the list.
                                                    if (!smlayers.moveTo(0,
                                                            index)) {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage(
                                                                                        "MapContainer.setMapStatus.moveFromFirst.fail",
                                                                                        index
                                                                                                + ""),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    } else {
                                                        // Properties below are applied to the new layer only
                                                        // if it reached its slot. If the move failed, they
                                                        // go to the old layer.
                                                        smlayer = tempLayer;
                                                    }
                                                    // The request now carries the added layer's own
                                                    // name, so later lookups by this name find the new
                                                    // layer.
                                                    layer.name = tempLayer
                                                            .getName();
                                                    index++;
                                                }
                                            }
                                        } else {
                                            Logger
                                                    .warning(
                                                            resource
                                                                    .getMessage("MapContainer.setMapStatus.datasetInfo.notMatch"),
                                                            LogType.FILE,
                                                            this.logName);
                                        }
                                    } else {
                                        // No layer of this name exists on the map, so the dataset
                                        // is looked up in the workspace and added as a new layer.
                                        DatasetInfo datasetSetting = settingInfo.datasetInfo;
                                        Datasources datasources = superWorkspace
                                                .getDatasources();
                                        if (datasources != null) {
                                            Datasource datasource = datasources
                                                    .get(datasetSetting.datasourceName);
                                            if (datasource != null) {
                                                Datasets datasets = datasource
                                                        .getDatasets();
                                                if (datasets != null) {
                                                    Dataset dataset = null;
                                                    // 这里需判断当前需要添加的图层是否为网络数据集中的节点数据集
                                                    if (com.torrerio.services.commontypes.DatasetType.NETWORKPOINT
                                                            .equals(datasetSetting.datasetType)) {
                                                        // 如果是网络数据集中的节点数据集，通过网络数据集获取对应的节点数据集
                                                        dataset = getNetworkPointDataset(
                                                                datasets,
                                                                datasetSetting.datasetName);
                                                    } else {
                                                        dataset = datasets
                                                                .get(datasetSetting.datasetName);
                                                    }

                                                    if (dataset != null) {
                                                        com.torrerio.services.commontypes.Theme themeNew = settingInfo
                                                                .getTheme();
                                                        com.torrerio.mapping.Layer tempLayer = null;
                                                        if (themeNew != null) {
                                                            // smlayer is always null on this path, so a fresh
                                                            // query parameter is used.
                                                            QueryParameter displayFilter = null;
                                                            if (smlayer != null) {
                                                                displayFilter = smlayer
                                                                        .getDisplayFilter();
                                                            }
                                                            if (displayFilter == null) {
                                                                displayFilter = new QueryParameter();
                                                            }
                                                            JoinItems joinItems = null;
                                                            if (settingInfo.joinItems != null) {
                                                                joinItems = this
                                                                        .setJoinItemsForTheme(
                                                                                settingInfo.joinItems,
                                                                                displayFilter);
                                                            }
                                                            Theme theme = getTheme(
                                                                    themeNew,
                                                                    joinItems);
                                                            if (theme != null) {
                                                                tempLayer = smlayers
                                                                        .add(
                                                                                dataset,
                                                                                theme,
                                                                                true);
                                                                if (tempLayer == null) {
                                                                    Logger
                                                                            .warning(
                                                                                    resource
                                                                                            .getMessage(
                                                                                                    "MapContainer.setMapStatus.addDataset.toSmlayer.fail",
                                                                                                    settingInfo.datasetInfo.datasetName),
                                                                                    LogType.FILE,
                                                                                    this.logName);
                                                                }
                                                            } else {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.setMapStatus.exception.notSupport",
                                                                                                new String[]{
                                                                                                        i
                                                                                                                + "",
                                                                                                        themeNew.themeType
                                                                                                                .getName()}),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        } else {
                                                            tempLayer = smlayers
                                                                    .add(
                                                                            dataset,
                                                                            true);
                                                            if (tempLayer == null) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.addDataset.failed",
                                                                                                settingInfo.datasetInfo.datasetName),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            }
                                                        }
                                                        // A new layer is only placed and counted when the
                                                        // add succeeded. On failure, index stays the same.
                                                        if (tempLayer != null) {
                                                            if (!smlayers.moveTo(
                                                                    0, index)) {
                                                                Logger
                                                                        .warning(
                                                                                resource
                                                                                        .getMessage(
                                                                                                "MapContainer.setMapStatus.moveFromFirst.fail",
                                                                                                index
                                                                                                        + ""),
                                                                                LogType.FILE,
                                                                                this.logName);
                                                            } else {
                                                                smlayer = tempLayer;
                                                            }
                                                            layer.name = tempLayer
                                                                    .getName();
                                                            // The requested dataset type is replaced with the
                                                            // type of the dataset that was actually added. For a
                                                            // network node request this makes the layer match
                                                            // later as a point layer.
                                                            if (layer
                                                                    .getLayerSetting() != null
                                                                    && layer
                                                                    .getLayerSetting() instanceof SuperMapLayerSetting) {
                                                                ((SuperMapLayerSetting) layer
                                                                        .getLayerSetting()).datasetInfo.datasetType = (com.torrerio.services.commontypes.DatasetType) com.torrerio.services.commontypes.DatasetType
                                                                        .parse(
                                                                                com.torrerio.services.commontypes.DatasetType.class,
                                                                                tempLayer
                                                                                        .getDataset()
                                                                                        .getType()
                                                                                        .value());
                                                            }
                                                            index++;
                                                        }
                                                    } else {
                                                        Logger
                                                                .warning(
                                                                        resource
                                                                                .getMessage(
                                                                                        "MapContainer.setMapStatus.datasetName.atPositin.notExists",
                                                                                        new String[]{
                                                                                                settingInfo.datasetInfo.datasetName,
                                                                                                i
                                                                                                        + ""}),
                                                                        LogType.FILE,
                                                                        this.logName);
                                                    }
                                                } else {
                                                    Logger
                                                            .warning(
                                                                    resource
                                                                            .getMessage(
                                                                                    "MapContainer.setMapStatus.datasets.null",
                                                                                    datasource
                                                                                            .getAlias()),
                                                                    LogType.FILE,
                                                                    this.logName);
                                                }
                                            } else {
                                                Logger
                                                        .warning(
                                                                resource
                                                                        .getMessage(
                                                                                "MapContainer.setMapStatus.datasetInfo.notExist",
                                                                                new String[]{
                                                                                        settingInfo.datasetInfo.datasourceName,
                                                                                        i
                                                                                                + ""}),
                                                                LogType.FILE,
                                                                this.logName);
                                            }
                                        } else {
                                            Logger
                                                    .warning(
                                                            resource
                                                                    .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                                                            LogType.FILE,
                                                            this.logName);
                                        }
                                    }
                                } else {
                                    Logger
                                            .warning(
                                                    resource
                                                            .getMessage(
                                                                    "MapContainer.setMapStatus.supermapcollection.layer.invalid",
                                                                    i + ""),
                                                    LogType.FILE,
                                                    this.logName);
                                }
                            } else {
                                Logger
                                        .warning(
                                                resource
                                                        .getMessage(
                                                                "MapContainer.setMapStatus.layerSetting.notSuperMapLayerSetting",
                                                                i + ""),
                                                LogType.FILE,
                                                this.logName);
                            }
                            // Runs for layers that were reused or added. Each property is written
                            // when there is no previous layer or when its value changed since the
                            // previous request.
                            if (smlayer != null) {
                                // A null caption or description is never written, so the layer
                                // keeps its current text.
                                if (layer.caption != null
                                        && (layerLast == null
                                        || layerLast.caption == null || !layerLast.caption
                                        .equals(layer.caption))) {
                                    smlayer.setCaption(layer.caption);
                                }
                                if ((layerLast == null || !(layerLast.minScale == layer.minScale))) {
                                    smlayer.setMinVisibleScale(layer.minScale);
                                }
                                if ((layerLast == null || !(layerLast.maxScale == layer.maxScale))) {
                                    smlayer.setMaxVisibleScale(layer.maxScale);
                                }
                                if ((layerLast == null || !(layerLast.visible == layer.visible))) {
                                    smlayer.setVisible(layer.visible);
                                }
                                if ((layerLast == null || !(layerLast.queryable == layer.queryable))) {
                                    smlayer.setSelectable(layer.queryable);
                                }
                                if (layer.description != null
                                        && (layerLast == null
                                        || layerLast.description == null || !layerLast.description
                                        .equals(layer.description))) {
                                    smlayer.setDescription(layer.description);
                                }
                                if ((layerLast == null || !(layerLast.isSymbolScalable == layer.isSymbolScalable))) {
                                    smlayer
                                            .setSymbolScalable(layer.isSymbolScalable);
                                }
                                // A negative symbol scale or minimum geometry size means not set.
                                // When the previous value was 0 or below, the value is written
                                // again even if it is unchanged.
                                if ((layer.symbolScale >= 0)
                                        && (layerLast == null || layerLast.symbolScale <= 0 || !(layerLast.symbolScale == layer.symbolScale))) {
                                    smlayer.setSymbolScale(layer.symbolScale);
                                }
                                if ((layer.minVisibleGeometrySize >= 0)
                                        && (layerLast == null
                                        || layerLast.minVisibleGeometrySize <= 0 || !(layerLast.minVisibleGeometrySize == layer.minVisibleGeometrySize))) {
                                    smlayer
                                            .setMinVisibleGeometrySize(layer.minVisibleGeometrySize);
                                }
                                smlayer.getDataset();
                                QueryParameter displayFilter = smlayer
                                        .getDisplayFilter();
                                // A display filter always exists from here on, so the join items
                                // and the attribute filter can be written to it.
                                if (displayFilter == null) {
                                    displayFilter = new QueryParameter();
                                }
                                if ((currentSetting != null)
                                        && (LayerSettingType.SUPERMAP
                                        .equals(currentSetting.layerSettingType))
                                        && (currentSetting instanceof SuperMapLayerSetting)) {
                                    SuperMapLayerSetting currentSettingInfo = (SuperMapLayerSetting) currentSetting;
                                    com.torrerio.mapping.LayerSetting smLayerSetting = smlayer
                                            .getAdditionalSetting();
                                    if (smLayerSetting != null) {
                                        com.torrerio.mapping.LayerSettingType smGuideType = smLayerSetting
                                                .getType();
                                        // Only the settings that belong to the layer's own kind
                                        // are applied: style for vector, brightness and the others
                                        // for image, special value for grid. The rest of the
                                        // request settings are ignored.
                                        if (com.torrerio.mapping.LayerSettingType.VECTOR
                                                .equals(smGuideType)) {
                                            LayerSettingVector settingVectormap = (LayerSettingVector) smLayerSetting;
                                            // The style is written only when it is set and differs
                                            // from the previous request's style.
                                            if (currentSettingInfo.style != null
                                                    && (layerLast == null || !currentSettingInfo.style
                                                    .equals(((SuperMapLayerSetting) layerLast
                                                            .getLayerSetting()).style))) {
                                                GeoStyle myStyleNew = this
                                                        .getGeoStyle(currentSettingInfo.style);
                                                if (myStyleNew != null) {
                                                    settingVectormap
                                                            .setStyle(myStyleNew);
                                                }
                                            }
                                        } else if (com.torrerio.mapping.LayerSettingType.IMAGE
                                                .equals(smGuideType)) {
                                            LayerSettingImage settingImageMap = (LayerSettingImage) smLayerSetting;
                                            // Image settings are written on every request, with no
                                            // comparison to the previous one.
                                            settingImageMap
                                                    .setBrightness(currentSettingInfo.brightness);
                                            settingImageMap
                                                    .setContrast(currentSettingInfo.contrast);
                                            settingImageMap
                                                    .setOpaqueRate(currentSettingInfo.opaqueRate);
                                            settingImageMap
                                                    .setTransparent(currentSettingInfo.transparent);
                                            if (currentSettingInfo.transparentColor != null) {
                                                settingImageMap
                                                        .setTransparentColor(Color
                                                                .servicesColorToSysColor(currentSettingInfo.transparentColor));
                                            }
                                        } else if (com.torrerio.mapping.LayerSettingType.GRID
                                                .equals(smGuideType)) {
                                            LayerSettingGrid settingGridMap = (LayerSettingGrid) smLayerSetting;
                                            settingGridMap
                                                    .setSpecialValueTransparent(currentSettingInfo.specialValueTransparent);
                                            // For grids, the opaque rate is only applied while
                                            // special-value transparency is on.
                                            if (settingGridMap
                                                    .isSpecialValueTransparent()) {
                                                settingGridMap
                                                        .setOpaqueRate(currentSettingInfo.opaqueRate);
                                            }
                                            if (currentSettingInfo.specialValueColor != null) {
                                                Color color = null;
                                                color = currentSettingInfo.specialValueColor;
                                                settingGridMap
                                                        .setSpecialValueColor(Color
                                                                .servicesColorToSysColor(currentSettingInfo.specialValueColor));
                                            }
                                        }
                                    }
                                    if (currentSettingInfo.joinItems != null) {
                                        this
                                                .setJoinItemsForTheme(
                                                        currentSettingInfo.joinItems,
                                                        displayFilter);
                                    }
                                }
                                // A non-empty filter is written only when it changed. An empty or
                                // null filter always clears the attribute filter to "".
                                if ((layer.displayFilter != null)
                                        && layer.displayFilter.length() > 0) {
                                    if ((layerLast == null
                                            || layerLast.displayFilter == null || !layer.displayFilter
                                            .equals(layerLast.displayFilter))) {
                                        displayFilter
                                                .setAttributeFilter(layer.displayFilter);
                                    }
                                } else {
                                    displayFilter.setAttributeFilter("");
                                }
                                // Set back on every pass, so join items and filter changes made
                                // above take effect.
                                smlayer.setDisplayFilter(displayFilter);
                            }
                        }
                    } else {
                        Logger
                                .warning(
                                        resource
                                                .getMessage("MapContainer.setMapStatus.layerOfSupermapcollection.notExist"),
                                        LogType.FILE, this.logName);
                    }
                }

                // 未在图层集合中设置的其余图层，其可视且可查状态全设为false
                if ((smlayers.getCount() - index) > 0) {
                    for (int m = index; m < smlayers.getCount(); m++) {
                        com.torrerio.mapping.Layer layer = smlayers.get(m);
                        if (layer != null) {
                            layer.setVisible(false);
                            layer.setSelectable(false);
                        }
                    }
                }

                // 当前客户端给的参数中，和服务默认配置地图的默认视口不相交（相离），那么就不显示跟踪层。
                Rect2D bound = defaultMapParam.mapBounds;
                if ((mapParam.viewBounds.leftBottom.x > bound.rightTop.x)
                        || (mapParam.viewBounds.leftBottom.y > bound.rightTop.y)
                        || (mapParam.viewBounds.rightTop.x < bound.leftBottom.x)
                        || (mapParam.viewBounds.rightTop.y < bound.leftBottom.y)) {
                    // 不相交
                } else {
                    // 相交，显示跟踪层
                    setTrackingLayer(mapParam);
                }
                // Reached only when no exception was thrown. After a failure the map is not
                // refreshed.
                superMap.refresh();
            } catch (Exception ex) {
                Logger.warning(Tool.getExceptionMsg(resource
                                .getMessage("MapContainer.setMapStatus.setMapStatus.exception"),
                        ex), LogType.FILE, this.logName);
            }
        }

    }

    /**
     * True when the map layer's dataset matches the request's dataset info by dataset name,
     * datasource alias and type name. A NETWORKPOINT request also matches a POINT dataset, because
     * network node layers are added as point datasets. A null request layer, or one without valid
     * dataset info, never matches.
     */
    private boolean isLayerMatchingObjectsLayer(Layer objectsLayer,
                                                com.torrerio.mapping.Layer smLayer) {
        boolean bReturn = false;
        if ((objectsLayer != null) && objectsLayer.isHavingValidDatasetInfo()) {
            // Names are compared with equals, so the match is case-sensitive.
            Dataset smDataset = smLayer.getDataset();
            SuperMapLayerSetting supermapLayerSetting = (SuperMapLayerSetting) objectsLayer
                    .getLayerSetting();
            // 校验数据集名称
            if ((smDataset != null)
                    && supermapLayerSetting.datasetInfo.datasetName
                    .equals(smDataset.getName())) {
                Datasource smDatasource = smDataset.getDatasource();
                // 校验数据源名称
                if ((smDatasource != null)
                        && supermapLayerSetting.datasetInfo.datasourceName
                        .equals(smDatasource.getAlias())) {
                    // Types are compared by enum name on the map side against the service type's
                    // name on the request side.
                    DatasetType smDatasetType = smDataset.getType();
                    com.torrerio.services.commontypes.DatasetType layerSettingDatasetType = supermapLayerSetting.datasetInfo.datasetType;
                    // 校验数据集类型
                    if ((smDatasetType != null)
                            && smDatasetType.name().equals(
                            layerSettingDatasetType.getName())) {
                        bReturn = true;
                    } else if ((layerSettingDatasetType != null)
                            && (layerSettingDatasetType
                            .equals(com.torrerio.services.commontypes.DatasetType.NETWORKPOINT))
                            && (smDatasetType.equals(DatasetType.POINT))) {
                        // 网络数据集的节点数据集按点数据集匹配
                        bReturn = true;
                    }

                }
            }

        }
        return bReturn;
    }

}
