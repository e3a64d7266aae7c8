/*
 * Buffers tiles in memory and sends them as JSON batches to every configured remote tile storage
 * server. init registers the inner tile source and the metadata on each server, keeping one
 * tileset URL per server in server order. storeTile and storeTiles add tiles to a shared pending
 * list under a lock and flush it once it holds 400 tiles or 20 MiB of tile data; commit flushes
 * whatever remains. Each flush posts the same batch to every tileset URL and recreates a tileset
 * that answers 404, so init must succeed before any tile is stored.
 */
package com.torrerio.services.components.impl;

import com.google.common.collect.Maps;
import com.torrerio.services.components.StoreTileFailedException;
import com.torrerio.services.components.TileStore;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.util.FastJsonUtils;
import com.torrerio.services.rest.util.HttpUtil;
import com.torrerio.services.tilesource.ImageMetaData;
import com.torrerio.services.tilesource.ImageTileInfo;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.RealspaceImageTileInfo;
import com.torrerio.services.tilesource.RemoteTileSourceInfo;
import com.torrerio.services.tilesource.TerrainTileInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileSourceInfo;
import com.torrerio.services.tilesource.TileSourceType;
import com.torrerio.services.tilesource.TilesetDesc;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantLock;

import javax.ws.rs.ProcessingException;
import javax.ws.rs.client.ClientBuilder;
import javax.ws.rs.core.Response;

import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.slf4j.cal10n.LocLogger;

public class RemoteTileStore implements TileStore {

    /**
     * Created in the constructor and used for every request; dispose closes it.
     */
    private javax.ws.rs.client.Client client;
    private FastJsonUtils jsonUtils = new FastJsonUtils();
    private RemoteTileSourceInfo sourceInfo = null;
    private List<String> tileStorageUrls = new ArrayList<String>();
    private LocLogger logger = LogUtil.getLocLogger(RemoteTileStore.class, resourceManager);
    /**
     * Tiles waiting to be sent, in arrival order. The store and commit paths touch it only while
     * holding lock, and a successful flush replaces it with a new list.
     */
    private ArrayList<TileInfo> pendingTiles = new ArrayList<TileInfo>(MAX_COMMIT);
    /**
     * Running sum of the tileData lengths of the buffered tiles. It is reset only after a flush
     * finishes, so after a failed flush the list and the sum stay and the next flush resends the
     * same tiles.
     */
    private AtomicLong tileByteSize = new AtomicLong(0L);
    /**
     * Only storeTile calls this once a threshold is reached; storeTiles calls flushPendingTiles
     * directly.
     */
    private TilesCommiter committer = new DefaultTileCommiter();
    private final ReentrantLock lock = new ReentrantLock();
    private MetaData metaData = null;
    /**
     * Sent as the "token" header on every request made by sendRequest.
     */
    private String token;

    private static final String POST_METHOD = "POST";
    private static final String PUT_METHOD = "PUT";

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.tileserverresource");

    protected static final int MAX_COMMIT = 400;
    /**
     * 20 * 1024 * 1024 = 20,971,520 bytes.
     */
    protected static final long MAX_TILEBYTESIZE_IN_MEMORY = 20 * 1024 * 1024L;

    public RemoteTileStore() {
        client = ClientBuilder.newClient();
        // Jersey client property that stops the client following redirects, so a redirect response
        // comes back to requestJson, which parses its body as it is.
        client.property("jersey.config.client.followRedirects", false);
    }

    @Override
    public void dispose() {
        if (client != null) {
            client.close();
        }
    }

