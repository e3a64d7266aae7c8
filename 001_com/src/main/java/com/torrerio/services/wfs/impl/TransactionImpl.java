/*
 * Runs a WFS-T transaction against the Data component: first all inserts, then all updates, then
 * all deletes, calling addFeatures, updateFeatures or deleteFeatures. Updates and deletes first
 * select their target features by filter through FilterExecutor, built from the constructor's Data
 * and describe operation. The outcome of every edit call is folded into one shared status on the
 * response, which ends as SUCCESS, FAILED or PARTIAL. Inserts also record the new feature IDs. An
 * edit the data component does not support becomes an HTTP 405 error, and other data errors become
 * OGCException.
 */
package com.torrerio.services.wfs.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NotSupportedEditException;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.ogc.filter.Filter;
import com.torrerio.services.ogc.filter.Or;
import com.torrerio.services.protocols.wfs.DeleteParameter;
import com.torrerio.services.protocols.wfs.InsertParameter;
import com.torrerio.services.protocols.wfs.InsertResult;
import com.torrerio.services.protocols.wfs.Property;
import com.torrerio.services.protocols.wfs.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.TransactionResult;
import com.torrerio.services.protocols.wfs.TransactionStatus;
import com.torrerio.services.protocols.wfs.UpdateParameter;
import com.torrerio.services.rest.HttpException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.namespace.QName;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * WFS 之 WFS-T 事务处理实现。
 * 
 *
 */
public class TransactionImpl implements Transaction, Serializable {
    private static final long serialVersionUID = -4950233053656976652L;
    private ComponentsWrapper componentsWrapper;
    private Data data;
    LocLogger logger;
    private DescribeFeatureType describeType;

    public TransactionImpl(ComponentsWrapper componentsWrapper, DescribeFeatureType describeType) {
        this.componentsWrapper = componentsWrapper;
        // The Data is read once here; if the wrapper provides none, every later execute call is
        // refused.
        this.data = this.componentsWrapper.getData();
        this.describeType = describeType;
        IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
        LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
        this.logger = loggerFactory.getLocLogger(getClass());
    }

    /*
     * （非 Javadoc）
     * @see com.torrerio.services.wfs.impl.Transaction#execute(com.torrerio.services.protocols.wfs.TransactionParameter)
     */
    @Override
    public TransactionResponse execute(TransactionParameter paramter) throws OGCException {

        if (this.data == null) {
            throw new OGCException("This operation is not supported!");
        }

        TransactionResponse response = new TransactionResponse();
        List<InsertParameter> insertParameters = paramter.insertParameters;
        List<UpdateParameter> updateParameters = paramter.updateParameters;
        List<DeleteParameter> deleteParameters = paramter.deleteParameters;
        // Insert, update and delete run in this fixed order. An exception in one step ends the
        // request before the later steps, and this class does not roll back edits already made.
        if (insertParameters != null && insertParameters.size() > 0) {
            executeInsert(insertParameters, response);
        }
        if (updateParameters != null && updateParameters.size() > 0) {
            executeUpdate(updateParameters, response);
        }
        if (deleteParameters != null && deleteParameters.size() > 0) {
            executeDelete(deleteParameters, response);
        }

        response.transactionResult.handle = paramter.handle;
        // The status is still null when no edit call ran at all, e.g. for an empty request or when
        // every update and delete filter matched no feature.
        if (response.transactionResult.stauts == null) {
            // 没有操作时,set 一个默认的成功
            response.transactionResult.stauts = TransactionStatus.SUCCESS;
        }
        return response;
    }

    /**
     * 插入要素。
     * 
     * @param insParms
     *            插入参数。
     * @param response
     *            操作响应。
     * @return 事务响应的信息。
     * @throws OGCException
     *             在事务过程中有任一错误，将抛出 OGCException 异常。
     */
    private TransactionResponse executeInsert(List<InsertParameter> insParms, TransactionResponse response) throws OGCException {
        EditResult editResult = null;
        TransactionResult result = response.transactionResult;
        for (int i = 0; i < insParms.size(); i++) {
            InsertParameter ipNode = insParms.get(i);

            List<Feature> features = ipNode.features;
            // The datasource name is the part of the namespace URI after its first 24 characters;
            // a shorter URI throws StringIndexOutOfBoundsException.
            String dataSourceName = ipNode.name.getNamespaceURI().substring(24);
            String dataSetName = ipNode.name.getLocalPart();
            try {
                editResult = this.data.addFeatures(dataSourceName, dataSetName, features);
            } catch (NotSupportedEditException e) {
                // Unsupported edits are reported as HTTP 405 Method Not Allowed rather than as an
                // OGC exception.
                throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
            } catch (DataException e) {
                throw new OGCException(e);
            }
            if (null != editResult) {
                InsertResult insertResult = new InsertResult();
                insertResult.handle = ipNode.handle;
                // Each new ID is written as datasource.dataset.id, e.g. "World.Countries.12". This
                // is the same three-part form the 1.0.0 request checker requires in FEATUREID.
                for (int j = 0; j < editResult.ids.length; j++) {
                    insertResult.featureID.add(dataSourceName + "." + dataSetName + "." + Integer.toString(editResult.ids[j]));
                }
                response.insertResult.add(insertResult);
            }
            // Runs even when editResult is null, and such a result counts as FAILED in the shared
            // status.
            getTransactionResult(result, editResult);
        }
        return response;
    }

