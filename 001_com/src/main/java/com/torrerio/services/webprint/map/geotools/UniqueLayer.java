/*
 * Provides the "unique" layer type, which styles features by an exact match on one attribute
 * value. The plugin builds the style once at parse time from themeSetting.customSettings, where
 * each key is an attribute value and each entry holds its symbol settings. It passes the resulting
 * version-2 JSON to createStyleFunction. Each key becomes one rule whose filter compares
 * themeField with that value, optionally ANDed with the layer's filter condition.
 */
package com.torrerio.services.webprint.map.geotools;

import java.util.Iterator;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mapfish.print.config.Template;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.parser.HasDefaultValue;
import org.mapfish.print.wrapper.ObjectMissingException;
import org.mapfish.print.wrapper.json.PJsonObject;

/**
 * 单值专题图的 GeoTools 实现类。
 *
 */
public final class UniqueLayer extends VectorLayer {
    public UniqueLayer(ExecutorService executorService, FeatureSourceSupplier featureSourceSupplier, StyleSupplier<FeatureSource> styleSupplier, boolean renderAsSvg, AbstractLayerParams params) {
        super(executorService, featureSourceSupplier, styleSupplier, renderAsSvg, params);
    }

    /**
     * 解析此 {@link UniqueLayer} 类的插件。
     */
    public static final class Plugin extends AbstractFeatureSourceLayerPlugin<UniqueLayerParam> {
        private static final String LAYER_TYPE = "unique";

        public Plugin() {
            super(LAYER_TYPE);
        }

        @Override
        public UniqueLayerParam createParameter() {
            return new UniqueLayerParam();
        }

        @Override
        @Nonnull
        public UniqueLayer parse(@Nonnull Template template, @Nonnull UniqueLayerParam param) {
            // Unlike the range layers, the style does not depend on feature data, so it is built
            // here instead of inside a supplier.
            return new UniqueLayer(
                    forkJoinPool,
                    createFeatureSourceSupplier(
                            template,
                            getJsonUrl(param.dataSource, param.rootUrl, param.token),
                            param
                    ),
                    createStyleFunction(template, buildThemeStyle(param)),
                    template.getConfiguration().renderAsSvg(param.renderAsSvg),
                    param
            );
        }
    }

    /**
     * themeSetting carries themeField and a customSettings object keyed by attribute value.
     */
    public static class UniqueLayerParam extends VectorLayerParam {
        @HasDefaultValue
        public PJsonObject themeSetting;
    }

    private static String buildThemeStyle(UniqueLayerParam param) {
        if (param == null) {
            return null;
        }
        JSONObject style = new JSONObject();
        style.put("version", "2");
        PJsonObject themeSetting = param.themeSetting;

        // Without customSettings there are no values to style, so null makes the layer fall back
        // or go unrendered. A null themeSetting is treated the same way.
        if (themeSetting == null || !themeSetting.has("customSettings")) {
            //缺少单值专题图的风格属性，直接返回空
            return null;
        }
        if (!themeSetting.has("themeField")) {
            //如果不存在分段字段，则返回空，此时layer不会被渲染到地图上。
            return null;
        }
        if (StringUtils.isEmpty(themeSetting.optString("themeField"))) {
            //分段字段存在，但是字段里面没有string的分段字段名称，此时layer不会被渲染在地图上。
            return null;
        }

        // One rule per key, in the object's key iteration order; keys are distinct, so no filter
        // overwrites another unless a filter condition makes them collide.
        Iterator<String> customSet = themeSetting.getJSONObject("customSettings").keys();
        while (customSet.hasNext()) {
            String customSetting = customSet.next();
            JSONObject rule = new JSONObject();
            JSONArray symbolizers;
            try {
                // An object entry is serialized and handed over as a full symbol description. A
                // plain string entry makes getJSONObject throw ObjectMissingException and is then
                // passed as a single style value together with the layer parameters.
                symbolizers = getSymbolizers(themeSetting.getJSONObject("customSettings").getJSONObject(customSetting).getInternalObj().toString(),
                        null, null, -1);
            } catch (ObjectMissingException e) {
                //兼容老式单值专题图风格的总类
                symbolizers = getSymbolizers(param, themeSetting.getJSONObject("customSettings").optString(customSetting), -1);
            }
            rule.put("symbolizers", symbolizers);
            style.put(buildFilter(themeSetting.optString("themeField"), customSetting, param.filterCondition), rule);
        }
        return style.toString();
    }

    /**
     * Wraps the value in single quotes as a string literal. Example: field name and value O'Neil
     * give [name = 'O''Neil'], and a non-empty filterCondition is appended inside the brackets
     * with and.
     */
    private static String buildFilter(String param, String uniqueValue, String filterCondition) {
        // 单引号按 CQL 规则转义，避免值中的引号破坏过滤条件
        String escapedValue = uniqueValue.replace("'", "''");
        if (StringUtils.isEmpty(filterCondition)) {
            return "[" + param + " = '" + escapedValue + "']";
        } else {
            return "[" + param + " = '" + escapedValue + "' and " + filterCondition + "]";
        }
    }
}
