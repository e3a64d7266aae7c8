/*
 * Serves REST endpoints under /collections to list, add, read and delete the images of one image
 * collection, handing all storage work to the image component that the base class supplies. The
 * listing and single-item reads call queryBySQL with an ImageQueryParameter. They turn the
 * returned features into STAC items, and the single-item read also adds collection and self links
 * built from the request URL. Adding and deleting are gated by the editable flag of the image
 * config, and deleting is also gated by the collection's own setting. Component errors become 400,
 * 500 or 403 responses, and locLogger records them.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.components.ImageCollectionSetting;
import com.torrerio.services.components.ImageException;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.ImageQueryParameter;
import com.torrerio.services.components.commontypes.Page;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.QueryResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.restjsr.commontypes.AddImageRequest;
import com.torrerio.services.restjsr.commontypes.ImageServiceResourceException;
import com.torrerio.services.stacapi.STACItemCollectionSpec;
import com.torrerio.services.stacapi.STACItemSpec;
import com.torrerio.services.stacapi.STACLinkSpec;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.validation.constraints.NotNull;
import javax.ws.rs.DELETE;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.QueryParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.restlet.data.Status;

/**
 * @description :影像集合服务地图，该类提供带增删改功能的数据影像服务，对外提供RESTFUL 风格 API
 **/
@Path("/collections")
@Component(interfaceClass = Image.class)
public class ImageServiceItemsResource extends ImageServiceResourceBase {

