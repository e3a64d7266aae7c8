/*
 * Declares the operations a spatial analysis back end must offer: catalogue lookups over
 * datasources and datasets, then buffer, overlay, proximity, distance, isoline, interpolation,
 * terrain, profile, cost path, cut and fill, route measure and density analysis. Many operations
 * are overloaded only on where the input comes from: a dataset named by a String and filtered by a
 * QueryParameter, an array of Geometry or Point2D values, or a single Geometry. For buffer and the
 * overlay methods, the dataset forms return DatasetSpatialAnalystResult and the geometry-only
 * forms return GeometrySpatialAnalystResult. The interface holds no state.
 */
package com.torrerio.services.components.spi;

import com.torrerio.services.components.commontypes.BufferAnalystParameter;
import com.torrerio.services.components.commontypes.BufferResultSetting;
import com.torrerio.services.components.commontypes.ComputeDistanceResult;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ComputeMinDistanceParameterForGeometriesInput;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetOverlayResultSetting;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.DensityAnalystParameterInput;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResultSetting;
import com.torrerio.services.components.commontypes.GeometryWithPrjCoordSys;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.InterpolationParameter;
import com.torrerio.services.components.commontypes.InterpolationResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForDatasetInput;
import com.torrerio.services.components.commontypes.ProximityAnalystParameterForPointsInput;
import com.torrerio.services.components.commontypes.ProximityAnalystResult;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.commontypes.Route;
import com.torrerio.services.components.commontypes.RouteCalculateMeasureResult;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;

import java.util.List;

/**
 * Every method is abstract, so each implementation must supply every overload, even one it cannot
 * support.
 */
public interface SpatialAnalystProvider {

	/**
	 * Its results are what getDatasetNames expects as its datasourceName argument.
	 */
	public List<String> getDatasourceNames();

	/**
	 * Lists the dataset names inside one datasource, which is named by a value from
	 * getDatasourceNames.
	 */
	public List<String> getDatasetNames(String datasourceName);

	/**
	 * A dataset is identified here by the pair of datasource and dataset name, while the analysis
	 * methods below take a bare dataset name.
	 */
	public DatasetInfo getDatasetInfo(String datasourceName, String datasetName);

	/**
	 * The boolean result is the only success signal this signature gives a caller.
	 */
	public boolean deleteDataset(String datasourceName, String datasetName);

