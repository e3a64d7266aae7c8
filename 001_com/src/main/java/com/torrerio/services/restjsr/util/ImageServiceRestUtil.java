/*
 * Translates a request's image rendering settings onto the first mosaic layer of a map, and
 * supplies helpers for copying image-service parameters, filtering by time and tile geometry.
 * setLayerMosaicRenderingRule is the main entry. It first fills missing fields of the
 * RenderingRule in place, using defaults that depend on how many bands the layer currently
 * displays. It then applies no-data and background values, brightness, contrast and interpolation.
 * Next it takes either the single-band path (grid functions, color scheme, color table) or the
 * multi-band path, and finally sets display mode and stretch. Color strings of the form r,g,b or
 * r,g,b,a are parsed by convertToColor and convertToColorValue, which several of these steps
 * share.
 */
package com.torrerio.services.restjsr.util;

import com.torrerio.data.ColorDictionary;
import com.torrerio.data.Colors;
import com.torrerio.mapping.GridFunctionType;
import com.torrerio.mapping.ImageDisplayMode;
import com.torrerio.mapping.ImageStretchOption;
import com.torrerio.mapping.ImageStretchType;
import com.torrerio.mapping.LayerMosaic;
import com.torrerio.mapping.LayerMosaicGroup;
import com.torrerio.mapping.LayerSettingImage;
import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.GridFuncOption;
import com.torrerio.services.components.commontypes.ImageInterpolationMode;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.LODInfo;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.components.commontypes.StretchOption;
import com.torrerio.services.providers.InnerUGCImageServiceProvider;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.util.LODUtils;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Optional;

import org.apache.commons.lang3.StringUtils;
import org.geotools.referencing.CRS;
import org.opengis.geometry.Envelope;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.crs.CoordinateReferenceSystem;
import org.opengis.referencing.crs.GeographicCRS;
import org.slf4j.cal10n.LocLogger;

