/*
 * Exposes 3D network facility analysis over several providers, each serving one network dataset
 * identified by name. Injecting the context replaces the provider list and rebuilds the array of
 * distinct dataset names returned by getNetworkDataNames. Every analysis call looks up the
 * provider whose dataset name equals the requested one, scanning in list order, and forwards the
 * remaining arguments to it. An unknown name raises IllegalArgumentException rather than returning
 * null. dispose passes disposal on to each provider that supports it.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.NetworkAnalyst3D;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DContent;
import com.torrerio.services.components.commontypes.FacilityAnalyst3DResult;
import com.torrerio.services.components.commontypes.FacilityAnalystParameter;
import com.torrerio.services.components.resource.NetworkAnalyst3DImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * nameMapping ties this component to NetworkDatasetNameMapping, which reads the published names
 * from getNetworkDataNames.
 */
@Component(providerTypes = {NetworkAnalyst3DProvider.class},
        nameMapping = NetworkDatasetNameMapping.class, type = "NetworkAnalys3D")
public class NetworkAnalyst3DImpl implements ComponentContextAware, NetworkAnalyst3D, Disposable {

    private static ResourceManager resourceManager = new ResourceManager(NetworkAnalyst3DImplResource.class);
    private LocLogger logger = LogUtil.getLocLogger(NetworkAnalyst3DImpl.class, resourceManager);
    // Starts as an empty list, so a lookup before setComponentContext throws the unknown-name
    // exception. Afterwards it holds whatever the context returned, and the null checks below
    // allow that to be null.
    private List<NetworkAnalyst3DProvider> providers = new ArrayList<NetworkAnalyst3DProvider>();
    // Stays null until a non-empty provider list has been seen, so getNetworkDataNames can return
    // null.
    private String[] networkDataNames = null;

    // Rebuilds the name array from the providers; with no providers it only logs a warning and
    // leaves the previous array in place.
    private void updateNetworkDataNames() {
        if (providers == null || providers.size() == 0) {
            logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.NO_VALID_PROVIDER_FOUND));
            return;
        }

        // 设置网络数据集名
        List<String> names = new ArrayList<String>();
        for (NetworkAnalyst3DProvider provider : providers) {
            String networkDataName = provider.getNetworkDataName();
            // Duplicates are logged and dropped: for providers A and B both named "net", the array
            // holds "net" once, and lookups by that name reach A because
            // getProviderByNetworkDataName returns the first match.
            if (names.contains(networkDataName)) {
                logger.warn(resourceManager.getMessage(NetworkAnalyst3DImplResource.SAME_NETWORK_DATA_NAME));
            } else {
                names.add(networkDataName);
            }
        }
        networkDataNames = names.toArray(new String[names.size()]);
    }

    // Forwards disposal only to providers that implement Disposable; the provider list itself is
    // not cleared.
    @Override
    public void dispose() {
        if (providers == null || providers.size() == 0) {
            return;
        }
        for (NetworkAnalyst3DProvider provider : providers) {
            if (provider instanceof Disposable) {
                ((Disposable) provider).dispose();
            }
        }
    }

    @Override
    public void setComponentContext(ComponentContext context) {
        // Must run before any analysis call. The names are recomputed right after from the new
        // list, unless that list is null or empty, in which case updateNetworkDataNames keeps the
        // old array.
        providers = context.getProviders(NetworkAnalyst3DProvider.class);
        updateNetworkDataNames();
    }

    // The name selects the provider; reloadModel takes no argument, so only that one provider's
    // model is reloaded.
    @Override
    public boolean reloadModel(String networkDataName) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.reloadModel();
    }

    // Each facility method uses the dataset name only for the lookup and passes the IDs, chop
    // parameter and analysis parameter unchanged to the matching provider.
    @Override
    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromEdge(String networkDataName, int[] facilityNodeIDs, int facilityEdgeID,
                                                                    FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findCriticalFacilitiesUpFromEdge(facilityNodeIDs, facilityEdgeID, parameter);
    }

    @Override
    public FacilityAnalyst3DResult findCriticalFacilitiesUpFromNode(String networkDataName, int[] facilityNodeIDs, int facilityNodeID,
                                                                    FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findCriticalFacilitiesUpFromNode(facilityNodeIDs, facilityNodeID, parameter);
    }

    @Override
    public FacilityAnalyst3DResult findSinkFromEdge(String networkDataName, int facilityEdgeID, String facilityChopParam,
                                                    FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findSinkFromEdge(facilityEdgeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult findSinkFromNode(String networkDataName, int facilityNodeID, String facilityChopParam,
                                                    FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findSinkFromNode(facilityNodeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult traceUpFromEdge(String networkDataName, int facilityEdgeID, String facilityChopParam,
                                                   FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.traceUpFromEdge(facilityEdgeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult traceUpFromNode(String networkDataName, int facilityNodeID, String facilityChopParam,
                                                   FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.traceUpFromNode(facilityNodeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult traceDownFromEdge(String networkDataName, int facilityEdgeID, String facilityChopParam,
                                                     FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.traceDownFromEdge(facilityEdgeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult traceDownFromNode(String networkDataName, int facilityNodeID, String facilityChopParam,
                                                     FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.traceDownFromNode(facilityNodeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult findSourceFromEdge(String networkDataName, int facilityEdgeID, String facilityChopParam,
                                                      FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findSourceFromEdge(facilityEdgeID, facilityChopParam, parameter);
    }

    @Override
    public FacilityAnalyst3DResult findSourceFromNode(String networkDataName, int facilityNodeID, String facilityChopParam,
                                                      FacilityAnalystParameter parameter) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(networkDataName);
        return providerTmp.findSourceFromNode(facilityNodeID, facilityChopParam, parameter);
    }

    @Override
    public String[] getNetworkDataNames() {
        return networkDataNames;
    }

    // Scans the list in order. A null list and a name with no match throw the same exception
    // carrying the requested name, so callers cannot tell the two cases apart.
    private NetworkAnalyst3DProvider getProviderByNetworkDataName(String netWorkDataName) {
        if (providers == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, netWorkDataName));
        }

        for (NetworkAnalyst3DProvider provider : providers) {
            if (provider.getNetworkDataName().equals(netWorkDataName)) {
                return provider;
            }
        }

        throw new IllegalArgumentException(resourceManager.getMessage(
                NetworkAnalyst3DImplResource.NOEXIST_NETWORK_DATA_NAME, netWorkDataName));
    }


    // The content comes from the single provider that owns the dataset name.
    @Override
    public FacilityAnalyst3DContent getContent(String netWorkDataName) {
        NetworkAnalyst3DProvider providerTmp = getProviderByNetworkDataName(netWorkDataName);
        return providerTmp.getContent();
    }
}
