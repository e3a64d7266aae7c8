/*
 * Turns a range-theme setting into a version-2 JSON style string for a vector print layer and
 * feeds it to the style lookup. The plugin registers the "range" layer type, builds the feature
 * source from the data source URL, and wraps getStyle in a style supplier that runs once the
 * feature source is known. getStyle validates the theme settings and assigns a color per segment.
 * It then asks classify for either the value extent or a Jenks classifier, computes each segment's
 * bounds, applies user overrides, and stores one rule per segment under a bracketed filter
 * expression. Subclasses reuse getStyle with afterIsRadius set so that segments are sized instead
 * of colored.
 */
package com.torrerio.services.webprint.map.geotools;

import com.torrerio.services.util.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.DataUtilities;
import org.geotools.data.FeatureSource;
import org.geotools.data.Query;
import org.geotools.data.collection.ListFeatureCollection;
import org.geotools.data.simple.SimpleFeatureIterator;
import org.geotools.factory.CommonFactoryFinder;
import org.geotools.feature.SchemaException;
import org.geotools.feature.simple.SimpleFeatureBuilder;
import org.geotools.filter.function.JenksNaturalBreaksFunction;
import org.geotools.filter.function.RangedClassifier;
import org.geotools.math.Statistics;
import org.geotools.styling.Style;
import org.json.JSONArray;
import org.json.JSONObject;
import org.locationtech.jts.geom.Geometry;
import org.mapfish.print.OptionalUtils;
import org.mapfish.print.config.Template;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.parser.HasDefaultValue;
import org.mapfish.print.wrapper.json.PJsonArray;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.filter.Filter;
import org.opengis.filter.FilterFactory;
import org.opengis.filter.expression.Literal;
import org.opengis.filter.expression.PropertyName;
import org.slf4j.cal10n.LocLogger;

/**
 * 分段专题图的 GeoTools 实现类。
 *
 */
public class RangeLayer extends VectorLayer {
    /**
     * Used only by classify, which logs schema and I/O failures at info level and then carries on
     * with a null classifier.
     */
    private static final LocLogger LOGGER = LogUtil.getLocLogger(RangeLayer.class);
    /**
     * Key of the object that maps segment indexes, written as decimal strings, to per-segment
     * color and bound overrides.
     */
    private static final String CUSTOM_SETTINGS_KEY = "customSettings";
    private static final String COLOR_KEY = "color";

    public RangeLayer(ExecutorService executorService, FeatureSourceSupplier featureSourceSupplier, StyleSupplier<FeatureSource> styleSupplier, boolean renderAsSvg, AbstractLayerParams params) {
        super(executorService, featureSourceSupplier, styleSupplier, renderAsSvg, params);
    }

    /**
     * 解析此 {@link RangeLayer} 类的插件。
     */
    public static final class Plugin extends AbstractFeatureSourceLayerPlugin<RangeLayerParam> {
        private static final String LAYER_TYPE = "range";

        public Plugin() {
            super(LAYER_TYPE);
        }

        @Override
        public RangeLayerParam createParameter() {
            return new RangeLayerParam();
        }

        @Override
        @Nonnull
        public RangeLayer parse(@Nonnull Template template, @Nonnull RangeLayerParam param) {
            StyleSupplier<FeatureSource> styleSupplier = createStyleSupplier(template, param);
            return new RangeLayer(
                    forkJoinPool,
                    createFeatureSourceSupplier(
                            template,
                            getJsonUrl(param.dataSource, param.rootUrl, param.token),
                            param
                    ),
                    styleSupplier,
                    template.getConfiguration().renderAsSvg(param.renderAsSvg),
                    param
            );
        }

