/*
 * Runs a symmetric-difference (XOR) overlay for a WPS Execute request by passing the parsed inputs
 * to a SpatialAnalyst. setAnalystParameter runs first, so the inherited OverlayAnalyse getters
 * read values from this request. One of three analyst calls is then chosen by which inputs are
 * present. The dataset or geometry result is wrapped into a ProcessResult in the requested output
 * format.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

import org.apache.commons.lang3.ArrayUtils;

public class Xor extends OverlayAnalyse {
    /**
     * Computes the symmetric difference (XOR) of sourcePolygon and operatePolygon.
     *
     * @param spatialAnalystImpl spatial analysis instance
     * @param wpsRequest         wps request
     * @return the process result of the XOR analysis
     * @throws OGCException if the spatial analysis instance is null
     */
    @Override
    public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute wpsRequest) throws OGCException {
        // The branches below set at most one of these two results; the other stays null and is
        // passed to getProcessResult as null.
        DatasetSpatialAnalystResult datasetResult = null;
        GeometrySpatialAnalystResult geometryResult = null;
        setAnalystParameter(wpsRequest, "sourcePolygon", "operatePolygon");
        if (spatialAnalystImpl != null) {
            // Branch order: dataset against dataset when both datasets are non-empty; dataset
            // against a geometry array when only the source is a dataset; otherwise geometry
            // against geometry, which includes every case with an empty source dataset.
            if (!super.getSourceDataset().isEmpty() && !super.getOperateDataset().isEmpty()) {
                datasetResult = spatialAnalystImpl.xor(super.getSourceDataset(), super.getSourceDatasetFilter(), super.getOperateDataset(), super.getOperateDatasetFilter(), super.getDataSetResultSetting());
            } else if (!super.getSourceDataset().isEmpty() && ArrayUtils.isNotEmpty(super.getOperateGeometries())) {
                datasetResult = spatialAnalystImpl.xor(super.getSourceDataset(), super.getSourceDatasetFilter(), super.getOperateGeometries(), super.getDataSetResultSetting());
            } else {
                geometryResult = spatialAnalystImpl.xor(super.getSourceGeometry(), super.getOperateGeometry(), super.getGeometryResultSetting());
            }
            return super.getProcessResult(datasetResult, geometryResult, super.getOutputFormat());
        } else {
            // A null analyst is reported as an InvalidParameterValue OGC exception instead of
            // being dereferenced.
            throw new OGCException(true, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"), "InvalidParameterValue", null);
        }
    }
}
