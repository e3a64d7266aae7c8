/*
 * Routes transportation network analyses to the provider that serves a named network dataset.
 * setComponentContext must run first: it keeps only TransportationAnalystProvider instances,
 * indexes them by network data name, records the distinct names in provider order, and marks the
 * component available if at least one name exists. Each analysis method resolves its provider
 * through findProvider, which refuses every call while unavailable, and forwards the remaining
 * arguments unchanged. dispose walks the same index to release providers that support it. Log text
 * comes from enum keys resolved by a default-locale message conveyor and from key names looked up
 * in a resource manager.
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
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.components.spi.TransportationAnalystProvider;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * TransportationAnalyst 组件实现类。
 * <p>
 * 组件的入口点。
 * </p>
 */
@Component(providerTypes = TransportationAnalystProvider.class, optional = false, nameMapping = NetworkDatasetNameMapping.class, type = "TransportationAnalyst")
public class TransportationAnalystImpl implements ComponentContextAware, TransportationAnalyst, Disposable {

    /**
     * Keyed by network data name; it holds only the first provider seen for each non-null name,
     * and it is the set that dispose works on.
     */
    private Map<String, TransportationAnalystProvider> providersByNetworkName = new HashMap<String, TransportationAnalystProvider>();
    /**
     * Only setComponentContext sets this to true, once it finds a usable network name; while
     * false, findProvider throws IllegalStateException.
     */
    private boolean available = false;
    /**
     * Distinct network data names in provider order; null until setComponentContext reaches the
     * name scan.
     */
    private String[] networkDataNames;
    private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.components.TransportationAnalystImplResource");
    /**
     * Resolves the enum keys given to the logger, using the JVM default locale at construction
     * time.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private LocLogger logger = loggerFactory.getLocLogger(this.getClass());
    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context is logged and ignored, so the component stays unavailable unless an
        // earlier call made it available.
        if (null == componentContext) {
            logger.error(messageKey(TransportationAnalystImplResource.NULL_COMPONENT_CONTEXT));
            return;
        }

        this.componentContext = componentContext;
        // All providers are requested as Object and filtered here, so each entry that is not a
        // TransportationAnalystProvider gets its own warning.
        List<Object> candidates = componentContext.getProviders(Object.class);
        if (null == candidates) {
            logger.error(messageKey(TransportationAnalystImplResource.NULL_PROVIDER_LIST));
            return;
        }
        List<TransportationAnalystProvider> providers = new ArrayList<TransportationAnalystProvider>();
        for (Object candidate : candidates) {
            if (candidate instanceof TransportationAnalystProvider) {
                providers.add((TransportationAnalystProvider) candidate);
            } else {
                logger.warn(messageKey(TransportationAnalystImplResource.INVALID_PROVIDER_FOUND));
            }
        }
        // With no matching provider the method returns before the name scan, so available and
        // networkDataNames keep their earlier values.
        if (providers.size() == 0) {
            logger.error(resourceManager.getMessage(TransportationAnalystImplResource.NO_VALID_PROVIDER_FOUND.name()));
            return;
        }

        List<String> netDataNames = new ArrayList<String>();
        for (TransportationAnalystProvider provider : providers) {
            String netDataName = provider.getNetworkDataName();
            if (null == netDataName) {
                logger.warn(resourceManager.getMessage(TransportationAnalystImplResource.NULL_NETWORK_DATA_NAME.name()));
                continue;
            }
            // For a duplicate name the first provider wins. If providers A and B both report
            // "roads", A stays mapped and a warning is logged with "roads"; B is never indexed or
            // disposed.
            if (!netDataNames.contains(netDataName)) {
                netDataNames.add(netDataName);
                providersByNetworkName.put(netDataName, provider);
            } else {
                logger.warn(
                        resourceManager.getMessage(TransportationAnalystImplResource.SAME_NETWORK_DATA_NAME.name()),
                        netDataName);
            }
        }
        // Example: providers named "roads", null and "roads" give networkDataNames {"roads"} and
        // available true; if every name is null, the array is empty and available is false.
        if (netDataNames.size() == 0) {
            this.networkDataNames = new String[] {};
            this.available = false;
        } else {
            this.available = true;
            this.networkDataNames = new String[netDataNames.size()];
            netDataNames.toArray(this.networkDataNames);
        }
    }

    /**
     * Returns the key unchanged, so the logger gets the enum itself and resolves its text through
     * messageConveyor.
     */
    private TransportationAnalystImplResource messageKey(TransportationAnalystImplResource key) {
        return key;
    }

    @Override
    public void dispose() {
        // Only providers in the index are visited, so providers skipped for a null or duplicate
        // name are not disposed here.
        for (Map.Entry<String, TransportationAnalystProvider> entry : providersByNetworkName.entrySet()) {
            TransportationAnalystProvider provider = entry.getValue();
            String netDataName = provider.getNetworkDataName();
            if (provider instanceof Disposable) {
                Disposable disposable = (Disposable) provider;
                // A failing provider is logged with its name and the exception message, and the
                // loop goes on to the next, so one failure does not stop the rest. The success
                // message is logged only when dispose returns normally.
                try {
                    disposable.dispose();
                } catch (Exception e) {
                    logger.warn(messageKey(TransportationAnalystImplResource.DISPOSE_PROVIDER_EXCEPTION), netDataName,
                            Tool.getExceptionMsg("", e));
                    continue;
                }
                logger.debug(resourceManager.getMessage(
                        TransportationAnalystImplResource.DISPOSE_PROVIDER_SUCCESS.name(), netDataName));
            } else {
                logger.debug(
                        resourceManager.getMessage(TransportationAnalystImplResource.DISPOSE_UNSUPPORTED.name(),
                                netDataName));
            }
        }
    }

