/*
 * Root JAX-RS resource for address lookup, bound to "/" and tied to the AddressMatch interface. It
 * lists a single "address" entry under v1, lists that entry's geocoding and geodecoding children,
 * and hands the two sub-paths to new resource objects for each request. The InterfaceContext
 * obtained at construction is passed to each child so the child can reach the AddressMatch
 * components.
 */
package com.torrerio.services.rest.resources.impl.addressmatch;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.AddressMatch;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.ChildResourceInfo;
import com.torrerio.services.rest.commontypes.Component;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.core.Context;

/**
 * 地址解析根节点
 *
 */
@Path("/")
@Component(interfaceClass = AddressMatch.class)
public class AddressMatchResourceRoot extends JaxrsResourceBase {

    protected InterfaceContext interfaceContext;
    private final static String apiVersion = "v1";
    private final static String resourceName = "address";
    private static final String pathSeparator = "/";
    // 子节点
    private static final String[] childResourceNames = {
            "geocoding", "geodecoding" };

    public AddressMatchResourceRoot(@Context ServletConfig sc) {
        setServletConfig(sc);
        interfaceContext = getInterfaceContext();
    }

    @GET
    @Template(name = "jaxrsResource.ftl")
    public Object address(@Context HttpServletRequest httpServletRequest) {
        return buildResourceInfoList(httpServletRequest);
    }

    private Object buildResourceInfoList(HttpServletRequest httpServletRequest) {
        String requestUrl = httpServletRequest.getRequestURL().toString();
        // The separator is added only when missing to avoid a double slash, so ".../svc" and
        // ".../svc/" both give ".../svc/v1/address".
        if (!requestUrl.endsWith(pathSeparator)) {
            requestUrl = requestUrl + pathSeparator;
        }

        StringBuilder builder = new StringBuilder(requestUrl);
        builder.append(apiVersion).append(pathSeparator).append(resourceName);
        List<ChildResourceInfo> list = new ArrayList<ChildResourceInfo>();
        ChildResourceInfo resource = new ChildResourceInfo();
        resource.name = resourceName;
        resource.path = builder.toString();
        // The resource name also serves as the configuration id.
        resource.resourceConfigID = resourceName;
        list.add(resource);
        return list;
    }

    @GET
    @Path("v1/address")
    @Template(name = "address.ftl")
    public List<ChildResourceInfo> getChildResources(@Context HttpServletRequest httpServletRequest) {
        // The children listed come from childResourceNames, so a new sub-resource needs both a
        // name there and a matching @Path locator below.
        return this.getChildResources(httpServletRequest, childResourceNames);
    }

    @Path("v1/address/geocoding")
    public AddressMatchGeoCodingResource geocoding(@Context HttpServletRequest httpRequest) {
        // Sub-resource locator with no HTTP method annotation; it builds a new resource for each
        // request, and that constructor checks the request's required keys.
        return new AddressMatchGeoCodingResource(interfaceContext, httpRequest);
    }

    @Path("v1/address/geodecoding")
    public AddressMatchGeoDecodingResource geodecoding(@Context HttpServletRequest httpRequest) {
        return new AddressMatchGeoDecodingResource(interfaceContext, httpRequest);
    }
}