public class ImageServiceRestUtil {
    /**
     * Messages in the log calls below are looked up through this resource manager.
     */
    private static ResourceManager resourceManager = new ResourceManager(ImageServiceResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(InnerUGCImageServiceProvider.class, resourceManager);

    /**
     * Parameter-map keys passed with each grid function; which keys a function receives depends on
     * its name in setSingleBand.
     */
    private static final String ALTITUDE_KEY = "Altitude";
    private static final String ZFACTOR_KEY = "ZFactor";
    private static final String AZIMUTH_KEY = "Azimuth";
    private static final String GRID_FUNC_NAME_KEY = "girdFuncName";

    /**
     * Only the number of entries is used, as the count of zoom levels that getViewEntireParams
     * tries.
     */
    private static List<LODInfo> webMercatorLods = LODUtils.getWebMercatorLODs(0, 23);
    /**
     * World width used for geographic systems, in degrees.
     */
    private static final double FULL_CIRCLE_DEGREES = 360.0;
    /**
     * World width used for projected systems: the equatorial circumference in meters, which is the
     * width of the Web Mercator world.
     */
    private static final double EARTH_CIRCUMFERENCE_METERS = 40075016.68557849;

    private ImageServiceRestUtil() {
    }

    /**
     * Builds a new parameter object with every listed field assigned from value. Object fields
     * share references with the source, except layers, which gets its own list so adding or
     * removing layers on the copy leaves the source list unchanged. A null layers list stays null,
     * and a null argument throws IllegalArgumentException.
     */
    public static ImageServiceParameter getImageServiceParameter(ImageServiceParameter value) {
        if (value == null) {
            throw new IllegalArgumentException("The argument mapContent is null");
        }
        ImageServiceParameter imageServiceParameter = new ImageServiceParameter();
        imageServiceParameter.angle = value.angle;
        imageServiceParameter.antialias = value.antialias;
        imageServiceParameter.backgroundStyle = value.backgroundStyle;
        imageServiceParameter.bounds = value.bounds;
        imageServiceParameter.cacheEnabled = value.cacheEnabled;
        imageServiceParameter.center = value.center;
        imageServiceParameter.clipRegion = value.clipRegion;
        imageServiceParameter.clipRegionEnabled = value.clipRegionEnabled;
        imageServiceParameter.coordUnit = value.coordUnit;
        imageServiceParameter.customEntireBounds = value.customEntireBounds;
        imageServiceParameter.customEntireBoundsEnabled = value.customEntireBoundsEnabled;
        imageServiceParameter.customParams = value.customParams;
        imageServiceParameter.colorMode = value.colorMode;
        imageServiceParameter.description = value.description;
        imageServiceParameter.distanceUnit = value.distanceUnit;
        imageServiceParameter.dynamicProjection = value.dynamicProjection;
        imageServiceParameter.name = value.name;
        imageServiceParameter.scale = value.scale;
        imageServiceParameter.minScale = value.minScale;
        imageServiceParameter.maxScale = value.maxScale;
        imageServiceParameter.markerAngleFixed = value.markerAngleFixed;
        imageServiceParameter.maxVisibleTextSize = value.maxVisibleTextSize;
        imageServiceParameter.minVisibleTextSize = value.minVisibleTextSize;
        imageServiceParameter.maxVisibleVertex = value.maxVisibleVertex;
        imageServiceParameter.overlapDisplayed = value.overlapDisplayed;
        imageServiceParameter.overlapDisplayedOptions = value.overlapDisplayedOptions;
        imageServiceParameter.prjCoordSys = value.prjCoordSys;
        imageServiceParameter.paintBackground = value.paintBackground;
        imageServiceParameter.textAngleFixed = value.textAngleFixed;
        imageServiceParameter.textOrientationFixed = value.textOrientationFixed;
        imageServiceParameter.userToken = value.userToken;
        imageServiceParameter.viewer = value.viewer;
        imageServiceParameter.viewBounds = value.viewBounds;
        imageServiceParameter.visibleScales = value.visibleScales;
        imageServiceParameter.visibleScalesEnabled = value.visibleScalesEnabled;
        imageServiceParameter.dpi = value.dpi;
        imageServiceParameter.imageRenderingRule = value.imageRenderingRule;
        imageServiceParameter.viewEntireParams = value.viewEntireParams;
        imageServiceParameter.customBounds = value.customBounds;

        if (value.layers == null) {
            imageServiceParameter.layers = null;
        } else {
            imageServiceParameter.layers = new ArrayList<>(value.layers);
        }

        return imageServiceParameter;
    }

    /**
     * Returns whether imageTime lies between startTime and endTime, both bounds inclusive. Only a
     * Date is checked; null or any other type returns true, so items without a usable time are
     * never filtered out.
     */
    public static boolean checkImageTimeValid(Instant startTime, Instant endTime, Object imageTime) {
        if (null == imageTime) {
            return true;
        }
        if (imageTime instanceof Date) {
            Instant imageTimeInstant = ((Date) imageTime).toInstant();
            return imageTimeInstant.compareTo(startTime) >= 0 && imageTimeInstant.compareTo(endTime) <= 0;
        }
        return true;
    }

    /**
     * Starts from the geographic extent -180,-90 to 180,90. That extent is returned unchanged for
     * a code of zero or less, for a geographic system, or when the code cannot be decoded (which
     * is logged). For a projected system the domain envelope of the CRS replaces it, with axis 0
     * giving left/right and axis 1 giving bottom/top.
     */
    public static Rectangle2D getGlobalBounds(int prjCoordSysEpsgCode) {
        Rectangle2D globalBounds = new Rectangle2D(-180.0, -90.0, 180.0, 90.0);
        if (prjCoordSysEpsgCode <= 0) {
            return globalBounds;
        }
        try {
            // Passing true forces longitude-first axis order, so axis 0 is the east-west axis in
            // the envelope read below.
            CoordinateReferenceSystem targetCRS = CRS.decode("EPSG:" + prjCoordSysEpsgCode, true);
            if (!(targetCRS instanceof GeographicCRS)) {
                Envelope env = CRS.getEnvelope(targetCRS);
                double left = env.getMinimum(0);
                double right = env.getMaximum(0);
                double top = env.getMaximum(1);
                double bottom = env.getMinimum(1);
                globalBounds = new Rectangle2D(left, bottom, right, top);
            }
        } catch (FactoryException e) {
            logger.error(ImageServiceResource.GET_GLOBALBOUNDS_ERROR, prjCoordSysEpsgCode);
        }
        return globalBounds;
    }

    /**
     * Finds the coarsest zoom level whose square tile is smaller than bounds in both width and
     * height. It returns "level,row,column" for the tile at the bounds' top-left corner, measured
     * from the entire bounds' top-left. Returns an empty string if either rectangle is null or no
     * level qualifies.
     */
    public static String getViewEntireParams(Rectangle2D bounds, Rectangle2D entireBounds, int prjCoordSysEpsgCode) {
        String viewEntireParams = "";
        if (bounds == null || entireBounds == null) {
            return viewEntireParams;
        }
        double globalWidth = getGlobalWidth(prjCoordSysEpsgCode);
        for (int i = 0; i < webMercatorLods.size(); i++) {
            // Tile width halves with each level. Geographic example: level 0 is 360, level 1 is
            // 180, level 2 is 90, so bounds 100 wide and 100 high first qualify at level 2.
            double tileWidth = globalWidth / Math.pow(2.0, i);
            if (bounds.width() > tileWidth && bounds.height() > tileWidth) {
                // Column counts rightwards from the entire left edge; row counts downwards from
                // the entire top edge.
                double calTileX = (bounds.getLeft() - entireBounds.getLeft()) / tileWidth;
                double calTileY = (entireBounds.getTop() - bounds.getTop()) / tileWidth;
                // Fractions are rounded away from zero: with tileWidth 90 and a left offset of 45,
                // calTileX is 0.5 and x becomes 1, while an offset of -45 gives -1.
                int x = (int) (calTileX > 0 ? Math.ceil(calTileX) : Math.floor(calTileX));
                int y = (int) (calTileY > 0 ? Math.ceil(calTileY) : Math.floor(calTileY));
                viewEntireParams = i + "," + y + "," + x;
                break;
            }
        }
        return viewEntireParams;
    }

    /**
     * Chooses the world width for tile math: 360 degrees for a geographic system or when decoding
     * fails, otherwise the Earth circumference in meters.
     */
    public static double getGlobalWidth(int prjCoordSysEpsgCode) {
        CoordinateReferenceSystem targetCRS = null;
        try {
            targetCRS = CRS.decode("EPSG:" + prjCoordSysEpsgCode, true);
        } catch (FactoryException e) {
            logger.error(ImageServiceResource.GET_GLOBALBOUNDS_ERROR, prjCoordSysEpsgCode);
        }
        return (targetCRS != null && !(targetCRS instanceof GeographicCRS)) ? EARTH_CIRCUMFERENCE_METERS : FULL_CIRCLE_DEGREES;
    }

    /**
     * Mutates imageRenderingRule in place, so defaults filled in here stay on the rule object the
     * caller passed. Returns early, changing nothing, when the rule or map is null, the map has no
     * layers or the mosaic has no dataset. The first layer must be a LayerMosaicGroup or the cast
     * throws.
     */
    public static void setLayerMosaicRenderingRule(RenderingRule imageRenderingRule, Map mapObj) {
        if (imageRenderingRule == null) {
            logger.warn("image renderingrule is null.");
            return;
        }
        if (mapObj == null) {
            logger.warn("mapobj is null.");
            return;
        }
        if (mapObj.getLayers().getCount() == 0) {
            logger.warn("mapobj layers count is 0.");
            return;
        }
        LayerMosaic layerMosaic = ((LayerMosaicGroup) mapObj.getLayers().get(0)).getMosaicLayer();
        if (layerMosaic.getDatasetMosaic() == null) {
            logger.warn("layer's dataset is null.");
            return;
        }
        LayerSettingImage layerSettingImage = layerMosaic.getLayerSettingImage();
        // Number of bands the layer currently displays; more than one selects the three-band
        // defaults below.
        int[] layerDisplayBandCount = layerSettingImage.getDisplayBandIndexes();
        // Defaults are resolved here, before displayMode is chosen and before the band split
        // below, because both read displayBands.
        if (StringUtils.isBlank(imageRenderingRule.displayBands)) {
            imageRenderingRule.displayBands = layerDisplayBandCount.length > 1 ? "0,1,2" : "0";
        }
        if ("0.0" == imageRenderingRule.noData || "0.0000000000" == imageRenderingRule.noData) {
            imageRenderingRule.noData = layerDisplayBandCount.length > 1 ? "0,0,0" : "0";
        }
        if ("0.0" == imageRenderingRule.backgroundValue || "0.0000000000" == imageRenderingRule.backgroundValue) {
            imageRenderingRule.backgroundValue = layerDisplayBandCount.length > 1 ? "0,0,0" : "0";
        }

        // A value that is still blank only gets the default text here; the layer's special value
        // is then left unchanged in this call.
        if (StringUtils.isNotBlank(imageRenderingRule.noData)) {
            applySpecialValue(imageRenderingRule.noData,
                    imageRenderingRule.noDataColor,
                    imageRenderingRule.noDataTransparent,
                    layerSettingImage,
                    imageRenderingRule.noDataReplace);
        } else {
            imageRenderingRule.noData = layerDisplayBandCount.length > 1 ? "0,0,0" : "0";
        }

        // As with noData, a blank background value gets default text without touching the layer.
        if (StringUtils.isNotBlank(imageRenderingRule.backgroundValue)) {
            applyBackgroundValue(imageRenderingRule.backgroundValue,
                    imageRenderingRule.backgroundColor,
                    imageRenderingRule.backgroundTransparent,
                    layerSettingImage,
                    imageRenderingRule.backgroundReplace);
        } else {
            imageRenderingRule.backgroundValue = layerDisplayBandCount.length > 1 ? "0,0,0" : "0";
        }
        //亮度、对比度
        layerSettingImage.setBrightness(imageRenderingRule.brightness);
        layerSettingImage.setContrast(imageRenderingRule.contrast);

        //imageinterpolationmode
        ImageInterpolationMode imageInterpolationMode = Optional.ofNullable(imageRenderingRule
                .interpolationMode).orElse(ImageInterpolationMode.NEARESTNEIGHBOR);
        layerSettingImage.setImageInterpolationMode(
                (com.torrerio.mapping.ImageInterpolationMode) com.torrerio.data.Enum.parse(
                        com.torrerio.mapping.ImageInterpolationMode.class,
                        imageInterpolationMode.name()));

        // The default mode follows the displayed band count: composite for several bands,
        // stretched for one.
        if (null == imageRenderingRule.displayMode) {
            imageRenderingRule.displayMode = (layerDisplayBandCount.length > 1) ?
                    RenderingRule.DisplayMode.COMPOSITE : RenderingRule.DisplayMode.STRETCHED;
        }
        // Only a comma-separated band list in composite mode takes the multi-band path. Every
        // other case, including a list like "0,1,2" with stretched mode, goes through
        // setSingleBand, where parsing the list as one number fails and is logged.
        if (!(imageRenderingRule.displayBands.contains(",") &&
                RenderingRule.DisplayMode.COMPOSITE.equals(imageRenderingRule.displayMode))) {
            setSingleBand(imageRenderingRule, layerSettingImage, layerMosaic);
        } else {
            setMultiBand(imageRenderingRule, layerSettingImage);
        }
        // Display mode is set after the band indexes; its name must match an ImageDisplayMode
        // constant.
        layerSettingImage.setDisplayMode(
                (ImageDisplayMode) com.torrerio.data.Enum.parse(
                        ImageDisplayMode.class,
                        imageRenderingRule.displayMode.name()));
        setImageStretchOption(imageRenderingRule, layerSettingImage);
    }

    /**
     * Splits displayBands on commas and sets each trimmed entry as a band index, so "2, 1, 0"
     * gives [2,1,0]. An entry that fails to parse is logged with its position and stays 0 in the
     * array.
     */
    protected static void setMultiBand(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        String[] strings = imageRenderingRule.displayBands.split(",");
        int[] intBands = new int[strings.length];
        for (int i = 0; i < strings.length; i++) {
            try {
                intBands[i] = Integer.parseInt(strings[i].trim());
            } catch (NumberFormatException e) {
                logger.error(ImageServiceResource.PARSE_RENDERINGRULE_DISPLAYBANDS_ERROR, i);
            }
        }
        layerSettingImage.setDisplayBandIndexes(intBands);
    }

    /**
     * Sets one band index parsed from the whole displayBands text, then rebuilds the grid function
     * list and applies the color scheme and color table. On a parse failure the layer keeps its
     * previous band indexes and the remaining steps still run.
     */
    protected static void setSingleBand(RenderingRule imageRenderingRule,
                                        LayerSettingImage layerSettingImage,
                                        LayerMosaic layerMosaic) {
        try {
            int[] intBands = {Integer.parseInt(imageRenderingRule.displayBands.trim())};
            layerSettingImage.setDisplayBandIndexes(new int[]{intBands[0]});
        } catch (NumberFormatException e) {
            logger.error(ImageServiceResource.PARSE_RENDERINGRULE_DISPLAYBANDS_ERROR, 1);
        }

        if (imageRenderingRule.gridFuncOptions == null) {
            int gridFunctonCount = layerMosaic.getGridFunctonCount();
            // Removal runs from the last index down, so each removal leaves the indexes still to
            // be removed unchanged.
            for (int index = gridFunctonCount - 1; index >= 0; index--) {
                layerMosaic.removeGridFunction(index);
            }
        } else {
            int gridFunctonCount = layerMosaic.getGridFunctonCount();
            for (int index = gridFunctonCount - 1; index >= 0; index--) {
                layerMosaic.removeGridFunction(index);
            }
            // An empty array only clears the functions. Each option gets a parameter map keyed by
            // function name: GFOrtho gets the name, GFAspect adds Azimuth, GFSlope adds ZFactor to
            // those, and GFHillShade adds Altitude as well. Any other name is still added, with an
            // empty map.
            Optional.of(imageRenderingRule.gridFuncOptions).
                    filter(options -> options.length > 0).
                    ifPresent(options -> Arrays.asList(options).forEach(p -> {
                        String girdFuncName = p.girdFuncName;
                        HashMap<String, String> paramter = new HashMap<String, String>();
                        switch (girdFuncName) {
                            case "GFOrtho":
                                paramter.put(GRID_FUNC_NAME_KEY, p.girdFuncName);
                                break;
                            case "GFAspect":
                                paramter.put(GRID_FUNC_NAME_KEY, p.girdFuncName);
                                paramter.put(AZIMUTH_KEY, String.valueOf(p.Azimuth));
                                break;
                            case "GFSlope":
                                paramter.put(GRID_FUNC_NAME_KEY, p.girdFuncName);
                                paramter.put(AZIMUTH_KEY, String.valueOf(p.Azimuth));
                                paramter.put(ZFACTOR_KEY, String.valueOf(p.ZFactor));
                                break;
                            case "GFHillShade":
                                paramter.put(GRID_FUNC_NAME_KEY, p.girdFuncName);
                                paramter.put(AZIMUTH_KEY, String.valueOf(p.Azimuth));
                                paramter.put(ZFACTOR_KEY, String.valueOf(p.ZFactor));
                                paramter.put(ALTITUDE_KEY, String.valueOf(p.Altitude));
                                break;
                            default:
                                break;
                        }
                        // Options are appended in array order.
                        addGridFunction(layerMosaic, p, paramter);
                    }));
        }
        setColorScheme(imageRenderingRule, layerSettingImage);
        setColorTable(imageRenderingRule, layerSettingImage);
    }

    /**
     * A null colorTable clears the layer's color dictionary. Otherwise the parsed entries replace
     * it, but if none parse, the existing dictionary is left as it is.
     */
    protected static void setColorTable(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        if (imageRenderingRule.colorTable == null) {
            layerSettingImage.getColorDictionary().clear();
        } else {
            java.util.Map<Double, Color> dictionary = getUGOColorDictionary(imageRenderingRule.colorTable);
            ColorDictionary colorDictionary = new ColorDictionary();
            if (dictionary.size() > 0) {
                dictionary.forEach(colorDictionary::setColor);
                layerSettingImage.setColorDictionary(colorDictionary);
            }
        }
    }

    /**
     * A null colorScheme clears the layer's color table. Otherwise each entry is parsed with
     * convertToColor and entries that yield null are skipped. An exception stops parsing and is
     * logged, while colors already collected are kept. If no color was collected, the existing
     * table is left in place.
     */
    protected static void setColorScheme(RenderingRule imageRenderingRule, LayerSettingImage layerSettingImage) {
        if (imageRenderingRule.colorScheme == null) {
            layerSettingImage.getColorTable().clear();
        } else {
            List<Color> colorList = new ArrayList<>();
            try {
                Optional.of(imageRenderingRule.colorScheme)
                        .filter(colors -> !colors.isEmpty())
                        .ifPresent(colors -> colors.forEach(colorText -> {
                            Color color = convertToColor(colorText);
                            if (color != null) {
                                colorList.add(color);
                            }
                        }));
            } catch (Exception e) {
                logger.error(resourceManager.getMessage(ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
            }
            Optional.of(colorList).filter(colors -> !colors.isEmpty())
                    .ifPresent(colors -> {
                        Color[] retVal = colors.toArray(new Color[0]);
                        layerSettingImage.setColorTable(new Colors(retVal));
                    });
        }
    }

    /**
     * With no stretchOption, the layer's stretch setting is left untouched. A missing stretch type
     * becomes NONE, mapped by name to ImageStretchType. Only the coefficients that belong to the
     * chosen type are set on a fresh option object, which then replaces the layer's.
     */
    protected static void setImageStretchOption(
            RenderingRule imageRenderingRule,
            LayerSettingImage layerSettingImage) {
        ImageStretchOption imageStretchOption = new ImageStretchOption();
        Optional.ofNullable(imageRenderingRule.stretchOption).ifPresent(stretchOption -> {
            StretchOption.StretchType stretchType = Optional.
                    ofNullable(stretchOption.stretchType).
                    orElse(StretchOption.StretchType.NONE);
            ImageStretchType imageStretchType = (ImageStretchType) com.torrerio.data.Enum.parse(
                    ImageStretchType.class,
                    stretchType.name());
            imageStretchOption.setStretchType(imageStretchType);
            double gaussianCoefficient = stretchOption.gaussianCoefficient;
            double maxPercent = (stretchOption.maxPercent);
            double minPercent = (stretchOption.minPercent);
            double stdevCoefficient = (stretchOption.stdevCoefficient);
            boolean useMedianValue = stretchOption.useMedianValue;
            if (imageStretchType.equals(ImageStretchType.GAUSSIAN)) {
                imageStretchOption.setGaussianStretchRatioFactor(gaussianCoefficient);
                imageStretchOption.setGaussianStretchMiddleFactor(useMedianValue);
            } else if (imageStretchType.equals(ImageStretchType.STANDARDDEVIATION)) {
                imageStretchOption.setStandardDeviationStretchFactor(stdevCoefficient);
            } else if (imageStretchType.equals(ImageStretchType.PERCENTCLIP)) {
                imageStretchOption.setPercentClipStretchMinPercent(minPercent);
                imageStretchOption.setPercentClipStretchMaxPercent(maxPercent);
            }
            layerSettingImage.setImageStretchOption(imageStretchOption);
        });
    }

    /**
     * The grid function type is looked up by the option's name, so the name must match a
     * GridFunctionType constant; a null option adds nothing.
     */
    private static void addGridFunction(LayerMosaic layerMosaic,
                                        GridFuncOption item,
                                        java.util.Map<String, String> parameter) {
        Optional.ofNullable(item).ifPresent(p -> layerMosaic.addGridFunction(
                (GridFunctionType) com.torrerio.data.Enum.parse(
                        GridFunctionType.class,
                        p.girdFuncName),
                parameter));
    }

    /**
     * Sets the no-data value, color, transparency and replace flag on the layer.
     * convertToColorValue returns -1 for text it cannot read, and that is stored as 0.0. A color
     * string that parses to null leaves the layer's current color, while a blank or comma-free
     * color string becomes white through convertToColor. Parse errors in the color propagate to
     * the caller.
     */
    private static void applySpecialValue(String noData,
                                          String noDataColor,
                                          boolean noDataTransparent,
                                          LayerSettingImage layerSettingImage,
                                          boolean noDataReplace) {
        Color noDataColorValue = convertToColor(noDataColor);
        double noDataValue = convertToColorValue(noData);
        if (noDataValue == -1) {
            layerSettingImage.setSpecialValue(0.0);
        } else {
            layerSettingImage.setSpecialValue(noDataValue);
        }
        Optional.ofNullable(noDataColorValue).ifPresent(layerSettingImage::setSpecialValueColor);
        layerSettingImage.setSpecialValueTransparent(noDataTransparent);
        layerSettingImage.setImageSpecialValueReplace(noDataReplace);
    }

    /**
     * Same steps as applySpecialValue, applied to the background value, color and flags.
     */
    private static void applyBackgroundValue(
            String backgroundValue,
            String backgroundColor,
            boolean backgroundTransparent,
            LayerSettingImage layerSettingImage,
            boolean backgroundReplace) {
        Color backgroundColorValue = convertToColor(backgroundColor);
        double backgroundValueValue = convertToColorValue(backgroundValue);
        if (backgroundValueValue == -1) {
            layerSettingImage.setBackgroundValue(0.0);
        } else {
            layerSettingImage.setBackgroundValue(backgroundValueValue);
        }
        Optional.ofNullable(backgroundColorValue).ifPresent(layerSettingImage::setBackgroundColor);
        layerSettingImage.setBackgroundTransparent(backgroundTransparent);
        layerSettingImage.setImageBackgroundReplace(backgroundReplace);
    }

    /**
     * Turns a value string into a number. Plain text is parsed as a double, while "r,g,b" is
     * packed as an opaque ARGB integer: "0,0,0" gives 255<<24, which as an int is -16777216.
     * Returns -1 when the text is blank, has a comma but not exactly three parts, or fails to
     * parse (logged). An input of -1 returns the same value.
     */
    protected static double convertToColorValue(String noData) {
        double convertedValue = -1;
        if (StringUtils.isNotBlank(noData)) {
            try {
                if (noData.contains(",")) {
                    String[] noDataValue = noData.split(",");
                    if (noDataValue.length == 3) {
                        // Parts are not trimmed here, so "0, 0, 0" fails to parse and yields -1.
                        int r = Integer.parseInt(noDataValue[0]);
                        int g = Integer.parseInt(noDataValue[1]);
                        int b = Integer.parseInt(noDataValue[2]);
                        convertedValue = b | g << 8 | r << 16 | 255 << 24;
                    }
                } else {
                    convertedValue = Double.parseDouble(noData);
                }
            } catch (NumberFormatException e) {
                logger.error(resourceManager.getMessage(
                        ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
            }
        }
        return convertedValue;
    }

    /**
     * Returns white for blank text or text without a comma, and null for a comma list of other
     * than three or four parts. Four parts are read as r,g,b,a. Parse errors and out-of-range
     * components throw to the caller.
     */
    public static Color convertToColor(String noDataColor) {
        Color color = null;
        if (StringUtils.isNotBlank(noDataColor) && noDataColor.contains(",")) {
            String[] noDataColorArray = noDataColor.split(",");
            if (noDataColorArray.length == 3) {
                int r = Integer.parseInt(noDataColorArray[0].trim());
                int g = Integer.parseInt(noDataColorArray[1].trim());
                int b = Integer.parseInt(noDataColorArray[2].trim());
                // With integer division this holds from 20000 upward, and then blue and alpha are
                // unpacked from b: for b = 20000, blue is 20000 % 256 = 32 and alpha is 20000 /
                // 256 = 78.
                if (b / 10000 > 1) {
                    color = new Color(r, g, b % 256, (b % 65536) / 256);
                } else {
                    color = new Color(r, g, b);
                }
            } else if (noDataColorArray.length == 4) {
                int r = Integer.parseInt(noDataColorArray[0].trim());
                int g = Integer.parseInt(noDataColorArray[1].trim());
                int b = Integer.parseInt(noDataColorArray[2].trim());
                int a = Integer.parseInt(noDataColorArray[3].trim());
                color = new Color(r, g, b, a);
            }
        } else {
            color = new Color(255, 255, 255);
        }
        return color;

    }

    /**
     * Parses entries of the form "value:color", so "100:255,0,0" maps 100.0 to red. Blank entries
     * and entries without exactly one colon are skipped, and a repeated value keeps its last
     * color. A null or empty list gives an empty map. An exception stops parsing and is logged,
     * and the entries read so far are returned.
     */
    public static java.util.Map<Double, Color> getUGOColorDictionary(List<String> colorTables) {
        HashMap<Double, Color> colorDictionary = new HashMap<>();
        try {
            Optional.ofNullable(colorTables)
                    .filter(colors -> !colors.isEmpty())
                    .ifPresent(colors -> colors.forEach(color -> {
                        if (StringUtils.isNotBlank(color)) {
                            String[] items = color.split(":");
                            if (items.length == 2) {
                                putColorEntry(colorDictionary, items[0], items[1]);
                            }
                        }
                    }));
        } catch (Exception e) {
            logger.error(resourceManager.getMessage(ImageServiceResource.PARSE_RENDERINGRULE_COLORTABLE_ERROR), e);
        }
        return colorDictionary;
    }

    /**
     * A key that is not a number throws NumberFormatException here, which ends the loop in
     * getUGOColorDictionary.
     */
    private static void putColorEntry(HashMap<Double, Color> colorDictionary, String key, String item) {
        if (StringUtils.isNotBlank(item)) {
            Color color = convertToColor(item);
            if (color != null) {
                colorDictionary.put(Double.valueOf(key), color);
            }
        }
    }
}
