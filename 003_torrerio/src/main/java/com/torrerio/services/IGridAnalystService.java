package com.torrerio.services;

import com.torrerio.services.commontypes.InterpolationParameter;
import com.torrerio.services.commontypes.PixelFormat;
import com.torrerio.services.commontypes.SurfaceExtractParameter;

/**
 * 栅格分析服务：插值、等值线与等值面。
 */
public interface IGridAnalystService extends IService {

    /**
     * Extraction from point data takes a z-value field and a point interval. The grid forms below
     * take neither.
     */
    String extractIsoLine(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName, String zValueFieldName, String resultDatasetName, double pointInterval) throws Exception;
    String extractIsoRegion(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName, String zValueFieldName, String resultName, double pointInterval) throws Exception;
    String extractIsolineGrid(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName, String resultDatasetName) throws Exception;
    String extractIsoregionGrid(SurfaceExtractParameter surfaceExtractParameter, String dataSourceName, String dataSetName, String resultDatasetName) throws Exception;
    /**
     * The result goes into resultDataSourceName with the given pixel format.
     */
    String interpolate(InterpolationParameter interpolationParameter, String dataSourceName, String dataSetName, String zValueFieldName, double pointInterval, String resultDataSourceName, PixelFormat pixelFormat) throws Exception;
}
