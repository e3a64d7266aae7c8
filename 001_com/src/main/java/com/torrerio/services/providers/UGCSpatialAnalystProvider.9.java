package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;
import com.torrerio.analyst.spatialanalyst.CalculationTerrain;
import com.torrerio.data.Colors;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetGrid;
import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.data.FieldType;
import com.torrerio.data.GeoLine;
import com.torrerio.data.GeoRegion;
import com.torrerio.data.Recordset;
import com.torrerio.data.SpatialRelationType;
import com.torrerio.services.components.commontypes.DataReturnOption;
import com.torrerio.services.components.commontypes.DatasetSpatialAnalystResult;
import com.torrerio.services.components.commontypes.GenerateSpatialDataParameter;
import com.torrerio.services.components.commontypes.GeoRelationParameter;
import com.torrerio.services.components.commontypes.GeoRelationResult;
import com.torrerio.services.components.commontypes.Geometry;
import com.torrerio.services.components.commontypes.ProfileResult;
import com.torrerio.services.components.commontypes.SlopeType;
import com.torrerio.services.components.commontypes.TerrainAnalystSetting;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.SpatialAnalyst3DProvider;
import com.torrerio.services.components.spi.SpatialAnalystProvider;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.locks.ReentrantLock;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * Spatial analysis provider over workspace datasets. Every public operation registers with
 * refreshLock through requestArrive and then takes the shared lock, so calls are serialised and a
 * workspace refresh can account for calls in progress. requestFinished and unlock are in nested
 * finally blocks, so unlock still runs if requestFinished throws.
 */
