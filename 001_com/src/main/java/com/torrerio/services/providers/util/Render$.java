/*
 * Turns a raster tile into encoded JPG or PNG bytes for a map image. image picks the single-band
 * or multi-band path from the layer's type, or from the tile's band count when the layer is
 * neither. Each path optionally applies a hillshade or NDVI raster function, builds or parses a
 * color map, and renders with GeoTrellis. The multi-band path with a min/max range stretches three
 * display bands to 0–255, then runs the fixed brightness, gamma and contrast steps of adjust on
 * each before packing them into one RGB or RGBA image. No state is kept between calls apart from
 * the singleton instance.
 */
package com.torrerio.services.providers.util;

import com.torrerio.services.components.commontypes.ColorSpaceType;
import com.torrerio.services.components.commontypes.GeoTrellisImageLayer;
import com.torrerio.services.components.commontypes.HillshadeParameter;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MultiBandImageLayer;
import com.torrerio.services.components.commontypes.NDVIParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.RasterFunctionParameter;
import com.torrerio.services.components.commontypes.RasterFunctionType;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.SingleBandImageLayer;

import geotrellis.raster.ArrayMultibandTile$;
import geotrellis.raster.CellSize;
import geotrellis.raster.DoubleConstantNoDataCellType$;
import geotrellis.raster.MultibandTile;
import geotrellis.raster.Tile;
import geotrellis.raster.mapalgebra.focal.TargetCell;
import geotrellis.raster.package$;
import geotrellis.raster.render.ColorMap;
import geotrellis.raster.render.ColorMap$;
import geotrellis.raster.render.ColorRamps$;

import org.apache.commons.lang3.StringUtils;

import scala.MatchError;
import scala.NotImplementedError;
import scala.Option;
import scala.Predef;
import scala.Predef$;
import scala.Tuple2;
import scala.Tuple3;
import scala.collection.Seq;
import scala.collection.TraversableOnce;
import scala.reflect.ClassTag$;
import scala.runtime.BoxesRunTime;
import scala.runtime.RichDouble;

/**
 * Singleton holder: the static block creates the one instance, and the private constructor stores
 * it in MODULE$, so callers use Render$.MODULE$ rather than constructing it.
 */
public final class Render$ {
    public static Render$ MODULE$;

    static {
        new Render$();
    }

    private Render$() {
        MODULE$ = this;
    }

