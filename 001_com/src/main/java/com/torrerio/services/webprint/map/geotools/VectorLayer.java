/*
 * Defines a print layer type, "vector", that loads feature data from a URL and draws it with a
 * style built from the request. The plugin's parse turns the request's dataSource JSON into a data
 * URL with getJsonUrl. It turns the layer's style and label style into a version 2 style JSON with
 * buildStyleJson. buildStyleJson goes through getSymbolizers, which parses the style string and
 * rewrites that one JSON object through a fixed sequence of static helpers, then appends the label
 * symbolizer. The helpers share only that object, so their order decides which values end up in
 * it.
 */
package com.torrerio.services.webprint.map.geotools;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureSource;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mapfish.print.config.Template;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.AbstractVectorLayerParam;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.map.style.json.JsonStyleParserHelper;
import org.mapfish.print.parser.HasDefaultValue;

/**
 * Adds no behaviour of its own; loading and drawing come from AbstractFeatureSourceLayer, using
 * the feature and style suppliers the plugin builds.
 */
public class VectorLayer extends AbstractFeatureSourceLayer {
    public VectorLayer(ExecutorService executorService, FeatureSourceSupplier featureSourceSupplier,
                       StyleSupplier<FeatureSource> styleSupplier, boolean renderAsSvg, AbstractLayerParams params) {
        super(executorService, featureSourceSupplier, styleSupplier, renderAsSvg, params);
    }

    /**
     * Factory that the print framework finds by type name; it creates the parameter object to fill
     * from the request and then builds the layer from it.
     */
    public static final class Plugin extends AbstractFeatureSourceLayerPlugin<VectorLayerParam> {

        /**
         * Type name a print request uses to pick this plugin.
         */
        private static final String typeName = "vector";

        public Plugin() {
            super(typeName);
        }

        @Override
        public VectorLayerParam createParameter(){
            return new VectorLayerParam();
        }

        /**
         * Builds the feature source from the URL that getJsonUrl derives from the request, and the
         * style from buildStyleJson. The template's configuration decides the SVG flag from the
         * requested one.
         */
        @Override
        @Nonnull
        public VectorLayer parse(@Nonnull final Template template, @Nonnull final VectorLayerParam param) {
            return new VectorLayer(
                    this.forkJoinPool,
                    this.createFeatureSourceSupplier(template, getJsonUrl(param.dataSource, param.rootUrl, param.token), param),
                    this.createStyleFunction(template, VectorLayer.buildStyleJson(param)),
                    template.getConfiguration().renderAsSvg(param.renderAsSvg),
                    param);
        }
    }

    public static class VectorLayerParam extends AbstractVectorLayerParam{
        @HasDefaultValue
        public String rootUrl;
        @HasDefaultValue
        public String token;
        /**
         * JSON text whose "type" picks the URL form in getJsonUrl; the other keys it needs depend
         * on that type.
         */
        @HasDefaultValue
        public String dataSource;
        /**
         * Optional filter that getRule wraps in brackets to key the style rule.
         */
        @HasDefaultValue
        public String filterCondition;
        @HasDefaultValue
        public String labelStyle;
        @HasDefaultValue
        public String legendSetting;
        @HasDefaultValue
        public String enableFields;
        @HasDefaultValue
        public String featureType;
        @HasDefaultValue
        public String projection;
        @HasDefaultValue
        public String xyField;
    }

