/*
 * Renders point features as a heat-map raster for the printed map. The plugin builds a HeatLayer
 * whose feature-source supplier reads from the URL made from the param's data source, root URL and
 * token, and whose style comes from the theme setting's colors. At render time getLayers loads the
 * features and the style, rescales the style for DPI when asked, and runs the GeoTools heatmap
 * process over the map extent. It returns exactly one grid coverage layer.
 */
package com.torrerio.services.webprint.map.geotools;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.apache.commons.lang3.StringUtils;
import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.data.FeatureSource;
import org.geotools.data.simple.SimpleFeatureCollection;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.map.GridCoverageLayer;
import org.geotools.map.Layer;
import org.geotools.process.vector.HeatmapProcess;
import org.geotools.styling.Style;
import org.geotools.styling.visitor.RescaleStyleVisitor;
import org.json.JSONArray;
import org.json.JSONObject;
import org.mapfish.print.attribute.map.MapfishMapContext;
import org.mapfish.print.config.Template;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.parser.HasDefaultValue;
import org.mapfish.print.processor.Processor;
import org.mapfish.print.wrapper.json.PJsonObject;
import org.opengis.util.ProgressListener;

/**
 * 热力图
 */
public final class HeatLayer extends VectorLayer {

  public HeatLayer(ExecutorService executorService,
    FeatureSourceSupplier featureSourceSupplier,
    StyleSupplier<FeatureSource> styleSupplier,
    boolean renderable, AbstractLayerParams param) {
    super(executorService, featureSourceSupplier, styleSupplier, renderable, param);
  }

  /**
   * The 'heat' plugin.
   */
  public static final class Plugin extends AbstractFeatureSourceLayerPlugin<HeatLayerParam> {
    /**
     * Type key under which this plugin is registered, passed to the base plugin constructor.
     */
    private static final String layerType = "heat";

    public Plugin() {
      super(layerType);
    }

    @Override
    public HeatLayerParam createParameter() {
      return new HeatLayerParam();
    }

    @Nonnull
    @Override
    public HeatLayer parse(@Nonnull Template template, @Nonnull HeatLayerParam param) {
      // The style function receives the JSON text from buildHeatStyle, which can be null when the
      // theme setting has no colors.
      return new HeatLayer(forkJoinPool,
        createFeatureSourceSupplier(template, VectorLayer.getJsonUrl(param.dataSource, param.rootUrl, param.token),
          param),
        createStyleFunction(template, buildHeatStyle(param)),
        template.getConfiguration().renderAsSvg(param.renderAsSvg),
        param);
    }
  }

  /**
   * Adds the theme setting, which drives both the heat style ("colors") and the rendering
   * ("radius", optional "weight").
   */
  public static class HeatLayerParam extends VectorLayer.VectorLayerParam {
    @HasDefaultValue
    public PJsonObject themeSetting;
  }

