/*
 * Forwards transportation network analyses (paths, TSP and MTSP routes, closest facilities,
 * service areas, location, weight matrices and weight updates) to a provider chosen by network
 * dataset name. setComponentContext filters the context's providers down to
 * TransportationAnalystProvider instances, keys them by network data name keeping the first one
 * per name, and sets hasValidProvider and networkDataNames. getProvider refuses every call until
 * that setup found a usable provider, then resolves the name through a selector on the context, or
 * through the map when no context is stored. dispose releases each mapped provider that implements
 * Disposable.
 */
package com.torrerio.services.components.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.LocationAnalystParameter;
import com.torrerio.services.components.commontypes.LocationAnalystResult;
import com.torrerio.services.components.commontypes.MTSPPaths;
import com.torrerio.services.components.commontypes.Paths;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.ServiceAreaResults;
import com.torrerio.services.components.commontypes.TSPPaths;
import com.torrerio.services.components.commontypes.TransportationAnalystParameter;
import com.torrerio.services.components.resource.TransportationAnalystImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * TransportationAnalyst 的默认实现类。
 * 通过对 TransportationAnalystProvider 进行布置与管理，向上层业务提供 TransportationAnalyst 服务。
 * 
 */
@Component(providerTypes = TransportationAnalystProvider.class, optional = false, nameMapping = NetworkDatasetNameMapping.class, type = "TransportationAnalyst")
public class TransportationAnalystImpl implements ComponentContextAware, TransportationAnalyst, Disposable {
    /**
     * Maps each network data name to the first provider that reported it; filled in
     * setComponentContext and walked by dispose.
     */
    private Map<String, TransportationAnalystProvider> providers = new HashMap<String, TransportationAnalystProvider>();
    /**
     * Becomes true only when setComponentContext keeps at least one provider with a non-null name;
     * getProvider checks it before any lookup.
     */
    private boolean hasValidProvider = false;
    /**
     * Names in the order their providers were first kept; getNetworkDataNames hands out copies of
     * this array.
     */
    private String[] networkDataNames;

    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.TransportationAnalystImplResource");
    /**
     * The logger resolves enum message keys through this default-locale conveyor, while
     * resourceManager formats the other messages into strings before logging.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = loggerFactory.getLocLogger(this.getClass());

    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext context) {
        // Nothing is stored for a null context, so hasValidProvider stays false and every analysis
        // call throws IllegalStateException.
        if (context == null) {
            logger.error(resolveResource(TransportationAnalystImplResource.NULL_COMPONENT_CONTEXT));
            return;
        }

        this.componentContext = context;

        // Requests providers of any type and filters them by instanceof below, logging a warning
        // for each object that is not a TransportationAnalystProvider.
        List<?> providerCandidates = context.getProviders(Object.class);
        // componentContext is already stored at this point, but hasValidProvider and the name
        // array keep whatever values they had before.
        if (providerCandidates == null) {
            logger.error(resolveResource(TransportationAnalystImplResource.NULL_PROVIDER_LIST));
            return;
        }

        List<TransportationAnalystProvider> validProviders = new ArrayList<>();
        for (Object candidate : providerCandidates) {
            if (candidate instanceof TransportationAnalystProvider) {
                TransportationAnalystProvider provider = (TransportationAnalystProvider) candidate;
                validProviders.add(provider);
            } else {
                logger.warn(TransportationAnalystImplResource.INVALID_PROVIDER_FOUND);
            }
        }

        // Returns before touching the map or the name array, so on a first call hasValidProvider
        // remains false.
        if (validProviders.size() == 0) {
            logger.error(resourceManager.getMessage(TransportationAnalystImplResource.NO_VALID_PROVIDER_FOUND.name()));
            return;
        }

        List<String> networkDataNameList = new ArrayList<>();
        for (TransportationAnalystProvider provider : validProviders) {
            String networkDataName = provider.getNetworkDataName();
            // A provider without a network data name can never be looked up by name, so it is
            // skipped with a warning.
            if (networkDataName == null) {
                logger.warn(resourceManager.getMessage(TransportationAnalystImplResource.NULL_NETWORK_DATA_NAME.name()));
                continue;
            }

            // The first provider per name wins. Example: providers A and B both report "roads" and
            // C reports "rail": the list becomes ["roads", "rail"], the map holds roads to A and
            // rail to C, and B is logged as a duplicate and dropped.
            if (!networkDataNameList.contains(networkDataName)) {
                networkDataNameList.add(networkDataName);
                providers.put(networkDataName, provider);
            } else {
                logger.warn(resourceManager.getMessage(TransportationAnalystImplResource.SAME_NETWORK_DATA_NAME.name()), networkDataName);
            }
        }

        // Reached when every valid provider had a null name: the array is set to empty and lookups
        // stay blocked.
        if (networkDataNameList.size() == 0) {
            networkDataNames = new String[0];
            hasValidProvider = false;
        } else {
            hasValidProvider = true;
            networkDataNames = new String[networkDataNameList.size()];
            networkDataNameList.toArray(networkDataNames);
        }
    }

    /**
     * Returns the key unchanged; the logger then turns the enum key into localized text through
     * its message conveyor.
     */
    private TransportationAnalystImplResource resolveResource(TransportationAnalystImplResource key) {
        return key;
    }

