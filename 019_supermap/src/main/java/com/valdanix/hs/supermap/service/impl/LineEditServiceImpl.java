/*
 * Turns GisLine2D requests into calls on the map server's REST features resource for the layer
 * picked by the request's layer number. Add posts a new line feature and returns the id the server
 * reports. Update PUTs a feature carrying the existing id. Delete posts the id with a DELETE
 * method override. Each method builds its URL as supermap.ip plus LayerEnum.getValueByXuhao, logs
 * caught exceptions and reports problems with Result.fail.
 */
package com.valdanix.hs.supermap.service.impl;

import cn.hutool.core.collection.CollUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.json.JSONObject;
import cn.hutool.json.JSONUtil;

import com.google.gson.Gson;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.valdanix.hs.common.api.Result;
import com.valdanix.hs.supermap.dto.FieldDTO;
import com.valdanix.hs.supermap.dto.GisLine2D;
import com.valdanix.hs.supermap.dto.GisPoint2D;
import com.valdanix.hs.supermap.enums.LayerEnum;
import com.valdanix.hs.supermap.service.LineEditService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class LineEditServiceImpl implements LineEditService {

    private static final Logger log = LoggerFactory.getLogger(LineEditServiceImpl.class);

    /**
     * Base address shared by all three operations. Layer paths start with '/', so they are
     * appended without a separator.
     */
    @Value("${supermap.ip}")
    private String superIp;

    @Override
    public Result addLine(GisLine2D hsLine) {
        Integer xuhao = hsLine.getXuhao();
        // For example, layer number 5 gives the base address, then the datasource path, then
        // line/features.rjson.
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        Feature feature = new Feature();
        // Attributes are optional: with a null or empty field list the feature goes out without
        // names or values. Names and values fill parallel arrays, so index i of both comes from
        // the same FieldDTO.
        if (CollUtil.isNotEmpty(hsLine.getFieldDTOS())) {
            List<FieldDTO> dtos = hsLine.getFieldDTOS();

            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];

            for (int i = 0; i < hsLine.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsLine.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }

            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }

        final Geometry geometry = new Geometry();
        geometry.prjCoordSys = null;
        geometry.style = null;
//        对结构体Geometry的type属性进行赋值
        geometry.type = GeometryType.LINE;
//        对结构体Geometry的parts属性进行赋值，它表示组成该几何体各个子对象的点对象的个数
        List<GisPoint2D> points = hsLine.getPointList();
        // Each request point becomes a Point2D with the same x and y, kept in list order.
        Point2D[] point2DS = new Point2D[points.size()];
        for (int i = 0; i < points.size(); i++) {
            GisPoint2D point = points.get(i);
            final Point2D point2D = new Point2D();
            point2D.x = point.getX();
            point2D.y = point.getY();
            point2DS[i] = point2D;
        }
//        对int[]的首个值表示线的长度
        int[] parts = {points.size()};
        // One part covering every point, so the whole list forms a single polyline; four points
        // give parts {4}.
        geometry.parts = parts;
//        对结构体Geometry的points属性进行赋值
        geometry.points = point2DS;
        feature.geometry = geometry;
        feature.geometry = geometry;
        //数据,多个点位新增单个
        final Feature[] features = {feature};
        //        gson转json
        final Gson gson = new Gson();
        // Gson omits null fields by default, so prjCoordSys and style are left out of the body
        // rather than sent as null.
        final String jsonBody = gson.toJson(features);
        log.info("新增线：" + jsonBody);
        // Stays null unless the response parses as a non-empty JSON integer array, whose first
        // element becomes the new id.
        Integer newId = null;
        try {
            // With returnContent=true the code expects the body to be a JSON array of created ids.
            final String body = HttpRequest.post(uri + "?returnContent=true").body(jsonBody).execute().body();
            if (StrUtil.isNotBlank(body)) {
                // A body that is not an integer array throws here and is caught below, leaving
                // newId null.
                List<Integer> list = JSONUtil.parseArray(body).toList(Integer.class);
                if (CollUtil.isNotEmpty(list)) {
                    newId = list.get(0);
                }
            }
        } catch (Exception e) {
            // Logged at info level only. Control then falls through to the null check and returns
            // the failure result.
            log.info(e.getMessage());
        }
        // A missing id means no line was created, so the result is a failure.
        if (newId == null) {
            return Result.fail("失败");
        }
        return Result.success(newId);
    }

    @Override
    public Result updateLine(GisLine2D hsLine) {
        Integer xuhao = hsLine.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);
        Feature feature = new Feature();
        if (CollUtil.isNotEmpty(hsLine.getFieldDTOS())) {
            List<FieldDTO> dtos = hsLine.getFieldDTOS();

            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];

            for (int i = 0; i < hsLine.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsLine.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }

            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }

        Geometry geometry = new Geometry();
        geometry.prjCoordSys = null;
        geometry.style = null;
