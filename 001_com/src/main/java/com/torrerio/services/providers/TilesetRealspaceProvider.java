/*
 * Serves tile data and configuration for tilesets through the realspace provider API by wrapping
 * each tileset in an adapter for its kind and routing data requests by data name. A subclass calls
 * init with its tilesets. init picks the adapter from the metadata class first and the tileset
 * class second. getData, getDataConfig, getDataInfos and isDataAvailable then search that adapter
 * list in insertion order. Grid-based adapters share AdapterBase, which builds a cache config once
 * in its constructor and resolves tiles by scale, column and row; the OSGB and 3D Tiles adapters
 * build or fetch their config on first use and resolve tiles by the file name in a relative path.
 */
package com.torrerio.services.providers;

import com.torrerio.data.BoundingBox;
import com.torrerio.data.GeoSphere;
import com.torrerio.data.Point3D;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceDataType;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.RealspaceProviderBase;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.tilesource.ImageTileset;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.OSGBMetaData;
import com.torrerio.services.tilesource.OSGBTileInfo;
import com.torrerio.services.tilesource.OSGBTileset;
import com.torrerio.services.tilesource.RealspaceImageMetaData;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.TerrainMetaData;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TerrainTileset;
import com.torrerio.services.tilesource.ThreeDTilesTileset;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.UGCCacheWriter;
import com.torrerio.services.tilesource.ugcv5.UGCCacheWriterFactory;
import com.torrerio.services.util.Tool;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;

public abstract class TilesetRealspaceProvider extends RealspaceProviderBase implements ProviderContextAware {
    /**
     * Filled by init and searched linearly by layer name, so when two adapters share a name the
     * one added first answers every request for it.
     */
    protected List<RealspaceDataAdapter> realspaceDataAdapters = new ArrayList<>();

    /**
     * 初始化
     *
     * @param tilesets     分片
     * @param layerNameArg 图层名 默认空
     */
    protected void init(Tileset<?, ?>[] tilesets, String... layerNameArg) {
        // An empty or absent layerNameArg keeps every tileset; otherwise only tilesets whose name
        // is listed are wrapped, e.g. arguments {"roads"} skip a tileset named "terrain". Metadata
        // checks come before tileset-class checks, so a tileset carrying realspace-image or
        // terrain metadata gets that adapter even if it is also an ImageTileset, and a tileset
        // matching none of the five cases is dropped without notice.
        for (Tileset<?, ?> tileset : tilesets) {
            if (ArrayUtils.isNotEmpty(layerNameArg) && !ArrayUtils.contains(layerNameArg, tileset.getName())) {
                continue;
            }
            final MetaData metaData = tileset.getMetaData();
            // 实景影像
            if (metaData instanceof RealspaceImageMetaData) {
                // Constructing an AdapterBase subclass builds its cache config at once, so an
                // exception raised while reading the metadata surfaces here during init rather
                // than on the first request.
                realspaceDataAdapters.add(new RealspaceImage((Tileset<RealspaceImageMetaData, RealspaceImageTileInfo>) tileset));
                continue;
            }
            // terrain
            if (metaData instanceof TerrainMetaData) {
                realspaceDataAdapters.add(new Terrain((Tileset<TerrainMetaData, TerrainTileInfo>) tileset));
                continue;
            }
            // 二维影像
            if (tileset instanceof ImageTileset) {
                realspaceDataAdapters.add(new Image2D((ImageTileset) tileset));
                continue;
            }
            if (tileset instanceof OSGBTileset) {
                realspaceDataAdapters.add(new OSGB((OSGBTileset) tileset));
                continue;
            }
            if (tileset instanceof ThreeDTilesTileset) {
                realspaceDataAdapters.add(new ThreeDTiles((ThreeDTilesTileset) tileset));
            }
        }
    }

    @Override
    public String getCacheAccessKey() {
        return "";
    }

    @Override
    public List<String> getSceneNames() throws RealspaceException {
        return new ArrayList<>();
    }

