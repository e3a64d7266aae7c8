/*
 * Turns one service instance of a remote GIS server into a ServiceInfo ready for batch
 * registration. getInstanceJSONObject reads the instance description from the server's JSON
 * listing, and getInstanceCSWMetadata fetches its CSW record, keyed by the hash of the instance
 * name. buildServiceInfo then combines them, using record2metadata for the metadata and
 * viewermap2mapInfo for the maps. For 3D services it also uses buildScene with scene2ServiceScene
 * for the scenes. Every method is static and keeps no state between calls.
 */
package com.torrerio.iportal.web.utils;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.torrerio.iportal.web.commontypes.CheckStatus;
import com.torrerio.iportal.web.commontypes.Constant;
import com.torrerio.iportal.web.commontypes.IportalAuthorizeEntity;
import com.torrerio.iportal.web.commontypes.Layer;
import com.torrerio.iportal.web.commontypes.MapInfo;
import com.torrerio.iportal.web.commontypes.SceneInfo;
import com.torrerio.iportal.web.commontypes.ServiceInfo;
import com.torrerio.iportal.web.commontypes.ServiceSceneInfo;
import com.torrerio.iportal.web.commontypes.SourceType;
import com.torrerio.iportal.web.commontypes.ViewerMap;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.csw.MetadataTool;
import com.torrerio.services.metadata.smmd2007.DataIdent;
import com.torrerio.services.metadata.smmd2007.GeoBndBox;
import com.torrerio.services.metadata.smmd2007.Metadata;
import com.torrerio.services.security.User;
import com.torrerio.services.util.XMLTool;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.client.ClientProtocolException;
import org.w3c.dom.Node;

public class ServiceRegisterTools {
    /**
     * 得到Metadata对象
     */
    public static Metadata record2metadata(String csw) {
        // Starts from a fresh SMMD model, so an empty record, or one without
        // csw:SummaryRecordType, yields the default model rather than null.
        Metadata metadata = MetadataTool.loadSmmdModel();
        if (StringUtils.isEmpty(csw)) {
            return metadata;
        }
        Node summary = XMLTool.getChildNode(XMLTool.getChildNode(XMLTool.parse(csw, false), "csw:GetRecordByIdResponse"), "csw:SummaryRecordType");
        if (summary == null) {
            return metadata;
        }
        DataIdent dataIdent = metadata.getDataIdInfo().getDataIdent();
        GeoBndBox geoBndBox = metadata.getDataIdInfo().getDataIdent().getDataExt().getGeoEle().getGeoBndBox();
        Node boundingBox = XMLTool.getChildNode(summary, "ows:BoundingBox");
        Rectangle2D rect2D = parseBoundingBox(boundingBox);
        if (rect2D != null) {
            geoBndBox.setEastBL(rect2D.getRight());
            geoBndBox.setWestBL(rect2D.getLeft());
            geoBndBox.setNorthBL(rect2D.getTop());
            geoBndBox.setSouthBL(rect2D.getBottom());
        } else {
            geoBndBox.setEastBL(0d);
            geoBndBox.setWestBL(0d);
            geoBndBox.setNorthBL(0d);
            geoBndBox.setSouthBL(0d);
        }

        Node identifier = XMLTool.getChildNode(summary, "dc:identifier");
        // dc:identifier, dc:title, dc:modified and dc:type are read without null checks, so the
        // summary must contain each of them.
        metadata.setMdFileID(identifier.getTextContent());

        Node title = XMLTool.getChildNode(summary, "dc:title");
        String resTitle = title.getTextContent();
        dataIdent.getIdCitation().setResTitle(resTitle);

        Node modified = XMLTool.getChildNode(summary, "dct:modified");
        String modifiedDt = modified.getTextContent();
        metadata.setMdDateSt(modifiedDt);

        // The title doubles as keyword, abstract and purpose.
        dataIdent.setKeyword(resTitle);
        dataIdent.setIdAbs(resTitle);
        dataIdent.setIdPurp(resTitle);


        Node type = XMLTool.getChildNode(summary, "dc:type");
        String resType = type.getTextContent();
        dataIdent.setResType(resType);

        Node dc_relation = XMLTool.getChildNode(summary, "dc:relation");
        // 没有 dc:relation 时使用 dc:linkPage
        if (dc_relation == null) {
            dc_relation = XMLTool.getChildNode(summary, "dc:linkPage");
        }

        // If neither element exists, the model's linkage is left untouched; buildServiceInfo
        // overwrites it anyway.
        if (dc_relation != null) {
            String linkPage = dc_relation.getTextContent();
            metadata.getDistInfo().getOnLineSrc().setLinkage(linkPage);
        }
        return metadata;
    }

