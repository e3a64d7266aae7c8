/*
 * Turns a print request that describes a web map into print template attributes. fillter copies
 * layoutOptions into the attribute object, then builds "map" and, if littleMapOptions is
 * configured, "littleMap". The map's JSON comes either from content.value or from an HTTP GET of
 * content.url with the token. Both objects go through the same chain: drop invisible layers, add
 * Tianditu label layers, reverse layer order, set dpi and rotation, resolve the scale denominator
 * and center, and tag vector layers with root url and token. Most steps edit the JSON in place, so
 * their order matters, and the little map must be built after "map" because it reads from it.
 */
package com.torrerio.services.webprint.output;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Optional;

import javax.net.ssl.SSLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.mapfish.print.http.MfClientHttpRequestFactoryImpl;
import org.mapfish.print.output.WebContentAttributeFiller;
import org.mapfish.print.wrapper.json.PJsonArray;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.ClientHttpResponse;

/**
 * 解析请求中的 webmap 内容，填充打印模板的变量
 */
class WebContentAttributeFillerImpl implements WebContentAttributeFiller {
    /**
     * The only content type accepted, compared case-insensitively; an empty or missing type is
     * treated as this value.
     */
    private static final String DEFAULT_CONTENT_TYPE = "WEBMAP";
    private static final Logger LOGGER = LoggerFactory.getLogger(WebContentAttributeFillerImpl.class);

    /**
     * Returns the root url used for vector layers, or null when an inline webmap has no rootUrl;
     * fillFromWebMap passes it on to the little map.
     */
    public String parseAndFillMapAttribute(PJsonObject requestData, JSONObject attribute,
            MfClientHttpRequestFactoryImpl httpRequestFactory) {
        PJsonObject content = requestData.getJSONObject("content");
        String contentType = content.optString("type");
        if (StringUtils.isEmpty(contentType)) { contentType = DEFAULT_CONTENT_TYPE; }
        if (!contentType.equalsIgnoreCase(DEFAULT_CONTENT_TYPE)) {
            throw new IllegalArgumentException("only support export webmap content now");
        }
        // An inline webmap in content.value takes priority; only when it is absent is content.url
        // fetched, so the rootUrl handling below applies only to fetched webmaps.
        PJsonObject webMap = content.optJSONObject("value");
        String token = content.optString("token");
        if (null == webMap) {
            String url = content.optString("url");
            webMap = requestWebMap(url, token, httpRequestFactory);
            // A fetched webmap without rootUrl gets one derived from its own url by
            // extractRootUrl.
            if (!webMap.getInternalObj().has("rootUrl")) {
                webMap.getInternalObj().put("rootUrl", extractRootUrl(url));
            } else {
                String existingRootUrl = webMap.getInternalObj().optString("rootUrl");
                // 去掉根 url 末尾的 /services/../
                if (existingRootUrl.endsWith("/services/../")) {
                    webMap.getInternalObj().put("rootUrl",
                            org.apache.commons.lang.StringUtils.removeEnd(existingRootUrl, "/services/../"));
                }
            }
        }
        // Read here because applyTokenToVectorLayers removes rootUrl from the map object further
        // down.
        final String rootUrl;
        if (webMap.getInternalObj().has("rootUrl")) {
            rootUrl = webMap.getInternalObj().getString("rootUrl");
        } else {
            rootUrl = null;
        }
        PJsonObject exportOptions = requestData.optJSONObject("exportOptions");
        if (null == exportOptions) {
            throw new IllegalArgumentException("exportOptions is null");
        }
        // Invisible layers are dropped first so no label layer is added for them, and the label
        // layers are inserted before the reversal, so each ends up just before its base layer.
        removeInvisibleLayers(webMap);
        fillTiandituLableLayer(webMap);
        reverseLayers(webMap);
        copyDpi(exportOptions, webMap);
        copyRotation(exportOptions, webMap);
        fillScaleAndCenter(exportOptions, webMap);
        applyTokenToVectorLayers(webMap, token, rootUrl);

        // 设置到模板中
        attribute.put("map", webMap.getInternalObj());
        return rootUrl;
    }

