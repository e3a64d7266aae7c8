/*
 * Renders marker data as one vector layer per feature, each styled from that feature's own marker
 * settings. The plugin's supplier fetches GeoJSON, splits its content into one-feature documents
 * and parses each into its own collection inside a CollectionsFeatureSource. getLayers walks those
 * collections in order, asks the style supplier for a style per collection and wraps each in a
 * FeatureLayer. The style supplier turns the marker style and marker info attributes into a
 * version 2 JSON style, handling image, SVG and text labels. When no such style is built, it falls
 * back to a template or default style named after the geometry type.
 */
package com.torrerio.services.webprint.map.geotools;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.geotools.data.FeatureSource;
import org.geotools.data.collection.CollectionFeatureSource;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.feature.FeatureIterator;
import org.geotools.feature.simple.SimpleFeatureImpl;
import org.geotools.map.FeatureLayer;
import org.geotools.map.Layer;
import org.geotools.styling.Style;
import org.geotools.styling.visitor.RescaleStyleVisitor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.locationtech.jts.geom.Geometry;
import org.mapfish.print.ExceptionUtils;
import org.mapfish.print.OptionalUtils;
import org.mapfish.print.attribute.map.MapfishMapContext;
import org.mapfish.print.config.Template;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.map.style.StyleParser;
import org.mapfish.print.processor.Processor;

/**
 * 标注图层
 */
public class MarkerLayer extends VectorLayer {

  public MarkerLayer(ExecutorService executorService,
    FeatureSourceSupplier featureSourceSupplier,
    StyleSupplier<FeatureSource> styleSupplier,
    boolean renderable, AbstractLayerParams params) {
    super(executorService, featureSourceSupplier, styleSupplier, renderable, params);
  }

  /**
   * The 'marker' plugin.
   */
  public static final class Plugin extends AbstractFeatureSourceLayerPlugin<MarkerLayerParam> {
    private static final String layerType = "marker";

    public Plugin() {
      super(layerType);
    }

    @Override
    public MarkerLayerParam createParameter() {
      return new MarkerLayerParam();
    }

    @Nonnull
    @Override
    public MarkerLayer parse(@Nonnull Template template, @Nonnull MarkerLayerParam param) {
      // The URL is built from the server id when one is given, so a portal-data source replaces
      // the param's data source.
      return new MarkerLayer(forkJoinPool,
        createFeatureSourceSupplier(template, MarkerLayer.getJsonUrl(param), param),
        createStyleSupplier(template, param),
        template.getConfiguration().renderAsSvg(param.renderAsSvg),
        param);
    }

    private StyleSupplier<FeatureSource> createStyleSupplier(
      Template template, MarkerLayerParam param) {

      return new StyleSupplier<FeatureSource>() {

        @Override
        public Style load(MfClientHttpRequestFactory requestFactory,
          FeatureSource featureSource) {

          if (featureSource == null) {
            throw new IllegalArgumentException("Feature source cannot be null");
          } else {
            // Without a schema the fallback name is "geometry"; otherwise it is the simple class
            // name of the geometry binding, for example "Point" or "LineString".
            String styleNameFromFS =
              featureSource.getSchema() == null ?
                Geometry.class.getSimpleName().toLowerCase()
                : featureSource.getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();

            // The returned JSON style text is used as the style name, so the template and parser
            // lookups below receive the whole JSON document.
            String styleName = buildMarkerStyle(param, featureSource);

            if (styleName == null) {
              styleName = styleNameFromFS;
            }
            final String finalStyleName = styleName;

            StyleParser parser = Plugin.this.parser;
            // Lookups are tried in order: the template's named style, then the parser's loadStyle,
            // and only if both are empty the configuration default for the geometry type.
            Style style =
              OptionalUtils
                .or(() -> template.getStyle(finalStyleName), () -> parser.loadStyle(
                  template.getConfiguration(),
                  requestFactory,
                  finalStyleName
                )).orElseGet(() -> template.getConfiguration().getDefaultStyle(styleNameFromFS));

            return style;
          }
        }
      };
    }

