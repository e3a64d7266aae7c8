/*
 * Executes a WFS 2.0 transaction by walking its actions in request order and dispatching each one,
 * by element name, to a delete, insert, update or replace handler. All handlers add their counts
 * to one shared TransactionSummaryType. Update and replace turn an optional filter into a
 * FilterResultParameter, fetch the matching features through queryFeatures, overwrite their
 * content and write them back with updateFeatures. Insert groups the parsed features by dataset
 * and adds each group, and delete takes feature ids from the filter or from a query. A failed edit
 * raises OGCException and stops the remaining actions, after earlier actions have already reached
 * the data layer.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.EditResult;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBElement;
import javax.xml.namespace.QName;

import net.opengis.filter.v_2_0.ResourceIdType;
import net.opengis.wfs.v_2_0.ActionResultsType;
import net.opengis.wfs.v_2_0.CreatedOrModifiedFeatureType;
import net.opengis.wfs.v_2_0.DeleteType;
import net.opengis.wfs.v_2_0.InsertType;
import net.opengis.wfs.v_2_0.PropertyType;
import net.opengis.wfs.v_2_0.ReplaceType;
import net.opengis.wfs.v_2_0.TransactionResponseType;
import net.opengis.wfs.v_2_0.TransactionSummaryType;
import net.opengis.wfs.v_2_0.TransactionType;
import net.opengis.wfs.v_2_0.UpdateType;

import org.apache.commons.lang3.ArrayUtils;
import org.w3c.dom.Node;

/**
 * 完成数据修改、删除、添加、替换操作
 * <p>
 * 事务分为添加、修改、删除、替换四种类型，每个事务相互独立，各司其职。
 * </p>
 * <p>
 * 事务的几个关键部分为：类型名（适用于修改、删除、替换）、过滤器（适用于修改和删除）、要素。（类型名和要素能呼唤出同一个类型数据集）
 * </p>
 * <p>
 * 过滤条件描述的关键元素如下：
 * <ul>
 * <li>ResourceId：根据要素ID查询</li>
 * <li>BBOX：一定范围内的要素</li>
 * <li>Intersects：与指定范围相交的要素</li>
 * <li>Disjoin：与指定范围相离的要素</li>
 * <li>Topology空间关系，Disjoin </li>
 * <li>PropertyIsEqualTo等属性条件</li>
 * </ul>
 * </p>
 */
public class Transaction {

