/*
 * Root JAX-RS resource for the vector tile API. It returns a catalog entry at the root and
 * dispatches sub-paths under v1/vectortile/maps/{mapName} to per-map resources for info, style,
 * sprites, fonts and tiles. Each per-map resource is built with the map component that lists the
 * requested map name, and an unknown name fails before the resource is created. The interface
 * context is read once in the constructor, right after the servlet config is set, because the
 * lookup relies on that config.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.Map;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.compress.utils.Lists;
import org.apache.commons.lang3.StringUtils;

/**
 * vector tile service处理根root
 */
@Path("/")
@Component(interfaceClass = Map.class)
public class VectorTileServiceResourceRoot extends JaxrsResourceBase {
    private static final String apiVersion = "v1";
    static final String vectorTileResourceName = "vectortile";
    static final String pathSeparator = "/";
    /**
     * Stored as the URL template when a page resource class is first registered.
     */
    private static final String mapPathTemplate = "//v1/vectortile/maps/{mapName}";
    protected InterfaceContext interfaceContext;

    public VectorTileServiceResourceRoot(@Context ServletConfig servletConfig) {
        setServletConfig(servletConfig);
        this.interfaceContext = getInterfaceContext();
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object geometry(@Context HttpServletRequest request) {
        return buildCatalogInfo(request);
    }

    private Object buildCatalogInfo(HttpServletRequest request) {
        String rootUrl = request.getRequestURL().toString();
        if (!rootUrl.endsWith("/")) {
            rootUrl += "/";
        }

        String thisResourceUrl = rootUrl + apiVersion + "/" + vectorTileResourceName;
        List<ChildResourceInfo> resourceInfoList = Lists.newArrayList();
        ChildResourceInfo resourceInfo = new ChildResourceInfo();
        resourceInfo.name = vectorTileResourceName;
        resourceInfo.path = thisResourceUrl;
        resourceInfo.resourceConfigID = vectorTileResourceName;
        resourceInfo.resourceType = ResourceType.CatalogList;
        resourceInfoList.add(resourceInfo);

        return resourceInfoList;
    }

    /**
     * Sub-resource locator for the map list; no map lookup happens here.
     */
    @Path(apiVersion + pathSeparator + vectorTileResourceName)
    public VectorTileMapsResource maps(@Context HttpServletRequest request) {
        return new VectorTileMapsResource(interfaceContext);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}")
    public JaxrsResourceBase info(@Context HttpServletRequest request,
            @Context HttpServletResponse response, @PathParam("mapName") String requestMapName) {
        // A page resource is chosen only when the Accept header is exactly text/html and a
        // urlPostfix attribute is set. ol3 and mbgl (in any case) get their own format pages, and
        // any other postfix gets the generic child page. In every other case, including text/html
        // without a postfix, the map info resource is returned.
        JaxrsResourceBase jaxrsResource = null;
        String fmt = request.getHeader("Accept");
        if ("text/html".equals(fmt)) {
            String urlPostfix = (String) request.getAttribute("urlPostfix");
            if (StringUtils.isNotBlank(urlPostfix)) {
                if (urlPostfix.equalsIgnoreCase("ol3")) {
                    // Each page class is registered in the servlet's resource config list before
                    // an instance is created.
                    registerResourceConfig(VectorTileOL3FormatResource.class, mapPathTemplate);
                    jaxrsResource = new VectorTileOL3FormatResource(getMapService(requestMapName), requestMapName);
                } else if (urlPostfix.equalsIgnoreCase("mbgl")) {
                    registerResourceConfig(VectorTileMapBoxFormatResource.class, mapPathTemplate);
                    jaxrsResource =
                            new VectorTileMapBoxFormatResource(getMapService(requestMapName), requestMapName);
                } else {
                    registerResourceConfig(VectorTileChildResource.class, mapPathTemplate);
                    jaxrsResource = new VectorTileChildResource(getMapService(requestMapName), requestMapName);
                }
            }
        }

        if (jaxrsResource == null) {
            jaxrsResource = new VectorTileInfoResource(getMapService(requestMapName), requestMapName);
        }

        return jaxrsResource;
    }

    /**
     * Looks up the resource config list stored in the servlet context under the servlet name
     * followed by resourceConfigList. It adds a config with the single given URL template for the
     * class unless one already exists, so repeated requests register it only once.
     */
    private void registerResourceConfig(Class cls, String urlPath) {
        ResourceConfigList resourceConfigList =
                (ResourceConfigList) getServletConfig().getServletContext()
                        .getAttribute(getServletConfig().getServletName() + "resourceConfigList");
        ResourceConfig r = resourceConfigList.findResourceConfigByClass(cls);
        if (r == null) {
            r = new ResourceConfig();
            List<String> urllist = Lists.newArrayList();
            urllist.add(urlPath);
            r.setUrlTemplates(urllist);
            r.setResourceImpl(cls.getName());
            resourceConfigList.add(r);
        }
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "style")
    public VectorTileStyleResource style(@PathParam("mapName") String requestMapName) {
        return new VectorTileStyleResource(getMapService(requestMapName), requestMapName);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "sprites")
    public VectorTileSpriteResource sprite(@PathParam("mapName") String requestMapName) {
        return new VectorTileSpriteResource(interfaceContext, getMapService(requestMapName), requestMapName);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "sprites" + "/{spriteName}")
    public VectorTileSpriteResource sprite(@PathParam("mapName") String requestMapName,
            @PathParam("spriteName") String spriteName) {
        return new VectorTileSpriteResource(interfaceContext, getMapService(requestMapName), requestMapName,
                spriteName);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "fonts")
    public VectorTileFontsResource font(@Context HttpServletRequest request,
            @Context HttpServletResponse response, @PathParam("mapName") String requestMapName) {
        return new VectorTileFontsResource(interfaceContext, getMapService(requestMapName), requestMapName);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + "/fonts/{fontstack}/{range}")
    public VectorTileFontsResource font(@PathParam("mapName") String requestMapName,
            @PathParam("fontstack") String fontstack, @PathParam("range") String range) {
        return new VectorTileFontsResource(interfaceContext, getMapService(requestMapName), requestMapName,
                fontstack, range);
    }


    /**
     * Tile resource without coordinates; level, row and column stay zero.
     */
    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "tiles")
    public VectorTileResource tile(@PathParam("mapName") String requestMapName) {
        return new VectorTileResource(interfaceContext, getMapService(requestMapName), requestMapName);
    }