    @Override
    public boolean init(TileSourceInfo tileSourceInfo, MetaData metaData, boolean createTilesetIfNotExist) {
        // Any other source type makes init return false without contacting a server.
        if (!(tileSourceInfo instanceof RemoteTileSourceInfo)) {
            logger.error("Only remoteTileSourceInfo support remoteTileStore");
            return false;
        }

        RemoteTileSourceInfo remoteTileSourceInfo = (RemoteTileSourceInfo) tileSourceInfo;
        sourceInfo = remoteTileSourceInfo;
        this.metaData = metaData;
        this.token = remoteTileSourceInfo.getToken();
        // Makes network calls and throws IllegalArgumentException on a bad or unreachable server,
        // so a failure here escapes init instead of yielding false.
        initStorageServers();
        return true;
    }

    public MetaData getMetaData() {
        return this.metaData;
    }

    public String getToken() {
        return this.token;
    }

    @Override
    public void storeTile(TileInfo<?> tile) throws StoreTileFailedException {
        lock.lock();
        try {
            pendingTiles.add(tile);
            addTileByteSize(tile);
            // 达到最大数量或最大字节数时提交
            if (pendingTiles.size() >= MAX_COMMIT || getTileByteSizeInMemory() >= MAX_TILEBYTESIZE_IN_MEMORY) {
                committer.commit();
            }
        } finally {
            lock.unlock();
        }
    }

    class DefaultTileCommiter implements TilesCommiter {

        @Override
        public void commit() throws StoreTileFailedException {
            flushPendingTiles();
        }

    }

    protected interface TilesCommiter {
        void commit() throws StoreTileFailedException;
    }

    /**
     * The replacement decides what happens at a threshold. A committer that does nothing lets the
     * buffer grow until commit is called.
     */
    public void setTileCommiter(TilesCommiter tileCommiter) {
        this.committer = tileCommiter;
    }

    private void addTileByteSize(TileInfo tile) {
        tileByteSize.addAndGet(computeTileByteSize(tile));
    }

    /**
     * Counts the tileData arrays of the listed tile types only. Any other TileInfo adds zero, so
     * for such tiles only the 400-tile limit can trigger a flush.
     */
    private long computeTileByteSize(TileInfo tile) {
        byte[] size = null;
        if (tile instanceof ImageTileInfo) {
            size = ((ImageTileInfo) tile).tileData;
        } else if (tile instanceof RealspaceImageTileInfo) {
            size = ((RealspaceImageTileInfo) tile).tileData;
        } else if (tile instanceof RealspaceImageTileInfo) {
            size = ((RealspaceImageTileInfo) tile).tileData;
        } else if (tile instanceof TerrainTileInfo) {
            size = ((TerrainTileInfo) tile).tileData;
        }

        return size == null ? 0 : size.length;
    }

    protected long getTileByteSizeInMemory() {
        return tileByteSize.get();
    }

    @Override
    public void storeTiles(TileInfo<?>[] tiles) throws StoreTileFailedException {
        lock.lock();
        try {
            // 按顺序方式提交，pendingTiles保证顺序性
            for (TileInfo tile : tiles) {
                pendingTiles.add(tile);
                addTileByteSize(tile);
            }
            if (pendingTiles.size() >= MAX_COMMIT || getTileByteSizeInMemory() >= MAX_TILEBYTESIZE_IN_MEMORY) {
                flushPendingTiles();
            }
        } finally {
            lock.unlock();
        }
    }

    @Override
    public String createNewVersion(String parentVersion, String versionDescription, VersionUpdate versionUpdate) {
        return null;
    }

    @Override
    public String getLastTileVersion() {
        return null;
    }