    /**
     * The injected servlet config goes to the base class, which owns the image and locLogger
     * fields that every endpoint here uses.
     */
    ImageServiceItemsResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 获取影像集合中的影像列表
     *
     * @return 影像集合中的影像列表
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items")
    @Template(name = "imageServiceItems.ftl")
    public Object getCollectionItems(@Context HttpServletRequest request,
                                     @Context HttpServletResponse response,
                                     @PathParam("collectionId") String collectionId,
                                     @QueryParam("currentPage") int currentPage,
                                     @QueryParam("pageSize") int pageSize) {
        // The same Page object is returned for both media types; HTML requests get it with an
        // empty content list for the template to render.
        Page page = new Page();
        page.content = new ArrayList();
        // Only JSON requests run the query.
        if (isJsonRequest(request)) {
            QueryResult result;
            try {
                // Paging comes straight from the query string, and JAX-RS gives missing int
                // parameters the value 0, so omitting both sends page 0 and size 0 to the
                // component.
                result = image.queryBySQL(new ImageQueryParameter(collectionId, new QueryParameter(), null, null, currentPage, pageSize, false));
                // Only the first recordset is read; a null result or an empty recordsets array
                // leaves the page empty.
                if (result != null && result.recordsets.length >= 1) {
                    result.recordsets[0].getFeatures();
                    for (Feature feature : result.recordsets[0].getFeatures()) {
                        page.content.add(toItemSpec(collectionId, feature));
                    }
                }
            } catch (ImageException e) {
                // Any component failure maps to 400 with a fixed message, and the page is
                // discarded.
                return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException(Response.Status.BAD_REQUEST.getStatusCode(),
                        "Query dataset features failed.")).build();
            }
            // An empty page yields 404 after the query, so a page number past the last page is
            // also reported as not found.
            if (page.content.isEmpty())
                throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, "Not Found");
            page.currentPage = currentPage;
            page.pageSize = pageSize;
            // The total comes from the query's totalCount, so it counts all matching records, not
            // just the ones on this page.
            page.total = result != null ? result.totalCount : 0;
            page.calculateTotalPage();
        }
        return page;
    }

    @POST
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items")
    public Response addImageToCollection(@Context HttpServletRequest request, @PathParam("collectionId") String collectionId, @NotNull AddImageRequest addRequest) {
        // When the image config is not editable, the request gets 403 before its body is looked
        // at.
        if (this.image.getImageConfig().isEditable()) {
            String filePath = addRequest.getFilePath();
            // The path is checked on the server's own file system; a null or missing path gives
            // 400.
            if (filePath == null || !new File(filePath).exists())
                return Response.status(Response.Status.BAD_REQUEST).build();
            try {
                // A true result gives 200; false falls through to the 400 below.
                if (this.image.addImageToCollection(collectionId, filePath))
                    return Response.ok().build();
            } catch (ImageException e) {
                locLogger.error(e.getMessage());
                // The exception message is logged and also sent back in the 500 body.
                return Response.serverError().entity(new ImageServiceResourceException(Response.Status.INTERNAL_SERVER_ERROR.getStatusCode(), e.getMessage())).build();
            }
            return Response.status(Response.Status.BAD_REQUEST).build();
        }
        return Response.status(Response.Status.FORBIDDEN).build();
    }

    /**
     * 根据要素 id获取相应影像对象
     *
     * @return 相应定义的影像相关信息
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items/{featureId}")
    @Template(name = "imageServiceItem.ftl")
    public Object getFeature(@Context HttpServletRequest request,
                             @PathParam("collectionId") String collectionId,
                             @PathParam("featureId") String featureId) {
        // The item stays null when nothing matches, and null is then returned as the entity.
        STACItemSpec item = null;
        try {
            QueryParameter queryParameter = new QueryParameter();
            // featureId must parse as an int; a non-numeric id throws NumberFormatException, which
            // this method does not catch.
            queryParameter.ids = new int[]{Integer.parseInt(featureId)};
            ImageQueryParameter param = new ImageQueryParameter(collectionId,
                    queryParameter, null, null, 0, 1, true);
            QueryResult result = image.queryBySQL(param);
            STACItemCollectionSpec itemCollection = getItemCollection(collectionId, result);
            if (itemCollection != null) {
                StringBuffer requestURI = request.getRequestURL();
                String collectionURL = "";
                try {
                    // URLEncoder uses form encoding, where a space becomes '+', so '+' is replaced
                    // for path use; "my images" becomes "my%20images".
                    String encodeCollectionName = URLEncoder.encode(collectionId, StandardCharsets.UTF_8.name()).replace("+", "%20");
                    // For a request to .../collections/c1/items/5, collectionPath is
                    // .../collections/c1, and the next line cuts after its last slash to give
                    // .../collections/c1.json; the route template guarantees "/items/" is present.
                    String collectionPath = requestURI.substring(0, requestURI.lastIndexOf("/items/"));
                    collectionURL = collectionPath.substring(0, collectionPath.lastIndexOf('/') + 1) + encodeCollectionName + ".json";
                } catch (UnsupportedEncodingException e) {
                    // On failure, collectionURL keeps its initial value and the collection link is
                    // still added with it.
                    locLogger.error("encode collectionName: {} failed", collectionId);
                }

                // Only the first feature is used, which matches the page size of 1 in the query.
                if (!itemCollection.getFeatures().isEmpty()) {
                    item = itemCollection.getFeatures().get(0);
                    item.addLink(new STACLinkSpec(collectionURL,
                            STACLinkSpec.STACLinkType.COLLECTION.getType(),
                            MediaType.APPLICATION_JSON,
                            collectionId));
                    // fileName
                    String fileName = null;
                    // The property name is matched without regard to case and the first match
                    // wins; its value becomes the self link title, with featureId as the fallback.
                    if (item.getProperties() != null) {
                        for (String name : item.getProperties().keySet()) {
                            if (name.equalsIgnoreCase("SmFileName")) {
                                fileName = item.getProperties().get(name).toString();
                                break;
                            }
                        }
                    }
                    // The self link is the request URL plus ".json", for example .../items/5.json.
                    item.addLink(new STACLinkSpec(requestURI.toString() + ".json",
                            STACLinkSpec.STACLinkType.SELF.getType(),
                            MediaType.APPLICATION_JSON,
                            fileName != null ? fileName : featureId));
                }
            }
        } catch (ImageException e) {
            return Response.status(Response.Status.BAD_REQUEST).entity(new ImageServiceResourceException
                    (Response.Status.BAD_REQUEST.getStatusCode(), "Query dataset features failed.")).build();
        }
        return item;
    }

    @DELETE
    @Produces({MediaType.APPLICATION_JSON})
    @Path("{collectionId}/items/{featureId}")
    public Response deleteFeature(@Context HttpServletRequest request,
                                  @PathParam("collectionId") String collectionId,
                                  @PathParam("featureId") String featureId) {
        // The global flag is combined with the collection's flag; if the collection lookup fails
        // or returns null, the global flag alone decides.
        boolean editable = image.getImageConfig().isEditable();
        try {
            ImageCollectionSetting collectionSetting = (ImageCollectionSetting) image.getCollectionConfig(collectionId);
            if(collectionSetting != null){
                editable = editable && collectionSetting.isEditable();
            }
        } catch (ImageException e) {
            locLogger.error("GetCollectionConfig failed.",e);
        }
        if (editable) {
            try {
                // A true result gives 204 No Content, and false gives 400.
                if (this.image.deleteFeature(collectionId, featureId))
                    return Response.noContent().build();
                return Response.status(Response.Status.BAD_REQUEST).build();
            } catch (ImageException e) {
                // A component error is only logged, so control reaches the 403 below rather than
                // returning a 500.
                locLogger.error(e.getMessage());
            }
        }
        return Response.status(Response.Status.FORBIDDEN).build();
    }
}
