/*
 * Assembles analysis callers: each newXxx method creates a concrete caller, gives it the request
 * parameter and the current analyst through configureCaller, applies options specific to that
 * operation, then wraps it in LimitConcurrentWrapper together with the shared limiter. The limiter
 * and analyst are read when a caller is built, so both setters must run before the first newXxx
 * call; a caller built earlier keeps the analyst it was given even if setAnalyst later installs
 * another.
 */
package com.torrerio.services.providers;

import com.torrerio.analyst.networkanalyst.LocationAnalystParameter;
import com.torrerio.analyst.networkanalyst.LocationAnalystResult;
import com.torrerio.analyst.networkanalyst.ServiceAreaResult;
import com.torrerio.analyst.networkanalyst.TransportationAnalyst;
import com.torrerio.analyst.networkanalyst.TransportationAnalystParameter;
import com.torrerio.analyst.networkanalyst.TransportationAnalystResult;
import com.torrerio.data.Point2D;
import com.torrerio.data.Point2Ds;

/**
 * <p>
 * 引擎分析调用器构建器.
 */
class TransportationAnalystCallerBuilder {

    /**
     * Shared by every wrapper this builder returns; unlike analyst it is not volatile, so a change
     * made on one thread has no visibility guarantee for others.
     */
    private ConcurrentCountLimiter limiter;
    /**
     * volatile so a replacement analyst set on one thread is seen by the next caller built on
     * another.
     */
    private volatile TransportationAnalyst analyst;

    void setLimiter(ConcurrentCountLimiter limiter) {
        this.limiter = limiter;
    }

    void setAnalyst(TransportationAnalyst analyst) {
        this.analyst = analyst;
    }

    /**
     * Only builds and configures; no analysis runs here.
     */
    TransportationAnalystCaller<TransportationAnalystResult> newPathCaller(TransportationAnalystParameter parameter, boolean multiPath) {
        PathCaller caller = new PathCaller();
        configureCaller(caller, parameter);
        caller.setShortestOnly(multiPath);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }

    TransportationAnalystCaller<double[][]> newComputeMatrixCaller(TransportationAnalystParameter parameter) {
        ComputeMatrixCaller caller = new ComputeMatrixCaller();
        configureCaller(caller, parameter);
        return new LimitConcurrentWrapper<double[][]>(caller, limiter);
    }

    /**
     * fromNodeId is autoboxed to fill the generic event slot of configureClosestFacility.
     */
    TransportationAnalystCaller<TransportationAnalystResult> newClosestFacilityByIdCaller(
        TransportationAnalystParameter parameter, int fromNodeId, int expectFacilityCount, boolean isFromEvent, double maxWeight) {
        ClosestFacilityByIdCaller caller = new ClosestFacilityByIdCaller();
        configureCaller(caller, parameter);
        configureClosestFacility(caller, fromNodeId, expectFacilityCount, isFromEvent, maxWeight);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }

    /**
     * T ties the event's type to the caller's type argument, so an event of the wrong type fails
     * to compile.
     */
    private <T> void configureClosestFacility(AbstractClosestFacility<T> caller, T event, int expectFacilityCount, boolean isFromEvent,
                                              double maxWeight) {
        caller.setEvent(event);
        caller.setExpectFacilityCount(expectFacilityCount);
        caller.setFromEvent(isFromEvent);
        caller.setMaxWeight(maxWeight);
    }

    /**
     * T links the parameter type to the caller's declared parameter type, which lets one helper
     * serve both TransportationAnalystParameter and LocationAnalystParameter callers; the analyst
     * is read from the volatile field at this moment.
     */
    private <T> void configureCaller(UGOParameterAwareCaller<?, T> caller, T parameter) {
        caller.setUgoParam(parameter);
        caller.setAnalyst(analyst);
    }

    /**
     * Same as the node-ID variant but starts from a point, which is passed on as the event.
     */
    TransportationAnalystCaller<TransportationAnalystResult> newClosestFacilityByPoint2DCaller(
        TransportationAnalystParameter parameter, Point2D fromPoint, int expectFacilityCount, boolean isFromEvent, double maxWeight) {
        ClosestFacilityByPoint2DCaller caller = new ClosestFacilityByPoint2DCaller();
        configureCaller(caller, parameter);
        configureClosestFacility(caller, fromPoint, expectFacilityCount, isFromEvent, maxWeight);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }

    /**
     * Takes a LocationAnalystParameter instead, with no further options.
     */
    TransportationAnalystCaller<LocationAnalystResult> newLocationAnalystCaller(LocationAnalystParameter parameter) {
        LocationAnalystCaller caller = new LocationAnalystCaller();
        configureCaller(caller, parameter);
        return new LimitConcurrentWrapper<LocationAnalystResult>(caller, limiter);
    }

    /**
     * Centers are given as network node IDs; the point-based variant below differs only in the
     * type of the centers.
     */
    TransportationAnalystCaller<TransportationAnalystResult> newMTSPPathByIdCaller(TransportationAnalystParameter parameter,
                                                                                   int[] centerNodeIDs, boolean hasLeastTotalCost) {
        MTSPPathByIdCaller caller = new MTSPPathByIdCaller();
        configureCaller(caller, parameter);
        caller.setCenters(centerNodeIDs);
        caller.setHasLeastTotalCost(hasLeastTotalCost);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }

    TransportationAnalystCaller<TransportationAnalystResult> newMTSPPathByPoint2DCaller(TransportationAnalystParameter parameter,
                                                                                        Point2Ds centers, boolean hasLeastTotalCost) {
        MTSPPathByPoint2DCaller caller = new MTSPPathByPoint2DCaller();
        configureCaller(caller, parameter);
        caller.setCenters(centers);
        caller.setHasLeastTotalCost(hasLeastTotalCost);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }

    TransportationAnalystCaller<ServiceAreaResult> newServiceAreaCaller(TransportationAnalystParameter parameter,
                                                                        double[] weights, boolean fromCenter, boolean isIgnore) {
        ServiceAreaCaller caller = new ServiceAreaCaller();
        configureCaller(caller, parameter);
        caller.setIgnoreTurnCost(isIgnore);
        caller.setFromCenter(fromCenter);
        caller.setWeights(weights);
        return new LimitConcurrentWrapper<ServiceAreaResult>(caller, limiter);
    }

    TransportationAnalystCaller<TransportationAnalystResult> newTSPPathCaller(TransportationAnalystParameter parameter, boolean isOpenTSP) {
        TSPPathCaller caller = new TSPPathCaller();
        configureCaller(caller, parameter);
        caller.setReturnToStart(isOpenTSP);
        return new LimitConcurrentWrapper<TransportationAnalystResult>(caller, limiter);
    }
}
