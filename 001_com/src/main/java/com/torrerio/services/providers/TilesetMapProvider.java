/*
 * Serves map images and single tiles from the ImageTileset list that the subclass supplies through
 * initTilesets. init stores the setting and indexes the tilesets into a MapsInfo before calling
 * the base init. The index keeps one MapParameter per map name, merged across tilesets. A tile
 * request tries the matching tilesets, preferring those whose transparency and format match the
 * request, and returns the first stored tile data or a blank image. A whole-image request tries
 * tile grids (origin plus tile size) in priority order until one yields bytes, and refresh reruns
 * init with the stored setting.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.LocalTileLayer;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.components.spi.TilesetInfoAttainable;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.RefreshableTilesetProvider;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TilesetInfo;
import com.torrerio.services.tilesource.impl.UGCV5Tileset;
import com.torrerio.services.util.TileTool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * 基于 {@link ImageTileset} 实现的图片地图输出
 */
public abstract class TilesetMapProvider extends LocalTileProviderBase implements TilesetInfoAttainable, RefreshableTilesetProvider {
    public TilesetMapProvider() {
        super();
    }

    public TilesetMapProvider(MapProviderSetting setting) {
        super(setting);
    }

    /**
     * Groups a map's tilesets that share an origin and tile size into one tile grid, holding the
     * union of their resolutions and a priority that orders whole-image attempts; equals compares
     * only origin and tile size, so list lookups merge tilesets on the same grid.
     */
    private class OutputImageCycle {
        public Point2D origin;

        public int tileWidth;

        public int tileHeight;

        // 优先级，越大越先用于输出图片
        public int priority;

        /**
         * Distinct resolutions kept in descending order by addResolutions; duplicates are found
         * with exact Double equality, not with isResolutionEquals.
         */
        private List<Double> resolutions = new ArrayList<Double>();

        public void addResolutions(double[] resolutions) {
            for (double resolution : resolutions) {
                if (!this.resolutions.contains(resolution)) {
                    this.resolutions.add(resolution);
                }
            }
            // Sorting then reversing gives descending order, e.g. adding {0.5, 2} to [1] yields
            // [2, 1, 0.5].
            Collections.sort(this.resolutions);
            Collections.reverse(this.resolutions);
        }

        public double[] getResolutions() {
            return ArrayUtils.toPrimitive(resolutions.toArray(new Double[resolutions.size()]));
        }

