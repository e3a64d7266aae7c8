/*
 * Runs a union overlay through the given SpatialAnalyst from a WPS Execute request. Inherited
 * parsing fills the source and operate fields first. One of three SpatialAnalyst.union overloads
 * is chosen by which inputs are present, and the result is wrapped by getProcessResult in the
 * requested output format.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

import org.apache.commons.lang3.ArrayUtils;

public class Union extends OverlayAnalyse {

	@Override
	public ProcessResult execute(SpatialAnalyst spatialAnalyst, Execute execute) throws OGCException {

		super.setAnalystParameter(execute,SOURCE_POLYGON,OPERATE_POLYGON);
		if (spatialAnalyst == null) {
			throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
					"InvalidParameterValue", null);
		}
		DatasetSpatialAnalystResult datasetResult = null;
		GeometrySpatialAnalystResult geometryResult = null;
		// Example: sourceDataset "A" with operateDataset "B" takes this branch; "A" with two
		// operateGeometries and no operateDataset takes the next one. Without a source dataset the
		// geometry pair is used.
		if (!super.getSourceDataset().isEmpty() && !super.getOperateDataset().isEmpty()) {
			datasetResult = spatialAnalyst.union(super.getSourceDataset(), super.getSourceDatasetFilter(), super.getOperateDataset(),
					super.getOperateDatasetFilter(), super.getDataSetResultSetting());
		} else if (!super.getSourceDataset().isEmpty() && ArrayUtils.isNotEmpty(this.getOperateGeometries())) {
			datasetResult = spatialAnalyst.union(super.getSourceDataset(), super.getSourceDatasetFilter(),
					super.getOperateGeometries(), super.getDataSetResultSetting());
		} else {
			geometryResult = spatialAnalyst.union(super.getSourceGeometry(),super.getOperateGeometry(),super.getGeometryResultSetting());
		}
		return super.getProcessResult(datasetResult, geometryResult, super.getOutputFormat());
	}
}