    /**
     * Builds the data URL from the dataSource JSON. PORTAL_DATA gives rootUrl + "/web/datas/" +
     * serverId + "/content.json". SAMPLE_DATA gives rootUrl + "/apps/dataviz/libs/sample-datas/" +
     * name + ".json". Both append "?token=" when a token is given. REST_DATA builds on its own
     * "url" and ignores rootUrl and the token. A missing key makes org.json throw JSONException.
     */
    public static String getJsonUrl(String dataSource, String rootUrl, String accessToken) {
        JSONObject dataSourceJson = new JSONObject(dataSource);
        String dataType = dataSourceJson.getString("type");
        if ("PORTAL_DATA".equalsIgnoreCase(dataType)) {
            String serverId = dataSourceJson.getString("serverId");
            StringBuffer url = new StringBuffer(rootUrl);
            url.append("/web/datas/").append(serverId).append("/content.json");
            // The token is appended as given, without URL encoding.
            if (StringUtils.isNotBlank(accessToken)) {
                url.append("?token=" + accessToken);
            }
            return url.toString();
        } else if ("SAMPLE_DATA".equalsIgnoreCase(dataType)) {
            String dataName = dataSourceJson.getString("name");
            StringBuffer url = new StringBuffer(rootUrl);
            url.append("/apps/dataviz/libs/sample-datas/").append(dataName).append(".json");
            if (StringUtils.isNotBlank(accessToken)) {
                url.append("?token=" + accessToken);
            }
            return url.toString();
        } else if ("REST_DATA".equalsIgnoreCase(dataType)) {
            String restUrl = dataSourceJson.getString("url");
            String dataSourceNameStr = dataSourceJson.getString("dataSourceName");
            // dataSourceName holds "datasource:dataset"; for example "world:countries" gives the
            // path /datasources/world/datasets/countries/features.geojson.
            String[] arr = StringUtils.split(dataSourceNameStr, ":");
            String datasourceName = arr[0];
            String datasetName = arr[1];
            StringBuffer url = new StringBuffer(restUrl);
            url.append("/datasources/").append(datasourceName)
                    .append("/datasets/").append(datasetName)
                    .append("/features").append(".geojson")
                    .append("?fromIndex=0&toIndex=10000000");
            return url.toString();
        } else {
            // Any other type, including a different spelling beyond letter case, is rejected.
            throw new IllegalArgumentException("the datasource type " + dataType + " is not supported now");
        }
    }

    /**
     * Produces {"version":"2", <rule>: {"symbolizers": [...]}}, with a single rule whose key comes
     * from getRule. Returns null for a null param.
     */
    private static String buildStyleJson(VectorLayerParam param) {
        if (param == null) return null;
        JSONObject styleJson = new JSONObject();
        // the style json is always written as version 2
        styleJson.put("version", "2");
        StringBuffer stringBuffer = new StringBuffer();
        JSONObject symbolizer = new JSONObject();
        // Passes an empty color and radius -1, so the style's own colors and radius are kept.
        JSONArray symbolizers_array = getSymbolizers(param, stringBuffer.toString(), -1);
        if (symbolizer == null) return null;
        symbolizer.put("symbolizers", symbolizers_array);
        styleJson.put(getRule(param.filterCondition), symbolizer);
        return styleJson.toString();
    }

    /**
     * An empty or null filter gives the match-all key "*"; for example "pop > 100" gives "[pop >
     * 100]".
     */
    protected static String getRule(String filterCondition) {
        String rule = "*";
        if (StringUtils.isEmpty(filterCondition)) return rule;
        return "[" + filterCondition + "]";
    }

    /**
     * Uses the layer's style string together with its labelStyle.
     */
    public static JSONArray getSymbolizers(VectorLayerParam param, String color, int radius) {
        return getSymbolizers(param.style, param.labelStyle, color, radius);
    }

    /**
     * Returns null when the style is empty; otherwise the style object comes first in the array
     * and an optional label symbolizer follows it.
     */
    public static JSONArray getSymbolizers(String style, String labelStyle, String color, int radius) {
        JSONArray reqSymbolizers = new JSONArray();
        if (StringUtils.isEmpty(style)) return null;
        JSONObject styleObject = new JSONObject(style);
        String styleType = styleObject.getString("type");

        // The order matters. adjustRadius runs before the point helpers, so a SYMBOL_POINT
        // fontSize replaces the adjusted radius, and an IMAGE_POINT size uses the already adjusted
        // radius.
        convertRotationToDegrees(styleObject);

        adjustRadius(styleObject, radius);

        applyImagePointStyle(styleObject);

        applySymbolPointStyle(styleObject);

        applySvgPointStyle(styleObject);
        // applyColor runs last, so a given color replaces the style's stroke or fill color.
        if (StringUtils.isNoneEmpty(color)) {
            applyColor(styleObject, color, styleType);
        }
        reqSymbolizers.put(styleObject);
        // The label symbolizer is derived from the label style together with the already rewritten
        // style object.
        if (StringUtils.isNotEmpty(labelStyle)) {
            JSONObject labelStyleObj = JsonStyleParserHelper.getLabelStyle(labelStyle, styleObject);
            if (labelStyle != null) {
                reqSymbolizers.put(labelStyleObj);
            }
        }
        return reqSymbolizers;
    }

    /**
     * Rewrites rotation from radians to degrees; for example 1.5708 becomes about 90.0.
     */
    private static void convertRotationToDegrees(JSONObject styleObject) {
        if (!styleObject.has("rotation")) {
            return;
        } else {
            styleObject.put("rotation", Double.valueOf(styleObject.getDouble("rotation") * 180 / Math.PI));
        }
    }

