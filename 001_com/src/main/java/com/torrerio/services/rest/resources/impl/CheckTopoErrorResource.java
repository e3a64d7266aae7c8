/*
 * Runs a topology error check on a point, line or region dataset and serves its stored result. GET
 * on the root returns template variables: the datasource name, a quarter-scaled copy of the
 * dataset bounds as JSON, and the candidate datasets. POST puts the CheckTopoErrorPostParameter
 * into a map under postParameterKey and hands it to the base Post together with the result key.
 * createChild validates a parameter taken from a map built the same way, and GET on {id} fetches
 * the stored TopoCheckResult from the repository under that same result key.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TopoCheckResult;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.CheckTopoErrorPostParameter;
import com.torrerio.services.rest.encoders.JsonEncoder;
import com.torrerio.services.rest.resource.SpatialAnalystRestResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;
import javax.ws.rs.core.Response;

import org.restlet.data.MediaType;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 
 *<b>资源路径: </b>
 *
 *<div><table border="1" cellpadding="3">
 *<tr bgcolor="#CCCCFF"><td><strong>资源路径</strong></td><td><strong>说明</strong></td></tr>
 *<tr><td>/{providerName}/datasources/{datasourcename}/datasets/${datasetname}/checkTopoError</td><td>检查数据集拓扑错误</td></tr>
 *<tr><td>/{providerName}/datasources/{datasourcename}/datasets/${datasetname}/checkTopoError/${resourceID}</td><td>拓扑错误检查的结果</td></tr>
 *</table></div>
 *
 *<b> POST (POST参数)说明</b>
 *<table border="1" cellpadding="3">
 *<tr bgcolor="#CCCCFF"><td><strong>POST 参数
 * (CheckTopoErrorPostParameter)</strong></td><td>
 *<strong>说明</strong></td></tr>
 *<tr><td>&nbsp;&nbsp;&nbsp;&nbsp;topologyRules</td><td>拓扑规则数组，不能为空</td>
 *</tr>
 *</table>
 *
 *<b> GET {resourceID} 返回对象</b><br/>
 * TopoCheckResult
 *
 */
public class CheckTopoErrorResource extends SpatialAnalystBaseResource {

    /**
     * Shared by createThiessenPolygon, which stores the parameter under it, and createChild, which
     * reads it back; both must use the same key.
     */
    private final static String postParameterKey = "checkTopoErrorPostParameter";

    // 任务结果保存于Repository中的key
    private final static String resultKey = "DATASET_CHECKTOPOERROR_RESULT";

    /** 国际化资源 */
    private static ResourceManager resourceManager = new ResourceManager(
            "resource.SpatialAnalystRestResource");

    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(
            resourceManager);

    static LocLogger logger = loggerFactory
            .getLocLogger(DatasetThiessenPolygonResource.class);

    /**
     * 支持的数据集类型
     */
    private static final List<DatasetType> supportedDatasetTypes = Arrays.asList(DatasetType.LINE,
            DatasetType.REGION, DatasetType.POINT);

    /**
     * 构造方法
     * 
     * @param analyst SpatialAnalyst 对象的引用
     * @param info 数据集的信息
     */
    public CheckTopoErrorResource(SpatialAnalyst analyst, DatasetInfo info) {
        // The base class receives the allowed dataset types and the name of the message used when
        // a dataset's type is not among them.
        super(analyst, info, supportedDatasetTypes,
                SpatialAnalystRestResource.SPATIALANALYSTRESOURCE_NOTSUPPORTDATASETTYLE.name());
    }

    /**
     * 查询方法，返回资源的相关描述及相应的表单
     * 
     * @return 资源的相关描述信息
     */
    @GET
    @Template(name = "error.ftl")
    public Object getPostForm() {
        // A raw map of variables for the error.ftl template.
        Map variables = new HashMap();
        variables.put("datasourceName", this.info.dataSourceName);
        // Without valid bounds the validRegion entry is left out entirely.
        if (this.info.bounds != null && this.info.bounds.isValid()) {
            String rectangleStr = null;
            // Every bound is divided by 4; for example left 0, bottom 0, right 100, top 80 gives
            // the rectangle (0, 0, 25, 20).
            Rectangle2D validRegion = new Rectangle2D(info.bounds.getLeft() / 4,
                    info.bounds.getBottom() / 4, info.bounds.getRight() / 4,
                    info.bounds.getTop() / 4);
            try {
                rectangleStr = new JsonEncoder().toRepresentation(MediaType.APPLICATION_JSON,
                        Geometry.fromRect2D(validRegion)).getText();
            } catch (Exception e) {
                // An encoding failure is only logged; rectangleStr then stays null and becomes an
                // empty string below.
                logger.warn(Tool.getExceptionMsg("error", e));
            }
            if (rectangleStr == null) {
                rectangleStr = "";
            }
            variables.put("validRegion", rectangleStr);
        }
        // Offers every point, line or region dataset known to the analyst.
        variables.put("datasets", SpatialAnalystDatasetUtil.getSpecificTypeDatasets(analyst,
                Arrays.asList(DatasetType.POINT, DatasetType.LINE, DatasetType.REGION)));
        return variables;
    }

    /**
     * Throws IllegalArgumentException if the parameter is missing or has no rules, and returns
     * null when they are present, so on success it yields no result.
     */
    public Object createChild(Map<String, Object> childContent) {
        CheckTopoErrorPostParameter postParameter = (CheckTopoErrorPostParameter) childContent
                .get(postParameterKey);

        if (postParameter == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }

        // Both a null array and a zero-length array are rejected.
        if (postParameter.topologyRules == null || postParameter.topologyRules.length == 0) {
            throw new IllegalArgumentException("拓扑规则数组不能为空，或者长度为0。");
        }
        return null;
    }

    /**
     * 与POST相对应的方法，在分析完毕后，返回空资源，而分析结果则保存在服务端
     * 
     * @param request servlet的request对象引用
     * @param postParameter 拓扑错误检查参数
     * @return 分析后的新资源
     */
    @POST
    public Response createThiessenPolygon(@Context HttpServletRequest request,
            CheckTopoErrorPostParameter postParameter) {
        Map map = new HashMap();

        // Checked here before the map is built; createChild repeats the same check on the map's
        // entry.
        if (postParameter == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(SpatialAnalystRestResource.POSTENTITY_ARGUMENT_NULL));
        }
        map.put(postParameterKey, postParameter);

        // The base class receives the parameter map and resultKey, the key that getResult later
        // reads.
        return super.Post(request, map, resultKey);
    }

    /**
     * 接收任务结果返回的GET方法，返回结构TopoCheckResult
     * 
     * @param newResourceID 上一个POST方法新创建的子资源的在Repository中的id
     * @return 构造后返回的TopoCheckResult对象
     */
    @GET
    @Path("{id}")
    @Template(name = "error.ftl")
    public TopoCheckResult getResult(@PathParam("id") String newResourceID) {
        // This literal equals resultKey and must stay identical to it, or stored results would not
        // be found.
        Object arithResult = getRepository().getArithResult("DATASET_CHECKTOPOERROR_RESULT",
                newResourceID);
        if (arithResult == null) {
            // An unknown or not-yet-stored id gives 404, with the id included in the message.
            throw new HttpException(404,
                    resourceManager.getMessage(SpatialAnalystRestResource.JAXRSRESULTSRESOURCE_GETRESULT_RESOURCEIDNOTEXIST,
                            newResourceID));
        }
        // The cast assumes that only TopoCheckResult objects are stored under this key.
        return (TopoCheckResult) arithResult;
    }
}
