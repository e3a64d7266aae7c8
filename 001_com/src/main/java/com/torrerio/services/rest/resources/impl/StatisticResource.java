/*
 * Computes one statistic (average, max, min, standard deviation, sum or variance) over a field of
 * a dataset and returns it together with the mode used. The constructor resolves the datasource,
 * data component, dataset and field from the request; the field is named either by name or by
 * index, with Integer.MIN_VALUE in fieldIndex meaning "use fieldName". The statistic mode is read
 * from the request only when runArithMetic runs, and data-layer errors are mapped to HTTP statuses
 * there and in isResourceExist.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.StatisticMode;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.commontypes.StatisticResult;
import com.torrerio.services.rest.resource.DataRestResource;
import com.torrerio.services.rest.resources.SimpleAlgorithmResultResourceBase;
import com.torrerio.services.rest.util.DataUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class StatisticResource extends SimpleAlgorithmResultResourceBase {
    private DataUtil dataUtil = new DataUtil(this);
    private Data data;
    private String datasourceName;
    private String datasetName;
    private String fieldName;
    /**
     * Integer.MIN_VALUE marks "no index"; any other value sends statistic calls through the index
     * overload.
     */
    private int fieldIndex;
    private StatisticMode statisticMode;
    private static ResourceManager resourceManager = new ResourceManager("resource.DataRestResourceResource");

    public StatisticResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        // Order matters: the datasource name picks the data component, which is then needed to
        // resolve the dataset name.
        datasourceName = dataUtil.getDatasourceName(request);
        data = dataUtil.getDataComponent(datasourceName);
        datasetName = dataUtil.getDatasetName(data, request);
        // byIndex=true forces index mode, byIndex=false forces name mode, and any other value or
        // no value lets resolveFieldName decide from the dataset's fields.
        String byIndexParam = getURLParameter().get("byIndex");
        fieldIndex = Integer.MIN_VALUE;
        if (byIndexParam != null && byIndexParam.equalsIgnoreCase("true")) {
            fieldIndex = getFieldIndex();
        } else if (byIndexParam != null && byIndexParam.equalsIgnoreCase("false")) {
            fieldName = getFieldName();
        } else {
            fieldName = resolveFieldName();
        }
    }

    /**
     * Reads the fieldName path attribute and parses it as an int; a non-numeric value such as
     * "abc" becomes 400 Bad Request.
     */
    private int getFieldIndex() {
        String index = getFieldName();
        int fieldIndex = Integer.MIN_VALUE;
        try {
            fieldIndex = Integer.parseInt(index);
        } catch (NumberFormatException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(
                    DataRestResource.STATISTICRESOURCE_GETFIELDINDEX_FIELDINDEX_NOTINTVALUE), e);
        }
        return fieldIndex;
    }

    @Override
    protected final Object runArithMetic(Map<String, Object> params) {
        // The mode is resolved first, so an unknown mode fails with 400 before any data access.
        applyStatisticMode();
        double result;
        try {
            if (fieldIndex != Integer.MIN_VALUE) {
                result = data.statistic(datasourceName, datasetName, fieldIndex, statisticMode);
            } else {
                result = data.statistic(datasourceName, datasetName, fieldName, statisticMode);
            }
            StatisticResult statisticResult = new StatisticResult();
            statisticResult.result = result;
            statisticResult.mode = statisticMode;
            return statisticResult;
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(DataRestResource.STATISTICRESOURCE_RUNATRIMETIC_FAIL), e);
        } catch (InvalidLicenseException e) {
            throw new HttpException(Status.SERVER_ERROR_SERVICE_UNAVAILABLE,
                    resourceManager.getMessage(DataRestResource.STATISTICRESOURCE_RUNATRIMETIC_FAIL).concat(";")
                            .concat(e.getMessage()), e);
        }
    }

    protected final Map<String, Class> createArithParamClassMappings() {
        return null;
    }

    @Override
    public final boolean isResourceExist() {
        // In name mode the field must match a FieldInfo name exactly, case included;
        // IllegalArgumentException becomes 400 and DataException 500.
        FieldInfo fieldInfo = null;
        boolean result = false;
        try {
            List<FieldInfo> fieldInfos = data.getFieldInfos(datasourceName, datasetName);
            if (fieldIndex == Integer.MIN_VALUE) {
                for (int i = 0; i < fieldInfos.size(); i++) {
                    if (fieldInfos.get(i).name.equals(fieldName)) {
                        fieldInfo = fieldInfos.get(i);
                        result = true;
                    }
                }
                if (fieldInfo == null) {
                    result = false;
                }
            } else {
                if (fieldIndex > fieldInfos.size()) {
                    result = false;
                }
                result = true;
            }
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL,
                    resourceManager.getMessage(DataRestResource.STATISTICRESOURCE_ISRESOURCEEXIST_GETFIELDINFOS), e);
        }
        return result;
    }

    @Override
    protected void checkUrlParamValid(Map params) {
        // 不做处理
    }

    private String getFieldName() {
        // Returns the URL-decoded fieldName attribute, or null when the route supplied none.
        Map<String, Object> attrs = getRequest().getAttributes();
        String fieldName = (String) attrs.get("fieldName");
        if (fieldName != null) {
            fieldName = Reference.decode(fieldName);
        }
        return fieldName;
    }

    private String resolveFieldName() {
        // Used when byIndex is absent: a name matching a field case-insensitively is returned as
        // given; otherwise an all-digit value also sets fieldIndex, e.g. "3" selects index 3 when
        // no field is called "3". The text is returned in every case, so fieldName is set too.
        String fieldNameOrIndex = (String) getRequest().getAttributes().get("fieldName");
        if (fieldNameOrIndex != null) {
            fieldNameOrIndex = Reference.decode(fieldNameOrIndex);
        }
        try {
            List<FieldInfo> fieldInfos = data.getFieldInfos(datasourceName, datasetName);
            for (FieldInfo fieldInfo : fieldInfos) {
                // Checking names before digits lets a field whose name is all digits be chosen by
                // name.
                if (fieldInfo.name.equalsIgnoreCase(fieldNameOrIndex)) {
                    return fieldNameOrIndex;
                }
            }
            if (fieldNameOrIndex != null && fieldNameOrIndex.matches("\\d*")) {
                fieldIndex = Integer.parseInt(fieldNameOrIndex);
            }
            return fieldNameOrIndex;
        } catch (DataException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
    }

    private String getStatisticModeName() {
        Map<String, Object> attrs = getRequest().getAttributes();
        // A trailing format extension is cut at the last dot, e.g. "MAX.json" becomes "MAX" while
        // "MAX" stays as is.
        String statisticModeName = (String) attrs.get("statisticMode");
        if (statisticModeName.indexOf('.') != -1) {
            int i = statisticModeName.lastIndexOf('.');
            statisticModeName = statisticModeName.substring(0, i);
        }
        return statisticModeName;
    }

    private void applyStatisticMode() {
        // Matching is exact and case-sensitive, so "max" or "Max" gives 400 Bad Request.
        String statisticModeName = getStatisticModeName();
        if (statisticModeName.equals("AVERAGE")) {
            statisticMode = StatisticMode.AVERAGE;
        } else if (statisticModeName.equals("MAX")) {
            statisticMode = StatisticMode.MAX;
        } else if (statisticModeName.equals("MIN")) {
            statisticMode = StatisticMode.MIN;
        } else if (statisticModeName.equals("STDDEVIATION")) {
            statisticMode = StatisticMode.STDDEVIATION;
        } else if (statisticModeName.equals("SUM")) {
            statisticMode = StatisticMode.SUM;
        } else if (statisticModeName.equals("VARIANCE")) {
            statisticMode = StatisticMode.VARIANCE;
        } else {
            HttpException e = new HttpException(resourceManager.getMessage(DataRestResource.STATISTICRESOURCE_CHECKURLPARAM_PARAM_INVALID));
            e.setErrorStatus(Status.CLIENT_ERROR_BAD_REQUEST);
            throw e;
        }
    }
}