    @Override
    protected FeatureSourceSupplier createFeatureSourceSupplier(Template template,
      String geoJsonString, VectorLayerParam param) {
      return new FeatureSourceSupplier() {
        @Nonnull
        @Override
        public FeatureSource load(@Nonnull MfClientHttpRequestFactory clientHttpRequestFactory,
          @Nonnull MapfishMapContext mapContext) {
          FeaturesParser featuresParser =
            new FeaturesParser(clientHttpRequestFactory, mapContext.isForceLongitudeFirst());
          try {
            // The fetched text is used when it is non-blank; otherwise the original string is
            // treated as GeoJSON itself.
            String jsonText = featuresParser.getGeoJsonString(template, geoJsonString);
            jsonText = StringUtils.isBlank(jsonText) ? geoJsonString : jsonText;

            List<String> fatureList = splitFeatures(jsonText);
            CollectionsFeatureSource collectionsSource = new CollectionsFeatureSource();
            // Each single-feature document is parsed separately, so each feature gets its own
            // collection and, later, its own layer and style.
            fatureList.stream().forEach(featureJson -> {
              SimpleFeatureCollection features =
                featuresParser.treatStringAsGeoJson(featureJson, param);
              collectionsSource.setCollections(new CollectionFeatureSource(features));
            });
            return collectionsSource;
          } catch (IOException e) {
            throw ExceptionUtils.getRuntimeException(e);
          }
        }

        /**
         * 将需要单独定义的图层拆分成数组
         * @param jsonText 含有多个图层的json
         * @return 字符串数组
         */
        private List<String> splitFeatures(String jsonText) {
          List<String> result = Lists.newArrayList();
          // The "content" value is a JSON string nested inside the outer JSON, so it has to be
          // parsed a second time. Without a "content" key the list is empty and no layers are
          // produced.
          JSONObject jsonObject = new JSONObject(jsonText);
          if (jsonObject.has("content")) {
            JSONObject contentJson = new JSONObject(jsonObject.getString("content"));
            JSONArray features = contentJson.getJSONArray("features");
            for (int i = 0; i < features.length(); i++) {
              JSONObject item = features.getJSONObject(i);
              String featureString = wrapFeature(item, jsonText);
              result.add(featureString);
            }
          }
          return result;
        }

        /**
         * 拆解成单个结果
         * @param item 单个元素
         * @param jsonText 原始结果
         * @return json 字符串
         */
        private String wrapFeature(JSONObject item, String jsonText) {
          // The original text is reparsed on every call, so each result is a fresh copy of the
          // full envelope with its feature list replaced by this one item.
          JSONObject jsonObject = new JSONObject(jsonText);
          JSONObject contentJsonObject = new JSONObject(jsonObject.getString("content"));
          JSONArray features = new JSONArray();
          features.put(item);
          // Every item must carry the marker style, marker info and properties objects, or
          // getJSONObject throws.
          JSONObject markers = item.getJSONObject("dv_v5_markerStyle");
          JSONObject markerInfo = item.getJSONObject("dv_v5_markerInfo");
          JSONObject prop = item.getJSONObject("properties");
          // Both objects are copied into the properties as strings so that they become feature
          // attributes, which buildMarkerStyle later reads back.
          prop.put("dv_v5_markerStyle", markers.toString());
          prop.put("dv_v5_markerInfo", markerInfo.toString());
          contentJsonObject.put("features", features);
          jsonObject.put("content", contentJsonObject.toString());
          return jsonObject.toString();
        }
      };
    }
  }

  @Override
  public List<? extends Layer> getLayers(@Nonnull MfClientHttpRequestFactory httpRequestFactory,
    @Nonnull MapfishMapContext mapContext, @Nonnull Processor.ExecutionContext context) {
    List<Layer> result = Lists.newArrayList();
    FeatureSource featureSource = getFeatureSource(httpRequestFactory, mapContext);
    // Only a CollectionsFeatureSource yields layers; any other source gives an empty list.
    if (featureSource instanceof CollectionsFeatureSource) {
      List<CollectionFeatureSource> collections = ((CollectionsFeatureSource) featureSource).getCollections();

      for (int i = 0; i < collections.size(); i++) {
        // The style is loaded per collection, so each feature's own marker attributes decide its
        // style.
        Style style = this.styleSupplier.load(httpRequestFactory, collections.get(i));
        if (mapContext.isDpiSensitiveStyle()) {
          // As in the heat layer, sizes are scaled by DPI over 96, and the rescaled copy replaces
          // the loaded style.
          final double scaleFactor = mapContext.getDPI() / 96.0;
          final RescaleStyleVisitor visitor = new RescaleStyleVisitor(scaleFactor);
          style.accept(visitor);
          style = (Style) visitor.getCopy();
        }
        result.add(new FeatureLayer(collections.get(i), style));
      }
    }
    return result;
  }

  public static class MarkerLayerParam extends VectorLayer.VectorLayerParam {
    public String serverId;
  }

  /**
   * With a non-blank server id the data source becomes a JSON object of type PORTAL_DATA carrying
   * that id; otherwise an empty data source string is passed on.
   */
  public static String getJsonUrl(MarkerLayerParam param) {
    String portalData = "";
    if (StringUtils.isNotBlank(param.serverId)) {
      JSONObject portalDataJson = new JSONObject();
      portalDataJson.put("type", "PORTAL_DATA");
      portalDataJson.put("serverId", param.serverId);
      portalData = portalDataJson.toString();
    }
    return getJsonUrl(portalData, param.rootUrl, param.token);
  }