	/**
	 * This form takes a plain Geometry, with no coordinate system attached to the input.
	 */
	public GeometrySpatialAnalystResult buffer(Geometry geometry, BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same as the Geometry overload, except that the input carries a coordinate system through
	 * GeometryWithPrjCoordSys.
	 */
	public GeometrySpatialAnalystResult buffer(GeometryWithPrjCoordSys geometryWithPrjCoordSys, BufferAnalystParameter bufferAnalystParameter, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * The dataset form adds a QueryParameter that narrows the records to buffer. Its output is set
	 * by a BufferResultSetting rather than a GeometrySpatialAnalystResultSetting, and it returns a
	 * dataset result.
	 */
	public DatasetSpatialAnalystResult buffer(String datasetName, QueryParameter queryParam, BufferAnalystParameter bufferAnalystParameter, BufferResultSetting bufferResultSetting);

	/**
	 * Each overlay operation from erase to xor repeats this three-overload shape. In this form
	 * both sides are datasets, and each has its own QueryParameter, so source and overlay records
	 * are filtered separately.
	 */
	public DatasetSpatialAnalystResult erase(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	/**
	 * In this form the overlay side is an in-memory Geometry array instead of a second dataset, so
	 * only the source has a QueryParameter.
	 */
	public DatasetSpatialAnalystResult erase(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	/**
	 * A single source geometry and a single overlay geometry give a GeometrySpatialAnalystResult,
	 * with no dataset or query involved.
	 */
	public GeometrySpatialAnalystResult erase(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same parameter shapes as erase, in the same order of overloads.
	 */
	public DatasetSpatialAnalystResult identity(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult identity(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult identity(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same three overload shapes as erase and identity.
	 */
	public DatasetSpatialAnalystResult intersect(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult intersect(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult intersect(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same three overload shapes as the other overlay operations.
	 */
	public DatasetSpatialAnalystResult union(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult union(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult union(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same three overload shapes as the other overlay operations.
	 */
	public DatasetSpatialAnalystResult update(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult update(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult update(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Same three overload shapes as the other overlay operations.
	 */
	public DatasetSpatialAnalystResult clip(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult clip(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult clip(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Last of the overlay operations, with the same three overload shapes.
	 */
	public DatasetSpatialAnalystResult xor(String sourceDatasetName, QueryParameter sourceQueryParameter, String overlayDatasetName, QueryParameter overlayQueryParameter, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public DatasetSpatialAnalystResult xor(String datasetName, QueryParameter sourceQueryParameter, Geometry[] overlayGeometries, DatasetOverlayResultSetting datasetOverlayResultSetting);

	public GeometrySpatialAnalystResult xor(Geometry sourceGeometry, Geometry overlayGeometry, GeometrySpatialAnalystResultSetting geometrySpatialAnalystResultSetting);

	/**
	 * Input comes from a dataset here and from points in the other overload. Both return
	 * ProximityAnalystResult, so the result type does not depend on the input source.
	 */
	public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForDatasetInput proximityAnalystParameter);

	public ProximityAnalystResult createThiessenPolygon(ProximityAnalystParameterForPointsInput proximityAnalystParameter);

	/**
	 * Both overloads return ComputeDistanceResult, and they differ only in the parameter type,
	 * which selects dataset or geometry input.
	 */
	public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForDatasetInput computeMinDistanceParameter);

	public ComputeDistanceResult computeMinDistance(ComputeMinDistanceParameterForGeometriesInput computeMinDistanceParameter);

	/**
	 * zValue is passed as a String, while isoValue is a double.
	 */
	public DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter, String zValue, double isoValue, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	/**
	 * Identical to the previous overload apart from the trailing InterpolateType. The shorter form
	 * leaves the interpolation choice to the implementation.
	 */
	public DatasetSpatialAnalystResult extractIsoline(String datasetName, QueryParameter queryParameter, String zValue, double isoValue, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

	/**
	 * Takes no query, zValue or isoValue, so any such setting can come only from ExtractParameter
	 * or the dataset itself.
	 */
	public DatasetSpatialAnalystResult extractIsoline(String datasetName, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	/**
	 * Points and their values arrive as two separate arrays, a Point2D[] and a double[], rather
	 * than as one combined type. The result is still a dataset result.
	 */
	public DatasetSpatialAnalystResult extractIsoline(Point2D[] inputPoints, double[] inputValues, double isoValue, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	public DatasetSpatialAnalystResult extractIsoline(Point2D[] inputPoints, double[] inputValues, double isoValue, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

	/**
	 * threshold holds the position that isoValue holds in extractIsoline. Here the InterpolateType
	 * overload is declared before the shorter one.
	 */
	public DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParameter, String zValue, double threshold, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

	public DatasetSpatialAnalystResult extractIsoregion(String datasetName, QueryParameter queryParameter, String zValue, double threshold, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	/**
	 * As with extractIsoline, this minimal form leaves every other setting to ExtractParameter.
	 */
	public DatasetSpatialAnalystResult extractIsoregion(String datasetName, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	public DatasetSpatialAnalystResult extractIsoregion(Point2D[] inputPoints, double[] inputValues, double threshold, ExtractParameter extractParameter, DataReturnOption dataReturnOption);

	public DatasetSpatialAnalystResult extractIsoregion(Point2D[] inputPoints, double[] inputValues, double threshold, ExtractParameter extractParameter, DataReturnOption dataReturnOption, InterpolateType interpolateType);

	/**
	 * Everything goes in one parameter object, and the result is an InterpolationResult rather
	 * than a dataset result.
	 */
	public InterpolationResult interpolate(InterpolationParameter interpolationParameter);

	/**
	 * DataReturnOption sits apart from GenerateSpatialDataParameter, as it does in the isoline and
	 * terrain methods.
	 */
	public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter generateSpatialDataParameter, DataReturnOption dataReturnOption);

	/**
	 * The element type of GeoRelationResult is a wildcard, so callers get no compile-time type for
	 * each relation's content.
	 */
	public GeoRelationResult<?>[] geoRelation(GeoRelationParameter geoRelationParameter);

	/**
	 * Unlike calculateSlope, this takes no zFactor argument of its own.
	 */
	public DatasetSpatialAnalystResult calculateAspect(String terrainSourceDatasetName, TerrainAnalystSetting terrainAnalystSetting, DataReturnOption dataReturnOption);

	/**
	 * Takes two result dataset names, one for topographic and one for mean curvature, and returns
	 * a List rather than a single result.
	 */
	public List<DatasetSpatialAnalystResult> calculateCurvature(String surfaceDatasetName, double zFactor, String topographicCurvatureResultDataName, String mean_curvatureResultDataName, DataReturnOption dataReturnOption);

	/**
	 * The SlopeType argument is named slopeDegree. zFactor is a separate double alongside
	 * TerrainAnalystSetting.
	 */
	public DatasetSpatialAnalystResult calculateSlope(String terrainSourceDatasetName, TerrainAnalystSetting terrainAnalystSetting, SlopeType slopeDegree, double zFactor, DataReturnOption dataReturnOption);

	/**
	 * Returns a bare double, so no result object carries status or extra detail.
	 */
	public double computeSurfaceArea(String dataSetName, Geometry geometry);

	/**
	 * Like computeSurfaceArea, it reduces the surface dataset and geometry to a single double.
	 */
	public double computeSurfaceDistance(String dataSetName, Geometry geometry);

	/**
	 * The line comes from a Geometry here and from a line dataset named by a String in the next
	 * overload. Both take a double step.
	 */
	public ProfileResult calculateProfile(String surfaceDataName, Geometry lineGeometry, double step);

	public ProfileResult calculateProfile(String surfaceDateName, String lineGeoDatasetName, double step);

	/**
	 * Takes the start and end points, an array of result dataset names, and a separate name for a
	 * temporary line dataset.
	 */
	public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startProfilePoint, Point2D endProfilePoint, String[] resultDataSetNames, String plumbProfileTempLineDataSetName, boolean detectBarrier);

	/**
	 * smoothingTension is an int, while minValue and maxValue are doubles that follow
	 * DataReturnOption.
	 */
	public CostPathLineResult costPathLine(String resistanceDatasetName, Point2D startPoint, Point2D endPoint, SmoothMethod smoothMethod, int smoothingTension, DataReturnOption dataReturnOption, double minValue, double maxValue);

	/**
	 * The four cutFill overloads are compared in order. This one takes a second, original dataset,
	 * while the next three take a Geometry and a filledValue instead.
	 */
	public CutFillResult cutFill(String filledDatasetName, String originalDatasetName, String destinationDatasetName, boolean isStatistic, boolean intervalAvg);

	public CutFillResult cutFill(String filledDatasetName, Geometry geometry, double filledValue, String destinationDatasetName, boolean isStatistic, boolean intervalAvg);

	/**
	 * Adds calPrecision to the previous overload and otherwise keeps its parameters.
	 */
	public CutFillResult cutFill(String filledDatasetName, Geometry geometry, double filledValue, boolean calPrecision, String destinationDatasetName, boolean isStatistic, boolean intervalAvg);

	/**
	 * The only cutFill overload with no destination dataset or statistics flags. It returns a bare
	 * double instead of a CutFillResult.
	 */
	public double cutFill(String filledDatasetName, double filledValue, boolean calPrecision, Geometry geometry);

	/**
	 * Returns a GeometrySpatialAnalystResult, whereas the other terrain methods here return
	 * dataset results.
	 */
	public GeometrySpatialAnalystResult flood(String terrainSourceDatasetName, double floodFromAlti, Geometry floodRegion);

	/**
	 * Has exactly the same parameter shape as extractRidgeLine.
	 */
	public DatasetSpatialAnalystResult extractValleyLine(String terrainSourceDatasetName, Geometry sampleRegion, String valleyVertexDatasetName, String valleyVertexField, boolean genood);

	/**
	 * Parameter for parameter, a match for extractValleyLine.
	 */
	public DatasetSpatialAnalystResult extractRidgeLine(String terrainSourceDatasetName, Geometry sampleRegion, String ridgeVertexDatasetName, String ridgeVertexField, boolean genood);

	/**
	 * Takes a mapName rather than a dataset name, plus an expression String. outputToDB sits next
	 * to destinationDatasetName.
	 */
	public DatasetSpatialAnalystResult executeMathAnalystExpression(String mapName, Geometry boundsRect, boolean isStatistic, boolean intervalAvg, String spatialAnalystExpression, String destinationDatasetName, boolean outputToDB);

	/**
	 * The route is passed in as a Route object here. The next overload instead names a route
	 * dataset and identifies the route by String values.
	 */
	public GeometrySpatialAnalystResult locatePoint(Route route, double distance, double offset, boolean isIgnoreGap);

	/**
	 * routeID is a String, even though distance and offset match the Route overload.
	 */
	public GeometrySpatialAnalystResult locatePoint(String routeDataset, String routeDatasetIDEX, String routeID, double distance, double offset, boolean isIgnoreGap);

	/**
	 * The Route form takes snappedStartM and snappedEndM, and the dataset form below takes the
	 * same two doubles.
	 */
	public GeometrySpatialAnalystResult locateLine(Route route, double snappedStartM, double snappedEndM);

	public GeometrySpatialAnalystResult locateLine(String routeDataset, String routeDatasetIDEX, String routeID, double snapstartM, double snapendM);

	/**
	 * Unlike locatePoint and locateLine, this has only a Route form.
	 */
	public RouteCalculateMeasureResult calculateMeasureAtPoint(Route route, Point2D point, double tolerance, boolean isIgnoreGap);
	
	/**
	 * The only method here that takes a result datasource name together with a result dataset
	 * name.
	 */
	public DatasetSpatialAnalystResult kernelDensity(DensityAnalystParameterInput densityAnalystParam, String resultDatasourName, String resultDatasetName, String populationField, String outputMatchedCSDatasetName, boolean isToBounds);
}
