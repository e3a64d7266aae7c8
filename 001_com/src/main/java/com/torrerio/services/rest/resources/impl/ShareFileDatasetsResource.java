/*
 * JAX-RS resource for the datasets of the file-share big data store type, read from a DataCatalog.
 * The list endpoint builds one child URI and one name per dataset. It adds the full dataset info
 * objects only when returnDatasetInfos=true. The single-dataset endpoint returns that dataset's
 * info plus a fields child URI, or 404 if the dataset is missing. The fields path hands off to an
 * RsFieldsResource for the same store type. Results are rendered through the named templates.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.DetailDatasetsInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

public class ShareFileDatasetsResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;

	public ShareFileDatasetsResource(DataCatalog dataStore) {
		this.dataCatalog = dataStore;
	}

	/**
	 * 获取文件型大数据中的所有数据集信息
	 */
	@GET
	@Template(name = "shareFileDataSets.ftl")
	public Object getShareFileDatasets(@Context HttpServletRequest request) {
		// Each element is cast to BigDataFileShareDatasetInfo below. Any other element type in
		// this list would throw a ClassCastException.
		List<? extends Named> bigDataFileShareNameds = dataCatalog.getDatasetInfos(DataStoreType.BIGDATAFILESHARE);
		List<String> childUriList = new ArrayList<>();
		List<String> datasetNames = new ArrayList<>();
		String resourceURL = getResourceURL(request);
		for (int i = 0; i < bigDataFileShareNameds.size(); i++) {
			BigDataFileShareDatasetInfo info = (BigDataFileShareDatasetInfo) bigDataFileShareNameds.get(i);
			// No separator is inserted, so any slash between the base URL and the dataset name has
			// to come from getResourceURL.
			childUriList.add(resourceURL + info.name);
			datasetNames.add(bigDataFileShareNameds.get(i).name);
		}
		DetailDatasetsInfo datasets = new DetailDatasetsInfo();
		datasets.childUriList = childUriList;
		// The count is the size of the catalog list, so it always matches the number of names and
		// URIs built above.
		datasets.datasetCount = bigDataFileShareNameds.size();
		datasets.datasetNames = datasetNames;

		String returnDatasetInfos = request.getParameter("returnDatasetInfos");
		// Only the exact string "true" adds the full info objects. Any other value, or no
		// parameter at all, keeps the response to names, URIs and the count.
		if (returnDatasetInfos != null && returnDatasetInfos.equals("true")) {
			datasets.datasetInfos = bigDataFileShareNameds;
		}

		return datasets;
	}

	/**
	 * 获取指定文件型数据集信息
	 */
	@GET
	@Path("/{datasetName}")
	@Template(name = "shareFileDataSet.ftl")
	public Object getSharefileDataset(@Context HttpServletRequest request,
			@PathParam("datasetName") String datasetName) {
		DatasetContent datasetContent = new DatasetContent();
		List<String> childUriList = new ArrayList<>();
		String resourceURL = getResourceURL(request);

		// The fields child URI is added before the lookup. A missing dataset still throws 404, so
		// that URI is never returned in that case.
		childUriList.add(resourceURL + "fields");
		datasetContent.childUriList = childUriList;

		Named namedDataset = this.dataCatalog.getDatasetInfo(DataStoreType.BIGDATAFILESHARE, datasetName);
		if (namedDataset == null) {
			throw new HttpException(404, datasetName + "  dataset not exist!");
		}
		datasetContent.datasetInfo = namedDataset;
		return datasetContent;
	}

	/**
	 * 文件型大数据的字段信息子资源
	 */
	@Path("/{datasetName}/fields")
	public RsFieldsResource fields(@Context HttpServletRequest request,
			@PathParam("datasetName") String datasetName) throws DataException {
		// The datasetName path parameter is not passed on; the sub-resource receives only the
		// catalog and the store type.
		return new RsFieldsResource(dataCatalog, DataStoreType.BIGDATAFILESHARE);
	}

}
