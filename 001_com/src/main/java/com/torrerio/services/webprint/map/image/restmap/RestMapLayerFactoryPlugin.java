/*
 * Registers the "tile" layer type and turns its parsed parameters into a RestMapLayer. parse reads
 * the optional rasterStyle into a style supplier and passes the injected pool and the template's
 * configuration along.
 */
package com.torrerio.services.webprint.map.image.restmap;

import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ForkJoinPool;

import javax.annotation.Nonnull;

import org.mapfish.print.config.Template;
import org.mapfish.print.map.MapLayerFactoryPlugin;
import org.mapfish.print.map.geotools.AbstractGridCoverageLayerPlugin;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Parses the plugin contribution and then creates a {@link RestMapLayer} with the necessary information
 */
public final class RestMapLayerFactoryPlugin
    extends AbstractGridCoverageLayerPlugin implements MapLayerFactoryPlugin<RestMapLayerParam> {
  private static final String tileTypeName = "tile";
  /**
   * Injected by Spring, so the plugin must be created as a bean for parse to receive a pool.
   */
  @Autowired
  private ForkJoinPool forkJoinPool;

  @Override
  public Set<String> getTypeNames() {
    return Collections.singleton(tileTypeName);
  }

  @Override
  public RestMapLayerParam createParameter() {
    return new RestMapLayerParam();
  }

  /**
   * The raster style may be absent; it is handed unchanged to createStyleSupplier.
   */
  @Nonnull
  @Override
  public RestMapLayer parse(@Nonnull final Template template, @Nonnull final RestMapLayerParam layerData) {
	  String rasterStyle = layerData.rasterStyle;
    return new RestMapLayer(
        this.forkJoinPool,
        super.createStyleSupplier(template, rasterStyle),
        layerData,
        template.getConfiguration());
  }
}
