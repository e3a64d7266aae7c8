/*
 * Stores, reads and deletes binary files in MongoDB GridFS for the binary datastore SPI. The
 * constructor collects every BinaryDatastoreInfo from the machine infos and connects to the first
 * server address of the first one. It then opens the "gridfs" database and gets a bucket from a
 * replaceable factory. Every data operation needs that bucket and throws IllegalArgumentException
 * when no connection was made. Import and delete reload an in-memory list of all file ids, which
 * paged id queries serve from, and dispose closes the client and drops the collected store infos.
 */
package com.torrerio.services.providers;

import com.google.common.collect.Lists;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;
import com.mongodb.client.MongoCursor;
import com.mongodb.client.MongoDatabase;
import com.mongodb.client.gridfs.GridFSBucket;
import com.mongodb.client.gridfs.GridFSBuckets;
import com.mongodb.client.gridfs.GridFSFindIterable;
import com.mongodb.client.gridfs.model.GridFSFile;
import com.mongodb.client.model.Filters;
import com.torrerio.services.components.commontypes.BinaryDataInfo;
import com.torrerio.services.components.commontypes.BinaryDatastoreInfo;
import com.torrerio.services.components.commontypes.DataIdNotExistsException;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.TargetServiceInfo;
import com.torrerio.services.components.commontypes.UpdateInfo;
import com.torrerio.services.components.spi.BinaryDataProvider;
import com.torrerio.services.datastore.commontypes.DataStoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.bson.types.ObjectId;

/**
 * 二进制数据管理 default 类
 *
 */
public class DefaultBinaryDataProvider implements BinaryDataProvider {

    /**
     * Splits a "host:port" server address into its two parts.
     */
    private static final String addressSeparator = ":";
    /**
     * Credential database used when the connection info names no database.
     */
    private static final String defaultDatabaseName = "smtiles";
    /**
     * mongo 连接池最大等待时间 单位毫秒
     */
    private static final int maxWaitTimeMillis = 3000;
    /**
     * mongo 数据库连接超时时间 单位毫秒
     */
    private static final int connectTimeoutMillis = 3000;
    /**
     * mongo 获取server的数据库的超时时间
     */
    private static final int serverSelectionTimeoutMillis = 3000;
    /**
     * MongoDB 连接信息
     */
    private MongoDBTilesourceInfo tilesourceInfo;
    /**
     * GridFS 所在的数据库
     */
    private MongoDatabase database;
    /**
     * 数据库操作对象
     */
    private GridFSBucket gridFSBucket;

    /**
     * Closed and cleared in dispose; null when no binary datastore was configured.
     */
    private MongoClient mongoClient;

    /**
     * Filled by the constructor; dispose sets it to null, after which isDatastoreAvailable reports
     * false.
     */
    private List<BinaryDatastoreInfo> binaryDatastoreInfos = Lists.newArrayList();
    /**
     * Cache of GridFS file ids as strings, rebuilt by loadBinaryDataIds after every import and
     * delete.
     */
    private List<String> binaryDataIds = Lists.newArrayList();
    /**
     * Creates the bucket for the opened database; the setter lets another factory be swapped in.
     */
    private GridFSBucketFactory gridFSBucketFactory;

    protected void setGridFSBucketFactroy(GridFSBucketFactory gridFSBucketFactroy) {
        this.gridFSBucketFactory = gridFSBucketFactroy;
    }

    protected void setGridFSBucket(GridFSBucket gridFSBucket) {
        this.gridFSBucket = gridFSBucket;
    }

    protected void setBinaryDataIds(List<String> binaryDataIds) {
        this.binaryDataIds = binaryDataIds;
    }

    protected void setbinaryDatastoreInfos(List<BinaryDatastoreInfo> binaryDatastoreInfos) {
        this.binaryDatastoreInfos = binaryDatastoreInfos;
    }

