/*
 * Keeps the tilesets of one OTS instance in a concurrent map keyed by name and loads them all
 * through an OTSHelper when connecting. Connecting builds a client and its helper, or reuses them;
 * a failed connect shuts the client down and clears it, so the next attempt rebuilds it. refresh
 * closes and drops all tilesets and then reconnects with the stored connection info.
 * checkAvailable tries to list tables, and the base class's periodic availability check relies on
 * it.
 */
package com.torrerio.services.tilesource.impl;

import com.aliyun.openservices.ots.OTSClient;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.OTSTileSourceInfo;
import com.torrerio.services.tilesource.Tileset;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * OTS 数据源提供者。
 */

public class OTSTileSourceProvider extends RemoteTileSourceProvider<OTSTileSourceInfo> {
    private ConcurrentHashMap<String, Tileset<?, ?>> tilesets = new ConcurrentHashMap<String, Tileset<?, ?>>();
    private OTSClient client;
    private OTSHelper helper;
    /**
     * Connection info the current client was built from; doConnect compares against it to decide
     * whether to rebuild, and refresh reconnects with it.
     */
    private OTSTileSourceInfo tileSourceInfo;

    protected void setTileSourceInfo(OTSTileSourceInfo tileSourceInfo) {
        this.tileSourceInfo = tileSourceInfo;
    }

    public Tileset<?, ?> getTileset(String tilesetName) {

        return tilesets.get(tilesetName);
    }

    @Override
    public Tileset<?, ?>[] getTilesets() {
        Collection<Tileset<?, ?>> collection = tilesets.values();
        return collection.toArray(new Tileset<?, ?>[collection.size()]);
    }


    public void setHelper(OTSHelper helper) {
        this.helper = helper;
    }

    public void setClient(OTSClient client) {
        this.client = client;
    }

    @Override
    public void refresh() {

        for (Tileset<?, ?> tileset : tilesets.values()) {
            if (tileset == null) {
                continue;
            }
            tileset.close();
        }
        // The map is cleared before reconnecting, so tilesets the helper no longer lists are
        // dropped rather than kept closed in the map.
        tilesets.clear();
        doConnect(this.tileSourceInfo);
    }

    @Override
    protected boolean doConnect(OTSTileSourceInfo tileSourceInfo) {
        if (!isValidInfo(tileSourceInfo)) {
            return false;
        }
        try {
            // The client is rebuilt when it was shut down or the info differs from the stored one,
            // so reconnecting with equal info reuses a live client and helper.
            if (client == null || !tileSourceInfo.equals(this.tileSourceInfo)) {
                initClient(tileSourceInfo);
            }
            String[] tableNames = helper.getTileSetNames();
            // Entries are added or replaced by name; in a plain connect, entries already in the
            // map stay unless the helper returns the same name.
            tilesets.putAll(helper.loadTileSets(tableNames));
        } catch (Exception e) {
            logger.warn(resourceManager.getMessage(
                    "OTSTileSourceProvider.connectOTS.fail", tileSourceInfo.toString()));
            logger.debug(resourceManager.getMessage(
                    "OTSTileSourceProvider.connectOTS.fail", tileSourceInfo.toString()), e);
            try {
                if (client != null) {
                    client.shutdown();
                }
            } catch (Exception ex) {
                logger.warn(resourceManager.getMessage(
                        "OTSTileSourceProvider.closeOTSClient.fail", ex.getMessage()));
                logger.debug(resourceManager.getMessage(
                        "OTSTileSourceProvider.closeOTSClient.fail", ex.getMessage()), ex);
            }
            // With the client cleared, the next doConnect builds a new client and helper even when
            // given equal info.
            client = null;
            return false;
        }
        return true;
    }

    private void initClient(OTSTileSourceInfo tileSourceInfo) {
        shutdownClient();
        // A new OTSTileSourceInfo made from the argument becomes the stored info, the client is
        // built from it, and a fresh helper is bound to that client.
        this.tileSourceInfo = new OTSTileSourceInfo(tileSourceInfo);
        client = new OTSClient(OTSTileSourceInfo.getEndPoint(this.tileSourceInfo),
                this.tileSourceInfo.accessKeyId,
                this.tileSourceInfo.accessKeySecret,
                this.tileSourceInfo.instanceName);
        helper = new OTSHelper(client);
    }

    private boolean isValidInfo(OTSTileSourceInfo tileSourceInfo) {

        return tileSourceInfo != null;
    }


    @Override
    protected Tileset<?, ?> doCreateTileset(MetaData metaData) {
        if (!(metaData instanceof ImageMetaData)) {
            throw new UnsupportedOperationException("OTS is only support to store image tile");
        }
        // The tileset is registered under the metadata's tileset id; an init failure, reported as
        // IllegalArgumentException, returns null and registers nothing.
        String tilesetId = metaData.getTilesetId();
        Tileset<?, ?> tileset = null;
        try {
            tileset = helper.newInstanceAndInit(metaData);
            this.tilesets.put(tilesetId, tileset);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return tileset;
    }

    @Override
    protected boolean doDisConnect() {
        // Only the client is shut down; the tileset map keeps its entries until refresh clears it.
        shutdownClient();
        return true;
    }

    private void shutdownClient() {
        if (client != null) {
            client.shutdown();
            client = null;
        }
    }

    @Override
    boolean checkAvailable() {
        try {
            // Any exception, including one from a helper that was never set, counts as
            // unavailable.
            helper.listTable();
        } catch (Exception ex) {
            return false;
        }
        return true;
    }
}