    /**
     * 更新要素。
     * 
     * @param updParms
     *            更新要素的请求参数
     * @param response
     *            更新的响应消息。
     * @return 事务响应的信息。
     * @throws OGCException
     */
    private TransactionResponse executeUpdate(List<UpdateParameter> updParms, TransactionResponse response) throws OGCException {
        EditResult editResult = null;
        TransactionResult result = response.transactionResult;

        for (UpdateParameter updNode : updParms) {
            // The features are fetched limited to the properties being updated. The first
            // feature's field names then decide which property feeds each field slot.
            FilterExecutor executor = new FilterExecutor(this.data, this.describeType);
            String properties = getFieldNames(updNode.propertyList);
            List<Filter> filters = updNode.filters;
            List<Feature> features = executor.execute(updNode.typeName, properties, filters);
            // When no feature matches, this update parameter is skipped and the next one is
            // processed.
            if (features.size() == 0) {
                continue;
            }
            // The first property whose value is a Geometry replaces the geometry of every matched
            // feature, each as a new Geometry built from it and carrying that feature's ID.
            Geometry geo = getGeometryValue(updNode.propertyList);
            int[] indexes = null;
            // The index array is as long as the smaller of the property count and the first
            // feature's field count; e.g. 3 properties and 2 fields give 2 slots.
            if (updNode.propertyList.size() > features.get(0).fieldNames.length) {
                indexes = new int[features.get(0).fieldNames.length];
            } else {
                indexes = new int[updNode.propertyList.size()];
            }
            // Every feature is written through the first feature's field layout, because the
            // indexes are built from that feature alone.
            initIndexes(indexes, features, updNode.propertyList);
            for (Feature feature : features) {
                int id = feature.getID();
                if (null != geo) {
                    feature.geometry = new Geometry(geo);
                    feature.geometry.id = id;
                }
                for (int i = 0; i < indexes.length; i++) {
                    int j = indexes[i];
                    if (j < 0) {
                        continue;
                    }
                    Property p = updNode.propertyList.get(j);
                    // A property named the_geom, in any case, is skipped because the geometry was
                    // applied above. Every other matched value is cast to String and stored in
                    // field slot i.
                    if ("the_geom".equalsIgnoreCase(p.name.getLocalPart())) {
                        // geometry 已经处理过了
                        continue;
                    }
                    feature.fieldValues[i] = (String) p.value;
                }
                feature.setID(id);
            }
            // typeName must look like "datasource:dataset"; without a colon, the [1] access throws
            // ArrayIndexOutOfBoundsException.
            String datasourceName = updNode.typeName.split(":")[0];
            String datasetName = updNode.typeName.split(":")[1];
            try {
                editResult = this.data.updateFeatures(datasourceName, datasetName, features);
            } catch (NotSupportedEditException e) {
                throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
            } catch (DataException e) {
                throw new OGCException(e);
            }
            getTransactionResult(result, editResult);
        }
        return response;
    }

    /**
     * 初始化索引。
     * 
     * @param indexes
     *            索引。
     * @param features
     *            要素集合。
     * @param properties
     *            属性集合。
     */
    private void initIndexes(int[] indexes, List<Feature> features, List<Property> properties) {
        // For each slot i, indexes[i] gets the position of the first property whose local name
        // equals field name i, ignoring case. Example: fieldNames [NAME, POP] with properties
        // [POP, the_geom] give indexes [-1, 0]. A non-empty features list is required;
        // executeUpdate ensures this by skipping empty results.
        Feature feature = features.get(0);
        for (int i = 0; i < indexes.length; i++) {
            String fieldName = feature.fieldNames[i];
            indexes[i] = -1;
            for (int j = 0; j < properties.size(); j++) {
                QName name = properties.get(j).name;
                boolean iscontains = fieldName.equalsIgnoreCase(name.getLocalPart());
                if (iscontains) {
                    // A field with no matching property keeps -1, and its value is left as it is.
                    indexes[i] = j;
                    break;
                }
            }
        }
    }

    /**
     * 获取几何属性对象。
     * 
     * @param properties
     *            属性集合。
     * @return 几何属性对象。
     */
    private Geometry getGeometryValue(List<Property> properties) {
        // Returns the first Geometry-valued property, or null; any later geometry values are
        // ignored.
        for (Property property : properties) {
            if (property.value instanceof Geometry) {
                return (Geometry) property.value;
            }
        }
        return null;
    }

