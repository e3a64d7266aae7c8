package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;

import geotrellis.raster.MultibandTile;

import scala.Option;
import scala.Tuple2;

/**
 * 栅格瓦片出图（Scala object Render 的静态入口，实现在 Render$ 中）。
 */
public final class Render {
    private Render() {
    }

    public static byte[] image(MultibandTile tile, Option<Tuple2<Object, Object>> minMax, GeoTrellisImageLayer imageLayer,
            ImageOutputOption imageOutputOption, Rectangle2D rectangle2d, RasterFunctionParameter rasterFunctionParameter) {
        // All work is done by the singleton Render$.MODULE$. This class only gives Java callers a
        // static entry point.
        return Render$.MODULE$.image(tile, minMax, imageLayer, imageOutputOption, rectangle2d, rasterFunctionParameter);
    }
}
