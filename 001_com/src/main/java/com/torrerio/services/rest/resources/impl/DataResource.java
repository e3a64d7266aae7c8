/*
 * Serves a data catalog node that lists two fixed children, "datasources" as a catalog list and
 * "featureResults" as an arithmetic result set, both under the current remaining URL. The
 * constructor fails with IllegalStateException unless DataUtil finds at least one Data component,
 * so the node always has data behind it. Existence is always reported as true and no extra child
 * mappings are added.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

@Component(interfaceClass = Data.class)
public class DataResource extends CatalogListResourceBase {
    private DataUtil dataUtil;
    private List<Data> dataComponents = new ArrayList<Data>();
    private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

    public DataResource(Context context, Request request, Response response) {
        super(context, request, response);
        dataUtil = new DataUtil(this);
        // This replaces the field's initial empty list. A null or empty answer stops construction
        // with the shared localized message.
        dataComponents = dataUtil.getDataComponents();
        if (dataComponents == null || dataComponents.size() == 0) {
            throw new IllegalStateException(resourceManager.getMessage(DataRestResource.DATARESOURCE_CONSTRUCTOR_DATACOMPONENT_NULL));
        }
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Map<String, String> createExtraChildResourceTypeMapping() {
        return new HashMap<String, String>();
    }

    public List<ChildResourceInfo> getChildResourceInfos() {
        List<ChildResourceInfo> dataCatalogChild = new ArrayList<ChildResourceInfo>();

        try {
            ChildResourceInfo childDatasources = new ChildResourceInfo();
            childDatasources.name = "datasources";
            // Example: with remaining URL "/data" the paths become "/data/datasources" and
            // "/data/featureResults".
            childDatasources.path = getRemainingURL() + "/datasources";
            childDatasources.resourceConfigID = "datasources";
            childDatasources.resourceType = ResourceType.CatalogList;
            // Each child reuses the supported media types of this resource's own config.
            childDatasources.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig());
            dataCatalogChild.add(childDatasources);
            ChildResourceInfo childFeatureResults = new ChildResourceInfo();
            childFeatureResults.name = "featureResults";
            childFeatureResults.path = getRemainingURL() + "/featureResults";
            childFeatureResults.resourceConfigID = "featureResults";
            childFeatureResults.resourceType = ResourceType.ArithResultSetResource;
            childFeatureResults.supportedMediaTypes = getSupportedMediaTypes(getResourceConfig());
            dataCatalogChild.add(childFeatureResults);
            return dataCatalogChild;
        } catch (InvalidLicenseException ex) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, ex.getMessage(), ex);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }

    }
}
