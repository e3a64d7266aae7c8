/*
 * Publishes a spatial analysis entry point over JAX-RS. The root lists one child,
 * "spatialanalyst", which in turn lists "datasets" and "geometry", and sub-resource locators hand
 * requests on to per-dataset and geometry resources. Datasets are addressed by keys of the form
 * dataset@datasource, built by walking each SpatialAnalyst component from the shared interface
 * context, then its datasources, then their datasets. A key path segment can also be a plain
 * number, taken as a position in the de-duplicated key list. Every lookup queries the components
 * again, so only the interface context captured at construction is kept between calls.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.DatasetResourceContent;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.ResourceManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

@Path("/")
@Component(interfaceClass = SpatialAnalyst.class)
public class SpatialAnalystRoot extends JaxrsResourceBase {
    /**
     * Static cal10n logging chain; the logger built from it is used only for duplicate-dataset
     * messages.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(SpatialAnalystRoot.class);
    /**
     * Message bundle for the localized error and log texts keyed by SpatialAnalystRestResource
     * constants.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.SpatialAnalystRestResource");

    /**
     * Captured once in the constructor and shared by every lookup and by the geometry
     * sub-resource.
     */
    private InterfaceContext interfaceContext;

    public SpatialAnalystRoot(@Context ServletConfig config) {
        // The servlet config is handed to the base class before getInterfaceContext is called, so
        // the context is read with the config in place.
        setServletConfig(config);
        this.interfaceContext = getInterfaceContext();
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object getContent(@Context HttpServletRequest request) {
        String href = request.getRequestURL().toString();
        if (!href.endsWith("/")) {
            href += "/";
        }
        String datasourcesHref = href + "spatialanalyst";

        List<ChildResourceInfo> infos = new ArrayList<ChildResourceInfo>();
        ChildResourceInfo dataInfo = new ChildResourceInfo();
        dataInfo.name = "spatialanalyst";
        dataInfo.path = datasourcesHref;
        dataInfo.resourceConfigID = "spatialanalyst";
        infos.add(dataInfo);
        return infos;
    }

    @GET
    @Path("spatialanalyst")
    @Template(name = "spatialAnalyst.ftl")
    public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest request) {
        // A slash is appended unconditionally here, so the links are the request URL plus
        // "/datasets" and plus "/geometry".
        String href = request.getRequestURL().toString() + '/';
        List<ChildResourceInfo> children = new ArrayList<ChildResourceInfo>();

        ChildResourceInfo datasetsInfo = new ChildResourceInfo();
        datasetsInfo.name = "datasets";
        datasetsInfo.path = href + "datasets";
        children.add(datasetsInfo);

        ChildResourceInfo geometryInfo = new ChildResourceInfo();
        geometryInfo.name = "geometry";
        geometryInfo.path=  href + "geometry";
        children.add(geometryInfo);

        return children;
    }

    /*
     * GET /spatialanalyst/datasets
     */
    @Path("spatialanalyst/datasets")
    @Template(name = "spatialDatasets.ftl")
    @GET
    public List<DatasetResourceContent> getDatasets(@Context HttpServletRequest request) {
        // Lists one entry per distinct dataset key across all analysts: the first analyst offering
        // a key with child resources wins, later copies are only logged as warnings, and keys
        // whose resource has no children or cannot be built are left out.
        String href = request.getRequestURL().toString() + '/';
        List<DatasetResourceContent> datasets = new ArrayList<DatasetResourceContent>();
        // Keys already listed; a key is recorded only when its entry is actually added, so an
        // earlier childless copy does not block a later copy that has children.
        List<String> datasetNames = new ArrayList<String>();
        List<SpatialAnalyst> spatialAnalysts = getAnalysts();
        for (SpatialAnalyst spatialAnalyst : spatialAnalysts) {
            List<String> datasetKeys = getDatasetKeys(spatialAnalyst);
            for (String datasetKey : datasetKeys) {
                String urlEncodedKey = null;
                try {
                    // URLEncoder form-encodes spaces as '+', which is swapped for %20 so the key
                    // works as a path segment, e.g. "road line@World" becomes
                    // "road%20line%40World".
                    urlEncodedKey = URLEncoder.encode(datasetKey, "utf-8");
                    urlEncodedKey = StringUtils.replace(urlEncodedKey, "+", "%20");
                } catch (UnsupportedEncodingException e) {
                    // If the charset lookup fails the raw key is used in the links instead.
                    urlEncodedKey = datasetKey;
                }
                // Keys come from getDatasetKeys and so always hold an '@'; the split is at the
                // first one, e.g. "roads@World" gives dataset "roads" and datasource "World".
                int dsPosition = datasetKey.indexOf('@');
                String datasourceName = datasetKey.substring(dsPosition + 1);
                String datasetName = datasetKey.substring(0, dsPosition);
                String datasetHref = href + urlEncodedKey + '/';
                SpatialAnalystDatasetResource datasetResource = null;
                try {
                    // Datasets the resource rejects with IllegalArgumentException are skipped
                    // without a log entry.
                    datasetResource = new SpatialAnalystDatasetResource(spatialAnalyst, datasourceName, datasetName);
                } catch (IllegalArgumentException e) {
                    continue;
                }
                // The content's child links are built from the key URL with a trailing slash,
                // while name and path are then overwritten with the raw key and the URL without
                // the slash.
                DatasetResourceContent result = datasetResource.getDatasetResourceContent(datasetHref);
                result.name = datasetKey;
                result.path = href + urlEncodedKey;
                if (!datasetNames.contains(datasetKey)) {
                    if (result.childResourceInfos != null && result.childResourceInfos.size() > 0) {
                        datasets.add(result);
                        datasetNames.add(datasetKey);
                    }
                } else {
                    logger.warn(resourceManager
                            .getMessage(SpatialAnalystRestResource.SPATIALANALYSTROOT_GETDATASETS_ADDTOLIST_DATASET_ALREADYEXIST,
                                    datasetKey));
                }
            }
        }
        return datasets;
    }

    private List<SpatialAnalyst> getAnalysts() {
        return this.interfaceContext.getComponents(SpatialAnalyst.class);
    }

    /**
     * Builds keys as dataset@datasource in datasource order, then dataset order; an analyst with
     * no datasources yields an empty list.
     */
    private List<String> getDatasetKeys(SpatialAnalyst spatialAnalyst) {
        List<String> datasetKeys = new ArrayList<String>();
        List<String> datasourceNames = spatialAnalyst.getDatasourceNames();
        for (String datasourceName : datasourceNames) {
            List<String> datasetNames = spatialAnalyst.getDatasetNames(datasourceName);
            for (String ds : datasetNames) {
                datasetKeys.add(ds + '@' + datasourceName);
            }
        }
        return datasetKeys;
    }

    /*
     * /spatialanalyst/datasets/{dataset}
     */
    @Path("spatialanalyst/datasets/{dataset}")
    public SpatialAnalystDatasetResource getDatasetResource(@PathParam("dataset") String datasetNameParam) {
        // Resolves a key or a numeric index to a dataset resource: an all-digit segment without
        // '@' is looked up by position in getAllDatasetKeys, e.g. with keys [a@ds1, b@ds1, c@ds2]
        // the segment "1" maps to b@ds1 and "5" gives 404. Positions count every distinct key,
        // including ones the listing leaves out.
        String datasetName = datasetNameParam;
        if (datasetName.indexOf('@') == -1 && datasetName.matches("\\d*")) {
            String preDatasetName = datasetName;
            datasetName = getDatasetNameByIndex(datasetName);
            if (datasetName == null) {
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                        resourceManager.getMessage(SpatialAnalystRestResource.SPATIALANALYSTROOT_GETDATASETRESOURCE_DATASET_NOT_EXIST,
                                preDatasetName));
            }
        }

        int dsPosition = datasetName.indexOf('@');

        // A non-numeric segment without '@' cannot name a datasource, so it is reported as not
        // found.
        if (dsPosition == -1) {
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND,
                    resourceManager.getMessage(SpatialAnalystRestResource.SPATIALANALYSTROOT_GETDATASETRESOURCE_DATASET_NOT_EXIST,
                            datasetName));
        }
        // 从dataset中获取datasetName和datasource的名字
        String datasourceName = datasetName.substring(dsPosition + 1);
        String pureDatasetName = datasetName.substring(0, dsPosition);
        // When several analysts hold the same key, the first one in component order serves it.
        SpatialAnalyst spatialAnalyst = findAnalyst(datasourceName, pureDatasetName);
        if (spatialAnalyst == null) {
            // An unknown key is reported here with IllegalArgumentException, not with
            // HttpException as in the checks above.
            throw new IllegalArgumentException(resourceManager.getMessage(
                    SpatialAnalystRestResource.SPATIALANALYSTROOT_GETDATASETRESOURCE_DATASET_NOT_EXIST, datasetName));
        }
        return new SpatialAnalystDatasetResource(spatialAnalyst, datasourceName, pureDatasetName);


    }

    /*
     * /spatialanalyst/geometry
     */
    @Path("spatialanalyst/geometry")
    public GeometrySpatialAnalystResource geometryBuffer() {
        // Sub-resource locator; the geometry resource receives the shared interface context rather
        // than a single analyst.
        return new GeometrySpatialAnalystResource(this.interfaceContext);
    }

    private SpatialAnalyst findAnalyst(String datasourceName, String datasetName) {
        // Returns the first analyst that lists both the datasource and the dataset in it, or null
        // when none does, including when no analysts are registered.
        List<SpatialAnalyst> spatialAnalysts = getAnalysts();
        SpatialAnalyst sa = null;
        for (SpatialAnalyst spatialAnalyst : spatialAnalysts) {
            if (spatialAnalyst.getDatasourceNames().contains(datasourceName)
                    && spatialAnalyst.getDatasetNames(datasourceName).contains(datasetName)) {
                sa = spatialAnalyst;
                break;
            }
        }
        return sa;
    }

    private String getDatasetNameByIndex(String idstr) {
        // The caller passes only digit strings; the sign check and the size check together keep
        // get() inside the list.
        int id = Integer.parseInt(idstr);
        if (id > -1) {
            List<String> datasetKeys = getAllDatasetKeys();
            if (id < datasetKeys.size()) {
                return datasetKeys.get(id);
            }
        }
        return null;
    }

    private List<String> getAllDatasetKeys() {
        // Same walk as getDatasets without building resources: keeps first-seen order and drops
        // repeated keys, logging them at debug level instead of warn.
        List<String> datasetNames = new ArrayList<String>();
        List<SpatialAnalyst> spatialAnalysts = getAnalysts();
        for (SpatialAnalyst spatialAnalyst : spatialAnalysts) {
            List<String> datasetKeys = getDatasetKeys(spatialAnalyst);
            for (String datasetKey : datasetKeys) {
                if (!datasetNames.contains(datasetKey)) {
                    datasetNames.add(datasetKey);
                } else {
                    logger.debug(resourceManager
                            .getMessage(SpatialAnalystRestResource.SPATIALANALYSTROOT_GETDATASETS_ADDTOLIST_DATASET_ALREADYEXIST,
                                    datasetKey));
                }
            }
        }
        return datasetNames;
    }

}