    // 去掉不可见图层
    private void removeInvisibleLayers(PJsonObject map) {
        PJsonArray layers = map.optJSONArray("layers");
        if (null == layers || layers.size() == 0) { return; }
        int length = layers.getInternalArray().length();
        // Removing index i shifts the next layer into slot i, so i and length are both decremented
        // to check that slot again.
        for (int i = 0; i < length; i++) {
            JSONObject layer = layers.getInternalArray().getJSONObject(i);
            boolean visible = true;
            // A layer without a "visible" key is kept; one is dropped only when optBoolean yields
            // false.
            if (layer.has("visible")) {
                visible = layer.optBoolean("visible");
            }
            if (!visible) {
                layers.getInternalArray().remove(i);
                i--;
                length--;
            }
        }
    }

    // 为开启注记的天地图图层添加注记图层
    protected void fillTiandituLableLayer(PJsonObject map) {
        PJsonArray layers = map.optJSONArray("layers");
        if (null == layers || layers.size() == 0) { return; }
        JSONArray internalLayers = layers.getInternalArray();
        int length = internalLayers.length();
        // 注记图层紧跟在对应的天地图图层之后，再按新顺序写回原数组
        JSONArray newLayers = new JSONArray();
        for (int i = 0; i < length; i++) {
            JSONObject layer = internalLayers.getJSONObject(i);
            String layerType = layer.optString("layerType");
            // Only layers whose type starts with TIANDITU and whose labelLayerVisible is true get
            // a label layer; the added layer has labelLayerVisible false, so it is not expanded
            // again.
            if (layerType != null && layerType.startsWith("TIANDITU") && layer.has("labelLayerVisible")
                    && layer.optBoolean("labelLayerVisible")) {
                JSONObject labelLayer = creatTiandituLabelLayer(layer, layerType);
                newLayers.put(layer);
                newLayers.put(labelLayer);
            } else {
                newLayers.put(layer);
            }
        }
        // newLayers is never shorter than the original, so put(i, ...) overwrites every old slot
        // and appends the rest; e.g. [A(TIANDITU_VEC_3857, labels on), B] becomes [A, label of A,
        // B].
        for (int i = 0; i < newLayers.length(); i++) {
            internalLayers.put(i, newLayers.get(i));
        }

    }

    /**
     * Builds a visible label layer whose type comes from mapTiandituLayerType, carrying over the
     * source layer's tk when present.
     */
    public JSONObject creatTiandituLabelLayer(JSONObject layer, String layerType) {
        JSONObject labelLayer = new JSONObject();
        labelLayer.put("name", "天地图");
        labelLayer.put("layerType", mapTiandituLayerType(layerType));
        labelLayer.put("visible", true);
        labelLayer.put("labelLayerVisible", false);
        if (layer.has("tk")) {
            labelLayer.put("tk", layer.getString("tk"));
        }
        return labelLayer;
    }

    /**
     * Maps each vector, image and terrain type to its label type with the same projection suffix;
     * any other type yields an empty string.
     */
    private String mapTiandituLayerType(String layerType) {
        switch (layerType) {
        case "TIANDITU_VEC_3857":
            return "TIANDITU_CVA_3857";
        case "TIANDITU_VEC_4326":
            return "TIANDITU_CVA_4326";
        case "TIANDITU_IMG_3857":
            return "TIANDITU_CIA_3857";
        case "TIANDITU_IMG_4326":
            return "TIANDITU_CIA_4326";
        case "TIANDITU_TER_3857":
            return "TIANDITU_CTA_3857";
        case "TIANDITU_TER_4326":
            return "TIANDITU_CTA_4326";
        default:
            break;
        }
        return "";
    }

