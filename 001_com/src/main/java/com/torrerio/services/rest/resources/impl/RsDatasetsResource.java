/*
 * Serves the relational data store's dataset collection over JAX-RS: GET lists dataset names and
 * child URIs, a sub-path hands off to a per-dataset resource, and POST creates a dataset. Creation
 * runs validation, then the uniqueness check against the current catalog listing, then the
 * vector-type test, and only then calls DataCatalog.createDataset. All reads and writes go through
 * the DataCatalog given to the constructor, always with DataStoreType.RELATIONSHIP.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.DataCatalog;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasetVectorInfo;
import com.torrerio.server.config.Named;
import com.torrerio.services.datastore.commontypes.DataStoreType;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.MethodResult;
import com.torrerio.services.rest.PostResultType;
import com.torrerio.services.rest.Template;
import com.torrerio.services.rest.commontypes.DatasetsContent;
import com.torrerio.services.rest.resources.JaxrsResourceBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.core.Context;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.restlet.data.Status;

public class RsDatasetsResource extends JaxrsResourceBase {

	private DataCatalog dataCatalog;

	public RsDatasetsResource(DataCatalog datastore) {
		this.dataCatalog = datastore;
	}

	/**
	 * Sub-resource locator; the returned RsDatasetResource is built from the shared catalog alone,
	 * and the path parameter is not passed to it here.
	 */
	@Path("/{datasetName}")
	public RsDatasetResource rsdataset(@Context HttpServletRequest request, @PathParam("datasetName") String datasetName) {
		return new RsDatasetResource(this.dataCatalog);
	}

	@GET
	@Template(name = "bigdatadatasets.ftl")
	public Object getDatasets(@Context HttpServletRequest request) {
		List<? extends Named> datasetInfos = this.dataCatalog.getDatasetInfos(DataStoreType.RELATIONSHIP);
		List<String> uris = new ArrayList<>();
		List<String> names = new ArrayList<>();
		String sURL = getResourceURL(request);
		if (datasetInfos != null && datasetInfos.size() > 0) {
			for (int i = 0; i < datasetInfos.size(); i++) {
				DatasetInfo info = (DatasetInfo) datasetInfos.get(i);
				// Each child URI is getResourceURL(request) followed directly by the dataset name,
				// with no separator added here.
				uris.add(sURL + info.name);
				names.add((datasetInfos.get(i)).name);
			}
		}
		DatasetsContent content = new DatasetsContent();
		content.childUriList = uris;
		content.datasetCount = datasetInfos.size();
		content.datasetNames = names;
		// Every URI shares the same prefix, so sorting both lists separately keeps uris and names
		// aligned index by index.
		Collections.sort(content.childUriList);
		Collections.sort(content.datasetNames);
		return content;
	}

	@POST
	public MethodResult createdataset(@Context HttpServletRequest request, DatasetInfo dsinfo) {
		// Validation must come first, because checkDatasetNameUnique calls equals on the name and
		// needs it to be non-empty.
		validateDatasetInfo(dsinfo);
		checkDatasetNameUnique(dsinfo.name);
		MethodResult methodResult = new MethodResult();
		// Only a vector type carried by a DatasetVectorInfo body is created; any other request
		// returns the fresh MethodResult with no fields set.
		if (isVector(dsinfo.type)) {
			if (dsinfo instanceof DatasetVectorInfo) {
				DatasetVectorInfo datasetVectorInfo = (DatasetVectorInfo) dsinfo;
				try {
					Named createDataset = this.dataCatalog.createDataset(DataStoreType.RELATIONSHIP, datasetVectorInfo);
					// A null result from the catalog is reported as HTTP 500.
					if (createDataset == null) {
						throw new HttpException(Status.SERVER_ERROR_INTERNAL, "create dataset failed");
					}
					methodResult.setNewResourceID("/" + createDataset.name);
					methodResult.setNewResourceLocation(getResourceURL(request) + createDataset.name + ".json");
					methodResult.setPostResultType(PostResultType.CreateChild);
					methodResult.setSucceed(true);
				} catch (DataException e) {
					// A DataException becomes an HttpException with only a message, so the
					// catalog's cause is not attached.
					throw new HttpException("create dataset failed");
				}
			}
		}
		return methodResult;
	}

	/**
	 * Compares against every existing relational dataset with case-sensitive equals, so roads and
	 * Roads count as different names; a match raises an HttpException.
	 */
	private void checkDatasetNameUnique(String datasetName) {
		List<? extends Named> datasetInfos = this.dataCatalog.getDatasetInfos(DataStoreType.RELATIONSHIP);
		for (int i = 0; i < datasetInfos.size(); i++) {
			if (datasetName.equals(((Named) datasetInfos.get(i)).name)) {
				throw new HttpException("dataset name has exist!");
			}
		}
	}

	private void validateDatasetInfo(DatasetInfo dsinfo) {
		if (dsinfo == null) {
			throw new HttpException(404, "request Entity Object is null");
		}
		// 数据集名称必须存在
		if (StringUtils.isEmpty(dsinfo.name)) {
			throw new HttpException(404, "dataset name is null");
		}
		// 不能出现非法字符
		String name = dsinfo.name;
		// Each match removes a run of ASCII letters, digits, hyphens, underscores and whitespace,
		// so whatever survives is a disallowed character. Example: my-data_1 reduces to an empty
		// string and passes, while my.data leaves a dot and is rejected.
		String nameBak = name.replaceAll("[a-z]*[A-Z]*\\d*-*_*\\s*", "");
		if (nameBak.length() != 0) {
			throw new HttpException("dataset name illegal character!");
		}
	}

	public boolean isVector(DatasetType type) {
		boolean bvector = false;
		// Twelve types count as vector here, TABULAR among them; no entry is null, so a null type
		// yields false.
		DatasetType[] vectors = { DatasetType.POINT, DatasetType.LINE, DatasetType.REGION, DatasetType.TEXT, DatasetType.NETWORK, DatasetType.LINEM, DatasetType.CAD, DatasetType.TABULAR, DatasetType.POINTEPS,
				DatasetType.LINEEPS, DatasetType.REGIONEPS, DatasetType.TEXTEPS };
		boolean contains = ArrayUtils.contains(vectors, type);
		if (contains) {
			bvector = true;
		}
		return bvector;
	}
}
