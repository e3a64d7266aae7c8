/*
 * Builds MongoDB clients from tile source settings and hands out tilesets and collections for a
 * tile database. initMongoClient parses each "host:port" entry, applies the timeouts and an
 * optional credential, and returns a client with acknowledged writes, or null as soon as one
 * address cannot be parsed. The options builder, client and tileset-base factories are held in
 * fields that the protected setters can replace. The collection and tileset methods only delegate
 * to the tileset base or to MongoDBTilesetFactory.
 */
package com.torrerio.services.tilesource.impl;

import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.MongoClient;
import com.mongodb.MongoClientOptions;
import com.mongodb.MongoCredential;
import com.mongodb.ServerAddress;
import com.mongodb.WriteConcern;
import com.mongodb.gridfs.GridFS;
import com.torrerio.services.tilesource.MetaData;
import com.torrerio.services.tilesource.MongoDBTilesourceInfo;
import com.torrerio.services.tilesource.TileInfo;
import com.torrerio.services.tilesource.TileVersion;
import com.torrerio.services.tilesource.Tileset;
import com.torrerio.services.tilesource.VersionUpdate;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.MongoDBTilesetFactory;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class MongoDBHelper {

    /**
     * Each of the three defaults is 3000 milliseconds, the unit the driver's options builder takes
     * for these settings.
     */
    private static final int DEFAULT_MAX_WAIT_TIME = 3000;
    private static final int DEFAULT_CONNECT_TIMEOUT = 3000;
    private static final int DEFAULT_SERVER_SELECTION_TIMEOUT = 3000;
    private static ResourceManager resourceManager = new ResourceManager("resource.TileSourceProvider");
    private static LocLogger logger = LogUtil.getLocLogger(MongoDBHelper.class,
            resourceManager);
    private static final String HOST_PORT_SEPARATOR = ":";
    /**
     * Used when no database is configured, both for the database name and as the credential's
     * source database.
     */
    private static final String DEFAULT_DB_NAME = "smtiles";
    /**
     * Its loadMetaData returns null; this helper uses it only to create collections and tile
     * versions.
     */
    private DefaultMongoDBTilesetBase<?, ?> tilesetBase = new DefaultMongoDBTilesetBase<MetaData, TileInfo<byte[]>>() {
        @Override
        MetaData loadMetaData(String tilesetName, DBCollection metaDataCollection) {
            return null;
        }
    };
    private MongoClientBuilderFactory builderFactory = new MongoClientBuilderFactory() {
        @Override
        public MongoClientOptions.Builder builder() {
            return MongoClientOptions.builder();
        }
    };
    /**
     * The default factory opens a real MongoClient; a replacement can return any client for the
     * same arguments.
     */
    private MongoClientFactory clientFactory = new MongoClientFactory() {
        @Override
        public MongoClient newInstance(List<ServerAddress> serverAdresses, List<MongoCredential> credentials,
                                       MongoClientOptions clientOptions) {
            return new MongoClient(serverAdresses, credentials, clientOptions);
        }
    };

    protected void setMongoClientBuilderFactory(MongoClientBuilderFactory mongoClientBuilderFactory) {
        this.builderFactory = mongoClientBuilderFactory;
    }

    protected void setMongoClientFactory(MongoClientFactory mongoClientFactory) {
        this.clientFactory = mongoClientFactory;
    }

    protected void setDefaultMongoDBTilesetBase(DefaultMongoDBTilesetBase<?, ?> defaultMongoDBTilesetBase) {
        this.tilesetBase = defaultMongoDBTilesetBase;
    }

    public MongoClient initMongoClient(MongoDBTilesourceInfo tilesourceInfo) {
        return initMongoClient(tilesourceInfo, DEFAULT_MAX_WAIT_TIME,
                DEFAULT_CONNECT_TIMEOUT, DEFAULT_SERVER_SELECTION_TIMEOUT);
    }

    /**
     * The split uses the last colon, so "db1.local:27017" gives host "db1.local" and port 27017. A
     * missing colon, a blank part or a non-numeric port, such as " 27017" with a leading space
     * (only the host is trimmed), logs at debug level and returns null with no client built.
     */
    public MongoClient initMongoClient(MongoDBTilesourceInfo tilesourceInfo, int max_waittime,
            int connect_timeout, int serverSelection_Timeout) {
        String[] serverAdresses = tilesourceInfo.serverAdresses;
        List<ServerAddress> addressesList = new ArrayList<ServerAddress>();

        for (String serverAdress : serverAdresses) {
            int hostPortSeparator = serverAdress.lastIndexOf(HOST_PORT_SEPARATOR);
            if (hostPortSeparator < 0) {
                logger.debug("MongoDb serverAdress : does not only contains host and port");
                return null;
            }
            String host = serverAdress.substring(0, hostPortSeparator);
            String port = serverAdress.substring(hostPortSeparator + 1, serverAdress.length());

            if (StringUtils.isBlank(host) || StringUtils.isBlank(port)) {
                logger.debug("MongoDb serverAdress : does not only contains host and port");
                return null;
            }

            int portNumber = -1;
            try {
                portNumber = Integer.parseInt(port);
            } catch (NumberFormatException e) {
                logger.debug("MongoDb serverAdress : whose port can not be formated a number");
                return null;
            }

            ServerAddress serverAddress = new ServerAddress(host.trim(), portNumber);
            addressesList.add(serverAddress);
        }

        // The three timeout values are set on a builder from the replaceable builder factory.
        MongoClientOptions options = builderFactory.builder().maxWaitTime(max_waittime).connectTimeout(
                connect_timeout).serverSelectionTimeout(serverSelection_Timeout).build();

        List<MongoCredential> credentials = new ArrayList<MongoCredential>();
        // A credential is added only when a username is set; a null password becomes an empty char
        // array.
        if (StringUtils.isNotBlank(tilesourceInfo.username)) {
            credentials.add(MongoCredential
                    .createCredential(tilesourceInfo.username, getDBName(tilesourceInfo), tilesourceInfo.password ==
                            null ? new char[0] : tilesourceInfo.password.toCharArray()));
        }

        MongoClient mongoClient = clientFactory.newInstance(addressesList, credentials, options);
        // ACKNOWLEDGED makes each write wait for the server to confirm it.
        mongoClient.setWriteConcern(WriteConcern.ACKNOWLEDGED);
        return mongoClient;
    }

    /**
     * A blank or null database name falls back to "smtiles".
     */
    public static String getDBName(MongoDBTilesourceInfo tilesourceInfo) {
        if (StringUtils.isNotBlank(tilesourceInfo.database)) {
            return tilesourceInfo.database;
        } else {
            return DEFAULT_DB_NAME;
        }
    }

    public Tileset newInstanceAndInit(MetaData metaData, DB db, DBCollection metaDataCollection) {
        return MongoDBTilesetFactory.newInstanceAndInit(metaData, db, metaDataCollection);
    }

    public DBCollection createTilesCollection(DB db, String tilesetName) {
        return tilesetBase.createTilesCollection(db, tilesetName);
    }

    public DBCollection createImagesCollection(DB db, String tilesetName) {
        return tilesetBase.createImagesCollection(db, tilesetName);
    }

    public GridFS createGridFS(DB db) {
        return new GridFS(db);
    }

    public Tileset newInstanceTileset(String tilesetName, DBCollection metaDataCollection) {
        return MongoDBTilesetFactory.newInstance(tilesetName, metaDataCollection);
    }

    public TileVersion createTileVersion(String tilesetId, Object tilesetName, VersionUpdate versionUpdate) {
        return tilesetBase.createTileVersion(tilesetId, null, versionUpdate);
    }

    /**
     * Factory seams through which client construction can be replaced via the setters above.
     */
    interface MongoClientFactory {
        MongoClient newInstance(List<ServerAddress> serverAdresses, List<MongoCredential> credentials,
                MongoClientOptions clientOptions);
    }

    interface MongoClientBuilderFactory {
        MongoClientOptions.Builder builder();
    }
}