  /**
   * 两种样式，一种是默认的，一种是打点数据指定的
   */
  private static String buildMarkerStyle(MarkerLayerParam param, FeatureSource featureSource) {
    String styleNameFromFS =
      featureSource.getSchema() == null ?
        Geometry.class.getSimpleName().toLowerCase()
        : featureSource.getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();

    String markerStyle = "";
    String markerInfo = "";

    // All features are scanned, and the last non-blank value of each attribute wins. With one
    // feature per collection, that is that feature's own value.
    try (FeatureIterator features = featureSource.getFeatures().features()) {
      while (features.hasNext()) {
        SimpleFeatureImpl feature = (SimpleFeatureImpl) features.next();
        String tempMarkerStyle = (String) feature.getAttribute("dv_v5_markerStyle");
        if (StringUtils.isNotBlank(tempMarkerStyle)) {
          markerStyle = tempMarkerStyle;
        }
        String tempMarkerInfo = (String) feature.getAttribute("dv_v5_markerInfo");
        if (StringUtils.isNotBlank(tempMarkerInfo)) {
          markerInfo = tempMarkerInfo;
        }
      }
    } catch (IOException e) {
      //ignore
    }
    if (param == null) {
      return null;
    }

    JSONObject objectRoot = new JSONObject();
    objectRoot.put("version", "2");

    JSONObject styleObject = new JSONObject();
    // markerStyle 转为json
    JSONObject jsonStyle = new JSONObject(markerStyle);
    // LineString 类型写作 Line
    String lineStyleName = "LineString";
    // A LineString geometry is written under the type name "Line"; every other geometry name is
    // kept as it is.
    if (lineStyleName.equals(styleNameFromFS)) {
      styleNameFromFS = "Line";
    }
    jsonStyle.put("type", styleNameFromFS);
    // Arguments run left to right, so convertRotationToDegrees has already added the image
    // settings to jsonStyle before buildLabelStyle reads and changes it.
    JSONArray symbolizers = getSymbolizers(convertRotationToDegrees(jsonStyle), buildLabelStyle(jsonStyle, markerInfo), "", -1);
    if (styleObject == null) {
      return null;
    }
    styleObject.put("symbolizers", symbolizers);
    objectRoot.put(getRule(param.filterCondition), styleObject);

    return objectRoot.toString();
  }

  /**
   * 处理图片点样式；文字标注时去掉填充和边线
   */
  private static String convertRotationToDegrees(JSONObject style) {
    applySymbolPointStyle(style);
    // Only the returned copy gets zero fill opacity and zero stroke width. The passed style keeps
    // the image changes made just above.
    if (style.has("text") && style.has("font")) {
      JSONObject temp = new JSONObject(style.toString());
      temp.put("fillOpacity", 0);
      temp.put("strokeWidth", 0);
      return temp.toString();
    }
    return style.toString();
  }

  private static void applySymbolPointStyle(JSONObject style) {
    if (style == null) {
      return;
    }
    // All three keys are required; a blank src returns before the type or image info is set.
    if (style.has("imgWidth") && style.has("imgHeight") && style.has("src")) {

      JSONObject imageInfo = new JSONObject();
      String url = style.getString("src");
      imageInfo.put("url", url);
      if (StringUtils.isBlank(url)) {
        return;
      }
      // For example "pin.svg" gives SVG_POINT, while "pin.png" gives IMAGE_POINT.
      if (url.endsWith(".svg")) {
        style.put("type", "SVG_POINT");
      } else {
        style.put("type", "IMAGE_POINT");
      }
      JSONObject size = new JSONObject();
      size.put("w", style.getDouble("imgWidth"));
      size.put("h", style.getDouble("imgHeight"));
      if (style.has("scale")) {
        imageInfo.put("scale", style.get("scale"));
      }
      imageInfo.put("size", size);
      if (style.has("anchor")) {
        JSONArray anchor = style.getJSONArray("anchor");
        // An anchor of [4, 8] gives offsets 4 and 8; a one-element anchor [5] uses 5 for both.
        style.put("offsetX", anchor.getDouble(0));
        style.put("offsetY", anchor.length() > 1 ? anchor.getDouble(1) : anchor.getDouble(0));
      }
      style.put("imageInfo", imageInfo);
    }
  }

  private static String buildLabelStyle(JSONObject style, String markerInfo) {
    if (style == null) {
      return "";
    }
    if (style.has("text") && style.has("font")) {
      JSONObject markerJson = new JSONObject(markerInfo);
      String field;
      // A label is produced only when the marker info has a "dataViz_title" field; otherwise the
      // result is empty text.
      if (markerJson != null && markerJson.has("dataViz_title")) {
        field = "dataViz_title";
        style.put("labelField", field);
      } else {
        return "";
      }

      String font = style.getString("font");
      // The font is split on "px", so "12px Arial" gives font size "12" and font family "Arial".
      String fontSize = font.split("px")[0].trim();
      String fontFamily = font.split("px")[1].trim();
      style.put("fontFamily", fontFamily);
      style.put("fontSize", fontSize);

      // The label fill is taken from fillColor, which must be present when text and font are set.
      style.put("fill", style.getString("fillColor"));
      return style.toString();
    }
    return "";
  }
}
