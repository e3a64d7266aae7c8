/*
 * Turns a point edit request into a JSON payload and sends it to a layer-specific REST endpoint to
 * create, update or delete that point. Each method builds its URL from the configured base address
 * plus the layer path looked up by the request's xuhao, serializes the payload with Gson, sends it
 * with Hutool's HTTP client and maps the reply onto a Result. Add and update build the same
 * attribute and geometry data, update also sets the feature ID, and delete sends only the ID.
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
import com.valdanix.hs.supermap.dto.GisPoint2D;
import com.valdanix.hs.supermap.enums.LayerEnum;
import com.valdanix.hs.supermap.service.PointEditService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description :点编辑服务实现类
 */
@Service
public class PointEditServiceImpl implements PointEditService {
	private static final Logger log = LoggerFactory.getLogger(PointEditServiceImpl.class);

	/**
	 * Base address read from the supermap.ip property; the layer path is appended to it with no
	 * separator added.
	 */
	@Value("${supermap.ip}")
	private String superIp;

	/**
	 * Creates the point and returns the server-assigned ID; a blank body or empty ID list still
	 * counts as success with a null ID, while any exception gives a failure.
	 */
	@Override
    public Result addPoint(GisPoint2D hsPoint) {
        Integer xuhao = hsPoint.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        // 属性值
        Feature feature = new Feature();
        Geometry geometry = null;
        // Names and values go into two parallel arrays matched by index, e.g. fields {A,1} and
        // {B,2} give names [A,B] and values [1,2]; with no fields both arrays stay unassigned on
        // the feature.
        if (CollUtil.isNotEmpty(hsPoint.getFieldDTOS())) {
            List<FieldDTO> dtos = hsPoint.getFieldDTOS();
            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];
            for (int i = 0; i < hsPoint.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsPoint.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }
            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }
        // 点坐标信息
        geometry = new Geometry();
        Point2D point2D = new Point2D();
        point2D.x = hsPoint.getX();
        point2D.y = hsPoint.getY();
        // One part made of one point, since parts counts how many entries of the points array each
        // part uses.
        int[] parts = {1};
        geometry.parts = parts;
        Point2D[] point2DS = {point2D};
        geometry.points = point2DS;
        geometry.type = GeometryType.POINT;
        geometry.style = null;
        // 投影坐标系
        geometry.prjCoordSys = null;
        feature.geometry = geometry;

        Feature[] features = {feature};
        Gson gson = new Gson();
        String jsonBody = gson.toJson(features);
        log.info("新增点位：" + jsonBody);
        Integer newId = null;
        // 发送http请求
        try {
            // With returnContent=true the body is parsed as a JSON array of integers, and its
            // first entry is taken as the ID because only one feature was sent.
            String body = HttpRequest.post(uri + "?returnContent=true").body(jsonBody).execute().body();
            if (StrUtil.isNotBlank(body)) {
                List<Integer> list = JSONUtil.parseArray(body).toList(Integer.class);
                if (CollUtil.isNotEmpty(list)) {
                    newId = list.get(0);
                }
            }
        } catch (Exception e) {
            log.info(e.getMessage());
            return Result.fail("失败");
        }
        return Result.success(newId);
    }

	/**
	 * Sends the point's attributes and coordinates in one PUT to the existing feature named by the
	 * request's id.
	 */
	@Override
    public Result updatePoint(GisPoint2D hsPoint) {
        Integer xuhao = hsPoint.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        // 属性值
        Feature feature = new Feature();
        Geometry geometry = null;
        if (CollUtil.isNotEmpty(hsPoint.getFieldDTOS())) {
            List<FieldDTO> dtos = hsPoint.getFieldDTOS();
            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];
            for (int i = 0; i < hsPoint.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsPoint.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }
            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }
        // 几何图形信息
        geometry = new Geometry();
        Point2D point2D = new Point2D();
        point2D.x = hsPoint.getX();
        point2D.y = hsPoint.getY();
        // This ID tells the server which existing feature to change; addPoint leaves it unset.
        geometry.id = hsPoint.getId();
        int[] parts = {1};
        geometry.parts = parts;
        Point2D[] point2DS = {point2D};
        geometry.points = point2DS;
        geometry.type = GeometryType.POINT;
        geometry.style = null;
        // 投影坐标系
        geometry.prjCoordSys = null;
        feature.geometry = geometry;
        feature.geometry = geometry;

        Feature[] features = {feature};
        Gson gson = new Gson();
        String jsonBody = gson.toJson(features);
        log.info("修改点位：" + jsonBody);
        // 发送http请求
        try {
            String body = HttpRequest.put(uri).body(jsonBody).execute().body();
            // Success needs a succeed key reading "true"; another value fails with the raw body in
            // the message, and a missing key or any exception from the request or parsing falls
            // through to the generic failure.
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

	@Override
    public Result deletePoint(GisPoint2D hsPoint) {
        Integer xuhao = hsPoint.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        Integer id = hsPoint.getId();
        Gson gson = new Gson();
        // The body is a JSON array of IDs, e.g. id 42 becomes [42].
        int[] ids = {id};
        String jsonBody = gson.toJson(ids);
        log.info("删除点位：" + jsonBody);
        // 发送http请求
        try {
            // POST with _method=DELETE and deleteMode=IDS asks the service to delete the features
            // whose IDs are in the body; the reply is judged as in updatePoint.
            String body = HttpRequest.post(uri + "?_method=DELETE&deleteMode=IDS").body(jsonBody).execute().body();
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
