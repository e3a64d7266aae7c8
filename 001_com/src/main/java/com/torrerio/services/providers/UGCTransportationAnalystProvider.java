/*
 * Wraps a network-analysis engine behind the provider interface: a TransportationAnalyst for
 * routing and an optional FacilityAnalyst for tracing. Each call converts the service-side
 * parameter and result types to and from the engine's types. setProviderContext checks the
 * setting, calls init to load the model, and builds the converter, path-guide builder and limited
 * caller builder that every routing call uses. Until that succeeds, analysis methods throw
 * IllegalStateException. Each routing call copies its parameter, resolves the weight field,
 * converts it, merges barriers, executes through the caller builder, builds path objects,
 * optionally queries node and edge features, and disposes engine objects in finally blocks.
 * requestLock brackets requests so refreshes and reloads can hold them, while stateLock serializes
 * weight updates, model swaps and disposal.
 */
package com.torrerio.services.providers;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.analyst.networkanalyst.FacilityAnalyst;
import com.torrerio.analyst.networkanalyst.FacilityAnalystResult;
import com.torrerio.analyst.networkanalyst.FacilityAnalystSetting;
import com.torrerio.analyst.networkanalyst.PathGuide;
import com.torrerio.analyst.networkanalyst.ServiceAreaResult;
import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;
import com.torrerio.analyst.networkanalyst.WeightFieldInfos;
import com.torrerio.data.CursorType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.GeoLineM;
import com.torrerio.data.GeoSpheroid;
import com.torrerio.data.Point2Ds;
import com.torrerio.data.PrjCoordSysType;
import com.torrerio.data.QueryParameter;
import com.torrerio.data.Recordset;
import com.torrerio.data.Workspace;
import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPath;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.DemandResult;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GeometryType;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPath;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Path;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.SupplyCenter;
import com.torrerio.services.components.commontypes.SupplyCenterType;
import com.torrerio.services.components.commontypes.SupplyResult;
import com.torrerio.services.components.commontypes.TSPPath;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.commontypes.TransportationAnalystResultSetting;
import com.torrerio.services.components.commontypes.Unit;
import com.torrerio.services.components.commontypes.WeightFieldInfo;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.providers.resource.NetworkAnalyst3DResource;
import com.torrerio.services.providers.util.CommontypesConversion;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.UGODisposer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * One instance owns at most one loaded routing model at a time, plus an optional facility model, a
 * network-check thread and cached field and barrier lists derived from the checked setting. Most
 * state is written by init and setProviderContext and then read by the request methods.
 */
