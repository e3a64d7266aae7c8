/*
 * Manages several transportation network providers, each keyed by the network dataset name it
 * reports, and sends each analysis call to the provider for the requested name.
 * setComponentContext builds the name array and providerMap, and sets hasProviders only when at
 * least one provider with a non-null name was registered. Until then every forwarding method fails
 * in getProvider with IllegalStateException. The analysis methods drop the networkDataName
 * argument, pass the rest to the chosen provider and return its result unchanged. dispose walks
 * providerMap and releases the registered providers that implement Disposable, logging each
 * outcome.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.TransportationAnalyst;
import com.torrerio.services.components.commontypes.BurstAnalyseResult;
import com.torrerio.services.components.commontypes.ClosestFacilityPaths;
import com.torrerio.services.components.commontypes.FacilityAnalyst2DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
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
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.cal10n.LocLogger;

/**
 * 该类是TransportationAnalyst的实现类。该类内部实现了多个TransportationAnalystProvider 的管理。 名称为 networkDataName 的TransportationAnalystProvider 对象用于处理与 networkDataName 关联的网络数据集相关的分析请求。
 */
@Component(providerTypes = {TransportationAnalystProvider.class}, optional = false, nameMapping = NetworkDatasetNameMapping.class, type = "TransportationAnalyst")
public class TransportationAnalystImpl implements ComponentContextAware, TransportationAnalyst, Disposable {

    // Maps each network data name to the first provider that reported it; it holds only providers
    // accepted by setComponentContext and is the set that dispose walks.
    private Map<String, TransportationAnalystProvider> providerMap = new HashMap<String, TransportationAnalystProvider>();

    // Becomes true only after setComponentContext registers at least one name; getProvider checks
    // it before any lookup.
    private boolean hasProviders = false;
    // Names in registration order; it stays null if setComponentContext returns early, and is
    // empty when every provider was skipped.
    private String[] networkDataNames;

    private static ResourceManager messages = new ResourceManager("com.torrerio.services.components.TransportationAnalystImplResource");
    private static LocLogger logger = LogUtil.getLocLogger(TransportationAnalystImpl.class, messages);

    private ComponentContext context = null;

    @Override
    public void setComponentContext(ComponentContext context) {
        // Returning here leaves context, providerMap and hasProviders untouched, so later analysis
        // calls throw IllegalStateException.
        if (context == null) {
            logger.error(resourceKey(TransportationAnalystImplResource.NULL_COMPONENT_CONTEXT));
            return;
        }
        this.context = context;
        // Asks for every provider as Object so that entries of other types can be found and
        // reported below.
        List<Object> objs = context.getProviders(Object.class);
        // context has already been stored at this point, but hasProviders stays false, so
        // getProvider still refuses every call.
        if (objs == null) {
            logger.error(resourceKey(TransportationAnalystImplResource.NULL_PROVIDER_LIST));
            return;
        }
        List<TransportationAnalystProvider> providerList = new ArrayList<TransportationAnalystProvider>();
        for (Object obj : objs) {
            if (obj instanceof TransportationAnalystProvider) {
                providerList.add((TransportationAnalystProvider) obj);
            } else {
                // The enum key is handed straight to the LocLogger, which turns it into localized
                // text itself.
                logger.warn(TransportationAnalystImplResource.INVALID_PROVIDER_FOUND);
            }
        }

        // Returning here leaves networkDataNames null; getNetworkDataNames treats that the same as
        // an empty array.
        if (providerList.size() == 0) {
            logger.error(messages.getMessage(TransportationAnalystImplResource.NO_VALID_PROVIDER_FOUND.name()));
            return;
        }

        List<String> nameList = new ArrayList<String>();
        // Example: providers reporting "roads", null, "roads" and "rail" give nameList ["roads",
        // "rail"], with the first and fourth providers in providerMap; the second and third are
        // only logged.
        for (TransportationAnalystProvider provider : providerList) {
            String name = provider.getNetworkDataName();
            if (name == null) {
                logger.warn(messages.getMessage(TransportationAnalystImplResource.NULL_NETWORK_DATA_NAME.name()));
                continue;
            }
            // When two providers report the same name the earlier one wins; the later one is
            // neither looked up through providerMap nor disposed by dispose.
            if (nameList.contains(name)) {
                logger.warn(messages.getMessage(TransportationAnalystImplResource.SAME_NETWORK_DATA_NAME.name()), name);
                continue;
            }
            nameList.add(name);
            providerMap.put(name, provider);
        }

        // After the checks above, nameList can only be empty here if every provider reported a
        // null name.
        if (nameList.size() == 0) {
            // no valid provider
            networkDataNames = new String[0];
            hasProviders = false;
        } else {
            hasProviders = true;
            networkDataNames = new String[nameList.size()];
            nameList.toArray(networkDataNames);
        }
    }

    // Returns its argument unchanged; passing the enum lets the LocLogger localize it, while other
    // call sites turn the key into a String through messages.getMessage(key.name()).
    private TransportationAnalystImplResource resourceKey(TransportationAnalystImplResource key) {
        return key;
    }

