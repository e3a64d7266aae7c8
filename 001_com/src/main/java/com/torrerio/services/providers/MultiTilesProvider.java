/*
 * Serves one named map whose images are stacked from several image tilesets. At initialization the
 * setting's combining mode picks a combiner. The combiner merges the configured tilesets into a
 * single map parameter and supplies the ordered tileset list, the resolutions and the formats. For
 * each tile request, getTileImage walks that list from last to first and has getTilesetImage build
 * one layer per tileset. getTilesetImage fetches the covering tiles through generateBigImage and
 * the per-tile getTileImage, then splits the result to the view when needed. The needSplit flag is
 * instance state: getTileIndex and getTilesetImage can set it, and nothing resets it.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.torrerio.services.components.commontypes.BaseTilesetCombiner;
import com.torrerio.services.components.commontypes.CombiningMode;
import com.torrerio.services.components.commontypes.CustomScalesTilesetCombiner;
import com.torrerio.services.components.commontypes.DefaultTilesetCombiner;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.MultiTileProviderException;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.TilesetCombiner;
import com.torrerio.services.providers.resource.MultiTilesProviderResource;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.TypedResourceManager;

import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MultiTilesProvider extends LocalTileProviderBase {

    /**
     * Supplies the localized messages used for the exceptions and the logger below.
     */
    private static TypedResourceManager<MultiTilesProviderResource> resourceManager = new TypedResourceManager<>(
            MultiTilesProviderResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(MultiTilesProvider.class, resourceManager);

    /**
     * Replaced in initDefaultMapParameter by the combiner's list. getTileImage paints the last
     * element first and opaque, and each earlier element over it with transparency, so index 0
     * ends up on top.
     */
    private List<ImageTileset> tilesets;
    /**
     * Set in initDefaultMapParameter; getSupportResolutions, getSupportImageFormat and dispose all
     * read it, so they depend on that initialization having run.
     */
    private TilesetCombiner tilesetCombiner;
    private MapParameter mapParameter;
    /**
     * Once true it stays true for this instance, so every later getTilesetImage call takes the
     * split path.
     */
    private boolean needSplit = false;

    public MultiTilesProvider() {
        // Starts empty until initDefaultMapParameter replaces it with the combiner's list.
        tilesets = Lists.newArrayList();
    }

    @Override
    protected List<String> initSupportedMapNames() {
        List<String> supportMapName = Lists.newArrayList();
        MultiTilesProviderSetting tileMapProviderSetting = (MultiTilesProviderSetting) getMapProviderSetting();
        supportMapName.add(tileMapProviderSetting.getName());
        return supportMapName;
    }

    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        final MultiTilesProviderSetting multiTilesProviderSetting = (MultiTilesProviderSetting) getMapProviderSetting();
        if (StringUtils.isBlank(multiTilesProviderSetting.getName())) {
            throw new MultiTileProviderException(resourceManager.getMessage(MultiTilesProviderResource.MAPNAME_NOT_NULL));
        }
        if (multiTilesProviderSetting.tilesets == null || multiTilesProviderSetting.tilesets.isEmpty()) {
            throw new MultiTileProviderException(resourceManager.getMessage(MultiTilesProviderResource.TILESETS_NOT_NULL));
        }

        // Maps the combining mode to a combiner: BaseTileset gets the setting's baseTileset,
        // CustomScales gets customScales, and every other mode gets the default combiner.
        TilesetCombinerFactory tilesetCombinerFactory = new TilesetCombinerFactory() {

            @Override
            public TilesetCombiner newTilesetCombiner(CombiningMode combiningMode) {
                TilesetCombiner result = null;
                switch (combiningMode) {
                    case BaseTileset:
                        result = new BaseTilesetCombiner(multiTilesProviderSetting.getName(), multiTilesProviderSetting.baseTileset);
                        break;
                    case CustomScales:
                        result = new CustomScalesTilesetCombiner(multiTilesProviderSetting.getName(), multiTilesProviderSetting.customScales);
                        break;
                    case Default:
                    default:
                        result = new DefaultTilesetCombiner(multiTilesProviderSetting.getName());
                        break;
                }
                return result;
            }
        };
        tilesetCombiner = tilesetCombinerFactory.newTilesetCombiner(multiTilesProviderSetting.combiningMode);
        // The tileset list is read from the combiner only after combineTilesets has run, and the
        // single result entry is keyed by the combined parameter's own name.
        mapParameter = tilesetCombiner.combineTilesets(multiTilesProviderSetting.tilesets);
        Map<String, MapParameter> mapParams = Maps.newHashMap();
        mapParams.put(mapParameter.name, mapParameter);
        tilesets = tilesetCombiner.getTilesets();
        return mapParams;
    }

    @Override
    protected byte[] outputImage(MapParameter mapParam, ImageOutputOption outputOption, double currentResolution) {
        // Uses the combined parameter's viewer size rather than mapParam's, together with this
        // map's origin and combiner resolutions.
        return outputImage(mapParam, outputOption, currentResolution, getOrigin(mapParam.name),
                mapParameter.viewer.getWidth(),
                mapParameter.viewer.getHeight(), getSupportResolutions(mapParam.name));
    }

    @Override
    protected byte[] getTileImage(TileImageParameter tileParam) {
        Rectangle2D viewBounds = tileParam.viewBounds();
        // A view that does not overlap the map bounds yields an empty byte array instead of an
        // encoded blank image.
        Rectangle2D intersectBounds = intersectBounds(viewBounds, defaultMapParameters.get(tileParam.mapName).bounds);
        if (intersectBounds == null) {
            logger.debug(resourceManager.getMessage(MultiTilesProviderResource.VIEWBOUNDS_OUT_BOUNDS));
            return ArrayUtils.EMPTY_BYTE_ARRAY;
        }

        Map<ImageTileset, BufferedImage> imagesMap = Maps.newHashMap();
        // The canvas type follows the output format: ABGR with alpha for PNG, GIF and DEFAULT, and
        // three-byte BGR for JPG and anything else.
        BufferedImage globaImage = createBufferedImage(tileParam.tileImageWidth, tileParam.tileImageHeight, tileParam.outputOption.format);
        if (!tilesets.isEmpty()) {
            // With three tilesets, index 2 is drawn first with its configured transparency, then
            // indexes 1 and 0 are drawn with transparent backgrounds so the lower layers show
            // through.
            for (int priorityIndex = tilesets.size() - 1; priorityIndex >= 0; priorityIndex--) {
                ImageTileset imageTileset = tilesets.get(priorityIndex);
                if (imageTileset != null) {
                    ImageMetaData imageMetaData = imageTileset.getMetaData();
                    Rectangle2D tileSetBounds = new Rectangle2D(imageMetaData.bounds);
                    Rectangle2D tilesetIntersectBounds = new Rectangle2D(viewBounds);
                    TileImageParameter tileImageParameter = tileParam.copy();
                    // Each layer is queried with the full request view bounds, not with its
                    // overlap with the tileset.
                    tileImageParameter.mapParameter.viewBounds = tilesetIntersectBounds;
                    if (priorityIndex < tilesets.size() - 1) {
                        tileImageParameter.outputOption.transparent = true;
                    }
                    BufferedImage currentImage = getTilesetImage(imageTileset, tileImageParameter.mapParameter,
                            tileImageParameter.outputOption, tileImageParameter.resolution);
                    imagesMap.put(imageTileset, currentImage);
                    // A null layer means no tile of this tileset lies in the view or a tile fetch
                    // failed; that layer is skipped. Other layers are stretched to the full tile
                    // size.
                    if (currentImage != null) {
                        BufferedImage image = currentImage;
                        globaImage.getGraphics()
                                .drawImage(image, 0, 0, tileParam.tileImageWidth, tileParam.tileImageHeight, null);
                    }
                }
            }
        }

        return TileTool.getBytesFromBufferedImage(globaImage, tileParam.outputOption.format.name());
    }

    /**
     * Computes the view's tile range at the current resolution (columns i1 to j1, rows i2 to j2)
     * from the tileset origin. It also computes the tileset's own index limits from its bounds and
     * keeps only tiles inside both. It fetches those tiles into one drawer image and splits it to
     * the view when needed. Returns null when no tile qualifies or a fetch fails.
     */
    private BufferedImage getTilesetImage(ImageTileset imageTileset, MapParameter mapParam,
                                          ImageOutputOption outputOption, double currentResolution) {
        ImageMetaData tilesetImageMetaData = imageTileset.getMetaData();
        Rectangle2D bounds = new Rectangle2D(tilesetImageMetaData.bounds);
        Point2D origin = tilesetImageMetaData.originalPoint;
        int tileWidth = tilesetImageMetaData.tileWidth;
        int tileHeight = tilesetImageMetaData.tileHeight;
        boolean isResolutionSupported = isResolutionSupported(tilesetImageMetaData.resolutions, currentResolution);
        int i1 = getLeft(mapParam.viewBounds.getLeft(), origin.x, currentResolution, tileWidth);
        int j1 = getRight(mapParam.viewBounds.getRight(), origin.x, currentResolution, tileWidth);
        int i2 = getTop(origin.y, mapParam.viewBounds.getTop(), currentResolution, tileHeight);
        int j2 = getBottom(origin.y, mapParam.viewBounds.getBottom(), currentResolution, tileHeight);
        // Ground size covered by one tile; for example, resolution 0.5 with 256-pixel tiles covers
        // 128 units.
        double coverageWidth = currentResolution * tileWidth;
        double coverageHeight = currentResolution * tileHeight;
        int i1MaxValue = getTileIndex(bounds.getLeft(), origin.x, coverageWidth, false, tileWidth);
        // The right and bottom limits subtract 1 from the index returned with plus set, so all
        // four limits are inclusive tile indexes.
        int j1MaxValue = getTileIndex(bounds.getRight(), origin.x, coverageWidth, true, tileWidth) - 1;
        int i2MinValue = getTileIndex(origin.y, bounds.getTop(), coverageHeight, false, tileHeight);
        int j2MaxValue = getTileIndex(origin.y, bounds.getBottom(), coverageHeight, true, tileHeight) - 1;

        // Counts every tile in the view range, including those outside the tileset; a value of 1
        // or less means the view fits in one tile.
        int mixelIJ = (j1 - i1) * (j2 - i2);
        List<TileImageParameter> tileParams = new ArrayList<>();
        for (int i = i1; i < j1; i++) {
            for (int j = i2; j < j2; j++) {
                // The product is not positive only when the index lies between the two limits
                // inclusive, whichever limit is larger; the long cast keeps the product from
                // overflowing. With limits 3 and 7, i=5 gives (5-7)(5-3)=-4 and is kept, while i=8
                // gives 1*5=5 and is dropped.
                if ((long) (i - j1MaxValue) * (i - i1MaxValue) <= 0 && (long) (j - i2MinValue) * (j - j2MaxValue) <= 0) {
                    TileImageParameter tileParam = new TileImageParameter(mapParam, outputOption, origin, currentResolution,
                            tileWidth, tileHeight, i, j);
                    tileParams.add(tileParam);

                }
            }
        }
        if (tileParams.isEmpty()) {
            return null;
        }
        // Several tiles are mosaicked by DefaultTileImageDrawer, and a single tile goes to
        // AcceptOnePicDrawer. Both receive the range as i1, j2, j1, i2.
        boolean isAcceptOnePic = mixelIJ <= 1;
        TileImageDrawer imageDrawer;
        if (!isAcceptOnePic) {
            // 太大
            imageDrawer = new DefaultTileImageDrawer(outputOption.transparent,
                    i1, j2, j1, i2, tileWidth, tileHeight, outputOption.format.name());
        } else {
            // 当前作为默认单图。
            imageDrawer = new AcceptOnePicDrawer(outputOption.transparent,
                    i1, j2, j1, i2, tileWidth, tileHeight);
        }
        // A false result means some tile returned null data, and the whole layer is dropped.
        if (!generateBigImage(imageDrawer, tileParams.toArray(new TileImageParameter[tileParams.size()]), imageTileset).get()) {
            // 生成的图片为空图
            return null;
        }
        // Splitting is required when the view spans more than one tile or the viewer size differs
        // from the tile size.
        if (mixelIJ > 1 ||
                mapParam.viewer.getWidth() != tileWidth || mapParam.viewer.getHeight() != tilePixHeight) {
            needSplit = true;
        }
        if (!isAcceptOnePic) {
            needSplit = true;
        }
        BufferedImage tempImage;
        // TileTool.spiltImage receives the drawer's mosaic with the view, resolution, origin and
        // tile size to produce the layer image for this view.
        if (needSplit) {
            if (logger.isDebugEnabled()) {
                StringBuilder builder = new StringBuilder();
                builder.append("Need split image!Details :isResolutonSupported,").append(isResolutionSupported).append(";currentResolution,").append(currentResolution)
                        .append(";viewBounds,").append(mapParam.viewBounds).append(";output image times,").append(tileParams.size());
                logger.debug(builder.toString());
            }
            tempImage = TileTool.spiltImage(mapParam, currentResolution, tileWidth, tileHeight, imageDrawer.getResult(), isResolutionSupported, outputOption.transparent,
                    origin, tileWidth, tileHeight, outputOption.format);
        } else {
            tempImage = imageDrawer.getResult();
        }
        return tempImage;
    }

    /**
     * A null or empty resolution list counts as supported. Otherwise the loop stops at the first
     * entry that isResolutionEquals matches.
     */
    private boolean isResolutionSupported(double[] mapResolution, double currentResolution) {
        boolean supported = false;
        if (mapResolution == null || mapResolution.length == 0) {
            supported = true;
        } else {
            for (double iResolution : mapResolution) {
                supported = isResolutionEquals(iResolution, currentResolution);
                if (supported) {
                    break;
                }
            }
        }
        return supported;
    }

    /**
     * Intersects two rectangles with y growing upward. Edges that only touch give null because of
     * the strict comparisons: a view spanning x 0 to 10 against bounds spanning 10 to 20 gives
     * right 10, which is not greater than left 10.
     */
    private Rectangle2D intersectBounds(Rectangle2D viewBounds, Rectangle2D bounds) {

        double intersectLeft = Math.max(viewBounds.getLeft(), bounds.getLeft());
        double intersectBottom = Math.max(viewBounds.getBottom(), bounds.getBottom());
        double intersectRight = Math.min(viewBounds.getRight(), bounds.getRight());
        double intersectTop = Math.min(viewBounds.getTop(), bounds.getTop());

        if (intersectTop > intersectBottom && intersectRight > intersectLeft) {
            return new Rectangle2D(intersectLeft, intersectBottom, intersectRight, intersectTop);
        } else {
            return null;
        }

    }

    /**
     * Only the alpha-capable type keeps transparency when layers are painted over the canvas.
     */
    private BufferedImage createBufferedImage(int width, int height, OutputFormat outputFormat) {
        BufferedImage bufferedImage;
        switch (outputFormat) {
            case PNG:
            case GIF:
            case DEFAULT:
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_4BYTE_ABGR);
                break;
            case JPG:
            default:
                bufferedImage = new BufferedImage(width, height, BufferedImage.TYPE_3BYTE_BGR);
                break;
        }
        return bufferedImage;
    }

    /**
     * 生成大图
     *
     * @param result 瓦片绘制器
     * @param arrTileImageParam 所有瓦片的参数，各自画在正确的地方
     */
    protected AtomicBoolean generateBigImage(TileImageDrawer result, TileImageParameter[] arrTileImageParam, ImageTileset imageTileset) {
        AtomicBoolean isSuccess = new AtomicBoolean(true);
        for (TileImageParameter tileImageParam : arrTileImageParam) {
            byte[] data = getTileImage(tileImageParam, imageTileset);
            if (data == null) {
                isSuccess.compareAndSet(true, false);
                return isSuccess;
            }
            result.draw(tileImageParam, data);
        }
        return isSuccess;
    }

    /**
     * Builds the tile key from the tile's grid position and size, then fetches it from the
     * tileset. JPG_PNG is resolved into the option itself: JPG when the stored tile reports JPG,
     * otherwise PNG. Later encoding with this option therefore sees a concrete format.
     */
    protected byte[] getTileImage(TileImageParameter tileParam, ImageTileset imageTileset) {
        ImageMetaData metaData = imageTileset.getMetaData();
        Tile tile = metaData.tile(TileTool.getBounds(tileParam.x, tileParam.y, tileParam.resolution, tileParam.tileImageWidth, tileParam.tileImageHeight, tileParam.origin),
                new Rectangle(0, 0, tileParam.tileImageWidth, tileParam.tileImageHeight), tileParam.version);
        // The scale denominator comes from the tileset's own resolution table, or 1 when nothing
        // matches.
        tile.scaleDenominator = getScaleDenominator(imageTileset, tileParam.resolution);
        ImageTileInfo imageTileInfo = imageTileset.get(tile);
        if (tileParam.outputOption.format.equals(OutputFormat.JPG_PNG)) {
            if (imageTileInfo != null && StringUtils.isNotEmpty(imageTileInfo.formatName)
                    && OutputFormat.JPG.name().equalsIgnoreCase(imageTileInfo.formatName)) {
                tileParam.outputOption.format = OutputFormat.JPG;
            } else {
                tileParam.outputOption.format = OutputFormat.PNG;
            }
        }
        // A missing tile or empty tile data becomes a blank tile-sized image, with transparency
        // taken from the option.
        return imageTileInfo == null || ArrayUtils.isEmpty(imageTileInfo.tileData) ?
                TileTool.getBlankImageByte(null, tileParam.tileImageWidth, tileParam.tileImageHeight, tileParam.outputOption.transparent) :
                imageTileInfo.tileData;
    }

    @Override
    public double[] getSupportResolutions(String mapName) {
        if (getNames().contains(mapName)) {
            return tilesetCombiner.getSupportResolutions();
        }

        return ArrayUtils.EMPTY_DOUBLE_ARRAY;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        if (getNames().contains(mapName)) {
            return tilesetCombiner.getSupportTileFormats();
        }
        return new OutputFormat[0];
    }

    @Override
    protected Point2D getOrigin(String mapName) {
        if (getNames().contains(mapName)) {
            Rectangle2D bounds = defaultMapParameters.get(mapName).bounds;
            return new Point2D(bounds.getLeft(), bounds.getTop());
        }
        return null;
    }

    @Override
    protected boolean cacheEnabled() {
        return false;
    }

    @Override
    public boolean support(String mapName, MapCapability mapCapacity) {
        if (!getNames().contains(mapName)) {
            return false;
        }
        if (MapCapability.MapImage.equals(mapCapacity)) {
            return true;
        }
        return false;
    }

    /**
     * True only for a tileset whose metadata reports TileType.Image; a null tileset or null
     * metadata gives false.
     */
    protected boolean isMatchingType(Tileset<?, ?> tileset) {
        if (tileset != null && tileset.getMetaData() != null) {
            return TileType.Image.equals(tileset.getMetaData().getTileType());
        }
        return false;
    }

    @Override
    public void dispose() {
        tilesetCombiner.dispose();
    }

    /**
     * Matches by index, so resolutions and scaleDenominators must be parallel arrays. Returns 1
     * when resolutions is null or no entry matches.
     */
    private double getScaleDenominator(ImageTileset imageTileset, double tempResolution) {
        ImageMetaData imageMetaData = imageTileset.getMetaData();
        double[] resolutions = imageMetaData.resolutions;
        for (int i = 0; resolutions != null && i < resolutions.length; i++) {
            double scaleDenominator = 1;
            if (MBTilesUtil.isResolutionEquals(resolutions[i], tempResolution)) {
                scaleDenominator = imageMetaData.scaleDenominators[i];
                return scaleDenominator;
            }

        }
        return 1;
    }

    protected int getTileIndex(double tilesetBoundsValue, double originBoundsValue, double coverageValue, boolean plus, int tilePixSize) {
        // Remainder of the distance from the origin to the boundary, taken modulo the tile
        // coverage.
        double remain = Math.abs((tilesetBoundsValue - originBoundsValue) % coverageValue);
        // Ground size of one pixel. Example: coverage 128 over 256 pixels gives 0.5, and a
        // distance of 300 leaves a remainder of 44. Neither 44 nor 128-44 is below 0.5, so the
        // boundary falls inside a tile and needSplit is set.
        double limitValue = coverageValue / tilePixSize;
        if (!(remain < limitValue) && !(coverageValue - remain < limitValue)) {
            // 当前只考虑没有取整或者取整造成的像素差距不明显的情况
            needSplit = true;
        }
        return TileTool.getTileIndex(tilesetBoundsValue, originBoundsValue, coverageValue, tilePixWidth, plus);
    }

    @FunctionalInterface
    interface TilesetCombinerFactory {
        TilesetCombiner newTilesetCombiner(CombiningMode combiningMode);
    }
}
