/*
 * Serves a single map: GET returns the map's content in the requested projection. Its visible
 * scales are replaced by the part of a fixed ascending scale list that falls between the map's own
 * minimum and maximum scale. Responses use the application/rjson media type.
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
 * 此资源实例由一个地图标识、一个地图内容、一个地图投影以及的地图视窗长构成。
 *
 */
public class GoogleMapResource extends ThirdPartyMapResourceBase {

    /**
     * @param context  Context
     * @param request  Request
     * @param response Response
     */
    public GoogleMapResource(Context context, Request request, Response response) {
        super(context, request, response);
    }

    /**
     * <ul> <li>映射的资源类型 MapContent。</li> <li>Method :
     * GET</li> <li>URL 参数：无</li> <li>请求码流：无</li> <li>成功时的响应码流： MapContent 的JSON格式</li> </ul>
     *
     * @return MapContent
     * @see MapContent
     */
    @Override
    public Object getResourceContent() {
        // 确定MapContent
        PrjCoordSys coordSys = mappingUtil.getRequestPrjcoordSys();
        MapContent tmpMapContent = mappingUtil.getMapContent(mapName, coordSys);
        tmpMapContent.visibleScales = filterScales(tmpMapContent.minScale, tmpMapContent.maxScale);
        return tmpMapContent;
    }

    /**
     * 得到 Map 的默认输入媒体类型。
     *
     * @return MediaType
     */
    @Override
    protected MediaType getMediaType() {
        return new MediaType("application/rjson");
    }

    private double[] filterScales(double minScale, double maxScale) {
        double[] scales = getScales();
        // A zero bound on either side means no filtering, and the full fixed list is returned.
        if (minScale == 0 || maxScale == 0) {
            return scales;
        }
        List<Double> temp = new ArrayList<Double>();
        // The loop relies on the list being ascending: values below minScale are skipped, and the
        // first value above maxScale ends it. Example: min 1.0E-8 and max 1.0E-7 keep 1.35E-8,
        // 2.70E-8 and 5.41E-8, then stop at 1.08E-7.
        for (double scale : scales) {
            if (scale < minScale) {
                continue;
            } else if (scale > maxScale) {
                break;
            }
            temp.add(scale);
        }
        return ArrayUtils.toPrimitive(temp.toArray(new Double[temp
                .size()]));
    }

    private double[] getScales() {
        // Eighteen scales in ascending order, each twice the one before. A new array is built on
        // every call, so the caller owns the returned array.
        double[] nativeScales = new double[]{1.6901635716026553E-9, 3.3803271432053105E-9,
                6.760654286410621E-9, 1.3521308572821242E-8, 2.7042617145642484E-8,
                5.408523429128497E-8, 1.0817046858256994E-7, 2.1634093716513987E-7,
                4.3268187433027975E-7, 8.653637486605595E-7, 1.730727497321119E-6,
                3.461454994642238E-6, 6.922909989284476E-6, 1.3845819978568952E-5,
                2.7691639957137904E-5, 5.538327991427581E-5, 1.1076655982855162E-4,
                2.2153311965710323E-4};
        return nativeScales;
    }

}
