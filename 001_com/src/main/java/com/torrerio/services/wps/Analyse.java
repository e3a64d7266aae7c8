/*
 * Base for the WPS spatial-analysis operations. Each subclass implements execute to turn a WPS
 * Execute request into a ProcessResult by calling the SpatialAnalyst component. getProcessResult
 * then converts whichever component result came back, dataset-based or geometry-based, into that
 * shared result shape.
 */
package com.torrerio.services.wps;

import com.torrerio.services.OGCException;
import com.torrerio.services.components.SpatialAnalyst;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.util.ResourceManager;

import net.opengis.wps.v_1_0_0.Execute;

public abstract class Analyse {
    /**
     * Message lookup shared by all subclasses for building OGCException texts from keys such as
     * WPSServlet.ParameterNotFound.
     */
    protected final static ResourceManager WPS_RESOURCE = new ResourceManager("com.torrerio.services.wps.WPSResource");

    /**
     * 执行空间分析，返回分析结果
     */
    public abstract ProcessResult execute(SpatialAnalyst spatialAnalystImpl, Execute execute) throws OGCException;

    // 获取处理结果
    public ProcessResult getProcessResult(DatasetSpatialAnalystResult dsResult, GeometrySpatialAnalystResult gsResult,
            String outputFormat) {
        // With no result of either kind there is nothing to report, so callers get null instead of
        // an empty ProcessResult.
        if ((dsResult == null) && (gsResult == null)) {
            return null;
        }
        ProcessResult pResult = new ProcessResult();
        pResult.outputFormat = outputFormat;
        // A dataset result takes precedence: if both are passed, gsResult is ignored entirely.
        if (dsResult != null) {
            pResult.message = dsResult.message;
            pResult.succeed = dsResult.succeed;
            // Each feature's geometry is copied in order; a null recordset leaves geometrys empty
            // while message and succeed are still set.
            if (dsResult.recordset != null) {
                for (int index = 0; index < dsResult.recordset.getFeatures().length; index++) {
                    pResult.geometrys.add(dsResult.recordset.getFeatures()[index].geometry);
                }
            }
        } else {
            pResult.message = gsResult.message;
            pResult.succeed = gsResult.succeed;
            // A geometry result contributes exactly one entry, which is added even if
            // resultGeometry is null.
            pResult.geometrys.add(gsResult.resultGeometry);
        }
        return pResult;
    }
}
