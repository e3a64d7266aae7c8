/*
 * Static helpers shared by the spatial analysis resources. getSpecificTypeDatasets walks every
 * datasource and dataset the analyst knows and collects "name@datasource" for those whose type is
 * in the filter. convertDatasetAnalystResult maps an interpolation result onto the generic dataset
 * result. The two kriging setters fill an InterpolationKrigingParameter from posted values: one
 * takes its input from a dataset, the other from explicit points. Both then call the shared copy
 * step for the remaining fields.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.ClipParameter;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.InterpolationKrigingParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.rest.commontypes.InterpolationKrigingPostParameter;

import java.util.ArrayList;
import java.util.List;

final class SpatialAnalystDatasetUtil {

	/**
	 * The private constructor means the class only holds static methods and is never instantiated.
	 */
	private SpatialAnalystDatasetUtil() {
	}

	static public List<String> getSpecificTypeDatasets(SpatialAnalyst analyst, List<DatasetType> filterTypes) {
		// Despite its name, this list collects datasets of any type in filterTypes, not just
		// grids.
		List<String> gridDatasets = new ArrayList<String>();
		// 获取所有数据源
		List<String> swds = analyst.getDatasourceNames();
		// A null datasource list or a null dataset list is skipped rather than failing, so an
		// analyst with nothing registered yields an empty list.
		if (swds != null) {
			// 遍历每一个数据源，获取符合条件的数据集返回
			for (String swd : swds) {
				List<String> sgds = analyst.getDatasetNames(swd); // 获取数据源中的数据集
				if (sgds != null) {
					for (String sgd : sgds) {
						DatasetInfo info = analyst.getDatasetInfo(swd, sgd); // 获取数据集的信息
						// Datasets whose info cannot be resolved are left out silently.
						if (info != null) {
							// 如果数据集类型符合条件，则添加到返回列表中
							if (filterTypes.contains(info.type)) {
								// Example: dataset "roads" in datasource "world" gives
								// "roads@world". Datasets with the same name in different
								// datasources stay distinct because of the suffix.
								String dataset = info.name + "@" + info.dataSourceName;
								gridDatasets.add(dataset);
							}
						}
					}
				}
			}
		}
		return gridDatasets;
	}

	static public DatasetSpatialAnalystResult convertDatasetAnalystResult(InterpolationResult intrplntRst) {
		DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
		DatasetInfo returnInfo = intrplntRst.resultDatasetInfo;

		// 结果数据集URI组装
		if (returnInfo != null && returnInfo.name != null && returnInfo.dataSourceName != null) {
			// The char '@' is appended to a String here, so it concatenates as text.
			result.dataset = returnInfo.name + '@' + returnInfo.dataSourceName;
		}
		result.succeed = intrplntRst.succeed;
		result.message = intrplntRst.msg;
		return result;
	}
	// 设置基于数据集的克里金插值参数
	static public void setInterpolationKrigingParameter(InterpolationKrigingPostParameter krigingPostParameter,
			DatasetInfo datasetInfo, InterpolationKrigingParameter parameters) {
		// The input source comes from the resolved dataset, while the z-value field comes from the
		// request.
		parameters.inputDatasourceName = datasetInfo.dataSourceName;
		parameters.inputDatasetName = datasetInfo.name;
		parameters.zValueFieldName = krigingPostParameter.zValueFieldName;
		copyKrigingParameter(krigingPostParameter, parameters);
	}

	// 设置基于点的克里金插值参数
	static public void setInterpolationKrigingParameter(InterpolationKrigingPostParameter krigingPostParameter,
			InterpolationKrigingParameter parameters) {
		// This copies the reference to the posted point list, not a new list. The datasource,
		// dataset and z-field inputs are not touched and keep whatever the parameters object
		// already held.
		parameters.inputPoints = krigingPostParameter.inputPoints;
		copyKrigingParameter(krigingPostParameter, parameters);
	}
	
	private static void copyKrigingParameter(InterpolationKrigingPostParameter krigingPostParameter,
			InterpolationKrigingParameter parameters) {
		parameters.angle = krigingPostParameter.angle;
		parameters.nugget = krigingPostParameter.nugget;
		parameters.range = krigingPostParameter.range;
		parameters.sill = krigingPostParameter.sill;
		parameters.variogramMode = krigingPostParameter.variogramMode;
		// Bounds, filter query and clip parameter are rebuilt through their constructors instead
		// of sharing the posted objects; a null value stays null.
		parameters.bounds = krigingPostParameter.bounds == null ? null : new Rectangle2D(krigingPostParameter.bounds);
		parameters.expectedCount = krigingPostParameter.expectedCount;
		parameters.filterQueryParameter = krigingPostParameter.filterQueryParameter == null ? null
				: new QueryParameter(krigingPostParameter.filterQueryParameter);
		// Output location, pixel format, resolution and search settings pass through unchanged,
		// with no range checks here.
		parameters.outputDatasetName = krigingPostParameter.outputDatasetName;
		parameters.outputDatasourceName = krigingPostParameter.outputDatasourceName;
		parameters.pixelFormat = krigingPostParameter.pixelFormat;
		parameters.resolution = krigingPostParameter.resolution;
		parameters.searchRadius = krigingPostParameter.searchRadius;
		parameters.maxPointCountForInterpolation = krigingPostParameter.maxPointCountForInterpolation;
		parameters.maxPointCountInNode = krigingPostParameter.maxPointCountInNode;
		parameters.searchMode = krigingPostParameter.searchMode;
		parameters.zValueScale = krigingPostParameter.zValueScale;
		parameters.clipParam = krigingPostParameter.clipParam == null ? null : new ClipParameter(krigingPostParameter.clipParam);
	}

}