	/**
	 * Shared by all instances to build localized exception messages from WFSResource keys.
	 */
	private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);
	/**
	 * Used as the exception locator for unknown type names and invalid fields in every action
	 * kind, not only updates.
	 */
	private static final String UPDATE_LOCATOR = "Update";

	private TransactionType transactionRequest;
	private ComponentsWrapper componentsWrapper;

	/**
	 * Holds the parsed request and the component access that every handler uses; execute can then
	 * run the request's actions.
	 */
	Transaction(TransactionType transactionRequest, ComponentsWrapper componentsWrapper){
		this.transactionRequest = transactionRequest;
		this.componentsWrapper = componentsWrapper;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public TransactionResponseType execute() throws OGCException {

		TransactionResponseType response = new TransactionResponseType();
		TransactionSummaryType summary = new TransactionSummaryType();

		// The action element's QName tells which action it is, so the values are kept as
		// JAXBElements and cast per branch.
		List<JAXBElement<?>> actions = (List) transactionRequest.getAbstractTransactionAction();
		for (JAXBElement<?> action : actions) {
			// Trimming and lowercasing with the English locale lets "Insert" or "INSERT" match
			// without locale-specific case rules; names matching no branch are skipped.
			String actionName = action.getName().getLocalPart().trim().toLowerCase(Locale.ENGLISH);
			try {
				if ("delete".equals(actionName)) {
					DeleteType deleteAction = (DeleteType) action.getValue();
					applyDelete(summary, deleteAction);
				} else if ("insert".equals(actionName)) {
					InsertType insertAction = (InsertType) action.getValue();

					CreatedOrModifiedFeatureType orModifiedFeatureType = applyInsert(summary, insertAction);
					// The insert result list is created on the first insert only, so a response
					// without inserts keeps it null; each insert action adds one entry.
					if (response.getInsertResults() == null) {
						response.setInsertResults(new ActionResultsType());
						response.getInsertResults().setFeature(new ArrayList<CreatedOrModifiedFeatureType>());
					}

					response.getInsertResults().getFeature().add(orModifiedFeatureType);
				} else if ("update".equals(actionName)) {
					UpdateType updateAction = (UpdateType) action.getValue();

					CreatedOrModifiedFeatureType orModifiedFeatureType = applyUpdate(summary, updateAction);
					// Created lazily like the insert results; each update action adds one entry
					// with its resource ids and handle.
					if (response.getUpdateResults() == null) {
						response.setUpdateResults(new ActionResultsType());
						response.getUpdateResults().setFeature(new ArrayList<CreatedOrModifiedFeatureType>());
					}

					response.getUpdateResults().getFeature().add(orModifiedFeatureType);
				} else if ("replace".equals(actionName)) {
					ReplaceType replaceAction = (ReplaceType) action.getValue();
					// Replace and delete add only summary counts, no per-action result entries.
					applyReplace(summary, replaceAction);
				}
			} catch (DataException e) {
				// Delete and replace let DataException escape, and it is mapped here to
				// NoApplicableCode with an empty locator; insert and update wrap their own.
				throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
			}
		}
		// A total whose action kind never ran stays null, except totalDeleted, which delete sets
		// to at least zero.
		response.setTransactionSummary(summary);
		return response;
	}

	/**
	 * 处理替换要素操作
	 */
	private void applyReplace(TransactionSummaryType summary, ReplaceType action) throws OGCException, DataException {
		// 1、根据要素名查询出符合条件的要素
		CommonUtil.FeatureInfo feature = CommonUtil.parseFeature((Node) action.getAny());
		// The target dataset comes from the data source, dataset name and namespace parsed from
		// the replacement element itself, not from a type name.
		DatasetInfo dataset = CommonUtil.getDatasetInfo(componentsWrapper, feature.datasourceName, feature.datasetName,
				feature.namepace);
		if (dataset == null) {

			throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID,
					new Object[] { feature.datasourceName + ":" + feature.datasetName }),
					ExceptionCode.InvalidParameterValue.name(), UPDATE_LOCATOR);
		}

		// 2、只保留符合过滤条件的要素
		FilterResultParameter filterParam = null;
		if (action.getFilter() != null) {
			// The feature type used to read the filter is keyed by the dataset name, with the data
			// source name as the QName prefix.
			filterParam = FilterReader.read(action.getFilter(), CommonUtil.getDescribeFeatureType(componentsWrapper,
					new QName(null, dataset.name, dataset.dataSourceName)));
		}
		// Without a filter, queryFeatures gets an empty parameter and runs a plain attribute
		// query, and every feature it returns receives the same replacement content.
		List<Feature> toUpdateFeatures = queryFeatures(dataset, filterParam, null);

		for (Feature toReplace : toUpdateFeatures) {
			// The id is saved first so that the replaced feature still points at the same record
			// after its content is overwritten.
			int fid = toReplace.getID();

			// Cloning gives each target its own arrays, so changes to one feature cannot reach the
			// others or the parsed source.
			toReplace.fieldNames = ArrayUtils.clone(feature.feature.fieldNames);
			toReplace.fieldValues = ArrayUtils.clone(feature.feature.fieldValues);

			if (feature.feature.geometry != null) {
				// Each target gets its own copy of the replacement geometry.
				toReplace.geometry = new Geometry(feature.feature.geometry);
			}
			// If the replacement carries no geometry, the queried geometry stays and only its id
			// is reset; a feature queried without geometry keeps none.
			if (toReplace.geometry != null) {
				toReplace.geometry.id = fid;
			}
			toReplace.setID(fid);
		}

		// 3、更新
		EditResult result = componentsWrapper.getData().updateFeatures(dataset.dataSourceName, dataset.name,
				toUpdateFeatures);

		if (!result.succeed) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.TRANSACTION_FAILED,
					new Object[] { "replace", result.message }), ExceptionCode.NoApplicableCode.name(), "");
		} else {

			// A total not yet set counts as zero; the count added is the number of ids the data
			// layer returns, not the number queried.
			BigInteger totalReplaced = summary.getTotalReplaced();
			if (totalReplaced == null) {
				totalReplaced = BigInteger.valueOf(0);
			}
			summary.setTotalReplaced((totalReplaced).add(BigInteger.valueOf((result.ids).length)));
		}
	}

	/**
	 * 执行更新操作
	 */
	@SuppressWarnings("unchecked")
	private CreatedOrModifiedFeatureType applyUpdate(TransactionSummaryType summary, UpdateType action)
			throws OGCException {

		List<PropertyType> properties = action.getProperty();

		try {
			// The running total from earlier update actions is read first so this action adds to
			// it.
			BigInteger totalUpdated = summary.getTotalUpdated();
			if (totalUpdated == null) {
				totalUpdated = BigInteger.valueOf(0);
			}

			// Collects the resource ids for this single update action only.
			List<ResourceIdType> ids = new ArrayList<ResourceIdType>();
			DatasetInfo dataset = resolveDatasetInfo(action.getTypeName());

			FilterResultParameter filterParam = null;
			if (action.getFilter() != null) {
				// 构建查询要素过滤条件
				filterParam = FilterReader.read(action.getFilter(),
						CommonUtil.getDescribeFeatureType(componentsWrapper, action.getTypeName()));
			}

			// 获取要更新字段信息
			UpdateFieldsInfo updateFields = parseUpdateFields(properties, dataset);
			// 查询要更新的要素
			List<Feature> toUpdateFeatures = queryFeatures(dataset, filterParam, updateFields.fields);

			// Every matched feature gets the same field names and values, which are only the
			// properties named in the update.
			for (Feature feature : toUpdateFeatures) {
				feature.fieldNames = ArrayUtils.clone(updateFields.fields);
				feature.fieldValues = ArrayUtils.clone(updateFields.values);

				// The new geometry takes over the queried geometry's id, so the queried feature is
				// expected to carry a geometry.
				if (updateFields.geometry != null) {
					Geometry geometry = feature.geometry;
					feature.geometry = new Geometry(updateFields.geometry);
					feature.geometry.id = geometry.id;
				}
			}

			// 更新
			EditResult result = componentsWrapper.getData().updateFeatures(dataset.dataSourceName, dataset.name,
					toUpdateFeatures);

			if (!result.succeed) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.TRANSACTION_FAILED,
						new Object[] { "update", result.message }), ExceptionCode.NoApplicableCode.name(), "");
			} else {
				// Ids are reported only for a successful update; a failure throws before any count
				// or id is recorded.
				addResourceIds(ids, dataset, result.ids);
				summary.setTotalUpdated(totalUpdated.add(BigInteger.valueOf((result.ids).length)));
			}

			// The same result type serves inserts and updates; here it holds the updated ids and
			// the action's handle.
			CreatedOrModifiedFeatureType createdFeature = new CreatedOrModifiedFeatureType();
			createdFeature.setResourceId(ids);
			createdFeature.setHandle(action.getHandle());
			return createdFeature;
		} catch (DataException e) {
			throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
		} catch (RuntimeException e) {
			// Runtime failures, such as a bad cast while reading property values, are also
			// reported as NoApplicableCode.
			throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
		}
	}

	/**
	 * 添加对应要素
	 */
	@SuppressWarnings("unchecked")
	private CreatedOrModifiedFeatureType applyInsert(TransactionSummaryType summary, InsertType action)
			throws OGCException {
		String handle = action.getHandle();
		// Each element of the action is expected to be a DOM Node, and they are all parsed before
		// the try block, so parse errors propagate unchanged.
		List<?> any = action.getAny();

		// 解析要添加的要素及其所在的数据源、数据集
		List<CommonUtil.FeatureInfo> toInsertFeatures = new ArrayList<>();

		for (Node node : (List<Node>) any) {
			toInsertFeatures.add(CommonUtil.parseFeature(node));
		}

		try {

			BigInteger totalInserted = summary.getTotalInserted();
			if (totalInserted == null) {
				totalInserted = BigInteger.valueOf(0);
			}

			CreatedOrModifiedFeatureType newFeatures = new CreatedOrModifiedFeatureType();
			newFeatures.setHandle(handle);

			// 按数据集分组后逐个数据集添加
			List<ResourceIdType> ids = new ArrayList<ResourceIdType>();
			// Features for one dataset are added in one call. Datasets match by DatasetInfo
			// equality, and HashMap leaves the order of datasets unspecified.
			Map<DatasetInfo, List<Feature>> groupedFeatures = groupByDataset(toInsertFeatures);
			for (Map.Entry<DatasetInfo, List<Feature>> entry : groupedFeatures.entrySet()) {
				DatasetInfo dataset = entry.getKey();
				EditResult result = componentsWrapper.getData().addFeatures(dataset.dataSourceName, dataset.name,
						entry.getValue());
				// The summary is written only after every group succeeds, so a failed group leaves
				// the earlier groups' counts out of the total.
				if (!result.succeed) {
					throw new OGCException(false, resourceManager.getMessage(WFSResource.TRANSACTION_FAILED,
							new Object[] { "insert", result.message }), ExceptionCode.NoApplicableCode.name(), "");
				} else {
					addResourceIds(ids, dataset, result.ids);
					// Example: a previous total of 1 and two groups that return 3 and 2 ids give a
					// total of 6.
					totalInserted = totalInserted.add(BigInteger.valueOf((result.ids).length));
				}
			}

			summary.setTotalInserted(totalInserted);

			newFeatures.setResourceId(ids);
			return newFeatures;

		} catch (DataException e) {
			throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
		}
	}

	/**
	 * 执行删除操作
	 */
	private void applyDelete(TransactionSummaryType summary, DeleteType action)
			throws OGCException, DataException {
		// 1. 通过类型名获取对应的数据集。
		DatasetInfo dataset = resolveDatasetInfo(action.getTypeName());

		// Delete always reads its filter, unlike update and replace, where the filter is optional.
		FilterResultParameter filter = FilterReader
				.read(action.getFilter(), CommonUtil.getDescribeFeatureType(componentsWrapper, action.getTypeName()));

		// Ids given by a ResourceId filter are deleted directly; otherwise a query with an empty
		// field list finds the matching ids.
		int[] deletedFeatureIds = filter.ids;
		if (ArrayUtils.isEmpty(deletedFeatureIds)) {
			List<Feature> deletedFeatures = queryFeatures(dataset, filter, new String[0]);
			deletedFeatureIds = toFeatureIds(deletedFeatures);
		}

		// 没有要删除的要素时，无需执行删除操作。
		if (summary.getTotalDeleted() == null) {
			summary.setTotalDeleted(BigInteger.valueOf(0));
		}
		if (deletedFeatureIds.length == 0) {
			// Adding zero leaves the total unchanged; returning here skips the data-layer call for
			// an empty id list.
			summary.setTotalDeleted(summary.getTotalDeleted().add(BigInteger.valueOf(0)));
			return;
		}

		EditResult result = componentsWrapper.getData().deleteFeatures(dataset.dataSourceName, dataset.name,
				deletedFeatureIds);
		if (!result.succeed) {
			throw new OGCException(false, resourceManager.getMessage(WFSResource.TRANSACTION_FAILED,
					new Object[] { "delete", result.message }), ExceptionCode.NoApplicableCode.name(), "");
		}
		// Only the IDs the data layer confirms are counted; a successful result with empty or
		// null IDs adds nothing.
		if (ArrayUtils.isNotEmpty(result.ids)) {
			summary.setTotalDeleted(summary.getTotalDeleted().add(BigInteger.valueOf((result.ids).length)));
		}
	}

	/**
	 * 将要素列表转换为要素标识ID的数组
	 */
	private int[] toFeatureIds(List<Feature> deletedFeatures) {
		// Keeps the query order: the nth feature gives the nth id.
		int[] ids = new int[deletedFeatures.size()];
		for (int i = 0; i < deletedFeatures.size(); i++) {
			ids[i] = deletedFeatures.get(i).getID();
		}
		return ids;
	}

	/**
	 * Maps each parsed feature to its dataset and throws InvalidValue for the first feature whose
	 * dataset is unknown.
	 */
	private Map<DatasetInfo, List<Feature>> groupByDataset(List<CommonUtil.FeatureInfo> features)
			throws DataException, OGCException {

		Map<DatasetInfo, List<Feature>> groups = new HashMap<DatasetInfo, List<Feature>>();

		for (CommonUtil.FeatureInfo info : features) {

			DatasetInfo dataset = CommonUtil.getDatasetInfo(componentsWrapper, info.datasourceName, info.datasetName,
					info.namepace);
			if (dataset == null) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID,
						new Object[] { info.datasourceName + ":" + info.datasetName }),
						ExceptionCode.InvalidValue.name(), UPDATE_LOCATOR);
			}

			// A dataset's list is created on its first feature, so features keep their document
			// order within each dataset.
			if (!groups.containsKey(dataset)) {
				groups.put(dataset, new ArrayList<Feature>());
			}

			groups.get(dataset).add(info.feature);
		}

		return groups;
	}

	/**
	 * Appends to the caller's list. Example: data source "ds", dataset "roads" and ids {4, 7} give
	 * "ds.roads.4" and "ds.roads.7".
	 */
	private void addResourceIds(List<ResourceIdType> ids, DatasetInfo dataset, int[] resultIds) {
		for (int id : resultIds) {
			ResourceIdType rid = new ResourceIdType();
			// 资源标识符为 "数据源名.数据集名.要素Id"
			String strId = String.format("%s.%s.%d", dataset.dataSourceName, dataset.name, id);
			rid.setRid(strId);
			ids.add(rid);
		}
	}

	/**
	 * 处理要更新的字段
	 * <p>
	 * 把要修改的字段保存至updateFields和values。判断要更新的字段是否在已有字段中。
	 *若要更新数据集已有字段，则更新对应的字段；若要更新数据集的空间字段，则更新原来
	 * 的空间字段；其他字段不在数据集已有字段中，则抛出异常。
	 * </p>
	 */
	private UpdateFieldsInfo parseUpdateFields(List<PropertyType> properties, DatasetInfo dataset)
			throws OGCException, DataException {
		// The dataset's field list is fetched once and checked against each property.
		List<FieldInfo> fieldInfos = componentsWrapper.getFieldInfos(dataset.dataSourceName, dataset.name);

		List<String> updateFields = new ArrayList<String>();
		List<String> values = new ArrayList<String>();
		UpdateFieldsInfo updateFieldsInfo = new UpdateFieldsInfo();

		for (int i = 0; i < properties.size(); i++) {
			PropertyType property = properties.get(i);
			// 判断字段是否在已有字段中
			String tempName = checkFieldName(property.getValueReference().getValue().trim(), fieldInfos);

			// "the_geom" is the one spatial property name; it is matched without regard to case,
			// and its value is read as GML from the first child element, not as text.
			if (tempName.equalsIgnoreCase("the_geom")) {
				GML321Converter converter = new GML321Converter();
				// 空间字段要找到GeometryField
				Node gmlNode = ((Node) property.getValue()).getFirstChild();
				while (gmlNode != null && gmlNode.getNodeType() != Node.ELEMENT_NODE) {
					gmlNode = gmlNode.getNextSibling();
				}
				// If several properties name the geometry, the last one wins.
				updateFieldsInfo.geometry = converter.getGeometry(gmlNode);
			} else {
				// Non-spatial values are kept as trimmed text whatever the field's type.
				String fieldValue = ((Node) property.getValue()).getTextContent().trim();
				// Stored as spelled in the request, which may differ in case from the dataset's
				// field name.
				updateFields.add(tempName);
				values.add(fieldValue);
			}
		}

		// Names and values are parallel arrays: index i of each describes the same field.
		updateFieldsInfo.fields = updateFields.toArray(new String[updateFields.size()]);
		updateFieldsInfo.values = values.toArray(new String[values.size()]);
		return updateFieldsInfo;
	}

	/**
	 * 判断字段是否在已有字段中
	 * <p>
	 * 判断数据集中是否含有指定字段。为了适应各种客户端的情况，这里是忽略大小写的。
	 * <p>
	 * 
	 * @param fieldName
	 *            要判断的字段
	 * @param fieldInfos
	 *            数据集已有字段信息
	 * @return 如果存在，则返回字段名；否则，抛出异常
	 * @throws OGCException
	 */
	private String checkFieldName(String fieldName, List<FieldInfo> fieldInfos) throws OGCException {
		// Splits on colon, slash, dot and backslash, keeps the last part and drops "[n]" indexes,
		// so "ns:roads/ns:NAME[1]" becomes "NAME".
		String[] cuts = fieldName.split("[:/\\.\\\\]");
		String name = cuts[cuts.length - 1].replaceAll("\\[\\d+\\]", "");

		// Only the exact lowercase "the_geom" passes without a matching dataset field; other
		// spellings must exist in fieldInfos.
		if ("the_geom".equals(name) || containsField(name, fieldInfos)) {
			return name;
		} else {
			throw new OGCException(false,
					resourceManager.getMessage(WFSResource.TRANSACTION_PARAMETER_INVALID, new Object[] { fieldName }),
					ExceptionCode.InvalidValue.toString(), UPDATE_LOCATOR);
		}
	}

	private boolean containsField(String fieldName, List<FieldInfo> fieldInfos) {
		for (FieldInfo info : fieldInfos) {
			// A case-insensitive linear scan, so "name" matches a field called "NAME".
			if (info.name.equalsIgnoreCase(fieldName)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * 查询要素。
	 * <p>
	 * 组件有各种各样的查询方式，这里根据过滤条件选择ID查询、范围查询、空间查询或属性查询。
	 * </p>
	 * 
	 * @param dataset
	 *            查询的数据集
	 * @param filterParam
	 *            查询参数结果
	 * @param fields
	 *            查询结果的字段名
	 * @return 返回由查询结果转化后的要素集合
	 * @throws DataException
	 */
	private List<Feature> queryFeatures(
			DatasetInfo dataset,
			FilterResultParameter filterParam,
			String[] fields) throws DataException {

		// A null filter becomes an empty parameter, which leads to the attribute query at the end.
		FilterResultParameter parameterResult = filterParam;
		if (parameterResult == null) {
			parameterResult = new FilterResultParameter();
		}

		// The copy keeps the query from altering the caller's array; null stays null.
		String[] fieldNames = fields == null ? null : fields.clone();
		// Only the first criterion found is used, in this order: ids, then bounding box, then
		// geometry; a box makes any geometry be ignored.
		if (ArrayUtils.isNotEmpty(parameterResult.ids)) {
			return componentsWrapper.getData().getFeature(dataset.dataSourceName, dataset.name, parameterResult.ids, fieldNames);
		}

		if (parameterResult.bbox != null) {
			// The bounding box is combined with any attribute filter from the same filter.
			return componentsWrapper.getData().getFeature(dataset.dataSourceName, dataset.name,
					parameterResult.bbox, parameterResult.attributeFilter, fieldNames);
		}

		if (parameterResult.geometry != null) {
			return componentsWrapper.getData().getFeature(dataset.dataSourceName, dataset.name,
							parameterResult.geometry, parameterResult.spatialQueryMode, parameterResult.attributeFilter,
							fieldNames);
		}

		// The fallback attribute query also covers a filter with no id, box or geometry.
		QueryParameter queryPara = new QueryParameter();
		queryPara.attributeFilter = parameterResult.attributeFilter;
		queryPara.name = dataset.name;
		queryPara.fields = fieldNames;
		return componentsWrapper.getData().getFeature(dataset.dataSourceName, queryPara);
	}

	private DatasetInfo resolveDatasetInfo(QName typeName) throws DataException, OGCException {

		// Looks up the dataset by type name and throws InvalidValue with the prefix:local name
		// when none is found.
		DatasetInfo dataset = CommonUtil.getDatasetInfo(componentsWrapper, typeName);

		if (dataset == null) {
			throw new OGCException(
					false,
					resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID,
							new Object[] { typeName.getPrefix() + ":" + typeName.getLocalPart() }),
					ExceptionCode.InvalidValue.name(), UPDATE_LOCATOR);
		}

		return dataset;
	}

	/**
	 * Holds the fields parsed for one update: parallel name and value arrays, and a geometry that
	 * stays null unless the_geom was set.
	 */
	private static class UpdateFieldsInfo {
		public String[] fields;
		public String[] values;
		public Geometry geometry;
	}
}
