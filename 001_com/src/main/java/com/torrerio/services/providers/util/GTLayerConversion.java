/*
 * Converts one GeoTools sub-layer of a LayerGeotoolsGroup into the service-side UGCLayer model.
 * toUGCLayer first picks the result subtype from the kind of sub-layer and from the group's
 * per-sub-layer LayerSetting. Feature layers become vector or theme layers, DirectLayers become
 * grid layers with their raster colour settings copied, and anything else becomes a plain
 * UGCLayer. It then fills the common fields on whichever object was chosen: caption and scale
 * limits come from the group, and dataset name, bounds, title and flags come from the sub-layer.
 */
package com.torrerio.services.providers.util;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.data.GeoStyle;
import com.torrerio.data.Rectangle2D;
import com.torrerio.iobjects.layer.LayerGeotoolsGroup;
import com.torrerio.mapping.Layer;
import com.torrerio.mapping.LayerSetting;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.LayerSettingVector;
import com.torrerio.services.components.commontypes.Color;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.ThemeLabel;
import com.torrerio.services.components.commontypes.ThemeUnique;
import com.torrerio.services.components.commontypes.UGCGridLayer;
import com.torrerio.services.components.commontypes.UGCLayer;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.UGCVectorLayer;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureSource;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.DirectLayer;
import org.geotools.map.FeatureLayer;
import org.geotools.styling.FeatureTypeStyle;
import org.opengis.feature.type.GeometryDescriptor;