        private StyleSupplier<FeatureSource> createStyleSupplier(final Template template, final RangeLayerParam param) {
            return new StyleSupplier<FeatureSource>() {
                @Override
                public Style load(MfClientHttpRequestFactory requestFactory, FeatureSource featureSource) {
                    if (featureSource == null) {
                        throw new IllegalArgumentException("Feature source cannot be null");
                    }
                    // Without a schema the name is the lowercased simple name of the JTS Geometry
                    // class; otherwise it is the simple name of the bound geometry class, such as
                    // Point or Polygon.
                    String geometryName = featureSource.getSchema() == null ?
                            Geometry.class.getSimpleName().toLowerCase() :
                            featureSource.getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();
                    String style = getStyle(param, featureSource, false);
                    // The generated JSON itself is passed as the style name to the lookups below;
                    // when getStyle returns null, the geometry type name is used instead.
                    final String styleName = style != null ? style : geometryName;
                    // Tries the template's styles first, then the style parser, and only when both
                    // yield nothing uses the configuration's default style for the geometry type.
                    return OptionalUtils.or(
                            () -> template.getStyle(styleName),
                            () -> parser.loadStyle(template.getConfiguration(), requestFactory, styleName)
                    ).orElseGet(() -> template.getConfiguration().getDefaultStyle(geometryName));
                }
            };
        }
    }

    /**
     * themeSetting carries themeField, segmentMethod, segmentCount, colors and customSettings,
     * plus minRadius and maxRadius when sizes are used.
     */
    public static class RangeLayerParam extends VectorLayerParam {
        @HasDefaultValue
        public PJsonObject themeSetting;
    }

    /**
     * Returns the style JSON, or null when the settings are incomplete. With afterIsRadius set,
     * checkColors no longer requires colors and each segment gets a radius from computeRadius
     * instead of the -1 used for no size.
     */
    protected static String getStyle(RangeLayerParam param, FeatureSource featureSource, boolean afterIsRadius) {
        if (param == null) {
            return null;
        }
        JSONObject style = new JSONObject();
        style.put("version", "2");

        PJsonObject themeSetting = param.themeSetting;
        // A null themeSetting returns null, so the default style is used.
        if (themeSetting == null || !themeSetting.has("themeField")) {
            //如果不存在分段字段，则返回空，此时layer不会被渲染在地图上。
            return null;
        }

        if (StringUtils.isEmpty(themeSetting.optString("themeField"))) {
            //分段字段存在，但是字段里面没有string的分段字段名称，此时layer不会被渲染在地图上。
            return null;
        }

        if (!themeSetting.has("segmentMethod")) {
            //如果不存在分段方式，则返回空，此时layer不会被渲染在地图上。
            return null;
        }

        if (checkColors(themeSetting, afterIsRadius)) {
            //如果不存在分段风格，则返回空，此时layer不会被渲染在地图上。
            return null;
        }

        String segmentMethod = themeSetting.optString("segmentMethod");
        PJsonArray colors = themeSetting.optJSONArray("colors");
        // Seven segments unless segmentCount is given; the same count drives the color list, the
        // classification and the rule loop, so all three stay aligned.
        int segmentCount = 7;
        if (themeSetting.has("segmentCount")) {
            segmentCount = themeSetting.optInt("segmentCount");
        }
        List<String> segmentColors = new ArrayList<>();
        // One entry per segment so that overrides below can replace a color by index with
        // List.set.
        for (int i = 0; i < segmentCount; i++) {
            segmentColors.add(pickColor(i, segmentCount, colors));
        }
        // 获取用户自定义的颜色和分段值
        Map<String, JSONObject> customMap = new HashMap<>();
        // Override keys must parse as integers within [0, segmentCount), otherwise parseInt or
        // List.set throws; an empty color string keeps the palette color.
        if (themeSetting.has(CUSTOM_SETTINGS_KEY) && (themeSetting.getJSONObject(CUSTOM_SETTINGS_KEY).size() > 0)) {
            Iterator<String> customSet = themeSetting.getJSONObject(CUSTOM_SETTINGS_KEY).keys();
            while (customSet.hasNext()) {
                String index = customSet.next();
                int intIndex = Integer.parseInt(index);
                PJsonObject customSettings = themeSetting.getJSONObject(CUSTOM_SETTINGS_KEY).getJSONObject(index);
                if (customSettings.has(COLOR_KEY) && StringUtils.isNotEmpty(customSettings.getString(COLOR_KEY))) {
                    segmentColors.set(intIndex, customSettings.getString(COLOR_KEY));
                }
                // Only entries with a segment object reach customMap, and such an entry may hold
                // just start or just end; applyCustomBounds checks each key separately.
                if (customSettings.has("segment")) {
                    JSONObject customSegment = new JSONObject();
                    if (customSettings.getJSONObject("segment").has("start")) {
                        customSegment.put("start", customSettings.getJSONObject("segment").getDouble("start"));
                    }
                    if (customSettings.getJSONObject("segment").has("end")) {
                        customSegment.put("end", customSettings.getJSONObject("segment").getDouble("end"));
                    }
                    customMap.put(index, customSegment);
                }
            }
        }

        // 由于之后的值还要使用，因此在此处finalize这些值
        final String segmentField = themeSetting.optString("themeField");
        // Filled by classify for the interval methods with the maximum at index 0 and the minimum
        // at index 1, matching the parameter order of computeSegmentBounds; it stays at 0 and 0
        // for jenks or when classification fails.
        final double[] extent = new double[2];
        RangedClassifier rangedClassifier = classify(featureSource, segmentField, segmentMethod, extent, segmentCount);

        for (int i = 0; i < segmentCount; i++) {
            JSONObject rule = new JSONObject();
            String color = segmentColors.get(i);
            int size = -1;
            if (afterIsRadius) {
                size = computeRadius(i, segmentCount, themeSetting);

            }
            JSONArray symbolizers = getSymbolizers(param, color, size);
            rule.put("symbolizers", symbolizers);
            // Computed bounds come first and are then replaced by any user override, so a custom
            // start or end takes precedence over the classification.
            double[] segmentBounds = computeSegmentBounds(extent[0], extent[1], rangedClassifier, segmentCount, i, segmentMethod);
            segmentBounds = applyCustomBounds(customMap, i, segmentBounds);
            // The filter string is the JSON key, so two segments with identical bounds and
            // condition share one key and the later rule replaces the earlier one.
            style.put(buildFilter(segmentField, segmentBounds[0], segmentBounds[1], param.filterCondition), rule);
        }
        return style.toString();
    }

