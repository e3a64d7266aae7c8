/*
 * JAX-RS resource under /collections that exposes the image component's collections: a list, a
 * single collection, an OpenLayers browse page, statistics and a legend. JSON requests get STAC
 * collection specs, and other requests get resource info rendered through the named FreeMarker
 * templates. The image component, logger and message resource are inherited from
 * ImageServiceResourceBase. getCollection's HTML branch stores the collection id in an instance
 * field, and getCustomVariables reads it when the template is rendered, so that order of calls
 * matters.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.TileFormat;
import com.torrerio.services.components.TileSchema;
import com.torrerio.services.components.commontypes.ImageServiceParameter;
import com.torrerio.services.components.commontypes.RenderingRule;
import com.torrerio.services.resource.ImageServiceResource;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.restjsr.commontypes.ImageServiceResourceException;
import com.torrerio.services.stacapi.STACCollectionSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.validation.constraints.NotNull;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

/**
 * @description :该类提供数据影像集资源服务
 **/
@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceCollectionResource extends ImageServiceResourceBase {

    private static final String TILE = "tile";
    private static final String ITEMS = "items";
    private static final String LEGEND = "legend";
    private static final String STATISTICS = "statistics";
    private static final String TILE_INFO = "tileInfo";

    /**
     * Set only by the HTML branch of getCollection and read by getCustomVariables; it stays null
     * until that branch runs on this instance.
     */
    private String collectionName;
    /**
     * Child names shown on a collection's HTML page, filled once by the static block in the order
     * tile, items, statistics, legend, tileInfo.
     */
    private static final List<String> SUB_RESOURCE_NAMES = new ArrayList<>();

    static {
        SUB_RESOURCE_NAMES.add(TILE);
        SUB_RESOURCE_NAMES.add(ITEMS);
        SUB_RESOURCE_NAMES.add(STATISTICS);
        SUB_RESOURCE_NAMES.add(LEGEND);
        SUB_RESOURCE_NAMES.add(TILE_INFO);
    }

    ImageServiceCollectionResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 返回以集合形式组织的所有范围影像集资源信息
     *
     * @return 范围影像集资源信息集合
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Template(name = "imageServiceCollections.ftl")
    public Response getCollections(@Context HttpServletRequest request) {
        // Builds one STAC spec per collection name, using the request URL plus "/" plus the name
        // as its address, e.g. a request to .../collections gives .../collections/dem for "dem".
        // Names whose spec comes back null are left out of the list.
        if (isJsonRequest(request)) {
            List<String> names = image.getCollectionNames();
            List<STACCollectionSpec> collectionSpecs = new ArrayList<>();
            for (String name : names) {
                STACCollectionSpec collection = this.getCollection(request.getRequestURL().toString() + "/" + name, name);
                if (collection != null)
                    collectionSpecs.add(collection);
            }
            return Response.ok(collectionSpecs).build();
        } else {
            // Other requests get the generic listing, with each collection name as a child.
            List<String> childResourceNames =  image.getCollectionNames();
            return Response.ok(getRootResourceInfo(getResourceURL(request), childResourceNames)).build();
        }
    }

    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}")
    @Template(name = "imageServiceCollection.ftl")
    public Object getCollection(@Context HttpServletRequest request,
                                @PathParam("collectionId") String collectionId) {
        // Delegates to the two-string getCollection overload from the base class, passing the
        // request URL unchanged.
        if (isJsonRequest(request)) {
            return getCollection(request.getRequestURL().toString(), collectionId);
        } else {
            // Stores the id before the template is rendered. The HTML page lists the fixed
            // sub-resources and reads nothing from the collection itself.
            this.collectionName = collectionId;
            List<String> childResourceNames = SUB_RESOURCE_NAMES;
            return getRootResourceInfo(getResourceURL(request), childResourceNames);
        }
    }

    /**
     * Same path as getCollection, but chosen when the client accepts application/ol; it returns
     * the model for the OpenLayers viewer page.
     */
    @GET
    @Produces("application/ol")
    @Path("{collectionId}")
    @Template(name = "openlayers3ForImageService.ftl")
    public Object collectionBrowse(@Context HttpServletRequest request,
                               @PathParam("collectionId") String collectionId) {
        ImageServiceParameter currentMapStatus = getCurrentMapStatus(collectionId);
        Map<String, Object> root = new HashMap<>();
        try {
            ImageCollectionSetting collectionSetting = (ImageCollectionSetting)image.getCollectionConfig(collectionId);
            // Falls back to a new TileSchema when there are no settings or no schema, and to JPG
            // when the schema has no tile format.
            TileSchema tileSchema = (collectionSetting != null && collectionSetting.getTileSchema() != null) ? collectionSetting.getTileSchema() : new TileSchema();
            Map<String, Object> customVariables = getCustomVariableMap(currentMapStatus, tileSchema.getTileFormat() != null ? tileSchema.getTileFormat() : TileFormat.JPG, tileSchema.isTransparent());
            root.put("customVariables", customVariables);
        } catch (ImageException e) {
            // The failure is only logged. The response is still 200 with an empty root map, so the
            // page renders without customVariables.
            locLogger.error(resource.getMessage(ImageServiceResource.GETPROVIDER_FAIL, new Object[]{collectionId}));
        }
        return Response.ok(root, MediaType.TEXT_HTML).build();
    }

    @Deprecated
    public Response deleteCollection(@Context HttpServletRequest request, @NotNull @PathParam("collectionId") String collectionId) {
        // Deleting is allowed only when the image config is editable; otherwise the response is
        // 403 with an error body.
        if (this.image.getImageConfig().isEditable()) {
            try {
                String baseUrl = (String) request.getAttribute("com.torrerio.services.instance_name");
                // Keeps the text before the first '/', so an attribute of "img/rest" gives the
                // instance name "img".
                String instanceName = baseUrl.split("/")[0];
                // Returns 204 only when the component reports success. A false result or an
                // ImageException falls through to the 400 response.
                if (this.image.deleteCollection(instanceName, collectionId))
                    return Response.noContent().build();
            } catch (ImageException e) {
                locLogger.error(e.getMessage());
            }
            return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException(Response.Status.BAD_REQUEST.getStatusCode(), ("failed to delete " + collectionId))).build();
        }
        return Response.status(Response.Status.FORBIDDEN).entity(new ImageServiceResourceException(Response.Status.FORBIDDEN.getStatusCode(), ("Cannot delete " + collectionId))).build();
    }

    /**
     * 获取影像集合统计信息
     *
     * @return 影像集合统计信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/statistics")
    @Template(name = "imageServiceStatistics.ftl")
    public Object getCollectionStatistics(@Context HttpServletRequest request,
                                          @PathParam("collectionId") String collectionId) {
        try {
            // The statistics object goes straight to the template or JSON writer. An
            // ImageException becomes a 500 response that carries the exception message.
            return image.getCollectionStatistics(collectionId);
        } catch (ImageException e) {
            locLogger.error(e.getMessage());
            return Response.serverError().entity(new ImageServiceResourceException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), e.getMessage())).build();
        }
    }

    /**
     * 获取影像图例信息
     *
     * @return 影像集合图例信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/legend")
    @Template(name = "imageServiceLegend.ftl")
    public Object getCollectionLegend(@Context HttpServletRequest request,
                                      @PathParam("collectionId") String collectionId,
                                      @QueryParam("renderingRule") RenderingRule renderingRule) {
        // renderingRule is null when the query parameter is absent, and is then passed to the
        // component as null.
        try {
            return image.getCollectionLegend(collectionId, renderingRule);
        } catch (ImageException e) {
            locLogger.error(e.getMessage());
            return Response.serverError().entity(new ImageServiceResourceException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), e.getMessage())).build();
        }
    }

    @Override
    public Map<String, Object> getCustomVariables() {
        // Adds the stored collection name to the base variables so that collection templates can
        // refer to it.
        Map<String, Object> customVariables = super.getCustomVariables();
        customVariables.put("collectionName", collectionName);
        return customVariables;
    }

}
