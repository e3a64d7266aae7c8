/*
 * Runs a buffer analysis for a WPS Execute request, either around a single geometry or over a
 * source dataset. Inherited parsing fills in the geometry, distance, unit, segment count and
 * dataset name. This method copies those values into a BufferAnalystParameter and passes it to the
 * matching SpatialAnalyst.buffer overload. The component's result is then normalized by
 * getProcessResult.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferDistance;
import com.torrerio.services.components.commontypes.BufferEndType;
import com.torrerio.services.components.commontypes.BufferRadiusUnit;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.QueryParameter;

import net.opengis.wps.v_1_0_0.Execute;

public class Buffer extends OverlayAnalyse {
    @Override
    public ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException {
        // A request without DataInputs yields null rather than an exception.
        if (!execute.isSetDataInputs()) {
            return null;
        }
        // Used only in the geometry branch: geometries are returned, images are not.
        GeometrySpatialAnalystResultSetting gsSetting = new GeometrySpatialAnalystResultSetting();
        gsSetting.returnImage = false;
        gsSetting.returnGeometry = true;
        BufferResultSetting setting = new BufferResultSetting();
        DataReturnOption option = new DataReturnOption();
        // Used only in the dataset branch: a recordset is returned, no existing dataset is
        // deleted, buffers are kept separate rather than unioned, and attributes are dropped.
        option.dataReturnMode = DataReturnMode.RECORDSET_ONLY;
        option.deleteExistResultDataset = false;
        option.expectCount = 0;
        setting.dataReturnOption = option;
        setting.isUnion = false;
        setting.isAttributeRetained = false;
        QueryParameter queryParameter = new QueryParameter();
        // Must come first, because the getters below read the values this call stores from the
        // request inputs.
        setBufferParam(execute.getDataInputs().getInput(), queryParameter, setting);
        Geometry geometry = getGeometry();
        double bufferDistance = getBufferDistance();
        BufferRadiusUnit radiusUnit = getRadiusUnit();
        int semicircleLineSegment = getSemicircleLineSegment();
        String sourceDataset = getDataset();
        // At least one input is required; getDataset must return a non-null string here because
        // isEmpty is called on it.
        if ((geometry == null) && sourceDataset.isEmpty()) {
            throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.ParameterNotFound", "InputGeometry"),
                    "InvalidParameterValue", null);
        }
        BufferAnalystParameter bparam = new BufferAnalystParameter();
        bparam.endType = BufferEndType.ROUND;
        // The segment count is set only when a geometry exists; a dataset-only request keeps
        // BufferAnalystParameter's own default.
        if (geometry != null) {
            // Values below 5 are replaced by a type-based default: a requested 3 becomes 40 for
            // POINT or POINT3D and 4 for any other type. Values of 5 or more are used as given.
            if (semicircleLineSegment < 5) {
                if (geometry.type.equals(GeometryType.POINT) || geometry.type.equals(GeometryType.POINT3D)) {
                    bparam.semicircleLineSegment = 40;
                } else {
                    bparam.semicircleLineSegment = 4;
                }
            } else {
                bparam.semicircleLineSegment = semicircleLineSegment;
            }
        }

        // The same distance on both sides gives a symmetric buffer.
        bparam.leftDistance = BufferDistance.fromDouble(bufferDistance);
        bparam.rightDistance = BufferDistance.fromDouble(bufferDistance);
        bparam.radiusUnit = radiusUnit;
        DatasetSpatialAnalystResult dsResult = null;
        GeometrySpatialAnalystResult gsResult = null;
        if (spatialAnalystImpl != null) {
            // When both a dataset and a geometry are supplied, the dataset wins and the geometry
            // is ignored.
            if (!sourceDataset.isEmpty()) {
                dsResult = spatialAnalystImpl.buffer(sourceDataset, queryParameter, bparam, setting);
            } else {
                gsResult = spatialAnalystImpl.buffer(geometry, bparam, gsSetting);
            }
            return super.getProcessResult(dsResult, gsResult, super.getOutputFormat());
        }
        // Reached only when no SpatialAnalyst was supplied.
        throw new OGCException(false, WPS_RESOURCE.getMessage("WPSServlet.Component.null", "SpatialAnalyst"),
                "InvalidParameterValue", null);
    }
}