    @Path(apiVersion + pathSeparator + vectorTileResourceName + pathSeparator + "maps" + pathSeparator
            + "{mapName}" + pathSeparator + "tiles/{level}/{row}/{column}")
    public VectorTileResource tile(@PathParam("mapName") String requestMapName,
            @PathParam("level") String level, @PathParam("row") String row,
            @PathParam("column") String column) {
        // Path segments are parsed with Long.valueOf, so a non-numeric segment throws
        // NumberFormatException before the tile resource exists.
        return new VectorTileResource(interfaceContext, getMapService(requestMapName), requestMapName,
                Long.valueOf(level), Long.valueOf(row), Long.valueOf(column));
    }


    /**
     * Unlike the base class version, a name that matches no component throws
     * IllegalArgumentException. A blank name still returns null, so the sub-resource receives a
     * null map.
     */
    protected Map getMapService(String mapName) {
        Map validMapService;

        if (StringUtils.isBlank(mapName)) {
            return null;
        }

        List<Map> mapServices = interfaceContext.getComponents(Map.class);
        validMapService = null;
        for (Map service : mapServices) {
            if (service.getMapNames().contains(mapName)) {
                validMapService = service;
                break;
            }
        }

        if (validMapService == null) {
            throw new IllegalArgumentException("地图" + mapName + "不存在，请检查地图名是否正确。");
        }

        return validMapService;
    }


}
