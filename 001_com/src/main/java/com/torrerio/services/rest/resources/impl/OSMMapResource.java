/*
 * Serves the map description for an OpenStreetMap-backed map. The map content is built for the
 * coordinate system given in the request. Its visibleScales are then replaced by a fixed table of
 * scales, cut down to the map's own scale range when both ends of that range are set.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.rest.commontypes.MapContent;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * 开放街道地图的地图资源
 */
public class OSMMapResource extends ThirdPartyMapResourceBase {

    /**
     * constructor
     *
     * @param context
     * @param request
     * @param response
     */
    public OSMMapResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        // The coordinate system read from the request decides which projection mappingUtil builds
        // the content for; mapName comes from the base class.
        PrjCoordSys prjCoordSys = mappingUtil.getRequestPrjcoordSys();
        MapContent mapContent = mappingUtil.getMapContent(mapName, prjCoordSys);

        // This overwrites whatever visibleScales the content already held, so the result depends
        // only on minScale, maxScale and the default table.
        mapContent.visibleScales = getVisibleScales(mapContent.minScale, mapContent.maxScale);

        return mapContent;
    }

    @Override
    protected MediaType getMediaType() {
        return new MediaType("application/rjson");
    }

    /**
     * Both bounds must be non-zero for filtering, and the range is inclusive. With minScale 1.0E-8
     * and maxScale 1.0E-6, seven entries are kept, from 1.3521308572821242E-8 up to
     * 8.653637486605595E-7. If either bound is 0, the whole table is returned unchanged.
     */
    private double[] getVisibleScales(double minScale, double maxScale) {
        double[] defaultScales = getDefaultScales();
        if (minScale != 0 && maxScale != 0) {
            //在地图可见比例尺范围内的比例尺则为可见比例尺
            List<Double> scales = new ArrayList<Double>();
            for (double scale : defaultScales) {
                if (scale >= minScale && scale <= maxScale) {
                    scales.add(scale);
                }
            }
            // When no default scale falls inside the range, the list is empty and the result is an
            // empty array.
            return ArrayUtils.toPrimitive(scales.toArray(new Double[scales.size()]));
        }

        return defaultScales;
    }

    private double[] getDefaultScales() {
        // Each entry is exactly twice the one before it. A new array is built on each call, so
        // changing a returned array never affects later calls.
        return new double[]{
                1.6901635716026553E-9,
                3.3803271432053105E-9,
                6.760654286410621E-9,
                1.3521308572821242E-8,
                2.7042617145642484E-8,
                5.408523429128497E-8,
                1.0817046858256994E-7,
                2.1634093716513987E-7,
                4.3268187433027975E-7,
                8.653637486605595E-7,
                1.730727497321119E-6,
                3.461454994642238E-6,
                6.922909989284476E-6,
                1.3845819978568952E-5,
                2.7691639957137904E-5,
                5.538327991427581E-5,
                0.00011076655982855162,
                0.00022153311965710323,
                0.00044306623931420646,
                8.861324786284129E-4};
    }
}