public class UGCSpatialAnalystProvider implements Disposable, ProviderContextAware, SpatialAnalyst3DProvider,
        SpatialAnalystProvider, WorkspaceRefreshable {
    private SurfaceAnalyst surfaceAnalyst;
    private BufferAnalyst bufferAnalyst;
    private LinearReferencing linearReferencing;
    private GeoRelationAnalystTool geoRelationAnalystTool;
    private SpatialAnalystWorkspaceManager workspaceManager;
    private WorkspaceRefreshable.WorkspaceRefreshLock refreshLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    private ReentrantLock lock = new ReentrantLock();

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.SpatialAnalystProvider");

    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private static LocLogger logger = loggerFactory.getLocLogger(UGCSpatialAnalystProvider.class);

    /**
     * Checks a linear-referencing request and throws IllegalArgumentException with a localized
     * message at the first problem. The checks nest in dependency order: route dataset, route ID
     * field, event table, event route ID field, measure fields, offset field. A later field is
     * only looked at once everything before it has passed. The local resourceManager hides the
     * static message bundle, so that bundle is written out with the class name below.
     */
    void checkGenerateSpatialDataParameter(GenerateSpatialDataParameter param) {
        SpatialAnalystWorkspaceManager resourceManager = this.getWorkspaceManager();
        String routeDatasetSign = param.routeDataset;
        // A null or empty route dataset is rejected by the final else branch.
        if (null != routeDatasetSign && 0 != routeDatasetSign.length()) {
            Dataset routeDataset = resourceManager.getDataset(routeDatasetSign);
            if (null == routeDataset) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.null"));
            }
            // Only LINEM datasets pass, so the cast to DatasetVector below holds.
            if (!DatasetType.LINEM.equals(routeDataset.getType())) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeDataset.notLineM"));
            }
            String routeIDFiled = param.routeIDField;
            if (null != routeIDFiled && 0 != routeIDFiled.length()) {
                if (!hasField(routeIDFiled, (DatasetVector) routeDataset)) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                            "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.routeIDField.notExist", routeIDFiled));
                }
                String eventTable = param.eventTable;
                // Only null is rejected here. An empty name goes on to the dataset lookup.
                if (null == eventTable) {
                    throw new IllegalArgumentException(
                            UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "eventTable"));
                }
                Dataset eventTableDataset = resourceManager.getDataset(eventTable);
                if (null == eventTableDataset) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.null"));
                }
                // Tabular and link-table datasets are both accepted. Either one is read as a
                // DatasetVector.
                if (!DatasetType.TABULAR.equals(eventTableDataset.getType())
                        && !DatasetType.LINKTABLE.equals(eventTableDataset.getType())) {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.notTabular"));
                }
                DatasetVector table = (DatasetVector) eventTableDataset;
                String eventTableRouteIDFiled = param.eventRouteIDField;
                if (null != eventTableRouteIDFiled && 0 != eventTableRouteIDFiled.length()) {
                    if (!hasField(eventTableRouteIDFiled, table)) {
                        throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.eventRouteIDField.notExist",
                                eventTableRouteIDFiled));
                    }
                    String measureField = param.measureField;
                    String measureStartField = param.measureStartField;
                    String measureEndField = param.measureEndField;
                    // A single measure field or a start/end pair is required. If both forms are
                    // absent the error names measureField. If only half of the pair is given, the
                    // error names the half that is missing.
                    if (null == measureField || 0 == measureField.length()) {
                        if ((null == measureStartField || 0 == measureStartField.length())
                                && (null == measureEndField || 0 == measureEndField.length())) {
                            throw new IllegalArgumentException(
                                    UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid",
                                             "measureField"));
                        }
                        if (null == measureStartField || 0 == measureStartField.length()
                                || null == measureEndField || 0 == measureEndField.length()) {
                            String message = null != measureStartField && 0 != measureStartField.length()
                                    ? UGCSpatialAnalystProvider.resourceManager.getMessage(
                                             "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "measureEndField")
                                    : UGCSpatialAnalystProvider.resourceManager.getMessage(
                                             "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "measureStartField");
                            throw new IllegalArgumentException(message);
                        }
                    }
                    // A non-empty measureField takes precedence, and the start/end fields are then
                    // not checked at all. Whichever form is used, each field must exist and be of
                    // type DOUBLE.
                    if (measureField != null && measureField.length() > 0) {
                        if (!hasField(measureField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureField.notExist", measureField));
                        }

                        if (!table.getFieldInfos().get(measureField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureField.invalid", measureField));
                        }
                    } else {
                        if (!hasField(measureStartField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureStartField.notExist",
                                    measureStartField));
                        }
                        if (!table.getFieldInfos().get(measureStartField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureStartField.invalid",
                                    measureStartField));
                        }
                        if (!hasField(measureEndField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureEndField.notExist", measureEndField));
                        }

                        if (!table.getFieldInfos().get(measureEndField).getType().equals(FieldType.DOUBLE)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureEndField.invalid", measureEndField));
                        }
                    }
                    String measureOffsetField = param.measureOffsetField;
                    // The offset field is optional. It is only checked for existence, never for
                    // type.
                    if (measureOffsetField != null && measureOffsetField.length() > 0) {
                        if (!hasField(measureOffsetField, table)) {
                            throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage(
                                    "UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.eventTable.measureOffsetField.notExist",
                                    measureOffsetField));
                        }
                    }
                } else {
                    throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                            .getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "eventRouteIDField"));
                }
            } else {
                throw new IllegalArgumentException(
                        UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeIDField"));
            }
        } else {
            throw new IllegalArgumentException(
                    UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkGenerateSpatialDataParameter.invalid", "routeDataset"));
        }
    }

    @Override
    public GeoRelationResult[] geoRelation(GeoRelationParameter geoRelationParameter) {
        refreshLock.requestArrive();
        lock.lock();
        // Validation runs inside the try, so a rejected request still releases both locks.
        try {
            if (geoRelationParameter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.checkParameter.null", "geoRelationParameter"));
            }
            if (geoRelationParameter.sourceFilter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "geoRelationParameter.sourceFilter"));
            }
            if (geoRelationParameter.referenceFilter == null) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null",
                        "geoRelationParameter.operateFilter"));
            }
            // These defaults are written back into the caller's parameter object. For example,
            // startRecord -3 becomes 0 and expectCount 0 becomes 500.
            if (geoRelationParameter.startRecord < 0) {
                geoRelationParameter.startRecord = 0;
                logger.debug("UGCSpatialAnalystProvider.geoRelation.geoRelationParameter.startGeoResult is invalid. set default value 0.");
            }
            if (geoRelationParameter.expectCount < 1) {
                geoRelationParameter.expectCount = 500;
                logger.debug("UGCSpatialAnalystProvider.geoRelation.geoRelationParameter.expectCount is invalid. set default value 500.");
            }
            // The service-side enum is mapped to the engine enum by constant name. A name with no
            // engine counterpart gives null and is rejected.
            SpatialRelationType type = (SpatialRelationType) SpatialRelationType.parse(SpatialRelationType.class,
                    geoRelationParameter.spatialRelationType.name());
            if (type == null) {
                throw new IllegalArgumentException(
                        UGCSpatialAnalystProvider.resourceManager.getMessage("UGCSpatialAnalystProvider.checkParameter.null", "geoRelationParameter.type"));
            }
            SpatialAnalystWorkspaceManager workspaceManager = getWorkspaceManager();
            DatasetVector source = workspaceManager.getDatasetVector(geoRelationParameter.sourceFilter.name);
            DatasetVector ref = workspaceManager.getDatasetVector(geoRelationParameter.referenceFilter.name);
            // Only the matching IDs are computed here. Paging by startRecord and expectCount and
            // building the results are left to queryResultsByIDs.
            int[] resultIDs = source.getIDsByGeoRelation(ref, type, geoRelationParameter.isBorderInside, false);
            return geoRelationAnalystTool.queryResultsByIDs(resultIDs, geoRelationParameter);
        }finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    private DatasetSpatialAnalystResult buildAspectResult(DatasetGrid dataset, DataReturnOption setting) {
        // The first element is used as the result dataset name and the second as the datasource
        // name. getDatasourceOrDefault receives the input grid for the case where no datasource is
        // named.
        String[] signs = splitDatasetSign(setting.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        DatasetGrid result = CalculationTerrain.calculateAspect(dataset, resultDatasource,
                resolveResultDatasetName(resultDatasource, signs[0]));
        buildGridPyramid(result);
        applyColorTable(result);
        return new DatasetSpatialAnalystResultBuilder(workspaceManager).build(result);
    }

    @Override
    public DatasetSpatialAnalystResult calculateAspect(String gridDataset, TerrainAnalystSetting terrainAnalystSetting,
            DataReturnOption resultSetting) {
        this.refreshLock.requestArrive();
        checkNotNull(gridDataset, "gridDataset");
        lock.lock();
        try {
            // The terrain setting is global to CalculationTerrain. Applying it under the lock
            // keeps another call through this provider from replacing it before this calculation
            // reads it.
            applyTerrainSetting(terrainAnalystSetting);
            DatasetGrid input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            return buildAspectResult(input, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Returns the main curvature grid first, then the profile grid, then the plan grid. Each of
     * the last two is present only when its name is non-empty. This method does not call
     * applyTerrainSetting, so it runs with whichever terrain setting was applied last.
     */
    public List<DatasetSpatialAnalystResult> calculateCurvature(String gridDataset, double zFactor,
            String profileCurvatureName, String planCurvatureName, DataReturnOption resultSetting) {
        // The null check comes before requestArrive, so a rejected argument leaves nothing to
        // release.
        checkNotNull(gridDataset, "gridDataset");
        refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            // The optional profile and plan names are checked against the input grid's datasource
            // before any calculation runs.
            if (!StringUtils.isEmpty(profileCurvatureName)) {
                checkResultDataset(profileCurvatureName, input.getDatasource(), resultSetting.deleteExistResultDataset);
            }
            if (!StringUtils.isEmpty(planCurvatureName)) {
                checkResultDataset(planCurvatureName, input.getDatasource(), resultSetting.deleteExistResultDataset);
            }
            return buildCurvatureResults(input, zFactor, profileCurvatureName, planCurvatureName, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    private List<DatasetSpatialAnalystResult> buildCurvatureResults(DatasetGrid dataset, double zFactor,
            String profileResultName, String planResultName, DataReturnOption setting) {
        String[] signs = splitDatasetSign(setting.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        // Only the main result name is checked here. The profile and plan names were checked by
        // the caller.
        checkResultDataset(signs[0], resultDatasource, setting.deleteExistResultDataset);
        DatasetGrid result = CalculationTerrain.calculateCurvature(dataset, zFactor, resultDatasource,
                resolveResultDatasetName(resultDatasource, signs[0]), profileResultName, planResultName);
        buildGridPyramid(result);
        applyColorTable(result);
        List<DatasetSpatialAnalystResult> returnResults = new ArrayList<>();
        DatasetSpatialAnalystResultBuilder builder = new DatasetSpatialAnalystResultBuilder(workspaceManager);
        DatasetSpatialAnalystResult datasetResult = builder.build(result);
        returnResults.add(datasetResult);
        // CalculationTerrain returns only the main grid. The profile and plan grids are looked up
        // again by name in the result datasource so that each gets a pyramid, a color table and a
        // result entry.
        SpatialAnalystWorkspaceManager workspaceManager = this.getWorkspaceManager();
        if (!StringUtils.isEmpty(profileResultName)) {
            DatasetGrid gridResult = workspaceManager.getDatasetGrid(toDatasetSign(profileResultName, resultDatasource));
            buildGridPyramid(gridResult);
            applyColorTable(gridResult);
            returnResults.add(builder.build(gridResult));
        }

        if (!StringUtils.isEmpty(planResultName)) {
            DatasetGrid gridResult = workspaceManager.getDatasetGrid(toDatasetSign(planResultName, resultDatasource));
            buildGridPyramid(gridResult);
            applyColorTable(gridResult);
            returnResults.add(builder.build(gridResult));
        }
        return returnResults;
    }

    @Override
    public DatasetSpatialAnalystResult calculateSlope(String gridDataset, TerrainAnalystSetting terrainAnalystSetting,
            SlopeType slopeType, double zFactor, DataReturnOption resultSetting) {
        DatasetGrid input;
        checkNotNull(gridDataset, "gridDataset");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            applyTerrainSetting(terrainAnalystSetting);
            input = getWorkspaceManager().getDatasetGrid(gridDataset);
            DataReturnOption option = resolveReturnOption(input, resultSetting);
            return buildSlopeResult(input, slopeType, zFactor, option);
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    private DatasetSpatialAnalystResult buildSlopeResult(DatasetGrid dataset, SlopeType type, double zFactor,
            DataReturnOption returnOption) {
        String[] signs = splitDatasetSign(returnOption.dataset);
        Datasource resultDatasource = getDatasourceOrDefault(signs[1], dataset);
        String resultDatasetName = resolveResultDatasetName(resultDatasource, signs[0]);
        // The service SlopeType is converted to the engine's slope type before the call.
        DatasetGrid result = CalculationTerrain.calculateSlope(dataset, UGCProviderTool.convertToUGOSlopeType(type), zFactor,
                resultDatasource, resultDatasetName);
        buildGridPyramid(result);
        applyColorTable(result);
        return new DatasetSpatialAnalystResultBuilder(workspaceManager).build(result);
    }

    // Assigns the fixed color table used for terrain analysis results.
    private void applyColorTable(DatasetGrid dataset) {
        if (dataset == null) {
            return;
        }
        Colors analystColor = new Colors();
        analystColor.add(new Color(255, 255, 0));
        analystColor.add(new Color(51, 153, 102));
        analystColor.add(new Color(255, 0, 0));
        analystColor.add(new Color(255, 255, 255));
        analystColor.add(new Color(255, 255, 0));
        dataset.setColorTable(analystColor);
    }

    private void applyTerrainSetting(TerrainAnalystSetting setting) {
        CalculationTerrain.setAnalystSetting(UGCProviderTool.convertTerrainAnalystSetting(setting));
    }

    @Override
    public ProfileResult calculateProfile(String gridDataset, String lineDataset, double resampleTolerance) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(lineDataset, "lineDataset");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetVector lineDatasetVector = getWorkspaceManager().getDatasetVector(lineDataset);
            // Only plain LINE datasets are accepted. Each record's geometry is cast to GeoLine
            // below.
            if (!lineDatasetVector.getType().equals(DatasetType.LINE)) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeProfile.param.lineDataset.notLineDataset", lineDataset));
            }
            // SmID>0 with geometry selects every record of the line dataset together with its
            // shape.
            com.torrerio.data.QueryParameter parameter = new com.torrerio.data.QueryParameter();
            parameter.setHasGeometry(true);
            parameter.setAttributeFilter("SmID>0");
            Recordset record = lineDatasetVector.query(parameter);
            record.moveFirst();
            int recordCount = record.getRecordCount();
            boolean result = false;
            List<com.torrerio.services.components.commontypes.Geometry> profiles = new ArrayList<>();
            List<com.torrerio.services.components.commontypes.Geometry> xyCoordinate = new ArrayList<>();
            ProfileResult profileResult = new ProfileResult();
            // The loop is bounded by both the record count and EOF, so it stops at whichever comes
            // first.
            for (int i = 0; i < recordCount && !record.isEOF(); i++) {
                com.torrerio.analyst.spatialanalyst.ProfileResult result1 = this.calculateTerrainProfile(gridDataset, (GeoLine) record.getGeometry(),
                        resampleTolerance);
                // A line that yields no profile is skipped. The output arrays can therefore be
                // shorter than the record count, and their indexes need not match record order.
                if (result1 != null) {
                    result = true;
                    profiles.add(CommontypesConversion.getGeometry(result1.getProfile()));
                    xyCoordinate.add(CommontypesConversion.getGeometry(result1.getXYCoordinate()));
                }
                record.moveNext();
            }
            record.dispose();
            // The call succeeds if at least one line produced a profile. An empty dataset, or one
            // where no line produced a profile, gives succeed false and a message instead of empty
            // arrays.
            if (result) {
                profileResult.succeed = true;
                profileResult.profile = profiles.toArray(new com.torrerio.services.components.commontypes.Geometry[profiles.size()]);
                profileResult.xyCoordinate = xyCoordinate.toArray(new com.torrerio.services.components.commontypes.Geometry[xyCoordinate.size()]);
            } else {
                profileResult.succeed = false;
                profileResult.message = UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.calculateProfile.result.null");
            }
            return profileResult;
        }finally {
            try {
                refreshLock.requestFinished();
            }finally {
                lock.unlock();
            }
        }
    }

    @Override
    public ProfileResult calculateProfile(String gridDataset, Geometry line, double resampleTolerance) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line, "line");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(line);
            // Any geometry that does not convert to a GeoLine is rejected. The throw is inside the
            // try, so the locks are still released.
            if (!(geo instanceof GeoLine)) {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceProfile.param.line.notGeoLine"));
            }
            com.torrerio.analyst.spatialanalyst.ProfileResult result = this.calculateTerrainProfile(gridDataset, (GeoLine) geo, resampleTolerance);
            ProfileResult profileResult = new ProfileResult();
            // On success, profile and xyCoordinate each hold exactly one element, matching the
            // shape of the dataset variant.
            if (result != null) {
                profileResult.succeed = true;
                com.torrerio.services.components.commontypes.Geometry[] profileList = new com.torrerio.services.components.commontypes.Geometry[1];
                profileList[0] = CommontypesConversion.getGeometry(result.getProfile());
                profileResult.profile = profileList;
                com.torrerio.services.components.commontypes.Geometry[] xyCoordinateList = new com.torrerio.services.components.commontypes.Geometry[1];
                xyCoordinateList[0] = CommontypesConversion.getGeometry(result.getXYCoordinate());
                profileResult.xyCoordinate = xyCoordinateList;
            } else {
                profileResult.succeed = false;
                profileResult.message = UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.calculateProfile.result.null");
            }
            return profileResult;
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public double computeSurfaceArea(String gridDataset, Geometry region) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(region, "region");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid grid = getWorkspaceManager().getDatasetGrid(gridDataset);
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(region);
            if (geo instanceof GeoRegion) {
                // The region and the grid's PrjCoordSys are passed to convertGCSToPCS before the
                // measurement, so the area is computed against the grid's coordinate system.
                UGCProviderTool.convertGCSToPCS(geo, grid.getPrjCoordSys());
                return CalculationTerrain.computeSurfaceArea(grid, (GeoRegion) geo);
            } else {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceArea.param.region.notGeoRegion"));
            }
        } finally {
            try {
                refreshLock.requestFinished();
            } finally {
                lock.unlock();
            }
        }
    }

    @Override
    public double computeSurfaceDistance(String gridDataset, Geometry line) {
        checkNotNull(gridDataset, "gridDataset");
        checkNotNull(line, "line");
        this.refreshLock.requestArrive();
        lock.lock();
        try {
            DatasetGrid grid = getWorkspaceManager().getDatasetGrid(gridDataset);
            com.torrerio.data.Geometry geo = CommontypesConversion.getUGOGeometry(line);
            if (geo instanceof GeoLine) {
                // The line goes through the same conversion against the grid's PrjCoordSys before
                // the distance is computed.
                UGCProviderTool.convertGCSToPCS(geo, grid.getPrjCoordSys());
                return CalculationTerrain.computeSurfaceDistance(grid, (GeoLine) geo);
            } else {
                throw new IllegalArgumentException(UGCSpatialAnalystProvider.resourceManager
                        .getMessage("UGCSpatialAnalystProvider.computeSurfaceDistance.param.line.notGeoLine"));
            }
        } finally {
            try {
                refreshLock.requestFinished();
            }
            finally {
                lock.unlock();
            }
        }

    }


}