    /**
     * Keeps neighbouring segments contiguous when only one side was edited. Example: segment 1 has
     * a custom end of 40 and segment 2 has no custom start, so segment 2 starts at 40. The array
     * passed in is modified and returned.
     */
    private static double[] applyCustomBounds(Map<String, JSONObject> customMap, int i, double[] segmentBounds) {
        //如果用户输入了分段, 应用该分段
        if (customMap.size() > 0) {
            if ((customMap.get(String.valueOf(i)) != null) && customMap.get(String.valueOf(i)).has("start")) {
                //customMap中的key就是需要处理的索引值
                segmentBounds[0] = customMap.get(String.valueOf(i)).getDouble("start");
            } else if ((i > 0) && (customMap.get(String.valueOf(i - 1)) != null) && customMap.get(String.valueOf(i - 1)).has("end")) {
                //如果现在这一段的开始不改, 保证与上一段的结束值一样
                segmentBounds[0] = customMap.get(String.valueOf(i - 1)).getDouble("end");
            }

            if ((customMap.get(String.valueOf(i)) != null) && customMap.get(String.valueOf(i)).has("end")) {
                //只改了当前这一段的结束值
                segmentBounds[1] = customMap.get(String.valueOf(i)).getDouble("end");
            } else if ((customMap.get(String.valueOf(i + 1)) != null) && customMap.get(String.valueOf(i + 1)).has("start")) {
                //如果现在这一段的结束不改, 保证与下一段的开始值一样
                segmentBounds[1] = customMap.get(String.valueOf(i + 1)).getDouble("start");
            }
        }
        return segmentBounds;
    }

