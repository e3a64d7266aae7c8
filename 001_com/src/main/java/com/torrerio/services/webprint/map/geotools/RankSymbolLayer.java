/*
 * Provides the "rank_symbol" layer type, which reuses RangeLayer's segmentation but sizes symbols
 * per segment. Its plugin builds the feature source the same way as the range layer and installs a
 * style supplier that calls getStyle with afterIsRadius set. As a result, each segment's rule gets
 * a radius between minRadius and maxRadius, and the colors array is optional.
 */
package com.torrerio.services.webprint.map.geotools;

import com.torrerio.services.util.LogUtil;

import java.util.concurrent.ExecutorService;

import javax.annotation.Nonnull;

import org.geotools.data.FeatureSource;
import org.geotools.styling.Style;
import org.locationtech.jts.geom.Geometry;
import org.mapfish.print.OptionalUtils;
import org.mapfish.print.config.Template;
import org.mapfish.print.http.MfClientHttpRequestFactory;
import org.mapfish.print.map.AbstractLayerParams;
import org.mapfish.print.map.geotools.FeatureSourceSupplier;
import org.mapfish.print.map.geotools.StyleSupplier;
import org.slf4j.cal10n.LocLogger;

/**
 * 等级符号专题图即分段符号专题图。
 *
 */
public final class RankSymbolLayer extends RangeLayer {

    private static final LocLogger LOGGER = LogUtil.getLocLogger(RankSymbolLayer.class);

    public RankSymbolLayer(ExecutorService executorService, FeatureSourceSupplier featureSourceSupplier, StyleSupplier<FeatureSource> styleSupplier, boolean renderAsSvg, AbstractLayerParams params) {
        super(executorService, featureSourceSupplier, styleSupplier, renderAsSvg, params);
    }

    /**
     * 解析此 {@link RankSymbolLayer} 类的插件。
     */
    public static final class Plugin extends AbstractFeatureSourceLayerPlugin<RankSymbolLayerParam> {
        private static final String LAYER_TYPE = "rank_symbol";

        public Plugin() {
            super(LAYER_TYPE);
        }

        @Override
        public RankSymbolLayerParam createParameter() {
            return new RankSymbolLayerParam();
        }

        @Override
        @Nonnull
        public RankSymbolLayer parse(@Nonnull Template template, @Nonnull RankSymbolLayerParam param) {
            StyleSupplier<FeatureSource> styleSupplier = createStyleSupplier(template, param);
            // Built with the same executor and feature-source path as RangeLayer; only the style
            // supplier differs.
            return new RankSymbolLayer(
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

        private StyleSupplier<FeatureSource> createStyleSupplier(final Template template, final RankSymbolLayerParam param) {
            return new StyleSupplier<FeatureSource>() {
                @Override
                public Style load(MfClientHttpRequestFactory requestFactory, FeatureSource featureSource) {
                    if (featureSource == null) {
                        throw new IllegalArgumentException("Feature source cannot be null");
                    }
                    // Same geometry-name fallback as the range layer: the bound geometry class
                    // name, or the lowercased Geometry class name when there is no schema.
                    String geometryName = featureSource.getSchema() == null ?
                            Geometry.class.getSimpleName().toLowerCase() :
                            featureSource.getSchema().getGeometryDescriptor().getType().getBinding().getSimpleName();
                    // Passing true makes checkColors accept a missing palette and makes getStyle
                    // compute a radius for each segment; without colors, pickColor yields empty
                    // color strings.
                    String style = getStyle(param, featureSource, true);
                    final String styleName = style != null ? style : geometryName;
                    // Template style first, then the parser, then the configuration default for
                    // the geometry type.
                    return OptionalUtils.or(
                            () -> template.getStyle(styleName),
                            () -> parser.loadStyle(template.getConfiguration(), requestFactory, styleName)
                    ).orElseGet(() -> template.getConfiguration().getDefaultStyle(geometryName));
                }
            };
        }
    }

    /**
     * Adds no fields; the inherited themeSetting also carries minRadius and maxRadius for this
     * layer.
     */
    public static class RankSymbolLayerParam extends RangeLayerParam {
    }
}
