/*
 * Serves vector tile data, styles and sprites for a 3D realspace layer from a tile folder
 * described by an XML config file. The constructor loads the tileset, builds a default map
 * parameter from its metadata, reads the HasIndexFile flag and converts the config into a
 * config.sci3d file in the same folder. getData sends index lookups to getDataByIndex, which
 * either reads .mvt/.index file pairs under a tiles folder or pulls entries out of the cache
 * through the image cache builder. Path lookups return the style JSON with rewritten tile URLs, or
 * sprite resources. Many interface methods here just throw UnsupportedOperationException.
 */
package com.torrerio.services.providers.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Lists;
import com.torrerio.data.processing.ImageCacheBuilder;
import com.torrerio.services.components.commontypes.CompressType;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.Layer3D;
import com.torrerio.services.components.commontypes.LocalTileLayer;
import com.torrerio.services.components.commontypes.MVTStyle;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Output3DDataToMemoryParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.PrjCoordSysType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataResult;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.RealspaceTilesRevisionInfo;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileOutputType;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;
import com.torrerio.services.components.spi.NotSupportedException;
import com.torrerio.services.tilesource.MapMetaData;
import com.torrerio.services.tilesource.impl.MVTFilesTileset;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class MVTTileRealspaceDataReaderImpl extends AbstractRealspaceDataReader implements RealspaceDataReader, VectorIndexGetter {
    /**
     * Loaded once in the constructor; read by initDefaultMapParameter, the style lookup and both
     * sprite lookups.
     */
    private MVTFilesTileset tileset;
    protected static final double DEFAULTDPI = 96.0D;

    /**
     * Starts at 96 and may be replaced in getMapParameter by the DPI derived from the first scale
     * and resolution.
     */
    protected double dpi;
    protected MapParameter defaultMapParameter;

    private ImageCacheBuilder imageCacheBuilder;

    /**
     * Set only when converting the XML config to config.sci3d succeeds; otherwise it stays null.
     */
    private String sci3dConfigPath;

    /**
     * Chooses which branch getDataByIndex takes: loose .mvt/.index files when true, cache
     * extraction when false.
     */
    private boolean hasIndexFile;

    /**
     * Column, row and level decoded from one quad key by quadKeyToTileXY.
     */
    private class Info{
        public int x=0;
        public int y=0;
        public int level=0;
    }

    /**
     * The order matters: loadTileset must run before initDefaultMapParameter because that reads
     * the tileset's metadata, and dpi is set to the default first so getMapParameter can overwrite
     * it.
     */
    public MVTTileRealspaceDataReaderImpl(String layerName, String config) {
        super(layerName, config);
        this.dpi = DEFAULTDPI;
        this.loadTileset(new File(config));
        this.initDefaultMapParameter();
        hasIndexFile=checkHasIndexFile(config);
        File file = new File(config);
        File config3D = new File(file.getParent(), "config.sci3d");
        imageCacheBuilder = new ImageCacheBuilder();
        // The third argument is passed as an empty string; the converted path is kept only when
        // the conversion reports success.
        if (imageCacheBuilder.SciConfigFileToSci3DConfigFile(file.getAbsolutePath(), config3D.getAbsolutePath(), "")) {
            sci3dConfigPath = config3D.getAbsolutePath();
        }
    }

    /**
     * Builds the default map parameter from tile metadata: bounds, center, coordinate system, and
     * when scale data exists, one visible scale per resolution plus a one-tile view.
     */
    protected MapParameter getMapParameter(MapMetaData metaData) {
        MapParameter defaultTileMapParam = new MapParameter(metaData.mapName);
        defaultTileMapParam.bounds = new Rectangle2D(metaData.bounds);
        defaultTileMapParam.center = defaultTileMapParam.bounds.center();
        if (metaData.prjCoordSys != null) {
            defaultTileMapParam.prjCoordSys = new PrjCoordSys(metaData.prjCoordSys);
        } else {
            // Falls back to a planar, non-earth coordinate system in metres when the metadata
            // carries none.
            PrjCoordSys prj = new PrjCoordSys();
            prj.name = "Plane coordinate system---m";
            prj.coordUnit = Unit.METER;
            prj.type = PrjCoordSysType.PCS_NON_EARTH;
            defaultTileMapParam.prjCoordSys = prj;
        }
        defaultTileMapParam.coordUnit = defaultTileMapParam.prjCoordSys.coordUnit;
        defaultTileMapParam.cacheEnabled = false;
        defaultTileMapParam.visibleScalesEnabled = true;

        // Needs both arrays non-empty; otherwise visibleScales, viewer, viewBounds and scale are
        // left unset and dpi keeps its earlier value.
        if (ArrayUtils.isNotEmpty(metaData.scaleDenominators) && ArrayUtils.isNotEmpty(metaData.resolutions)) {
            this.dpi = TileTool.getDpiByScaleAndResolution(1 / metaData.scaleDenominators[0], metaData.resolutions[0], defaultTileMapParam.coordUnit);
            // A derived DPI within 0.1 of 96 is snapped to exactly 96.
            if (Tool.equal(DEFAULTDPI, this.dpi, 0.1D)) {
                this.dpi = DEFAULTDPI;
            }

            // Each resolution is turned into a scale with the DPI just derived, so the scales line
            // up with the metadata's resolutions index for index.
            defaultTileMapParam.visibleScales = new double[metaData.resolutions.length];
            for (int i = 0; i < metaData.resolutions.length; i++) {
                double tileResolution = metaData.resolutions[i];
                defaultTileMapParam.visibleScales[i] = TileTool.resolutionToScale(tileResolution, this.dpi, defaultTileMapParam.coordUnit);
            }

            // The view is one tile at the first resolution, centred on the map: with 256-pixel
            // tiles and resolution 10, imageWidth is 2560 and viewBounds spans center.x ± 1280.
            defaultTileMapParam.viewer = new Rectangle(0, 0, metaData.tileWidth, metaData.tileHeight);
            double imageWidth = metaData.tileWidth * metaData.resolutions[0];
            double imageHeight = metaData.tileHeight * metaData.resolutions[0];
            defaultTileMapParam.viewBounds = new Rectangle2D(defaultTileMapParam.center.x - imageWidth / 2.0, defaultTileMapParam.center.y - imageHeight / 2.0, defaultTileMapParam.center.x + imageWidth / 2.0, defaultTileMapParam.center.y + imageHeight / 2.0);
            defaultTileMapParam.scale = defaultTileMapParam.visibleScales[0];
        }
        defaultTileMapParam.returnImage = false;
        return defaultTileMapParam;
    }

    private void initDefaultMapParameter() {
        MapParameter mapParameter = this.getMapParameter(this.tileset.getMetaData());
        this.addDefaultLayer(mapParameter);
        this.defaultMapParameter = mapParameter;
    }

    /**
     * Replaces any existing layer list with a single visible local tile layer sharing the map's
     * name and bounds.
     */
    private void addDefaultLayer(MapParameter mapParam) {
        LocalTileLayer defaultTileLayer = new LocalTileLayer();
        defaultTileLayer.bounds = new Rectangle2D(mapParam.bounds);
        defaultTileLayer.name = mapParam.name;
        defaultTileLayer.visible = true;
        mapParam.layers = new ArrayList<>();
        mapParam.layers.add(defaultTileLayer);
    }

    /**
     * Returns the raw bytes of config.sci3d, or null when that file does not exist; compressType
     * is not used, and a read failure is rethrown as RealspaceException.
     */
    public byte[] getByteConfig(CompressType compressType) throws RealspaceException {
        byte[] byteConfig = null;
        File file = new File(sci3dConfigPath);
        if(file!=null && file.exists()) {
            try {
                return FileUtils.readFileToByteArray(file);
            } catch (IOException e) {
                throw new RealspaceException(e);
            }
        }
        return byteConfig;

    }

    @Override
    public void setCacheKey(String cacheKey) {
        super.setCacheKey(cacheKey);
    }

    @Override
    public String getCacheKey() {
        return super.getCacheKey();
    }

    @Override
    public String getDataName() {
        return super.getDataName();
    }

    @Override
    public RealspaceDataResult getData(RealspaceDataParam dataParam) throws RealspaceException {
        // Index lookups are handled entirely by getDataByIndex; everything below deals with path
        // lookups.
        if(dataParam.dataFindType.equals(DataFindType.FINDBYINDEX)) {
            return getDataByIndex(dataParam);
        }

        RealspaceDataResult dataResult=new RealspaceDataResult();
        dataResult.dataParam=dataParam;
        if(dataParam.dataFindType.equals(DataFindType.FINDBYPATH)) {
            // 如果是style.json
            if (dataParam.relativePath.equals("style.json")) {
                // style.json is always served as a MapBox GL style, encoded as UTF-8.
                VectorStyleParameter vectorStyleParameter = new VectorStyleParameter();
                vectorStyleParameter.type = VectorStyleType.MapBox_GL;
                VectorStyle vectorStyle = this.getVectorStyle(vectorStyleParameter);
                try {
                    dataResult.dataContent = vectorStyle.toStyleString().getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    dataResult.dataContent = null;
                }

            }
            // 如果是sprite.json
            if (dataParam.relativePath.equals("sprite.json")) {
                try {
                    dataResult.dataContent = tileset.getMVTSpriteJson("sprite").getBytes("utf-8");
                } catch (UnsupportedEncodingException e) {
                    dataResult.dataContent=null;
                }

            } else if (dataParam.relativePath.contains("sprite")) {
                dataResult.dataContent = tileset.getMVTSpriteResource("sprite");
            }
        }

        return dataResult;
    }

    /**
     * Resolves relativePath against the folder that holds the config file.
     */
    protected File getRelativeDataByConfig(String config, String relativePath) {
        File configFile = new File(config);
        File folder = configFile.getParentFile();
        return new File(folder, relativePath);
    }

    /**
     * For a MapBox GL request, rewrites every tile URL in every source of the tileset's style JSON
     * to the requested template; any other style type throws NotSupportedException.
     */
    public VectorStyle getVectorStyle(VectorStyleParameter vectorStyleParameter) {
        if (VectorStyleType.MapBox_GL == vectorStyleParameter.type) {
            JSONObject styleJson = this.getStyleJson();
            JSONObject sourceFold = (JSONObject) styleJson.get("sources");

            Set<String> keys = sourceFold.keySet();
            for (String key : keys) {
                Object source = sourceFold.get(key);
                // Sources with a null value are skipped and left as they are.
                if (source == null) {
                    continue;
                }
                JSONObject sourceJson = (JSONObject) source;

                JSONArray tilesNewArr = new JSONArray();

                JSONArray tileArr = (JSONArray) sourceJson.get("tiles");
                for (int i = 0; i < tileArr.size(); i++) {
                    String tileUrl = this.buildTileUrl(tileArr.getString(i), vectorStyleParameter.tileURLTemplate);
                    tilesNewArr.add(i, tileUrl);
                }
                // The rewritten array replaces the original tiles entry inside the style JSON
                // object.
                sourceJson.put("tiles", tilesNewArr);
            }
            return new MVTStyle(styleJson);
        } else {
            throw new NotSupportedException();
        }
    }

    private JSONObject getStyleJson() {
        return this.tileset.getMVTStyleJson();
    }

    /**
     * 根据模板类型构建出瓦片数据的 URL。
     */
    private String buildTileUrl(String url, TileOutputType templateType) {
        // Blank URLs come back as null, so they end up as null entries in the rewritten tiles
        // array.
        if (StringUtils.isBlank(url)) {
            return null;
        }

        String[] urlSegs = StringUtils.split(url, "?");
        // A URL without a query string is returned unchanged.
        if (urlSegs.length < 2) {
            // 这是不符合预期的
            return url;
        }

        String[] split = StringUtils.split(urlSegs[1], "&");
        List<String> queryParams = Lists.newArrayList(split);
        // 去掉已有的 viewBounds 参数
        for (String queryParam : queryParams) {
            if (queryParam.startsWith("viewBounds")) {
                queryParams.remove(queryParam);
                break;
            }
        }

        // 构造出新的模板格式的瓦片请求地址
        switch (templateType) {
            case ZXY:
                queryParams.add("x={x}");
                queryParams.add("y={y}");
                queryParams.add("z={z}");
                break;
            case ScaleXY:
                queryParams.add("x={x}");
                queryParams.add("y={y}");
                queryParams.add("scale={scale}");
                queryParams.add("origin={origin}");
                break;
            case ViewBounds:
                queryParams.add("viewBounds={bbox-epsg-3857}");
                break;
            default:
                break;
        }
        String query = StringUtils.join(queryParams.toArray(split), "&");
        // Joins the three pieces with no separator, putting the path back in front of the new
        // query.
        return StringUtils.join(new String[]{urlSegs[0], "?", query});
    }

    @Override
    public File getConfig(CompressType compressType) throws RealspaceException {

        return super.getConfigUtil(compressType);
    }

    private void loadTileset(File config) {
        tileset=new MVTFilesTileset();
        tileset.fromConfigFile(config);
    }

    @Override
    public RealspaceDataResult[] outputDataToMemory(Output3DDataToMemoryParam outputParam) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setOutputDir(String outputDir) {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean cleanCacheData() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setLayer(Layer3D layer) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void setWorkspacePace(String workspacePath) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void init() {
        throw new UnsupportedOperationException();
    }

    @Override
    public void dispose() {
        throw new UnsupportedOperationException();
    }

    @Override
    public RealspaceTilesRevisionInfo getTilesRevisionInfo(long revisionNumber) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getVersion(RealspaceDataParam param) throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    @Override
    public PrjCoordSys getLayerPrj() {
        throw new UnsupportedOperationException();
    }

    @Override
    public byte[] getVectorIndex() throws RealspaceException {
        throw new UnsupportedOperationException();
    }

    /**
     * Builds a binary reply for one tile or a list of quad-keyed tiles. With index files the
     * layout is a little-endian int count, then one int length per blob, then the blobs in the
     * same order. For example, two tiles where the first has a 100-byte mvt and a 20-byte index
     * and the second is missing give lengths 4,100,20,0,0 followed by 120 bytes of data.
     */
    protected RealspaceDataResult getDataByIndex(RealspaceDataParam dataParam) throws RealspaceException {

        RealspaceDataResult dataResult = new RealspaceDataResult();
        dataResult.dataParam=dataParam;

        if (this.hasIndexFile) {
            File config = new File(sci3dConfigPath);
            // extraTiles is a semicolon-separated list of quad keys and takes precedence over the
            // level/x/y fields.
            if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
                String extraTiles[] = dataParam.extraTiles.split(";");
                // Each tile gives two blobs, mvt then index, so the count is twice the number of
                // keys.
                byte[] len = intToBytes(extraTiles.length * 2);
                byte[] datas = new byte[0];
                for (int i = 0; i < extraTiles.length; i++) {
                    Info info = quadKeyToTileXY(extraTiles[i]);

                    // Files sit at tiles/level/x/y under the folder of config.sci3d.
                    File mvtFile = new File(config.getParentFile(), "tiles/" + info.level + "/" + info.x + "/" + info.y + ".mvt");
                    File indexFile = new File(config.getParentFile(), "tiles/" + info.level + "/" + info.x + "/" + info.y + ".index");

                    byte[] curMvt= new byte[0];
                    byte[] curIndex=new byte[0];

                    // Both files must exist; otherwise the tile still takes two zero-length slots,
                    // which keeps the count in the header correct.
                    if (mvtFile.exists() && indexFile.exists()) {
                        try {
                            curMvt = FileUtils.readFileToByteArray(mvtFile);
                            curIndex = FileUtils.readFileToByteArray(indexFile);
                        } catch (IOException e) {
                            len = ArrayUtils.addAll(len, intToBytes(0));
                            continue;
                        }
                    }
                    byte[] cur[] = {curMvt, curIndex};

                    for (int m = 0; m < 2; m++) {
                        byte[] curMdata = cur[m];
                        len = ArrayUtils.addAll(len, intToBytes(curMdata.length));
                        datas = ArrayUtils.addAll(datas, curMdata);

                    }
                }
                dataResult.dataContent=ArrayUtils.addAll(len,datas);
                return dataResult;
            } else {
                // Single-tile case: the header always says 2, and if either file cannot be read,
                // dataContent is null.
                File mvtFile = new File(config.getParentFile(), "tiles/" + dataParam.level + "/" + dataParam.xIndex + "/" + dataParam.yIndex + ".mvt");
                File indexFile = new File(config.getParentFile(), "tiles/" + dataParam.level + "/" + dataParam.xIndex + "/" + dataParam.yIndex + ".index");

                try {
                    byte[] len = intToBytes(2);
                    byte[] datas = new byte[0];
                    byte[] mvtData = FileUtils.readFileToByteArray(mvtFile);
                    byte[] indexData = FileUtils.readFileToByteArray(indexFile);

                    byte[] cur[] = {mvtData, indexData};
                    for (int m = 0; m < 2; m++) {
                        byte[] curMdata = cur[m];
                        len = ArrayUtils.addAll(len, intToBytes(curMdata.length));
                        datas = ArrayUtils.addAll(datas, curMdata);
                    }
                    dataResult.dataContent=ArrayUtils.addAll(len,datas);
                } catch (IOException e) {
                    dataResult.dataContent=null;
                    return dataResult;
                }
            }

        } else {
            // Without index files the data comes from the cache, keyed as level_row_column; the
            // combined buffer is returned exactly as the builder produced it.
            if (dataParam.extraTiles != null && !dataParam.extraTiles.isEmpty()) {
                String extraTiles[] = dataParam.extraTiles.split(";");
                ArrayList<String> relativeKeys = new ArrayList<>();
                for (int i = 0; i < extraTiles.length; i++) {
                    Info info = quadKeyToTileXY(extraTiles[i]);
                    relativeKeys.add(info.level + "_" + info.y + "_" + info.x);
                }

                String keys[] = new String[relativeKeys.size()];
                keys = relativeKeys.toArray(keys);
               byte[] datas = imageCacheBuilder.extractFilesFromSciCache(keys);

                dataResult.dataContent = datas;
                return dataResult;
            } else {
                // For level 3, x 5, y 2 the key is "3_2_5".
                String keys[] = {dataParam.level + "_" + dataParam.yIndex + "_" + dataParam.xIndex};
                byte[] dataBuffer = imageCacheBuilder.extractFilesFromSciCache(keys);
                // The first 8 bytes of the buffer are dropped, and a remainder of length zero is
                // reported as null content.
                dataResult.dataContent= Arrays.copyOfRange(dataBuffer, 8, dataBuffer.length);
                if (dataResult.dataContent.length == 0) {
                    dataResult.dataContent = null;
                }
            }
        }
        return dataResult;
    }

    /**
     * Decodes a quad key whose length minus one is the level, taking one digit per level from most
     * to least significant bit. Digit 0 sets only the row bit, 1 sets both, 2 sets only the column
     * bit and 3 sets neither. For example "21" gives level 1: '2' sets x bit 2 and '1' sets x and
     * y bit 1, giving x 3, y 1. An empty key yields level -1 with x and y both 0.
     */
    protected Info quadKeyToTileXY(String quadKey) {
        int tileX = 0;
        int tileY = 0;
        int level = quadKey.length() - 1;
        for (int i = level; i >= 0; i--) {
            int bit = 1 << i;
            char digit = quadKey.charAt(level - i);
            // The bits are tested on the character code itself; '0' to '3' are codes 48 to 51,
            // whose low two bits match the digit values.
            if (hasBit(digit, 2)) {
                // digit 2 or 3
                if (!hasBit(digit, 1)) {
                    // digit 2
                    tileX |= bit;
                }
            } else {
                // digit 0 or 1
                tileY |= bit;
                if (hasBit(digit, 1)) {
                    // digit 1
                    tileX |= bit;
                }
            }
        }
        Info info = new Info();
        info.x = tileX;
        info.y = tileY;
        info.level = level;
        return info;
    }

    private boolean hasBit(char digit, int i) {
        return (digit & i) != 0;
    }

    // little-endian
    private byte[] intToBytes(int value) {
        // Writes the low byte first: 300 (0x12C) becomes 2C 01 00 00.
        byte[] byte_src = new byte[4];
        byte_src[0] = (byte) (value & 0xFF);
        byte_src[1] = (byte) ((value >> 8) & 0xFF);
        byte_src[2] = (byte) ((value >> 16) & 0xFF);
        byte_src[3] = (byte) ((value >> 24) & 0xFF);

        return byte_src;
    }

    /**
     * Returns true only when the first sml:HasIndexFile element in the config XML has text exactly
     * "TRUE" (case-sensitive); a missing element or any other text gives false.
     */
    private boolean checkHasIndexFile(String configFile) {
        File configXML = new File(configFile);

        Document doc = XMLTool.parse(configXML);
        doc.getDocumentElement().normalize();
        // item(0) yields null when the tag is absent, which the null check below turns into false.
        Node node = doc.getElementsByTagName("sml:HasIndexFile").item(0);
        if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
            Element ele = (Element) node;
            if (ele.getTextContent().equals("TRUE")) {
                return true;
            }
        }
        return false;
    }
}