public class UGCTransportationAnalystProvider
        implements Disposable, ProviderContextAware, TransportationAnalystProvider, WorkspaceRefreshable {

    /**
     * Minimal context built by the two-argument constructor. getConfig casts the stored setting to
     * whatever class is asked for, so setProviderContext's getConfig(Object.class) always yields
     * the setting itself; asking for an unrelated class throws ClassCastException.
     */
    private static class DefaultAnalystProviderContext implements ProviderContext {
        public TransportationAnalystSetting analystSetting;
        public UGCDataProvider dataProvider;

        public DefaultAnalystProviderContext(TransportationAnalystSetting analystSetting, UGCDataProvider dataProvider) {
            this.analystSetting = analystSetting;
            this.dataProvider = dataProvider;
        }

        public <T> T getConfig(Class<T> clazz) {
            return clazz.cast(analystSetting);
        }

        /**
         * Without a data provider this returns null rather than an empty list. Otherwise it
         * returns a one-element list holding the provider cast to the requested type, and the cast
         * throws ClassCastException when the type does not fit.
         */
        public <T> List<T> getProviders(Class<T> classType) {
            if (dataProvider == null) {
                return null;
            }
            List<T> provider = new ArrayList<T>();
            provider.add(classType.cast(dataProvider));
            return provider;
        }

        @Override
        public String getProperty(String property) {
            return null;
        }
    }

    /**
     * Context handed to a new UGCDataProvider by createDataProvider. It exposes only the
     * data-provider setting through getConfig, and reports no providers and no properties.
     */
    private static class DefaultDataProviderContext implements ProviderContext {
        private UGCDataProviderSetting providerSetting;

        public DefaultDataProviderContext(UGCDataProviderSetting setting) {
            this.providerSetting = setting;
        }

        @Override
        public <T> T getConfig(Class<T> classType) {
            return classType.cast(providerSetting);
        }

        @Override
        public <T> List<T> getProviders(Class<T> classType) {
            return null;
        }

        @Override
        public String getProperty(String property) {
            return null;
        }
    }

    /**
     * Package-visible factory that createTransportationAnalyst asks for each new engine analyst.
     * Replacing it changes what init loads, both on first setup and on every reload or refresh.
     */
    TransportationAnalystFactory analystFactory = DefaultTransportationAnalystFactory.INSTANCE;
    /**
     * Derived in init from the edge dataset. It is given to the converter and stamped onto queried
     * features whose geometry has no coordinate system of its own.
     */
    private PrjCoordSys prjCoordSys;
    /**
     * Looks up every exception and log text used here by key; the keys stay in code and the texts
     * come from that bundle.
     */
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.providers.UGCTransportationAnalystProviderResource");
    /**
     * Bound to the JVM default locale once, at class load; the localized logger built below uses
     * it for all instances.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger;
    static {
        logger = locLoggerFactory.getLocLogger(UGCTransportationAnalystProvider.class);
    }
    // 请求锁，刷新工作空间时用于阻塞分析请求。
    private WorkspaceRefreshable.WorkspaceRefreshLock requestLock = new WorkspaceRefreshable.WorkspaceRefreshLock();
    /**
     * Passed together with the configured poolSize to ConcurrentCountLimiter when
     * setProviderContext builds the caller builder. Its unit is whatever that limiter defines for
     * its wait limit.
     */
    private static final int maxWaitTime = 20;

    /**
     * Created anew in each init once the coordinate system is known, and given the distance
     * measurer in setProviderContext. It is null before the first successful init, but
     * ensureAnalystInited stops requests before it would be used.
     */
    private UGOConverter converter;

    // 网络分析模型管理的Workspace。
    private Workspace workspace;

    // 网络分析模型。
    private volatile TransportationAnalyst analyst;
    /**
     * Set only by setProviderContext, and only when the checked setting asks for a facility model;
     * reloadModel leaves it unchanged. Being volatile, a new value written by one thread is
     * visible to request threads.
     */
    private volatile FacilityAnalyst facilityAnalyst;
    // checkAnalyst只有在自动检查网络时会被赋值，且在load后再赋值analystSetting为执行自动检查设置。
    private TransportationAnalyst checkAnalyst;

    /**
     * Copied from the checked setting at the end of a successful init; getNetworkDataName joins it
     * with datasetName.
     */
    private String datasourceName;

    private String datasetName;

    // 计算与指定节点之间的耗费矩阵。
    public double[][] computeWeightMatrix(int[] nodeIDs, TransportationAnalystParameter parameter) {
        // requestArrive registers this call with the refresh lock. The outer finally pairs it with
        // requestFinished on every exit, including the IllegalArgumentException thrown for a bad
        // ID below.
        requestLock.requestArrive();
        try {
            // 通过paramter里的barrierEdgeIDs、barrierNodeIDs及barrierPoints来设置网络分析模型中的避障边、避障点等参数;
            // 再传递参数至网络分析模型后，通过调用网络分析模型的computeWeightMatrix（）方法来进行权重矩阵的计算。
            for (int i = 0; i < nodeIDs.length; i++) {
                // Runs before ensureAnalystInited, so a negative ID is reported even when no model
                // is loaded. A single ID below zero rejects the whole request; zero passes this
                // check.
                if (nodeIDs[i] < 0) {
                    throw (new IllegalArgumentException(
                            resourceManager.getMessage(
                                    "UGCTransportationAnalystProvider.computeWeightMatrix.nodeIDs.illegal")));
                }
            }
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            // A null weight field is replaced by the first configured field; an unknown name or
            // turn weight field throws before anything is converted. Assigning the result back to
            // the copy, not to the caller's parameter, leaves the caller's object unchanged.
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            // The node IDs become part of the engine parameter. That engine object is disposed in
            // the inner finally whether or not execution succeeds.
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    nodeIDs);
            // Barriers are applied after conversion: configured barrier edges and nodes first,
            // this request's barriers appended, and barrier points only when the request supplies
            // them.
            applyBarriers(ugoParam, inputParam);
            try {
                // The caller builder runs the current analyst under the concurrency limiter. The
                // matrix is returned as the engine produced it, with no unit or feature
                // post-processing.
                return callerBuilder.newComputeMatrixCaller(ugoParam).execute();
            } finally {
                UGODisposer.dispose(ugoParam);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Stands in for a null request parameter. Only the barrier arrays are set; weightFieldName
     * stays null, so checkWeightFieldName later picks the first configured weight field.
     */
    private TransportationAnalystParameter createDefaultParameter() {
        TransportationAnalystParameter result = new TransportationAnalystParameter();
        result.barrierEdgeIDs = new int[0];
        result.barrierNodeIDs = new int[0];
        return result;
    }

    // 计算与选定点之间的耗费矩阵。
    public double[][] computeWeightMatrix(Point2D[] points, TransportationAnalystParameter parameter) {
        // Follows the same flow as the node-ID overload, except there is no per-point check: the
        // points go straight to the converter, which maps them onto the network.
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    points);
            applyBarriers(ugoParam, inputParam);
            try {
                return callerBuilder.newComputeMatrixCaller(ugoParam).execute();
            } finally {
                UGODisposer.dispose(ugoParam);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * The facility IDs form the engine parameter's node list, while event, expectFacilityCount,
     * fromEvent and maxWeight go to the caller. Each returned path refers back to its facility by
     * an index into facilityIDs. A null or empty facility array is rejected, but only after the
     * init check.
     */
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int event,
                                                             int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            if (ArrayUtils.isEmpty(facilityIDs)) {
                throw (new IllegalArgumentException(resourceManager
                        .getMessage("UGCTransportationAnalystProvider.findClosestFacilityByIDs.facilityIDs.illegal")));
            }

            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    facilityIDs);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder
                        .newClosestFacilityByIdCaller(ugoParam, event, expectFacilityCount, fromEvent,
                                maxWeight)
                        .execute();
                // Boxing the IDs lets the generic builder map each path's facilityIndex back to
                // the facility ID. The unit comes from the chosen weight field, so path-guide
                // texts use the matching distance unit.
                ClosestFacilityPaths<Integer> paths = buildClosestFacilityPaths(result,
                        toIntegerArray(facilityIDs), inputParam.resultSetting,
                        getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                // Both engine objects are disposed even when building the paths throws. result is
                // still null here if execute itself failed.
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Null input yields an empty array. Otherwise values keep their order, for example [4, 9]
     * becomes {4, 9}.
     */
    private Integer[] toIntegerArray(int[] ints) {
        Integer[] objs = new Integer[ints == null ? 0 : ints.length];
        for (int i = 0; i < objs.length; i++) {
            objs[i] = ints[i];
        }
        return objs;
    }

    /**
     * Same as the ID overload, but facilities and the event are points; each path's facility is
     * the input point at its facilityIndex.
     */
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] facilityPoints, Point2D event,
                                                             int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            if (ArrayUtils.isEmpty(facilityPoints)) {
                throw (new IllegalArgumentException(resourceManager
                        .getMessage("UGCTransportationAnalystProvider.findClosestFacilityByPoints.facilityPoints.illegal")));
            }

            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    facilityPoints);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                // The event point is converted separately from the facility points, which were
                // already placed in the engine parameter.
                result = callerBuilder
                        .newClosestFacilityByPoint2DCaller(ugoParam, converter.convert(event),
                                expectFacilityCount, fromEvent, maxWeight)
                        .execute();
                ClosestFacilityPaths<Point2D> paths = buildClosestFacilityPaths(result, facilityPoints,
                        inputParam.resultSetting, getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * nodeIDs are the stops to distribute, while centerIDs go to the caller as distribution
     * centers. Each path's stopIndexes point into nodeIDs and are turned back into IDs by
     * setVisitedNodeIDs before features are attached.
     */
    public MTSPPaths<Integer> findMTSPPath(int[] nodeIDs, int[] centerIDs, boolean hasLeastTotalCost,
                                           TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    nodeIDs);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder
                        .newMTSPPathByIdCaller(ugoParam, centerIDs, hasLeastTotalCost).execute();
                // Inside buildMTSPPaths the centers array is indexed by the engine's result
                // position, so centerIDs must be in the order the engine reports paths.
                MTSPPaths<Integer> paths = buildMTSPPaths(result, toIntegerArray(centerIDs), inputParam.resultSetting,
                        getWeightUnit(inputParam.weightFieldName));
                setVisitedNodeIDs(paths, nodeIDs);
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Compares every configured weight field against the name, ignoring case. If several match,
     * the last one wins. With no match the unit defaults to METER; for example, a field configured
     * with no unit also yields METER.
     */
    private Unit getWeightUnit(String weightFieldName) {
        Unit unit = null;
        for (WeightFieldInfo weightFieldInfo : setting.weightFieldInfos) {
            if (weightFieldInfo.name.equalsIgnoreCase(weightFieldName)) {
                unit = weightFieldInfo.unit;
            }
        }
        return unit == null ? Unit.METER : unit;
    }

    /**
     * Turns each path's stop indexes into node IDs. For example, stopIndexes [2, 0] with nodeIDs
     * [11, 12, 13] gives nodesVisited [13, 11]. An index outside nodeIDs throws
     * ArrayIndexOutOfBoundsException.
     */
    private void setVisitedNodeIDs(MTSPPaths<Integer> paths, int[] nodeIDs) {
        for (MTSPPath path : paths) {

            path.nodesVisited = new Integer[path.stopIndexes.length];
            for (int j = 0; j < path.nodesVisited.length; j++) {
                path.nodesVisited[j] = nodeIDs[path.stopIndexes[j]];
            }
        }
    }

    /**
     * Builds one path per weight entry but skips entries whose stop indexes are missing or empty.
     * The center is taken by result position, not by list position. For example, with three
     * weights where entry 1 has no stops, the list holds two paths with centers[0] and centers[2].
     */
    private <T> MTSPPaths<T> buildMTSPPaths(TransportationAnalystResult result, T[] centers,
                                            TransportationAnalystResultSetting returnNodeFeatures, Unit unit) {
        MTSPPaths<T> paths = new MTSPPaths<T>();
        if (result == null) {
            return paths;
        }
        double[] weights = result.getWeights();
        if (weights == null) {
            return paths;
        }
        int[][] allStopIndexes = result.getStopIndexes();
        for (int i = 0; i < weights.length; i++) {
            // A missing or short stop-index table gives an empty array, so that path is skipped
            // instead of failing.
            int[] nodeIDs = allStopIndexes != null && allStopIndexes.length > i ? allStopIndexes[i] : new int[0];
            if (!ArrayUtils.isEmpty(nodeIDs)) {
                MTSPPath<T> path = new MTSPPath<T>();
                fillPath(path, result, weights, i, returnNodeFeatures, unit);
                path.stopIndexes = nodeIDs;
                path.center = centers[i];
                paths.add(path);
            }
        }
        return paths;
    }

    /**
     * Point overload of the multi-center route; centers are converted for the caller, and visited
     * points are mapped from the input points array.
     */
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centers, boolean hasLeastTotalCost,
                                           TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    points);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder
                        .newMTSPPathByPoint2DCaller(ugoParam, converter.convert(centers), hasLeastTotalCost).execute();
                MTSPPaths<Point2D> paths = buildMTSPPaths(result, centers, inputParam.resultSetting,
                        getWeightUnit(inputParam.weightFieldName));
                setVisitedPoints(paths, points);
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * analystInited is written only by setProviderContext. Every routing request and accessor
     * calls this before touching the analyst, converter or caller builder.
     */
    private void ensureAnalystInited() {
        if (!analystInited) {
            throw new IllegalStateException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.ensureUGOAnalystInited.notInited"));
        }
    }

    /**
     * Guards the facility methods; it reuses the routing model's not-initialized message key.
     */
    private void ensureFacilityAnalystInited() {
        if (!facilityAnalystInited) {
            throw new IllegalStateException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.ensureUGOAnalystInited.notInited"));
        }
    }

    /**
     * Same mapping as setVisitedNodeIDs, but it fills nodesVisited with the input points instead
     * of IDs.
     */
    private void setVisitedPoints(MTSPPaths<Point2D> paths, Point2D[] points) {
        for (MTSPPath path : paths) {
            path.nodesVisited = new Point2D[path.stopIndexes.length];
            for (int j = 0; j < path.nodesVisited.length; j++) {
                path.nodesVisited[j] = points[path.stopIndexes[j]];
            }
        }
    }

    /**
     * Routes through the given node IDs; hasLeastEdgeCount is handed to the path caller unchanged.
     * Per-path parts are copied only as resultSetting allows, and attachFeatures then adds or
     * strips them.
     */
    public Paths findPath(int[] nodeIDs, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    nodeIDs);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder.newPathCaller(ugoParam, hasLeastEdgeCount).execute();
                Paths paths = buildPaths(result, inputParam.resultSetting, getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * The barrier edge and node lists are always set, as configured barriers followed by request
     * barriers. Duplicates are kept: configured edges [5] and request edges [7, 8, 5] give [5, 7,
     * 8, 5]. Barrier points are set only when the request has them, and null points are dropped.
     */
    private void applyBarriers(com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam,
                               TransportationAnalystParameter inputParam) {
        ugoParam.setBarrierEdges(concatIDs(barrierEdgeIDs, inputParam.barrierEdgeIDs));
        ugoParam.setBarrierNodes(concatIDs(barrierNodeIDs, inputParam.barrierNodeIDs));
        if (inputParam.barrierPoints != null) {
            Point2Ds point2Ds = new Point2Ds();
            for (int i = 0; i < inputParam.barrierPoints.length; i++) {
                Point2D point2D = inputParam.barrierPoints[i];
                if (point2D != null) {
                    point2Ds.add(new com.torrerio.data.Point2D(point2D.x, point2D.y));
                }
            }
            ugoParam.setBarrierPoints(point2Ds);
        }
    }

    /**
     * Always returns a new array and never one of its inputs, so later changes to the result
     * cannot reach the configured barrier arrays. Two null or empty inputs give an empty array.
     */
    private int[] concatIDs(int[] ids1, int[] ids2) {
        if (ArrayUtils.isEmpty(ids1) && ArrayUtils.isEmpty(ids2)) {
            return new int[] {};
        }
        int[] result = null;
        if (ArrayUtils.isEmpty(ids1)) {
            result = Arrays.copyOf(ids2, ids2.length);
        } else if (ArrayUtils.isEmpty(ids2)) {
            result = Arrays.copyOf(ids1, ids1.length);
        } else {
            result = new int[ids1.length + ids2.length];
            System.arraycopy(ids1, 0, result, 0, ids1.length);
            System.arraycopy(ids2, 0, result, ids1.length, ids2.length);
        }
        return result;
    }

    /**
     * Builds one Path per weight the engine returned. A null result gives an empty list.
     */
    private Paths buildPaths(TransportationAnalystResult result, TransportationAnalystResultSetting setting, Unit unit) {
        Paths paths = new Paths();
        if (result == null) {
            return paths;
        }
        double[] weights = result.getWeights();
        for (int i = 0; i < weights.length; i++) {
            Path path = new Path();
            fillPath(path, result, weights, i, setting, unit);
            paths.add(path);
        }
        return paths;
    }

    /**
     * Unlike the other routing methods, this overload repeats the license check on each call,
     * before entering the request lock.
     */
    public Paths findPath(Point2D[] points, boolean hasLeastEdgeCount, TransportationAnalystParameter parameter) {
        checkLicense();
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    points);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder.newPathCaller(ugoParam, hasLeastEdgeCount).execute();
                Paths paths = buildPaths(result, inputParam.resultSetting, getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Each center's reach limit comes from weights, which goes to the service-area caller together
     * with the direction and exclusivity flags. The converter builds the result list, and
     * attachServiceAreaFeatures then fills or clears feature arrays.
     */
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter,
                                                       boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    centerIDs);
            applyBarriers(ugoParam, inputParam);

            // 要求返回路由
            ugoParam.setRoutesReturn(true);
            ServiceAreaResult result = null;
            try {
                result = callerBuilder
                        .newServiceAreaCaller(ugoParam, weights, isFromCenter, isCenterMutuallyExclusive).execute();
                // The service-area result is converted with the request's result setting, which
                // governs which parts the converter keeps.
                ServiceAreaResults<Integer> results = converter.convert(result, inputParam.resultSetting);
                attachServiceAreaFeatures(results, inputParam.resultSetting);
                return results;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Point overload of the service-area analysis; the centers are converted into the engine
     * parameter, and everything after execution matches the ID overload.
     */
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, boolean isFromCenter,
                                                       boolean isCenterMutuallyExclusive, TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter.convert(inputParam,
                    centerPoints);
            applyBarriers(ugoParam, inputParam);
            // 要求返回路由
            ugoParam.setRoutesReturn(true);
            ServiceAreaResult result = null;
            try {
                result = callerBuilder
                        .newServiceAreaCaller(ugoParam, weights, isFromCenter, isCenterMutuallyExclusive).execute();
                ServiceAreaResults<Point2D> results = converter.convert(result, inputParam.resultSetting);
                attachServiceAreaFeatures(results, inputParam.resultSetting);
                return results;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Duplicates are removed before conversion, so the engine sees each stop once apart from a
     * repeated start and end.
     */
    public TSPPaths findTSPPath(int[] nodeIDsToVisit, boolean endNodeAssigned, TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // 去除结点中的重复结点
            int[] newNodeIDs = removeRepeat(nodeIDsToVisit);
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter
                    .convert(inputParam, newNodeIDs);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder.newTSPPathCaller(ugoParam, endNodeAssigned).execute();
                TSPPaths paths = buildTSPPaths(result, inputParam.resultSetting,
                        getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * The last ID is seeded into the set, so it is skipped in the loop and appended at the end.
     * [3, 5, 3, 7, 5] gives [3, 7, 5]. When the first and last IDs are equal it is also put in
     * front, making a closed tour: [3, 5, 3] gives [3, 5, 3]. An empty array throws
     * ArrayIndexOutOfBoundsException on the first line.
     */
    protected int[] removeRepeat(int[] nodeIDsToVisit) {
        int lastID = nodeIDsToVisit[nodeIDsToVisit.length - 1];
        int firstID = nodeIDsToVisit[0];

        Set<Integer> ids = new HashSet<Integer>();
        ids.add(lastID);
        List<Integer> finalIDs = new LinkedList<Integer>();
        for (int i = 0; i < nodeIDsToVisit.length; i++) {
            if (!ids.contains(nodeIDsToVisit[i])) {
                ids.add(nodeIDsToVisit[i]);
                finalIDs.add(nodeIDsToVisit[i]);
            }
        }
        if (lastID == firstID) {
            finalIDs.add(0, firstID);
        }
        finalIDs.add(lastID);

        int[] res = org.apache.commons.lang3.ArrayUtils
                .toPrimitive(finalIDs.toArray(new Integer[finalIDs.size()]));
        return res;
    }

    /**
     * One TSPPath per weight. Stop indexes are copied into a new array, so each path owns its
     * array after the engine result is disposed; missing, null or empty entries become an empty
     * array.
     */
    private TSPPaths buildTSPPaths(TransportationAnalystResult result, TransportationAnalystResultSetting setting,
                                   Unit unit) {
        TSPPaths paths = new TSPPaths();
        if (result == null) {
            return paths;
        }
        double[] weights = result.getWeights();
        if (weights == null) {
            return paths;
        }

        int[][] allStopIndexes = result.getStopIndexes();
        for (int i = 0; i < weights.length; i++) {
            TSPPath path = new TSPPath();
            fillPath(path, result, weights, i, setting, unit);
            boolean hasStopEntry = allStopIndexes != null && allStopIndexes.length > i;
            boolean stopEntryEmpty = hasStopEntry && (allStopIndexes[i] == null || allStopIndexes[i].length == 0);
            if (!hasStopEntry || stopEntryEmpty) {
                path.stopIndexes = new int[0];
            } else {
                path.stopIndexes = Arrays.copyOf(allStopIndexes[i], allStopIndexes[i].length);
            }
            paths.add(path);
        }
        return paths;
    }

    /**
     * Point overload of the tour; duplicates are removed by the Point2D version of removeRepeat.
     */
    public TSPPaths findTSPPath(Point2D[] pointsToVisit, boolean endNodeAssigned, TransportationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            // 去除结点中的重复结点
            Point2D[] newPoints = removeRepeat(pointsToVisit);
            // ensure not null
            TransportationAnalystParameter inputParam = parameter != null ? new TransportationAnalystParameter(parameter)
                    : createDefaultParameter();
            inputParam.weightFieldName = checkWeightFieldName(inputParam.weightFieldName, inputParam.turnWeightField);
            com.torrerio.analyst.networkanalyst.TransportationAnalystParameter ugoParam = converter
                    .convert(inputParam, newPoints);
            applyBarriers(ugoParam, inputParam);
            TransportationAnalystResult result = null;
            try {
                result = callerBuilder.newTSPPathCaller(ugoParam, endNodeAssigned).execute();
                TSPPaths paths = buildTSPPaths(result, inputParam.resultSetting,
                        getWeightUnit(inputParam.weightFieldName));
                attachFeatures(paths, inputParam.resultSetting);
                return paths;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * All points except the last are deduplicated as HashSet judges them through Point2D's equals
     * and hashCode, keeping the first occurrence. The last point is always appended, even when it
     * repeats an earlier one: [A, B, A] stays [A, B, A], and [A, B, A, C] gives [A, B, C]. An
     * empty array throws before the loop.
     */
    protected Point2D[] removeRepeat(Point2D[] pointsToVisit) {
        Point2D lastID = pointsToVisit[pointsToVisit.length - 1];
        Set<Point2D> ids = new HashSet<Point2D>();
        List<Point2D> finalIDs = new LinkedList<Point2D>();
        for (int i = 0; ArrayUtils.isNotEmpty(pointsToVisit) && i < pointsToVisit.length - 1; i++) {
            if (!ids.contains(pointsToVisit[i])) {
                ids.add(pointsToVisit[i]);
                finalIDs.add(pointsToVisit[i]);
            }
        }
        finalIDs.add(lastID);
        return finalIDs.toArray(new Point2D[finalIDs.size()]);
    }

    /**
     * For example, dataset "Roads" in datasource "City" gives "Roads@City".
     */
    public String getNetworkDataName() {
        ensureAnalystInited();
        return datasetName + '@' + datasourceName;
    }

    /**
     * Converted from the network dataset on every call instead of returning the cached prjCoordSys
     * field, which init derived from the same dataset object.
     */
    public PrjCoordSys getPrjCoordSys() {
        ensureAnalystInited();
        return CommontypesConversion.getPrjCoordSys(networkDataset.getPrjCoordSys());
    }

    /**
     * Package-visible; this is the workspace taken from the checked setting at the start of the
     * last init call.
     */
    Workspace getWorkspace() {
        return workspace;
    }

    /**
     * Set true only by setProviderContext after a model loads. reloadModel does not touch it.
     */
    private boolean analystInited = false;

    private boolean facilityAnalystInited = false;
    /**
     * The checked setting from the last successful init. getWeightUnit, checkWeightFieldName, the
     * feature queries and getDefaultNodeIDs all read their field names from it.
     */
    private TransportationAnalystSetting setting = null;
    /**
     * Upper-cased with Locale.ENGLISH so that weight-field lookups ignore case and are not
     * affected by the default locale's casing rules.
     */
    private List<String> weightFieldNamesUpper = new ArrayList<String>();
    private List<String> turnWeightFieldNamesUpper = new ArrayList<String>();
    /**
     * Holds the names in their configured case; getWeightNames and getTurnWeightNames return
     * clones, so callers cannot alter these arrays.
     */
    private String[] weightNames;
    private String[] turnWeightNames;

    /**
     * Serializes dispose, edge and turn weight updates, and the analyst swap in reloadModel.
     * Analysis requests do not take it; they go through requestLock instead.
     */
    private ReentrantLock stateLock = new ReentrantLock();
    private DatasetVector networkDataset;
    /**
     * Configured barriers from the setting, or empty arrays when the setting has none.
     * applyBarriers puts them ahead of each request's own barriers.
     */
    private int[] barrierNodeIDs;
    private int[] barrierEdgeIDs;

    /**
     * Lazily filled cache of the source nodes used when a facility request passes no source IDs.
     * Once it is non-empty it is never queried again.
     */
    private int[] defaultNodeIDs;

    /**
     * Only checks the license. An instance built this way has no model until setProviderContext is
     * called; the static check method uses it just to reach the setting checker and converter.
     */
    public UGCTransportationAnalystProvider() {
        checkLicense();
    }

    /**
     * Asks LicenseChecker about the ENTERPRISE and PROFESSIONAL list together with NETWORK, and
     * throws InvalidLicenseException when that is refused. It runs in the constructor and again on
     * several analysis calls.
     */
    private void checkLicense() {
        List<LicenseType> requiredLicenses = new ArrayList<LicenseType>();
        requiredLicenses.add(LicenseType.ENTERPRISE);
        requiredLicenses.add(LicenseType.PROFESSIONAL);
        if (!LicenseChecker.isAllowed(requiredLicenses,
                LicenseType.NETWORK)) {
            throw new InvalidLicenseException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.constructor.license.illegal"));
        }
    }

    public UGCTransportationAnalystProvider(TransportationAnalystSetting setting) {
        this(setting, null);
    }

    /**
     * this() runs the license check first. The context is then given a new
     * TransportationAnalystSetting built from the argument, so it does not hold the caller's
     * object. A null setting throws before any loading.
     */
    public UGCTransportationAnalystProvider(TransportationAnalystSetting setting, UGCDataProvider provider) {
        this();
        if (setting == null) {
            throw (new IllegalArgumentException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.constructor.setting.null")));
        }
        setProviderContext(new DefaultAnalystProviderContext(new TransportationAnalystSetting(setting), provider));
    }

    /**
     * Returns the loaded analyst without storing it; callers assign it. On failure it returns null
     * after logging, and fields from an earlier init are left as they were, apart from workspace,
     * which is replaced first.
     */
    protected TransportationAnalyst init(SettingChecked setting) {
        if (setting == null) {
            logger.error(resourceManager.getMessage("UGCTransportationAnalystProvider.init.setting.null"));
            return null;
        }
        workspace = setting.workspace;
        com.torrerio.analyst.networkanalyst.TransportationAnalystSetting ugoSetting = convertSetting(setting);
        TransportationAnalyst analyst = null;
        try {
            analyst = createTransportationAnalyst();
        } catch (IllegalStateException e) {
            logger.debug(resourceManager.getMessage("UGCTransportationAnalystProvider.init.load.failed"));
            return null;
        }
        analyst.setAnalystSetting(ugoSetting);

        // The finally block means network checking starts when autoCheckNetwork is set even if
        // load returns false or throws. checkAnalyst gets its own copy of the engine setting, so
        // the check thread does not share it with the request analyst.
        try {
            if (!analyst.load()) {
                logger.error(resourceManager.getMessage("UGCTransportationAnalystProvider.init.load.failed"));
                return null;
            }
        } finally {
            if (setting.autoCheckNetwork) {
                com.torrerio.analyst.networkanalyst.TransportationAnalystSetting checkSetting = createUGOSettingForCheck(
                        ugoSetting);
                checkAnalyst = new TransportationAnalyst();
                checkAnalyst.setAnalystSetting(checkSetting);
                startNetworkDataCheck();
            }
        }

        // Everything from here on runs only after a successful load, so a failed reload cannot
        // leave half-updated names or datasets.
        datasourceName = setting.datasourceName;
        datasetName = setting.datasetName;

        this.setting = setting;
        this.networkDataset = setting.dataset;
        this.edgeDataset = this.networkDataset;
        // The node dataset is the child dataset of the network dataset; edge features come from
        // the network dataset itself.
        this.nodeDataset = networkDataset.getChildDataset();

        // A new converter is built on each successful init with the edge dataset's coordinate
        // system; setProviderContext adds its distance measurer.
        this.prjCoordSys = CommontypesConversion.getPrjCoordSys(edgeDataset.getPrjCoordSys());
        converter = new UGOConverter(prjCoordSys);

        // Turn weight names are cloned from the turn dataset info, with a null array treated as no
        // names. When there is no turn dataset the upper-case list is emptied, so any turn weight
        // field is then rejected by checkWeightFieldName.
        if (setting.turnDatasetInfo != null) {
            this.turnWeightNames = org.apache.commons.lang3.ArrayUtils
                    .clone(setting.turnDatasetInfo.weightFields);
            if (turnWeightNames == null) {
                turnWeightNames = new String[0];
            }
            for (String turnWeightField : turnWeightNames) {
                this.turnWeightFieldNamesUpper.add(turnWeightField.toUpperCase(Locale.ENGLISH));
            }
        } else {
            this.turnWeightNames = new String[0];
            if (turnWeightFieldNamesUpper != null) {
                this.turnWeightFieldNamesUpper.clear();
            } else {
                turnWeightFieldNamesUpper = new ArrayList<String>();
            }
        }

        // For example, fields "Length" and "Time" give weightNames ["Length", "Time"] and the
        // lookup list ["LENGTH", "TIME"]. The list is built aside and assigned whole, replacing
        // the earlier one.
        List<String> upperList = new ArrayList<String>();
        int length = setting.weightFieldInfos.length;
        weightNames = new String[length];
        for (int i = 0; i < length; i++) {
            WeightFieldInfo weightFieldInfo = setting.weightFieldInfos[i];
            upperList.add(weightFieldInfo.name.toUpperCase(Locale.ENGLISH));
            weightNames[i] = weightFieldInfo.name;
        }
        this.weightFieldNamesUpper = upperList;
        this.barrierEdgeIDs = setting.barrierEdges == null ? new int[0] : setting.barrierEdges;
        this.barrierNodeIDs = setting.barrierNodes == null ? new int[0] : setting.barrierNodes;
        return analyst;
    }

    /**
     * Unlike init, a load failure here throws IllegalArgumentException instead of returning null.
     * It then fills the default source-node cache; passing the cache itself means an already
     * filled cache is kept as is.
     */
    protected FacilityAnalyst initFacilityAnalyst(SettingChecked setting) {
        FacilityAnalystSetting facilityAnalystSetting = convertFacilitySetting(setting);
        FacilityAnalyst analyst = new FacilityAnalyst();
        analyst.setAnalystSetting(facilityAnalystSetting);
        if (!analyst.load()) {
            throw new IllegalArgumentException(resourceManager.getMessage(NetworkAnalyst3DResource.MODEL_LOAD_FAILED));
        }
        defaultNodeIDs = getDefaultNodeIDs(defaultNodeIDs);
        return analyst;
    }

    /**
     * Tolerance is set only when positive, so zero or a negative value leaves the engine's own
     * default.
     */
    private FacilityAnalystSetting convertFacilitySetting(SettingChecked setting) {
        FacilityAnalystSetting result = new FacilityAnalystSetting();
        result.setBarrierEdges(setting.barrierEdges);
        result.setBarrierNodes(setting.barrierNodes);
        result.setEdgeIDField(setting.edgeIDField);
        result.setFNodeIDField(setting.fromNodeIDField);
        result.setNetworkDataset(setting.dataset);
        result.setNodeIDField(setting.nodeIDField);
        result.setTNodeIDField(setting.toNodeIDField);
        if (setting.tolerance > 0) {
            result.setTolerance(setting.tolerance);
        }
        result.setWeightFieldInfos(convertWeightFieldInfos(setting.weightFieldInfos));
        result.setDirectionField(setting.directionField);
        return result;
    }

    /**
     * Rule values are applied only when a rule field is configured; forward single-way values are
     * set both before and inside that block. Turn settings are copied only when a turn dataset
     * exists, and turnDatasetInfo must then be non-null.
     */
    private com.torrerio.analyst.networkanalyst.TransportationAnalystSetting convertSetting(SettingChecked setting) {
        com.torrerio.analyst.networkanalyst.TransportationAnalystSetting analystSetting = createUGOSetting();
        analystSetting.setBarrierEdges(setting.barrierEdges);
        analystSetting.setBarrierNodes(setting.barrierNodes);
        analystSetting.setEdgeIDField(setting.edgeIDField);
        analystSetting.setEdgeNameField(setting.edgeNameField);
        analystSetting.setFNodeIDField(setting.fromNodeIDField);
        analystSetting.setFTSingleWayRuleValues(setting.forwardSingleWayRuleValues);
        analystSetting.setNetworkDataset(setting.dataset);
        analystSetting.setNodeIDField(setting.nodeIDField);
        analystSetting.setNodeNameField(setting.nodeNameField);
        if (setting.ruleField != null) {
            analystSetting.setProhibitedWayRuleValues(setting.prohibitedWayRuleValues);
            analystSetting.setRuleField(setting.ruleField);
            analystSetting.setFTSingleWayRuleValues(setting.forwardSingleWayRuleValues);
            analystSetting.setTFSingleWayRuleValues(setting.backwardSingleWayRuleValues);
            analystSetting.setTwoWayRuleValues(setting.twoWayRuleValues);
        }
        analystSetting.setTNodeIDField(setting.toNodeIDField);
        if (setting.tolerance > 0) {
            analystSetting.setTolerance(setting.tolerance);
        }
        if (setting.turnDataset != null) {
            analystSetting.setTurnDataset(setting.turnDataset);
            TurnDatasetInfo turnDatasetInfo = setting.turnDatasetInfo;
            analystSetting.setTurnFEdgeIDField(turnDatasetInfo.fromEdgeIDField);
            analystSetting.setTurnNodeIDField(turnDatasetInfo.nodeIDField);
            analystSetting.setTurnTEdgeIDField(turnDatasetInfo.toEdgeIDField);
            analystSetting.setTurnWeightFields(turnDatasetInfo.weightFields);
        }
        analystSetting.setWeightFieldInfos(convertWeightFieldInfos(setting.weightFieldInfos));
        return analystSetting;
    }

    /**
     * Builds the separate engine setting given to checkAnalyst by copy constructor; it is
     * protected, so subclasses can change what the background check uses.
     */
    protected com.torrerio.analyst.networkanalyst.TransportationAnalystSetting createUGOSettingForCheck(
            com.torrerio.analyst.networkanalyst.TransportationAnalystSetting ugoSetting) {
        return new com.torrerio.analyst.networkanalyst.TransportationAnalystSetting(ugoSetting);
    }

    protected com.torrerio.analyst.networkanalyst.TransportationAnalystSetting createUGOSetting() {
        return new com.torrerio.analyst.networkanalyst.TransportationAnalystSetting();
    }

    /**
     * Called by init for each load; an IllegalStateException from here makes init log and return
     * null.
     */
    protected TransportationAnalyst createTransportationAnalyst() {
        return analystFactory.createAnalyst();
    }

    /**
     * Null input gives null. Each service-side entry maps its name, its forward field to FT and
     * its back field to TF, in the same order.
     */
    private WeightFieldInfos convertWeightFieldInfos(WeightFieldInfo[] weightFieldInfos) {
        if (weightFieldInfos == null) {
            return null;
        }
        WeightFieldInfos result = new WeightFieldInfos();
        for (WeightFieldInfo weightFieldInfo : weightFieldInfos) {
            com.torrerio.analyst.networkanalyst.WeightFieldInfo info = new com.torrerio.analyst.networkanalyst.WeightFieldInfo();
            info.setName(weightFieldInfo.name);
            info.setFTWeightField(weightFieldInfo.forwardWeightField);
            info.setTFWeightField(weightFieldInfo.backWeightField);
            result.add(info);
        }
        return result;
    }

    /**
     * Read and written only under stateLock in dispose; a second dispose call returns early.
     */
    private boolean disposed = false;
    private ProviderContext providerContext;
    private PathGuideDescriptionBuilder pathGuideBuilder;
    private DatasetVector edgeDataset;

    private DatasetVector nodeDataset;
    private NetworkDataCheckThread networkCheckThread;
    /**
     * Created in setProviderContext with a fresh limiter on each call; reloadModel only swaps the
     * analyst inside it.
     */
    private TransportationAnalystCallerBuilder callerBuilder;

    /**
     * Waits for the network-check thread before disposing the analyst, so the check does not
     * overlap with teardown. An interrupt during the wait is logged and disposal continues. The
     * finally block runs even on the early return, so the thread field is cleared and the provider
     * is removed from WorkspaceContainer on every call.
     */
    @Override
    public void dispose() {
        stateLock.lock();
        try {
            if (disposed) {
                return;
            }
            disposed = true;
            if (networkCheckThread != null) {
                try {
                    networkCheckThread.join();
                } catch (InterruptedException e) {
                    logger.debug("Thread " + networkCheckThread.getName() + " is still running");
                }
            }

            if (analyst != null) {
                analyst.dispose();
            }
        } finally {
            try {
                networkCheckThread = null;
                WorkspaceContainer.remove(this.workspace, this);
            } finally {
                stateLock.unlock();
            }
        }
    }

    /**
     * A null autoCheckNetwork is written back as true into the config object itself before
     * checking. If init returns null, this returns before the caller builder, analystInited and
     * the facility model are set. refreshWorkspace runs this whole method again with the stored
     * context, rebuilding the helpers.
     */
    @Override
    public void setProviderContext(ProviderContext context) {
        providerContext = context;
        Object config = context.getConfig(Object.class);
        if (config instanceof TransportationAnalystSetting) {
            if (((TransportationAnalystSetting) config).autoCheckNetwork == null) {
                ((TransportationAnalystSetting) config).autoCheckNetwork = true;
            }
            SettingChecked settingChecked = new ProviderSettingChecker(this)
                    .check((TransportationAnalystSetting) config);
            analyst = init(settingChecked);
            if (analyst == null) {
                return;
            }
            // The same measurer feeds both path-guide texts and the converter, so both measure
            // distances the same way.
            pathGuideBuilder = new PathGuideDescriptionBuilder();
            DistanceMeasurer measure = createDistanceMeasurer(settingChecked.dataset);
            pathGuideBuilder.setDistanceMeasurer(measure);
            converter.setDistanceMeasurer(measure);
            getPathGuideBuilder().setLanguageBundle(settingChecked.pathGuideDescriptionLanguage);
            analystInited = analyst != null;
            callerBuilder = new TransportationAnalystCallerBuilder();
            // At most poolSize analyses run at once through this caller builder; maxWaitTime is
            // the limiter's wait bound.
            callerBuilder.setLimiter(new ConcurrentCountLimiter(settingChecked.poolSize, maxWaitTime));
            callerBuilder.setAnalyst(analyst);
            if (settingChecked.initFacilityAnalyst) {
                facilityAnalyst = initFacilityAnalyst(settingChecked);
            }
            facilityAnalystInited = facilityAnalyst != null;
        } else {
            throw (new IllegalArgumentException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.setProviderContext.setting.illegal")));
        }
    }

    /**
     * A geographic longitude and latitude system gets a measurer built from its spheroid's axis
     * and flattening; any other system gets NonEarthMeasure. A NullPointerException anywhere in
     * the datum chain also falls back to NonEarthMeasure.
     */
    DistanceMeasurer createDistanceMeasurer(DatasetVector dataset) {
        DistanceMeasurer result = null;
        try {
            com.torrerio.data.PrjCoordSys prjCoordSys = dataset.getPrjCoordSys();
            if (prjCoordSys != null && PrjCoordSysType.PCS_EARTH_LONGITUDE_LATITUDE.equals(prjCoordSys.getType())) {
                GeoSpheroid geoSpheroid = prjCoordSys.getGeoCoordSys().getGeoDatum().getGeoSpheroid();
                result = new DistanceMeasurerImpl(geoSpheroid.getAxis(), geoSpheroid.getFlatten());
            } else {
                result = new NonEarthMeasure();
            }
        } catch (NullPointerException e) {
            result = new NonEarthMeasure();
        }
        return result;
    }

    /**
     * Builds a UGCDataProvider limited to the setting's single datasource name and its workspace
     * connection string, passed through DefaultDataProviderContext.
     */
    protected UGCDataProvider createDataProvider(TransportationAnalystSetting config) {
        UGCDataProviderSetting providerSetting = new UGCDataProviderSetting();
        providerSetting.setDatasourceNames(Arrays.asList(config.datasourceName));
        providerSetting.setWorkspacePath(config.workspaceConnectString);
        UGCDataProvider provider = new UGCDataProvider();
        provider.setProviderContext(new DefaultDataProviderContext(providerSetting));
        return provider;
    }

    /**
     * With weight fields "Length" and "Time", null gives "Length" and "time" is accepted and
     * returned as "time". "cost" throws IllegalArgumentException. A non-null turn field must match
     * a configured turn weight field, ignoring case.
     */
    private String checkWeightFieldName(String name, String turnName) {
        String fieldName = name;
        if (name == null) {
            fieldName = setting.weightFieldInfos[0].name;
        } else if (!weightFieldNamesUpper.contains(name.toUpperCase(Locale.ENGLISH))) {
            throw (new IllegalArgumentException(resourceManager.getMessage(
                    "UGCTransportationAnalystProvider.checkField.weightFieldName.illegal", name)));
        }
        if (turnName != null && !turnWeightFieldNamesUpper.contains(turnName.toUpperCase(Locale.ENGLISH))) {
            throw (new IllegalArgumentException(resourceManager.getMessage(
                    "UGCTransportationAnalystProvider.checkField.turnWeightList.illegal", turnName)));
        }
        return fieldName;
    }

    /**
     * The stop-index table is used only when it has exactly one entry per weight; otherwise every
     * facilityIndex is -1 and no facility is attached. Each path's facility index is the first
     * entry of its stop indexes. For example, stops [[2], [0]] with facilities {A, B, C} give
     * facilities C and A and facilityIndexes [2, 0].
     */
    private <T> ClosestFacilityPaths<T> buildClosestFacilityPaths(TransportationAnalystResult result, T[] facilities,
                                                                  TransportationAnalystResultSetting setting, Unit unit) {
        ClosestFacilityPaths<T> paths = new ClosestFacilityPaths<T>();
        if (result == null) {
            return paths;
        }
        double[] weights = result.getWeights();
        if (weights == null) {
            return paths;
        }
        int[][] allStopIndexes = result.getStopIndexes();
        allStopIndexes = (allStopIndexes == null || allStopIndexes.length == 0
                || allStopIndexes.length != weights.length) ? new int[0][] : allStopIndexes;
        paths.facilityIndexes = new int[weights.length];
        for (int i = 0; i < weights.length; i++) {
            ClosestFacilityPath<T> path = new ClosestFacilityPath<T>();
            fillPath(path, result, weights, i, setting, unit);
            path.facilityIndex = allStopIndexes.length == 0 ? -1 : (allStopIndexes[i])[0];
            if (path.facilityIndex != -1 && facilities != null && facilities.length > path.facilityIndex) {
                path.facility = facilities[path.facilityIndex];
            }
            paths.add(path);
            paths.facilityIndexes[i] = path.facilityIndex;
        }
        return paths;
    }

    /**
     * Each part is copied only when the engine returned it and the setting asks for it; a null
     * setting asks for all. Edge and node IDs are also kept when only features are requested,
     * because attachFeatures needs them to query features before clearing them. Routes and guides
     * that are not copied stay null, while ID arrays become empty.
     */
    private void fillPath(Path path, TransportationAnalystResult result, double[] weights, int i,
                          TransportationAnalystResultSetting setting, Unit unit) {
        int[][] edges = result.getEdges();
        boolean present = edges != null && edges.length > i && edges[i] != null;
        boolean requested = setting == null ? true : setting.returnEdgeIDs || setting.returnEdgeFeatures;
        if (present && requested) {
            int[] edgeIDs = edges[i];
            path.edgeIDs = new int[edgeIDs.length];
            System.arraycopy(edgeIDs, 0, path.edgeIDs, 0, path.edgeIDs.length);
        } else {
            path.edgeIDs = new int[0];
        }
        int[][] nodes = result.getNodes();

        present = nodes != null && nodes.length > i && nodes[i] != null;
        requested = setting == null ? true : setting.returnNodeIDs || setting.returnNodeFeatures;
        if (present && requested) {
            int[] nodeIDs = nodes[i];
            path.nodeIDs = new int[nodeIDs.length];
            System.arraycopy(nodeIDs, 0, path.nodeIDs, 0, path.nodeIDs.length);
        } else {
            path.nodeIDs = new int[0];
        }
        GeoLineM[] pathRoutes = result.getRoutes();

        present = pathRoutes != null && pathRoutes.length > i && pathRoutes[i] != null;
        requested = setting == null ? true : setting.returnRoutes;
        if (present && requested) {
            GeoLineM lineM = pathRoutes[i];
            path.route = converter.convert(lineM);
        }
        PathGuide[] pathGuides = result.getPathGuides();

        present = pathGuides != null && pathGuides.length > i && pathGuides[i] != null;
        requested = setting == null ? true : setting.returnPathGuides;
        if (present && requested) {
            PathGuide guide = pathGuides[i];
            path.pathGuideItems = converter.convert(guide);
            // Path-guide texts are built with the weight field's unit, so a field in kilometers is
            // described in kilometers.
            getPathGuideBuilder().createDescription(path.pathGuideItems, unit);
        }
        double[][] stopWeights = result.getStopWeights();
        if (stopWeights != null && stopWeights.length > i && stopWeights[i] != null) {
            path.stopWeights = new double[stopWeights[i].length];
            System.arraycopy(stopWeights[i], 0, path.stopWeights, 0, path.stopWeights.length);
        }
        path.weight = weights[i];
    }

    /**
     * Package-visible accessors; the builder is replaced in setProviderContext, so a builder set
     * through the setter lasts only until the next context setup or refresh.
     */
    PathGuideDescriptionBuilder getPathGuideBuilder() {
        return pathGuideBuilder;
    }

    void setPathGuideBuilder(PathGuideDescriptionBuilder pathGuideBuilder) {
        this.pathGuideBuilder = pathGuideBuilder;
    }

    /**
     * The parameter is validated before it is copied, and the weight field is resolved from the
     * original. A null engine result throws IllegalArgumentException instead of returning an empty
     * result.
     */
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter) {
        requestLock.requestArrive();
        try {
            ensureAnalystInited();
            checkLocationParameter(parameter);
            LocationAnalystParameter params = new LocationAnalystParameter(parameter);
            params.weightName = checkWeightFieldName(parameter.weightName, parameter.turnWeightField);
            com.torrerio.analyst.networkanalyst.LocationAnalystParameter ugoParam = converter.convert(params);
            // 使用一个不存在的字段名作为需求字段
            ugoParam.setNodeDemandField("SMIDNOtExist");
            com.torrerio.analyst.networkanalyst.LocationAnalystResult result = null;
            try {
                result = callerBuilder
                        .newLocationAnalystCaller(ugoParam).execute();
                // The null check sits inside the try block, so the finally block still disposes
                // the engine parameter when it throws.
                if (result == null) {
                    throw new IllegalArgumentException(
                            resourceManager.getMessage("UGCTransportationAnalystProvider.findLocation.failed"));
                }
                LocationAnalystResult results = converter.convert(result, params.supplyCenters);
                attachLocationFeatures(results, params);
                return results;
            } finally {
                UGODisposer.dispose(ugoParam, result);
            }
        } finally {
            requestLock.requestFinished();
        }
    }

    // 检查定位分析参数信息
    private void checkLocationParameter(LocationAnalystParameter params) {
        // 判断期望供应中心个数是否小于供应中心集合
        int expectedCount = params.expectedSupplyCenterCount;
        // A null list is rejected before the count check. Expecting 3 centers from a list of 2
        // throws. At least one entry must be OPTIONALCENTER; null entries and entries with no type
        // are skipped in that search.
        if (params.supplyCenters == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage("UGCTransportationAnalystProvider.checkLocationAnalystParameter.supplyCenters.null"));
        }
        int locatedCount = params.supplyCenters.size();
        if (locatedCount < expectedCount) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCTransportationAnalystProvider.checkLocationAnalystParameter.supplyCentersCount.lessThanExpected"));
        }
        // 集合中是否存在候选供应中心
        boolean existOption = false;
        int count = params.supplyCenters.size();
        for (int i = 0; i < count; i++) {
            SupplyCenter center = params.supplyCenters.get(i);
            if (center == null || center.type == null) {
                continue;
            }
            if (center.type.equals(SupplyCenterType.OPTIONALCENTER)) {
                existOption = true;
                break;
            }
        }
        if (!existOption) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    "UGCTransportationAnalystProvider.checkLocationAnalystParameter.supplyCenters.noOptional"));
        }
    }

    /**
     * Only the node half of the split is used here, and only when node features are requested; the
     * edge IDs are computed but not queried.
     */
    private void attachLocationFeatures(LocationAnalystResult results, LocationAnalystParameter params) {
        int[][] nodesAndEdges = splitResultNodeIDs(results);

        if (params.returnNodeFeatures) {
            this.attachSupplyDemandFeatures(results, nodesAndEdges[0]);
        }
    }

    /**
     * Builds a filter such as "EdgeID in (4,9)" on the edge or node ID field and returns features
     * keyed by that field's value. An empty array returns an empty map without querying. The field
     * index is found from the first feature and reused for all later ones, and a later feature
     * with the same ID replaces the earlier entry.
     */
    private Map<Integer, Feature> queryFeaturesByIDs(int[] nodeIDs, GeometryType type) {
        Map<Integer, Feature> result = new HashMap<Integer, Feature>();
        if (nodeIDs.length == 0) {
            return result;
        }
        StringBuilder nodes = new StringBuilder();
        for (int i = 0; i < nodeIDs.length; i++) {
            nodes.append(nodeIDs[i]);
            if (i != nodeIDs.length - 1) {
                nodes.append(",");
            }
        }
        QueryParameter queryParameter = new QueryParameter();
        Recordset records = null;
        if (GeometryType.LINE.equals(type)) {
            queryParameter
                    .setAttributeFilter(StringUtils.join(new String[]{setting.edgeIDField, " in (",
                            nodes.toString(), ")"}));
            queryParameter.setCursorType(CursorType.STATIC);
            records = edgeDataset.query(queryParameter);
        } else {
            queryParameter
                    .setAttributeFilter(StringUtils.join(new String[]{setting.nodeIDField, " in (",
                            nodes.toString(), ")"}));
            queryParameter.setCursorType(CursorType.STATIC);
            records = nodeDataset.query(queryParameter);
        }

        List<Feature> features = QueryHelper.getFeatures(records, 0, records.getRecordCount(), null, true, true);
        if (features != null) {
            int index = -1;
            for (int i = 0; i < features.size(); i++) {
                Feature feature = features.get(i);
                if (index < 0) {
                    index = GeometryType.LINE.equals(type) ? findFieldIndex(feature, setting.edgeIDField)
                            : findFieldIndex(feature, setting.nodeIDField);
                }
                // Features without their own coordinate system get the provider's, so callers
                // always see a coordinate system on returned geometry.
                if (feature.geometry != null && feature.geometry.prjCoordSys == null) {
                    feature.geometry.prjCoordSys = this.prjCoordSys;
                }
                result.put(Integer.valueOf(feature.fieldValues[index]), feature);
            }
        }
        return result;
    }

    /**
     * Matches only when the feature's field name equals the upper-cased name exactly, so it relies
     * on query results reporting upper-case field names; it returns -1 when nothing matches.
     */
    private int findFieldIndex(Feature feature, String fieldName) {
        for (int i = 0; i < feature.fieldNames.length; i++) {
            if (fieldName.toUpperCase().equals(feature.fieldNames[i])) {
                return i;
            }
        }
        return -1;
    }

    /**
     * One query covers every supply and demand node; each result then receives the matching
     * feature's fields and geometry.
     */
    private void attachSupplyDemandFeatures(LocationAnalystResult results, int[] nodeIDs) {
        Map<Integer, Feature> queryResult = queryFeaturesByIDs(nodeIDs, GeometryType.POINT);
        SupplyResult[] supplyResults = results.supplyResults;
        for (int i = 0; i < supplyResults.length; i++) {
            copyFeatureFields(supplyResults[i], supplyResults[i].nodeID, queryResult);
        }
        DemandResult[] demandResults = results.demandResults;
        for (int i = 0; i < demandResults.length; i++) {
            copyFeatureFields(demandResults[i], demandResults[i].demandID, queryResult);
        }
    }

    /**
     * Assigns the queried arrays and geometry by reference instead of copying them. A node with no
     * match leaves the target feature untouched.
     */
    private void copyFeatureFields(Feature feature, int nodeID, Map<Integer, Feature> queryResult) {
        Feature featureField = queryResult.get(nodeID);
        if (featureField == null) {
            return;
        }
        feature.fieldNames = featureField.fieldNames;
        feature.fieldValues = featureField.fieldValues;
        feature.geometry = featureField.geometry;
    }

    /**
     * Supply nodes [10, 11] and demands (20 node, 30 edge, 40 node) give nodes [10, 11, 20, 40]
     * and edges [30]. Node demands follow the supply nodes in input order. The edge array is null
     * when there are no demand results; offset stays zero.
     */
    private int[][] splitResultNodeIDs(LocationAnalystResult results) {
        int size0 = results.supplyResults == null ? 0 : results.supplyResults.length;
        int size1 = 0;
        int[] edges = null;
        if (results.demandResults != null) {
            for (int i = 0; i < results.demandResults.length; i++) {
                if (!results.demandResults[i].isEdge) {
                    size1++;
                }
            }
            edges = new int[results.demandResults.length - size1];
        }

        int[] nodes = new int[size0 + size1];

        int offset = 0;
        int start = results.supplyResults == null ? 0 : results.supplyResults.length;
        if (results.supplyResults != null) {
            for (int i = 0; i < results.supplyResults.length; i++) {
                nodes[i + offset] = results.supplyResults[i].nodeID;
            }
        }
        if (results.demandResults != null) {
            int index = 0;
            int nodeIndex = 0;
            for (int i = 0; i < results.demandResults.length; i++) {
                if (results.demandResults[i].isEdge) {
                    edges[index++] = results.demandResults[i].demandID;
                } else {
                    nodes[start + nodeIndex++] = results.demandResults[i].demandID;
                }
            }
        }
        int[][] res = new int[2][];
        res[0] = nodes;
        res[1] = edges;
        return res;
    }

    /**
     * The order matters: features are looked up from the IDs first, and only then are ID arrays
     * emptied when the caller did not ask for IDs.
     */
    private void attachFeatures(List<? extends Path> paths, TransportationAnalystResultSetting setting) {
        if (setting.returnNodeFeatures) {
            attachNodeFeatures(paths, setting);
        }
        if (setting.returnEdgeFeatures) {
            attachEdgeFeatures(paths, setting);
        }
        if (!setting.returnNodeIDs) {
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).nodeIDs = new int[0];
            }
        }
        if (!setting.returnEdgeIDs) {
            for (int i = 0; i < paths.size(); i++) {
                paths.get(i).edgeIDs = new int[0];
            }
        }
    }

    /**
     * A single query covers the nodes of all paths; a node shared by two paths maps to the same
     * Feature object in both. When geometry is not wanted it is nulled, with the ID read before
     * and written back after, so the ID is kept through that change.
     */
    private void attachNodeFeatures(List<? extends Path> paths, TransportationAnalystResultSetting setting) {
        int size = 0;
        for (int i = 0; i < paths.size(); i++) {
            size += paths.get(i) == null ? 0 : paths.get(i).nodeIDs.length;
        }
        int[] allNodes = new int[size];
        int index = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).nodeIDs == null) {
                continue;
            }
            System.arraycopy(paths.get(i).nodeIDs, 0, allNodes, index, paths.get(i).nodeIDs.length);
            index += paths.get(i).nodeIDs.length;
        }
        Map<Integer, Feature> features = queryFeaturesByIDs(allNodes, GeometryType.POINT);
        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            if (path.nodeIDs == null) {
                continue;
            }
            path.nodeFeatures = new Feature[path.nodeIDs.length];
            for (int j = 0; j < path.nodeIDs.length; j++) {
                Feature feature = features.get(Integer.valueOf(path.nodeIDs[j]));
                path.nodeFeatures[j] = feature;
                if (feature != null && !setting.returnNodeGeometry) {
                    int id = feature.getID();
                    feature.geometry = null;
                    feature.setID(id);
                }
            }
        }
    }

    /**
     * Edge counterpart of attachNodeFeatures: one query for all paths' edges, shared Feature
     * objects for repeated edges, and geometry stripped unless returnEdgeGeometry is set.
     */
    private void attachEdgeFeatures(List<? extends Path> paths, TransportationAnalystResultSetting setting) {
        int size = 0;
        for (int i = 0; i < paths.size(); i++) {
            size += paths.get(i) == null ? 0 : paths.get(i).edgeIDs.length;
        }
        int[] allEdges = new int[size];
        int index = 0;
        for (int i = 0; i < paths.size(); i++) {
            if (paths.get(i).edgeIDs == null) {
                continue;
            }
            System.arraycopy(paths.get(i).edgeIDs, 0, allEdges, index, paths.get(i).edgeIDs.length);
            index += paths.get(i).edgeIDs.length;
        }
        Map<Integer, Feature> features = queryFeaturesByIDs(allEdges, GeometryType.LINE);
        for (int i = 0; i < paths.size(); i++) {
            Path path = paths.get(i);
            if (path.edgeIDs == null) {
                continue;
            }

            path.edgeFeatures = new Feature[path.edgeIDs.length];
            for (int j = 0; j < path.edgeIDs.length; j++) {
                path.edgeFeatures[j] = features.get(Integer.valueOf(path.edgeIDs[j]));
                if (path.edgeFeatures[j] != null && !setting.returnEdgeGeometry) {
                    int id = path.edgeFeatures[j].getID();
                    path.edgeFeatures[j].geometry = null;
                    path.edgeFeatures[j].setID(id);
                }
            }
        }
    }

    /**
     * The node step runs first and the edge step second, so whatever the edge step leaves in
     * edgeFeatures, either queried features or null, is the final value.
     */
    private <T> void attachServiceAreaFeatures(ServiceAreaResults<T> results,
                                               TransportationAnalystResultSetting setting) {
        com.torrerio.services.components.commontypes.ServiceAreaResult<T>[] paths = new com.torrerio.services.components.commontypes.ServiceAreaResult[results.size()];
        results.toArray(paths);
        if (setting.returnNodeFeatures) {
            attachServiceAreaNodeFeatures(paths, setting);
        } else {
            emptyServiceAreaEdgeFeatures(paths);
        }
        if (setting.returnEdgeFeatures) {
            attachServiceAreaEdgeFeatures(paths, setting);
        } else {
            clearServiceAreaEdgeFeatures(paths);
        }
    }

    /**
     * Unlike attachFeatures, edge IDs are emptied here only after features are filled; when edge
     * features are not requested this method does not run and the IDs stay.
     */
    private <T> void attachServiceAreaEdgeFeatures(com.torrerio.services.components.commontypes.ServiceAreaResult<T>[] paths,
                                                   TransportationAnalystResultSetting setting) {
        int size = 0;
        for (int i = 0; i < paths.length; i++) {
            size += paths[i].edgeIDs.length;

        }
        int[] allEdges = new int[size];
        int index = 0;
        for (int i = 0; i < paths.length; i++) {
            System.arraycopy(paths[i].edgeIDs, 0, allEdges, index, paths[i].edgeIDs.length);
            index += paths[i].edgeIDs.length;
        }
        Map<Integer, Feature> features = queryFeaturesByIDs(allEdges, GeometryType.LINE);
        for (int i = 0; i < paths.length; i++) {
            paths[i].edgeFeatures = new Feature[paths[i].edgeIDs.length];
            fillFeatures(paths[i].edgeFeatures, paths[i].edgeIDs, features, setting.returnEdgeGeometry);
            if (!setting.returnEdgeIDs) {
                paths[i].edgeIDs = new int[0];
            }
        }
    }

    /**
     * Used for both nodes and edges despite the parameter names. Slots without a matching feature
     * stay null, and geometry is stripped unless the flag asks for it.
     */
    private void fillFeatures(Feature[] edgeFeatures, int[] edgeIDs, Map<Integer, Feature> features,
                              boolean returnEdgeGeometry) {
        for (int i = 0; i < edgeFeatures.length; i++) {
            edgeFeatures[i] = features.get(Integer.valueOf(edgeIDs[i]));
            if (edgeFeatures[i] != null && !returnEdgeGeometry) {
                int id = edgeFeatures[i].getID();
                edgeFeatures[i].geometry = null;
                edgeFeatures[i].setID(id);
            }
        }
    }

    /**
     * Sets edgeFeatures to null, not to an empty array.
     */
    private <T> void clearServiceAreaEdgeFeatures(com.torrerio.services.components.commontypes.ServiceAreaResult<T>[] paths) {
        for (int i = 0; i < paths.length; i++) {
            paths[i].edgeFeatures = null;
        }

    }

    /**
     * Node counterpart of the edge method: one query, per-result feature arrays, and node IDs
     * emptied afterwards when not requested.
     */
    private <T> void attachServiceAreaNodeFeatures(com.torrerio.services.components.commontypes.ServiceAreaResult<T>[] paths,
                                                   TransportationAnalystResultSetting setting) {
        int size = 0;
        for (int i = 0; i < paths.length; i++) {
            size += paths[i].nodeIDs.length;

        }
        int[] allNodes = new int[size];
        int index = 0;
        for (int i = 0; i < paths.length; i++) {
            System.arraycopy(paths[i].nodeIDs, 0, allNodes, index, paths[i].nodeIDs.length);
            index += paths[i].nodeIDs.length;
        }
        Map<Integer, Feature> features = queryFeaturesByIDs(allNodes, GeometryType.POINT);
        for (int i = 0; i < paths.length; i++) {
            paths[i].nodeFeatures = new Feature[paths[i].nodeIDs.length];
            fillFeatures(paths[i].nodeFeatures, paths[i].nodeIDs, features, setting.returnNodeGeometry);
            if (!setting.returnNodeIDs) {
                paths[i].nodeIDs = new int[0];
            }
        }
    }

    /**
     * Gives every result the same empty array instance; it runs when node features are not
     * requested.
     */
    private <T> void emptyServiceAreaEdgeFeatures(com.torrerio.services.components.commontypes.ServiceAreaResult<T>[] paths) {
        Feature[] emptyFeatures = new Feature[0];
        for (int i = 0; i < paths.length; i++) {
            paths[i].edgeFeatures = emptyFeatures;
        }
    }

    /**
     * Takes stateLock, not requestLock, so it cannot overlap a reload or dispose but can run while
     * routing requests are in progress. It returns the engine's value for the edge unchanged.
     */
    public double updateEdgeWeight(int edgeID, int fromNodeID, int toNodeID, String weightField, double weight) {
        stateLock.lock();
        try {
            ensureAnalystInited();
            return analyst.updateEdgeWeight(edgeID, fromNodeID, toNodeID, weightField, weight);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Turn counterpart of updateEdgeWeight, with the same locking.
     */
    public double updateTurnNodeWeight(int nodeID, int fromEdgeID, int toEdgeID, String turnWeightField,
                                       double weight) {
        stateLock.lock();
        try {
            ensureAnalystInited();
            return analyst.updateTurnNodeWeight(nodeID, fromEdgeID, toEdgeID, turnWeightField, weight);
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Returns a clone, so changing the returned array does not affect the cached names.
     */
    public String[] getTurnWeightNames() {
        ensureAnalystInited();
        return org.apache.commons.lang3.ArrayUtils.clone(turnWeightNames);
    }

    public String[] getWeightNames() {
        ensureAnalystInited();
        return org.apache.commons.lang3.ArrayUtils.clone(weightNames);
    }

    /**
     * Holds new requests until refreshWorkspaceFinished calls continueRequest, so the two calls
     * must always be made as a pair.
     */
    @Override
    public void pauseForRefreshWorkspace() {
        requestLock.blockRequest();
    }

    @Override
    public void refreshWorkspaceFinished() {
        requestLock.continueRequest();
    }

    /**
     * Re-runs setProviderContext with the stored context, reloading from the workspace and
     * rebuilding the converter, builders and limiter.
     */
    @Override
    public void refreshWorkspace() {
        this.setProviderContext(providerContext);
    }

    /**
     * Returns whether the new model loaded. The new analyst is put into the field and the caller
     * builder before the old one is disposed, all under stateLock, so updates cannot reach a
     * half-swapped model. If init fails, the field and caller builder become null and the old
     * analyst is still disposed.
     */
    public boolean reloadModel() {
        requestLock.blockRequest();
        try {
            Object config = providerContext.getConfig(Object.class);
            if (!(config instanceof TransportationAnalystSetting)) {
                // Every analysis method wraps its work in requestArrive and requestFinished. Like
                // pauseForRefreshWorkspace, this waits for running requests and holds new ones
                // while the old analyst is replaced and disposed. The finally block must always
                // run, or held requests would wait forever.
                throw (new IllegalArgumentException(
                        resourceManager.getMessage(
                                "UGCTransportationAnalystProvider.setProviderContext.setting.illegal")));
            }
            // The setting is checked again on each reload, so changes made to the config object
            // since setup take effect.
            SettingChecked settingChecked = new ProviderSettingChecker(this)
                    .check((TransportationAnalystSetting) config);
            stateLock.lock();
            try {
                TransportationAnalyst tmpAnalyst = init(settingChecked);
                TransportationAnalyst oldAnslyst = this.analyst;
                this.analyst = tmpAnalyst;
                callerBuilder.setAnalyst(this.analyst);
                if (oldAnslyst != null) {
                    oldAnslyst.dispose();
                }
                return analyst != null;
            } finally {
                stateLock.unlock();
            }
        } finally {
            requestLock.continueRequest();
        }
    }

    /**
     * Requires checkAnalyst to be set already, which init does just before calling this. The
     * thread checks the network and turn datasets from that separate setting, and dispose joins
     * it.
     */
    void startNetworkDataCheck() {
        com.torrerio.analyst.networkanalyst.TransportationAnalystSetting setting = checkAnalyst.getAnalystSetting();
        networkCheckThread = new NetworkDataCheckThread(new TransportationNetworkDataChecker(checkAnalyst),
                setting.getNetworkDataset(), setting.getTurnDataset());
        networkCheckThread.start();
    }

    /**
     * Runs a one-off network check without loading a model: the throwaway provider is used only
     * for its license check, setting checker and conversion. It returns null when the setting
     * fails the check, and disposes the checker in every case.
     */
    public static TransportationCheckUtil.CheckNetworkResult check(TransportationAnalystSetting setting) {
        UGCTransportationAnalystProvider provider = new UGCTransportationAnalystProvider();
        SettingChecked settingChecked = new ProviderSettingChecker(provider).check(setting);
        if (settingChecked == null) {
            return null;
        }
        com.torrerio.analyst.networkanalyst.TransportationAnalystSetting analystSetting = provider
                .convertSetting(settingChecked);
        TransportationNetworkDataChecker analyst = null;
        try {
            TransportationAnalyst checkAnslyst = new TransportationAnalyst();
            checkAnslyst.setAnalystSetting(analystSetting);
            analyst = new TransportationNetworkDataChecker(checkAnslyst);
            return new TransportationCheckUtil(analyst, analystSetting.getNetworkDataset(),
                    analystSetting.getTurnDataset()).checkNetwork();
        } finally {
            if (analyst != null) {
                analyst.dispose();
            }
        }
    }

    /**
     * Each facility call repeats the license check, requires a non-null parameter and a loaded
     * facility model, and replaces null or empty source IDs with the cached default source nodes.
     */
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID,
                                                                    FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            // An empty array from a failed default-node query is passed on as is, so the engine
            // then runs with no source nodes.
            int[] facilities = getDefaultNodeIDs(sourceNodeIDs);
            FacilityAnalystResult result = facilityAnalyst.findCriticalFacilitiesUpFromEdge(facilities, edgeID,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }

    }

    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] sourceNodeIDs, int edgeID,
                                                                      FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            int[] facilities = getDefaultNodeIDs(sourceNodeIDs);
            FacilityAnalystResult result = facilityAnalyst.findCriticalFacilitiesDownFromEdge(facilities,
                    edgeID, parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID,
                                                                    FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            int[] facilities = getDefaultNodeIDs(sourceNodeIDs);
            FacilityAnalystResult result = facilityAnalyst.findCriticalFacilitiesUpFromNode(facilities, nodeID,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID,
                                                                      FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            int[] facilities = getDefaultNodeIDs(sourceNodeIDs);
            FacilityAnalystResult result = facilityAnalyst.findCriticalFacilitiesDownFromNode(facilities,
                    nodeID, parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Burst analysis from a node; empty source IDs fall back to the default nodes, and features
     * are attached only on request.
     */
    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            int[] nodes = getDefaultNodeIDs(sourceNodeIDs);
            com.torrerio.analyst.networkanalyst.BurstAnalyseResult analyseResult = facilityAnalyst.burstAnalyseFromNode(
                    nodes, nodeID, parameter.isUncertainDirectionValid);
            return toBurstResult(analyseResult, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            int[] nodes = getDefaultNodeIDs(sourceNodeIDs);
            com.torrerio.analyst.networkanalyst.BurstAnalyseResult analyseResult = facilityAnalyst.burstAnalyseFromEdge(
                    nodes, edgeID, parameter.isUncertainDirectionValid);
            return toBurstResult(analyseResult, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Unlike toFacilityResult, a null engine result gives null here instead of an empty object.
     * The ID arrays are assigned from the engine result without copying them.
     */
    BurstAnalyseResult toBurstResult(com.torrerio.analyst.networkanalyst.BurstAnalyseResult analyseResult,
                                     boolean returnFeatures) {
        if (analyseResult == null) {
            return null;
        }
        BurstAnalyseResult result = new BurstAnalyseResult();
        result.criticalNodes = analyseResult.getCriticalNodes();
        result.edges = analyseResult.getEdges();
        result.normalNodes = analyseResult.getNormalNodes();
        if (returnFeatures) {
            attachBurstFeatures(result);
        }
        return result;
    }

    /**
     * Queries edges, critical nodes and normal nodes separately. Unmatched IDs leave null slots in
     * the matching feature arrays.
     */
    private void attachBurstFeatures(BurstAnalyseResult result) {
        if (result.edges != null) {
            Map<Integer, Feature> edgeFeatures = queryFeaturesByIDs(result.edges, GeometryType.LINE);
            result.edgesFeatures = new Feature[result.edges.length];
            for (int i = 0; i < result.edges.length; i++) {
                // The loop is bounded by the ID array, not by the size of the query map. An ID of
                // 0 is treated as having no feature.
                if (result.edges[i] != 0) {
                    result.edgesFeatures[i] = edgeFeatures.get(result.edges[i]);
                }
            }
        }
        if (result.criticalNodes != null) {
            Map<Integer, Feature> edgeFeatures = queryFeaturesByIDs(result.criticalNodes, GeometryType.POINT);
            result.criticalNodesFeatures = new Feature[result.criticalNodes.length];
            for (int i = 0; i < result.criticalNodes.length; i++) {
                if (result.criticalNodes[i] != 0) {
                    result.criticalNodesFeatures[i] = edgeFeatures.get(result.criticalNodes[i]);
                }
            }
        }
        if (result.normalNodes != null) {
            Map<Integer, Feature> edgeFeatures = queryFeaturesByIDs(result.normalNodes, GeometryType.POINT);
            result.normalNodesFeatures = new Feature[result.normalNodes.length];
            for (int i = 0; i < result.normalNodes.length; i++) {
                if (result.normalNodes[i] != 0) {
                    result.normalNodesFeatures[i] = edgeFeatures.get(result.normalNodes[i]);
                }
            }
        }
    }

    /**
     * The connected flag chooses between connected and unconnected edges. Only edges is filled and
     * nodes stays null, so feature lookup queries edges only.
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean returnFeatures, boolean connected) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalyst2DResult result = new FacilityAnalyst2DResult();
            if (connected) {
                int[] connectedEdgesFromEdges = facilityAnalyst.findConnectedEdgesFromEdges(edgeIDs);
                result.edges = connectedEdgesFromEdges;
                if (returnFeatures) {
                    attachFacilityFeatures(result);
                }
                return result;
            }
            int[] connectedEdgesFromEdges = facilityAnalyst.findUnconnectedEdgesFromEdges(edgeIDs);
            result.edges = connectedEdgesFromEdges;
            if (returnFeatures) {
                attachFacilityFeatures(result);
            }
            return result;
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Looks up features for whichever of edges and nodes are non-null; ID 0 and unmatched IDs
     * leave null slots.
     */
    private void attachFacilityFeatures(FacilityAnalyst2DResult result) {
        if (result.edges != null) {
            Map<Integer, Feature> edgeFeatures = queryFeaturesByIDs(result.edges, GeometryType.LINE);
            result.edgesFeatures = new Feature[result.edges.length];
            for (int i = 0; i < result.edges.length; i++) {
                if (result.edges[i] != 0) {
                    result.edgesFeatures[i] = edgeFeatures.get(result.edges[i]);
                }
            }
        }
        if (result.nodes != null) {
            Map<Integer, Feature> edgeFeatures = queryFeaturesByIDs(result.nodes, GeometryType.POINT);
            result.nodesFeatures = new Feature[result.nodes.length];
            for (int i = 0; i < result.nodes.length; i++) {
                if (result.nodes[i] != 0) {
                    result.nodesFeatures[i] = edgeFeatures.get(result.nodes[i]);
                }
            }
        }
    }

    /**
     * Node-input counterpart of findConnectedEdgesFromEdges; the result still holds edges only.
     */
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean returnFeatures, boolean connected) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalyst2DResult result = new FacilityAnalyst2DResult();
            if (connected) {
                int[] connectedEdgesFromEdges = facilityAnalyst.findConnectedEdgesFromNodes(nodeIDs);
                result.edges = connectedEdgesFromEdges;
                if (returnFeatures) {
                    attachFacilityFeatures(result);
                }
                return result;
            }
            int[] connectedEdgesFromEdges = facilityAnalyst.findUnconnectedEdgesFromNodes(nodeIDs);
            result.edges = connectedEdgesFromEdges;
            if (returnFeatures) {
                attachFacilityFeatures(result);
            }
            return result;
        } finally {
            requestLock.requestFinished();
        }

    }

    /**
     * Tracing takes a start ID, the parameter's weight name and the uncertain-direction flag, with
     * no source nodes; toFacilityResult then copies cost, edges and nodes.
     */
    public FacilityAnalyst2DResult traceDownFromNode(int nodeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalystResult result = facilityAnalyst.traceDownFromNode(nodeID, parameter.weightName,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public FacilityAnalyst2DResult traceUpFromNode(int nodeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalystResult result = facilityAnalyst.traceUpFromNode(nodeID, parameter.weightName,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public FacilityAnalyst2DResult traceDownFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalystResult result = facilityAnalyst.traceDownFromEdge(edgeID, parameter.weightName,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    public FacilityAnalyst2DResult traceUpFromEdge(int edgeID, FacilityAnalystParameter parameter) {
        checkLicense();
        try {
            requestLock.requestArrive();
            ensureFacilityAnalystInited();
            FacilityAnalystResult result = facilityAnalyst.traceUpFromEdge(edgeID, parameter.weightName,
                    parameter.isUncertainDirectionValid);
            return toFacilityResult(result, parameter.returnFeatures);
        } finally {
            requestLock.requestFinished();
        }
    }

    /**
     * Non-empty input is returned as it is, then a non-empty cache, and only then a query. With a
     * filter field such as "IsSource" the filter is "IsSource=1"; without one a fixed SMID filter
     * is used. Only the node ID column is read, without geometry. Any exception is logged and
     * gives an uncached empty array, so the next call queries again.
     */
    private int[] getDefaultNodeIDs(int[] nodeIDs) {
        if (!ArrayUtils.isEmpty(nodeIDs)) {
            return nodeIDs;
        }
        if (!ArrayUtils.isEmpty(defaultNodeIDs)) {
            return defaultNodeIDs;
        }
        try {
            QueryParameter parameter = new QueryParameter();
            String filter = null;
            if (StringUtils.isEmpty(setting.nodeIDFilterField)) {
                filter = "SMID!=-99999999";
            } else {
                filter = setting.nodeIDFilterField + "=1";
            }
            parameter.setAttributeFilter(filter);
            parameter.setCursorType(CursorType.STATIC);
            parameter.setHasGeometry(false);
            parameter.setResultFields(new String[]{setting.nodeIDField});
            Recordset records = networkDataset.getChildDataset().query(parameter);
            List<Feature> query = QueryHelper.getFeatures(records, 0, records.getRecordCount(),
                    parameter.getResultFields(), true,
                    true, Integer.MAX_VALUE);
            int[] result = new int[query.size()];
            for (int i = 0; i < query.size(); i++) {
                result[i] = Integer.valueOf(query.get(i).fieldValues[0]);
            }
            // Callers receive this same cached array instance, so changing its contents would
            // change the defaults for later requests.
            defaultNodeIDs = result;
            return result;
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
            return new int[0];
        }
    }

    /**
     * A null engine result gives an empty result object with no arrays set, rather than null.
     */
    private FacilityAnalyst2DResult toFacilityResult(FacilityAnalystResult result, boolean returnFeatures) {
        FacilityAnalyst2DResult tmpResult = new FacilityAnalyst2DResult();
        if (result == null) {
            return tmpResult;
        }
        tmpResult.cost = result.getCost();
        tmpResult.edges = result.getEdges();
        tmpResult.nodes = result.getNodes();
        if (returnFeatures) {
            attachFacilityFeatures(tmpResult);
        }
        return tmpResult;
    }

}
