/*
 * Holds the shared logic of the interpolation resources. The constructor picks a spatial analyst
 * from the interface context. getParamObj packs a posted body into a map under the subclass's key.
 * doCreateChild turns such a map into an InterpolationParameter through the subclass's
 * getInterpolationParameter, runs the analyst on it and converts the result. Subclasses call
 * initCommonParam to copy the fields common to every interpolation method and to check that input
 * points were posted.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.InterfaceContext;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.commontypes.InterpolationPostParameter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 插值分析资源的基类。
 *
 */
public abstract class GeoInterpolationResourceBase
        extends JaxrsResultsResource<DatasetSpatialAnalystResult> {
    /**
     * Set once in the constructor and used by every doCreateChild call; it stays null when the
     * context offers no non-null analyst.
     */
    protected SpatialAnalyst analyst;
    /**
     * Also passed to the superclass constructor; kept here only so getAlgorithmName can return it.
     */
    private String            repositoryName;
    private String            paramKey;

    protected GeoInterpolationResourceBase(String respositoryName, InterfaceContext interfaceContext,
            String paramKey) {
        super(respositoryName);
        this.repositoryName = respositoryName;
        this.paramKey = paramKey;
        // Each resource instance looks up its analyst once, at construction, and keeps it for its
        // whole life.
        List<SpatialAnalyst> analysts = interfaceContext.getComponents(SpatialAnalyst.class);
        // 取第一个非空的空间分析组件
        for (int i = 0; i < analysts.size(); i++) {
            // If the list is [null, A, B], the first pass assigns null and the second assigns A
            // and breaks, so A is kept. If every entry is null, the last null remains, and if the
            // list is empty the field is never assigned.
            analyst = analysts.get(i);
            if (analyst != null) {
                break;
            }
        }
    }

    public String getAlgorithmName() {
        return repositoryName;
    }

    /**
     * The resulting map has exactly one entry, paramKey mapped to postParameter. A null body is
     * stored as a null value, because HashMap accepts null values, and getInterpolationParameter
     * then rejects it.
     */
    public Map<String, Object> getParamObj(Object postParameter) {
        Map<String, Object> propertiesMap = new HashMap<String, Object>();
        propertiesMap.put(paramKey, postParameter);
        return propertiesMap;
    }


    @Override
    public Object doCreateChild(Map<String, Object> propertiesMap) {
        // The subclass reads the posted object back from propertiesMap and throws
        // IllegalArgumentException if it is missing or incomplete, so the analyst is only reached
        // with a built parameter.
        InterpolationParameter parameter = getInterpolationParameter(propertiesMap);
        InterpolationResult result = analyst.interpolate(parameter);
        // A null result from the analyst is returned as null instead of being converted.
        return (result == null) ? null : SpatialAnalystDatasetUtil.convertDatasetAnalystResult(result);
    }

    /**
     * 获取一般插值参数类
     *
     * @param propertiesMap 保存有参数名称与参数对象的哈希表
     * @return 插值参数
     */
    protected abstract InterpolationParameter getInterpolationParameter(Map<String, Object> propertiesMap);


    /**
     * 初始化平台插值参数
     *
     * @param parameter     插值参数类
     * @param postparameter 保存插值参数信息的对象
     */
    public void initCommonParam(InterpolationParameter parameter, InterpolationPostParameter postparameter) {
        // bounds, filterQueryParameter and clipParam are each rebuilt through their constructors,
        // so this parameter does not hold the posted instances themselves; a null stays null.
        parameter.bounds = postparameter.bounds == null ? null : new Rectangle2D(postparameter.bounds);
        parameter.expectedCount = postparameter.expectedCount;
        parameter.filterQueryParameter = postparameter.filterQueryParameter == null ? null : new QueryParameter(
                postparameter.filterQueryParameter);
        parameter.outputDatasetName = postparameter.outputDatasetName;
        parameter.outputDatasourceName = postparameter.outputDatasourceName;
        parameter.pixelFormat = postparameter.pixelFormat;
        parameter.resolution = postparameter.resolution;
        parameter.searchRadius = postparameter.searchRadius;
        parameter.maxPointCountForInterpolation = postparameter.maxPointCountForInterpolation;
        parameter.maxPointCountInNode = postparameter.maxPointCountInNode;
        parameter.searchMode = postparameter.searchMode;
        parameter.zValueScale = postparameter.zValueScale;
        // The array reference is shared with the posted object, not copied.
        parameter.inputPoints = postparameter.inputPoints;
        // The check runs after the earlier fields have already been set, so on failure parameter
        // is left partly filled and clipParam is never set.
        if (parameter.inputPoints == null || parameter.inputPoints.length == 0) {
            throw new IllegalArgumentException(inputPointsIllegal);
        }
        parameter.clipParam = postparameter.clipParam == null ? null : new ClipParameter(postparameter.clipParam);
    }

}