        /**
         * Uses the provider's isResolutionEquals, which compares formatted resolution strings
         * rather than raw doubles.
         */
        public boolean contain(double resolution) {
            for (double r : resolutions) {
                if (isResolutionEquals(resolution, r)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public boolean equals(Object obj) {
            if (!(obj instanceof OutputImageCycle)) {
                return false;
            }
            OutputImageCycle other = (OutputImageCycle) obj;
            return this.origin.equals(other.origin)
                    && this.tileWidth == other.tileWidth
                    && this.tileHeight == other.tileHeight;
        }

        @Override
        public int hashCode() {
            HashCodeBuilder builder = new HashCodeBuilder(113, 115);
            builder.append(this.tileWidth);
            builder.append(this.tileHeight);
            builder.append(this.resolutions);
            builder.append(this.priority);
            if (this.origin != null) {
                builder.append(this.origin);
            }
            return builder.toHashCode();
        }
    }

    /**
     * Index of all tilesets plus one MapParameter per map name; tilesets with the same map name
     * share and widen a single parameter.
     */
    private class MapsInfo {
        private List<ImageTileset> tilesets = new ArrayList<ImageTileset>();

        private Map<String, MapParameter> mapParametersByName = new HashMap<String, MapParameter>();

        public MapsInfo() {
        }

        /**
         * A tileset already in the list, by its equals, is not added twice, but its parameter is
         * still built and merged.
         */
        public void put(ImageTileset tileset) {
            if (!this.tilesets.contains(tileset)) {
                this.tilesets.add(tileset);
            }
            MapParameter mapParameterFromTileset = createMapParameter(tileset);
            if (!mapParametersByName.containsKey(mapParameterFromTileset.name)) {
                mapParametersByName.put(mapParameterFromTileset.name, mapParameterFromTileset);
            } else {
                MapParameter existMapParameter = mapParametersByName.get(mapParameterFromTileset.name);
                mergeMapParameter(existMapParameter, mapParameterFromTileset);
            }
        }

        /**
         * Merges only when both parameters have the same EPSG code, otherwise the existing one is
         * left as it is; visible scales become the sorted ascending union, e.g. [1000, 5000] with
         * [5000, 2000] gives [1000, 2000, 5000], and bounds become the union rectangle.
         */
        private void mergeMapParameter(MapParameter exitMapParameter, MapParameter newMapParamterter) {
            if (exitMapParameter.prjCoordSys.epsgCode != newMapParamterter.prjCoordSys.epsgCode) {
                return;
            }
            List<Double> scaleList = new ArrayList<Double>(Arrays.asList(ArrayUtils.toObject(exitMapParameter.visibleScales)));
            for (Double scale : newMapParamterter.visibleScales) {
                if (!scaleList.contains(scale)) {
                    scaleList.add(scale);
                }
            }
            Collections.sort(scaleList);
            exitMapParameter.visibleScales = ArrayUtils.toPrimitive(scaleList.toArray(new Double[scaleList.size()]));

            exitMapParameter.bounds = Rectangle2D.union(new Rectangle2D[]{
                    exitMapParameter.bounds, newMapParamterter.bounds
            });
        }

        /**
         * Builds the parameter from the metadata, takes the DPI from a UGCV5Tileset, and replaces
         * the layers with a single LocalTileLayer named after the map and covering the parameter
         * bounds.
         */
        private MapParameter createMapParameter(ImageTileset tileset) {
            ImageMetaData metaData = tileset.getMetaData();
            MapParameter mapParameter = metaData.toMapParameter();
            if (tileset instanceof UGCV5Tileset) {
                mapParameter.dpi = ((UGCV5Tileset) tileset).getDpi();
            }
            Layer layer = new LocalTileLayer();
            layer.name = metaData.mapName;
            layer.bounds = mapParameter.bounds;
            mapParameter.layers = new ArrayList<Layer>();
            mapParameter.layers.add(layer);
            return mapParameter;
        }

        /**
         * Distinct map names, in the order their first tileset was indexed.
         */
        public List<String> getMapNames() {
            List<String> mapNames = new ArrayList<String>(tilesets.size());
            for (int i = 0; i < tilesets.size(); i++) {
                ImageTileset tileset = tilesets.get(i);
                if (!mapNames.contains(tileset.getMetaData().mapName)) {
                    mapNames.add(tileset.getMetaData().mapName);
                }
            }
            return mapNames;
        }

        /**
         * Case-sensitive exact match on the metadata map name; mapName must not be null.
         */
        public List<ImageTileset> getTilesets(String mapName) {
            List<ImageTileset> result = new ArrayList<ImageTileset>(tilesets.size());
            for (int i = 0; i < this.tilesets.size(); i++) {
                ImageTileset tileset = this.tilesets.get(i);
                if (!mapName.equals(tileset.getMetaData().mapName)) {
                    continue;
                }
                result.add(tileset);
            }
            return result;
        }

        /**
         * Collapses the map's tilesets into one cycle per distinct origin and tile size, pooling
         * the resolutions of tilesets on the same grid, then orders the cycles by priority.
         */
        public List<OutputImageCycle> getOutputImageCycles(MapParameter mapParameter, double mapProcessingResolution) {
            List<ImageTileset> tilesets = getTilesets(mapParameter.name);
            List<OutputImageCycle> result = new ArrayList<OutputImageCycle>(tilesets.size());
            for (ImageTileset tileset : tilesets) {
                OutputImageCycle cycle = new OutputImageCycle();
                ImageMetaData metaData = tileset.getMetaData();
                cycle.origin = metaData.originalPoint;
                cycle.tileWidth = metaData.tileWidth;
                cycle.tileHeight = metaData.tileHeight;
                if (!result.contains(cycle)) {
                    result.add(cycle);
                } else {
                    // Reuses the equal cycle already in the list so the resolutions accumulate on
                    // it rather than on the discarded new object.
                    cycle = result.get(result.indexOf(cycle));
                }
                cycle.addResolutions(metaData.resolutions);
            }
            sortCyclesByPriority(result, mapParameter, mapProcessingResolution);
            return result;
        }

        /**
         * Scores each cycle 10 if it holds the processing resolution, plus 2 each when tile width
         * or height equals the viewer size; a 256x256 grid holding the resolution, for a 256x256
         * viewer, scores 14, while a grid without it scores at most 4. The sort is descending and
         * stable, so ties keep tileset order.
         */
        private void sortCyclesByPriority(List<OutputImageCycle> cycles, MapParameter mapParameter, double mapProcessingResolution) {
            for (OutputImageCycle cycle : cycles) {
                cycle.priority = 0;
                if (cycle.contain(mapProcessingResolution)) {
                    cycle.priority += 10;
                }
                if (cycle.tileWidth == mapParameter.viewer.getWidth()) {
                    cycle.priority += 2;
                }
                if (cycle.tileHeight == mapParameter.viewer.getHeight()) {
                    cycle.priority += 2;
                }
            }
            Collections.sort(cycles, new Comparator<OutputImageCycle>() {
                @Override
                public int compare(OutputImageCycle o1, OutputImageCycle o2) {
                    return o2.priority - o1.priority;
                }
            });
        }

        /**
         * Tilesets able to serve this tile; those whose transparency and tile format both equal
         * the request are inserted at the front, so getTileImage tries them first, and among those
         * a later tileset lands ahead of an earlier one.
         */
        public List<ImageTileset> getTilesets(TiledMapProviderBase.TileImageParameter tileImageParameter) {
            List<ImageTileset> result = new ArrayList<ImageTileset>(tilesets.size());
            for (int i = 0; i < tilesets.size(); i++) {
                ImageTileset tileset = tilesets.get(i);
                ImageMetaData metaData = tileset.getMetaData();
                if (!isTileImageMatch(tileImageParameter, metaData)) {
                    continue;
                }
                if (tileImageParameter.outputOption.transparent == metaData.transparent
                        && tileImageParameter.outputOption.format.equals(metaData.tileFormat)) {
                    result.add(0, tileset);
                } else {
                    result.add(tileset);
                }
            }
            return result;
        }

        /**
         * Requires equal map name and tile size, plus a listed resolution equal to the requested
         * one; at the first such resolution the metadata must yield a tile for the requested view
         * bounds and viewer, and a null tile rejects the tileset.
         */
        private boolean isTileImageMatch(TiledMapProviderBase.TileImageParameter tileImageParameter, ImageMetaData metaData) {
            if (!tileImageParameter.mapName.equals(metaData.mapName)
                    || tileImageParameter.tileImageHeight != metaData.tileHeight
                    || tileImageParameter.tileImageWidth != metaData.tileWidth) {
                return false;
            }
            boolean isContainResolution = false;
            for (double resolution : metaData.resolutions) {
                if (!isResolutionEquals(resolution, tileImageParameter.resolution)) {
                    continue;
                }
                isContainResolution = true;
                Tile tile = metaData.tile(tileImageParameter.viewBounds(), tileImageParameter.viewer(), "");
                if (tile == null) {
                    return false;
                } else {
                    break;
                }
            }
            if (!isContainResolution) {
                return false;
            }
            return true;
        }

        /**
         * Distinct resolutions across the map's tilesets, largest first; an unknown map name gives
         * an empty array.
         */
        public double[] getResolutions(String mapName) {
            List<ImageTileset> tilesets = getTilesets(mapName);
            List<Double> resolutions = new ArrayList<Double>(tilesets.size());
            for (int i = 0; i < tilesets.size(); i++) {
                ImageTileset tileset = tilesets.get(i);
                ImageMetaData metaData = tileset.getMetaData();
                for (double resolution : metaData.resolutions) {
                    if (!resolutions.contains(resolution)) {
                        resolutions.add(resolution);
                    }
                }
            }
            Collections.sort(resolutions);
            Collections.reverse(resolutions);
            return ArrayUtils.toPrimitive(resolutions.toArray(new Double[resolutions.size()]));
        }

        /**
         * Distinct stored tile formats of the map in tileset order, with WEBP appended whenever it
         * is not already among them.
         */
        public OutputFormat[] getFormats(String mapName) {
            List<ImageTileset> tilesets = getTilesets(mapName);
            List<OutputFormat> result = new ArrayList<OutputFormat>(tilesets.size());
            for (int i = 0; i < tilesets.size(); i++) {
                if (!result.contains(tilesets.get(i).getMetaData().tileFormat)) {
                    result.add(tilesets.get(i).getMetaData().tileFormat);
                }
            }
            if (!result.contains(OutputFormat.WEBP)) {
                result.add(OutputFormat.WEBP);
            }
            return result.toArray(new OutputFormat[result.size()]);
        }
    }

    /**
     * Null until setMapInfoByTilesets assigns it; every reader below assumes init has already run.
     */
    private MapsInfo mapsInfo = null;

    /**
     * Called on every init and refresh; a null return leaves mapsInfo unchanged.
     */
    protected abstract List<ImageTileset> initTilesets();

    @Override
    public double[] getSupportResolutions(String mapName) {
        return mapsInfo.getResolutions(mapName);
    }

    /**
     * Wraps each of the map's tilesets in a TilesetInfo carrying its name, metadata and versions,
     * in index order.
     */
    @Override
    public TilesetInfo[] getTilesetInfos(String mapName) {
        List<ImageTileset> tilesets = this.mapsInfo.getTilesets(mapName);
        TilesetInfo[] infos = new TilesetInfo[tilesets.size()];
        ArrayList<TilesetInfo> tilesetInfos = new ArrayList<TilesetInfo>();
        for (ImageTileset tileset : tilesets) {
            TilesetInfo info = new TilesetInfo(tileset.getName(), tileset.getMetaData(), tileset.getVersions());
            tilesetInfos.add(info);

            infos = tilesetInfos.toArray(infos);
        }
        return infos;
    }

    @Override
    public OutputFormat[] getSupportImageFormat(String mapName) {
        return mapsInfo.getFormats(mapName);
    }

    @Override
    protected List<String> initSupportedMapNames() {
        return this.mapsInfo.getMapNames();
    }

    /**
     * Returns the index's own map, not a copy, so later changes to these parameters are seen
     * through both.
     */
    @Override
    protected Map<String, MapParameter> initDefaultMapParameter() {
        return this.mapsInfo.mapParametersByName;
    }

    /**
     * Tries each grid in priority order with the grid-aware outputImage overload and returns the
     * first non-null bytes, or null when no grid produces an image.
     */
    @Override
    protected byte[] outputImage(MapParameter mapParameter, ImageOutputOption imageOption, double mapProcessingResolution) {
        List<OutputImageCycle> cycles = this.mapsInfo.getOutputImageCycles(mapParameter, mapProcessingResolution);
        for (int i = 0; i < cycles.size(); i++) {
            byte[] result = outputImage(mapParameter, imageOption, mapProcessingResolution,
                    cycles.get(i).origin, cycles.get(i).tileWidth, cycles.get(i).tileHeight, cycles.get(i).getResolutions());
            if (result != null) {
                return result;
            }
        }
        return null;
    }

    /**
     * Walks the candidates in preference order, computing the tile bounds from column x, row y,
     * resolution, tile size and origin, skipping tilesets that cannot address the tile, and
     * returning the first non-empty stored data. A blank image of the tile size is returned when
     * candidates exist but none has data; no candidates gives null.
     */
    @Override
    protected byte[] getTileImage(TiledMapProviderBase.TileImageParameter tileImageParameter) {
        List<ImageTileset> tilesets = this.mapsInfo.getTilesets(tileImageParameter);
        if (tilesets.size() == 0) {
            return null;
        }
        OutputFormat requestedFormat = tileImageParameter.outputOption.format;
        for (int i = 0; i < tilesets.size(); i++) {
            ImageTileset tileset = tilesets.get(i);
            Tile tile = tileset.getMetaData().tile(
                    TileTool.getBounds(tileImageParameter.x, tileImageParameter.y,
                            tileImageParameter.resolution, tileImageParameter.tileImageWidth,
                            tileImageParameter.tileImageHeight, tileImageParameter.origin),
                    new Rectangle(0, 0, tileImageParameter.tileImageWidth, tileImageParameter.tileImageHeight),
                    tileImageParameter.version);
            if (tile == null) {
                continue;
            }
            // The tile needs its scale denominator before the lookup; see findScaleDenominator.
            tile.scaleDenominator = findScaleDenominator(tileset, tileImageParameter.resolution);
            ImageTileInfo tileStorage = tileset.get(tile);
            // A JPG_PNG request is narrowed on the shared output option to JPG when the stored
            // tile reports a JPG format name, otherwise to PNG; after the first tileset the
            // request no longer reads JPG_PNG, so only that first tileset decides.
            if (requestedFormat.equals(OutputFormat.JPG_PNG)) {
                if (tileStorage != null && StringUtils.isNotEmpty(tileStorage.formatName)
                        && OutputFormat.JPG.name().equalsIgnoreCase(tileStorage.formatName)) {
                    tileImageParameter.outputOption.format = OutputFormat.JPG;
                } else {
                    tileImageParameter.outputOption.format = OutputFormat.PNG;
                }
            }
            if (tileStorage != null && ArrayUtils.isNotEmpty(tileStorage.tileData)) {
                return tileStorage.tileData;
            }
        }
        return TileTool.getBlankImageByte(null, tileImageParameter.tileImageWidth, tileImageParameter.tileImageHeight,
                tileImageParameter.outputOption.transparent);
    }

    /**
     * Returns the scale denominator at the index of the resolution that formats to the same
     * string, as in isResolutionEquals, or 1 when the tileset lacks that resolution.
     */
    private double findScaleDenominator(ImageTileset tileset, double resolution) {
        double[] resolutions = tileset.getMetaData().resolutions;
        for (int i = 0; i < resolutions.length; i++) {
            if (StringUtils.equals(MBTilesUtil.getResolutionString(resolutions[i]),
                    MBTilesUtil.getResolutionString(resolution))) {
                return tileset.getMetaData().scaleDenominators[i];
            }
        }
        return 1;
    }

    /**
     * Uses the origin of the map's first indexed tileset; an unknown map name makes get(0) throw
     * IndexOutOfBoundsException.
     */
    @Override
    protected Point2D getOrigin(String mapName) {
        return this.mapsInfo.getTilesets(mapName).get(0).getMetaData().originalPoint;
    }

    @Override
    protected boolean cacheEnabled() {
        return false;
    }

    /**
     * The setting is stored and the index rebuilt before super.init runs, so index reads made
     * during the base initialization see the new tilesets.
     */
    @Override
    protected void init(MapProviderSetting mapProviderSetting) {
        setMapProviderSetting(mapProviderSetting);
        setMapInfoByTilesets(initTilesets());
        super.init(mapProviderSetting);
    }

    /**
     * Builds a fresh index and swaps it in only after every tileset is added; with a null list the
     * current index is kept.
     */
    protected void setMapInfoByTilesets(List<ImageTileset> tilesets) {
        MapsInfo mapsInfo = new MapsInfo();
        if (tilesets == null) {
            return;
        }
        for (ImageTileset tileset : tilesets) {
            mapsInfo.put(tileset);
        }
        this.mapsInfo = mapsInfo;
    }

    /**
     * Resolutions are equal when MBTilesUtil formats them to the same string, so small
     * floating-point differences that format identically count as equal.
     */
    @Override
    protected boolean isResolutionEquals(double resolution1, double resolution2) {
        return StringUtils.equals(MBTilesUtil.getResolutionString(resolution1),
                MBTilesUtil.getResolutionString(resolution2));
    }

    /**
     * Reports only the MapImage capability, for any map name.
     */
    @Override
    public boolean support(String mapName, MapCapability capability) {
        if (MapCapability.MapImage.equals(capability)) {
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the index from a fresh initTilesets call using the stored setting.
     */
    @Override
    public void refresh() {
        init(getMapProviderSetting());
    }
}
