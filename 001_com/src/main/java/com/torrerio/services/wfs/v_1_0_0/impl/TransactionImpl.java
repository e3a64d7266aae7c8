/*
 * Applies a WFS 1.0.0 transaction to the Data component in three passes: inserts, then updates,
 * then deletes, each writing into one shared TransactionResponse. Updates and deletes first find
 * their target features through FilterExecutor, then hand the changed or matched features back to
 * Data. After every Data call, getTransactionResult folds that call's outcome into the shared
 * status: the first outcome sets it, and any later different outcome turns it into PARTIAL. Edit
 * errors become an HTTP 405 or an OGCException, which stops the current pass and every pass after
 * it.
 */
package com.torrerio.services.wfs.v_1_0_0.impl;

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
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.DeleteParameter;
import com.torrerio.services.protocols.wfs.InsertParameter;
import com.torrerio.services.protocols.wfs.InsertResult;
import com.torrerio.services.protocols.wfs.v_1_0_0.TransactionParameter;
import com.torrerio.services.protocols.wfs.TransactionResponse;
import com.torrerio.services.protocols.wfs.TransactionResult;
import com.torrerio.services.protocols.wfs.TransactionStatus;
import com.torrerio.services.protocols.wfs.v_1_0_0.UpdateParameter;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.wfs.v_1_0_0.DescribeFeatureType;
import com.torrerio.services.wfs.v_1_0_0.FilterExecutor;
import com.torrerio.services.wfs.v_1_0_0.Transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 事务操作实现类
 */
public class TransactionImpl implements Transaction, Serializable {

	private static final long serialVersionUID = -4950233053656976652L;
	/**
	 * Store that receives every edit; when the wrapper supplies none, execute rejects the whole
	 * transaction.
	 */
	private Data data;
	LocLogger logger;
	private DescribeFeatureType describeType;

	public TransactionImpl(ComponentsWrapper wrapper, DescribeFeatureType describeType) {
		this.data = wrapper.getData();
		this.describeType = describeType;
		MessageConveyor mc = new MessageConveyor(Locale.getDefault());
		LocLoggerFactory llf = new LocLoggerFactory(mc);
		logger = llf.getLocLogger(getClass());
	}

	/*
	 * 方法分三步执行：insert, update, delete
	 * (non-Javadoc)
	 * @see com.torrerio.services.wfs.v_1_0_0.Transaction#execute(com.torrerio
	 * .services.protocols.wfs.TransactionParameter)
	 */
	@Override
	public TransactionResponse execute(TransactionParameter param) throws OGCException {

		if (null == this.data) {
			throw new OGCException("This operation is not supported!");
		}

		TransactionResponse response = new TransactionResponse();

		// The passes run in a fixed order, so an update or delete in the same request sees
		// features inserted earlier in it.
		if (null != param.insertParameters && param.insertParameters.size() > 0) {
			executeInsert(param.insertParameters, response);
		}
		if (null != param.updateParameters && param.updateParameters.size() > 0) {
			executeUpdate(param.updateParameters, response);
		}
		if (null != param.deleteParameters && param.deleteParameters.size() > 0) {
			executeDelete(param.deleteParameters, response);
		}
		response.transactionResult.handle = param.handle;

		// The status is still null only when no Data call was made, for example when all three
		// lists are empty or every update and delete matched no features; that case reports
		// SUCCESS.
		if (null == response.transactionResult.stauts) {
			response.transactionResult.stauts = TransactionStatus.SUCCESS;
		}
		return response;
	}

