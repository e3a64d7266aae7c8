/*
 * Draws a REST map service layer as one image fetched per print. prefetchResources works out the
 * layer's bounds, SRS code and paint area. It has RestMapUtilities build the image URL and the
 * HTTP request, registers that request with the fetcher and keeps it in the request field.
 * loadImage later fetches the stored request, so prefetchResources must run first on the same
 * instance.
 */
package com.torrerio.services.webprint.map.image.restmap;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.net.URI;
import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.geotools.coverage.grid.GridCoverage2D;
import org.geotools.geometry.jts.ReferencedEnvelope;
import org.geotools.referencing.CRS;
import org.mapfish.print.attribute.map.MapLayer;
import org.mapfish.print.attribute.map.MapfishMapContext;
import org.mapfish.print.config.Configuration;
import org.mapfish.print.http.HttpRequestFetcher;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.mapfish.print.map.image.AbstractSingleImageLayer;
import org.mapfish.print.processor.Processor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.client.ClientHttpRequest;

/**
 * Instances come from RestMapLayerFactoryPlugin.parse.
 */
public final class RestMapLayer extends AbstractSingleImageLayer {
  private static final Logger logger = LoggerFactory.getLogger(RestMapLayer.class);
  /**
   * Parameters kept for getParams, the render type and building the request.
   */
  private final RestMapLayerParam layerParams;
  /**
   * 发送给 WMS 的地图图片请求。
   */
  private ClientHttpRequest request;

  protected RestMapLayer(@Nonnull ExecutorService blockingTasksExecutor,
                         @Nonnull StyleSupplier<GridCoverage2D> styleSupplier, @Nonnull RestMapLayerParam params,
                         @Nonnull Configuration configuration) {
    super(blockingTasksExecutor, styleSupplier, params, configuration);
    this.layerParams = params;
  }

  /**
   * Uses the request stored by prefetchResources; before that call the field is null.
   */
  @Override
  protected BufferedImage loadImage(@Nonnull MfClientHttpRequestFactory httpRequestFactory,
                                    @Nonnull MapfishMapContext transformer) throws Throwable {
    logger.info("Query the WMS image {}.", request.getURI());
    return fetchImage(request, transformer);
  }

  @Override
  public RestMapLayerParam getParams() {
    return this.layerParams;
  }

  /**
   * Returns false, so the service is not relied on to rotate the image.
   */
  @Override
  public boolean supportsNativeRotation() {
    return false;
  }

  /**
   * The render type follows the imageFormat MIME type; for example image/png gives PNG.
   */
  @Nonnull
  @Override
  public MapLayer.RenderType getRenderType() {
    return MapLayer.RenderType.fromMimeType(this.layerParams.imageFormat);
  }

  @Override
  public void prefetchResources(@Nonnull HttpRequestFetcher requestFetcher,
                                @Nonnull final MfClientHttpRequestFactory httpRequestFactory,
                                @Nonnull MapfishMapContext transformer, @Nonnull Processor.ExecutionContext context) {
    try {
      final MapfishMapContext layerTransformer = this.getLayerTransformer(transformer);
      // With the code-only flag GeoTools gives the bare code, for example "4326".
      // makeRestMapGetLayerRequest later parses this code as a number.
      final String srs = CRS.toSRS(layerTransformer.getBounds().getProjection(), true);
      RestMapLayerParam param = layerParams;
      URI commonURI = new URI(param.getUrl());
      String mapName = param.name;
      final Rectangle paintArea = layerTransformer.getPaintArea();
      Dimension imageSize = paintArea.getSize();
      ReferencedEnvelope bounds = layerTransformer.getBounds().toReferencedEnvelope(paintArea);
      // Builds the image URI from the paint area size and its matching bounds, then creates a
      // request with the configured method.
      this.request = RestMapUtilities.createRestRequest(httpRequestFactory, RestMapUtilities.makeRestMapGetLayerRequest(param,
          commonURI, imageSize, layerTransformer.getDPI(), layerTransformer.getRotation(),
          bounds, mapName, srs), layerParams.method);
      // The fetcher returns the request to use in its place, so the registered one replaces the
      // created one.
      this.request = requestFetcher.register(request);

    } catch (Exception e) {
      // Every failure, including a bad URL or CRS, is rethrown unchecked.
      throw new RuntimeException(e);
    }
  }

  public Configuration getConfiguration() {
    return this.configuration;
  }
}