    /**
     * Throws IllegalStateException with no message until setComponentContext has found a usable
     * name. With a context present, the lookup goes to the context with a single
     * NetworkDatasetNameSelector for the requested name. A null result becomes an
     * IllegalArgumentException naming the missing dataset.
     */
    private TransportationAnalystProvider findProvider(String netDataName) {
        if (!this.available) {
            throw new IllegalStateException();
        }
        TransportationAnalystProvider provider = null;
        if (componentContext != null) {
            NetworkDatasetNameSelector selector = new NetworkDatasetNameSelector(netDataName);
            List<ProviderSelector> selectors = new ArrayList<ProviderSelector>();
            selectors.add(selector);
            provider = componentContext.getProvider(TransportationAnalystProvider.class, selectors);
        } else {
            provider = this.providersByNetworkName.get(netDataName);
        }

        if (provider == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    TransportationAnalystImplResource.NOEXIST_NETWORK_DATA_NAME.name(), netDataName));
        }
        return provider;
    }

    @Override
    public double[][] computeWeightMatrix(int[] nodeIds, String netDataName, TransportationAnalystParameter parameter) {
        // Each analysis method below follows this pattern. It resolves the provider first, so an
        // unknown name or an unavailable component fails before any analysis work. It then passes
        // the other arguments on unchecked, dropping only netDataName.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.computeWeightMatrix(nodeIds, parameter);
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] points, String netDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.computeWeightMatrix(points, parameter);
    }

    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] eventNodeIds, int facilityNodeId, int centerCount,
            boolean isAnalyzeById, double maxWeight, String netDataName, TransportationAnalystParameter parameter) {
        // centerCount, maxWeight and isAnalyzeById are not range-checked here and go to the
        // provider as given.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findClosestFacility(eventNodeIds, facilityNodeId, centerCount, isAnalyzeById, maxWeight,
                parameter);
    }

    @Override
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] eventPoints, Point2D facilityPoint,
            int centerCount, boolean isAnalyzeById, double maxWeight, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findClosestFacility(eventPoints, facilityPoint, centerCount, isAnalyzeById, maxWeight,
                parameter);
    }

    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter locationParams, String netDataName) {
        // locationParams is not checked for null here.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findLocation(locationParams);
    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] startNodeIds, int[] endNodeIds, boolean itemIsOne, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findMTSPPath(startNodeIds, endNodeIds, itemIsOne, parameter);
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] startPoints, Point2D[] endPoints, boolean itemIsOne,
            String netDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findMTSPPath(startPoints, endPoints, itemIsOne, parameter);
    }

    @Override
    public Paths findPath(int[] nodeIds, boolean isAnalyzeById, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findPath(nodeIds, isAnalyzeById, parameter);
    }

    @Override
    public Paths findPath(Point2D[] pntNodes, boolean hasLeastEdgeCount, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findPath(pntNodes, hasLeastEdgeCount, parameter);
    }

    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] sourceIds, double[] weightDatas, boolean isAnalyzeById,
            boolean isFromCenter, String netDataName, TransportationAnalystParameter parameter) {
        // weightDatas is forwarded as given; its length is not compared with the source IDs here.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findServiceArea(sourceIds, weightDatas, isAnalyzeById, isFromCenter, parameter);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] sourcePoints, double[] weightDatas,
            boolean isAnalyzeById, boolean isFromCenter, String netDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findServiceArea(sourcePoints, weightDatas, isAnalyzeById, isFromCenter, parameter);
    }

    @Override
    public TSPPaths findTSPPath(int[] eventNodeIds, boolean hasLeastEdgeCount, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findTSPPath(eventNodeIds, hasLeastEdgeCount, parameter);
    }

    @Override
    public TSPPaths findTSPPath(Point2D[] pntEventIds, boolean hasLeastEdgeCount, String netDataName,
            TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.findTSPPath(pntEventIds, hasLeastEdgeCount, parameter);
    }

    @Override
    public PrjCoordSys getNetworkDataPrj(String netDataName) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        // Wraps the provider's coordinate system in a new PrjCoordSys built from it, instead of
        // returning the provider's own object.
        return new PrjCoordSys(provider.getPrjCoordSys());
    }

    @Override
    public String[] getNetworkDataNames() {
        // Before setComponentContext, or when no names were found, callers get a new empty array
        // instead of null.
        if (null == networkDataNames || networkDataNames.length == 0) {
            return new String[] {};
        }
        // Returns a copy, so callers cannot change the stored names.
        return Arrays.copyOf(networkDataNames, networkDataNames.length);
    }

    @Override
    public double updateEdgeWeight(String netDataName, int edgeId, int geoID, int FNodeId, String activeWeight,
            double weight) {
        // The network name is used up here. The provider gets only the edge, geometry and node IDs
        // plus the weight field name and value, and its return value is passed back as is.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.updateEdgeWeight(edgeId, geoID, FNodeId, activeWeight, weight);
    }

    @Override
    public double updateTurnNodeWeight(String netDataName, int nodeID, int preEdgeID, int nextEdgeID,
            String activeWeight, double value) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.updateTurnNodeWeight(nodeID, preEdgeID, nextEdgeID, activeWeight, value);
    }

    @Override
    public String[] getTurnWeightNames(String netDataName) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.getTurnWeightNames();
    }

    @Override
    public String[] getWeightNames(String netDataName) {
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.getWeightNames();
    }

    @Override
    public boolean reloadModel(String netDataName) {
        // The reload goes to the one provider for this name; the index and name list are not
        // rebuilt here.
        TransportationAnalystProvider provider = findProvider(netDataName);
        return provider.reloadModel();
    }

}