//        对结构体Geometry的type属性进行赋值
        geometry.type = GeometryType.LINE;

        // The request's id goes into the geometry. Add leaves it unset; update relies on it to
        // name the existing feature.
        geometry.id = hsLine.getId();
//        对结构体Geometry的parts属性进行赋值，它表示组成该几何体各个子对象的点对象的个数
        List<GisPoint2D> points = hsLine.getPointList();
        Point2D[] point2DS = new Point2D[points.size()];
        for (int i = 0; i < points.size(); i++) {
            GisPoint2D point = points.get(i);
            final Point2D point2D = new Point2D();
            point2D.x = point.getX();
            point2D.y = point.getY();
            point2DS[i] = point2D;
        }
//        对int[]的首个值表示线的长度
        int[] parts = {points.size()};
        geometry.parts = parts;
//        对结构体Geometry的points属性进行赋值
        geometry.points = point2DS;
        feature.geometry = geometry;
        feature.geometry = geometry;
        //数据
        final Feature[] features = {feature};
        //        gson转json
        final Gson gson = new Gson();
        final String jsonBody = gson.toJson(features);
        log.info("修改线：" + jsonBody);
        try {
            // Plain PUT to the layer's features resource with no query parameters, unlike add.
            final String body = HttpRequest.put(uri)
                    .body(jsonBody)
                    .execute().body();
            // Success needs a succeed key reading "true". A body such as {"succeed":false} is
            // returned inside the failure message. A body with no succeed key, or one that fails
            // to parse, ends in the generic failure below.
            JSONObject jsonObject = JSONUtil.parseObj(body);
            if (jsonObject.containsKey("succeed")) {
                String re = jsonObject.get("succeed", String.class);
                if (re.equals("true")) {
                    return Result.success("成功");
                } else {
                    log.info(body);
                    return Result.fail("失败: " + body);
                }
            }

        } catch (Exception e) {
            log.info(e.getMessage());
        }
        // Reached when succeed is absent or an exception was caught.
        return Result.fail("失败");
    }

    @Override
    public Result deleteLine(GisLine2D hsLine) {
        Integer xuhao = hsLine.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        Integer id = hsLine.getId();
        //        gson转json
        final Gson gson = new Gson();
        // The id is unboxed into an int array outside the try, so a request without an id throws
        // instead of producing a failure Result. For example, id 12 is sent as [12].
        final String jsonBody = gson.toJson(new int[]{id});
        log.info("删除线：" + jsonBody);
        try {
            // POST with _method=DELETE and deleteMode=IDS, so the body is the JSON array of ids to
            // delete.
            final String body = HttpRequest.post(uri + "?_method=DELETE&deleteMode=IDS")
                    .body(jsonBody)
                    .execute()
                    .body();
            // Same succeed check as updateLine. A missing key or a parse error also ends in the
            // generic failure.
            JSONObject jsonObject = JSONUtil.parseObj(body);
            if (jsonObject.containsKey("succeed")) {
                String re = jsonObject.get("succeed", String.class);
                if (re.equals("true")) {
                    return Result.success("成功");
                } else {
                    log.info(body);
                    return Result.fail("失败: " + body);
                }
            }
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        return Result.fail("失败");
    }
}
