/*
 * Builds the feature type list for a DescribeFeatureType request from the data sources and
 * datasets that ComponentsWrapper exposes. execute first checks the output format. It then walks
 * every dataset of every data source, keeping point, line and region datasets that match the
 * requested type names, and turns each into a FeatureType holding its fields plus a geometry
 * property. A DataException becomes an OGCException with NoApplicableCode. A final count check
 * rejects requests where some type names matched nothing. An empty or null type-name list selects
 * all supported datasets.
 */
package com.torrerio.services.wfs.v_2_0.impl;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.general.ComponentsWrapper;
import com.torrerio.services.protocols.wfs.commontypes.FeatureType;
import com.torrerio.services.protocols.wfs.commontypes.Property;
import com.torrerio.services.protocols.wfs.commontypes.PropertyType;
import com.torrerio.services.resource.WFSResource;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import javax.xml.namespace.QName;

import net.opengis.wfs.v_2_0.DescribeFeatureTypeType;

import org.apache.commons.lang3.ArrayUtils;

public class DescribeFeatureType {
	private ComponentsWrapper components;
	private DescribeFeatureTypeType request;
	private static final String describeFeatureTypeName = "DescribeFeatureType";
	/**
	 * Datasets of any other type are skipped without error, even when a request names them
	 * explicitly; the count check then rejects that request.
	 */
	private static final DatasetType[] SUPPORTED_DATASET_TYPES = { DatasetType.LINE, DatasetType.POINT, DatasetType.REGION };
	private static ResourceManager resourceManager = new ResourceManager(WFSResource.class);

	DescribeFeatureType(DescribeFeatureTypeType request, ComponentsWrapper components) {
		this.request = request;
		this.components = components;
	}

	// --------------------------------------------------------------------------------
	// 接口方法
	// --------------------------------------------------------------------------------
	public FeatureType[] execute() throws OGCException {

		// 查询COMPONENTS，生成FeatureType
		List<FeatureType> featureTypeList = new ArrayList<FeatureType>();
		try {
			// The format is checked before components are queried, so an unsupported format fails
			// without any data access.
			OutputFormatChecker paramChecker = new OutputFormatChecker(Constants.DESCRBEFEATURETYPE_OUTPUTFORMAT_VALUES);
			paramChecker.check(request.getOutputFormat());

			for (DatasourceInfo datasourceInfo : components.getDatasourceInfos()) {
				for (DatasetInfo datasetInfo : components.getDatasetInfos(datasourceInfo.name)) {
					if (!ArrayUtils.contains(SUPPORTED_DATASET_TYPES, datasetInfo.type) || isNotRequested(datasourceInfo.name, datasetInfo.name)) {
						continue;
					}
					FeatureType featureType = toFeatureType(datasourceInfo, datasetInfo);
					featureTypeList.add(featureType);
				}
			}
		} catch (DataException e) {
			throw new OGCException(false, e.getMessage(), ExceptionCode.NoApplicableCode.name(), "", e);
		}

		// Runs outside the try block, so its OGCException reaches the caller unchanged.
		validateTypeNames(featureTypeList);

		FeatureType[] resultFeatureTypes = new FeatureType[featureTypeList.size()];
		featureTypeList.toArray(resultFeatureTypes);
		return resultFeatureTypes;
	}

	// --------------------------------------------------------------------------------
	// 内部方法
	// --------------------------------------------------------------------------------
	private FeatureType toFeatureType(DatasourceInfo datasourceInfo, DatasetInfo datasetInfo) throws DataException {
		FeatureType featureType = new FeatureType();
		String dataSetName = datasetInfo.name;
		String dataSourceName = datasourceInfo.name;
		// The namespace is the default namespace URL plus "/" plus the dataset's data source name,
		// URL-encoded as UTF-8. The QName prefix is the data source name and the local part is the
		// dataset name.
		String nameSpace = Tool.encodeURLWithUTF8(Constants.NAMESPACE_URL_DEFAULT + "/" + datasetInfo.dataSourceName);
		featureType.name = new QName(nameSpace, dataSetName, dataSourceName);

		List<FieldInfo> FieldInfos = components.getFieldInfos(datasourceInfo.name, datasetInfo.name);
		for (FieldInfo filedInfo : FieldInfos) {
			featureType.propertyList.add(Property.valueOf(filedInfo));
		}
		// The geometry property "the_geom" is appended after all field properties, so it is always
		// last. Points map to multi point; lines and regions map to multi geometry. The default
		// branch leaves the type unset, but the type filter in execute never lets it be reached.
		Property the_geom = new Property();
		the_geom.name = new QName("the_geom");
		switch (datasetInfo.type) {
		case POINT:
			the_geom.type = PropertyType.GML32_MULTI_POINT;
			break;
		case LINE:
		case REGION:
			the_geom.type = PropertyType.GML32_MULTI_GEOMETRY;
			break;
		default:
			break;
		}

		featureType.propertyList.add(the_geom);

		return featureType;
	}

	/**
	 * 请求中指定了typeName，但没有与参数dataSourceName、dataSetName对应的typeName。
	 * 
	 * @param dataSourceName
	 *            参数数据源名称。
	 * @param dataSetName
	 *            参数数据集名称。
	 * @return 请求指定了typeName且不包含该数据集时返回true，否则false
	 * @throws OGCException
	 */
	private boolean isNotRequested(String dataSourceName, String dataSetName) throws DataException, OGCException {
		List<QName> typeNames = request.getTypeName();
		// No type names means no filtering, so every supported dataset is treated as requested.
		if (request.getTypeName() == null || (typeNames.size() == 0)) {
			return false;
		}

		for (QName typeName : typeNames) {
			// Each requested name is resolved to a dataset through CommonUtil. Names that resolve
			// to nothing are skipped. Dataset and data source names are compared without regard to
			// case.
			DatasetInfo datasetInfo = CommonUtil.getDatasetInfo(components, typeName);
			if (datasetInfo != null && datasetInfo.name.equalsIgnoreCase(dataSetName) && datasetInfo.dataSourceName.equalsIgnoreCase(dataSourceName)) {
				return false;
			}
		}
		return true;
	}

	private void validateTypeNames(List<FeatureType> featureTypeList) throws OGCException {
		// 如果获取到的featureType的数量，与请求中的TypeName数量不相等，则判断为TypeName无效，请确保TypeName在DescribeFeatureType返回的列表中。
		if (request.getTypeName() != null && request.getTypeName().size() != 0) {
			// For example, a request for A and B where only A exists gives 1 match against 2 names
			// and is rejected with InvalidParameterValue. Asking for A twice also fails, because A
			// is listed only once.
			if (featureTypeList.size() != request.getTypeName().size()) {
				throw new OGCException(false, resourceManager.getMessage(WFSResource.WFSREQUEST_TYPENAME_INVALID), ExceptionCode.InvalidParameterValue.name(), describeFeatureTypeName);
			}
		}
	}

}