    /**
     * Renders up to three bands of a multiband tile as one color image, or one NDVI band when the
     * parameter's type is NDVI. The order of checks decides the path: NDVI first, then no min/max
     * (raw bands, no stretch), then min/max (stretch, optional hillshade, tone adjustment,
     * optional alpha). Any format other than JPG or PNG throws NotImplementedError.
     */
    public byte[] multiBandImage(final MultibandTile tile, final Option<Tuple2<Object, Object>> minMax,
                                 final MultiBandImageLayer multiBandImageLayer, final OutputFormat format,
                                 final Rectangle2D rectangle2d, final RasterFunctionParameter rasterFunctionParameter) {
        // Hillshade and NDVI defaults. They apply when no parameter is given; an NDVIParameter
        // overrides only the NDVI values and a HillshadeParameter only the hillshade values.
        double altitude = 45;
        double azimuth = 315;
        double zFactor = 1;
        String colorMap = "";
        int redIndex = 0;
        int nirIndex = 1;
        // A parameter of any class other than the two handled here fails with NotImplementedError
        // before any rendering starts.
        if (rasterFunctionParameter != null) {
            if (rasterFunctionParameter instanceof HillshadeParameter) {
                HillshadeParameter hillshadeParameter = (HillshadeParameter) rasterFunctionParameter;
                altitude = hillshadeParameter.altitude;
                azimuth = hillshadeParameter.azimuth;
                zFactor = hillshadeParameter.zFactor;
            } else if (rasterFunctionParameter instanceof NDVIParameter) {
                NDVIParameter ndviParameter = (NDVIParameter) rasterFunctionParameter;
                redIndex = ndviParameter.redIndex;
                nirIndex = ndviParameter.nirIndex;
                colorMap = ndviParameter.colorMap;
            } else {
                throw new NotImplementedError();
            }
        }
        // The path is chosen by the parameter's type field, not its class, so the two checks above
        // and this one must stay consistent.
        if (rasterFunctionParameter != null && rasterFunctionParameter.type.equals(RasterFunctionType.NDVI)) {
            // Converting to double cells with NaN as no-data first lets the per-cell function
            // divide without integer truncation; redIndex and nirIndex pick the two bands combined
            // into the single output band.
            final Tile newTile = tile.convert(DoubleConstantNoDataCellType$.MODULE$)
                    .combineDouble(redIndex, nirIndex, new RenderAnonfunClosure());
            ColorMap renderColorMap = null;
            // A blank color map string renders with GeoTrellis' default single-band coloring.
            // Otherwise fromStringDouble must parse it, because Option.get on a failed parse
            // throws NoSuchElementException.
            if (!StringUtils.isBlank(colorMap)) {
                renderColorMap = ColorMap$.MODULE$.fromStringDouble(colorMap).get();
            }
            if (OutputFormat.JPG.equals(format)) {
                if (renderColorMap == null) {
                    return package$.MODULE$.withSinglebandRenderMethods(newTile).renderJpg().bytes();
                } else {
                    return package$.MODULE$.withSinglebandRenderMethods(newTile).renderJpg(renderColorMap).bytes();
                }
            } else if (OutputFormat.PNG.equals(format)) {
                if (renderColorMap == null) {
                    return package$.MODULE$.withSinglebandRenderMethods(newTile).renderPng().bytes();
                } else {
                    return package$.MODULE$.withSinglebandRenderMethods(newTile).renderPng(renderColorMap).bytes();
                }
            } else {
                throw new NotImplementedError();
            }
        } else if (minMax.isEmpty()) {
            // Without a range the three chosen bands are drawn with their raw cell values;
            // displayBandIndexes must hold at least three valid band indexes, or the array access
            // or tile.band fails.
            int[] displayBandIndexes = multiBandImageLayer.displayBandIndexes;
            Tile band1 = tile.band(displayBandIndexes[0]);
            Tile band2 = tile.band(displayBandIndexes[1]);
            Tile band3 = tile.band(displayBandIndexes[2]);
            // Hillshade uses a fixed 256×256 cell size and passes 90 minus the altitude, so the
            // default altitude of 45 is passed as 45.
            if (rasterFunctionParameter != null && rasterFunctionParameter.type.equals(RasterFunctionType.HILLSHADE)) {
                band1 = package$.MODULE$.withTileHillshadeMethods(band1)
                        .hillshade(new CellSize(256, 256),
                                azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
                band2 = package$.MODULE$.withTileHillshadeMethods(band2)
                        .hillshade(new CellSize(256, 256),
                                azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
                band3 = package$.MODULE$.withTileHillshadeMethods(band3)
                        .hillshade(new CellSize(256, 256),
                                azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
            }
            // color() packs the bands, in array order, into one color tile that is then encoded as
            // a single-band image.
            if (OutputFormat.JPG.equals(format)) {
                return package$.MODULE$.withSinglebandRenderMethods(package$.MODULE$.withMultibandRenderMethods(
                        ArrayMultibandTile$.MODULE$.apply((Seq) Predef$.MODULE$.wrapRefArray((Object[]) new Tile[]{band1, band2, band3})))
                        .color()).renderJpg().bytes();
            } else if (OutputFormat.PNG.equals(format)) {
                return package$.MODULE$.withSinglebandRenderMethods(package$.MODULE$.withMultibandRenderMethods(
                        ArrayMultibandTile$.MODULE$.apply((Seq) Predef$.MODULE$.wrapRefArray((Object[]) new Tile[]{band1, band2, band3})))
                        .color()).renderPng().bytes();
            } else {
                throw new NotImplementedError();
            }
        } else {
            Tuple2<Object, Object> tuple = minMax.get();
            // The range is truncated to int before stretching, e.g. (12.7, 250.3) becomes (12,
            // 250).
            Tuple2<Object, Object> tuple2 = new Tuple2<Object, Object>((int) (double) tuple._1(), (int) (double) tuple._2());
            if (tuple2 == null) {
                throw new MatchError(tuple2);
            } else {
                int min = (int) tuple2._1();
                int max = (int) tuple2._2();
                Tuple2<Object, Object> tuple3 = new Tuple2<Object, Object>(min, max);
                min = (int) tuple3._1();
                max = (int) tuple3._2();
                int displayBandIndexes[] = multiBandImageLayer.displayBandIndexes;
                // Each band is first mapped with the range values, then stretched linearly from
                // [min, max] to [0, 255]; with min 0 and max 1000 a cell of 500 comes out at about
                // 127.
                Tile band1 = tile.band(displayBandIndexes[0])
                        .map(new RenderAnonfunClosure2(min, max))
                        .normalize(min,
                                max,
                                0,
                                255);
                Tile band2 = tile.band(displayBandIndexes[1])
                        .map(new RenderAnonfunClosure3(min, max))
                        .normalize(min,
                                max,
                                0,
                                255);
                Tile band3 = tile.band(displayBandIndexes[2])
                        .map(new RenderAnonfunClosure4(min, max))
                        .normalize(min,
                                max,
                                0,
                                255);
                // Hillshade here runs on the already stretched 0–255 bands, unlike the unstretched
                // path above.
                if (rasterFunctionParameter != null && rasterFunctionParameter.type.equals(RasterFunctionType.HILLSHADE)) {
                    band1 = package$.MODULE$.withTileHillshadeMethods(band1)
                            .hillshade(new CellSize(256, 256),
                                    azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
                    band2 = package$.MODULE$.withTileHillshadeMethods(band2)
                            .hillshade(new CellSize(256, 256),
                                    azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
                    band3 = package$.MODULE$.withTileHillshadeMethods(band3)
                            .hillshade(new CellSize(256, 256),
                                    azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
                }
                Tuple3<Tile, Tile, Tile> t3 = new Tuple3<Tile, Tile, Tile>(band1, band2, band3);
                Tile finalBand1 = null;
                Tile finalBand2 = null;
                Tile finalBand3 = null;
                if (t3 != null) {
                    finalBand1 = t3._1();
                    finalBand2 = t3._2();
                    finalBand3 = t3._3();
                } else {
                    throw new MatchError(t3);
                }
                Tuple3<Tile, Tile, Tile> t4 = new Tuple3<Tile, Tile, Tile>(finalBand1, finalBand2, finalBand3);
                finalBand1 = t4._1();
                finalBand2 = t4._2();
                finalBand3 = t4._3();
                // brightness, gamma and contrast adjustment
                final int brightness = 15;
                final double gammaCorrection = 1 / 0.8;
                final int contrast = 30;
                // With contrast 30 the factor is 259·285 / (255·229) ≈ 1.264, and the gamma
                // exponent is 1.25; both are fixed, not taken from the layer.
                final double contrastFactor = (259.0 * (contrast + 255.0)) / (255.0 * (259.0 - contrast));
                // Tone adjustment runs after stretching and hillshading; see adjust for how one
                // cell value is changed.
                finalBand1 = finalBand1.map(new RenderAnonfunClosure5(brightness, gammaCorrection, contrastFactor));
                finalBand2 = finalBand2.map(new RenderAnonfunClosure6(brightness, gammaCorrection, contrastFactor));
                finalBand3 = finalBand3.map(new RenderAnonfunClosure7(brightness, gammaCorrection, contrastFactor));
                // alpha band derived from the first band before adjustment
                Tile band4 = t4._1().map(new RenderAnonfunClosure8(multiBandImageLayer));
                // JPG output never carries the alpha band.
                if (OutputFormat.JPG.equals(format)) {
                    return package$.MODULE$.withSinglebandRenderMethods(package$.MODULE$.withMultibandRenderMethods(
                            ArrayMultibandTile$.MODULE$.apply((Seq) Predef$.MODULE$.wrapRefArray((Object[]) new Tile[]{finalBand1, finalBand2, finalBand3})))
                            .color()).renderJpg().bytes();
                } else if (OutputFormat.PNG.equals(format)) {
                    // An alpha of -1 or less means no alpha band, so the PNG is plain RGB; any
                    // other value adds band4 as a fourth channel.
                    if (multiBandImageLayer.alpha > -1) {
                        return package$.MODULE$.withSinglebandRenderMethods(package$.MODULE$.withMultibandRenderMethods(
                                ArrayMultibandTile$.MODULE$.apply((Seq) Predef$.MODULE$.wrapRefArray((Object[]) new Tile[]{finalBand1, finalBand2, finalBand3, band4})))
                                .color()).renderPng().bytes();
                    } else {
                        return package$.MODULE$.withSinglebandRenderMethods(package$.MODULE$.withMultibandRenderMethods(
                                ArrayMultibandTile$.MODULE$.apply((Seq) Predef$.MODULE$.wrapRefArray((Object[]) new Tile[]{finalBand1, finalBand2, finalBand3})))
                                .color()).renderPng().bytes();
                    }
                } else {
                    throw new NotImplementedError();
                }
            }
        }
    }

    /**
     * Entry point. It sends single-band and multi-band layers to their own renderers and takes the
     * format from the output option. For any other layer type it builds a default layer from the
     * tile's band count.
     */
    public byte[] image(final MultibandTile tile, final Option<Tuple2<Object, Object>> minMax,
                        final GeoTrellisImageLayer imageLayer, final ImageOutputOption imageOutputOption,
                        final Rectangle2D rectangle2d, final RasterFunctionParameter rasterFunctionParameter) {
        byte[] image;
        if (imageLayer instanceof SingleBandImageLayer) {
            image = singleBandImage(tile, minMax, (SingleBandImageLayer) imageLayer, imageOutputOption.format, rectangle2d, rasterFunctionParameter);
        } else if (imageLayer instanceof MultiBandImageLayer) {
            image = multiBandImage(tile, minMax, (MultiBandImageLayer) imageLayer, imageOutputOption.format, rectangle2d, rasterFunctionParameter);
        } else {
            // With one band the tile is drawn as a single band at index 0.
            byte[] bytes = null;
            switch (tile.bandCount()) {
                case 1:
                    SingleBandImageLayer imageLayer1 = new SingleBandImageLayer();
                    imageLayer1.bandIndex = 0;
                    bytes = singleBandImage(tile, minMax, imageLayer1, imageOutputOption.format, rectangle2d, rasterFunctionParameter);
                    break;
                case 2:
                    // With two bands the display indexes {0, 1, 0} put band 0 in both red and blue
                    // and band 1 in green.
                    MultiBandImageLayer multiBandImageLayer = new MultiBandImageLayer();
                    multiBandImageLayer.colorSpaceType = ColorSpaceType.RGB;
                    multiBandImageLayer.displayBandIndexes = new int[]{0, 1, 0};
                    bytes = multiBandImage(tile, minMax, multiBandImageLayer, imageOutputOption.format, rectangle2d, rasterFunctionParameter);
                    break;
                default:
                    // Three or more bands use the first three as red, green and blue. This case
                    // also receives a band count of zero.
                    MultiBandImageLayer multiBandImageLayer2 = new MultiBandImageLayer();
                    multiBandImageLayer2.colorSpaceType = ColorSpaceType.RGB;
                    multiBandImageLayer2.displayBandIndexes = new int[]{0, 1, 2};
                    bytes = multiBandImage(tile, minMax, multiBandImageLayer2, imageOutputOption.format, rectangle2d, rasterFunctionParameter);
                    break;
            }
            image = bytes;
        }
        return image;
    }

    /**
     * Renders one band of the tile as a colored image. The color map comes from the layer's string
     * when it is set. Otherwise, when a range is given and no hillshade is requested, a Viridis
     * map is built across that range. Otherwise no map is used and the renderer's default coloring
     * applies.
     */
    public byte[] singleBandImage(final MultibandTile tile, final Option<Tuple2<Object, Object>> minMax,
                                  final SingleBandImageLayer singleBandImageLayer, final OutputFormat format,
                                  final Rectangle2D rectangle2d, final RasterFunctionParameter rasterFunctionParameter) {
        ColorMap colorMap = null;
        double altitude = 45;
        double azimuth = 315;
        double zFactor = 1;
        // a Viridis color map over the min/max range is built unless hillshading
        boolean defaultColorMap = true;
        if (rasterFunctionParameter != null) {
            if (rasterFunctionParameter instanceof HillshadeParameter) {
                HillshadeParameter hillshadeParameter = (HillshadeParameter) rasterFunctionParameter;
                altitude = hillshadeParameter.altitude;
                azimuth = hillshadeParameter.azimuth;
                zFactor = hillshadeParameter.zFactor;
                defaultColorMap = false;
            } else if (rasterFunctionParameter instanceof NDVIParameter) {
                defaultColorMap = true;
            } else {
                // Unlike multiBandImage, an unhandled parameter class fails here with a
                // MatchError.
                throw new MatchError(rasterFunctionParameter);
            }
        }
        if (StringUtils.isBlank(singleBandImageLayer.colorMap)) {
            if (!minMax.isEmpty() && defaultColorMap) {
                // Breaks run from min to max in steps of 10, inclusive where max lands on a step:
                // min 0 and max 35 give 0, 10, 20, 30. The Viridis ramp is spread over those
                // breaks, with the layer's alpha applied to every color.
                colorMap = ColorMap$.MODULE$.apply((double[]) ((TraversableOnce) new RichDouble(Predef$.MODULE$.doubleWrapper((double) minMax.get()._1()))
                                .to(BoxesRunTime.boxToDouble((double) minMax.get()._2())).apply(BoxesRunTime.boxToDouble(10.0))).toArray(ClassTag$.MODULE$.Double()),
                        ColorRamps$.MODULE$.Viridis().setAlpha(singleBandImageLayer.alpha),
                        Predef.DummyImplicit$.MODULE$.dummyImplicit());
            }
        } else {
            // A layer color map string that cannot be parsed makes Option.get throw
            // NoSuchElementException.
            colorMap = ColorMap$.MODULE$.fromStringDouble(singleBandImageLayer.colorMap).get();
        }
        Tile band = tile.band(singleBandImageLayer.bandIndex);
        // The hillshade check uses the type field, while the color map choice above used the
        // parameter's class.
        if (rasterFunctionParameter != null && rasterFunctionParameter.type.equals(RasterFunctionType.HILLSHADE)) {
            band = package$.MODULE$.withTileHillshadeMethods(band)
                    .hillshade(new CellSize(256, 256),
                            azimuth, 90 - altitude, zFactor, Option.empty(), TargetCell.All$.MODULE$);
        }
        if (OutputFormat.JPG.equals(format)) {
            if (colorMap == null) {
                return package$.MODULE$.withSinglebandRenderMethods(band).renderJpg().bytes();
            } else {
                return package$.MODULE$.withSinglebandRenderMethods(band).renderJpg(colorMap).bytes();
            }
        } else if (OutputFormat.PNG.equals(format)) {
            if (colorMap == null) {
                return package$.MODULE$.withSinglebandRenderMethods(band).renderPng().bytes();
            } else {
                return package$.MODULE$.withSinglebandRenderMethods(band).renderPng(colorMap).bytes();
            }
        } else {
            throw new NotImplementedError();
        }
    }

    /**
     * Normalized difference of near-infrared and red: r 0.1 and n 0.5 give 0.4 / 0.6 ≈ 0.667. NaN
     * in either input gives NaN, and n + r of zero follows IEEE division, e.g. 0/0 is NaN.
     */
    public double ndvi(double r, double n) {
        return Double.isNaN(r) ? Double.NaN : Double.isNaN(n) ? Double.NaN : (n - r) / (n + r);
    }

    /**
     * Integer.MIN_VALUE is passed through unchanged as the no-data value; otherwise the value is
     * limited to [min, max], so clamp(300, 0, 255) is 255.
     */
    public final int clamp(int value, int min, int max) {
        return value == Integer.MIN_VALUE ? value : value > max ? max : value < min ? min : value;
    }

    /**
     * Same as clamp with fixed bounds 0 and 255, again leaving Integer.MIN_VALUE untouched.
     */
    private final int clampToByte(int value) {
        return value == Integer.MIN_VALUE ? value : value < 0 ? 0 : value > 255 ? 255 : value;
    }

    /**
     * Only positive values are brightened, so zero cells stay at 0 and are not lifted to the
     * brightness level.
     */
    private final int addBrightness(int value, int brightness) {
        return value > 0 ? value + brightness : value;
    }

    /**
     * Maps the value onto 0..1, raises it to the gamma exponent and scales back; an exponent above
     * 1 darkens mid-tones, and the cast truncates toward zero.
     */
    private final int applyGamma(int value, double gammaCorrection) {
        return (int) (255 * Math.pow(value / 255.0, gammaCorrection));
    }

    /**
     * Scales the distance from the mid-point 128, so values above 128 rise and values below fall;
     * the result can leave 0–255 and is clamped by the caller.
     */
    private final int applyContrast(int value, double contrastFactor) {
        return (int) (contrastFactor * (value - 128) + 128);
    }

    /**
     * Applies brightness, gamma and contrast in that order, clamping to 0–255 after each step, and
     * leaves Integer.MIN_VALUE cells as no-data. With brightness 15, gamma exponent 1.25 and
     * contrast factor ≈1.264, a value of 100 becomes 115, then 94, then 85. A value of 0 stays 0
     * through gamma, and contrast gives about -33, which is clamped to 0.
     */
    public final int adjust(int value, int brightness, double gammaCorrection, double contrastFactor) {
        return value == Integer.MIN_VALUE ?
                value : clampToByte(applyContrast(clampToByte(applyGamma(clampToByte(addBrightness(value, brightness)),
                gammaCorrection)), contrastFactor));
    }

    /**
     * Ignores the cell value and returns the layer's alpha for every cell, so a tile mapped
     * through it has one constant value everywhere.
     */
    public final int setAlpha(int value, MultiBandImageLayer multiBandImageLayer) {
        return multiBandImageLayer.alpha;
    }
}
