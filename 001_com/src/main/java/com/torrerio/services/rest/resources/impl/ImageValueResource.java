/*
 * Returns the pixel value of an image dataset at one query point. The dataset must be of image
 * type, a missing point gives an empty object, and data-layer errors are mapped to HTTP errors.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class ImageValueResource extends BaseValueResource {
	public ImageValueResource(Context context, Request request, Response response) throws DataException {
		super(context, request, response);
		// DELETE is removed from the base class's supported operations before they are registered
		// again.
		List supportedOperations = getSupportedOperations();
		supportedOperations.remove("DELETE");
		addSupportedOperations(supportedOperations);
	}

	@Override
	public Object getResourceContent() {
		Data data = getDataComponent();
		String datasourceName = getDatasourceName();
		String datasetName = getDatasetName();
		DatasetInfo datasetInfo=getDatasetInfo();
		// Any non-image dataset is rejected with 400 before the point is read.
		if (datasetInfo.type != DatasetType.IMAGE) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.DATASETTYPE_ERROR, new Object[] { "影像数据集" }));
		}
		Point2D point2D = getPoint2D();
		if (point2D == null) {
			// 没有查询点时返回空对象
			return new Object();
		}
		// NumberFormatException is a subclass of IllegalArgumentException, so it must be caught
		// first to get its own message; the order of these clauses matters.
		try {
			return data.getImageValue(datasourceName, datasetName, point2D);
		} catch (NumberFormatException e) {
			throw new HttpException(resourceManager.getMessage(DataRestResource.IMAGEVALUERESOURCE_REQUESTENTITYPAPARMFORMATE_ERROR));
		} catch (IllegalArgumentException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
		} catch (DataException e) {
			throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, resourceManager.getMessage(DataRestResource.IMAGEVALUERESOURCE_GET_GETIMAGEVALUE_FAIL), e);
		}
	}

}
