package com.torrerio.services.components;

import com.torrerio.services.components.commontypes.BooleanOperator3DMode;
import com.torrerio.services.components.commontypes.BorderType;
import com.torrerio.services.components.commontypes.BufferAnalyst3DParameter;
import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ClipType;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.ConstraintType;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalyst3DResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DatasetSpatialQuery3DResultSetting;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoLine3D;
import com.torrerio.services.components.commontypes.GeoModel3D;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.Geometry3D;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.Point3D;
import com.torrerio.services.components.commontypes.Point3Ds;
import com.torrerio.services.components.commontypes.PositionMode;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.ShadowVolumeParameter;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.SpatialAnalyst3DResult;
import com.torrerio.services.components.commontypes.SpatialQuery3DResult;
import com.torrerio.services.components.commontypes.SunlightParameter;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.commontypes.ViewShedType;
import java.util.ArrayList;
import java.util.List;

/**
 * The spatial analysis component: dataset and geometry operations (buffer, overlay, interpolation, surface and
 * terrain analysis, 3D analysis, linear referencing), passed to the spatial analyst provider that holds the data.
 */
public interface SpatialAnalyst {

    List<String> getDatasourceNames();

    List<String> getDatasetNames(String datasourceName);

    DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

    boolean deleteDataset(String datasourceName, String datasetName);

    /**
     * buffer comes in three forms. The bare geometry and the geometry with its coordinate system
     * both return a geometry result. The dataset form returns a dataset result and takes a
     * BufferResultSetting instead.
     */
    GeometrySpatialAnalystResult buffer(Geometry region, BufferAnalystParameter parameter, GeometrySpatialAnalystResultSetting returnOption);

    GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys region, BufferAnalystParameter parameter, GeometrySpatialAnalystResultSetting returnOption);

    DatasetSpatialAnalystResult buffer(String datasetSign, QueryParameter queryParameter, BufferAnalystParameter parameter, BufferResultSetting returnOption);

    /**
     * Each overlay operation (erase, identity, intersect, union, update, xor) comes as dataset
     * against dataset, dataset against a geometry array, and geometry against geometry. The first
     * two forms return a dataset result and the last returns a geometry result.
     */
    DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult erase(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    DatasetSpatialAnalystResult identity(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult identity(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    DatasetSpatialAnalystResult intersect(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult intersect(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    DatasetSpatialAnalystResult union(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult union(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    DatasetSpatialAnalystResult update(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult update(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * clip follows the same three forms, but its geometry-array and geometry overloads are
     * declared further down.
     */
    DatasetSpatialAnalystResult clip(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    /**
     * getRelativePosition3D and spatialQuery3D take either a second dataset with its own filter or
     * one geometry with bottomAltitude and extendedHeight.
     */
    SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetSpatialQuery3DResultSetting resultSetting);

    SpatialQuery3DResult getRelativePosition3D(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry operateGeometry, double bottomAltitude, double extendedHeight, DatasetSpatialQuery3DResultSetting resultSetting);

    SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting);

    SpatialQuery3DResult spatialQuery3D(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry operateGeometry, double bottomAltitude, double extendedHeight, PositionMode positionMode, DatasetSpatialQuery3DResultSetting resultSetting);

    /**
     * getSection takes an array of planes, while planeProjection takes a single plane.
     */
    SpatialAnalyst3DResult getSection(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry3D[] plane, DatasetSpatialAnalyst3DResultSetting resultSetting);

    SpatialAnalyst3DResult planeProjection(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry3D plane, DatasetSpatialAnalyst3DResultSetting resultSetting);

    SpatialAnalyst3DResult shadowVolume(String sourceDataset, QueryParameter sourceDatasetFilter, ShadowVolumeParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult getSkylineSectorBody(GeoLine3D sectorProfile, Point3D observerPoint, double visibleRange, boolean hasBottomFace, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * Takes an ArrayList rather than a List, so other List types must be copied into one first.
     */
    GeometrySpatialAnalyst3DResult getViewShedBody(ArrayList<Point3Ds> line3Ds, Point3D observerPoint, double observerHeight, ViewShedType vst, boolean isAnalystAll, GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult buffer3D(Geometry3D geometry, BufferAnalyst3DParameter param, GeometrySpatialAnalystResultSetting resultSetting);

    SpatialAnalyst3DResult sunlightAnalysis(String sourceDataset, QueryParameter sourceDatasetFilter, SunlightParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting);

    SpatialAnalyst3DResult buildGeoBody(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry clipRegion, String[] otherDatasetSigns, boolean isCutSource, DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * Geometry against geometry form: each geometry carries its own bottomAltitude and
     * extendedHeight, and the result setting is the geometry kind.
     */
    SpatialQuery3DResult getRelativePosition3D(Geometry operateGeometry, double bottomAltitude, double extendedHeight, Geometry operateGeometryOther, double bottomAltitudeOther, double extendedHeightOther, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * buffer3D on a geometry returns a GeometrySpatialAnalyst3DResult, while this dataset form
     * returns a SpatialAnalyst3DResult.
     */
    SpatialAnalyst3DResult buffer3D(String sourceDataset, QueryParameter sourceDatasetFilter, BufferAnalyst3DParameter param, DatasetSpatialAnalyst3DResultSetting resultSetting);

    SpatialAnalyst3DResult extractBorder(String sourceDataset, QueryParameter sourceDatasetFilter, BorderType borderType, DatasetSpatialAnalyst3DResultSetting resultSetting);

    /**
     * The dataset form and the geometry-array form of extractVector3D share szScene, szLayer3D and
     * dInterpolationDis.
     */
    SpatialAnalyst3DResult extractVector3D(String sourceDataset, QueryParameter sourceDatasetFilter, String szScene, String szLayer3D, double dInterpolationDis, DatasetSpatialAnalyst3DResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult extractVector3D(Geometry[] sourceGeometry3Ds, String szScene, String szLayer3D, double dInterpolationDis, GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult envelop(Geometry3D[] sourceGeometry3Ds, double envelopHeight, GeometrySpatialAnalystResultSetting resultSetting);

    SpatialAnalyst3DResult modelClip(String sourceDataset, QueryParameter sourceDatasetFilter, Geometry[] clipRegions, ClipType clipType, ConstraintType constraintType, DatasetSpatialAnalyst3DResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult getGeometry3DInfo(Geometry3D[] sourceGeos, boolean isE80, GeometrySpatialAnalystResultSetting resultSetting);

    GeometrySpatialAnalyst3DResult booleanOperator3D(Geometry3D sourceGeometry, Geometry3D operateGeometrySource, BooleanOperator3DMode mode, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * isCrossExtent is a boxed Boolean, so a null can be passed, while snapCoefficient is a plain
     * int.
     */
    GeometrySpatialAnalyst3DResult loft(Geometry region, GeoLine3D geoLine, Boolean isCrossExtent, int snapCoefficient, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * The setting parameter is named result here, but it is the same
     * GeometrySpatialAnalystResultSetting the other geometry methods take.
     */
    GeometrySpatialAnalyst3DResult convexHull(GeoModel3D model, GeometrySpatialAnalystResultSetting result);

    DatasetSpatialAnalystResult clip(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    DatasetSpatialAnalystResult xor(String sourceDataset, QueryParameter sourceDatasetFilter, String operateDataset, QueryParameter operateDatasetFilter, DatasetOverlayResultSetting resultSetting);

    DatasetSpatialAnalystResult xor(String sourceDataSet, QueryParameter sourceDatasetFilter, Geometry[] operateGeometry, DatasetOverlayResultSetting resultSetting);

    GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry operateGeometry, GeometrySpatialAnalystResultSetting resultSetting);

    /**
     * createThiessenPolygon and computeMinDistance are overloaded on the parameter type, dataset
     * input or point or geometry input, and each pair shares one result type.
     */
    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput param);

    ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput param);

    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput distanceParam);

    ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput distanceParam);

    /**
     * extractIsoregion and extractIsoline each accept three inputs: a point dataset with a query
     * and field, a grid dataset, or control points with their z values. Overloads without an
     * InterpolateType leave the choice of method to the implementation.
     */
    DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery, String expressField, double clearDistance, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

    DatasetSpatialAnalystResult extractIsoregion(String pointsDfs, QueryParameter pointsQuery, String expressField, double clearDistance, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

    DatasetSpatialAnalystResult extractIsoline(String pointsDfs, QueryParameter pointsQuery, String expressField, double clearDistance, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

    DatasetSpatialAnalystResult extractIsoregion(String gridSign, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

    DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues, double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption);

    DatasetSpatialAnalystResult extractIsoregion(Point2D[] controlPoints, double[] controlPointsZValues, double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType type);

    DatasetSpatialAnalystResult extractIsoline(String pointsDfs, QueryParameter pointsQuery, String expressField, double clearDistance, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

    DatasetSpatialAnalystResult extractIsoline(String gridSign, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

    DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues, double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption, InterpolateType interType);

    DatasetSpatialAnalystResult extractIsoline(Point2D[] controlPoints, double[] controlPointsZValues, double distEpsilon, ExtractParameter parameter, DataReturnOption returnOption);

    InterpolationResult interpolate(InterpolationParameter interpolateParam);

    DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter param, DataReturnOption returnOption);

    /**
     * The result elements have an unknown type parameter, so callers cannot rely on a specific
     * element type without checking.
     */
    GeoRelationResult<?>[] geoRelation(GeoRelationParameter param);

    /**
     * calculateAspect and calculateSlope share TerrainAnalystSetting, and slope also takes a
     * SlopeType and calcuCoef.
     */
    DatasetSpatialAnalystResult calculateAspect(String gridDatasetSign, TerrainAnalystSetting terrainAnalystSetting, DataReturnOption returnOption);

    /**
     * Returns a list rather than one result, and takes two result names, profileCurvatureResult
     * and planCurvatureResult.
     */
    List<DatasetSpatialAnalystResult> calculateCurvature(String srcGrid, double zFactor, String profileCurvatureResult, String planCurvatureResult, DataReturnOption returnOption);

    DatasetSpatialAnalystResult calculateSlope(String srcGrid, TerrainAnalystSetting terrainAnalystSetting, SlopeType slopeType, double calcuCoef, DataReturnOption returnOption);

    /**
     * computeSurfaceArea and computeSurfaceDistance return plain doubles with no result wrapper.
     */
    double computeSurfaceArea(String gridDatasetSign, Geometry region);

    double computeSurfaceDistance(String gridDatasetSign, Geometry line);

    /**
     * calculateProfile takes the line either as a geometry or as the name of a line dataset.
     */
    ProfileResult calculateProfile(String gridDatasetSign, Geometry line, double sampleRate);

    ProfileResult calculateProfile(String gridDatasetSign, String lineDatadet, double sampleRate);

    /**
     * Takes the model datasets as an array and a single surface grid.
     */
    DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint, String[] modelDatasets, String surfaceGrid, boolean returnRecordsetOrDataset);

    CostPathLineResult costPathLine(String gridDatasetSign, Point2D pnt1, Point2D pnt2, SmoothMethod smoothMethod, int weight, DataReturnOption returnOption, double resistanceAngle, double conductanceAngle);

    /**
     * cutFill has five overloads. Four return CutFillResult and take a result name along with
     * deleteExistResultDataset and buildPyramid. The overload with amount and isExcavation returns
     * a plain double.
     */
    CutFillResult cutFill(String midGrid, String bottomGrid, String resultGrid, boolean deleteExistResultDataset, boolean buildPyramid);

    CutFillResult cutFill(String gridDatasetSign, Geometry region, double fillAltitude, String resultGrid, boolean deleteExistResultDataset, boolean buildPyramid);

    /**
     * line3D is typed as a plain Geometry, unlike the Geometry3D cutRegion3D of the last overload.
     */
    CutFillResult cutFill(String gridDatasetSign, Geometry line3D, double distance, boolean isFill, String resultGrid, boolean deleteExistResultDataset, boolean buildPyramid);

    GeometrySpatialAnalystResult flood(String gridDatasetSign, double waterLevel, Geometry maxVisibleRegion);

    /**
     * extractValleyLine and extractRidgeLine share one parameter list and one result type.
     */
    DatasetSpatialAnalystResult extractValleyLine(String gridDatasetSign, Geometry searchRegion, String resultDatasource, String resultDataset, boolean deleteExistResultDataset);

    DatasetSpatialAnalystResult extractRidgeLine(String gridDatasetSign, Geometry searchRegion, String resultDatasource, String resultDataset, boolean deleteExistResultDataset);

    double cutFill(String gridDatasetSign, double amount, boolean isExcavation, Geometry maxVisibleRegion);

    /**
     * locatePoint and locateLine take either a Route object or a route picked from a dataset by
     * routeIDField and routeID.
     */
    GeometrySpatialAnalystResult locatePoint(Route route, double measureValue, double offset, boolean outsideEndIsValid);

    GeometrySpatialAnalystResult locatePoint(String datasetName, String routeIDField, String routeID, double measureValue, double offset, boolean outsideEndIsValid);

    GeometrySpatialAnalystResult locateLine(Route route, double fromMeasure, double toMeasure);

    GeometrySpatialAnalystResult locateLine(String datasetName, String routeIDField, String routeID, double fromMeasure, double toMeasure);

    /**
     * Has only the Route form, with no dataset overload.
     */
    RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double searchRadius, boolean ignore);

    DatasetSpatialAnalystResult executeMathAnalystExpression(String expression, Geometry clipRegion, boolean isInteger, boolean estimate, String resultDatasource, String resultDatasetName, boolean deleteExistResultDataset);

    DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput inputParam, String sourceDatasetTag, String fieldName, String targetDatasource, String resultGridName, boolean deleteExistResultDataset);

    CutFillResult cutFill(String originalGrid, Geometry3D cutRegion3D, String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid);
}