    private static Rectangle2D parseBoundingBox(Node boundingBox) {
        if (boundingBox == null) {
            return null;
        }
        Rectangle2D result = new Rectangle2D();
        Node lc = XMLTool.getChildNode(boundingBox, "ows:LowerCorner");

        // Each corner is 'x y', split on a single space. For example, LowerCorner '-180 -90' gives
        // left -180 and bottom -90, and UpperCorner '180 90' gives right 180 and top 90.
        result.setLeft(Double.valueOf(lc.getTextContent().split(" ")[0]));
        result.setBottom(Double.valueOf(lc.getTextContent().split(" ")[1]));

        Node uc = XMLTool.getChildNode(boundingBox, "ows:UpperCorner");
        result.setRight(Double.valueOf(uc.getTextContent().split(" ")[0]));
        result.setTop(Double.valueOf(uc.getTextContent().split(" ")[1]));
        return result;
    }

    /**
     * 得到List<MapInfo>对象
     */
    public static List<MapInfo> viewermap2mapInfo(List<ViewerMap> viewerMaps) {
        // Null or empty input returns null, not an empty list, so callers must check for null.
        if (viewerMaps == null || viewerMaps.size() == 0) {
            return null;
        }
        List<MapInfo> mapInfos = new ArrayList<>();
        // One MapInfo is built per ViewerMap, in input order; a map with no layers gets no URL.
        for (ViewerMap viewerMap : viewerMaps) {
            MapInfo mapInfo = new MapInfo();
            mapInfo.setMapTitle(viewerMap.getTitle());
            List<Layer> layers = viewerMap.getLayers();
            if (layers != null && layers.size() > 0) {
                //取第一个图层的地址作为地图地址
                mapInfo.setMapUrl(layers.get(0).getUrl());
            }
            mapInfo.setMapThumbnail(viewerMap.getThumbnail());
            mapInfos.add(mapInfo);
        }
        return mapInfos;
    }

    /**
     * 获取ServiceInfo对象
     */
    public static ServiceInfo buildServiceInfo(String metadataIdtmp, String baseUrl, JSONObject jsonObject, User user)
            throws ClientProtocolException, IOException {
        ServiceInfo serviceInfo = new ServiceInfo();
        // user must be non-null. Its name becomes both the owner and the DELETE grantee below.
        serviceInfo.setUserName(user.name);
        serviceInfo.setIsBatch(true);
        // These are two separate clock reads, so the create and update times can differ by a
        // millisecond.
        serviceInfo.setCreateTime(System.currentTimeMillis());
        serviceInfo.setUpdateTime(System.currentTimeMillis());
        //获取csw并转换成metadata
        Metadata metadata = record2metadata(metadataIdtmp);
        //获取服务名称
        String resTitle = jsonObject.getString("name");
        //设置metadata的的属性
        metadata.getDistInfo().getOnLineSrc().setLinkage(baseUrl + "/" + resTitle);
        // The file id is the decimal String.hashCode of the name, the same value
        // getInstanceCSWMetadata sends as the CSW id. For example, name 'a' gives '97'.
        metadata.setMdFileID(Integer.toString(resTitle.hashCode()));
        serviceInfo.setMetadata(metadata);
        serviceInfo.setMapInfos(viewermap2mapInfo(LayerAnalyzerUtils.buildMap(jsonObject, null)));
        String componentType = jsonObject.getString("componentType");
        String interfaceType = jsonObject.getString("interfaceType");
        SourceTypeAnalyzer analyzer = IServerSourceTypeAnalyzerImpl.getAnalyzer();
        //分析SourceType属性
        Object[] params = {componentType, interfaceType};
        // componentType and interfaceType are passed, in that order, as an Object array.
        SourceType type = analyzer.analyse(params);
        serviceInfo.setType(type);
        //设置ServiceScenes属性
        if (SourceType.REALSPACE.equals(type)) {
            serviceInfo.scenes = scene2ServiceScene(buildScene(jsonObject));
        }
        List<String> tags = new ArrayList<>();
        tags.add(Constant.SYSTEM_SERVICE_TAG);
        serviceInfo.setTags(tags);

        //设置权限
        List<IportalAuthorizeEntity> iportalAuthorizeEntities = new ArrayList<>();
        //访客权限
        IportalAuthorizeEntity iportalAuthorizeEntity = new IportalAuthorizeEntity();
        iportalAuthorizeEntity.setEntityType(IportalAuthorizeEntity.EntityType.USER);
        iportalAuthorizeEntity.setEntityName("GUEST");
        iportalAuthorizeEntity.setPermissionType(IportalAuthorizeEntity.PermissionType.READ);
        iportalAuthorizeEntities.add(iportalAuthorizeEntity);
        //当前用户权限
        IportalAuthorizeEntity iportalAuthorizeEntity1 = new IportalAuthorizeEntity();
        iportalAuthorizeEntity1.setEntityType(IportalAuthorizeEntity.EntityType.USER);
        iportalAuthorizeEntity1.setEntityName(user.name);
        iportalAuthorizeEntity1.setPermissionType(IportalAuthorizeEntity.PermissionType.DELETE);
        iportalAuthorizeEntities.add(iportalAuthorizeEntity1);

        serviceInfo.setAuthorizeSetting(iportalAuthorizeEntities);

        // Batch-registered services are marked as checked successfully and are enabled right away.
        serviceInfo.setCheckStatus(CheckStatus.SUCCESSFUL);
        serviceInfo.setEnable(true);
        serviceInfo.setResTitle(resTitle);
        serviceInfo.setLinkPage(baseUrl + "/" + resTitle);
        return serviceInfo;
    }

