/*
 * Runs an intersect overlay through the given SpatialAnalyst, using the inputs of a WPS Execute
 * request. The inherited setAnalystParameter first parses the inputs into this instance's fields.
 * One of three SpatialAnalyst.intersect overloads is then picked from which inputs are present.
 * The dataset or geometry result, one of them left null, goes to getProcessResult with the parsed
 * output format.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

import org.apache.commons.lang3.ArrayUtils;

public class Intersect extends OverlayAnalyse {

	@Override
	public ProcessResult execute(SpatialAnalyst spatialAnalyst, Execute execute) throws OGCException {

		// Parsing runs before the analyst check, so a request with neither sourcePolygon nor
		// sourceDataset fails on that parameter error even when spatialAnalyst is null.
		super.setAnalystParameter(execute,SOURCE_POLYGON,OPERATE_POLYGON);
		if (spatialAnalyst == null) {
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
					"InvalidParameterValue", null);
		}
		DatasetSpatialAnalystResult datasetResult = null;
		GeometrySpatialAnalystResult geometryResult = null;
		// Both dataset names must be non-empty here; with only a source dataset plus operate
		// geometries the next branch is taken.
		if (!super.getSourceDataset().isEmpty() && !super.getOperateDataset().isEmpty()) {
			datasetResult = spatialAnalyst
					.intersect(super.getSourceDataset(), super.getSourceDatasetFilter(),
							super.getOperateDataset(), super.getOperateDatasetFilter(),
							super.getDataSetResultSetting());
		} else if (!super.getSourceDataset().isEmpty()&& ArrayUtils.isNotEmpty(super.getOperateGeometries())) {
			datasetResult = spatialAnalyst.intersect(super.getSourceDataset(), super.getSourceDatasetFilter(),
					super.getOperateGeometries(), super.getDataSetResultSetting());
		} else {
			geometryResult = spatialAnalyst.intersect(super.getSourceGeometry(),super.getOperateGeometry(), super.getGeometryResultSetting());
		}
		return super.getProcessResult(datasetResult, geometryResult,super.getOutputFormat());
	}

}
