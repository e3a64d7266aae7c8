/*
 * Builds region features from a request's ordered vertex list and attribute fields and sends them
 * to a layer-specific REST endpoint to create, update or delete them. The URL is the configured
 * base address plus the layer path looked up by xuhao; payloads are serialized with Gson, sent
 * with Hutool's HTTP client, and replies mapped onto a Result. Add and update assemble the same
 * feature, update also setting the region's ID, while delete sends only the ID.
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
import com.valdanix.hs.supermap.dto.GisRegion2D;
import com.valdanix.hs.supermap.enums.LayerEnum;
import com.valdanix.hs.supermap.service.RegionService;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

/**
 * @Description :面编辑服务实现类
 */
@Service
public class RegionServiceImpl implements RegionService {
    private static final Logger log = LoggerFactory.getLogger(RegionServiceImpl.class);

	/**
	 * Base address from the supermap.ip property; layer paths are appended to it with no separator
	 * added.
	 */
	@Value("${supermap.ip}")
	private String superIp;

	/**
	 * Creates the region and returns the server-assigned ID; unlike addPoint, a failed request, a
	 * blank body and an empty ID list all end as failure, because only a non-null ID counts as
	 * success.
	 */
	@Override
    public Result addRegion(GisRegion2D hsRegion) {
        Integer xuhao = hsRegion.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        // 属性值
        Feature feature = new Feature();
        // Names and values are copied into parallel arrays by index; with no fields both arrays
        // stay unassigned on the feature.
        if (CollUtil.isNotEmpty(hsRegion.getFieldDTOS())) {
            List<FieldDTO> dtos = hsRegion.getFieldDTOS();
            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];
            for (int i = 0; i < hsRegion.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsRegion.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }
            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }
        // 几何对象
        Geometry geometry = new Geometry();
        geometry.prjCoordSys = null;
        geometry.style = null;
        geometry.type = GeometryType.REGION;
        // Vertices keep their list order in the points array, since the region's outline is traced
        // in that order.
        List<GisPoint2D> points = hsRegion.getPointList();
        Point2D[] point2DS = new Point2D[points.size()];
        for (int i = 0; i < points.size(); i++) {
            GisPoint2D point = points.get(i);
            Point2D point2D = new Point2D();
            point2D.x = point.getX();
            point2D.y = point.getY();
            point2DS[i] = point2D;
        }
        // All vertices form a single part, so parts holds one count, e.g. a four-vertex list gives
        // parts [4] and four points.
        int[] parts = {points.size()};
        geometry.parts = parts;
        geometry.points = point2DS;
        feature.geometry = geometry;
        feature.geometry = geometry;

        Feature[] features = {feature};
        Gson gson = new Gson();
        String jsonBody = gson.toJson(features);
        log.info("新增面：" + jsonBody);
        Integer newId = null;
        // 发送http请求
        try {
            // With returnContent=true the body is read as a JSON array of integers, and the first
            // entry is taken as the ID because one feature was sent.
            String body = HttpRequest.post(uri + "?returnContent=true").body(jsonBody).execute().body();
            if (StrUtil.isNotBlank(body)) {
                List<Integer> list = JSONUtil.parseArray(body).toList(Integer.class);
                if (CollUtil.isNotEmpty(list)) {
                    newId = list.get(0);
                }
            }
        } catch (Exception e) {
            log.info(e.getMessage());
        }
        return newId == null ? Result.fail("失败") : Result.success(newId);
    }

	/**
	 * Sends the region's attributes and vertices in one PUT, using the same payload layout as
	 * addRegion plus the ID.
	 */
	@Override
    public Result updateRegion(GisRegion2D hsRegion) {
        Integer xuhao = hsRegion.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        // 属性值
        Feature feature = new Feature();
        if (CollUtil.isNotEmpty(hsRegion.getFieldDTOS())) {
            List<FieldDTO> dtos = hsRegion.getFieldDTOS();
            String[] fieldNames = new String[dtos.size()];
            String[] fieldValues = new String[dtos.size()];
            for (int i = 0; i < hsRegion.getFieldDTOS().size(); i++) {
                FieldDTO dto = hsRegion.getFieldDTOS().get(i);
                fieldNames[i] = dto.getName();
                fieldValues[i] = dto.getValue();
            }
            feature.fieldNames = fieldNames;
            feature.fieldValues = fieldValues;
        }
        // 几何对象
        Geometry geometry = new Geometry();
        geometry.prjCoordSys = null;
        geometry.style = null;
        geometry.type = GeometryType.REGION;
        // This ID tells the server which existing feature to change; addRegion leaves it unset.
        geometry.id = hsRegion.getId();
        List<GisPoint2D> points = hsRegion.getPointList();
        Point2D[] point2DS = new Point2D[points.size()];
        for (int i = 0; i < points.size(); i++) {
            GisPoint2D point = points.get(i);
            Point2D point2D = new Point2D();
            point2D.x = point.getX();
            point2D.y = point.getY();
            point2DS[i] = point2D;
        }
        int[] parts = {points.size()};
        geometry.parts = parts;
        geometry.points = point2DS;
        feature.geometry = geometry;
        feature.geometry = geometry;

        Feature[] features = {feature};
        Gson gson = new Gson();
        String jsonBody = gson.toJson(features);
        log.info("修改线：" + jsonBody);
        // 发送http请求
        try {
            String body = HttpRequest.put(uri).body(jsonBody).execute().body();
            // Success needs a succeed key reading "true"; another value fails with the raw body in
            // the message, and a missing key or any exception from the request or parsing returns
            // the generic failure below.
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

	/**
	 * Deletes one region by ID; only the request's xuhao and id are read.
	 */
	@Override
    public Result deleteRegion(GisRegion2D hsRegion) {
        Integer xuhao = hsRegion.getXuhao();
        String uri = superIp + LayerEnum.getValueByXuhao(xuhao);

        Integer id = hsRegion.getId();
        Gson gson = new Gson();
        // Serialized as a JSON array of IDs, e.g. id 7 becomes [7].
        int[] ids = {id};
        String jsonBody = gson.toJson(ids);
        log.info("删除面：" + jsonBody);
        // 发送http请求
        try {
            // POST with _method=DELETE and deleteMode=IDS asks the service to delete the features
            // listed in the body; the reply is judged as in updateRegion.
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
