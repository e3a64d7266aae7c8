/*
 * Reads grid cell values for the geometries of a grid dataset: GET handles one geometry and POST
 * handles a list. Both paths first call loadDatasetInfo, which fills the data component, name and
 * type fields for the current request and rejects datasets that are not grids. Those fields are
 * only valid after that call. A point geometry is answered point by point through getGridValue,
 * any other geometry as a single GridValues, and every failure becomes HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.GridValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class GridValuesResource extends BaseValuesResource {
	/**
	 * Per-request state written by loadDatasetInfo and read by both request handlers.
	 */
	private Data data;
	private String datasourceName;
	private String datasetName;
	private DatasetInfo datasetInfo;
	private DatasetType datasetType;
	
	public GridValuesResource(Context context, Request request,
			Response response) throws DataException {
		super(context, request, response);
	}

	@Override
	public Object getResourceContent() {
		loadDatasetInfo();
	    Geometry geometry = this.getGeometry();
		// A request without a geometry gets an empty Object rather than an error.
		if (geometry == null) {
			return new Object();
		}
		Object result = null;
		try {
			result = data.getGridValues(datasourceName, datasetName, geometry);
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		} catch (DataException e) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage(DataRestResource.GRIDVALUERESOURCE_GET_GETGRIDVALUE_FAIL),
					e);
		}
		return result;
	}
	
	@Override
	public PostResult createChild(Object entity) {
		List<Object> postResultList = Lists.newArrayList(); 
		checkRequestEntityObjectValid(entity);
		PostResult postResult = new PostResult();
		loadDatasetInfo();
		// A null geometry list returns a PostResult whose customResult was never set.
		List<?> list = getGeometrys(entity);
		if (list == null) {
			return postResult;
		}
		try {
			// Results keep input order, with one entry per point of a point geometry; for example
			// a point geometry with 3 points followed by a polygon gives 4 entries.
			for (Geometry geometry : (List<Geometry>)list) {
				if (geometry.type == GeometryType.POINT) {
					// each point of a point geometry is queried on its own
					for (Point2D point : geometry.points) {
						postResultList.add(data.getGridValue(datasourceName, datasetName, point));
					}
					
				} else {
					GridValues gridValues = data.getGridValues(datasourceName, datasetName, geometry);
					postResultList.add(gridValues);
				}
			}
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		} catch (DataException e) {
			throw new HttpException(
					Status.CLIENT_ERROR_BAD_REQUEST,
					resourceManager
							.getMessage(DataRestResource.GRIDVALUERESOURCE_GET_GETGRIDVALUE_FAIL),
					e);
		}
		postResult.customResult = postResultList;
		return postResult;
	}

	private GridValues loadDatasetInfo() {
	    GridValues gridValues = new GridValues();
        data = getDataComponent();
		datasourceName = getDatasourceName();
		datasetName = getDatasetName();
		datasetInfo = this.getDatasetInfo();
		datasetType = datasetInfo.type;
		// Datasets that are not grids are rejected with 400 before any value is read.
		if (datasetType != DatasetType.GRID) {
		    throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                resourceManager.getMessage(DataRestResource.DATASETTYPE_ERROR, "栅格数据集"));
		}
		return gridValues;
	}
}
