/*
 * Stores and reads image pyramid tiles in one OTS table named by the tileset, passing every table
 * access to an OTSHelper. The constructor that takes a client makes sure the table exists; after
 * the no-argument constructor, setTileSetName and setHelper must be called before anything else.
 * put normalises tile bytes before writing and get rebuilds a tile record from stored bytes. init
 * and doUpdateMetaData keep metadata in memory and also write it to OTS, while
 * createAndSetMetaData only fills it in memory from string values.
 */
package com.torrerio.services.tilesource.impl;

import com.aliyun.openservices.ots.OTSClient;
import com.google.common.collect.Lists;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MBTilesUtil;
import com.torrerio.services.tilesource.PutTileFailedException;
import com.torrerio.services.tilesource.Tile;
import com.torrerio.services.tilesource.TileVersionList;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;

/**
 * OTS 金字塔切片集。
 */

public class OTSImageTileSet extends AbstractImageTileset implements OTSTileSet<ImageMetaData, ImageTileInfo> {

    private String tileSetName;

    private OTSHelper helper;

    public OTSImageTileSet() {

    }

    public OTSImageTileSet(String tileSetName, OTSClient client) {
        this.tileSetName = tileSetName;
        this.helper = new OTSHelper(client);
        helper.ensureTableInited(tileSetName);
    }

    @Override
    public ImageTileInfo get(Tile tile) {
        // Coordinates and scale are copied from the requested tile; only the bytes come from the
        // table, through the helper.
        ImageTileInfo imageTileInfo = new ImageTileInfo();
        imageTileInfo.resolution = tile.resolution;
        imageTileInfo.scaleDenominator = tile.scaleDenominator;
        imageTileInfo.x = tile.x;
        imageTileInfo.y = tile.y;
        imageTileInfo.tileData = helper.getTileData(tileSetName, tile);
        return imageTileInfo;
    }

    @Override
    public void put(ImageTileInfo tileInfo) throws PutTileFailedException {
        if (tileInfo == null) {
            throw new IllegalArgumentException("tile cannot be null!");
        }
        byte[] tileData = tileInfo.tileData;
        // A tile with no data is skipped without error rather than stored as empty.
        if (tileData == null) {
            return;
        }
        // Distributed pure-image bytes are converted to common image data before storing, and the
        // converted bytes also replace the data in the caller's tileInfo.
        if (MBTilesUtil.isDistributedPureImage(tileData)) {
            tileData = MBTilesUtil.transformPureImageToCommonImageData(tileData);
        }
        tileInfo.tileData = tileData;
        storeTile(tileInfo);
    }

    private void storeTile(ImageTileInfo tileInfo) throws PutTileFailedException {
        helper.storeTileData(tileSetName, tileInfo);
    }

    @Override
    public String getName() {
        return tileSetName;
    }

    /**
     * The tile version list is ignored, so updating metadata behaves exactly like init.
     */
    @Override
    protected boolean doUpdateMetaData(ImageMetaData metaData, TileVersionList tileVersion) {
        setMetaData(metaData);
        return newVersionId();
    }

    @Override
    public void close() {
        super.close();

    }

    @Override
    public boolean init(ImageMetaData metaData) {
        setMetaData(metaData);
        return newVersionId();
    }

    /**
     * Returns false without touching OTS when no metadata is set; otherwise returns the helper's
     * result for writing the metadata to this tileset's table.
     */
    private boolean newVersionId() {
        if (getMetaData() == null) {
            return false;
        }
        return helper.updateOTSMetaData(tileSetName, getMetaData());
    }

    @Override
    public void createAndSetMetaData(Map<String, String> metaDataFieldValues) {
        // Each non-empty key must name a public field of ImageMetaData, and its value is parsed as
        // JSON into that field's type. Unknown keys and values that fail to parse or set are
        // skipped, so an empty or wholly invalid map still replaces the metadata with a fresh
        // ImageMetaData.
        ImageMetaData metaData = new ImageMetaData();
        Iterator<Entry<String, String>> entryIterator = metaDataFieldValues.entrySet().iterator();
        Entry<String, String> entry;
        while (entryIterator.hasNext()) {
            entry = entryIterator.next();
            if (StringUtils.isEmpty(entry.getKey())) {
                continue;
            }
            try {
                Field field = ImageMetaData.class.getField(entry.getKey());
                field.set(metaData, JsonConverter.parseJson(entry.getValue(), field.getType()));
            } catch (SecurityException e) {
            } catch (NoSuchFieldException e) {
            } catch (JSONException e) {
            } catch (Exception e) {
            }
        }
        setMetaData(metaData);
    }

    @Override
    public String[] getMetaDataFieldName() {
        List<String> fieldNameList = Lists.newArrayList();
        // getFields returns public fields, inherited ones included, which are exactly the keys
        // createAndSetMetaData can set.
        Field[] fields = ImageMetaData.class.getFields();
        for (Field field : fields) {
            fieldNameList.add(field.getName());
        }
        return fieldNameList.toArray(new String[fieldNameList.size()]);
    }

    public void setHelper(OTSHelper helper) {
        this.helper = helper;
    }

    public void setTileSetName(String tileSetName) {
        this.tileSetName = tileSetName;
    }

}