    @Override
    public void dispose() {
        // Only providers registered in providerMap are visited; those skipped in
        // setComponentContext are not disposed here.
        Set<Map.Entry<String, TransportationAnalystProvider>> entrySet = providerMap.entrySet();
        for (Map.Entry<String, TransportationAnalystProvider> entry : entrySet) {
            TransportationAnalystProvider provider = entry.getValue();
            String name = provider.getNetworkDataName();
            if (provider instanceof Disposable) {
                Disposable obj = (Disposable) provider;
                // A failure in one provider is logged with its name and the exception text, and
                // continue skips the success message, so the remaining providers are still
                // disposed.
                try {
                    obj.dispose();
                } catch (Exception e) {
                    logger.warn(resourceKey(TransportationAnalystImplResource.DISPOSE_PROVIDER_EXCEPTION), name, Tool.getExceptionMsg("", e));
                    continue;
                }
                logger.debug(messages.getMessage(TransportationAnalystImplResource.DISPOSE_PROVIDER_SUCCESS.name(), name));
            } else {
                // Providers that do not implement Disposable are left as they are, and only a
                // debug message records this.
                logger.debug(messages.getMessage(TransportationAnalystImplResource.DISPOSE_UNSUPPORTED.name(), name));
            }
        }
    }

    /**
     * 通过一个名称获取TransportationAnalystProvider对象<br>
     * 支持关联多个 TransportationAnalystProvider，通过名称可以返回正确的实例
     */
    private TransportationAnalystProvider getProvider(String networkDataName) {
        // The exception carries no message; this branch covers a setComponentContext that was
        // never called, got a null context or a null provider list, or found no valid provider.
        if (!hasProviders) {
            throw new IllegalStateException();
        }

        TransportationAnalystProvider provider = null;
        // When a context exists, the lookup goes through the context with a selector built from
        // the requested name rather than through providerMap; the map is consulted only when there
        // is no context.
        if (context != null) {
            NetworkDatasetNameSelector nameSelector = new NetworkDatasetNameSelector(networkDataName);
            List selectors = new ArrayList<>();
            selectors.add(nameSelector);
            provider = context.getProvider(TransportationAnalystProvider.class, selectors);
        } else {
            provider = providerMap.get(networkDataName);
        }
        // An unknown or null name ends here with an IllegalArgumentException that includes the
        // requested name.
        if (provider == null) {
            throw new IllegalArgumentException(messages.getMessage(TransportationAnalystImplResource.NOEXIST_NETWORK_DATA_NAME.name(), networkDataName));
        }
        return provider;
    }

    @Override
    public double[][] computeWeightMatrix(int[] nodeIDs, String networkDataName, TransportationAnalystParameter parameter) {
        // Each analysis method below follows this pattern: getProvider may throw before the
        // provider sees the call, and the provider's answer is returned without change.
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.computeWeightMatrix(nodeIDs, parameter);
    }

    @Override
    public double[][] computeWeightMatrix(Point2D[] points, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.computeWeightMatrix(points, parameter);
    }

    @Override
    public ClosestFacilityPaths<Integer> findClosestFacility(int[] facilityIDs, int event, int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // networkDataName only selects the provider; the other arguments reach findClosestFacility
        // in the same order they arrived.
        return provider.findClosestFacility(facilityIDs, event, expectFacilityCount, fromEvent, maxWeight, parameter);
    }

    @Override
    public ClosestFacilityPaths<Point2D> findClosestFacility(Point2D[] facilityPoints, Point2D event, int expectFacilityCount, boolean fromEvent, double maxWeight,
                                                             String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findClosestFacility(facilityPoints, event, expectFacilityCount, fromEvent, maxWeight, parameter);
    }

    @Override
    public LocationAnalystResult findLocation(LocationAnalystParameter parameter, String networkDataName) {
        // This method takes the parameter before the name; only the parameter is forwarded.
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findLocation(parameter);
    }

    @Override
    public MTSPPaths<Integer> findMTSPPath(int[] nodeIDs, int[] centerIDs, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // centerIDs and hasLeastTotalCost go to the provider unchanged; this component does not
        // check that the node and center arrays are non-empty.
        return provider.findMTSPPath(nodeIDs, centerIDs, hasLeastTotalCost, parameter);
    }

    @Override
    public MTSPPaths<Point2D> findMTSPPath(Point2D[] points, Point2D[] centers, boolean hasLeastTotalCost, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findMTSPPath(points, centers, hasLeastTotalCost, parameter);
    }

    @Override
    public Paths findPath(int[] nodeIDs, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // The two findPath overloads differ only in whether the stops are node IDs or coordinates;
        // the provider chooses the overload from the array type.
        return provider.findPath(nodeIDs, hasLeastEdgeCount, parameter);
    }

    @Override
    public Paths findPath(Point2D[] points, boolean hasLeastEdgeCount, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findPath(points, hasLeastEdgeCount, parameter);
    }