    public DefaultBinaryDataProvider(List<DataStoreMachineInfo> machineInfos) {
        // The default factory is set before any early return, so it exists even when no connection
        // is made.
        this.gridFSBucketFactory = new GridFSBucketFactory() {
            @Override
            public GridFSBucket getNewInstance(MongoDatabase database) {
                return GridFSBuckets.create(database);
            }
        };
        // With no machine infos the provider keeps no bucket, and every data call then throws
        // IllegalArgumentException.
        if (machineInfos == null || machineInfos.size() == 0) {
            return;
        }
        for (DataStoreMachineInfo machineInfo : machineInfos) {
            List<DataStoreInfo> infos = machineInfo.dataStoreInfos;
            // A machine with no store infos is skipped and the scan goes on with the next machine.
            if (infos == null || infos.size() == 0) {
                continue;
            }
            for (DataStoreInfo info : infos) {
                // 只处理二进制数据存储信息
                if (info instanceof BinaryDatastoreInfo) {
                    BinaryDatastoreInfo binaryDatastoreInfo = (BinaryDatastoreInfo) info;
                    binaryDatastoreInfos.add(binaryDatastoreInfo);
                }
            }
        }
        if (binaryDatastoreInfos == null || binaryDatastoreInfos.size() == 0) {
            return;
        }

        // A first store with an empty server list also leaves the provider unconnected, even if
        // later stores list servers.
        if (binaryDatastoreInfos.get(0) == null || binaryDatastoreInfos.get(0).servers.size() == 0) {
            return;
        }
        // 只使用第一个二进制数据存储的第一个服务地址
        tilesourceInfo = new MongoDBTilesourceInfo()
                .serverAdresses(new String[]{binaryDatastoreInfos.get(0).servers.get(0)});
        // All three timeouts are 3000 ms: pool wait, connect, and server selection.
        mongoClient = initMongoClient(tilesourceInfo, maxWaitTimeMillis, connectTimeoutMillis, serverSelectionTimeoutMillis);
        database = mongoClient.getDatabase("gridfs");
        gridFSBucket = gridFSBucketFactory.getNewInstance(database);
    }