    /**
     * Steps radii linearly from the smaller to the larger configured radius, so swapped limits
     * still work. Example: minRadius 4, maxRadius 20 and 4 segments give 4, 8, 12 and 16. Equal
     * limits return -1, the value getStyle uses for no size.
     */
    private static int computeRadius(int i, int segmentCount, PJsonObject themeSetting) {
        int maxRadius = themeSetting.optInt("maxRadius");
        int minRadius = themeSetting.optInt("minRadius");
        if (maxRadius == minRadius) {
            return -1;
        }
        int smaller;
        int larger;
        if (maxRadius < minRadius) {
            smaller = maxRadius;
            larger = minRadius;
        } else {
            smaller = minRadius;
            larger = maxRadius;
        }
        double delta = Math.floor(((double) i) * (larger - smaller) / (segmentCount));
        return smaller + new Double(delta).intValue();
    }

    /**
     * A true result makes getStyle return null. Outside radius mode that happens exactly when
     * colors is absent; in radius mode the result is always false.
     */
    public static boolean checkColors(PJsonObject themeSetting, boolean afterIsRadius) {
        if (afterIsRadius) {
            //分段风格专题图不需要检查颜色
            return false;
        }
        if (!themeSetting.has("colors")) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reads every feature's themeField value as a double through toString, so a missing value
     * throws IllegalArgumentException and a non-numeric one throws NumberFormatException. For
     * jenks it returns a classifier built from all values; for the other methods it writes the
     * maximum and minimum into extent and returns null. Schema and I/O errors are logged and also
     * yield null.
     */
    private static RangedClassifier classify(FeatureSource featureSource, String segmentField, String segmentMethod, double[] extent, int segmentCount) {
        SimpleFeatureIterator iterator = null;
        try {
            iterator = (SimpleFeatureIterator) featureSource.getFeatures().features();
            int size = 0;
            // 只有jenks分段需要整个集合的大小
            if ("jenks".equals(segmentMethod)) {
                Query q = new Query(featureSource.getSchema().getGeometryDescriptor().getLocalName());
                // 仅仅只想知道要素个数，没必要查询要素返回的数据
                q.setFilter(Filter.INCLUDE);
                // The array below is sized by this count, so the iteration must produce exactly
                // that many features for every slot to be filled.
                size = featureSource.getCount(q);
            }
            Double[] datas = new Double[size];
            int i = 0;

            Statistics statistics = new Statistics();

            while (iterator.hasNext()) {
                SimpleFeature feature = iterator.next();
                Object obj = feature.getAttribute(segmentField);
                if (obj == null) {
                    throw new IllegalArgumentException("Attribute " + segmentField + " does not exist");
                }
                double d = Double.parseDouble(obj.toString());
                if ("jenks".equals(segmentMethod)) {
                    datas[i] = d;
                    i++;
                } else {
                    statistics.add(d);
                }
            }

            if ("jenks".equals(segmentMethod)) {
                // Copies the values into an in-memory collection with one double attribute so the
                // GeoTools Jenks function can evaluate them; ids start at 1.
                SimpleFeatureType TYPE = DataUtilities.createType("jenks", "id:0,jenks:double");
                ListFeatureCollection jenksFeatures = new ListFeatureCollection(TYPE);
                for (int j = 0; j < datas.length; j++) {
                    SimpleFeature feature = SimpleFeatureBuilder.build(TYPE, new Object[]{j + 1, datas[j].doubleValue()}, "jenks" + j);
                    jenksFeatures.add(feature);
                }
                FilterFactory filterFactory = CommonFactoryFinder.getFilterFactory();
                Literal size_segment = filterFactory.literal(segmentCount);
                PropertyName propertyName = filterFactory.property("jenks");
                // Requests segmentCount natural-break classes over the jenks property.
                JenksNaturalBreaksFunction function = (JenksNaturalBreaksFunction) filterFactory.function("Jenks", propertyName, size_segment);
                return (RangedClassifier) function.evaluate(jenksFeatures);
            } else {
                extent[0] = statistics.maximum();
                extent[1] = statistics.minimum();
            }
        } catch (SchemaException e) {
            LOGGER.info(e.getMessage(), e);
        } catch (IOException e) {
            LOGGER.info(e.getMessage(), e);
        } finally {
            // Runs on every exit path, including parse exceptions thrown inside the loop.
            if (iterator != null) {
                iterator.close();
            }
        }
        return null;
    }

    /**
     * The first segment's lower bound and the last segment's upper bound are opened to plus or
     * minus Double.MAX_VALUE, so values outside the sampled extent still match. Unknown methods,
     * and jenks indexes without a class, return 0 and 0.
     */
    private static double[] computeSegmentBounds(double maxValue, double minValue, RangedClassifier rangedClassifier, int segmentCount, int index, String segmentMethod) {
        double[] bound = new double[2];
        final double max = Double.MAX_VALUE;
        final double min = -Double.MAX_VALUE;
        switch (segmentMethod) {
            // Equal intervals: min 0, max 100 and 4 segments give bands 25 wide, so index 1 is
            // [25, 50) and index 3 is [75, MAX).
            case "offset":
                bound[0] = min;
                if (index >= 1) {
                    bound[0] = (minValue + index * (maxValue - minValue) / segmentCount);
                }
                bound[1] = (minValue + (index + 1) * (maxValue - minValue) / segmentCount);
                if (index + 1 == segmentCount) {
                    bound[1] = max;
                }
                break;
            // Equal steps in square-root space: min 0, max 100 and 5 segments give step 2, so
            // index 1 is [4, 16) and index 2 is [16, 36).
            case "square":
                double step = (Math.sqrt(maxValue) - Math.sqrt(minValue)) / segmentCount;
                bound[0] = min;
                if (index >= 1) {
                    bound[0] = Math.pow(Math.sqrt(minValue) + step * index, 2);
                }
                bound[1] = Math.pow(Math.sqrt(minValue) + step * (index + 1), 2);
                if (index + 1 == segmentCount) {
                    bound[1] = max;
                }
                break;
            // Equal steps in log10 space: min 1, max 1000 and 3 segments give step 1, so index 1
            // is [10, 100). A minimum at or below zero makes log10 infinite or NaN.
            case "logarithm":
                step = (Math.log10(maxValue) - Math.log10(minValue)) / segmentCount;
                bound[0] = min;
                if (index >= 1) {
                    bound[0] = Math.pow(10, (Math.log10(minValue) + step * (index)));
                }
                bound[1] = Math.pow(10, (Math.log10(minValue) + step * (index + 1)));
                if (index + 1 == segmentCount) {
                    bound[1] = max;
                }
                break;
            // Uses the classifier's own class limits; unlike the interval methods, the outer bands
            // are not widened to infinity here.
            case "jenks":
                if (rangedClassifier == null || index >= rangedClassifier.getSize()) {
                    return bound;
                }
                bound[0] = (double) rangedClassifier.getMin(index);
                bound[1] = (double) rangedClassifier.getMax(index);
                break;
            default:
                break;
        }
        return bound;
    }

    /**
     * Returns an empty string when there is no palette; otherwise maps the index to floor(index *
     * paletteSize / count). Example: 3 colors over 7 segments give palette indexes 0, 0, 0, 1, 1,
     * 2, 2.
     */
    private static String pickColor(double index, double count, PJsonArray colors) {
        if (colors == null) {
            return "";
        }
        double step = colors.size();
        if (step == 0) {
            return "";
        }
        double delta = Math.floor(index * (step) / (count));
        return colors.getString(new Double(delta).intValue());
    }

    /**
     * Produces a half-open range such as [pop >= 25.0 and pop < 50.0], with doubles in Java's
     * default formatting, so the open ends print as 1.7976931348623157E308 and its negative. A
     * non-empty filterCondition is ANDed inside the same brackets.
     */
    private static String buildFilter(String param, double min, double max, String filterCondition) {
        if (StringUtils.isEmpty(filterCondition)) {
            return "[" + param + " >= " + min + " and " + param + " < " + max + "]";
        } else {
            return "[" + param + " >= " + min + " and " + param + " < " + max + " and " + filterCondition + "]";
        }
    }
}