    /**
     * Replaces "layers" with a new array in reverse order, e.g. [A, B, C] becomes [C, B, A]; a
     * missing array is left alone.
     */
    private void reverseLayers(PJsonObject object) {
        PJsonArray layers = object.optJSONArray("layers");
        if (null == layers) {
            return;
        }
        JSONArray reversed = new JSONArray();
        for (int i = layers.size() - 1; i >= 0; i--) {
            reversed.put(layers.get(i));
        }
        object.getInternalObj().put("layers", reversed);
    }

    /**
     * Must run after the "map" attribute exists: fillLittleMapScale, copyProjection,
     * filterLayersByName and copyLayersFromMap read it, and getJSONObject throws JSONException if
     * it is missing.
     */
    public void parseAndFillLittleMapAttribute(PJsonObject requestData, JSONObject attribute,
            ClientHttpRequestFactory httpRequestFactory, String iPortalRootUrl) {
        // With no content or content.token, vector layers of the little map get an empty token.
        String token = "";
        if (requestData.has("content")) {
            PJsonObject content = requestData.getJSONObject("content");
            if (content.has("token")) {
                token = content.optString("token");
            }
        }
        PJsonObject layoutOptions = requestData.optJSONObject("layoutOptions");
        PJsonObject exportOptions = requestData.optJSONObject("exportOptions");
        if (null == exportOptions) {
            throw new IllegalArgumentException("exportOptions is null");
        }
        if (null == layoutOptions) {
            throw new IllegalArgumentException("layoutOptions is null");
        }

        PJsonObject littleMapOptions = layoutOptions.optJSONObject("littleMapOptions");
        // 没有配置鹰眼图不做解析
        if (null == littleMapOptions) {
            return;
        }
        copyDpi(exportOptions, littleMapOptions);
        copyRotation(exportOptions, littleMapOptions);
        fillLittleMapScale(exportOptions, littleMapOptions, attribute);
        // 如果提交了地图内容，使用地图的坐标系
        copyProjection(attribute, littleMapOptions);
        // Filtering by name runs first; copyLayersFromMap then fills in all map layers only if the
        // filter left the little map with no layers.
        filterLayersByName(attribute, littleMapOptions);
        copyLayersFromMap(attribute, littleMapOptions);
        removeInvisibleLayers(littleMapOptions);
        fillTiandituLableLayer(littleMapOptions);
        reverseLayers(littleMapOptions);
        applyTokenToVectorLayers(littleMapOptions, token, iPortalRootUrl);
        // Swaps the raw options copied in by fillter for the processed object under the
        // "littleMap" key.
        attribute.remove("littleMapOptions");
        attribute.put("littleMap", littleMapOptions.getInternalObj());
    }

    /**
     * Leaves a non-empty layer list untouched; otherwise copies map.layers and appends
     * map.baseLayer last, e.g. layers [A, B] and baseLayer X give [A, B, X].
     */
    private void copyLayersFromMap(JSONObject source, PJsonObject target) {
        PJsonArray layers = target.optJSONArray("layers");
        if (null != layers && layers.size() > 0) { return; }
        JSONObject map = source.getJSONObject("map");
        JSONArray mapLayers = map.optJSONArray("layers");
        JSONObject baseLayer = null;
        if (map.has("baseLayer")) { baseLayer = map.optJSONObject("baseLayer"); }
        // map 的配置中没有图层信息，就不用复制了
        if (null == mapLayers && null == baseLayer) { return; }
        JSONArray newLayers = new JSONArray();
        // Round-tripping through a string gives the little map its own layer objects.
        if (null != mapLayers) { newLayers = new JSONArray(mapLayers.toString()); }
        if (null != baseLayer) { newLayers.put(baseLayer); }
        target.getInternalObj().put("layers", newLayers);
    }

