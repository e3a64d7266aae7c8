/*
 * Returns sample rows of a CSV dataset held by the big-data file share manager, which the
 * constructor fetches from the data store server. The item name selects the dataset and the
 * storage id selects the data file.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.datacatalog.datastoreserver.BigDataFileShareManager;
import com.torrerio.services.components.commontypes.CSVDatasetInfoAndSimpleData;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class CSVSimpleDataResource extends ManagerResourceBase {
    private BigDataFileShareManager bigDataFileShareManager;

    public CSVSimpleDataResource(Context context, Request request, Response response) {
        super(context, request, response);
        this.setSupportedOperations(this.util.supportedOperations("GET", "HEAD"));
        this.bigDataFileShareManager = this.util.getDataStoreServer().getBigDataFileShareManager();
    }

    @Override
    public final Object getResourceContent() {
        String datasetName = this.getItemName();
        String datafileName = this.getStorageID();
        CSVDatasetInfoAndSimpleData csvSimpleData = this.bigDataFileShareManager.getCSVDatasetInfoAndSimpleData(datafileName, datasetName);
        // Both a missing result and a missing simpledata array produce an empty String array, so
        // clients never receive null.
        return csvSimpleData == null ? new String[0] : (csvSimpleData.simpledata == null ? new String[0] : csvSimpleData.simpledata);
    }
}
