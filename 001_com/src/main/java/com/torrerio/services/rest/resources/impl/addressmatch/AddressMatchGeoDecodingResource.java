/*
 * Handles reverse geocoding by validating x and y from the query string and collecting optional
 * filters, paging, search radius and projection into a GeoDecodingParam. That parameter goes to
 * one AddressMatch component picked by the base class. As with forward lookup, the HTML entry
 * point renders an empty list when the base constructor found x or y missing.
 */
package com.torrerio.services.rest.resources.impl.addressmatch;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.commontypes.GeoDecodingParam;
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
import org.apache.commons.lang3.math.NumberUtils;
import org.restlet.data.Status;

/**
 * 反向地址解析
 *
 */
public class AddressMatchGeoDecodingResource extends AddressMatchResourceBase {

    /**
     * Both keys must be present for containNecessaryKeys to stay true; if either is missing, the
     * HTML view falls back to its empty state.
     */
    private static final String[] necessaryKeys = new String[] { "x", "y" };

    public AddressMatchGeoDecodingResource(InterfaceContext interfaceContext,
            HttpServletRequest request) {
        super(interfaceContext, request);
    }

    @GET
    @Produces(MediaType.TEXT_HTML)
    @Template(name = "addressGeoDeCoding.ftl")
    public Object geodecodingFromHtml(@Context HttpServletRequest httpRequest) {
        if (!containNecessaryKeys) {
            return new ArrayList<>();
        }
        return this.geodecoding(httpRequest);
    }

    @GET
    public Object geodecoding(@Context HttpServletRequest httpRequest) {
        String x = httpRequest.getParameter("x");
        String y = httpRequest.getParameter("y");
        // Runs before parsing, so blank or non-numeric strings are answered with a 400 before
        // Double.parseDouble sees them.
        validateLocation(x, y);

        // 经纬度
        double x_param = Double.parseDouble(x);
        double y_param = Double.parseDouble(y);

        // This is null when filters is absent; malformed JSON has already produced a 400 inside
        // the base helper.
        String[] districts = getParameterDistricts(httpRequest.getParameter("filters"));

        int fromIndex = getParameterInt(httpRequest.getParameter("fromIndex")),
                toIndex = getParameterInt(httpRequest.getParameter("toIndex")),
                maxReturn = getParameterInt(httpRequest.getParameter("maxReturn"));
        // Only -1 or positive values are kept; anything else, such as 0 or -2, becomes 0 (see
        // getParameterDouble).
        double geoDecodingRadius =
                getParameterDouble(httpRequest.getParameter("geoDecodingRadius"));
        PrjCoordSys prjCoordSys = getParameterPrjCoordSys(httpRequest.getParameter("prjCoordSys"));

        GeoDecodingParam geoDecodingParam = new GeoDecodingParam();
        geoDecodingParam.x = x_param;
        geoDecodingParam.y = y_param;
        geoDecodingParam.fromIndex = fromIndex;
        geoDecodingParam.toIndex = toIndex;
        geoDecodingParam.targetPrj = prjCoordSys;
        geoDecodingParam.filters = districts;
        geoDecodingParam.maxReturn = maxReturn;
        geoDecodingParam.geoDecodingRadius = geoDecodingRadius;
        return this.getAddressMatch().geodecoding(geoDecodingParam);
    }

    /**
     * 地理经纬度是否为空以及是否为数字
     *
     * @param x
     * @param y
     */
    private void validateLocation(String x, String y) {
        // The flag is true when x is blank or not a number, e.g. "abc" or "  "; "12.5" passes.
        boolean xEmpty = !(StringUtils.isNotBlank(x) && NumberUtils.isCreatable(x));
        boolean yEmpty = !(StringUtils.isNotBlank(y) && NumberUtils.isCreatable(y));
        if (xEmpty || yEmpty) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, "location not valid!");
        }
    }

    @Override
    protected String[] getNecessaryKeys() {
        return necessaryKeys;
    }

}