  @Override
  public final List<? extends Layer> getLayers(@Nonnull final MfClientHttpRequestFactory httpRequestFactory,
    @Nonnull final MapfishMapContext mapContext, @Nonnull final Processor.ExecutionContext context) {
    final GridCoverageLayer gridCoverageLayer;
    FeatureSource featureSource = getFeatureSource(httpRequestFactory, mapContext);
    // The style is loaded before the DPI check so the rescaling below works on the resolved style.
    Style style = this.styleSupplier.load(httpRequestFactory, featureSource);

    if (mapContext.isDpiSensitiveStyle()) {
      // Sizes in the style are scaled by the print DPI over 96, for example 192 DPI gives a factor
      // of 2.0.
      final double scaleFactor = mapContext.getDPI() / 96.0;
      final RescaleStyleVisitor visitor = new RescaleStyleVisitor(scaleFactor);
      style.accept(visitor);
      // The visitor builds a rescaled copy, so the copy replaces the loaded style rather than the
      // style being changed in place.
      style = (Style) visitor.getCopy();
    }
    AbstractLayerParams param = this.getParams();
    HeatLayerParam heatLayerParam = null;
    if (param instanceof HeatLayerParam) {
      heatLayerParam = (HeatLayerParam) param;
    }
    PJsonObject themeSetting = heatLayerParam.themeSetting;

    mapContext.getRotatedBoundsAdjustedForPreciseRotatedMapSize().toReferencedEnvelope(null);

    try {
      SimpleFeatureCollection pointCollection = (SimpleFeatureCollection) featureSource.getFeatures();
      String realString = "";
      // The configured radius is tripled before it is passed to the heatmap process, so a radius
      // of 10 becomes 30.
      Integer radius = themeSetting.getInt("radius") * 3;
      // Without a usable weight name, the literal string "1" is sent as the weight field.
      String weightField = "1";
      if (themeSetting.has("weight") &&
        !StringUtils.isBlank(themeSetting.getString("weight"))) {
        String weightName = themeSetting.getString("weight");
        // A weight name equal to this literal is treated as having no weight set, so the default
        // stays.
        if (!"未设置".equals(weightName)) {
          realString = URLEncoder.encode(weightName, "UTF-8");
          // The name is URL-encoded and its percent signs are dropped, so "é" becomes "%C3%A9" and
          // then "C3A9", while ASCII letters pass through unchanged.
          weightField = StringUtils.remove(realString, "%");
        }
      }
      // One cell per pixel, with the raster sized to the floored map width and height, so a 800.7
      // by 600.2 map gives an 800 by 600 grid.
      GridCoverage2D heatGridCoverage2D = this.createHeatCoverage(pointCollection, radius,
        weightField, 1, mapContext.toReferencedEnvelope(),
        Double.valueOf(Math.floor(mapContext.getMapSize().getWidth())).intValue(),
        Double.valueOf(Math.floor(mapContext.getMapSize().getHeight())).intValue(), null);
      gridCoverageLayer = new GridCoverageLayer(heatGridCoverage2D, style);
    } catch (IOException e) {
      // A failure to read the features is rethrown as an unchecked exception.
      throw new RuntimeException(e);
    }
    return Collections.<Layer>singletonList(gridCoverageLayer);
  }

  /**
   * Builds a new HeatmapProcess on each call and passes every argument through to it unchanged.
   */
  private GridCoverage2D createHeatCoverage(SimpleFeatureCollection pointFeatures, Integer radius
    , String weightField, Integer cellSize, ReferencedEnvelope mapArea, Integer mapWidth, Integer mapHeight, ProgressListener monitor) {
    HeatmapProcess heatmapProcess = new HeatmapProcess();
    return heatmapProcess.execute(pointFeatures, radius, weightField, cellSize, mapArea, mapWidth, mapHeight, monitor);
  }

  /**
   * Builds a version 2 JSON style holding a single HEAT symbolizer under the filter rule. It
   * returns null when there is no param or the theme setting is absent or has no "colors".
   */
  private static String buildHeatStyle(HeatLayerParam param) {
    if (param == null) {
      return null;
    }
    JSONObject objectRoot = new JSONObject();
    objectRoot.put("version", "2");
    // The version key is set before this check, but the object is thrown away when the check
    // returns null.
    if (param.themeSetting == null || !param.themeSetting.has("colors")) {
      return null;
    }
    JSONObject value = new JSONObject();
    value.put("symbolizers", buildSymbolizers(param));
    // The single symbolizer list is stored under the key that getRule builds from the filter
    // condition.
    objectRoot.put(getRule(param.filterCondition), value);
    return objectRoot.toString();
  }

  private static JSONArray buildSymbolizers(HeatLayerParam param) {
    JSONArray symbolizer = new JSONArray();
    JSONObject value = new JSONObject();
    value.put("type", "HEAT");
    // The colors array is copied as its internal list from the wrapped JSON, so the order of the
    // colors is kept.
    value.put("colors", param.themeSetting.getJSONArray("colors").getInternalArray());
    symbolizer.put(value);
    return symbolizer;
  }
}