    /**
     * A radius argument above -1 takes precedence over the style's own radius.
     */
    private static void adjustRadius(JSONObject styleObject, int radius) {
        int radiusNew = -1;
        if (styleObject.has("radius")) {
            radiusNew = styleObject.getInt("radius");
        }
        if (radius > -1) {
            radiusNew = radius;
        }
        // A radius above 2 is shrunk by 1.5, so 10 becomes 8.5. A radius of 1 or 2 is written
        // unchanged, and zero or below leaves the key as it was.
        if (radiusNew > 2) {
            styleObject.put("radius", radiusNew - 1.5);
        } else if (radiusNew > 15) {
            styleObject.put("radius", radiusNew - 2.5);
        } else if (radiusNew > 0) {
            styleObject.put("radius", radiusNew);
        }

        if (styleObject.has("strokeWidth")) {
            Double strokeWidth = styleObject.getDouble("strokeWidth");

            // A stroke width above 4 is reduced by 3, so 6 becomes 3.0.
            if (strokeWidth > 4) {
                styleObject.put("strokeWidth", strokeWidth - 3);
            } else if (strokeWidth > 30) {
                styleObject.put("strokeWidth", strokeWidth - 5);

            }
        }
    }

    /**
     * Only acts on type SYMBOL_POINT; the "unicode" key must then be present or getString throws.
     */
    private static void applySymbolPointStyle(JSONObject styleObject) {
        if (!styleObject.has("type")) {
            return;
        }
        if (!("SYMBOL_POINT".equals(styleObject.getString("type")))) {
            return;
        }
        if (styleObject.has("fontSize")) {
            // fontSize such as "24px" has "px" stripped and is halved, giving radius 12.0.
            styleObject.put("radius", Double.parseDouble(styleObject.getString("fontSize").replace("px", "")) / 2);
        }
        styleObject.put("wellKnownName", styleObject.getString("unicode"));
        styleObject.put("graphicFormat", "image/svg");
        if (styleObject.has("strokeWidth")) {
            // Divides the width already reduced by adjustRadius, so 10 becomes 7 and then 2.8.
            styleObject.put("strokeWidth", styleObject.getDouble("strokeWidth") / 2.5);
        }
    }

    /**
     * Only acts on type SVG_POINT; the SVG's url becomes the mark name and the format is set to
     * SVG.
     */
    private static void applySvgPointStyle(JSONObject styleObject) {
        if (!styleObject.has("type")) {
            return;
        }
        if (!("SVG_POINT".equals(styleObject.getString("type")))) {
            return;
        }
        if (styleObject.has("url")) {
            styleObject.put("wellKnownName", styleObject.getString("url"));
        }
        styleObject.put("graphicFormat", "image/svg");
    }

    /**
     * Only acts on type IMAGE_POINT that carries imageInfo. It turns that info into an external
     * graphic and removes the keys that would otherwise draw a mark.
     */
    private static void applyImagePointStyle(JSONObject styleObject) {
        if (!styleObject.has("type")) {
            return;
        }
        if (!("IMAGE_POINT".equals(styleObject.getString("type")))) {
            return;
        }
        if (styleObject.has("imageInfo")) {
            JSONObject imgInfo = styleObject.getJSONObject("imageInfo");
            String extGraphic = imgInfo.getString("url");

            // Width defaults to 26, becomes twice the radius when one is set, and is finally taken
            // from size.w times scale when given; for example w 32 and scale 0.5 give 16.
            double size = 26;
            if (styleObject.has("radius")) {
                size = styleObject.getDouble("radius") * 2;
            }
            if (imgInfo.has("size") && imgInfo.getJSONObject("size").has("w")) {
                size = imgInfo.getJSONObject("size").getDouble("w");
                if (imgInfo.has("scale")) {
                    size *= imgInfo.getDouble("scale");
                }
            }
            styleObject.put("graphicWidth", size);
            styleObject.put("externalGraphic", extGraphic);
            styleObject.put("graphicOpacity", 1.0);
            styleObject.remove("imageInfo");
            styleObject.remove("radius");
            styleObject.remove("fillColor");
        }
    }

    /**
     * LINE styles take the color as strokeColor, and every other type takes it as fillColor.
     */
    private static void applyColor(JSONObject styleObject, String color, String styleType) {
        if(StringUtils.isEmpty(color)){
            return;
        }
        if("LINE".equals(styleType)) {
            if(styleObject.has("strokeColor")) {
                styleObject.remove("strokeColor");
            }
            styleObject.put("strokeColor", color);
        } else {
            if(styleObject.has("fillColor")) {
                styleObject.remove("fillColor");
            }
            styleObject.put("fillColor", color);
        }
    }
}
