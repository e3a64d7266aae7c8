/*
 * Reads pixel values from an image dataset. GET returns the values covered by one geometry. POST
 * takes a list of geometries, where each point of a POINT geometry gives one value through
 * getImageValue and any other geometry gives one result through getImageValues. The children are
 * collected in order into customResult. Both paths first call loadDatasetInfo, which fills the
 * shared fields and rejects non-image datasets.
 */
package com.torrerio.services.rest.resources.impl;

import com.google.common.collect.Lists;
import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.ImageValues;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.PostResult;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ImageValuesResource extends BaseValuesResource {
	/**
	 * These fields are filled by loadDatasetInfo on each call and are only valid after it has run.
	 */
	private Data dataComponent;
	private String datasourceName;
	private String datasetName;
	private DatasetInfo datasetInfo;
	private DatasetType datasetType;

	public ImageValuesResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
	}

	@Override
	public Object getResourceContent() {
		// Runs first so a non-image dataset is rejected with 400 even when no geometry was sent.
		loadDatasetInfo();

		Geometry geometry = getGeometry();
		if (geometry == null) {
			return new Object();
		}
		try {
			return dataComponent.getImageValues(datasourceName, datasetName, geometry);
		} catch (NumberFormatException e) {
			throw new HttpException(resourceManager.getMessage(DataRestResource.IMAGEVALUERESOURCE_REQUESTENTITYPAPARMFORMATE_ERROR));
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		} catch (DataException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.IMAGEVALUERESOURCE_GET_GETIMAGEVALUE_FAIL));
		}
	}

	@Override
	public PostResult createChild(Object object) {
		List<Object> children = Lists.newArrayList();
		// The entity is validated before any dataset lookup.
		checkRequestEntityObjectValid(object);
		PostResult postResult = new PostResult();
		loadDatasetInfo();
		List<Geometry> geometrys = getGeometrys(object);
		// Returns a PostResult whose customResult is left unset.
		if (geometrys == null) {
			return postResult;// geometrys列表可以为空
		}
		try {
			for (Geometry geometry : geometrys) {
				// For example, a POINT geometry with three points adds three children, while a
				// single polygon adds one.
				if (geometry.type == GeometryType.POINT) {
					for (Point2D point2d : geometry.points) {
						children.add(dataComponent.getImageValue(datasourceName, datasetName, point2d));
					}
				} else {
					children.add(dataComponent.getImageValues(datasourceName, datasetName, geometry));
				}
			}
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage());
		} catch (DataException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_GET_GETGRIDVALUE_FAIL), e);
		}
		postResult.customResult = children;

		return postResult;
	}

	/**
	 * Fills the component, datasource, dataset and type fields for the current request and throws
	 * 400 unless the dataset is an image dataset.
	 */
	private ImageValues loadDatasetInfo() {
		ImageValues imagevalues = new ImageValues();
		dataComponent = getDataComponent();
		datasourceName = getDatasourceName();
		datasetName = getDatasetName();
		datasetInfo = getDatasetInfo();
		datasetType = datasetInfo.type;
		if (datasetType != DatasetType.IMAGE) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.DATASETTYPE_ERROR, new Object[] { "影像数据集" }));
		}
		return imagevalues;
	}

}
