/*
 * Serves the spatiotemporal part of a data catalog: one GET lists the names and child URLs of each
 * dataset of the spatiotemporal store type, and a GET with a dataset name returns that dataset's
 * info or 404. The catalog is supplied by whoever creates the resource and is only read here.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.server.config.Named;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;

public class SpatiotemporalDatasetsResource extends JaxrsResourceBase {
    private DataCatalog catalog;

    public SpatiotemporalDatasetsResource(DataCatalog datastore) {
        catalog = datastore;
    }

    @Template(name = "realtimedatasets.ftl")
    @GET
    public Object datasets(@Context final HttpServletRequest request) {
        // Entries are cast to DatasetInfo, so the catalog must return DatasetInfo instances for
        // this store type.
        List<? extends Named> datasetsInfo = catalog.getDatasetInfos(DataStoreType.SPATIOTEMPORAL);
        List<String> dataseturls = new ArrayList<String>();
        List<String> datasetNames = new ArrayList<String>();
        String url = getResourceURL(request);
        DatasetsContent datasetsContent = new DatasetsContent();
        // With a null or empty list both lists stay empty and datasetCount is left at its default.
        if (datasetsInfo != null && datasetsInfo.size() > 0) {
            for (int i = 0; i < datasetsInfo.size(); i++) {
                DatasetInfo datasetInfo = (DatasetInfo) datasetsInfo.get(i);
                dataseturls.add(url + datasetInfo.name);
                datasetNames.add(datasetsInfo.get(i).name);
            }
            datasetsContent.datasetCount = datasetsInfo.size();
        }
        datasetsContent.childUriList = dataseturls;
        datasetsContent.datasetNames = datasetNames;
        // Both lists are sorted on their own; since every URL is the same prefix plus a name, the
        // two sorted orders still line up, e.g. names [b, a] give [a, b] and [url+a, url+b].
        Collections.sort(datasetsContent.childUriList);
        Collections.sort(datasetsContent.datasetNames);
        return datasetsContent;
    }

    @Path("/{datasetName}")
    @GET
    @Template(name = "bigdatadataset.ftl")
    public Object datasetInfo(@Context final HttpServletRequest request, @PathParam("datasetName") String datasetName) {
        DatasetContent datasetContent = new DatasetContent();
        Named datasetInfo = catalog.getDatasetInfo(DataStoreType.SPATIOTEMPORAL, datasetName);
        if (datasetInfo == null) {
            // Answers 404 with the requested name followed by the fixed message text.
            throw new HttpException(404, datasetName + "" + "  dataset not exist!");
        }
        datasetContent.datasetInfo = (DatasetInfo) datasetInfo;
        return datasetContent;
    }

    public boolean isVector(DatasetType datasetType) {
        // True only for the twelve listed types; false for any other type and for null.
        boolean returnValue = false;
        if (ArrayUtils.contains(new DatasetType[]{DatasetType.POINT, DatasetType.LINE, DatasetType.REGION,
                DatasetType.TEXT, DatasetType.NETWORK, DatasetType.LINEM, DatasetType.CAD, DatasetType.TABULAR,
                DatasetType.POINTEPS, DatasetType.LINEEPS, DatasetType.REGIONEPS, DatasetType.TEXTEPS}, datasetType)) {
            returnValue = true;
        }
        return returnValue;
    }
}
