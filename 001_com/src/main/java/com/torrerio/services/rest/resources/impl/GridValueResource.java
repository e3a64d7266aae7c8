/*
 * Returns the grid cell value at a single point of a grid dataset. Construction leaves DELETE out
 * of the supported operations. A GET first checks that the dataset is a grid, then reads the point
 * from the request and asks the data component for the value at that point, turning failures into
 * HTTP 400.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resource.DataRestResource;

import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Status;

public class GridValueResource extends BaseValueResource {

    public GridValueResource(Context context, Request request, Response response) throws DataException {
        super(context, request, response);
        // The supported list, with DELETE removed, is passed back through addSupportedOperations.
        List<String> operations = getSupportedOperations();
        operations.remove("DELETE");
        addSupportedOperations(operations);
    }

    @Override
    public Object getResourceContent() {
        Data data = getDataComponent();
        String datasourceName = getDatasourceName();
        String datasetName = getDatasetName();
        // Datasets that are not grids are rejected with 400; a fixed dataset-type label fills the
        // message.
        if (this.getDatasetInfo().type != DatasetType.GRID) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.DATASETTYPE_ERROR,
                            "\u6805\u683c\u6570\u636e\u96c6"));
        }
        Point2D point2D = this.getPoint2D();
        // A request without a point gets an empty Object rather than an error.
        if (point2D == null) {
            return new Object();
        }
        try {
            return data.getGridValue(datasourceName, datasetName, point2D);
        } catch (IllegalArgumentException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST, e.getMessage(), e);
        } catch (DataException e) {
            throw new HttpException(Status.CLIENT_ERROR_BAD_REQUEST,
                    resourceManager.getMessage(DataRestResource.GRIDVALUERESOURCE_GET_GETGRIDVALUE_FAIL), e);
        }
    }
}
