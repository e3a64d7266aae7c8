/*
 * Lists the available 3D datasets as a catalog. createExtraChildResourceTypeMapping asks the
 * Realspace component for every RealspaceDataInfo and maps each data name to the child resource
 * type "map3DData". Through SortedCatalog, the resource asks for its children to be sorted, and
 * the order comes from Map3DRestUtil.getSupportedDataNames. Existence depends only on the
 * component being available.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceDataInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.SortedCatalog;
import com.torrerio.services.rest.resources.CatalogListResourceBase;
import com.torrerio.services.rest.util.Map3DRestUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 对应数据集的Resource
 */
public class Map3DDatasetsResource extends CatalogListResourceBase implements SortedCatalog {
    ////////////////////////
    // 静态字段
    ////////////////////////

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = locLoggerFactory.getLocLogger(Map3DDatasetsResource.class);

    private ResourceManager resourceManager = new ResourceManager("resource/RealspaceResources");

    ////////////////////////
    // 字段
    ////////////////////////

    private Realspace realspace;
    /**
     * Built in the constructor from this resource; it supplies both the component and the sorted
     * name list.
     */
    private Map3DRestUtil restUtil;


    ////////////////////////
    // 构造函数
    ////////////////////////

    public Map3DDatasetsResource(Context context, Request request, Response response) {
        super(context, request, response);
        restUtil = new Map3DRestUtil(this);
        realspace = restUtil.getRealspaceComponent();
    }

    @Override
    protected Map<String, String> createExtraChildResourceTypeMapping() {
        // A LinkedHashMap keeps entries in the order the component returns them. A repeated name
        // keeps its first position and keeps the same type value.
        Map<String, String> childResourceTypeMap = new LinkedHashMap<>();

        List<RealspaceDataInfo> dataInfos = null;
        try {
            // A component failure while listing children is reported as 503.
            dataInfos = realspace.getDataInfos();
        } catch (Exception e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        }
        if (dataInfos != null) {
            for (RealspaceDataInfo info : dataInfos) {
                if (info != null) {
                    // Null entries are skipped, and every dataset is given the same child type,
                    // whatever its kind.
                    childResourceTypeMap.put(info.dataName, "map3DData");
                }
            }
        }
        return childResourceTypeMap;
    }

    @Override
    public boolean isResourceExist() {
        if (realspace == null) {
            logger.warn(resourceManager.getMessage("realspaceComponent.notInited"));
            return false;
        }
        // Once the component exists the catalog exists, even if it has no datasets.
        return true;
    }

    @Override
    public boolean isSortChildResourceInfos() {
        return true;
    }

    @Override
    public List<String> getSortedNames() {
        // The order is delegated to restUtil, so names it does not return are not placed by it.
        return restUtil.getSupportedDataNames();
    }
}