    /*
     * 按 layerNames 从主图图层中选出鹰眼图用到的图层
     */
    void filterLayersByName(JSONObject source, PJsonObject target) {
        JSONObject map = source.getJSONObject("map");
        JSONArray mapLayers = map.optJSONArray("layers");
        JSONObject baseLayer = null;
        if (map.has("baseLayer")) { baseLayer = map.optJSONObject("baseLayer"); }
        // map 的配置中没有图层信息，就不用过滤了
        if (null == mapLayers && null == baseLayer) { return; }
        // Without layerNames nothing is filtered and the key stays on the target.
        PJsonArray layerNames = target.optJSONArray("layerNames");
        if (null == layerNames) { return; }
        JSONArray filtered = new JSONArray();
        // Output follows layerNames order, and every layer matching a name is added, so repeated
        // names yield repeated layers; e.g. names ["roads", "BASE"] with map layers [Roads,
        // Rivers] and baseLayer named "base" give [Roads, base].
        for (int i = 0; i < layerNames.size(); i++) {
            String layerName = layerNames.getString(i);
            if (null != mapLayers) {
                for (int j = 0; j < mapLayers.length(); j++) {
                    JSONObject layer = mapLayers.getJSONObject(j);
                    if (isLayerNamed(layer, layerName)) {
                        // 复制一份，否则会影响主图
                        filtered.put(new JSONObject(layer.toString()));
                    }
                }
            }
            if (isLayerNamed(baseLayer, layerName)) {
                filtered.put(new JSONObject(baseLayer.toString()));
            }
        }
        // Set even when nothing matched; the resulting empty list lets copyLayersFromMap copy
        // every map layer instead.
        target.getInternalObj().put("layers", filtered);
        target.getInternalObj().remove("layerNames");
    }

    /**
     * Case-insensitive name match; a null layer never matches, and a layer without a name compares
     * as an empty string.
     */
    private boolean isLayerNamed(JSONObject layer, String name) {
        return null == layer ? false : name.equalsIgnoreCase(layer.optString("name"));
    }

    // 向矢量类型的图层加入 token
    void applyTokenToVectorLayers(PJsonObject map, String token, String rootUrl) {
        // Each non-null layer whose type is one of the six listed types, in any case, gets the
        // root url and token; afterwards tk and rootUrl are removed from the top-level object.
        PJsonArray layers = map.optJSONArray("layers");
        if (null != layers && layers.size() != 0) {
            int length = layers.getInternalArray().length();
            for (int i = 0; i < length; i++) {
                JSONObject layer = layers.getInternalArray().getJSONObject(i);
                if (null == layer) { continue; }
                String[] vectorLayerTypes =
                        new String[] { "VECTOR", "MARKER", "UNIQUE", "RANGE", "RANK_SYMBOL", "HEAT" };
                setSourceForMatchingLayer(layer, vectorLayerTypes, rootUrl, token);
            }
        }
        if (map.getInternalObj().has("tk")) { map.getInternalObj().remove("tk"); }
        map.getInternalObj().remove("rootUrl");
    }

    /**
     * With a null rootUrl, org.json's put removes the layer's rootUrl key rather than storing a
     * value.
     */
    void setSourceForMatchingLayer(JSONObject layer, String[] layerTypes, String rootUrl,
            String token) {
        String layerType = layer.optString("layerType");
        if (Arrays.asList(layerTypes).stream()
                .anyMatch(type -> type.equalsIgnoreCase(layerType))) {
            layer.put("rootUrl", rootUrl);
            layer.put("token", token);
        }
    }

    String extractRootUrl(String fullUrl) {
        try {
            URL parsedUrl = new URL(fullUrl);
            StringBuffer buffer = new StringBuffer();
            buffer.append(parsedUrl.getProtocol());
            buffer.append("://");
            buffer.append(parsedUrl.getHost());
            if (parsedUrl.getPort() > 0) {
                buffer.append(":");
                buffer.append(parsedUrl.getPort());
            }
            buffer.append("/");
            String path = parsedUrl.getPath();
            String relativePath = path.substring(1, path.length());
            // The path must contain a second slash; for a path like /iportal or an empty path,
            // substring throws StringIndexOutOfBoundsException, which is not turned into
            // IllegalArgumentException.
            buffer.append(relativePath.substring(0, relativePath.indexOf('/')));
            return buffer.toString();
        } catch (MalformedURLException e) {
            throw new IllegalArgumentException("contnet url is not valid url ");
        }
    }

