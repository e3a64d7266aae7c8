/*
 * Exposes the isoline and isoregion extraction of the analyst package's static SurfaceAnalyst as
 * instance methods. Each overload forwards its arguments unchanged to the static method with the
 * matching signature. Sources can be a DatasetGrid, a DatasetVector of points with a z-value
 * field, a Point3Ds collection, or a Recordset with a z-value field. Overloads that take an output
 * Datasource and dataset name return a DatasetVector, while the others return GeoLine or GeoRegion
 * arrays. The class holds no state, so calls need no order; local work is limited to converting
 * the service InterpolateType into the analyst's TerrainInterpolateType by name and, in one
 * overload, supplying an empty listener array.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.analyst.spatialanalyst.TerrainInterpolateType;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point3Ds;
import com.torrerio.data.Recordset;
import com.torrerio.data.SteppedListener;
import com.torrerio.services.components.commontypes.InterpolateType;

/**
 * Package-private and stateless. The fully qualified calls below are needed because this class
 * shares its simple name with the static analyst class it delegates to, so an unqualified
 * SurfaceAnalyst would refer to this class itself.
 */
class SurfaceAnalyst {
  
  /**
   * Grid source with an in-memory result: the analyst's GeoLine array is returned directly, with
   * no output datasource involved and no clip region.
   */
  public GeoLine[] extractIsoline(SurfaceExtractParameter parameter,
                                  DatasetGrid extractedGrid) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedGrid);
  }

  /**
   * Grid source with a dataset result: outputDatasource and outputDatasetName are passed through,
   * and the analyst's DatasetVector is returned; no clip region is supplied in this variant.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      DatasetGrid extractedGrid,
                                      Datasource outputDatasource,
                                      String outputDatasetName) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedGrid, outputDatasource, outputDatasetName);
  }

  /**
   * Same as the previous overload plus clipRegion, which is forwarded as the last argument.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      DatasetGrid extractedGrid,
                                      Datasource outputDatasource,
                                      String outputDatasetName,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedGrid, outputDatasource, outputDatasetName, clipRegion);
  }

  /**
   * In-memory grid variant with a clip region; unlike the dataset variants it takes no output
   * datasource or name.
   */
  public GeoLine[] extractIsoline(SurfaceExtractParameter parameter,
                                  DatasetGrid extractedGrid,
                                  GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedGrid, clipRegion);
  }

  /**
   * Point dataset source: zValueFieldName names the field holding each point's value, and
   * resolution is forwarded unchanged. No interpolation type is given here, so that choice is left
   * to the analyst's own overload.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      DatasetVector extractedPoint, String zValueFieldName,
                                      Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoint, zValueFieldName, outputDatasource, outputDatasetName, resolution,
        clipRegion);
  }


  /**
   * Point dataset variant that lets the caller choose the interpolation method through the service
   * enum rather than the analyst enum.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      DatasetVector extractedPoint, String zValueFieldName,
                                      InterpolateType terrainInterpolateType,
                                      Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    // The service InterpolateType is mapped by name: the text from toString() is looked up in
    // TerrainInterpolateType by parse, and the result is cast back to TerrainInterpolateType. Both
    // types therefore need matching constant names, and a null terrainInterpolateType throws
    // NullPointerException here before the analyst is called.
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoint, zValueFieldName, (TerrainInterpolateType) TerrainInterpolateType.parse(
            TerrainInterpolateType.class, terrainInterpolateType.toString()),
        outputDatasource, outputDatasetName, resolution, clipRegion);
  }


  /**
   * In-memory counterpart of the point dataset overloads: returns the GeoLine array and takes no
   * interpolation type or output target.
   */
  public GeoLine[] extractIsoline(SurfaceExtractParameter parameter,
                                  DatasetVector extractedPoint, String zValueFieldName,
                                  double resolution, GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoint, zValueFieldName, resolution, clipRegion);
  }

  /**
   * Point3Ds source: unlike the dataset and recordset sources, no z-value field name is taken; the
   * result is the DatasetVector for the named output dataset.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      Point3Ds extractedPoints,
                                      Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoints, outputDatasource, outputDatasetName, resolution, clipRegion);
  }

  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      Point3Ds extractedPoints,
                                      InterpolateType terrainInterpolateType,
                                      Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    // Same name-based conversion as in the point dataset overload; the converted value sits
    // between the points and the output datasource in the analyst's argument order.
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoints, (TerrainInterpolateType) TerrainInterpolateType.parse(TerrainInterpolateType.class,
            terrainInterpolateType.toString()), outputDatasource, outputDatasetName,
        resolution, clipRegion);
  }


  /**
   * In-memory Point3Ds variant; resolution and clipRegion are forwarded as given.
   */
  public GeoLine[] extractIsoline(SurfaceExtractParameter parameter,
                                  Point3Ds extractedPoints, double resolution,
                                  GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPoints, resolution, clipRegion);
  }

  /**
   * Recordset source, otherwise shaped like the point dataset overload, with zValueFieldName
   * naming the value field.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      Recordset extractedPointRecordset,
                                      String zValueFieldName, Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPointRecordset, zValueFieldName, outputDatasource, outputDatasetName,
        resolution, clipRegion);
  }

  /**
   * Recordset variant with an explicit interpolation type, converted by name before forwarding.
   */
  public DatasetVector extractIsoline(SurfaceExtractParameter parameter,
                                      Recordset extractedPointRecordset,
                                      String zValueFieldName,
                                      InterpolateType terrainInterpolateType,
                                      Datasource outputDatasource,
                                      String outputDatasetName, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPointRecordset, zValueFieldName, (TerrainInterpolateType) TerrainInterpolateType.parse(
            TerrainInterpolateType.class, terrainInterpolateType.toString()),
        outputDatasource, outputDatasetName, resolution, clipRegion);
  }

  public GeoLine[] extractIsoline(SurfaceExtractParameter parameter,
                                  Recordset extractedPointRecordset,
                                  String zValueFieldName, double resolution,
                                  GeoRegion clipRegion) {

    // Unlike every other overload here, this one passes an explicit empty SteppedListener array,
    // so no listener is supplied for this call.
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoline(parameter,
        extractedPointRecordset, zValueFieldName, resolution, clipRegion,
        new SteppedListener[] {});
  }

  /**
   * Isoregion extraction from a grid into a named output dataset with clipRegion forwarded; there
   * is no grid dataset variant without a clip region.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        DatasetGrid extractedGrid,
                                        Datasource outputDatasource,
                                        String outputDatasetName, GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedGrid, outputDatasource, outputDatasetName, clipRegion);
  }

  /**
   * In-memory isoregion result from a grid, returned as a GeoRegion array instead of a dataset.
   */
  public GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter,
                                      DatasetGrid extractedGrid,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedGrid, clipRegion);
  }

  /**
   * Isoregions from a point dataset, using zValueFieldName and resolution as in the matching
   * isoline overload.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        DatasetVector extractedPoint,
                                        String zValueFieldName,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPoint, zValueFieldName, outputDatasource, outputDatasetName, resolution,
        clipRegion);
  }

  /**
   * Isoregion counterpart of the point dataset overload with an interpolation type; a null
   * terrainInterpolateType fails at toString() before extraction starts.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        DatasetVector extractedPoint,
                                        String zValueFieldName,
                                        InterpolateType terrainInterpolateType,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPoint, zValueFieldName, (TerrainInterpolateType) TerrainInterpolateType.parse(
            TerrainInterpolateType.class, terrainInterpolateType.toString()),
        outputDatasource, outputDatasetName, resolution, clipRegion);
  }

  /**
   * Point dataset source with in-memory GeoRegion results; it takes no output target and no
   * interpolation type.
   */
  public GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter,
                                      DatasetVector extractedPoint,
                                      String zValueFieldName, double resolution,
                                      GeoRegion clipRegion) {

    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPoint, zValueFieldName, resolution, clipRegion);
  }

  /**
   * Point3Ds source written to a named dataset, with no z-value field argument.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        Point3Ds extractedPoints,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(
        parameter, extractedPoints, outputDatasource, outputDatasetName, resolution,
        clipRegion);
  }

  /**
   * Point3Ds with an interpolation type converted by name; the argument order matches the isoline
   * version.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        Point3Ds extractedPoints,
                                        InterpolateType terrainInterpolateType,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(
        parameter,
        extractedPoints,
        (TerrainInterpolateType) TerrainInterpolateType.parse(TerrainInterpolateType.class,
            terrainInterpolateType.toString()), outputDatasource, outputDatasetName,
        resolution, clipRegion);
  }

  /**
   * In-memory GeoRegion array from Point3Ds.
   */
  public GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter,
                                      Point3Ds extractedPoints, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPoints, resolution, clipRegion);
  }

  /**
   * Recordset source with a named output dataset; the value field is identified by
   * zValueFieldName.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        Recordset extractedPointRecrodset,
                                        String zValueFieldName,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPointRecrodset, zValueFieldName, outputDatasource, outputDatasetName,
        resolution, clipRegion);
  }

  /**
   * Recordset variant with an interpolation type converted by name before the call.
   */
  public DatasetVector extractIsoregion(SurfaceExtractParameter parameter,
                                        Recordset extractedPointRecrodset,
                                        String zValueFieldName,
                                        InterpolateType terrainInterpolateType,
                                        Datasource outputDatasource,
                                        String outputDatasetName, double resolution,
                                        GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPointRecrodset, zValueFieldName, (TerrainInterpolateType) TerrainInterpolateType.parse(
            TerrainInterpolateType.class, terrainInterpolateType.toString()),
        outputDatasource, outputDatasetName, resolution, clipRegion);
  }

  /**
   * Recordset source returning GeoRegion objects directly; unlike the isoline recordset overload,
   * no listener array is passed here.
   */
  public GeoRegion[] extractIsoregion(SurfaceExtractParameter parameter,
                                      Recordset extractedPointRecrodset,
                                      String zValueFieldName, double resolution,
                                      GeoRegion clipRegion) {
    return com.torrerio.analyst.spatialanalyst.SurfaceAnalyst.extractIsoregion(parameter,
        extractedPointRecrodset, zValueFieldName, resolution, clipRegion);
  }
}