    @Override
    public RealspaceDataResult getData(RealspaceDataParam realsaceParam) throws RealspaceException {
        // 获取图层
        final RealspaceDataAdapter adapter = findAdapter(realsaceParam.dataName);
        // An unknown name throws IllegalArgumentException from findAdapter rather than a
        // RealspaceException; the adapter's bytes, which can be null for paths it does not
        // recognise, are wrapped together with the original request.
        return new RealspaceDataResult(realsaceParam, adapter.getData(realsaceParam));
    }

    @Override
    public byte[] getDataConfig(String realspaceDataName) throws RealspaceException {
        final RealspaceDataAdapter requestHandler = findAdapter(realspaceDataName);
        return requestHandler.dataConfig();
    }

    @Override
    public byte[] getDataConfig(String realspaceDataName, CompressType compressType) throws RealspaceException {
        // compressType is not consulted; the same bytes as the one-argument overload are returned.
        final RealspaceDataAdapter requestHandler = findAdapter(realspaceDataName);
        return requestHandler.dataConfig();
    }

    @Override
    public List<RealspaceDataInfo> getDataInfos() throws RealspaceException {
        final List<RealspaceDataInfo> dataInfos = new ArrayList<>();
        // One entry per adapter, in the order init added them; no name filtering happens here.
        for (RealspaceDataAdapter requestHandler : realspaceDataAdapters) {
            dataInfos.add(requestHandler.realspaceDataInfo());
        }
        return dataInfos;
    }

    @Override
    public boolean isDataAvailable(String realspaceDataName) throws RealspaceException {
        // Uses the non-throwing lookup, so an unknown name yields false instead of an exception.
        return null != getAdapter(realspaceDataName);
    }

    @Override
    public boolean isSecurityEnabled() {
        return false;
    }

