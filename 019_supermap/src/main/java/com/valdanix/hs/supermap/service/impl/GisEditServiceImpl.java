/*
 * Builds one fixed three-vertex region feature carrying a single SmUserID field and posts it as
 * JSON to a dataset features URL written into the code. It prints both the request body and the
 * server's response. getPoint2Ds supplies the vertices, and they form one part.
 */
package com.valdanix.hs.supermap.service.impl;

import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONUtil;

import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.valdanix.hs.supermap.service.GisEditService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Service;

@Service
public class GisEditServiceImpl implements GisEditService {

    @Override
    public void addMian() {
        Map<String, Object> params = new HashMap<>();
        params.put("returnContent", true);
        Feature feature = new Feature();
        String[] fieldNames = {"SmUserID"};
        String[] fieldValues = {"6"};
//        对结构体Geometry的parts属性进行赋值，它表示组成该几何体各个子对象的点对象的个数
        final Geometry geometry = new Geometry();
        // Must agree with getPoint2Ds: the single entry 3 says one ring uses all three returned
        // points. Adding a vertex there without changing this number would make the two disagree.
        int[] parts = {3};
        geometry.parts = parts;
//        对结构体Geometry的points属性进行赋值
        Point2D[] point2DS = getPoint2Ds();
        geometry.points = point2DS;
//        对结构体Geometry的type属性进行赋值
        geometry.type = GeometryType.REGION;
//        对结构体Geometry的prjCoordSys属性进行赋值
        geometry.prjCoordSys = null;

        feature.fieldNames = fieldNames;
        feature.fieldValues = fieldValues;
        feature.geometry = geometry;
        //数据
        final Feature[] features = {feature};
        // Serialised with hutool as a JSON array holding the one feature, and the same text is
        // sent as the POST body.
        final String jsonBody = JSONUtil.toJsonStr(features);
        System.out.println(jsonBody);
        String res = HttpRequest.post("http://203.0.113.38:8090/iserver/services/data-cao-hs/rest/data/datasources/cao-hs/datasets/New_Region/features.rjson?returnContent=true")
                .body(jsonBody)
                .execute().body();
        System.out.println(res);


    }

    /**
     * Returns the three fixed coordinates in insertion order. The list is only a staging step,
     * converted with toArray into an array sized to match it.
     */
    static Point2D[] getPoint2Ds() {
        List<Point2D> point2DS = new ArrayList<>();
        Point2D one = new Point2D(121.08956, 31.9697);
        Point2D two = new Point2D(121.089635, 31.969722);
        Point2D three = new Point2D(121.089581, 31.969762);
        point2DS.add(one);
        point2DS.add(two);
        point2DS.add(three);
        Point2D[] point2DArray = new Point2D[point2DS.size()];
        point2DArray = point2DS.toArray(point2DArray);
        return point2DArray;
    }
}
