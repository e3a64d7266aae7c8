/*
 * Runs an identity overlay for a WPS Execute request through the SpatialAnalyst component.
 * Parameters are read under the input names sourceGeometry and operatePolygon, and the analyst
 * overload is chosen by which sources are present. getProcessResult converts the outcome using the
 * requested output format.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;

import net.opengis.wps.v_1_0_0.Execute;

import org.apache.commons.lang3.ArrayUtils;

public class Identity extends OverlayAnalyse {

    @Override
    public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException {
        this.setAnalystParameter(execute, "sourceGeometry", "operatePolygon");
        // 得到空间分析的结果
        if (spatialAnalystImpl != null) {
            DatasetSpatialAnalystResult result = null;
            GeometrySpatialAnalystResult geometrySpatialAnalystResult = null;
            // Two datasets use the dataset overload, and a dataset plus non-empty operate
            // geometries uses the geometry-array overload. Anything else falls back to geometry on
            // geometry, which leaves result null and fills geometrySpatialAnalystResult instead.
            if (!super.getSourceDataset().isEmpty() && !super.getOperateDataset().isEmpty()) {
                // 数据集和数据集做空间分析
                result = spatialAnalystImpl.identity(super.getSourceDataset(), super.getSourceDatasetFilter(), super.getOperateDataset(), super.getOperateDatasetFilter(), super.getDataSetResultSetting());
            } else if (!super.getSourceDataset().isEmpty() && ArrayUtils.isNotEmpty(super.getOperateGeometries())) {
                result = spatialAnalystImpl.identity(super.getSourceDataset(), super.getSourceDatasetFilter(), super.getOperateGeometries(), super.getDataSetResultSetting());
            } else {
                geometrySpatialAnalystResult = spatialAnalystImpl.identity(super.getSourceGeometry(), super.getOperateGeometry(), super.getGeometryResultSetting());
            }
            return super.getProcessResult(result, geometrySpatialAnalystResult, super.getOutputFormat());
        } else {
            // A missing analyst component is reported as InvalidParameterValue.
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"), "InvalidParameterValue", null);
        }
    }
}
