/*
 * Serves one data store identified by the datastoreID route attribute, taking the text before its
 * first dot as the ID. The constructor looks the ID up once, trying the big data file share, ML
 * model and spatial data source managers in that order and falling back to tile storage. It caches
 * whichever object answers first, and a GET returns that object. A PUT is accepted only when that
 * object is a big data file share, and then replaces its CSV metadata. A DELETE removes the
 * storage setting and unregisters the ID from every manager that exists.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.datacatalog.datastoreserver.DataCatalogServer;
import com.torrerio.datacatalog.datastoreserver.MLModelManager;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.SpatialDataStoreInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.tilesource.TileSourceContainer;
import com.torrerio.services.tilesource.TileSourceInfo;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class DatastoreResource extends ManagerResourceBase {

    /**
     * Request attribute key holding the raw data store ID, possibly with an extension.
     */
    protected static final Object ATTR_NAME_DATASTORE = "datastoreID";

    private TileSourceContainer tileSourceContainer;

    private BigDataFileShareManager bigDataFileShareManager;

    private SpatialDataSourceManager spatialDataSourceManager;

    private MLModelManager mlModelManager;

    private String datastoreId;

    /**
     * Set once in the constructor; its runtime type decides what getRequestEntityObject accepts.
     */
    private Object datastoreInfo;

    public DatastoreResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(util.supportedOperations("DELETE", "PUT", "GET", "HEAD"));
        this.tileSourceContainer = util.getTileSourceContainer();
        DataCatalogServer dataCatalogServer = util.getDataStoreServer();
        // Without a data catalog server the three managers stay null and only tile storage is
        // consulted.
        if (null != dataCatalogServer) {
            bigDataFileShareManager = dataCatalogServer.getBigDataFileShareManager();
            spatialDataSourceManager = dataCatalogServer.getSpatialDataSourceManager();
            mlModelManager = dataCatalogServer.getMLModelManager();
        }
        // The ID must be read before buildBaseVariableMap, which looks it up in each manager.
        datastoreId = getDatastoreId();
        datastoreInfo = buildBaseVariableMap();
    }

    private Object buildBaseVariableMap() {
        if (bigDataFileShareManager != null) {
            BigDataFileShareInfo bigDataFileShareInfo = bigDataFileShareManager.getBigDataFileShareInfo(datastoreId);
            if (bigDataFileShareInfo != null && bigDataFileShareInfo instanceof BigDataFileShareInfo) {
                return bigDataFileShareInfo;
            }
        }
        if (mlModelManager != null) {
            MLModelFileShareInfo mlModelInfo = mlModelManager.getMLModelInfo(datastoreId);
            if (mlModelInfo != null && mlModelInfo instanceof MLModelFileShareInfo) {
                return mlModelInfo;
            }
        }
        if (spatialDataSourceManager != null) {
            SpatialDataStoreInfo spatialDataStoreInfo = spatialDataSourceManager.getSpatialDataStoreInfo(datastoreId);
            if (spatialDataStoreInfo != null) {
                return spatialDataStoreInfo;
            }
        }
        // Tile storage is the last resort for an ID that no manager claims.
        return util.getTileStorageInfo(tileSourceContainer, datastoreId, this);
    }

    @Override
    public final Object getResourceContent() {
        return datastoreInfo;
    }

    @Override
    public Object getRequestEntityObject() {
        // For any other kind of store, a PUT body is refused with 405 before it is parsed.
        if (datastoreInfo instanceof BigDataFileShareInfo) {
            return getRequestEntityObject(BigDataFileShareInfo.class);
        }
        throw new HttpException(405, "only BigDataFileShareInfo can be updated");
    }

    public void checkRequestEntityObjectValid(Object requestEntityObject) {
        if (requestEntityObject == null) {
            throw new HttpException(400, "BigDataFileShareInfo can not be empty!");
        }
    }

    @Override
    public void update(Object object) {
        // This cast relies on getRequestEntityObject parsing the body only as
        // BigDataFileShareInfo. Of that body, only commonsCSVMetaData is applied.
        BigDataFileShareInfo bigDataFileShareInfo = (BigDataFileShareInfo) object;
        bigDataFileShareManager.setBigDataFileShareMetaData(datastoreId, bigDataFileShareInfo.commonsCSVMetaData);
    }

    @Override
    public void doDelete() {
        // The storage setting is removed first, then the ID is unregistered from every available
        // manager whatever its type; managers are null when no data catalog server exists.
        util.getConfiguration().removeStorageSetting(datastoreId);
        if (this.bigDataFileShareManager != null) {
            this.bigDataFileShareManager.unRegisterBigDataFileShare(datastoreId);
        }
        if (this.spatialDataSourceManager != null) {
            this.spatialDataSourceManager.unRegisterSpatialDataSource(datastoreId);
        }
        if (this.mlModelManager != null) {
            this.mlModelManager.deleteMLModelInfo(datastoreId);
        }
    }

    private String getDatastoreId() {
        String result = (String) getRequest().getAttributes().get(ATTR_NAME_DATASTORE);
        // Cuts at the first dot, so store1.json and store1.v2.json both give store1.
        int index = result.indexOf('.');
        if (index != -1) {
            result = result.substring(0, index);
        }
        return result;
    }

    @Override
    public Map<String, Object> getCustomVariableMap() {
        // Re-derives the ID from the request and adds its tile source info, converted to JSON,
        // under the key tileSourceInfo.
        TileSourceInfo tileSourceInfo = tileSourceContainer.getTileSourceInfo(getDatastoreId());
        Map<String, Object> map = super.getCustomVariableMap();
        map.put("tileSourceInfo", JsonConverter.toJson(tileSourceInfo));
        return map;
    }

}