    @Override
    public void dispose() {
        // One provider failing to dispose is logged and skipped so the rest are still disposed;
        // the map itself is not cleared afterwards.
        Iterator<Map.Entry<String, TransportationAnalystProvider>> iter = providers.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, TransportationAnalystProvider> entry = iter.next();
            TransportationAnalystProvider provider = entry.getValue();
            // Read only to name the provider in the log messages below.
            String networkDataName = provider.getNetworkDataName();
            if (provider instanceof Disposable) {
                Disposable disposable = (Disposable) provider;
                try {
                    disposable.dispose();
                } catch (Exception e) {
                    logger.warn(resolveResource(TransportationAnalystImplResource.DISPOSE_PROVIDER_EXCEPTION),
                            networkDataName, Tool.getExceptionMsg("", e));
                    // Skips the success debug message for a provider whose dispose threw.
                    continue;
                }
                logger.debug(resourceManager.getMessage(TransportationAnalystImplResource.DISPOSE_PROVIDER_SUCCESS.name(), networkDataName));
            } else {
                logger.debug(resourceManager.getMessage(TransportationAnalystImplResource.DISPOSE_UNSUPPORTED.name(), networkDataName));
            }
        }
    }

    private TransportationAnalystProvider getProvider(String networkDataName) {
        if (!hasValidProvider) {
            // Thrown without a message whenever setComponentContext has not kept at least one
            // named provider.
            throw new IllegalStateException();
        }
        TransportationAnalystProvider provider = null;
        if (componentContext != null) {
            // The context chooses the provider through this selector over the requested name; the
            // raw list is passed as the selectors argument.
            NetworkDatasetNameSelector s = new NetworkDatasetNameSelector(networkDataName);
            List selectors = new ArrayList<>();
            selectors.add(s);
            provider = componentContext.getProvider(TransportationAnalystProvider.class, selectors);
        } else {
            // Used only when no context is stored; a plain map lookup by name, so a null or
            // unknown name yields null here.
            provider = providers.get(networkDataName);
        }
        // Both lookup paths end here, so an unknown name always surfaces as
        // IllegalArgumentException carrying the requested name.
        if (provider == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(TransportationAnalystImplResource.NOEXIST_NETWORK_DATA_NAME.name(),
                    networkDataName));
        }
        return provider;
    }

    @Override
    public double[][] computeWeightMatrix(int[] nodeIDs, String networkDataName, TransportationAnalystParameter parameter) {
        // Every analysis method below follows this pattern: resolve the provider from
        // networkDataName, which may throw, then forward the other arguments unchanged and return
        // the provider's result.
        return getProvider(networkDataName).computeWeightMatrix(nodeIDs, parameter);
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] points, String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).computeWeightMatrix(points, parameter);
    }

    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] eventNodeIDs, int facilityNodeID, int k, boolean isAnalyzeById,
            double maxWeight, String networkDataName, TransportationAnalystParameter parameter) {
        // k, isAnalyzeById and maxWeight are not checked or adjusted here; their meaning is left
        // to the provider.
        return getProvider(networkDataName).findClosestFacility(eventNodeIDs, facilityNodeID, k, isAnalyzeById, maxWeight, parameter);
    }

    @Override
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] eventPoints, Point2D facilityPoint, int k,
                                                             boolean isAnalyzeById, double maxWeight, String networkDataName,
                                                             TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findClosestFacility(eventPoints, facilityPoint, k, isAnalyzeById, maxWeight, parameter);
    }

    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter, String networkDataName) {
        return getProvider(networkDataName).findLocation(parameter);
    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] startNodeIDs, int[] endNodeIDs, boolean hasLeastTotalWeight,
                                           String networkDataName, TransportationAnalystParameter parameter) {
        // The networkDataName argument is consumed here and not passed on; the provider receives
        // only the node arrays, the flag and the parameter.
        return getProvider(networkDataName).findMTSPPath(startNodeIDs, endNodeIDs, hasLeastTotalWeight, parameter);
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] startPoints, Point2D[] endPoints, boolean hasLeastTotalWeight,
                                           String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findMTSPPath(startPoints, endPoints, hasLeastTotalWeight, parameter);
    }

    @Override
    public Paths findPath(int[] nodeIDs, boolean isAnalyzeById, String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findPath(nodeIDs, isAnalyzeById, parameter);
    }

    @Override
    public Paths findPath(Point2D[] nodes, boolean isAnalyzeById, String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findPath(nodes, isAnalyzeById, parameter);
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] centerNodeIDs, double[] weight, boolean hasLeastEdgeCount, boolean isAnalyzeById,
                                                       String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findServiceArea(centerNodeIDs, weight, hasLeastEdgeCount, isAnalyzeById, parameter);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weight, boolean hasLeastEdgeCount, boolean isAnalyzeById,
                                                       String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findServiceArea(centerPoints, weight, hasLeastEdgeCount, isAnalyzeById, parameter);
    }

    @Override
    public TSPPaths findTSPPath(int[] nodeIDs, boolean isAnalyzeById, String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findTSPPath(nodeIDs, isAnalyzeById, parameter);
    }

    @Override
    public TSPPaths findTSPPath(Point2D[] nodes, boolean isAnalyzeById, String networkDataName, TransportationAnalystParameter parameter) {
        return getProvider(networkDataName).findTSPPath(nodes, isAnalyzeById, parameter);
    }

    @Override
    public PrjCoordSys getNetworkDataPrj(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // Wraps the provider's coordinate system in a new PrjCoordSys built through its
        // constructor instead of returning the provider's object.
        return new PrjCoordSys(provider.getPrjCoordSys());
    }

    @Override
    public String[] getNetworkDataNames() {
        // Works even before setComponentContext has run: a null or empty array yields a new empty
        // array, otherwise a copy, so callers cannot change the stored names.
        if (networkDataNames == null || networkDataNames.length == 0) {
            return new String[0];
        }
        return Arrays.copyOf(networkDataNames, networkDataNames.length);
    }

    @Override
    public double updateEdgeWeight(String networkDataName, int edgeID, int fromNodeID, int toNodeID, String weightFieldName,
                                   double barrierWeight) {
        // Returns the double that the provider returns for the edge update; the result is not
        // interpreted here.
        return getProvider(networkDataName).updateEdgeWeight(edgeID, fromNodeID, toNodeID, weightFieldName, barrierWeight);
    }

    @Override
    public double updateTurnNodeWeight(String networkDataName, int nodeID, int firstEdgeID, int secondEdgeID,
                                       String weightName, double barrierWeight) {
        return getProvider(networkDataName).updateTurnNodeWeight(nodeID, firstEdgeID, secondEdgeID, weightName, barrierWeight);
    }

    @Override
    public String[] getTurnWeightNames(String networkDataName) {
        return getProvider(networkDataName).getTurnWeightNames();
    }

    @Override
    public String[] getWeightNames(String networkDataName) {
        return getProvider(networkDataName).getWeightNames();
    }

    @Override
    public boolean reloadModel(String networkDataName) {
        // The boolean result comes from the provider as is; the map and name list kept here are
        // not refreshed by a reload.
        return getProvider(networkDataName).reloadModel();
    }
}
