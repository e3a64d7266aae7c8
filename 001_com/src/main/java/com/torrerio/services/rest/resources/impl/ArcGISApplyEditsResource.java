/*
 * Applies batches of add, update and delete edits to the layers of one datasource named in the
 * request. Each EditsParameter picks a layer by its position in the datasource's dataset list. Its
 * adds, updates and deletes are then run in that order, one feature per data-component call, so a
 * failure on one feature becomes a failed result for that feature and the rest still run. One
 * EditResultSet is returned per known layer, in request order.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.agsrest.commontypes.EditResult;
import com.torrerio.services.agsrest.commontypes.EditResultSet;
import com.torrerio.services.agsrest.commontypes.EditsParameter;
import com.torrerio.services.agsrest.commontypes.Feature;
import com.torrerio.services.agsrest.util.ArcGISCommontypesConversion;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.AGSResource;
import com.torrerio.services.rest.util.DataUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.map.CaseInsensitiveMap;
import org.apache.commons.lang3.ArrayUtils;
import org.json.JSONException;
import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

/**
 * AGS REST API应用编辑资源。
 */
public class ArcGISApplyEditsResource extends ArcGISSimpleAlgorithmResultResourceBase {
    private static final String EDITS_KEY = "edits";

    private DataUtil dataUtil;

    private String datasourceName;

    private com.torrerio.services.components.Data data;

    private DatasourceInfo datasourceInfo;

