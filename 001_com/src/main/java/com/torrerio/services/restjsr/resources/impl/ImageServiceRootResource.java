/*
 * JAX-RS root resource at / that serves a STAC landing page, a conformance document and the API
 * description. For JSON requests, the landing page is a STAC catalog built from the provider
 * settings. It links to self, search, collections, the API and each collection by name. Other
 * requests get the generic listing of the collections and api sub-resources. The API description
 * is read from api.yaml on the classpath and returned as JSON or as plain text, depending on the
 * request.
 */
package com.torrerio.services.restjsr.resources.impl;

import com.torrerio.services.components.Image;
import com.torrerio.services.providers.ImageProviderSetting;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.stacapi.STACCatalogSpec;
import com.torrerio.services.stacapi.STACConformanceSpec;
import com.torrerio.services.stacapi.STACLinkSpec;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

import org.restlet.data.Status;

/**
 * @description :影像服务根资源，对外提供RESTFUL 风格 API
 **/
@Path("/")
@Component(interfaceClass = Image.class)
@Produces(MediaType.APPLICATION_JSON)
public class ImageServiceRootResource extends ImageServiceResourceBase {
    private static final String COLLECTIONS = "collections";
    private static final String API = "api";

    private static final List<String> RESOURCE_NAMES = new ArrayList<>();

    static {
        RESOURCE_NAMES.add(COLLECTIONS);
        RESOURCE_NAMES.add(API);
    }

    public ImageServiceRootResource(@Context ServletConfig servletConfig) {
        super(servletConfig);
    }

    /**
     * 返回一个包含元数据信息和指向其他资源的链接的实体。
     *
     * @return the result of resource getLandingPage
     */
    @GET
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    @Template(name = "imageServiceRoot.ftl")
    public Object getLandingPage(@Context HttpServletRequest request) {
        if (isJsonRequest(request)) {
            // The catalog's id, title and description are copied from the provider settings of the
            // image component.
            STACCatalogSpec catalogSpec = new STACCatalogSpec();
            ImageProviderSetting providerSetting = image.getProvider().getProviderSetting();
            catalogSpec.setId(providerSetting.getId());
            catalogSpec.setTitle(providerSetting.getTitle());
            catalogSpec.setDescription(providerSetting.getDescription());

            String serverURL = request.getRequestURL().toString();
            // Drops one trailing slash so that appended paths don't double it: a URL ending in
            // /img/ becomes .../img, and the search link becomes .../img/search.json.
            if (serverURL.endsWith("/"))
                serverURL = serverURL.substring(0, serverURL.length() - 1);
            STACLinkSpec self = new STACLinkSpec(serverURL,
                    STACLinkSpec.STACLinkType.SELF.getType(),
                    MediaType.APPLICATION_JSON,
                    providerSetting.getTitle());
            catalogSpec.addLink(self);

            STACLinkSpec search = new STACLinkSpec(serverURL + "/search.json",
                    STACLinkSpec.STACLinkType.SEARCH.getType(),
                    MediaType.APPLICATION_JSON,
                    "Search");
            catalogSpec.addLink(search);

            // Unlike the other links, the data link's title is the collections URL without the
            // .json suffix.
            STACLinkSpec collections = new STACLinkSpec(serverURL + "/collections.json",
                    STACLinkSpec.STACLinkType.DATA.getType(),
                    MediaType.APPLICATION_JSON,
                    serverURL + "/collections");
            catalogSpec.addLink(collections);

            STACLinkSpec api = new STACLinkSpec(serverURL + "/api.json",
                    STACLinkSpec.STACLinkType.API.getType(),
                    MediaType.APPLICATION_JSON,
                    "API");
            catalogSpec.addLink(api);

            List<String> childrenNames = image.getCollectionNames();
            for (String name : childrenNames) {
                // Each collection gets a CHILD link to .../collections/<name>.json. Its title
                // starts as null and is filled in only when the provider has a setting for that
                // name.
                STACLinkSpec link = new STACLinkSpec(serverURL + "/collections/" + name + ".json",
                        STACLinkSpec.STACLinkType.CHILD.getType(),
                        MediaType.APPLICATION_JSON,
                        null);
                image.getProvider().getCollectionConfig(name).ifPresent(collectionSetting -> {
                    link.setTitle(collectionSetting.getTitle());
                });
                catalogSpec.addLink(link);
            }

            STACConformanceSpec conformanceSpec = new STACConformanceSpec();
            // conformsTo is taken from a new STACConformanceSpec, the same type that
            // getConformance returns whole.
            catalogSpec.setConformsTo(conformanceSpec.getConformsTo());
            return catalogSpec;
        } else {
            List<String> childResourceNames = RESOURCE_NAMES;
            return getRootResourceInfo(getResourceURL(request), childResourceNames);
        }
    }

    @GET
    @Path("conformance")
    @Produces(MediaType.APPLICATION_JSON)
    public Response getConformance(@Context HttpServletRequest request) {
        STACConformanceSpec conformanceSpec = new STACConformanceSpec();
        return Response.ok(conformanceSpec).build();
    }

    @GET
    @Path("api")
    @Produces({MediaType.TEXT_HTML, MediaType.APPLICATION_JSON})
    public Response getAPI(@Context HttpServletRequest request) {
        String requestURL = "";
        // Try-with-resources closes the classpath stream after either branch has built its
        // response. The stream is null when api.yaml is not on the classpath.
        try (InputStream in = getClass().getClassLoader().getResourceAsStream("resource/rest/api.yaml")) {
            if (isJsonRequest(request)) {
                return getJsonYAML(in);
            } else {
                return getPlainYAML(requestURL, in);
            }
        } catch (IOException e) {
            locLogger.error("transform yaml resource failed.", e);
            throw new HttpException(Status.CLIENT_ERROR_NOT_FOUND, e.getMessage());
        }
    }

}