    /**
     * 获取有效的字段名称（逗号分割)。
     * 
     * @param properties
     *            属性集合。
     * @return 有效的字段名称（逗号分割)。
     */
    private String getFieldNames(List<Property> properties) {
        // Builds ",a,b" and then drops the leading comma to give "a,b"; an empty list makes
        // deleteCharAt throw StringIndexOutOfBoundsException.
        StringBuffer buffer = new StringBuffer();
        for (Property property : properties) {
            buffer.append(',').append(property.name.getLocalPart());
        }
        buffer.deleteCharAt(0);
        return buffer.toString();
    }

    /**
     * 删除要素。
     * 
     * @param delParms
     *            要删除的要素。
     * @param response
     *            响应消息。
     * @return 事务响应的信息。
     * @throws OGCException
     */
    private TransactionResponse executeDelete(List<DeleteParameter> delParms, TransactionResponse response) throws OGCException {
        EditResult editResult = null;
        TransactionResult result = response.transactionResult;
        // Keyed by typeName, so each type is selected and deleted with a single call. HashMap
        // gives no fixed order in which the types are processed.
        Map<String, Filter> map = new HashMap<String, Filter>();
        for (DeleteParameter delNode : delParms) {
            // 同一类型名的多个过滤条件以 Or 合并
            Filter existedFilter = map.get(delNode.typeName);
            // If the first delete for a type has no filters, nothing is stored, and a later delete
            // for that type starts the entry afresh.
            if (null == existedFilter) {
                Filter mergeFillter = merge(delNode.filters);
                if (null != mergeFillter) {
                    map.put(delNode.typeName, mergeFillter);
                }
            } else {
                Filter mergeFillter = merge(delNode.filters);
                mergeFillter = new Or(existedFilter, mergeFillter);
                map.put(delNode.typeName, mergeFillter);
            }
        }
        for (Map.Entry<String, Filter> entry : map.entrySet()) {
            String key = entry.getKey();
            String datasourceName = key.split(":")[0];
            String datasetName = key.split(":")[1];
            Filter filter = entry.getValue();
            List<Filter> filters = new ArrayList<Filter>(Arrays.asList(filter));
            // An empty property list is passed because only the IDs of the matching features are
            // needed.
            List<Feature> features = new FilterExecutor(this.data, this.describeType).execute(key, "", filters);
            if (features.size() == 0) {
                continue;
            }
            int[] ids = new int[features.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = features.get(i).getID();
            }
            try {
                editResult = this.data.deleteFeatures(datasourceName, datasetName, ids);
            } catch (NotSupportedEditException e) {
                throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
            } catch (DataException e) {
                throw new OGCException(e);
            }
            getTransactionResult(result, editResult);
        }

        return response;
    }

    /**
     * 合并 filters。
     * 
     * @param filters
     *            所有 filter 查询。
     * @return 合并的 filter。
     */
    private Filter merge(List<Filter> filters) {
        // Example: filters [a, b, c] give Or(Or(a, b), c). A null or empty list gives null, and a
        // single filter is returned as it is.
        Filter filter = null;
        if (null == filters || filters.size() == 0) {
            return filter;
        }
        if (filters.size() == 1) {
            return filters.get(0);
        }
        filter = filters.get(0);
        for (int i = 1; i < filters.size(); i++) {
            filter = new Or(filter, filters.get(i));
        }
        return filter;
    }

    /**
     * 获取事务操作结果。
     * 
     * @param mainResult
     *            主要事务操作结果。
     * @param editResult
     *            其他事务操作结果。
     */
    private void getTransactionResult(TransactionResult mainResult, EditResult editResult) {
        // Example: SUCCESS followed by FAILED gives PARTIAL. PARTIAL then stays PARTIAL, since a
        // later SUCCESS or FAILED never equals it.
        TransactionResult other = getTransactionResultStauts(editResult);
        if (mainResult.stauts == null) {
            // 第一次进来
            mainResult.stauts = other.stauts;
        } else {
            if (!other.stauts.equals(mainResult.stauts)) {
                // 结果不一致时为部分成功
                mainResult.stauts = TransactionStatus.PARTIAL;
            }
        }
    }

    /**
     * 获取事务操作结果的状态。
     * 
     * @param editResult
     *            事务操作结果。
     * @return 事务操作结果的状态。
     */
    private TransactionResult getTransactionResultStauts(EditResult editResult) {
        TransactionResult result = new TransactionResult();
        if (editResult != null && editResult.succeed) {
            result.stauts = TransactionStatus.SUCCESS;
        } else {
            // editResult 为空或操作不成功 editResult.succeed == false
            result.stauts = TransactionStatus.FAILED;
        }
        return result;
    }
}
