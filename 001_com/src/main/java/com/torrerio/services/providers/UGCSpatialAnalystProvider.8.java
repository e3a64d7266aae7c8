package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.SurfaceExtractParameter;
import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.DynamicSegmentInfo;
import com.torrerio.data.DynamicSegmentManager;
import com.torrerio.data.DynamicSegmentRole;
import com.torrerio.data.FieldInfo;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Point3D;
import com.torrerio.data.Point3Ds;
import com.torrerio.services.components.commontypes.DataReturnMode;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.ExtractParameter;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.GeometrySpatialAnalystResult;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.InterpolateType;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.QueryParameter;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Spatial analysis provider backed by the workspace manager. Every public entry point pairs
 * refreshLock.requestArrive with requestFinished in a finally block. The grid isoregion and
 * generateSpatialData paths also serialize on lock; the point-based extractions do not.
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider, SpatialAnalystProvider, WorkspaceRefreshable {

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.SpatialAnalystProvider");

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);

    //表面分析类
    private SurfaceAnalyst surfaceAnalyst;

    private Datasource datasource;

    private BufferAnalyst bufferAnalyst;

    //线性参考类
    private LinearReferencing linearReferencing;

    private SpatialAnalystWorkspaceManager workspaceManager;

    private  GeoRelationAnalystTool geoRelationAnalystTool;

    private DatasetSpatialAnalystResultBuilder resultBuilder;

    private SpatialAnalystTool spatialAnalystTool;

    /**
     * Bracketed around each public call so a workspace refresh and an analysis are coordinated
     * through the same object.
     */
    private WorkspaceRefreshLock refreshLock = new WorkspaceRefreshLock();

    /**
     * Taken only by the grid isoregion extraction and generateSpatialData, so those two never run
     * concurrently with each other.
     */
    private ReentrantLock lock = new ReentrantLock();


    /**
     * Normalizes a result dataset sign to "name@alias". resultDataSet must not be null. Returns
     * the sign to use, or throws when it is blank, has more than one '@', names an unknown
     * datasource, or already exists and may not be deleted.
     */
    private String checkResultDataset(Dataset targetDataSet, String resultDataSet, boolean isDeleteExistResultDatasets) {
        resultDataSet = resultDataSet.trim();
        if (resultDataSet.length() < 1) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.datasetSign.illegal", resultDataSet));
        }
        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        // "@alias" means "any free name in that datasource", so the caller's empty name part is
        // replaced by a generated one.
        if (resultDataSet.startsWith("@")) {
            Datasource datasource = workspaceManager.getDatasource(resultDataSet.substring(1));
            return workspaceManager.getAvailableDatasetSign(datasource);
        }

        // A trailing '@' is dropped so "iso@" is treated like "iso" and gets the default
        // datasource below.
        if (resultDataSet.endsWith("@")) {
            resultDataSet = resultDataSet.substring(0, resultDataSet.length() - 1);
        }

        // "a@b@c" and "a@@b" split into three parts and are rejected. Example: "iso" in a target
        // dataset on alias "W" becomes "iso@W"; with no target dataset, datasource 0 is used.
        String[] sp = resultDataSet.split("@");
        if (sp.length > 2) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.datasetSign.illegal", resultDataSet));
        }
        if (sp.length == 1) {
            Datasource datasource = targetDataSet == null ? workspaceManager.getDatasource(0) : targetDataSet.getDatasource();
            resultDataSet = resultDataSet + "@" + datasource.getAlias();
        }
        try {
            // Used as an existence probe. A bad datasource alias is turned into
            // IllegalArgumentException, while an unknown dataset name means the name is free and
            // is returned as is.
            workspaceManager.getDataset(resultDataSet);
        } catch (InvalidDatasourceNameException e) {
            throw new IllegalArgumentException(e.getMessage(), e);
        } catch (InvalidDatasetNameException e) {
            return resultDataSet;
        }

        // An existing dataset is deleted only when the caller allows it; a failed delete is an
        // IllegalStateException, not a silent overwrite.
        if (workspaceManager.isDatasetExist(resultDataSet)) {
            if (isDeleteExistResultDatasets) {
                boolean success = workspaceManager.deleteDataset(resultDataSet);
                if (!success) {
                    throw new IllegalStateException(
                            resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed", resultDataSet));

                }
            } else {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.dataset.alreadyExist",
                        resultDataSet));
            }
        }
        return resultDataSet;
    }

    /**
     * Any dataset name the caller gave is ignored here: dataset is always replaced by a free name
     * in the target dataset's datasource, or datasource 0 when there is no target. The mode
     * defaults to DATASET_ONLY.
     */
    DataReturnOption prepareReturnOption(Dataset targetDataset, DataReturnOption resultSetting) {
        SpatialAnalystWorkspaceManager manager = getWorkspaceManager();
        // The fields set below go on a new option object built from resultSetting, not on
        // resultSetting itself.
        DataReturnOption result = resultSetting == null ? new DataReturnOption() : new DataReturnOption(resultSetting);
        Datasource targetDatasource = targetDataset == null ? manager.getDatasource(0) : targetDataset.getDatasource();
        result.dataset = manager.getAvailableDatasetSign(targetDatasource);
        if (result.dataReturnMode == null) {
            result.dataReturnMode = DataReturnMode.DATASET_ONLY;
        }
        return result;
    }

    SpatialAnalystWorkspaceManager getWorkspaceManager() {
        return workspaceManager;
    }

    void setWorkspaceManager(SpatialAnalystWorkspaceManager workspaceManager) {
        this.workspaceManager = workspaceManager;
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double clipThreshold, ExtractParameter extractParameter,
                                                      DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOLINE, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoline(Point2D[] points, double[] zValues, double clipThreshold,
                                                      ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                      InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOLINE, terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    DatasetSpatialAnalystResult extractFromPoints(Point2D[] points, double[] zValues, double clipThreshold,
                                                  ExtractParameter extractParameter,
                                                  DataReturnOption resultSetting, ExtractType type,
                                                  InterpolateType terrainInterpolateType) {
        // clipThreshold is passed on as the interpolation resolution, so zero or negative values
        // are rejected before any points are read.
        if (clipThreshold <= 0) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.extractFromPoints.resolution.illegal", clipThreshold + ""));
        }
        // The z range is collected first so the extract parameter can be rectified against the
        // actual min and max of the input.
        PointExtractTargetRange range = parseExtractRange(points, zValues, type);
        Point3Ds point3Ds = range.point3ds;
        SpatialAnalystTool spatialAnalystTool = getAnalystTool();
        SurfaceExtractParameter param = spatialAnalystTool.convertSurfaceExtractParameter(extractParameter);
        spatialAnalystTool.rectifyExtractParameterRange(param, range);
        GeoRegion clipRegion = spatialAnalystTool.getClipRegion(extractParameter.clipRegion);
        // Point input has no source dataset, so the result option is resolved without one.
        return this.extractFromPoint3Ds(point3Ds, clipThreshold, param, resolveReturnOption((Dataset) null, resultSetting), clipRegion, type,
                terrainInterpolateType);
    }

    /**
     * points and zValues must be non-null, equally long and free of null points. Each pair becomes
     * one Point3D, and the min and max z are recorded with the given extract type.
     */
    PointExtractTargetRange parseExtractRange(Point2D[] points, double[] zValues, ExtractType type) {
        if (points == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.points.null"));
        }
        if (zValues == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.zValues.null"));
        }

        if (points.length != zValues.length) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.pointsLengthAndzValuesLength.notEqual",
                            String.valueOf(points.length), String.valueOf(zValues.length)));
        }
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double. The
        // first z then sets both bounds. Example: z {3, 7, 5} gives min 3, max 7. Empty arrays
        // leave min greater than max. A NaN z never moves either bound but is still added as a
        // point.
        double max = -Double.MAX_VALUE;
        double min = Double.MAX_VALUE;
        Point3Ds point3Ds = new Point3Ds();
        for (int i = 0; i < points.length; i++) {
            if (points[i] == null) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.parseExtractRange.points.nullElement", String.valueOf(i)));
            }
            if (zValues[i] > max) {
                max = zValues[i];
            }
            if (zValues[i] < min) {
                min = zValues[i];
            }
            point3Ds.add(new Point3D(points[i].x, points[i].y, zValues[i]));
        }
        PointExtractTargetRange targetRange = new PointExtractTargetRange(min, max, point3Ds);
        targetRange.type = type;
        return targetRange;
    }

    DatasetSpatialAnalystResult extractFromPoint3Ds(Point3Ds point3ds, double resolution, SurfaceExtractParameter param,
                                                    DataReturnOption resultSetting, GeoRegion clipRegion, ExtractType type,
                                                    InterpolateType terrainInterpolateType) {
        // splitDatasetSign yields the dataset name in sp[0] and the datasource alias in sp[1]; the
        // result is created in that datasource under that name.
        DataReturnOption resultOption = resolveReturnOption((Dataset) null, resultSetting);
        String[] sp = splitDatasetSign(resultOption.dataset);
        Datasource targetDatasource = getWorkspaceManager().getDatasource(sp[1]);
        SurfaceAnalyst surfaceAnalyst = this.getSurfaceAnalyst();
        DatasetVector resultDataset = null;
        // Any type other than ISOLINE produces isoregions.
        if (ExtractType.ISOLINE.equals(type)) {
            resultDataset = surfaceAnalyst
                    .extractIsoline(param, point3ds, terrainInterpolateType, targetDatasource, sp[0], resolution, clipRegion);
        } else {
            resultDataset = surfaceAnalyst
                    .extractIsoregion(param, point3ds, terrainInterpolateType, targetDatasource, sp[0], resolution, clipRegion);
        }
        return getResultBuilder().build(resultDataset, resultOption);
    }

    enum ExtractType {
        ISOLINE, ISOREGION
    }

    /**
     * Only a missing field or a TEXT field is rejected; every other field type is accepted as the
     * z value source.
     */
    void checkZValueField(DatasetVector datasetVector, String zValueField) {
        FieldInfo fieldInfo = datasetVector.getFieldInfos().get(zValueField);
        if (fieldInfo == null) {
            throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkZValueField.field.notExist",
                    zValueField));
        }

        if (FieldType.TEXT.equals(fieldInfo.getType())) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.checkZValueField.field.illegalFieldType", zValueField));
        }
    }

    DatasetSpatialAnalystResultBuilder getResultBuilder() {
        return resultBuilder;
    }


    boolean requiresQuery(QueryParameter queryParameter) {
        // Link or join items always force a query, whatever needToQuery decides for the rest of
        // the parameter; a null parameter is left to needToQuery.
        if (queryParameter != null && (queryParameter.linkItems != null || queryParameter.joinItems != null)) {
            return true;
        }

        return UGCProviderTool.needToQuery(queryParameter);
    }

    SurfaceAnalyst getSurfaceAnalyst() {
        return surfaceAnalyst;
    }


    OverlayAnalyst createOverlayAnalyst() {
        return new OverlayAnalyst();
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String pointData, QueryParameter filterParam, String zField, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractIsolineFromPointDataset(pointData, filterParam, zField, clipThreshold, extractParameter, resultSetting,
                    ExtractType.ISOREGION, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String pointData, QueryParameter filterParam, String zField, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                        InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractIsolineFromPointDataset(pointData, filterParam, zField, clipThreshold, extractParameter, resultSetting,
                    ExtractType.ISOREGION, terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(String grid, ExtractParameter extractParameter, DataReturnOption resultSetting) {
        // requestArrive comes before lock. In the finally block requestFinished runs first, and
        // unlock sits in an inner finally so the lock is released even if requestFinished throws.
        refreshLock.requestArrive();
        this.lock.lock();
        try {
            SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
            DatasetGrid gridInput = workspaceManager.getDatasetGrid(grid);
            ExtractTargetRange range = getValueRange(gridInput, ExtractType.ISOREGION);
            SurfaceExtractParameter param = this.spatialAnalystTool.convertSurfaceExtractParameter(extractParameter);
            this.spatialAnalystTool.rectifyExtractParameterRange(param, range);
            GeoRegion clipRegion = this.spatialAnalystTool.getClipRegion(extractParameter.clipRegion);
            DatasetVector resultDT = null;
            String resultDatasetName = null;
            String mode = null;
            DataReturnOption resultOption = this.resolveReturnOption(gridInput, resultSetting);
            String[] sp = this.splitDatasetSign(resultOption.dataset);
            Datasource targetDatasource = this.workspaceManager.getDatasource(sp[1]);
            resultDT = this.surfaceAnalyst.extractIsoregion(param, gridInput, targetDatasource, sp[0], clipRegion);
            return this.resultBuilder.build(resultDT, resultOption);
        } finally {
            try {
                this.refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOREGION, InterpolateType.IDW);
        } finally {
            refreshLock.requestFinished();
        }
    }

    @Override
    public DatasetSpatialAnalystResult extractIsoregion(Point2D[] points, double[] zValues, double clipThreshold,
                                                        ExtractParameter extractParameter, DataReturnOption resultSetting,
                                                        InterpolateType terrainInterpolateType) {
        refreshLock.requestArrive();
        try {
            return extractFromPoints(points, zValues, clipThreshold, extractParameter, resultSetting, ExtractType.ISOREGION,
                    terrainInterpolateType);
        } finally {
            refreshLock.requestFinished();
        }
    }

    /**
     * When the converted geometry or its points are null, an empty geometry of geoType with
     * zero-length points and parts arrays is returned instead, so callers never see a null
     * geometry.
     */
    GeometrySpatialAnalystResult buildGeometryAnalystResult(com.torrerio.data.Geometry resultGeometry, GeometryType geoType) {
        GeometrySpatialAnalystResult result = new GeometrySpatialAnalystResult();
        result.succeed = true;
        result.resultGeometry = result.succeed ? CommontypesConversion.getGeometry(resultGeometry) : null;
        result.message = result.succeed ? null :
                resourceManager.getMessage("UGCSpatialAnalystProvider.buildGeometryAnalystResult.invokeUGO.returnNull");

        if (result.resultGeometry == null || result.resultGeometry.points == null) {
            Geometry resultGeo = new Geometry();
            resultGeo.points = new Point2D[0];
            resultGeo.parts = new int[0];
            resultGeo.type = geoType;
            result.resultGeometry = resultGeo;
        }

        return result;
    }

    @Override
    public DatasetSpatialAnalystResult generateSpatialData(GenerateSpatialDataParameter parameter, DataReturnOption resultSetting) {
        refreshLock.requestArrive();
        this.lock.lock();
        try {
            // Null is checked before checkGenerateSpatialDataParameter so the message names the
            // missing parameter.
            if (null == parameter) {
                throw new IllegalArgumentException(resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "generateSpatialDataParameter"));
            }
            checkGenerateSpatialDataParameter(parameter);

            SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();

            DatasetVector routeDT = workspaceManager.getDatasetVector(parameter.routeDataset);
            Datasource datasource = routeDT.getDatasource();

            DataReturnOption targetResultSetting = resultSetting == null ? new DataReturnOption() : new DataReturnOption(resultSetting);
            targetResultSetting.dataReturnMode = targetResultSetting.dataReturnMode == null ? DataReturnMode.DATASET_ONLY :
                    targetResultSetting.dataReturnMode;
            // The result sign is completed with the route dataset's datasource alias, so by
            // default output lands beside the route data.
            fillReturnDatasetSign(workspaceManager, datasource.getAlias(), targetResultSetting);

            DatasetVector eventDataset = workspaceManager.getDatasetVector(parameter.eventTable);


            boolean isDeleteExistResultDataset = targetResultSetting.deleteExistResultDataset;
            Dataset resultDT = workspaceManager.getDataset(targetResultSetting.dataset);

            if (isDeleteExistResultDataset) {
                // The existing event-result sign must be read before removeDynamicSegments,
                // because the removal drops the info it is read from.
                String eventResult = this.getEventResultDatasetSign(eventDataset);
                removeDynamicSegments(eventDataset);
                // In RECORDSET_ONLY mode the existing event-result dataset becomes the target, so
                // it is the dataset deleted below.
                if (DataReturnMode.RECORDSET_ONLY.equals(targetResultSetting.dataReturnMode)) {
                    if (StringUtils.isNotEmpty(eventResult)) {
                        targetResultSetting.dataset = eventResult;
                        resultDT = workspaceManager.getDataset(targetResultSetting.dataset);
                    }
                }
                if (resultDT != null) {
                    boolean isDelete = workspaceManager.deleteDataset(targetResultSetting.dataset);
                    if (!isDelete) {
                        throw new IllegalStateException(
                                resourceManager.getMessage("UGCSpatialAnalystProvider.checkResultDataset.deleteExistDataset.failed",
                                        targetResultSetting.dataset));
                    }
                }
            }

            // Only the first dynamic segment info is considered. Infos can still be present here
            // when deletion was not requested or when removal failed, which removeDynamicSegments
            // only logs.
            DynamicSegmentInfo[] infos = DynamicSegmentManager.getDynamicSegmentInfos(eventDataset);
            if (infos != null && infos.length > 0) {
                DynamicSegmentInfo info = infos[0];
                if (info == null) {
                    logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.dynamicSegmentInfo.null",
                            eventDataset.getName()));
                } else {
                    DatasetVector dynamicResultDT = info.getDataset(DynamicSegmentRole.EVENTRESULT);
                    if (dynamicResultDT != null) {
                        String dynamicResultDTName = dynamicResultDT.getName();
                        String dtName = dynamicResultDTName + "@" + datasource.getAlias();
                        // An event table already linked to a different result dataset yields a
                        // failed result rather than an exception, unless only a recordset is
                        // wanted.
                        if (!dtName.equals(targetResultSetting.dataset) && !DataReturnMode.RECORDSET_ONLY.equals(targetResultSetting
                                .dataReturnMode)) {
                            DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
                            result.succeed = false;
                            result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.eventTable.hasDynamicSegment",
                                    eventDataset.getName(), dynamicResultDTName);
                            return result;

                        } else {
                            // The existing event-result dataset is reused instead of generating a
                            // new one. A false return is only logged, and that dataset is still
                            // returned.
                            boolean flag = com.torrerio.analyst.spatialanalyst.LinearReferencing.rebuildSpatialData(eventDataset);
                            if (!flag) {
                                logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.rebuildspatialdata.fail",
                                        eventDataset.getName()));
                            } else {
                                logger.debug("dataset " + eventDataset.getName() + "rebuildSpatialData success");
                            }
                            return this.getResultBuilder().buileNotDeleteResultDateset(dynamicResultDT, targetResultSetting,
                                    parameter.attributeFilter);
                        }
                    } else {
                        logger.info(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.eventTable.dynamicSegmentResult.null",
                                eventDataset.getName()));
                    }
                }

                // Reached when the first info is null or has no event-result dataset; the stale
                // link is dropped before generating.
                removeDynamicSegments(eventDataset);
            }

            // fillReturnDatasetSign returns early on a blank alias, which can leave the dataset
            // sign null or blank here.
            if (targetResultSetting.dataset == null || targetResultSetting.dataset.trim().length() < 1) {
                throw new IllegalArgumentException(
                        resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.resultSetting.dataset.illegal"));
            }

            com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter outParam = this.toAnalystParameter(parameter,
                    targetResultSetting);

            DatasetVector generatedDT = linearReferencing.generateSpatialData(outParam);
            if (generatedDT == null) {
                DatasetSpatialAnalystResult result = new DatasetSpatialAnalystResult();
                result.succeed = false;
                result.message = resourceManager.getMessage("UGCSpatialAnalystProvider.linearReferencing.resultDT.null");
                return result;
            }
            return this.getResultBuilder().buileNotDeleteResultDateset(generatedDT, targetResultSetting, parameter.attributeFilter);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                this.lock.unlock();
            }
        }
    }

    /**
     * Returns "name@alias" of the first info's event-result dataset, using that dataset's own
     * datasource alias, or null when there is no info or no result dataset.
     */
    private String getEventResultDatasetSign(DatasetVector eventDataset) {
        String eventResult = null;
        DynamicSegmentInfo[] infos = DynamicSegmentManager.getDynamicSegmentInfos(eventDataset);
        if (infos != null && infos.length > 0) {
            DynamicSegmentInfo info = infos[0];
            if (info != null) {
                DatasetVector dynamicResultDT = info.getDataset(DynamicSegmentRole.EVENTRESULT);
                if (dynamicResultDT != null) {
                    String dynamicResultDTName = dynamicResultDT.getName();
                    String dtName = dynamicResultDTName + "@" + dynamicResultDT.getDatasource().getAlias();
                    eventResult = dtName;
                }
            }
        }
        return eventResult;
    }

    /**
     * Does nothing when the manager is null or the alias is blank. RECORDSET_ONLY mode and a null
     * dataset both get a generated free name. Example with alias "Src": "out" and "out@" both
     * become "out@Src".
     */
    void fillReturnDatasetSign(SpatialAnalystWorkspaceManager workspaceManager, String datasource, DataReturnOption resultSetting) {
        if (workspaceManager == null || datasource == null || datasource.trim().length() == 0) {
            return;
        }
        Datasource targetDatasource = workspaceManager.getDatasource(datasource);
        if (DataReturnMode.RECORDSET_ONLY.equals(resultSetting.dataReturnMode) || resultSetting.dataset == null) {
            resultSetting.dataset = workspaceManager.getAvailableDatasetSign(targetDatasource);
        }

        if (resultSetting.dataset != null) {
            String datasetSign = resultSetting.dataset.trim();
            // "@x" is replaced by a free name in the passed datasource, not in x.
            if (datasetSign.startsWith("@")) {
                datasetSign = workspaceManager.getAvailableDatasetSign(targetDatasource);
            } else if (datasetSign.endsWith("@")) {
                datasetSign += datasource;
            }

            if (datasetSign.indexOf('@') == -1) {
                datasetSign += "@" + datasource;
            }
            resultSetting.dataset = datasetSign;
        }
    }


    /**
     * A failed removal is logged as a warning and not thrown, so callers carry on with the
     * segments still in place.
     */
    void removeDynamicSegments(DatasetVector eventTable) {
        boolean success = DynamicSegmentManager.removeDynamicSegmentInfos(eventTable);
        if (success) {
            logger.debug(
                    resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.removeDynamicSegmentInfos.success",
                            eventTable.getName()));

        } else {
            logger.warn(resourceManager.getMessage("UGCSpatialAnalystProvider.generateSpatialData.removeDynamicSegmentInfos.fail",
                    eventTable.getName()));
        }
    }

    /**
     * Builds the analyst-side parameter. Both datasets are cast to DatasetVector, so a non-vector
     * route or event dataset fails with ClassCastException.
     */
    com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter toAnalystParameter(GenerateSpatialDataParameter parameter,
                                                                                        DataReturnOption targetResultSetting) {
        com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter result =
                new com.torrerio.analyst.spatialanalyst.GenerateSpatialDataParameter();

        SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
        DatasetVector routeDT = (DatasetVector) workspaceManager.getDataset(parameter.routeDataset);
        result.setReferenceLineM(routeDT);

        result.setRouteIDField(parameter.routeIDField);

        DatasetVector eventDataset = (DatasetVector) workspaceManager.getDataset(parameter.eventTable);
        result.setEventTable(eventDataset);
        result.setEventRouteIDField(parameter.eventRouteIDField);

        // A non-empty single measure field takes precedence. Otherwise the start and end fields
        // are set as given, even when null.
        if (null != parameter.measureField && parameter.measureField.length() > 0) {
            result.setMeasureField(parameter.measureField);
        } else {
            result.setMeasureStartField(parameter.measureStartField);
            result.setMeasureEndField(parameter.measureEndField);
        }

        if (null != parameter.measureOffsetField && parameter.measureOffsetField.length() > 0) {
            result.setMeasureOffsetField(parameter.measureOffsetField);
        }

        if (null != parameter.errorInfoField && parameter.errorInfoField.length() > 0) {
            result.setErrorInfoField(parameter.errorInfoField);
        }

        // Without explicit retained fields, every non-system field of the event table is kept.
        if (null != parameter.retainedFields && parameter.retainedFields.length > 0) {
            result.setRetainedFields(parameter.retainedFields);
        } else {
            String[] fieldNames = getNonSystemFieldNames(eventDataset.getRecordset(true, CursorType.STATIC));
            result.setRetainedFields(fieldNames);
        }

        // Only the name part of the sign is set as the output name.
        String[] sp = splitDatasetSign(targetResultSetting.dataset);
        result.setOutputDatasetName(sp[0]);

        return result;
    }

}
