package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.CalculationTerrain;
import com.torrerio.analyst.spatialanalyst.DistanceAnalyst;
import com.torrerio.analyst.spatialanalyst.DistanceAnalystParameter;
import com.torrerio.analyst.spatialanalyst.PathLineResult;
import com.torrerio.analyst.spatialanalyst.RasterClip;
import com.torrerio.data.CoordSysTransMethod;
import com.torrerio.data.CoordSysTransParameter;
import com.torrerio.data.CoordSysTranslator;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.GeoCoordSys;
import com.torrerio.data.GeoCoordSysType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoPoint;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.PrjCoordSys;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.realspace.spatialanalyst.ProfileAnalyst;
import com.torrerio.services.components.commontypes.CostPathLineResult;
import com.torrerio.services.components.commontypes.CutFillResult;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.SmoothMethod;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * Spatial and 3D analysis provider. Every public analysis first calls refreshLock.requestArrive()
 * and then takes lock, so analyses on one instance run one at a time. On exit it calls
 * requestFinished() inside a nested try so that unlock() still runs if requestFinished() throws.
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
        SpatialAnalystProvider, WorkspaceRefreshable {
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);

    private SurfaceAnalyst surfaceAnalyst;
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;

    private SpatialAnalystWorkspaceManager workspaceManager;
    private WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();

    /**
     * One lock shared by all analysis methods, so a second request waits until the current one has
     * left its finally block.
     */
    private ReentrantLock lock = new ReentrantLock();

    private final static String tmpDatasetResult = "tmp_dataset_result";

    private String datasetPrefix = "";

    /**
     * A null surfaceGrid passes a null surface, and a null modelDatasets passes a null model
     * array, to ProfileAnalyst unchanged.
     */
    public DatasetSpatialAnalystResult calculatePlumbProfile(Point2D startPoint, Point2D endPoint,
            String[] modelDatasets, String surfaceGrid, boolean returnDatasetOrRecordset) {
        checkPoint(startPoint, "startPoint");
        checkPoint(endPoint, "endPoint");

        // Register with the refresh lock before taking the analysis lock. The finally block
        // releases them in the opposite order.
        refreshLock.requestArrive();

        lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = getWorkspaceManager();

            DatasetGrid surface = surfaceGrid != null ? manager.getDatasetGrid(surfaceGrid) : null;
            DatasetVector[] models = null;

            if (modelDatasets != null) {
                models = new DatasetVector[modelDatasets.length];
                for (int i = 0; i < modelDatasets.length; i++) {
                    models[i] = manager.getDatasetVector(modelDatasets[i]);
                }
            }
            Datasource tmpDatasource = manager.getTmpDatasource();
            DataReturnOption option = new DataReturnOption();

            option.dataset = manager.getTmpDatasetSign();

            // Returning the dataset keeps it in the temp datasource (deleteExistResultDataset
            // false). Returning a recordset marks it for deletion once built.
            if (returnDatasetOrRecordset) {
                option.deleteExistResultDataset = false;
                option.dataReturnMode = DataReturnMode.DATASET_ONLY;
            } else {
                option.deleteExistResultDataset = true;
                option.dataReturnMode = DataReturnMode.RECORDSET_ONLY;
            }
            // The temp sign has the form name@alias. Only the part before '@' becomes the new
            // dataset's name, so a sign without '@' makes substring throw.
            String name = option.dataset.substring(0, option.dataset.indexOf("@"));

            DatasetVector dataset = ProfileAnalyst.calculatePlumbProfile(
                    new com.torrerio.data.Point2D(startPoint.x, startPoint.y),
                    new com.torrerio.data.Point2D(endPoint.x, endPoint.y), models, surface, tmpDatasource, name);
            DatasetSpatialAnalystResult result = getResultBuilder().build(dataset, option);

            return result;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }

    }

    /**
     * Converts geoLine in place to the grid's projected coordinates, so the caller's line object
     * is changed too.
     */
    private com.torrerio.analyst.spatialanalyst.ProfileResult calculateTerrainProfile(String dataset, GeoLine geoLine,
            double interval) {
        DatasetGrid grid = getWorkspaceManager().getDatasetGrid(dataset);
        convertToProjected(geoLine, grid.getPrjCoordSys());
        return CalculationTerrain.calculateProfile(grid, geoLine, interval);
    }

    public CostPathLineResult costPathLine(String gridDataset, Point2D sourcePoint, Point2D targetPoint,
            SmoothMethod smoothMethod, int smoothDegree, DataReturnOption resultSetting, double maxUpslopeDegree,
            double maxDownslopeDegree) {
        // Only these four arguments are checked. resultSetting goes to resolveReturnOption as
        // given.
        checkNotNull(gridDataset, "gridDataset");
        checkPoint(sourcePoint, "sourcePoint");
        checkPoint(targetPoint, "targetPoint");
        checkNotNull(smoothMethod, "smoothMethod");
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            // 获取成本数据集
            DatasetGrid costDataset = this.workspaceManager.getDatasetGrid(gridDataset);

            // 获取结果数据集
            DataReturnOption dataReturnOption = resolveReturnOption(costDataset, resultSetting);
            String[] name = splitDatasetSign(dataReturnOption.dataset);
            Datasource resultDataSource = getDatasourceOrDefault(name[1], costDataset);

            // 源点
            GeoPoint geotargetPoint = new GeoPoint(sourcePoint.x, sourcePoint.y);
            // Both points are converted to the cost grid's coordinate system before the bounds
            // test, because getBounds() is in the grid's own units.
            PrjCoordSys costPrjCoordSys = costDataset.getPrjCoordSys();
            convertToProjected(geotargetPoint, costPrjCoordSys);
            com.torrerio.data.Point2D sourcePoint2D = new com.torrerio.data.Point2D(geotargetPoint.getX(),
                    geotargetPoint.getY());
            // Points outside the grid are rejected here rather than left to DistanceAnalyst.
            if (!costDataset.getBounds().contains(sourcePoint2D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.sourcePoint.outOffBounds"));
            }

            // 目标点
            GeoPoint geotargetPoint2 = new GeoPoint(targetPoint.x, targetPoint.y);
            convertToProjected(geotargetPoint2, costPrjCoordSys);
            com.torrerio.data.Point2D targetPoint2D = new com.torrerio.data.Point2D(geotargetPoint2.getX(),
                    geotargetPoint2.getY());
            if (!costDataset.getBounds().contains(targetPoint2D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.targetPoint.outOffBounds"));
            }

            // 平滑方法
            com.torrerio.analyst.spatialanalyst.SmoothMethod smoothMethodValue = null;
            try {
                // Maps the service enum to the analyst enum by constant name. A name the analyst
                // enum lacks falls back to NONE and is logged only at debug level, so the caller
                // gets no error.
                smoothMethodValue = (com.torrerio.analyst.spatialanalyst.SmoothMethod) com.torrerio.analyst.spatialanalyst.SmoothMethod.parse(
                        com.torrerio.analyst.spatialanalyst.SmoothMethod.class, smoothMethod.name());
            } catch (RuntimeException e) {
                logger.debug(e.getMessage(), e);
                smoothMethodValue = com.torrerio.analyst.spatialanalyst.SmoothMethod.NONE;
            }

            // 构造分析参数
            DistanceAnalystParameter analystParameter = new DistanceAnalystParameter();
            analystParameter.setCostGrid(costDataset);
            analystParameter.setPathLineSmoothMethod(smoothMethodValue);
            analystParameter.setPathLineSmoothDegree(smoothDegree);
            analystParameter.setTargetDatasource(resultDataSource);
            analystParameter.setMaxUpslopeDegree(maxUpslopeDegree);
            analystParameter.setMaxDownslopeDegree(maxDownslopeDegree);

            PathLineResult lineResult = DistanceAnalyst.costPathLine(sourcePoint2D, targetPoint2D, analystParameter);

            // A null result and a result without a path line both report succeed = false with the
            // same message, and cost stays unset.
            if (lineResult == null) {
                CostPathLineResult pathLine = new CostPathLineResult();
                pathLine.succeed = false;
                pathLine.message = resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.result.null");
                return pathLine;
            }
            CostPathLineResult pathLineResult = new CostPathLineResult();
            com.torrerio.data.Geometry geometry = lineResult.getPathLine();

            pathLineResult.succeed = geometry != null;
            if (!pathLineResult.succeed) {
                pathLineResult.message = resourceManager.getMessage("UGCSpatialAnalystProvider.costPathLine.result.null");
                return pathLineResult;
            }

            pathLineResult.cost = lineResult.getCost();
            pathLineResult.resultGeometry = CommontypesConversion.getGeometry(geometry);
            // The native geometry is disposed only after it has been converted into the returned
            // geometry.
            geometry.dispose();
            return pathLineResult;
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * 获取结果数据集标识的辅助方法
     */
    private String resolveResultSign(Dataset dataset, String sign, boolean overwrite) {
        // A null, empty or all-whitespace sign gets a generated free name in the source dataset's
        // datasource. Any other sign is resolved by name, with overwrite deciding what happens
        // when it already exists.
        String result;
        if (sign == null || sign.trim().length() <= 0) {
            // 获取可用的数据集名称
            result = getWorkspaceManager().getAvailableDatasetSign(dataset.getDatasource());
        } else {
            // 按指定的结果数据集名称解析
            result = resolveResultDatasetName(dataset, sign, overwrite);

        }
        return result;
    }

    public CutFillResult cutFill(String gridDataset, String afterCutFillDataset, String resultDataset,
            boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(afterCutFillDataset, "afterCutFillDataset");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);
            DatasetGrid afterDataset = manager.getDatasetGrid(afterCutFillDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);

            // The name is checked again against the chosen datasource, so the dataset actually
            // written may be named differently from the one requested.
            String resultName = getAvailableDatasetName(datasource, name[0]);

            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    afterDataset, datasource, resultName);

            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    public CutFillResult cutFill(String gridDataset, Geometry region, double baseAltitude, String resultDataset,
            boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region, "region");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);

            String resultName = getAvailableDatasetName(datasource, name[0]);

            // The region must convert to a 2D GeoRegion. It is then projected into the grid's
            // coordinate system so that both share one unit.
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(region);
            if (!(ugoGeometry instanceof GeoRegion)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.region.notGeoRegion"));
            }
            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (GeoRegion) ugoGeometry, baseAltitude, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }

        }

    }

    public CutFillResult cutFill(String gridDataset, Geometry line3D, double bufferRadius, boolean isRoundHead,
            String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line3D, "line3D");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源
            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);
            String resultName = getAvailableDatasetName(datasource, name[0]);

            // Zero and negative radii are rejected. This check runs only after the result name has
            // been resolved.
            if (bufferRadius <= 0) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.bufferRadius.illegal"));
            }
            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(line3D);

            // Only a GeoLine3D is accepted. Other geometry types are rejected before any
            // projection or analysis.
            if (!(ugoGeometry instanceof com.torrerio.data.GeoLine3D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.line3D.notGeoLine3D"));
            }

            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (com.torrerio.data.GeoLine3D) ugoGeometry, bufferRadius, isRoundHead, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    public CutFillResult cutFill(String gridDataset, com.torrerio.services.components.commontypes.Geometry3D region3D,
            String resultDataset, boolean deleteExistResultDataset, boolean buildPyramid) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region3D, "region3D");
        this.refreshLock.requestArrive();
        this.lock.lock();

        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid beforeDataset = manager.getDatasetGrid(gridDataset);

            // 获取结果数据的信息
            String resultDatasetSign = resolveResultSign(beforeDataset, resultDataset, deleteExistResultDataset);
            String[] name = splitDatasetSign(resultDatasetSign);

            // 获取结果数据集所在的数据源

            Datasource datasource = getDatasourceOrDefault(name[1], beforeDataset);
            String resultName = getAvailableDatasetName(datasource, name[0]);

            com.torrerio.data.Geometry ugoGeometry = CommontypesConversion.getUGOGeometry(region3D);

            // Only a GeoRegion3D is accepted, mirroring the 2D region overload.
            if (!(ugoGeometry instanceof com.torrerio.data.GeoRegion3D)) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.param.region3d.notGeoRegion3D"));
            }

            convertToProjected(ugoGeometry, beforeDataset.getPrjCoordSys());
            com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult = CalculationTerrain.cutFill(beforeDataset,
                    (com.torrerio.data.GeoRegion3D) ugoGeometry, datasource, resultName);
            return convertCutFillResult(cutFillResult, buildPyramid);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }

    }

    /**
     * succeed starts false and becomes true only once a result grid exists. A failed pyramid build
     * is only logged, so succeed stays true and the figures are still returned.
     */
    private CutFillResult convertCutFillResult(com.torrerio.analyst.spatialanalyst.CutFillResult cutFillResult,
            boolean buildPyramid) {
        CutFillResult result = new CutFillResult();
        result.succeed = false;
        if (cutFillResult == null) {
            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.result.null");
        } else {
            DatasetGrid resultDataset = cutFillResult.getCutFillGridResult();
            if (resultDataset == null) {
                result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.resultGridDataset.null");
                return result;
            }
            result.succeed = true;
            // Builds the sign as name@alias, the same form the inputs use. For example,
            // "cf_1@tmp".
            result.dataset = resultDataset.getName() + '@' + resultDataset.getDatasource().getAlias();

            result.cutArea = cutFillResult.getCutArea();
            result.cutVolume = cutFillResult.getCutVolume();
            result.fillArea = cutFillResult.getFillArea();
            result.fillVolume = cutFillResult.getFillVolume();
            result.remainderArea = cutFillResult.getRemainderArea();

            if (buildPyramid && !resultDataset.buildPyramid()) {
                logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.cutFill.resultGridDataset.buildPyramid.fail", result.dataset));
            }
        }
        return result;
    }

    /**
     * A null dataset is ignored. A failed pyramid build is logged as a warning and never thrown.
     */
    private void buildGridPyramid(DatasetGrid dataset) {
        if (dataset == null) {
            return;
        }
        if (!dataset.buildPyramid()) {
            logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.buildPyramid.fail", dataset.getName()
                    + "@" + dataset.getDatasource().getAlias()));
        }
    }

    /**
     * Returns the value CalculationTerrain.cutFill computes for the given volume. When validRegion
     * is given, the grid is first clipped to it in a temporary datasource.
     */
    public double cutFill(String gridDataset, double volume, boolean isFill, Geometry validRegion) {
        String sourceTmpDatabase = "cutFill";
        checkNotNull(gridDataset, "gridDataset");
        // Rejects zero, negative and vanishingly small volumes. For example, 0 and 1e-21 both
        // fail, while 0.001 passes.
        if (volume < 1e-20) {
            throw new IllegalArgumentException("参数 volume 必须大于0。");
        }
        this.refreshLock.requestArrive();
        this.lock.lock();
        try {
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();
            DatasetGrid sourceDataset = manager.getDatasetGrid(gridDataset);

            // 将区域进行预处理。
            com.torrerio.data.Geometry ugoGeometry = convertToUGOGeometry(validRegion, sourceDataset.getPrjCoordSys());
            if (ugoGeometry != null) {
                // 通过新建的临时数据源得到新的可用的数据集名称
                Datasource tmpDatasource = createTempDatasource(sourceTmpDatabase);
                try {
                    String tempDatasetSign = manager.getAvailableDatasetSign(tmpDatasource);
                    String name = tempDatasetSign.split("@")[0];
                    // The clipped grid is used as the analysis input, so the computation only
                    // covers cells inside the region.
                    Dataset clipDatasetRaster = RasterClip.clipDatasetRaster(sourceDataset,
                            (GeoRegion) ugoGeometry, true, true, tmpDatasource, name);

                    if (clipDatasetRaster == null) {
                        throw new IllegalArgumentException("对栅格数据集进行裁剪返回空。");
                    }

                    return CalculationTerrain.cutFill((DatasetGrid) clipDatasetRaster, volume, isFill);
                } finally {
                    // The temporary datasource is looked up by its alias and closed even when
                    // clipping or analysis throws.
                    tmpDatasource.getWorkspace().getDatasources().get(sourceTmpDatabase).close();
                }
            } else {
                return CalculationTerrain.cutFill(sourceDataset, volume, isFill);
            }
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    public GeometrySpatialAnalystResult flood(String gridDataset, double floodHeight, Geometry validRegion) {
        checkNotNull(gridDataset, "gridDataset");

        this.refreshLock.requestArrive();

        this.lock.lock();

        try {
            // 通过数据集名称获取数据集
            DatasetGrid dataset = this.getWorkspaceManager().getDatasetGrid(gridDataset);

            com.torrerio.data.Geometry ugoGeometry = convertToUGOGeometry(validRegion, dataset.getPrjCoordSys());
            // The flood polygon comes back in the grid's projected coordinates and is converted to
            // WGS84 longitude/latitude before returning.
            GeoRegion floodArea = CalculationTerrain.flood(dataset, floodHeight, (GeoRegion) ugoGeometry);
            // 结果面转换为 WGS84 经纬度坐标系
            convertToWgs84(floodArea, dataset.getPrjCoordSys());

            return this.toGeometryResult(floodArea, true);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * A null geometry is a no-op, which lets optional regions pass through. Otherwise the geometry
     * is converted in place.
     */
    private void convertToProjected(com.torrerio.data.Geometry geometry, PrjCoordSys prjCoordSys) {
        if (geometry == null) {
            return;
        }
        UGCProviderTool.convertGCSToPCS(geometry, prjCoordSys);
    }

    /**
     * Converts in place from the dataset's projected system to WGS84 longitude/latitude. Datasets
     * already in longitude/latitude are rejected with an exception rather than passed through.
     */
    private void convertToWgs84(com.torrerio.data.Geometry geometry, PrjCoordSys prjCoordSys) {
        if (PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
            throw new IllegalArgumentException("暂不支持地理坐标的数据集");
        }

        // Target system: earth longitude/latitude on the WGS 1984 datum.
        PrjCoordSys pcs = new PrjCoordSys();
        pcs.setType(PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE);
        GeoCoordSys geoCoordSys = new GeoCoordSys();
        geoCoordSys.setType(GeoCoordSysType.GCS_WGS_1984);
        pcs.setGeoCoordSys(geoCoordSys);

        // Uses default transformation parameters with the coordinate-frame method.
        CoordSysTranslator.convert(geometry, prjCoordSys, pcs, new CoordSysTransParameter(),
                CoordSysTransMethod.MTH_COORDINATE_FRAME);
    }

    public DatasetSpatialAnalystResult extractValleyLine(String gridDataset, Geometry extractRegion,
            String targetDatasource, String resultGridName, boolean deleteExistResultDataset) {
        String sourceTmpDatabase = "extractValleyLine";
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(resultGridName, "resultGridName");
        checkNotNull(deleteExistResultDataset, "deleteExistResultDataset");

        this.refreshLock.requestArrive();

        this.lock.lock();
        Datasource tmpDatasource = null;
        try {
            // The temporary datasource is created inside the try, so the finally block closes it
            // only if creation succeeded.
            tmpDatasource = createTempDatasource(sourceTmpDatabase);
            com.torrerio.data.Geometry ugoGeometry = null;
            SpatialAnalystWorkspaceManager manager = this.getWorkspaceManager();

            DatasetGrid sourceGrid = manager.getDatasetGrid(gridDataset);

            String resultSign = resolveResultSign(sourceGrid, resultGridName, deleteExistResultDataset);
            // Only the name part of the resolved sign is kept. The target datasource is chosen
            // separately below, not from the sign.
            String resultName = resultSign.split("@")[0];

            Datasource resultDatasource = null;
            // With no target datasource given, the result goes to the source grid's datasource,
            // taken from the part of gridDataset after '@'. gridDataset must therefore have the
            // form name@alias.
            if (UGCProviderTool.isEmptyString(targetDatasource)) {
                resultDatasource = manager.getDatasource(gridDataset.split("@")[1]);
            } else {
                resultDatasource = manager.getDatasource(targetDatasource);
            }

            // A null extractRegion stays null and is passed on as is. Otherwise it is projected
            // into the grid's coordinate system first.
            if (extractRegion != null) {
                ugoGeometry = CommontypesConversion.getUGOGeometry(extractRegion);
                convertToProjected(ugoGeometry, sourceGrid.getPrjCoordSys());
            }

            DatasetSpatialAnalystResult result = this.extractStreams(sourceGrid, ugoGeometry, resultDatasource,
                    resultName, manager, tmpDatasource);

            return result;
        } finally {
            try {
                if (tmpDatasource != null) {
                    // The temporary datasource is closed before the refresh lock is released.
                    tmpDatasource.getWorkspace().getDatasources().get(sourceTmpDatabase).close();
                }
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }

        }
    }

}