public class GTLayerConversion {
    /**
     * 把GT的图层（LayerGeotoolsGroup类型）转为UGC类型
     */
    public static UGCLayer toUGCLayer(Layer ugoLayer,
            org.geotools.map.Layer subLayer) {
        // A null group yields null. Any non-null group must be a LayerGeotoolsGroup, because it is
        // cast below without a check.
        if (ugoLayer == null) {
            return null;
        }

        // Stays null until a branch picks a subtype, which lets the fallback further down see that
        // no branch matched.
        UGCLayer ugcLayer = null;
        // 额外的参数，主要为 mapping 中的图层子类型（UGCVectorLayer，UGCThemeLayer，ugcGirdLayer）
        LayerSetting layerSetting = ((LayerGeotoolsGroup) ugoLayer).getAdditionalSetting(subLayer);
        if (layerSetting != null && subLayer instanceof FeatureLayer) {
            ugcLayer = new UGCVectorLayer();
            // The setting is cast to LayerSettingVector without a check, so a feature sub-layer
            // must carry a vector setting; a null style leaves the layer style unset.
            GeoStyle layerStyle = ((LayerSettingVector) layerSetting).getStyle();
            if (layerStyle != null) {
                ((UGCVectorLayer) ugcLayer).style = CommontypesConversion.getStyle(layerStyle);
            }

            String geometryType = "";
            // The name of the first FeatureTypeStyle drives the theme choice, so the sub-layer's
            // style must hold at least one; a null or blank name skips the whole block below and
            // leaves the dataset type unset.
            String typeName = subLayer.getStyle().featureTypeStyles().get(0).getName();
            GeometryDescriptor descriptor = subLayer.getFeatureSource().getSchema().getGeometryDescriptor();
            if (descriptor != null) {
                // The binding is a JTS geometry class, so this is its fully qualified name, e.g.
                // org.locationtech.jts.geom.MultiPolygon.
                geometryType = descriptor.getType().getBinding().getName();
            }
            // 样式名为 themeunique 或 themelabel 时返回专题图层，否则按几何类型设置数据集类型
            if (StringUtils.isNotBlank(typeName)) {
                // The match is exact and case-sensitive. Replacing ugcLayer here discards the
                // vector style copied above, and theme layers get no dataset type from the
                // geometry.
                if (typeName.equals("themeunique")) {
                    ugcLayer = new UGCThemeLayer();
                    ThemeUnique thmeme = new ThemeUnique();
                    ((UGCThemeLayer) ugcLayer).theme = thmeme;
                } else if (typeName.equals("themelabel")) {
                    ugcLayer = new UGCThemeLayer();
                    ThemeLabel theme = new ThemeLabel();
                    ((UGCThemeLayer) ugcLayer).theme = theme;
                } else if (StringUtils.isNotBlank(geometryType)) {
                    // Substring tests also cover multi-geometries: MultiPolygon contains Polygon
                    // and maps to REGION, MultiLineString maps to LINE and MultiPoint to POINT;
                    // any other binding, such as a generic Geometry, leaves the type unset.
                    if (geometryType.contains("Polygon")) {
                        ugcLayer.datasetInfo.type = DatasetType.REGION;
                    } else if (geometryType.contains("LineString")) {
                        ugcLayer.datasetInfo.type = DatasetType.LINE;
                    } else if (geometryType.contains("Point")) {
                        ugcLayer.datasetInfo.type = DatasetType.POINT;
                    }
                }
            }
        }
        // 栅格图层
        if (layerSetting != null && subLayer instanceof DirectLayer) {
            // A raster sub-layer overrides any earlier result. layerSetting is cast to
            // LayerSettingImage; a DirectLayer with no additional setting falls back to a plain
            // UGCLayer, as the feature path does.
            ugcLayer = new UGCGridLayer();

            // Unchecked cast: a DirectLayer's setting must be a LayerSettingImage, and its
            // special-value colour must be non-null, since its four channels are read without a
            // check.
            LayerSettingImage layerSettingImage = (LayerSettingImage) layerSetting;
            // 特殊值
            double spValue = layerSettingImage.getSpecialValue();
            // 特殊值颜色
            Color spColor = new Color(layerSettingImage.getSpecialValueColor().getRed(),
                    layerSettingImage.getSpecialValueColor().getGreen(),
                    layerSettingImage.getSpecialValueColor().getBlue(),
                    layerSettingImage.getSpecialValueColor().getAlpha());
            // 分级分段设色
            Colors colors = layerSettingImage.getColorTable();
            // The colour table is copied entry by entry into a new array of the same length; a
            // null or empty table leaves colors unset rather than empty.
            if (colors != null && colors.getCount() > 0) {
                ((UGCGridLayer) ugcLayer).colors = new Color[colors.getCount()];
                for (int i = 0; i < colors.getCount(); i++) {
                    ((UGCGridLayer) ugcLayer).colors[i] = new Color(colors.get(i).getRed(), colors.get(i).getGreen(), colors.get(i).getBlue(), colors.get(i).getAlpha());
                }
            }
            // 专题图字典用来图像渲染
            ColorDictionary colorDictionary = layerSettingImage.getColorDictionary();
            // Keys whose colour lookup returns null are skipped, so the map can hold fewer entries
            // than getCount reported; e.g. key 3.0 with RGBA 255,0,0,128 becomes
            // Color(255,0,0,128).
            if (colorDictionary != null && colorDictionary.getCount() > 0) {
                ((UGCGridLayer) ugcLayer).colorDictionary = new HashMap<Double, Color>();
                double[] values = colorDictionary.getKeys();
                for (int i = 0; i < values.length; i++) {
                    java.awt.Color tempColor = colorDictionary.getColor(values[i]);
                    if (tempColor != null) {
                        ((UGCGridLayer) ugcLayer).colorDictionary.put(values[i], new Color(tempColor.getRed(), tempColor.getGreen(), tempColor.getBlue(), tempColor.getAlpha()));
                    }
                }
            }
            ((UGCGridLayer) ugcLayer).specialValue = spValue;
            ((UGCGridLayer) ugcLayer).specialColor = spColor;
            ((UGCGridLayer) ugcLayer).specialValueTransparent = layerSettingImage.isSpecialValueTransparent();
            ((UGCGridLayer) ugcLayer).brightness = layerSettingImage.getBrightness();
            ((UGCGridLayer) ugcLayer).contrast = layerSettingImage.getContrast();
            ((UGCGridLayer) ugcLayer).imageInterpolationMode = CommontypesConversion.getUGCImageInterpolationMode(layerSettingImage.getImageInterpolationMode());
        }

        // Falls back to a plain UGCLayer when the sub-layer is neither a feature layer nor a
        // DirectLayer with settings.
        if (ugcLayer == null) {
            ugcLayer = new UGCLayer();
        }

        //数据集信息
        FeatureSource featureSource = subLayer.getFeatureSource();
        // Sub-layers without a feature source keep whatever dataset name the new object starts
        // with.
        if (featureSource != null) {
            String datasetName = featureSource.getSchema().getName().toString();
            ugcLayer.datasetInfo.name = datasetName;
        }
        // 图层范围
        ReferencedEnvelope rer = subLayer.getBounds();
        // The envelope corners are copied with no CRS conversion, in the order min X, min Y, max
        // X, max Y.
        Rectangle2D bounds = new Rectangle2D(rer.getMinX(), rer.getMinY(), rer.getMaxX(), rer.getMaxY());

        //图层其他信息
        ugcLayer.name = subLayer.getTitle();
        // The caption comes from the group, so every sub-layer of one group gets the same caption,
        // while the scale limits are looked up per sub-layer.
        ugcLayer.caption = ((LayerGeotoolsGroup) ugoLayer).getCaption();
        ugcLayer.maxScale = ((LayerGeotoolsGroup) ugoLayer).getMaxVisibleScale(subLayer);
        ugcLayer.minScale = ((LayerGeotoolsGroup) ugoLayer).getMinVisibleScale(subLayer);
        ugcLayer.visible = subLayer.isVisible();
        // Queryability mirrors the sub-layer's GeoTools selected flag.
        ugcLayer.queryable = subLayer.isSelected();

        ugcLayer.bounds = CommontypesConversion.getRectangle2D(bounds);
        // Layer bounds and dataset bounds are both converted from the same rectangle, so both
        // report the sub-layer's envelope.
        ugcLayer.datasetInfo.bounds = CommontypesConversion.getRectangle2D(bounds);

        return ugcLayer;
    }

}
