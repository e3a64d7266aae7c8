/*
 * Runs a clip analysis for a WPS Execute request. Inherited parsing reads the inputs into source
 * and operate values. The first matching input combination then picks one of three
 * SpatialAnalyst.clip overloads, and the result goes through getProcessResult.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

import org.apache.commons.lang3.ArrayUtils;

public class Clip extends OverlayAnalyse {

    @Override
    public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException {
        // Fills the inherited source and operate state from the request, so it must precede every
        // getter below.
        setAnalystParameter(execute,"sourceGeometry",
                "operatePolygon");
        DatasetSpatialAnalystResult dsResult = null;
        GeometrySpatialAnalystResult gsResult = null;
        if(spatialAnalystImpl != null) {
            // Checks run in this order: dataset against dataset, then dataset against a non-empty
            // array of operate geometries, otherwise geometry against geometry. For example, a
            // source dataset with no operate dataset and no operate geometries still falls to the
            // geometry branch.
            if (!super.getSourceDataset().isEmpty() && !super.getOperateDataset().isEmpty()) {
                dsResult = spatialAnalystImpl.clip(super.getSourceDataset(), super.getSourceDatasetFilter(),
                        super.getOperateDataset(), super.getOperateDatasetFilter(), super.getDataSetResultSetting());
            } else if (!super.getSourceDataset().isEmpty()
                    && ArrayUtils.isNotEmpty(super.getOperateGeometries())) {
                dsResult = spatialAnalystImpl.clip(super.getSourceDataset(), super.getSourceDatasetFilter(),
                        super.getOperateGeometries(), super.getDataSetResultSetting());
            } else {
                gsResult = spatialAnalystImpl.clip(super.getSourceGeometry(), super.getOperateGeometry(),
                        super.getGeometryResultSetting());
            }
            return super.getProcessResult(dsResult, gsResult, super.getOutputFormat());
        }else {
            // Without a SpatialAnalyst no clip can run, so the request is rejected with an
            // OGCException.
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
                    "InvalidParameterValue", null);
        }
        
    }
}
