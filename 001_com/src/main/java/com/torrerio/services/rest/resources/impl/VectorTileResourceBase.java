/*
 * Common base for the vector tile resources. It holds the map component and map name given by the
 * router, and forwards the shared GET to the subclass's doGetResourceContent. It also offers two
 * ways to pick a map component from the interface context: by map name or at random.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.GeometryServiceResource;
import com.torrerio.services.rest.resources.JaxrsResourceBase;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.RandomUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;

/**
 * 矢量瓦片资源基类
 */
public abstract class VectorTileResourceBase extends JaxrsResourceBase {
    protected static final ResourceManager resource = new ResourceManager(GeometryServiceResource.class);
    protected static final LocLogger logger = LogUtil.getLocLogger(VectorTileResourceBase.class, resource);
    protected String mapName;
    protected Map map;
    private InterfaceContext interfaceContext;

    public VectorTileResourceBase(InterfaceContext interfaceContext, Map map, String mapName) {
        this.mapName = mapName;
        this.map = map;
        this.interfaceContext = interfaceContext;
    }

    @GET
    public Object getResourceContent(@Context HttpServletRequest request,
            @Context HttpServletResponse response) {
        // Subclasses may declare their own annotated GET methods as well; this one only delegates.
        return doGetResourceContent(request, response);
    }

    /**
     * 由子类实现，返回资源内容。
     */
    protected abstract Object doGetResourceContent(HttpServletRequest request,
            HttpServletResponse response);

    /**
     * Returns the first component whose map names include mapName. Returns null when none matches
     * or when the name is null, empty or whitespace.
     */
    protected Map getMapService(String mapName) {
        Map validMapService;
        if (StringUtils.isBlank(mapName)) {
            return null;
        }

        validMapService = null;
        for (Map service : getMapComponents()) {
            if (service.getMapNames().contains(mapName)) {
                validMapService = service;
                break;
            }
        }
        return validMapService;
    }

    protected Map getMapService() {
        Map validMapService;
        List<Map> mapServices = getMapComponents();

        if (mapServices == null || mapServices.isEmpty()) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "No valid geometryService!");
        }

        int validGeometryServiceCount = mapServices.size();
        // A single component is used directly. With several, one is chosen uniformly at random per
        // call, since nextInt excludes its upper bound; three components give index 0, 1 or 2. A
        // null or empty list gives 400 Bad Request.
        if (validGeometryServiceCount == 1) {
            validMapService = mapServices.get(0);
        } else {
            // 随机选择一个地图服务
            int index = RandomUtils.nextInt(0, validGeometryServiceCount);
            validMapService = mapServices.get(index);
        }

        return validMapService;

    }

    private List<Map> getMapComponents() {
        return interfaceContext.getComponents(Map.class);
    }

}
