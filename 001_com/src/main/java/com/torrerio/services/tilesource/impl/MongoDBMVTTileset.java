/*
 * Serves a vector tileset held in MongoDB: on top of the tiles and metadata handled by
 * MongoDBTileset, init loads a style, sprite JSON and images, and a fonts collection, then works
 * out a dpi. The getters below only read what init filled, so init must have succeeded first.
 * Style sources get their tile URLs set through MVTTilesetUtil. When the metadata lacks
 * indexBounds, they are derived from the coordinate system's EPSG code, and getResolutionByLevel
 * depends on those bounds.
 */
package com.torrerio.services.tilesource.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.torrerio.services.components.spi.MVTTileset;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.MVTTileMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.util.CoordinateConversionTool;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.TileTool;
import com.torrerio.services.util.Tool;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MongoDBMVTTileset extends MongoDBTileset implements MVTTileset {

    private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static LocLogger logger = LogUtil.getLocLogger(MongoDBMVTTileset.class, resourceManager);

    /**
     * calculateDpi snaps results within 0.1 of this value to exactly 96.
     */
    private static final double DEFAULT_DPI = 96.0f;

    protected static final String STYLES_COLLECTION_PRIFIX = "styles";

    protected static final String FONTS_COLLECTION_PRIFIX = "fonts";
    private static final String SOURCES_KEY = "sources";
    private static final String ENCODING_UTF8 = "utf-8";

    private double dpi;
    private JSONObject style;
    private Map<String, String> spriteJsons = new HashMap<String, String>();
    private Map<String, byte[]> spriteImages = new HashMap<String, byte[]>();
    private DBCollection fontsCollection;

    private static final String[] SPRITE_JSON_KEYS = {"sprite_json", "sprite_json_x2"};
    private static final String[] SPRITE_IMAGE_KEYS = {"sprite_image", "sprite_image_x2"};

    public MongoDBMVTTileset(String tilesetName, DBCollection metaDataCollection) {
        super(tilesetName, metaDataCollection);
    }

    /**
     * The base init runs first, and if it fails nothing else is loaded. calculateDpi reads the
     * first scale and resolution, so the metadata needs at least one level.
     */
    @Override
    public boolean init(DB db) {
        if (!super.init(db)) {
            return false;
        }
        loadStyles(db);
        loadSprites(db);
        initFontsCollection(db);
        calculateDpi();
        boolean hasIndexBounds = this.metaData instanceof MVTTileMetaData && ((MVTTileMetaData) this.metaData)
                .indexBounds != null;
        // A failure to derive bounds is only logged, init still returns true, and indexBounds then
        // stays null.
        if (!hasIndexBounds) {
            try {
                ((MVTTileMetaData) this.metaData).indexBounds = CoordinateConversionTool.getEnvelope(
                        this.metaData.prjCoordSys.epsgCode);
                logger.warn(StringUtils.join("MVT mongoDB tileset '", this.name,
                        "' dose not has field 'indexBounds', dynamic cal 'ProjectionExtent' " +
                                "instead, result :", ((MVTTileMetaData) this.metaData).indexBounds, "."));
            } catch (Exception e) {
                logger.warn(StringUtils.join("MVT mongoDB tileset '", this.name , "' " +
                        "dose not has field 'indexBounds', dynamic cal 'ProjectionExtent' error.", e));
            }
        }
        return true;
    }

    @Override
    ImageMetaData findMetaData(String tilesetName, DBCollection metaDataCollection) {
        // The tilesetName field is removed before parsing so it is not mapped onto the metadata,
        // and mapName is then set to the tileset name.
        DBObject query = new BasicDBObject().append("tilesetName", tilesetName);
        DBObject metaDataAsDoc = metaDataCollection.findOne(query);
        metaDataAsDoc.removeField("tilesetName");
        ImageMetaData metaData = prase(metaDataAsDoc, MVTTileMetaData.class);
        return metaData != null ? metaData.mapName(tilesetName) : null;
    }

    private void loadStyles(DB db) {
        // Styles live in a per-tileset collection "styles_<name>", and only the document whose
        // version matches the latest tile version is used; with none, style stays null.
        String collectionName = "styles_" + name;
        DBCollection styleCollection = db.getCollection(collectionName);
        BasicDBObject query = new BasicDBObject().append("version", this.getTileVersions().getLastVersion().name);
        DBObject doc = styleCollection.findOne(query);
        if (doc == null) {
            return;
        }

        doc.removeField("_id");//去掉无用键

        // The style is stored as UTF-8 JSON bytes.
        byte[] bytes = (byte[]) doc.get("style");

        try {
            this.style = JSON.parseObject(new String(bytes, ENCODING_UTF8));

            // A style without a sources object reaches addTileUrls as null, where the resulting
            // exception is caught and logged.
            JSONObject sources = (JSONObject) style.get(SOURCES_KEY);
            MVTTilesetUtil.addTileUrls(sources, getName(), metaData.tileWidth,
                    metaData.tileHeight);
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage());
        }
    }

    private void loadSprites(DB db) {
        String collectionName = "styles_" + name;
        DBCollection styleCollection = db.getCollection(collectionName);
        if (styleCollection == null) {
            return;
        }
        DBCursor doc = styleCollection.find();

        try {
            // Every document is read, and later documents overwrite earlier ones, so the last
            // document's sprites win. A sprite json field missing from a document is skipped.
            while (doc.hasNext()) {
                DBObject next = doc.next();
                if (next.get(SPRITE_JSON_KEYS[0]) != null) {
                    spriteJsons.put(SPRITE_JSON_KEYS[0], new String((byte[]) next.get(SPRITE_JSON_KEYS[0]), ENCODING_UTF8));
                }
                if (next.get(SPRITE_JSON_KEYS[1]) != null) {
                    spriteJsons.put(SPRITE_JSON_KEYS[1], new String((byte[]) next.get(SPRITE_JSON_KEYS[1]), ENCODING_UTF8));
                }
                spriteImages.put(SPRITE_IMAGE_KEYS[0], (byte[]) next.get(SPRITE_IMAGE_KEYS[0]));
                spriteImages.put(SPRITE_IMAGE_KEYS[1], (byte[]) next.get(SPRITE_IMAGE_KEYS[1]));
            }
        } catch (UnsupportedEncodingException e) {
            logger.warn(e.getMessage());

        }
    }

    /**
     * A style is returned only for this tileset's own map name; any other name gets null.
     */
    @Override
    public JSONObject getMVTStyle(String mapName) {
        //保证上层服务获取的是样式的深COPY,避免样式的修改影响本实例
        if (style != null && metaData.mapName.equals(mapName)) {
            // Returns a fresh parse, so callers can change their copy freely. This returns
            // null if no style was loaded.
            return JSONObject.parseObject(style.toJSONString());
        }
        return null;
    }

    @Override
    public String[] listMVTSprites() {
        return this.SPRITE_JSON_KEYS;
    }

    @Override
    public byte[] getSDFFonts(String fontstack, String range) {
        if (StringUtils.isBlank(fontstack) || StringUtils.isBlank(range)) {
            return null;
        }
        // Fonts are matched on stack name and a file name built from the range, for example range
        // "0-255" gives "0-255.pbf".
        DBObject query = new BasicDBObject().append("fontName", fontstack).append("fileName", StringUtils.join(
                new String[]{range, ".", "pbf"}));
        DBObject fontData = fontsCollection.findOne(query);
        if (fontData == null) {
            return null;
        }
        return (byte[]) fontData.get("fontData");
    }

    /**
     * Fonts come from one shared "fonts" collection, not a per-tileset one.
     */
    private void initFontsCollection(DB db) {
        String collectionName = FONTS_COLLECTION_PRIFIX;
        fontsCollection = db.getCollection(collectionName);
    }

    @Override
    public String getMVTSpriteJson(String spriteName) {
        if (StringUtils.isBlank(spriteName)) {
            return null;
        }
        if (spriteJsons.containsKey(spriteName)) {
            return spriteJsons.get(spriteName);
        }
        // @2x 作为后缀时，默认用高分辨率的
        if (spriteName.endsWith("@2x")) {
            return spriteJsons.get(SPRITE_JSON_KEYS[1]);
        }
        return null;
    }

    @Override
    public byte[] getMVTSpriteResource(String spriteName) {
        if (StringUtils.isBlank(spriteName)) {
            return new byte[0];
        }
        String spriteImageKey = toSpriteImageKey(spriteName);
        if (spriteImages.containsKey(spriteImageKey)) {
            return spriteImages.get(spriteImageKey);
        }
        // @2x 作为后缀时，默认用高分辨率的
        if (spriteImageKey.endsWith("@2x")) {
            return spriteImages.get(SPRITE_IMAGE_KEYS[1]);
        }
        return new byte[0];
    }

    /**
     * Only the first "_json" in the name is replaced.
     */
    private String toSpriteImageKey(String spriteResource) {
        return StringUtils.replaceOnce(spriteResource, "_json", "_image");
    }

    /**
     * The level's resolution is the bounds width divided by the tile width and by 2 to the level,
     * for example 40075016.68 / 512 / 4 ≈ 19567.88 at level 2. The first stored resolution that
     * MBTilesUtil.isResolutionEqualsOrNot accepts is returned, or null if none matches.
     * indexBounds must be set.
     */
    public Double getResolutionByLevel(int level) {
        if (level < 0) {
            return null;
        }
        double baseResolution = ((MVTTileMetaData) metaData).indexBounds.width()
                / metaData.tileWidth / Math.pow(2, level);
        for (double resolution : metaData.resolutions) {
            if (MBTilesUtil.isResolutionEqualsOrNot(baseResolution, resolution, -6)) {
                return resolution;
            }
        }
        return null;
    }

    public double getDpi() {
        return dpi;
    }

    /**
     * The dpi is derived from the first level's scale and resolution and the map's coordinate
     * unit. A result of 95.97 snaps to 96.0, while 95.8 is kept.
     */
    private void calculateDpi() {
        dpi = TileTool.getDpiByScaleAndResolution(1f / metaData.scaleDenominators[0],
                metaData.resolutions[0], metaData.toMapParameter().coordUnit);
        if (Tool.equal(DEFAULT_DPI, dpi, 0.1)) {
            dpi = DEFAULT_DPI;
        }
    }

    @Override
    ImageMetaData loadMetaData(String tilesetName, DBCollection metaDataCollection) {
        return findMetaData(tilesetName, metaDataCollection);
    }
}