    @Override
    public ServiceAreaResults<Integer> findServiceArea(int[] centerIDs, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive,
                                                       String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        // The weights array is passed as given; this method does not check how its length relates
        // to centerIDs.
        return provider.findServiceArea(centerIDs, weights, isFromCenter, isCenterMutuallyExclusive, parameter);
    }

    @Override
    public ServiceAreaResults<Point2D> findServiceArea(Point2D[] centerPoints, double[] weights, boolean isFromCenter, boolean isCenterMutuallyExclusive,
                                                       String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findServiceArea(centerPoints, weights, isFromCenter, isCenterMutuallyExclusive, parameter);
    }

    @Override
    public TSPPaths findTSPPath(int[] nodeIDsToVisit, boolean endNodeAssigned, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findTSPPath(nodeIDsToVisit, endNodeAssigned, parameter);
    }

    @Override
    public TSPPaths findTSPPath(Point2D[] pointsToVisit, boolean endNodeAssigned, String networkDataName, TransportationAnalystParameter parameter) {
        TransportationAnalystProvider provider = getProvider(networkDataName);
        return provider.findTSPPath(pointsToVisit, endNodeAssigned, parameter);
    }

    @Override
    public PrjCoordSys getNetworkDataPrj(String networkDataName) {
        TransportationAnalystProvider provider = getProvider(networkDataName);

        // The result is a new PrjCoordSys built from the provider's, so callers do not receive the
        // provider's own instance.
        PrjCoordSys source = provider.getPrjCoordSys();
        return new PrjCoordSys(source);
    }

    @Override
    public String[] getNetworkDataNames() {
        // Both the unset case (null) and the empty case give a fresh empty array.
        if (networkDataNames == null || networkDataNames.length == 0) {
            return new String[0];
        }
        // Returns a copy, so callers that write into the array do not change the stored names; for
        // example a stored ["roads", "rail"] comes back as a new two-element array.
        String[] tar = new String[networkDataNames.length];
        System.arraycopy(networkDataNames, 0, tar, 0, tar.length);
        return tar;
    }

    @Override
    public double updateEdgeWeight(String networkDataName, int edgeID, int fromNodeID, int toNodeID, String weightField, double weight) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // The weight change applies only to the network of the chosen provider; the returned
        // double is whatever that provider reports.
        return provider.updateEdgeWeight(edgeID, fromNodeID, toNodeID, weightField, weight);
    }

    @Override
    public double updateTurnNodeWeight(String networkDataName, int nodeID, int fromEdgeID, int toEdgeID, String turnWeightField, double weight) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.updateTurnNodeWeight(nodeID, fromEdgeID, toEdgeID, turnWeightField, weight);
    }

    @Override
    public String[] getTurnWeightNames(String networkDataName) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.getTurnWeightNames();
    }

    @Override
    public String[] getWeightNames(String networkDataName) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.getWeightNames();
    }

    @Override
    public boolean reloadModel(String networkDataName) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // The true or false comes straight from the provider's own reloadModel; this component
        // keeps no state about reloads.
        return provider.reloadModel();
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // The facility and burst-analysis methods here all forward the source node IDs, the edge
        // or node ID and the parameter in that order.
        return provider.findCriticalFacilitiesUpFromEdge(sourceNodeIDs, edgeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.findCriticalFacilitiesDownFromEdge(sourceNodeIDs, edgeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesUpFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.findCriticalFacilitiesUpFromNode(sourceNodeIDs, nodeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult findCriticalFacilitiesDownFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.findCriticalFacilitiesDownFromNode(sourceNodeIDs, nodeID, parameter);
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromNode(int[] sourceNodeIDs, int nodeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.burstAnalyseFromNode(sourceNodeIDs, nodeID, parameter);
    }

    @Override
    public BurstAnalyseResult burstAnalyseFromEdge(int[] sourceNodeIDs, int edgeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.burstAnalyseFromEdge(sourceNodeIDs, edgeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromEdges(int[] edgeIDs, boolean connected, boolean returnFeatures, String networkDataName) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // The two booleans are handed on as returnFeatures then connected, the reverse of this
        // method's own parameter order, so any change must follow the provider's order.
        return provider.findConnectedEdgesFromEdges(edgeIDs, returnFeatures, connected);
    }

    @Override
    public FacilityAnalyst2DResult findConnectedEdgesFromNodes(int[] nodeIDs, boolean connected, boolean returnFeatures, String networkDataName) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // Same argument order as the edge variant: returnFeatures is passed before connected.
        return provider.findConnectedEdgesFromNodes(nodeIDs, returnFeatures, connected);
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // The trace methods forward only the start node or edge ID and the parameter; there are no
        // source node IDs.
        return provider.traceDownFromNode(nodeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromNode(int nodeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.traceUpFromNode(nodeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult traceDownFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        return provider.traceDownFromEdge(edgeID, parameter);
    }

    @Override
    public FacilityAnalyst2DResult traceUpFromEdge(int edgeID, String networkDataName, FacilityAnalystParameter parameter) {
        TransportationAnalystProvider provider = this.getProvider(networkDataName);
        // As with the other trace methods, errors from the lookup surface before the provider is
        // called.
        return provider.traceUpFromEdge(edgeID, parameter);
    }

}