	private TransactionResponse executeInsert(List<InsertParameter> insertParameters,
			TransactionResponse transactionResponse) throws OGCException {
		EditResult editResult = null;

		TransactionResult transactionResult = transactionResponse.transactionResult;

		for (int i = 0; i < insertParameters.size(); i++) {

			InsertParameter inserParam = insertParameters.get(i);
			List<Feature> features = inserParam.features;
			String prefix = inserParam.name.getPrefix();
			String localName = inserParam.name.getLocalPart();
			try {
				// The type name arrives as a qualified name, and its prefix and local part pick
				// the target layer.
				editResult = this.data.addFeatures(prefix, localName, features);
			} catch (NotSupportedEditException ex1) {
				throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, ex1.getMessage(), ex1);
			} catch (DataException ex) {
				throw new OGCException(ex);
			}

			// A null result adds no InsertResult entry, but the call below still records it as
			// FAILED.
			if (null != editResult) {
				InsertResult insertResult = new InsertResult();
				insertResult.handle = inserParam.handle;

				// Each new id is qualified with prefix and layer, e.g. prefix ns, layer roads and
				// id 5 give ns.roads.5.
				for (int j = 0; j < editResult.ids.length; j++) {
					insertResult.featureID.add(prefix + "." + localName + "." + editResult.ids[j]);
				}
				transactionResponse.insertResult.add(insertResult);
			}

			getTransactionResult(transactionResult, editResult);
		}
		return transactionResponse;
	}

	private TransactionResponse executeUpdate(List<UpdateParameter> updateParameters,
			TransactionResponse transactionResponse) throws OGCException {
		EditResult editResult = null;

		List<Feature> featureList = null;

		TransactionResult transactionResult = transactionResponse.transactionResult;

		for (UpdateParameter updateParam : updateParameters) {
			List<Filter> filters = updateParam.filters;
			String typeName = updateParam.typeName;
			// Only the properties named in the update are queried, so each feature's field names
			// follow that property list.
			featureList = new FilterExecutor(data, describeType).execute(typeName, getFieldNames(updateParam.propertyList),
					filters);
			// No match means no Data call, so the transaction status is left unchanged for this
			// entry.
			if (featureList.size() == 0) {
				continue;
			}
			Geometry geometryValue = getGeometryValue(updateParam.propertyList);
			// cnt becomes the smaller of the property count and the field count, e.g. 3 properties
			// against 2 fields gives 2.
			int cnt = featureList.get(0).fieldNames.length;
			if (updateParam.propertyList.size() > featureList.get(0).fieldNames.length) {
				cnt = featureList.get(0).fieldNames.length;
			} else {
				cnt = updateParam.propertyList.size();
			}
			int[] indexes = new int[cnt];
			initIndexes(indexes, featureList, updateParam.propertyList);
			for (Feature feature : featureList) {
				int id = feature.getID();
				if (null != geometryValue) {
					// Each feature gets its own copy of the new geometry, stamped with that
					// feature's id.
					feature.geometry = new Geometry(geometryValue);
					feature.geometry.id = id;
				}
				for (int index = 0; index < cnt; index++) {
					int i = indexes[index];
					// A negative index marks a field that has no matching property, so its queried
					// value stays as it is.
					if (i < 0) {
						continue;
					}
					Property property = updateParam.propertyList.get(i);
					// The geometry property is applied through geometryValue above; every other
					// value is expected to be a String.
					if (!"the_geom".equalsIgnoreCase(property.name.getLocalPart())) {
						feature.fieldValues[index] = (String) property.value;
					}
				}
				feature.setID(id);
			}
			// typeName must have the form prefix:local, e.g. ns:roads splits into ns and roads.
			String featurePrefix = updateParam.typeName.split(":")[0];
			String featureLocalName = updateParam.typeName.split(":")[1];
			try {
				editResult = this.data.updateFeatures(featurePrefix, featureLocalName, featureList);
			} catch (NotSupportedEditException e) {
				throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
			} catch (DataException e) {
				throw new OGCException(e);
			}
			getTransactionResult(transactionResult, editResult);
		}
		return transactionResponse;
	}

	/**
	 * Fills indexes[k] with the position in the property list of the k-th field name, matched
	 * without regard to case; a field with no match gets -1 and keeps its value.
	 */
	private void initIndexes(int[] indexes, List<Feature> featureList, List<Property> filterProList) {
		// Only the first feature's field names are read, on the basis that all queried features
		// share one layout.
		Feature f = featureList.get(0);
		for (int i = 0; i < indexes.length; i++) {
			indexes[i] = -1;
			for (int j = 0; j < filterProList.size(); j++) {
				String lName = filterProList.get(j).name.getLocalPart();
				if (f.fieldNames[i].equalsIgnoreCase(lName)) {
					indexes[i] = j;
					break;
				}
			}
		}
	}

	/**
	 * The first Geometry-valued property wins; null means the update leaves geometry untouched.
	 */
	private Geometry getGeometryValue(List<Property> propertyList) {
		for (Property p : propertyList) {
			Object value = p.value;
			if (value instanceof Geometry) {
				return (Geometry) value;
			}
		}
		return null;
	}

	/**
	 * Joins local names as a comma list, e.g. a and b give ",a,b" and then "a,b" once the leading
	 * comma is removed; the list must be non-empty.
	 */
	private String getFieldNames(List<Property> propertyList) {
		StringBuffer sb = new StringBuffer();
		for (Property property : propertyList) {
			sb.append(',').append(property.name.getLocalPart());
		}
		sb.deleteCharAt(0);
		return sb.toString();
	}

	private TransactionResponse executeDelete(List<DeleteParameter> deleteParameters,
			TransactionResponse transactionResponse) throws OGCException {
		EditResult editResult = null;

		TransactionResult transactionResult = transactionResponse.transactionResult;

		// Groups delete filters by type name so each layer is queried and deleted once.
		Map<String, Filter> filtersMap = new HashMap<String, Filter>();

		for (DeleteParameter deleteParam : deleteParameters) {
			Filter imgFilter = filtersMap.get(deleteParam.typeName);
			if (null == imgFilter) {
				// If a type's first entry has no filters, nothing is stored for that type.
				Filter filter = merge(deleteParam.filters);
				if (null != filter) {
					filtersMap.put(deleteParam.typeName, filter);
				}
			} else {
				Filter newFilter = merge(deleteParam.filters);
				imgFilter = new Or(imgFilter, newFilter);
				filtersMap.put(deleteParam.typeName, imgFilter);
			}
		}

		// HashMap iteration gives no set order, so layers are not necessarily deleted in request
		// order.
		Iterator<Map.Entry<String, Filter>> iterable = filtersMap.entrySet().iterator();
		while (iterable.hasNext()) {
			Map.Entry<String, Filter> entry = iterable.next();
			String typeName = entry.getKey();
			String prefix = typeName.split(":")[0];
			String localName = typeName.split(":")[1];
			Filter filter = entry.getValue();
			List<Filter> filterList = new ArrayList<Filter>(Arrays.asList(filter));
			// An empty field list is passed because only feature IDs are needed for the delete.
			List<Feature> features = new FilterExecutor(data, describeType).execute(typeName, "", filterList);
			if (features.size() == 0) {
				continue;
			}
			int[] ids = new int[features.size()];
			for (int i = 0; i < ids.length; i++) {
				ids[i] = features.get(i).getID();
			}
			try {
				editResult = data.deleteFeatures(prefix, localName, ids);
			} catch (NotSupportedEditException e) {
				throw new HttpException(Status.CLIENT_ERROR_METHOD_NOT_ALLOWED, e.getMessage(), e);
			} catch (DataException e) {
				throw new OGCException(e);
			}
			getTransactionResult(transactionResult, editResult);
		}

		return transactionResponse;
	}

	/**
	 * Chains filters into left-nested ORs, e.g. [a, b, c] becomes Or(Or(a, b), c).
	 */
	private Filter merge(List<Filter> filterList) {
		if (null == filterList || filterList.size() == 0) {
			return null;
		} else if (filterList.size() == 1) {
			return filterList.get(0);
		} else {
			Filter filter = filterList.get(0);
			for (int i = 1; i < filterList.size(); i++) {
				filter = new Or(filter, filterList.get(i));
			}
			return filter;
		}

	}

	/**
	 * Merges one call's outcome into the running status, e.g. SUCCESS then FAILED gives PARTIAL.
	 * After that it stays PARTIAL, because a single outcome is only ever SUCCESS or FAILED.
	 */
	private void getTransactionResult(TransactionResult transactionResult, EditResult editResult) {

		TransactionResult newResult = getTransactionResultStauts(editResult);

		if (null == transactionResult.stauts) {
			transactionResult.stauts = newResult.stauts;
		} else {
			if (!newResult.stauts.equals(transactionResult.stauts)) {
				transactionResult.stauts = TransactionStatus.PARTIAL;
			}
		}
	}

	/**
	 * A null EditResult counts as FAILED, the same as one whose succeed flag is false.
	 */
	private TransactionResult getTransactionResultStauts(EditResult editResult) {
		TransactionResult result = new TransactionResult();
		if (null != editResult && editResult.succeed) {
			result.stauts = TransactionStatus.SUCCESS;
		} else {
			result.stauts = TransactionStatus.FAILED;
		}
		return result;

	}
}
