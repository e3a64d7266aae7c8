/*
 * Implements the UGC big data tool by handing each datasource query to a BigDataQueryHelper, which
 * subclasses can replace through the protected setter. Two methods do work of their own: one
 * converts every dataset of a datasource to its spatial form, and the other turns connection info
 * into a digest of its JSON text.
 */
package com.torrerio.datacatalog.datastoreserver.impl;

import com.torrerio.data.Datasource;
import com.torrerio.datacatalog.datastoreserver.UGCBigDataProviderTool;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.FieldInfo;
import com.torrerio.services.components.commontypes.SpatialDatasetInfo;
import com.torrerio.services.providers.BigDataQueryHelper;
import com.torrerio.services.rest.util.JsonConverter;
import com.torrerio.services.util.Tool;

import java.io.NotSerializableException;
import java.util.List;

import org.apache.commons.compress.utils.Lists;

public class DefaultUGCBigDataProviderTool implements UGCBigDataProviderTool {
	/**
	 * Created eagerly so the tool works without calling the setter; replacing it affects every
	 * call made afterwards.
	 */
	private BigDataQueryHelper queryHelper = new BigDataQueryHelper();

	protected void setBigDataQueryHelper(BigDataQueryHelper queryHelper) {
		this.queryHelper = queryHelper;
	}


	@Override
	public DatasourceConnectionInfo getDatasourceConnectionInfo(Datasource datasource) {
		return queryHelper.getDatasourceConnectionInfo(datasource);
	}


	@Override
	public boolean deleteDataset(String datasetName, Datasource datasource) {
		return queryHelper.deleteDataset(datasetName, datasource);
	}

	@Override
	public List<DatasetInfo> getDatasetInfos(Datasource datasource) {
		return queryHelper.getDatasetInfos(datasource);
	}


	@Override
	public DatasetInfo getDatasetInfo(Datasource datasource, String datasetName) {
		return queryHelper.getDatasetInfo(datasource, datasetName);
	}


	@Override
	public List<FieldInfo> getFieldInfos(Datasource datasource, String datasetName) {
		return queryHelper.getFieldInfos(datasource, datasetName);
	}

	@Override
	public List<SpatialDatasetInfo> getSpatialDatasetInfos(String owner, Datasource datasource) {
		// Lists here is the Commons Compress helper. The result keeps the datasource's dataset
		// order with one entry per dataset, and nothing is filtered, so a null conversion result
		// is added as it is.
		List<SpatialDatasetInfo> spatialDatasetInfos = Lists.newArrayList();
		List<DatasetInfo> datasetInfos = getDatasetInfos(datasource);
		for (DatasetInfo datasetInfo : datasetInfos) {
			SpatialDatasetInfo spatialDatasetInfo = getSpatialDatasetInfo(owner, datasetInfo);
			spatialDatasetInfos.add(spatialDatasetInfo);
		}
		return spatialDatasetInfos;
	}


	@Override
	public String getDataConnectionInfoDigest(DatasourceConnectionInfo datasourceConnectionInfo) {
		// The digest is taken over the JSON text, so two connection infos that serialize to the
		// same JSON give the same digest. A NotSerializableException is rethrown as an unchecked
		// IllegalArgumentException that keeps only its message.
		String sortString = JsonConverter.toJson(datasourceConnectionInfo);
		try {
			return Tool.computeObjectDigest(sortString);
		} catch (NotSerializableException e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	@Override
	public SpatialDatasetInfo getSpatialDatasetInfo(String owner, DatasetInfo datasetInfo) {
		return queryHelper.getSpatialDatasetInfo(owner, datasetInfo);
	}


}
