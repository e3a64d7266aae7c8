/*
 * Handles forward geocoding by turning an address and optional filter, paging and projection query
 * parameters into a GeoCodingParam, then passing it to one AddressMatch component picked by the
 * base class. The HTML entry point skips the lookup and renders an empty list when the base
 * constructor found the address key missing. Otherwise both entry points follow the same lookup
 * path.
 */
package com.torrerio.services.rest.resources.impl.addressmatch;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.GeoCodingParam;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

/**
 * 正向地址解析
 *
 */
public class AddressMatchGeoCodingResource extends AddressMatchResourceBase {

    /**
     * Read by the base constructor, which checks only that the key is present; the value itself is
     * validated in geocoding.
     */
    private static final String[] necessaryKeys = new String[] { "address" };

    public AddressMatchGeoCodingResource(InterfaceContext interfaceContext,
            HttpServletRequest request) {
        super(interfaceContext, request);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "addressGeoCoding.ftl")
    public Object geocodingFromHtml(@Context HttpServletRequest httpRequest) {
        // The base constructor sets containNecessaryKeys, so a request with no address key renders
        // the page with no results instead of a 400 error.
        if (!containNecessaryKeys) {
            return new ArrayList<>();
        }
        return this.geocoding(httpRequest);
    }

    @GET
    public Object geocoding(@Context HttpServletRequest httpRequest) {
        String address = httpRequest.getParameter("address");
        // An address that is present but only whitespace passes the key check and is then rejected
        // here with 400.
        if (StringUtils.isBlank(address)) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "address cannot be null!");
        }
        String[] districts = getParameterDistricts(httpRequest.getParameter("filters"));
        // Absent, non-numeric or non-positive values all become 0, e.g. fromIndex=-3 gives 0.
        int fromIndex = getParameterInt(httpRequest.getParameter("fromIndex")),
                toIndex = getParameterInt(httpRequest.getParameter("toIndex")),
                maxReturn = getParameterInt(httpRequest.getParameter("maxReturn"));
        PrjCoordSys prjCoordSys = getParameterPrjCoordSys(httpRequest.getParameter("prjCoordSys"));

        GeoCodingParam geoCodingParam = new GeoCodingParam();
        geoCodingParam.address = address;
        geoCodingParam.filters = districts;
        geoCodingParam.fromIndex = fromIndex;
        geoCodingParam.toIndex = toIndex;
        geoCodingParam.maxReturn = maxReturn;
        geoCodingParam.targetPrj = prjCoordSys;

        return this.getAddressMatch().geocoding(geoCodingParam);
    }

    @Override
    protected String[] getNecessaryKeys() {
        return necessaryKeys;
    }
}
