/*
 * Exposes a coordinate-transformation algorithm as a REST resource. A parsed request body is
 * validated, then merged into one geometry array plus resolved source and target projections, and
 * handed to the data component's coordtransfer call. dataComponent is assigned only in
 * isResourceExist, so runArithmetic depends on that call having succeeded first. The body map is
 * also given the service name from the request attributes, which getResourceContent uses to list
 * child resources. For each side, validation accepts either an EPSG code, checked against the
 * GeoTools EPSG database, or a projection object.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.AlgorithmResultSetResource;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.geotools.referencing.CRS;
import org.opengis.referencing.FactoryException;
import org.opengis.referencing.NoSuchAuthorityCodeException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

public class CoordTransferResource extends AlgorithmResultSetResource {

    /**
     * Algorithm name, also returned by CoordTransferResultResource.getArithName, so both resources
     * report the same name.
     */
    public final static String COORDTRANSFERNAME = "coordtransfer";

    /**
     * 运行过程中日志、异常等信息资源文件
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

    /**
     * 日志、异常等信息资源内容输出格式器
     */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(resourceManager);

    /**
     * 日志输出
     */
    private static LocLogger logger = locLoggerFactory.getLocLogger(CoordTransferResource.class);

    /**
     * Request keys. Each one is given its expected Java type in createArithParamClassMappings. The
     * sourceGeometries, sourcePrj and targetPrj keys are reused as the keys of the merged map
     * built by prepareArithParams.
     */
    private static final String sourceGeometriesKey = "sourceGeometries";

    private static final String sourcePointsKey = "sourcePoints";

    private static final String sourcePrjKey = "sourcePrj";

    private static final String sourceEpsgCodeKey = "sourceEpsgCode";

    private static final String targetPrjKey = "targetPrj";

    private static final String targetEpsgCodeKey = "targetEpsgCode";

    /**
     * 数据服务组件
     */
    private Data dataComponent;

    public CoordTransferResource(Context context, Request request, Response response) {
        super(context, request, response);
        // Registers GET and HEAD through addSupportedOperations.
        List<String> supportedOperations = new ArrayList<String>();
        supportedOperations.add("GET");
        supportedOperations.add("HEAD");
        addSupportedOperations(supportedOperations);
    }

    /**
     * 校验请求体信息是否是Json格式错误，如果不是Json格式则抛出无效的Json格式异常
     * @param entityObject 待校验请求体解析后的值
     */
    public final void checkRequestEntityObjectValid(Object entityObject) {
        // Casts the parsed entity to a Map, so any other type fails with ClassCastException before
        // any check runs.
        Map<String, Object> attributes = (Map<String, Object>) entityObject;

        // 检查请求体中JSON语法或内容是否错误，有错误时处理成为400错误
        if (attributes.get("errormessage") != null) {
            // A JSONException marker means the payload did not parse and is reported as a JSON
            // format error. Any other errormessage value is reported as a content error instead.
            if (attributes.get("errormessage").equals("JSONException")) {
                // 请求payload中包含JSON语法错误，JSON语法异常
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONFORMAT_ERROR));
            }
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.FEATURERESULTS_CHECKENTITY_JSONCONTENT_ERROR));
        }
        Geometry[] sourceGeometries = (Geometry[]) attributes.get(sourceGeometriesKey);
        Point2D[] sourcePoints = (Point2D[]) attributes.get(sourcePointsKey);
        // At least one of the two source arrays must be non-empty. For example, sourceGeometries =
        // [] with no sourcePoints is rejected, while [] together with one point passes.
        if ((sourceGeometries == null || sourceGeometries.length == 0)
                && (sourcePoints == null || sourcePoints.length == 0)) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEGEOS_SOURCEPOINTS_NULL));
        }
        if (sourceGeometries != null && sourceGeometries instanceof Geometry[] == false) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEGEOS_JSONFORMAT_ERROR));
        }
        if (sourcePoints != null && sourcePoints instanceof Point2D[] == false) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEPOINTS_JSONFORMAT_ERROR));
        }
        Object sourceEpsgCodeObj = attributes.get(sourceEpsgCodeKey);
        Object sourcePrjCoordSys = attributes.get(sourcePrjKey);
        // Each side needs an EPSG code or a projection object. When both are given, both are
        // validated.
        if (sourceEpsgCodeObj == null && sourcePrjCoordSys == null) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEEPSGCODE_SOURCEPRJ_NULL));
        }
        if (sourceEpsgCodeObj != null) {
            // An EPSG code must be a non-negative Integer. A negative code gets the same format
            // error as a non-integer. A code the EPSG database cannot decode gets the
            // not-supported error instead.
            if (!(sourceEpsgCodeObj instanceof Integer)) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEEPSGCODE_JSONFORMAT_ERROR));
            }
            int sourceEpsgCode = (Integer) sourceEpsgCodeObj;
            if (sourceEpsgCode < 0) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEEPSGCODE_JSONFORMAT_ERROR));
            }
            if (!isEpsgSupported(sourceEpsgCode)) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEPRJ_NOTSUPPORT_ERROR));
            }
        }
        if (sourcePrjCoordSys != null && !(sourcePrjCoordSys instanceof PrjCoordSys)) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEPRJ_JSONFORMAT_ERROR));
        }
        // The target side repeats the source rules with the target keys and messages.
        Object targetEpsgCodeObj = attributes.get(targetEpsgCodeKey);
        Object targetPrjCoordSys = attributes.get(targetPrjKey);
        if (targetEpsgCodeObj == null && targetPrjCoordSys == null) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETEPSGCODE_TARGETPRJ_NULL));
        }
        if (targetEpsgCodeObj != null) {
            if (!(targetEpsgCodeObj instanceof Integer)) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETEPSGCODE_JSONFORMAT_ERROR));
            }
            int targetEpsgCode = (Integer) targetEpsgCodeObj;
            if (targetEpsgCode < 0) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETEPSGCODE_JSONFORMAT_ERROR));
            }
            if (!isEpsgSupported(targetEpsgCode)) {
                throw new HttpException(400,
                        resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETPRJ_NOTSUPPORT_ERROR));
            }
        }
        if (targetPrjCoordSys != null && !(targetPrjCoordSys instanceof PrjCoordSys)) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETPRJ_JSONFORMAT_ERROR));
        }
    }

    /**
     * 获取算法名称
     */
    protected final String getArithName() {
        return COORDTRANSFERNAME;
    }

    /**
     * 执行坐标转换算法，并返回执行结果。
     * @param arithParamMapping 算法参数映射名称值信息
     */
    public Object runArithmetic(Map arithParamMapping) {
        // An empty parameter map yields a bare Object, and no transform is run.
        if (arithParamMapping.isEmpty()) {
            return new Object();
        }
        List result = null;
        // prepareArithParams runs outside the try block. Its own 400 HttpExceptions therefore
        // reach the caller unchanged, not rewrapped by the catch clauses below.
        Map<String, Object> unionParamsMap = prepareArithParams(arithParamMapping);
        try {

            // Points are already folded into the geometry array, so a single transform call covers
            // both inputs. The returned list is then copied element by element into a Geometry
            // array of the same size.
            result = dataComponent.coordtransfer((Geometry[]) unionParamsMap.get(sourceGeometriesKey),
                    (PrjCoordSys) unionParamsMap.get(sourcePrjKey), (PrjCoordSys) unionParamsMap.get(targetPrjKey));
            Geometry[] geometries = new Geometry[result.size()];
            for (int i = 0; i < geometries.length; i++) {
                geometries[i] = (Geometry) result.get(i);
            }
            return geometries;
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE, e.getMessage(), e);
        } catch (Exception e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        }
    }

    /**
     * Resolves the source and target projections through DataUtil.PrjCoorUtil. If either resolves
     * to null, the request is rejected with a 400 not-supported error. Otherwise it builds a fresh
     * map holding the merged geometry array and both projections.
     */
    private Map<String, Object> prepareArithParams(Map<String, Object> arithParamMapping) {
        // 获取参数中的源和目标投影信息
        PrjCoordSys sourcePrjInfo = DataUtil.PrjCoorUtil.getSourcePrjCoordSys(arithParamMapping);
        PrjCoordSys targetPrjInfo = DataUtil.PrjCoorUtil.getTargetPrjCoordSys(arithParamMapping);
        if (sourcePrjInfo == null) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_SOURCEPRJ_NOTSUPPORT_ERROR));
        }
        if (targetPrjInfo == null) {
            throw new HttpException(400,
                    resourceManager.getMessage(DataRestResource.COORDTRANSFERRESOURCE_CHECKENTITY_TARGETPRJ_NOTSUPPORT_ERROR));
        }

        Geometry[] sourceGeoms = (Geometry[]) arithParamMapping.get(sourceGeometriesKey);
        Point2D[] sourcePoints = (Point2D[]) arithParamMapping.get(sourcePointsKey);
        // Null arrays count as length zero. For example, 2 geometries and 3 points give geomLen 5,
        // with geometries at indexes 0 to 1 and points at indexes 2 to 4.
        int sourceLen = sourceGeoms == null ? 0 : sourceGeoms.length;
        int pointsLen = sourcePoints == null ? 0 : sourcePoints.length;
        int geomLen = sourceLen + pointsLen;
        Geometry[] newSourceGeoms = new Geometry[geomLen];

        for (int i = 0; i < sourceLen; i++) {
            newSourceGeoms[i] = sourceGeoms[i];
        }
        // 源点逐个转换为点几何对象，排在源几何对象之后
        for (int i = sourceLen; i < geomLen; i++) {
            // Each point becomes its own single-point POINT geometry. The index i - sourceLen maps
            // back into sourcePoints, so with sourceLen 2, i = 3 takes sourcePoints[1].
            Geometry geometry = new Geometry();
            Point2D[] points = new Point2D[1];
            points[0] = sourcePoints[i - sourceLen];
            geometry.points = points;
            geometry.type = GeometryType.POINT;
            newSourceGeoms[i] = geometry;
        }

        Map<String, Object> unionParamsMap = new HashMap<String, Object>();
        unionParamsMap.put(sourceGeometriesKey, newSourceGeoms);
        unionParamsMap.put(sourcePrjKey, sourcePrjInfo);
        unionParamsMap.put(targetPrjKey, targetPrjInfo);
        return unionParamsMap;
    }

    /**
     * 创建该算法参数名称映射
     */
    public final Map<String, Class> createArithParamClassMappings() {
        // Declares the Java type each request key is read as. This covers both input arrays and
        // the EPSG code and projection pair for each side. Both EPSG codes are declared as
        // primitive int.
        HashMap<String, Class> arithParamNameMappings = new HashMap<String, Class>();
        arithParamNameMappings.put(sourceGeometriesKey, Geometry[].class);
        arithParamNameMappings.put(sourcePointsKey, Point2D[].class);
        arithParamNameMappings.put(sourceEpsgCodeKey, int.class);
        arithParamNameMappings.put(sourcePrjKey, PrjCoordSys.class);
        arithParamNameMappings.put(targetEpsgCodeKey, int.class);
        arithParamNameMappings.put(targetPrjKey, PrjCoordSys.class);
        return arithParamNameMappings;
    }

    /**
     * 获取该算法资源信息的<code>ResourceInfo</code>对象列表。
     */
    @Override
    public final Object getResourceContent() {
        // The finally block logs the exit line even when the child-resource lookup throws.
        try {
            logger.debug("enter getResourceContent ");
            // 获取该Resource的子资源信息的ResourceInfo对象列表
            return getChildResourceInfos(COORDTRANSFERNAME, "com.torrerio.server.host.webapp.request.servicename",
                    getServiceName());
        } finally {
            logger.debug("end getResourceContent ");
        }
    }

    /**
     * 获取请求体表示JSON内容转化后的对象
     */
    @Override
    public Object getRequestEntityObject() {
        // 将获得到的requestEntityObject对象（Map格式）添加上服务名称
        Object obj = super.getRequestEntityObject();
        // Non-map or empty bodies are returned untouched, so an empty body never receives the
        // service name.
        if (!(obj instanceof Map) || ((Map) obj).isEmpty()) {
            return obj;
        }
        ((Map) obj).put("com.torrerio.server.host.webapp.request.servicename", getServiceName());
        return obj;
    }

    /**
     * 获取服务名称
     */
    private String getServiceName() {
        // Returns null when the request carries no service-name attribute.
        return (String) getRequest().getAttributes().get("com.torrerio.server.host.webapp.request.servicename");
    }

    /**
     * 判断资源是否存在
     */
    @Override
    public final boolean isResourceExist() {
        try {
            // Caches the looked-up component for runArithmetic. A DataException is logged at debug
            // level and reported as a missing resource, not as an error.
            this.dataComponent = new DataUtil(this).getOneDataComponent();
            return true;
        } catch (DataException e) {
            logger.debug("getOneDataComponent DataException ", e);
            return false;
        }
    }

    private boolean isEpsgSupported(int epsgCode) {
        try {
            // Decodes the code with longitude-first axis order forced. For example, 4326 becomes
            // the string EPSG:4326. Both an unknown authority code and any other factory error
            // count as unsupported.
            CRS.decode("EPSG:" + Integer.toString(epsgCode), true);
            return true;
        } catch (NoSuchAuthorityCodeException e) {
            return false;
        } catch (FactoryException e) {
            return false;
        }
    }
}