    /**
     * Throwing wrapper over getAdapter used by the request paths; the message names the missing
     * layer, e.g. "roads not exist!".
     */
    private RealspaceDataAdapter findAdapter(String layerName) {
        // 获取图层
        final RealspaceDataAdapter requestHandler = getAdapter(layerName);
        if (requestHandler == null) {
            throw new IllegalArgumentException(String.format("%s not exist!", layerName));
        }
        return requestHandler;

    }
    /**
     * Exact, case-sensitive match against each adapter's layerName(), returning the first hit or
     * null when none matches.
     */
    private RealspaceDataAdapter getAdapter(String layerName) {
        for (RealspaceDataAdapter adapter : realspaceDataAdapters) {
            if (layerName.equals(adapter.layerName())) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Common contract that lets the provider treat grid, terrain, OSGB and 3D Tiles data alike;
     * layerName is the key every request is matched against.
     */
    private interface RealspaceDataAdapter {
        /**
         * 图层名
         *
         * @return 图层名
         */
        String layerName();

        /**
         * 获取图层配置文件数据
         *
         * @return 图层配置文件数据
         */
        byte[] dataConfig();

        /**
         * Grid lookup by scale and tile column and row; adapters without a grid return null.
         */
        byte[] getData(double scale, long xIndex, long yIndex);

        RealspaceDataInfo realspaceDataInfo();

        /**
         * Request-level entry point; each adapter decides whether to resolve by index or by the
         * relative path in the parameter.
         */
        byte[] getData(RealspaceDataParam dataParam);
    }

    /**
     * Shared base for grid-pyramid tilesets whose tiles carry byte arrays. The constructor calls
     * buildConfig, which invokes the overridable layerName, tileFormat and getCacheWriter, so
     * subclass overrides run before the subclass constructor body and may rely only on tileset.
     */
    private static abstract class AdapterBase<T extends Tileset<? extends MetaData, ? extends TileInfo<byte[]>>> implements RealspaceDataAdapter {
        /**
         * Written once by buildConfig during construction and returned unchanged by dataConfig
         * afterwards.
         */
        private byte[] configBytes;

        /**
         * Numerator for turning each scale denominator into a scale caption; with 1, a denominator
         * of 5000 becomes 0.0002.
         */
        private static final double unitScale = 1;
        protected final T tileset;

        public AdapterBase(T tileset) {
            this.tileset = tileset;
            buildConfig();
        }
        public abstract RealspaceDataType dataType();

        @Override
        public byte[] dataConfig() {
            return this.configBytes;
        }

        @Override
        public byte[] getData(double scale, long xIndex, long yIndex) {
            // findResolution maps the requested scale to the tileset's resolution, and an
            // unmatched scale passes -1 to Tile. A missing tile is answered with an empty array
            // rather than null.
            final Tile tile = new Tile(xIndex, yIndex, findResolution(scale), null);
            final TileInfo<byte[]> tileData = tileset.get(tile);
            return null != tileData ? tileData.tileData : new byte[]{};
        }

        @Override
        public RealspaceDataInfo realspaceDataInfo() {
            // Describes the layer only by name and data type; nothing else is filled in.
            RealspaceDataInfo info = new RealspaceDataInfo();
            info.dataName = layerName();
            info.dataType = dataType();
            return info;
        }

        @Override
        public byte[] getData(RealspaceDataParam dataParam) {
            // Index-style requests go to the grid lookup; path-based requests have no meaning for
            // a pure grid and return null.
            if (!DataFindType.FINDBYPATH.equals(dataParam.dataFindType)) {
                return getData(dataParam.scale, dataParam.xIndex, dataParam.yIndex);
            }
            return null;
        }

        protected abstract OutputFormat tileFormat();

        private void buildConfig() {

            final MetaData metaData = tileset.getMetaData();
            // Subclass overrides add their own fields to the writer before the shared fields below
            // are set.
            final UGCCacheWriter cacheConfig = getCacheWriter();
            cacheConfig.setCacheName(layerName());
            cacheConfig.setCacheBounds(metaData.bounds);
            // Arguments mix the tile origin with the data bounds, e.g. origin (-180, 90) with
            // bounds bottom -60 and right 150 gives (-180, -60, 150, 90).
            cacheConfig.setIndexBounds(new Rectangle2D(metaData.originalPoint.x, metaData.bounds.getBottom(),
                    metaData.bounds.getRight(), metaData.originalPoint.y));
            Double[] scale = new Double[metaData.scaleDenominators.length];
            for (int i = 0; i < scale.length; i++) {
                // Captions are reciprocals taken in the same order as scaleDenominators, so index
                // i in the config still matches resolutions[i].
                scale[i] = unitScale / metaData.scaleDenominators[i];
            }
            cacheConfig.setCacheScaleCaptions(scale);
            cacheConfig.setTileFormat(tileFormat());
            cacheConfig.setPrjCoordSys(metaData.prjCoordSys);
            cacheConfig.setTileSize(metaData.tileWidth);
            cacheConfig.setTransparent(true);
            this.configBytes = cacheConfig.toConfigFile().getBytes();
        }

        /**
         * Default writer; overrides call this and then add their own fields.
         */
        protected UGCCacheWriter getCacheWriter() {
            return UGCCacheWriterFactory.newInstance(false);
        }

        private double findResolution(double scale) {
            // Compares the reciprocal of the requested scale with each denominator using the
            // tolerance of 1.0 passed to Tool.equal, e.g. scale 0.0002 gives 5000 and picks
            // resolutions[i] for the denominator 5000. The first match wins, and -1 is returned
            // when none matches.
            for (int i = 0; i < tileset.getMetaData().scaleDenominators.length; i++) {
                // 容错值
                if (Tool.equal(1 / scale, tileset.getMetaData().scaleDenominators[i], 1.0)) {
                    return tileset.getMetaData().resolutions[i];
                }
            }
            return -1D;
        }
    }

    private static class RealspaceImage extends AdapterBase<Tileset<RealspaceImageMetaData, RealspaceImageTileInfo>> {

        public RealspaceImage(Tileset<RealspaceImageMetaData, RealspaceImageTileInfo> tileset) {
            super(tileset);
        }

        @Override
        public String layerName() {
            // Keeps the text after the first '@', e.g. "Image@Store" becomes "Store"; with no '@',
            // indexOf gives -1, so the whole name is kept.
            return tileset.getMetaData().mapName.substring(tileset.getMetaData().mapName.indexOf("@")+1);
        }

        @Override
        public RealspaceDataType dataType() {
            return RealspaceDataType.IMG;
        }

        @Override
        protected OutputFormat tileFormat() {
            return tileset.getMetaData().tileFormat;
        }

        @Override
        protected UGCCacheWriter getCacheWriter() {
            final UGCCacheWriter cacheConfig = super.getCacheWriter();
            // User extension fields from the image metadata are added before AdapterBase fills the
            // shared fields.
            cacheConfig.userExtendFields(tileset.getMetaData().userExtendFields);
            return cacheConfig;
        }

    }

    private static class Image2D extends AdapterBase<ImageTileset> {

        public Image2D(ImageTileset tileset) {
            super(tileset);
        }

        @Override
        public String layerName() {
            // Unlike the realspace-image and terrain adapters, the map name is used as-is,
            // including any '@' part.
            return tileset.getMetaData().mapName;
        }

        @Override
        public RealspaceDataType dataType() {
            return RealspaceDataType.IMG;
        }

        @Override
        protected OutputFormat tileFormat() {
            return tileset.getMetaData().tileFormat;
        }

    }
    private static class Terrain extends AdapterBase<Tileset<TerrainMetaData, TerrainTileInfo>> {
        /**
         * Set only when the wrapped tileset is a TerrainTileset; when null, dataConfig falls back
         * to the built cache config and dataType reports DEM.
         */
        private TerrainTileset terrainTileset;

        public Terrain(Tileset tileset) {
            super(tileset);
            // Assigned after super(), so during the config build in the constructor this field is
            // still null and the overrides used there read tileset instead.
            if (tileset instanceof TerrainTileset)
                terrainTileset = (TerrainTileset) tileset;
        }

        @Override
        public String layerName() {
            return tileset.getMetaData().mapName.substring(tileset.getMetaData().mapName.indexOf("@") + 1);
        }

        @Override
        public RealspaceDataType dataType() {
            // A TerrainTileset whose metadata dataType is "GridImage" is reported as imagery;
            // everything else is elevation data.
            if (null != terrainTileset && terrainTileset.getMetaData().dataType.equals("GridImage"))
                return RealspaceDataType.IMG;
            return RealspaceDataType.DEM;
        }

        @Override
        protected OutputFormat tileFormat() {
            // The built config always declares BIL for terrain.
            return OutputFormat.BIL;
        }

        @Override
        protected UGCCacheWriter getCacheWriter() {
            final UGCCacheWriter cacheConfig = super.getCacheWriter();
            TerrainMetaData metaData = tileset.getMetaData();
            cacheConfig.userExtendFields(metaData.userExtendFields);
            // isDataFloat is copied into a TerrainInfo block so the config records whether tile
            // values are floating-point.
            UGCCacheWriter.TerrainInfo terrainInfo = new UGCCacheWriter.TerrainInfo();
            terrainInfo.isDataFloat = metaData.isDataFloat;
            cacheConfig.terrainInfo(terrainInfo);
            return cacheConfig;
        }

        @Override
        public byte[] dataConfig() {
            if (null == terrainTileset) {
                return super.dataConfig();
            }
            // A TerrainTileset supplies its own config, which takes precedence over the one built
            // in the constructor.
            return terrainTileset.getConfig();
        }

        @Override
        public byte[] getData(RealspaceDataParam dataParam) {
            // Index requests and ".terrainz" paths both resolve through terrainTileset.getTile
            // with the full parameter; a ".sct" path returns the tileset's config, and any other
            // path returns null. These branches read terrainTileset, so they need the wrapped
            // tileset to be a TerrainTileset.
            if (dataParam.dataFindType.equals(DataFindType.FINDBYINDEX)) {
                final TerrainTileInfo terrainTileInfo = terrainTileset.getTile(dataParam);
                return terrainTileInfo.tileData;
            }
            String relativePath = dataParam.relativePath;
            if (relativePath.endsWith(".sct")) {
                return terrainTileset.getConfig();
            }
            if (relativePath.endsWith(".terrainz")) {
                final TerrainTileInfo terrainTileInfo = terrainTileset.getTile(dataParam);
                return terrainTileInfo.tileData;
            }
            return null;
        }
    }

    /**
     * Serves OSGB or s3mb model tiles by file name and describes them with a config generated from
     * OSGBMetaData, as JSON for s3mb and as XML otherwise; the config is built lazily on the first
     * dataConfig or getData call.
     */
    private static class OSGB implements RealspaceDataAdapter {
        /**
         * Set during buildConfig; getData builds the config first so the mode is known before
         * file names are stripped of their extension.
         */
        private boolean s3mbMode = false;
        private OSGBTileset tileset;

        public OSGB(OSGBTileset tileset) {
            this.tileset = tileset;
        }

        /**
         * Null until the first dataConfig call; dataConfig is synchronized so the build runs once
         * even when the first requests arrive together.
         */
        private byte[] configBytes = null;

        @Override
        public String layerName() {
            return tileset.getMetaData().tilesetName;
        }

        @Override
        public synchronized byte[] dataConfig() {
            if (null == configBytes) {
                buildConfig();
            }
            return configBytes;
        }

        @Override
        public byte[] getData(double scale, long xIndex, long yIndex) {
            // Model tiles have no scale, column and row addressing, so this lookup answers null.
            return null;
        }

        @Override
        public RealspaceDataInfo realspaceDataInfo() {
            RealspaceDataInfo dataInfo = new RealspaceDataInfo();
            dataInfo.dataName = layerName();
            dataInfo.dataType = RealspaceDataType.OSGB;
            return dataInfo;
        }

        @Override
        public byte[] getData(RealspaceDataParam dataParam) {

            // Splits on both '/' and '\' and keeps only the last segment, e.g.
            // "Tile_1/Tile_1.osgb" gives "Tile_1.osgb", which becomes "Tile_1" when s3mbMode is
            // false.
            final String[] paths = dataParam.relativePath.split("[\\\\/]");
            String fileName = paths[paths.length - 1];
            dataConfig();
            if (!s3mbMode) {
                fileName = stripExtension(fileName);
            }
            return tileset.getTile(fileName).tileData;
        }

        private void buildConfig() {
            final OSGBMetaData metaData = tileset.getMetaData();
            StringBuilder s = new StringBuilder();
            // The format is chosen from the first tile only, so tileInfos must not be empty; a
            // first name ending in "s3mb" selects the JSON layout for every tile.
            if (metaData.tileInfos.get(0).tileName.endsWith("s3mb")) {
                // s3mb
                s.append("{\"asset\":\"SuperMap\",\"crs\":\"epsg:4326\",");
                s.append("\"extensions\":{\"attachFiles\":[],");
                // Point cloud layers are written only when the list is present and non-empty, so
                // the trailing-comma removal below always has an entry to trim.
                if (null != metaData.pointCloudLayerInfos && metaData.pointCloudLayerInfos.size() > 0) {
                    s.append("\"pointCloudLayers\":[");
                    for (int i = 0; i < metaData.pointCloudLayerInfos.size(); i++) {
                        // %.30f writes each coordinate with thirty fixed decimal places.
                        s.append(String.format("{\"layerBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f},\"layerName\":\"%s\"},",
                                metaData.pointCloudLayerInfos.get(i).bounds.bottom,
                                metaData.pointCloudLayerInfos.get(i).bounds.left,
                                metaData.pointCloudLayerInfos.get(i).bounds.right,
                                metaData.pointCloudLayerInfos.get(i).bounds.top,
                                metaData.pointCloudLayerInfos.get(i).name));
                    }
                    // 去除最后一个逗号
                    s.deleteCharAt(s.length() - 1);
                    s.append("],");
                }
                s.append(String.format("\"s3m:FileType\":\"%s\",", metaData.fileType.toString()));
                s.append("\"s3m:TextureSharing\":\"FALSE\",");
                s.append(String.format("\"s3m:TileSplitType\":\"%s\",", metaData.tileSplitType.toString()));
                s.append("\"s3m:TransparencyOptimization\":\"TRUE\"},");
                s.append(String.format("\"position\":{\"units\":\"Degree\",\"x\":%.30f,\"y\":%.30f,\"z\":%.30f},",
                        metaData.position.x, metaData.position.y, metaData.position.z));
                s.append("\"pyramidSplitType\":\"QuadTree\",");
                s.append(String.format("\"geoBounds\":{\"bottom\":%.30f,\"left\":%.30f,\"right\":%.30f,\"top\":%.30f},",
                        metaData.geoBounds.bottom, metaData.geoBounds.left, metaData.geoBounds.right, metaData.geoBounds.top));
                s.append("\"tiles\":[");
                //boundingBox
                for (OSGBTileInfo tileInfo : metaData.tileInfos) {
                    GeoSphere geoSphere = new GeoSphere();
                    geoSphere.setPosition(new Point3D(tileInfo.boundingSphere.x, tileInfo.boundingSphere.y, tileInfo.boundingSphere.z));
                    geoSphere.setRadius(tileInfo.boundingSphere.r);
                    // The sphere becomes an axis-aligned box by offsetting each axis by the
                    // radius, e.g. center (10, 20, 30) with r 5 gives min (5, 15, 25) and max (15,
                    // 25, 35).
                    Point3D lower = new Point3D(tileInfo.boundingSphere.x - tileInfo.boundingSphere.r, + tileInfo.boundingSphere.y - tileInfo.boundingSphere.r, + tileInfo.boundingSphere.z - tileInfo.boundingSphere.r);
                    Point3D upper = new Point3D(tileInfo.boundingSphere.x + tileInfo.boundingSphere.r, + tileInfo.boundingSphere.y + tileInfo.boundingSphere.r, + tileInfo.boundingSphere.z + tileInfo.boundingSphere.r);
                    BoundingBox boundingBox = new BoundingBox(lower, upper);
                    // The url nests each file in a folder named by the text before its first dot,
                    // e.g. "Tile_1.s3mb" becomes "./Tile_1/Tile_1.s3mb".
                    s.append(String.format("{\"boundingbox\":{\"max\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f},\"min\":{\"x\":%.30f,\"y\":%.30f,\"z\":%.30f}},\"url\":\"%s\"},",
                            boundingBox.getUpper().x, boundingBox.getUpper().y, boundingBox.getUpper().z,
                            boundingBox.getLower().x, boundingBox.getLower().y, boundingBox.getLower().z,
                            "./" + tileInfo.tileName.substring(0, tileInfo.tileName.indexOf(".")) + "/" + tileInfo.tileName
                    ));
                }
                // 去除最后一个逗号
                s.deleteCharAt(s.length() - 1);
                s.append("],");
                s.append(String.format("\"version\":%s,", metaData.tileRuleVersion.toString()));
                s.append("\"pyramidSplitType\":\"QuadTree\",");
                s.append("\"wDescript\":{\"category\":\"\",\"range\":{\"max\":0.0,\"min\":0.0}}}");
                // Makes getData look tiles up by full file name, extension included.
                s3mbMode = true;
            } else {
                // osgb
                s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                        "<SuperMapCache xmlns:sml=\"http://www.torrerio.com/SuperMapCache/vectorltile\">\n");
                s.append(String.format("<sml:Version>%s</sml:Version>\n", metaData.tileRuleVersion));
                s.append(String.format("<sml:FileType>%s</sml:FileType>\n", metaData.fileType.toString()));
                s.append(String.format("<sml:RenderMode>%s</sml:RenderMode>\n", metaData.renderMode.toString()));
                s.append(String.format("<sml:TileSplitType>%s</sml:TileSplitType>\n", metaData.tileSplitType.toString()));
                if (null != metaData.position) {
                    s.append(String.format("<sml:Position>\n" +
                            "<sml:X>%.30f</sml:X>\n" +
                            "<sml:Y>%.30f</sml:Y>\n" +
                            "<sml:Z>%.30f</sml:Z>\n" +
                            "</sml:Position>\n", metaData.position.x, metaData.position.y, metaData.position.z));
                }
                s.append(String.format("<sml:OSGFiles>\n"));
                for (OSGBTileInfo tileInfo : metaData.tileInfos) {
                    // Each FileName entry is rebuilt from the extension-less name, e.g.
                    // "Tile_1.osgb" gives .\Tile_1\Tile_1.osgb.
                    String fileName = stripExtension(tileInfo.tileName);
                    s.append(String.format("<sml:Files>\n" +
                            "<sml:FileName>.\\%s\\%s.osgb</sml:FileName>\n", fileName, fileName));
                    // The bounding sphere element is optional per tile and omitted when the tile
                    // has none.
                    if (null != tileInfo.boundingSphere) {
                        s.append(String.format("<sml:BoundingSphere>\n" +
                                "<sml:CenterX>%.30f</sml:CenterX>\n" +
                                "<sml:CenterY>%.30f</sml:CenterY>\n" +
                                "<sml:CenterZ>%.30f</sml:CenterZ>\n" +
                                "<sml:Radius>%.30f</sml:Radius>\n" +
                                "</sml:BoundingSphere>\n", tileInfo.boundingSphere.x, tileInfo.boundingSphere.y, tileInfo.boundingSphere.z, tileInfo.boundingSphere.r));
                    }
                    s.append("</sml:Files>\n");
                    // Reassigned on every iteration, so the last tile decides: if its name
                    // contains a dot, getData keeps extensions; if not, they are stripped.
                    s3mbMode = tileInfo.tileName.lastIndexOf('.') >= 0;
                }
                s.append("</sml:OSGFiles>\n");
                // Appends the projection as XML converted from the commontypes form; skipped when
                // the metadata has none.
                appendPrjCoordSys(s, metaData.prjCoordSys);
                s.append("</SuperMapCache>");
            }
            try {
                // Encoded as UTF-8 to match the encoding named in the XML declaration.
                configBytes = s.toString().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
            }
        }

        private String stripExtension(String fileName) {
            // Cuts at the last dot, so "a.b.osgb" becomes "a.b"; a name without a dot is returned
            // unchanged.
            final int sepIdx = fileName.lastIndexOf('.');
            if (sepIdx < 0) {
                return fileName;
            }
            return fileName.substring(0, sepIdx);
        }

        private void appendPrjCoordSys(StringBuilder s, PrjCoordSys prjCoordSys) {
            if (null == s || null == prjCoordSys) {
                return;
            }
            final com.torrerio.data.PrjCoordSys coordSys = CommontypesConversion.getUGOPrjCoordSys(prjCoordSys);
            final String prjXML = coordSys.toXML();
            s.append(prjXML);
        }
    }

    /**
     * Delegates config and tile lookup to ThreeDTilesTileset; only path-based requests return
     * data.
     */
    private static class ThreeDTiles implements RealspaceDataAdapter {
        private ThreeDTilesTileset tileset;
        private byte[] configBytes = null;

        public ThreeDTiles(ThreeDTilesTileset tileset) {
            this.tileset = tileset;
        }

        @Override
        public String layerName() {
            return tileset.getMetaData().tilesetName;
        }

        @Override
        public byte[] dataConfig() {
            // Fetched once from the tileset and cached; later calls reuse the same array.
            if (null == configBytes) {
                configBytes = tileset.getConfigFile();
            }
            return configBytes;
        }

        @Override
        public byte[] getData(double scale, long xIndex, long yIndex) {
            return null;
        }

        @Override
        public RealspaceDataInfo realspaceDataInfo() {
            RealspaceDataInfo dataInfo = new RealspaceDataInfo();
            dataInfo.dataName = layerName();
            dataInfo.dataType = RealspaceDataType.THREEDTILES;
            return dataInfo;
        }

        @Override
        public byte[] getData(RealspaceDataParam dataParam) {
            String path = dataParam.relativePath;
            final String[] paths = path.split("[\\\\/]");
            String tilePath = paths[paths.length - 1];
            // JSON requests keep their whole relative path with a "./" prefix, e.g.
            // "sub/tileset.json" becomes "./sub/tileset.json", while other files are looked up by
            // bare name, e.g. "sub/0/1.b3dm" becomes "1.b3dm".
            if (path.endsWith(".json")) {
                tilePath = "./" + path;
            }
            return tileset.getTile(tilePath).tileData;
        }
    }
}