    void copyProjection(JSONObject source, PJsonObject target) {
        String projection = source.getJSONObject("map").optString("projection");
        if (org.apache.commons.lang.StringUtils.isEmpty(projection)) { return; }
        target.getInternalObj().put("projection", projection);
    }

    /**
     * Appends the token as a query parameter only when it is non-empty, and accepts only status
     * 200; the body is read fully and decoded as UTF-8 before JSON parsing.
     */
    PJsonObject requestWebMap(String url, String token, MfClientHttpRequestFactoryImpl requestFactory) {
        try {
            ClientHttpRequest request = requestFactory.createRequest(
                    org.apache.commons.lang.StringUtils.isEmpty(token) ? new URI(url)
                            : new URI(url + "?token=" + token),
                    HttpMethod.GET);
            ClientHttpResponse response = request.execute();
            if (response.getStatusCode() != HttpStatus.OK) {
                throw new IllegalArgumentException(
                        "webmap  is not accessibilty,please check the content url or token");
            }
            byte[] bytes;
            try (InputStream body = response.getBody()) {
                bytes = IOUtils.toByteArray(body);
            }
            String json = new String(bytes, StandardCharsets.UTF_8);
            JSONObject webMap = new JSONObject(json);
            return new PJsonObject(webMap, "content");
        } catch (URISyntaxException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new IllegalArgumentException("webmap url is not valid");
        } catch (JSONException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new IllegalArgumentException("the webmap content is not valid json");
        } catch (SSLException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new IllegalStateException(
                    "The server where the webmap is located is not trusted");
        } catch (IOException e) {
            LOGGER.debug(e.getMessage(), e);
            throw new IllegalStateException("webmap is not reached");
        }

    }

    /**
     * Defaults to 96 dpi when exportOptions has no dpi.
     */
    private void copyDpi(PJsonObject source, PJsonObject target) {
        final double DPI_96 = 96.0;
        double dpi = DPI_96;
        if (source != null && source.has("dpi")) {
            dpi = source.getDouble("dpi");
        }
        target.getInternalObj().put("dpi", dpi);
    }

    /**
     * Defaults to 0 when exportOptions has no rotation.
     */
    private void copyRotation(PJsonObject source, PJsonObject target) {
        double rotation = 0.0;
        if (source != null && source.has("rotation")) {
            rotation = source.getDouble("rotation");
        }
        target.getInternalObj().put("rotation", rotation);
    }

    // minScale、maxScale 转换成倒数写回；
    // 比例尺分母取 source 的 scale 的倒数，否则由 minScale 的值和 level 计算；
    // 同时复制中心点
    void fillScaleAndCenter(PJsonObject source, PJsonObject target) {
        // minScale and maxScale become reciprocals, e.g. "1:107600" is stored as 1/107600, while
        // the parsed denominator 107600 is kept for the level calculation.
        String minScaleText = target.optString("minScale");
        Optional<Double> minScaleOpt = Optional.empty();
        if (org.apache.commons.lang.StringUtils.isNotBlank(minScaleText)) {
            minScaleOpt = Optional.of(parseScale(minScaleText));
            double minScaleValue = 1 / minScaleOpt.get();
            target.getInternalObj().put("minScale", minScaleValue);
        }
        String maxScaleText = target.optString("maxScale");
        if (org.apache.commons.lang.StringUtils.isNotBlank(maxScaleText)) {
            double maxScaleValue = 1 / parseScale(maxScaleText);
            target.getInternalObj().put("maxScale", maxScaleValue);
        }
        double scaleDenominator;
        if (source.has("scale")) {
            // The export scale is a fraction, so 0.0001 gives a denominator of 10000.
            scaleDenominator = 1 / source.getDouble("scale");
        } else if (minScaleOpt.isPresent() && target.has("level")) {
            int level = target.optInt("level");
            // Each zoom level halves the denominator, e.g. minScale 1:800000 at level 3 gives
            // 800000 / 8 = 100000; a level without minScale, or neither value nor scale, ends in
            // the exception.
            scaleDenominator = (minScaleOpt.get()) / Math.pow(2, level);
        } else {
            throw new IllegalArgumentException("scale is not set");
        }
        // level is removed once it has been used or bypassed, so only scaleDenominator reaches the
        // template.
        target.getInternalObj().remove("level");
        target.getInternalObj().put("scaleDenominator", scaleDenominator);
        if (source.has("center")) {
            PJsonObject center = source.getJSONObject("center");
            target.getInternalObj().put("center", center.getInternalObj());
        }
    }