    /**
     * The datasource name, its data component and its info are resolved once from the request,
     * before any edit runs.
     */
    public ArcGISApplyEditsResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        List<String> supportedOptions = new ArrayList<String>();
        supportedOptions.add("HEAD");
        supportedOptions.add("POST");
        setSupportedOperations(supportedOptions);
        dataUtil = new DataUtil(this);
        datasourceName = dataUtil.getDatasourceName(getRequest());
        data = dataUtil.getDataComponent(datasourceName);
        datasourceInfo = data.getDatasourceInfo(datasourceName);
    }

    @Override
    public boolean isResourceExist() {
        // Without a datasourceInfo for the requested name, the resource reports itself as missing.
        return datasourceInfo != null;
    }

    @SuppressWarnings({ "rawtypes" })
    protected Map<String, Class> createArithParamClassMappings() {
        Map<String, Class> paramClassMap = new HashMap<String, Class>();
        // The edits parameter is parsed into an array of EditsParameter, which runArithMetic reads
        // under the same key.
        paramClassMap.put(EDITS_KEY, EditsParameter[].class);
        return paramClassMap;
    }

    @SuppressWarnings("rawtypes")
    @Override
    protected void checkUrlParamValid(Map urlParams) {

    }

    @Override
    protected Object runArithMetic(Map<String, Object> arithParams) {
        EditsParameter[] editsParams = (EditsParameter[]) arithParams.get(EDITS_KEY);
        List<EditResultSet> result = new ArrayList<EditResultSet>();
        // Layers are handled one after another; an exception from any layer aborts the whole
        // request, and layers already edited keep their changes.
        for (EditsParameter param : editsParams) {
            EditResultSet resultSet = new EditResultSet();
            int id = param.id;
            DatasetInfo datasetInfo = null;
            try {
                // A DataException while listing datasets becomes a 500 error naming ApplyEdits.
                datasetInfo = getDatasetInfo(id);
            } catch (DataException e) {
                throw new HttpException(Status.SERVER_ERROR_INTERNAL, resource.getMessage(
                        AGSResource.AGSRESOURCE_OPERATE_FAILED, "ApplyEdits", e.getMessage()), e);
            }
            // An id past the end of the dataset list yields null here, and that edit is left out
            // of the result array without an error.
            if (datasetInfo != null) {
                String datasetName = datasetInfo.name;
                resultSet.id = id;
                try {

                    // Adds run before updates and deletes within a layer, so a delete in the same
                    // batch sees features added just before.
                    resultSet.addResults = doAdd(param.adds, datasetName);
                    resultSet.updateResults = doUpdate(param.updates, datasetName);
                    resultSet.deleteResults = doDelete(getDeleteIds(param), datasetName);

                } catch (JSONException e) {
                    // Invalid feature JSON in any list becomes a 400 error for the whole request.
                    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resource.getMessage(
                            AGSResource.AGSRESOURCE_REQUESTPARAMTER_ILLEGAL, "ApplyEdits", e.getMessage()), e);
                }
                result.add(resultSet);
            }
        }
        return result.toArray(new EditResultSet[result.size()]);
    }

    /**
     * Converts each ArcGIS feature to the internal type and adds it alone. With three features,
     * three addFeatures calls are made and result[0..2] hold their outcomes in input order.
     */
    protected EditResult[] doAdd(Feature[] toAddFeatures, String datasetName) throws JSONException {
        if (ArrayUtils.isEmpty(toAddFeatures)) {
            return new EditResult[0];
        }
        EditResult[] result = new EditResult[toAddFeatures.length];
        for (int i = 0; i < toAddFeatures.length; i++) {
            com.torrerio.services.components.commontypes.Feature feature = ArcGISCommontypesConversion
                    .toFeature(toAddFeatures[i]);
            fillObjectId(toAddFeatures[i].attributes, feature);
            List<com.torrerio.services.components.commontypes.Feature> features = new ArrayList<com.torrerio.services.components.commontypes.Feature>();
            features.add(feature);
            com.torrerio.services.components.commontypes.EditResult editResult = null;
            try {
                editResult = data.addFeatures(datasourceName, datasetName, features);
            } catch (DataException e) {
                editResult = toFailedResult(e);
            }
            result[i] = ArcGISCommontypesConversion.getArcGISEditsResult(editResult);
        }
        return result;
    }

    protected EditResult[] doUpdate(Feature[] toUpdateFeatures, String datasetName) throws JSONException {
        if (ArrayUtils.isEmpty(toUpdateFeatures)) {
            return new EditResult[0];
        }
        EditResult[] result = new EditResult[toUpdateFeatures.length];
        for (int i = 0; i < toUpdateFeatures.length; i++) {
            com.torrerio.services.components.commontypes.Feature feature = ArcGISCommontypesConversion
                    .toFeature(toUpdateFeatures[i]);
            fillObjectId(toUpdateFeatures[i].attributes, feature);
            List<com.torrerio.services.components.commontypes.Feature> features = new ArrayList<com.torrerio.services.components.commontypes.Feature>();
            features.add(feature);
            com.torrerio.services.components.commontypes.EditResult editResult = null;
            try {
                editResult = data.updateFeatures(datasourceName, datasetName, features);
                // The result is tagged with the updated feature's own ID so the client can match
                // results to inputs.
                editResult.ids = new int[] { feature.getID() };
            } catch (DataException e) {
                editResult = toFailedResult(e);
            }
            result[i] = ArcGISCommontypesConversion.getArcGISEditsResult(editResult);
        }
        return result;
    }

    /**
     * Deletes IDs one at a time so each gets its own result. For example, IDs [5, 9] give two
     * deleteFeatures calls and two results carrying ids [5] and [9].
     */
    protected EditResult[] doDelete(List<Integer> toDelete, String datasetName) {
        if (toDelete == null || toDelete.size() == 0) {
            return new EditResult[0];
        }
        EditResult[] result = new EditResult[toDelete.size()];
        if (toDelete.size() == 0) {
            return result;
        }
        // 逐要素删除
        for (int i = 0; i < toDelete.size(); i++) {
            int[] deleteIds = { toDelete.get(i) };
            com.torrerio.services.components.commontypes.EditResult deleteResult = null;
            try {
                deleteResult = data.deleteFeatures(datasourceName, datasetName, deleteIds);
                deleteResult.ids = deleteIds;
            } catch (DataException e) {
                deleteResult = toFailedResult(e);
            }
            result[i] = ArcGISCommontypesConversion.getArcGISEditsResult(deleteResult);
        }
        return result;
    }

    /**
     * Builds the internal edit result for a failed call: succeed is false and message holds the
     * exception text.
     */
    private com.torrerio.services.components.commontypes.EditResult toFailedResult(Exception e) {
        com.torrerio.services.components.commontypes.EditResult deleteResult = new com.torrerio.services.components.commontypes.EditResult();
        deleteResult.succeed = false;
        deleteResult.message = e.getMessage();
        return deleteResult;
    }

    /**
     * The dataset list is fetched again on each call; id is a zero-based index, and any id at or
     * beyond its size maps to null.
     */
    private DatasetInfo getDatasetInfo(int id) throws DataException {
        List<DatasetInfo> datasetInfos = data.getDatasetInfos(datasourceName);
        if (id >= datasetInfos.size()) {
            return null;
        }
        return datasetInfos.get(id);
    }

    /**
     * Copies the deletes array into a list; a null or empty array gives an empty list, which
     * doDelete turns into no results.
     */
    private List<Integer> getDeleteIds(EditsParameter param) {
        List<Integer> deleteIds = new ArrayList<Integer>();
        if (ArrayUtils.isEmpty(param.deletes)) {
            return deleteIds;
        }
        int[] tempIds = param.deletes;
        for (int tempId : tempIds) {
            deleteIds.add(tempId);
        }
        return deleteIds;
    }

    /**
     * 从参数attributes，向Feature填充objectId值
     */
    private void fillObjectId(Map<String, Object> attributes, com.torrerio.services.components.commontypes.Feature feature) {
        //实际源数据查询出来的几何要素字段有可能是table,此时几何坐标中包含objectId，属性字段中有ObjectId
        Map<String, Object> copiedFields = new CaseInsensitiveMap(attributes);
        // With no objectId attribute the ID stays 0.
        Integer objectId = 0;
        // The attribute map is wrapped case-insensitively, so OBJECTID and objectid both match
        // objectIdField.
        if (copiedFields.containsKey(objectIdField)) {
            objectId = (Integer) copiedFields.get(objectIdField);
        }
        //如果只有属性信息并且没有geometry，把objectId填进去。
        if (feature.geometry == null) {
            // A feature without geometry carries the objectId as its own ID.
            feature.setID(objectId);
            return;
        }
        //feature 的geometry中含有objectid，填充数据中objectid字段和geometry中保持一致
        feature.geometry.id = objectId;
    }

}
