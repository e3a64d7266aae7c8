/*
 * Resolves, for each attachment or metadata resource, the datasource, dataset, data component and
 * feature ID the request targets. It keeps the component as an AttachmentAndMetadata only when it
 * implements that interface. Subclasses read these protected fields once this constructor has run.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.AttachmentAndMetadata;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.rest.util.DataUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * Attachments and Metadata Resource 的基类，获取一些基础的信息
 * 因为所有子类都会获得datasourceName等信息，所以在这里集合获取
 *
 */
public class AttachmentsAndMetadataResourceBase extends ResourceBaseAdapter {

    protected String datasourceName;
    protected String datasetName;
    protected Data dataComponent;
    /**
     * Field initializers run after super() returns, so dataUtil is ready when the constructor body
     * uses it.
     */
    protected DataUtil dataUtil = new DataUtil(this);
    protected int featureID;
    protected AttachmentAndMetadata attachmentsAndMetadatas;

    @Override
    public boolean isResourceExist() {
        // Null when the data component does not implement AttachmentAndMetadata, which makes the
        // resource report as missing.
        return attachmentsAndMetadatas != null;
    }

    /**
     * Accepts any entity; subclasses that need checks override it.
     */
    public void checkRequestEntityObjectValid(Object requestEntityObject) {
    }

    public AttachmentsAndMetadataResourceBase(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        if (getRequest().getAttributes().containsKey("featureIndex")) {
            DataUtil.FeatureIndexRelatedInfo featureIndexRelatedInfo = dataUtil.getFeatureIndexRelatedInfo();
            datasourceName = featureIndexRelatedInfo.datasourceName;
            datasetName = featureIndexRelatedInfo.datasetName;
            dataComponent = featureIndexRelatedInfo.dataComponent;
            if (featureIndexRelatedInfo.feature != null) {
                featureID = featureIndexRelatedInfo.feature.getID();
            } else {
                // A feature index that resolves to no feature leaves the ID at 0.
                featureID = 0;
            }

        } else {
            datasourceName = dataUtil.getDatasourceName(getRequest());
            this.dataComponent = dataUtil.getDataComponent(datasourceName);
            datasetName = dataUtil.getDatasetName(dataComponent, getRequest());
            featureID = dataUtil.getFeatureIdFromRequest();
        }
        if (dataComponent instanceof AttachmentAndMetadata) {
            attachmentsAndMetadatas = (AttachmentAndMetadata) dataComponent;
        }

    }
}