    /**
     * 得到List<ServiceScene>对象
     */
    public static List<ServiceSceneInfo> scene2ServiceScene(List<SceneInfo> sceneInfos) {
        if (sceneInfos == null || sceneInfos.size() == 0) {
            return null;
        }
        List<ServiceSceneInfo> serviceSceneInfos = new ArrayList<>();
        // Only name and url are copied into each ServiceSceneInfo; empty or null input returns
        // null.
        for (SceneInfo sceneInfo : sceneInfos) {
            ServiceSceneInfo serviceSceneInfo = new ServiceSceneInfo();
            serviceSceneInfo.sceneName = sceneInfo.name;
            serviceSceneInfo.sceneUrl = sceneInfo.url;
            serviceSceneInfos.add(serviceSceneInfo);
        }
        return serviceSceneInfos;
    }

    /**
     * 通过Instance Url去查询Instance代表的JSONObject
     */
    public static JSONObject getInstanceJSONObject(String baseUrl, String instanceName) throws ClientProtocolException, IOException {
        String listInstance = UrlTool.getPermitServiceInstance(baseUrl + ".json", null);
        JSONArray jsonarray = JSONArray.parseArray(listInstance);
        JSONObject jsonObject = null;
        // A linear scan for the first entry whose name equals instanceName exactly; the result is
        // null when none matches.
        for (int i = 0; i < jsonarray.size(); i++) {
            JSONObject jsonObjtmp = jsonarray.getJSONObject(i);
            if (jsonObjtmp.getString("name").equals(instanceName)) {
                jsonObject = jsonObjtmp;
                break;
            }
        }
        return jsonObject;
    }

    public static JSONObject getInstanceJSONObject(String baseUrl) throws ClientProtocolException, IOException {
        String listInstance = UrlTool.getPermitServiceInstance(baseUrl + ".json", null);
        JSONArray jsonarray = JSONArray.parseArray(listInstance);
        JSONObject jsonObject = null;
        // The loop breaks on its first pass, so this returns element 0, or null when the listing
        // is empty.
        for (int i = 0; i < jsonarray.size(); i++) {
            jsonObject = jsonarray.getJSONObject(i);
            break;
        }
        return jsonObject;
    }

    /**
     * 获取对应服务实例的csw
     */
    public static String getInstanceCSWMetadata(String baseUrl, String InstanceName) throws ClientProtocolException, IOException {
        // The same hash as the mdFileID set in buildServiceInfo. For example, instance 'a'
        // requests id=97.
        int id = InstanceName.hashCode();
        String idStr = Integer.toString(id);
        // The request is a CSW 2.0.2 GetRecordById against baseUrl with '.csw' appended.
        return UrlTool.getResourceByUrl(baseUrl + ".csw?SERVICE=CSW&REQUEST=GetRecordById&VERSION=2.0.2&id=" + idStr, null);
    }

    /**
     * 构建SceneInfo对象
     */
    public static List<SceneInfo> buildScene(JSONObject jsonObject) throws ClientProtocolException, IOException {
        if (jsonObject == null) {
            return null;
        }
        String componentType = jsonObject.getString("componentType");
        // Any other component type, including a missing one, returns null without a request.
        if (!"com.torrerio.services.components.impl.RealspaceImpl".equals(componentType)) {
            return null;
        }
        List<SceneInfo> scenes = new ArrayList<>();
        String url = (String) jsonObject.get("url");
        // The instance's 'url' field is the base of the request. Each element's 'name' and 'path'
        // become the scene name and url.
        String jsonReturn = UrlTool.getResourceByUrl(url + "/realspace/scenes.json", null);
        JSONArray jsonArray = JSONArray.parseArray(jsonReturn);
        for (int i = 0; i < jsonArray.size(); i++) {
            JSONObject jsonObjTmp = jsonArray.getJSONObject(i);
            SceneInfo sceneInfo = new SceneInfo();
            sceneInfo.name = jsonObjTmp.getString("name");
            sceneInfo.url = jsonObjTmp.getString("path");
            sceneInfo.createTime = System.currentTimeMillis();
            sceneInfo.updateTime = System.currentTimeMillis();
            scenes.add(sceneInfo);
        }
        return scenes;
    }
}