    @Override
    public boolean appendTileVersionUpdate(String tileVersionName, double[] scaleDenominators, double[] resolutions,
            Rectangle2D bounds) {
        // 仅UGCV5类型的切片源需要更新比例尺和分辨率
        TileSourceInfo tileSourceInfo = sourceInfo.getInnerTileSourceInfo();
        if (tileSourceInfo.getType().equals(TileSourceType.UGCV5)) {
            MetaData metaData = new ImageMetaData();
            metaData.bounds = bounds;
            metaData.scaleDenominators = scaleDenominators == null ? null : scaleDenominators.clone();
            metaData.resolutions = resolutions == null ? null : resolutions.clone();
            String postData = jsonUtils.toJson(metaData);
            // Sends the same JSON in a PUT to each tileset URL in order. The first null result,
            // failure result or exception returns false, and servers earlier in the list keep the
            // update.
            for (int i = 0; i < tileStorageUrls.size(); i++) {
                String url = tileStorageUrls.get(i);
                try {
                    MethodResult result = requestJson(PUT_METHOD, url, postData, MethodResult.class);
                    if (null == result || !result.isSucceed()) {
                        return false;
                    }
                } catch (Exception e) {
                    logger.debug("appendTileVersionScaleResolution failed", e);
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public TilesetDesc getTilesetDesc() {
        return null;
    }

    /**
     * Wraps transport, JSON and URI errors in StoreTileFailedException. A null result is passed
     * back unchanged, and flushPendingTiles treats it as success.
     */
    private MethodResult postTileJson(String url, String postData) throws StoreTileFailedException {
        MethodResult result = null;
        try {
            result = requestJson(POST_METHOD, url, postData, MethodResult.class);
        } catch (ProcessingException e) {
            throw new StoreTileFailedException(e);
        } catch (JSONException e) {
            throw new StoreTileFailedException(e);
        } catch (URISyntaxException e) {
            throw new StoreTileFailedException(e);
        }
        if (result == null) {
            return result;
        }
        return result;
    }

    private void initStorageServers() {
        // An empty or missing server list fails init with IllegalArgumentException.
        if (ArrayUtils.isEmpty(sourceInfo.getTileStorageServers())) {
            throw new IllegalArgumentException("Storage services is empty");
        }
        String[] storageServers = sourceInfo.getTileStorageServers();
        String tilesetUrl = null;
        // One URL is added per server, in the same order. flushPendingTiles relies on index i
        // matching getTileStorageServers()[i] when it recreates a tileset.
        for (String server : storageServers) {
            tilesetUrl = createTilesetUrl(server);
            tileStorageUrls.add(tilesetUrl);
        }
    }

    /**
     * Makes two POSTs. The first registers the inner source at S/tilestorages.json and returns
     * storage id a. The second posts the metadata to S/tilestorages/a/tilesets.json and returns
     * tileset id b. For server S the result is S/tilestorages/a/tilesets/b.json. A null result, a
     * failure result or a request error becomes IllegalArgumentException.
     */
    private String createTilesetUrl(String server) {
        String storagesUrl = String.format("%s/tilestorages", server);
        String tilesetUrl = null;
        try {
            MethodResult postResult = postSourceInfo(storagesUrl + ".json");
            if (postResult == null) {
                throw new IllegalArgumentException(String.format("%s is not correct", server));
            }

            if (!postResult.isSucceed()) {
                throw new IllegalArgumentException(String.format("%s is not correct,%s", server,
                        postResult.getError().getErrorMsg()));
            }

            String tilestorageId = postResult.getNewResourceID();
            tilesetUrl = String.format("%s/%s/tilesets", storagesUrl, tilestorageId);
            MethodResult postMetaData = postMetaData(tilesetUrl + ".json");
            if (postMetaData == null) {
                throw new IllegalArgumentException(String.format("%s is not correct", server));
            }

            if (!postMetaData.isSucceed()) {
                throw new IllegalArgumentException(String.format("%s is not correct,%s", server,
                        postMetaData.getError().getErrorMsg()));
            }
            String tilesetId = postMetaData.getNewResourceID();
            return String.format("%s/%s.json", tilesetUrl, tilesetId);
        } catch (ProcessingException e) {
            throw new IllegalArgumentException(String.format("%s is not correct", server), e);
        } catch (JSONException e) {
            throw new IllegalArgumentException(String.format("%s is not correct", server), e);
        } catch (URISyntaxException e) {
            throw new IllegalArgumentException(String.format("%s is not correct", server), e);
        }
    }

    private MethodResult postMetaData(String url) throws JSONException, URISyntaxException {
        // Serializes the metaData stored by init.
        String metaDataStr = jsonUtils.toJson(metaData);
        return requestJson(POST_METHOD, url, metaDataStr, MethodResult.class);
    }

    private MethodResult postSourceInfo(String url) throws JSONException, URISyntaxException {
        return requestJson(POST_METHOD, url, jsonUtils.toJson(sourceInfo.getInnerTileSourceInfo()), MethodResult.class);
    }

    @Override
    public void commit() throws StoreTileFailedException {
        lock.lock();
        try {
            flushPendingTiles();
        } finally {
            lock.unlock();
        }
    }

    /**
     * 将缓存在内存中的切片提交到远程切片存储服务中 .
     * 即一次将内存中的切片提交到远程切片存储服务中，然后会重新实例化一个对象，给pendingTiles.
     *
     * @throws StoreTileFailedException
     */
    private void flushPendingTiles() throws StoreTileFailedException {
        // An empty buffer sends no requests and leaves the byte count as it is.
        if (pendingTiles.size() == 0) {
            return;
        }
        long start = System.currentTimeMillis();
        // Serialized once, so every server receives the same body.
        String postData = jsonUtils.toJson(pendingTiles);
        for (int i = 0; i < tileStorageUrls.size(); i++) {
            String url = tileStorageUrls.get(i);
            MethodResult result = postTileJson(url, postData);
            // A 404 is taken to mean the tileset on that server no longer exists. The tileset is
            // recreated from the server at the same index and the batch is posted once more. A
            // failure result, including one from the retry, is raised as StoreTileFailedException.
            if (result != null && !result.isSucceed() && result.getError().getCode() == 404) {
                url = createTilesetUrl(sourceInfo.getTileStorageServers()[i]);
                tileStorageUrls.set(i, url);
                result = postTileJson(url, postData);
            }
            // A null result is not treated as a failure, and the loop goes on to the next server.
            if (result != null && !result.isSucceed()) {
                throw new StoreTileFailedException(
                        new IllegalStateException(String.format("%s store tiles failed", url)));
            }
        }

        long used = System.currentTimeMillis() - start;
        logger.debug(String.format("%d张切片，提交时间：%f秒", pendingTiles.size(), used / 1000.0));
        // Reached only after every server accepts the batch. If a later server throws, earlier
        // servers already hold the batch, and a retry sends it to them again.
        pendingTiles = new ArrayList<TileInfo>(MAX_COMMIT);
        tileByteSize.set(0L);
    }

    /**
     * Returns the live list without taking lock.
     */
    ArrayList<TileInfo> getPendingTiles() {
        return pendingTiles;
    }

    /**
     * Replaces the buffer outside lock and leaves tileByteSize unchanged.
     */
    void setPendingTiles(ArrayList<TileInfo> pendingTiles) {
        this.pendingTiles = pendingTiles;
    }

    private <T> T requestJson(String method, String url, String postData, Class<T> returnClass) throws URISyntaxException,
            JSONException {
        // The body is read as a string whatever the HTTP status, so an error status is seen only
        // through the fields of the parsed result.
        Response response = sendRequest(method, new URI(url), postData);
        String jsonStr = response.readEntity(String.class);
        return jsonUtils.fromJson(jsonStr, returnClass);
    }

    private Response sendRequest(String method, URI uri, String content) {
        // Built anew for each request, carrying only the token header.
        Map headers = Maps.newHashMap();
        headers.put("token", token);
        return HttpUtil.getClientResponse(client, method, uri, content, headers);
    }

    List<String> getTileStorageUrls() {
        return tileStorageUrls;
    }

    /**
     * Replaces the URL list used by flushes and updates. Its order must match the server array for
     * 404 recreation to target the right server.
     */
    void setTileStorageUrls(List<String> tileStorageUrls) {
        this.tileStorageUrls = tileStorageUrls;
    }

}