    // 鹰眼图未设置比例尺和中心点时，依次使用导出参数和主图中的值
    void fillLittleMapScale(PJsonObject source, PJsonObject target, JSONObject mapAttribute) {
        double scaleDenominator;
        // Scale priority is the little map's own scale, then the export scale, then the main map's
        // already computed scaleDenominator; both scale values are fractions and are inverted.
        if (target.has("scale")) {
            scaleDenominator = 1 / target.getDouble("scale");
        } else if (source.has("scale")) {
            scaleDenominator = 1 / source.getDouble("scale");
        } else {
            if (mapAttribute.has("map") && null != mapAttribute.get("map")) {
                scaleDenominator =
                        mapAttribute.getJSONObject("map").getDouble("scaleDenominator");
            } else {
                throw new IllegalArgumentException("scale info is not set for littleMap");
            }
        }
        target.getInternalObj().put("scaleDenominator", scaleDenominator);
        target.getInternalObj().remove("scale");
        // An existing little map center is kept; otherwise the export center is used, or else the
        // main map's center, which throws JSONException if map or its center is missing.
        if (!target.has("center") && source.has("center")) {
            PJsonObject center = source.getJSONObject("center");
            target.getInternalObj().put("center", center.getInternalObj());
        } else if (!target.has("center") && !source.has("center")) {
            target.getInternalObj().put("center",
                    mapAttribute.getJSONObject("map").get("center"));
        }

    }

    // 转化为数字形式，支持 1:107600 形式
    private double parseScale(String text) {
        // Uses only the text after the first colon, so "1:107600" and "107600" both give 107600;
        // non-numeric text throws NumberFormatException.
        if (text.indexOf(":") != -1) { text = text.substring(text.indexOf(':') + 1); }
        return Double.parseDouble(text);
    }

    /**
     * Does nothing unless the request has both layoutOptions and content; every layoutOptions
     * entry except template and templateName is copied into the attribute as the same value
     * object.
     */
    public void fillter(JSONObject attribute, PJsonObject requestData,
            MfClientHttpRequestFactoryImpl httpRequestFactory) {
        if (requestData.has("layoutOptions") && requestData.has("content")) {
            JSONObject internalObj = requestData.getJSONObject("layoutOptions").getInternalObj();
            internalObj.keySet().stream()
                    .filter(key -> !key.equals("template") && !key.equals("templateName"))
                    .forEach(key -> attribute.put(key, internalObj.get(key)));
            fillFromWebMap(requestData, attribute, httpRequestFactory);
        }
    }

    private void fillFromWebMap(PJsonObject requestData, JSONObject attribute,
            MfClientHttpRequestFactoryImpl httpRequestFactory) {

        // The main map is filled first; its returned root url is used for the little map's vector
        // layers.
        String rootUrl = parseAndFillMapAttribute(requestData, attribute, httpRequestFactory);
        parseAndFillLittleMapAttribute(requestData, attribute, httpRequestFactory, rootUrl);
    }

}
