/*
 * Restlet resource for a single dataset under a storage root, with GET, PUT and DELETE. GET looks
 * the dataset up in the big-data file-share manager first, falls back to the spatial data-source
 * manager, and returns a bare Object when neither has it. DELETE and PUT act only on the
 * file-share manager. Both managers are fetched once from the data store server in the
 * constructor.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.datacatalog.datastoreserver.SpatialDataSourceManager;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class BigDataFileShareDatasetResource extends ManagerResourceBase{
    private BigDataFileShareManager bigDataFileShareManager;
    private SpatialDataSourceManager spatialDataSourceManager;
    public BigDataFileShareDatasetResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("DELETE", "GET", "HEAD", "PUT"));
        bigDataFileShareManager = util.getDataStoreServer().getBigDataFileShareManager();
        spatialDataSourceManager = util.getDataStoreServer().getSpatialDataSourceManager();
    }

    @Override
    public final Object getResourceContent() {
        String dataSetName = getItemName();
        String dsrootURI = getStorageID();
        // Each manager's getDataset may run twice, once for the null test and once for the
        // returned value.
        return bigDataFileShareManager.getDataset(dsrootURI, dataSetName) == null ?
                ( spatialDataSourceManager.getDataset(dsrootURI, dataSetName) == null ? new Object() :spatialDataSourceManager.getDataset(dsrootURI, dataSetName) ) :bigDataFileShareManager.getDataset(dsrootURI, dataSetName);
    }

    @Override
    public void doDelete() {
        String dsrootURI = getStorageID();
        String itemName = getItemName();
        // Only the file-share manager is asked to delete, even when GET resolved the dataset
        // through the spatial manager.
        bigDataFileShareManager.deleteDataSetInfo(dsrootURI, itemName);
    }

    @Override
    public Object getRequestEntityObject() {
        return getRequestEntityObject(BigDataFileShareDatasetInfo.class);
    }

    public void checkRequestEntityObjectValid(Object obj) {
        BigDataFileShareDatasetInfo datasetInfo = (BigDataFileShareDatasetInfo) obj;
        if (StringUtils.isEmpty(datasetInfo.name)) {
            // An empty or null name is rejected with an IllegalStateException that carries no
            // message.
            throw new IllegalStateException();
        }
    }

    @Override
    public void update(Object entity) {
        String dsrootURI = getStorageID();
        BigDataFileShareDatasetInfo fileInfo = (BigDataFileShareDatasetInfo) entity;
        // The storage ID from the URL picks the root, while the entity supplies the dataset info
        // itself.
        bigDataFileShareManager.updataDatasetInfo(dsrootURI,fileInfo);
    }
}