    @Override
    public String importBinaryData(String filename, InputStream inputStream) {
        if (gridFSBucket == null) {
            throw new IllegalArgumentException("There are no datastore that can be import");
        }
        // The stream is read into GridFS before the id cache is rebuilt, so the new id is already
        // in the cache.
        ObjectId fileId = gridFSBucket.uploadFromStream(filename, inputStream);
        loadBinaryDataIds();
        try {
            // The caller's stream is closed here; a close failure is only printed and the new id
            // is still returned.
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return fileId.toString();
    }

    @Override
    public void exportBinaryData(String dataId, OutputStream outputStream) throws DataIdNotExistsException {
        if (gridFSBucket == null) {
            throw new IllegalArgumentException("There are no datastore that can be export");
        }
        try {
            // new ObjectId throws IllegalArgumentException for a string that is not a valid id,
            // and that case is reported as DataIdNotExistsException.
            gridFSBucket.downloadToStream(new ObjectId(dataId), outputStream);
        } catch (IllegalArgumentException e) {
            throw new DataIdNotExistsException("dataId " + dataId + " does not exists", e);
        }
    }

    @Override
    public BinaryDataInfo getBinaryDataInfo(String dataId) {
        if (gridFSBucket == null) {
            throw new IllegalArgumentException("There are no datastore that can be get binary DataInfo");
        }
        BinaryDataInfo binaryDataInfo = new BinaryDataInfo();
        // Filters.and wraps the single _id filter, which matches at most one file because ids are
        // unique.
        GridFSFindIterable gridFSFindIterable = gridFSBucket
                .find(Filters.and(Filters.eq("_id", new ObjectId(dataId))));
        // When nothing matches, the returned BinaryDataInfo stays with all fields unset instead of
        // the call throwing.
        try (MongoCursor<GridFSFile> cursor = gridFSFindIterable == null ? null : gridFSFindIterable.iterator()) {
            if (cursor != null && cursor.hasNext()) {
                GridFSFile gridFSFile = cursor.next();
                binaryDataInfo.filename = gridFSFile.getFilename();
                binaryDataInfo.md5 = gridFSFile.getMD5();
                binaryDataInfo.length = gridFSFile.getLength();
                binaryDataInfo.dataId = gridFSFile.getObjectId().toString();
                binaryDataInfo.uploadDate = gridFSFile.getUploadDate();
            }
        }

        return binaryDataInfo;
    }

    @Override
    public boolean deleteBinaryData(String dataId) {
        if (gridFSBucket == null) {
            throw new IllegalArgumentException("Delete failed ");
        }
        // After the delete the whole id cache is reloaded from GridFS.
        gridFSBucket.delete(new ObjectId(dataId));
        loadBinaryDataIds();

        return true;
    }


    /**
     * 这里没有提供任何关于二进制文件处的修改功能
     *
     * @param updateInfos 更新的信息
     */
    @Override
    public <T> void updateInfo(UpdateInfo<T> updateInfos) {
    }

    public MongoClient initMongoClient(MongoDBTilesourceInfo mongoDBTilesourceInfo, int maxWaitTimeMillis,
                                       int connectTimeoutMillis, int serverSelectionTimeoutMillis) {
        // Each address must be "host:port": "db1:27017" gives host "db1" and port 27017, while
        // "db1" alone or "db1:abc" makes the method return null.
        String[] addresses = mongoDBTilesourceInfo.serverAdresses;

        List<ServerAddress> mongoAdresses = new ArrayList<>();
        for (String address : addresses) {
            String[] addressInfos = address.split(addressSeparator);
            if (addressInfos.length != 2) {
                return null;
            }
            int port = -1;
            try {
                port = Integer.parseInt(addressInfos[1]);
            } catch (NumberFormatException e) {
                return null;
            }
            ServerAddress serverAddress = new ServerAddress(addressInfos[0].trim(), port);
            mongoAdresses.add(serverAddress);
        }

        MongoClientOptions clientOptions = MongoClientOptions.builder()
                .maxWaitTime(maxWaitTimeMillis).connectTimeout(connectTimeoutMillis)
                .serverSelectionTimeout(serverSelectionTimeoutMillis).build();
        List<MongoCredential> credentials = new ArrayList<>();

        // A credential is added only for a non-blank username; a null password becomes an empty
        // char array.
        if (StringUtils.isNotBlank(mongoDBTilesourceInfo.username)) {
            MongoCredential credential = MongoCredential.createCredential(mongoDBTilesourceInfo.username,
                    getDatabaseName(mongoDBTilesourceInfo),
                    mongoDBTilesourceInfo.password == null ? new char[0] : mongoDBTilesourceInfo.password.toCharArray());
            credentials.add(credential);
        }
        MongoClient mongoClient = new MongoClient(mongoAdresses, credentials, clientOptions);
        // ACKNOWLEDGED makes writes wait for the server to confirm them.
        mongoClient.setWriteConcern(WriteConcern.ACKNOWLEDGED);
        return mongoClient;
    }

    static String getDatabaseName(MongoDBTilesourceInfo tilesourceInfo) {
        return StringUtils.isNotBlank(tilesourceInfo.database) ? tilesourceInfo.database : defaultDatabaseName;
    }

    @Override
    public void dispose() {
        gridFSBucket = null;
        if (mongoClient != null) {
            mongoClient.close();
            mongoClient = null;
        }
        binaryDatastoreInfos.clear();
        binaryDatastoreInfos =  null;
    }

    @Override
    public boolean isDatastoreAvailable(DataStoreType dataStoreType) {
        // True whenever at least one binary store info was collected, whatever type is asked for
        // and whether or not a connection was made.
        return !(binaryDatastoreInfos == null || binaryDatastoreInfos.size() < 1);
    }

    /**
     * 未实现，始终返回 false
     */
    @Override
    public boolean addPublishedServices(String dataId, List<TargetServiceInfo> targetServiceInfo)
            throws DataIdNotExistsException {
        return false;
    }

    @Override
    public List<String> getDataIds(int startIndex, int endIndex) {
        // An empty cache is loaded first, which throws when there is no bucket.
        if (binaryDataIds == null || binaryDataIds.size() < 1) {
            loadBinaryDataIds();
        }

        // startIndex is 1-based and endIndex inclusive: with 5 ids, (1, 3) returns ids 1 to 3 and
        // (2, 9) returns ids 2 to 5; the sublist is a view of the cache.
        if (endIndex >= binaryDataIds.size()) {
            return binaryDataIds.subList(startIndex - 1, binaryDataIds.size());
        }
        return binaryDataIds.subList(startIndex - 1, endIndex);
    }

    @Override
    public int getDataIdsCount() {
        // Counts only the cached ids, which hold nothing until an import, delete or getDataIds
        // call has loaded them.
        return binaryDataIds.size();
    }

    private void loadBinaryDataIds(){
        // The cache is cleared before the bucket check, so a failed reload leaves it empty.
        binaryDataIds.clear();
        if (gridFSBucket == null) {
            throw new IllegalArgumentException("There are no datastore that can be get binary DataInfo");
        }
        GridFSFindIterable gridFSFindIterable = gridFSBucket.find();
        try(MongoCursor<GridFSFile> cursor = gridFSFindIterable == null ? null : gridFSFindIterable.iterator()){
            while (cursor != null && cursor.hasNext()) {
                GridFSFile gridFSFile = cursor.next();
                binaryDataIds.add(gridFSFile.getObjectId().toString());
            }
        }
    }
    /**
     * Seam for creating the GridFS bucket from a database.
     */
    interface GridFSBucketFactory {
        GridFSBucket getNewInstance(MongoDatabase database);
    }
}
