/*
 * Routes public-transit transfer queries to the provider registered under a given traffic network
 * name. setComponentContext must run first with a non-null context; it stores the context and
 * caches each provider's name for getNames. Each query then checks its name argument and looks the
 * provider up again in the context by exact name. It passes the remaining arguments through
 * unchanged and returns the provider's result.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Component;
import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.TrafficTransferAnalyst;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.TrafficTransferAnalystParameter;
import com.torrerio.services.components.commontypes.TransferGuide;
import com.torrerio.services.components.commontypes.TransferLine;
import com.torrerio.services.components.commontypes.TransferSolutions;
import com.torrerio.services.components.commontypes.TransferStopInfo;
import com.torrerio.services.components.resource.TrafficTransferAnalystImplResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.TrafficTransferAnalystProvider;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 公交换乘分析系统组件实现
 * 
 *         公交换乘分析系统组件提供从一个点到另一个点公共交通换乘方案查找的一些关键技术。公共交通网络中包含了站拥有坐标信息的换乘点。 这些点拥有各自的坐标信息，可存在于不同的公共交通线路中。
 *         当用户进行公交换乘分析时，系统通过组件查找公共交通网络中两点之间可能的换乘方案，以及每种换乘路线的详细信息。
 */
@Component(providerTypes = TrafficTransferAnalystProvider.class, optional = false, nameMapping = TrafficNetworkNameMapping.class, type = "TrafficTransferAnalyst")
public class TrafficTransferAnalystImpl implements ComponentContextAware, TrafficTransferAnalyst, Disposable {

    private static ResourceManager resourceManager = new ResourceManager("resource.TrafficTransferAnalystImplResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(TrafficTransferAnalystImpl.class);
    private ComponentContext componentContext = null;
    /**
     * Filled during setComponentContext in the context's provider order; names are appended and
     * never cleared.
     */
    private List<String> providerNames = new ArrayList<String>();

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context is logged and ignored, and the previously stored context (none at first)
        // stays in place.
        if (componentContext == null) {
            logger.error(resourceManager.getMessage(TrafficTransferAnalystImplResource.CONSTRUCT_CONTEXT_NULL));
            return;
        }

        this.componentContext = componentContext;
        List<TrafficTransferAnalystProvider> providers = this.componentContext
                .getProviders(TrafficTransferAnalystProvider.class);
        for (TrafficTransferAnalystProvider provider : providers) {
            providerNames.add(provider.getName());
        }
    }

    /**
     * Queries the context on every call instead of reading providerNames, and returns the first
     * provider whose name equals the argument. A null name or no match throws
     * IllegalArgumentException with the name in the message. A context must already be set.
     */
    private TrafficTransferAnalystProvider findProvider(String name) {
        if (name != null) {
            List<TrafficTransferAnalystProvider> providers = this.componentContext
                    .getProviders(TrafficTransferAnalystProvider.class);
            for (TrafficTransferAnalystProvider provider : providers) {
                if (provider.getName().equals(name)) {
                    return provider;
                }
            }
        }
        throw new IllegalArgumentException(
                resourceManager.getMessage(TrafficTransferAnalystImplResource.NOEXIST_TRAFFICNETWORK_NAME, name));
    }

    /**
     * Turns a null argument into an IllegalArgumentException that names the parameter, so callers
     * see which argument was missing instead of a lookup failure.
     */
    private void checkArgument(Object object, String name) {
        if (object == null) {
            throw new IllegalArgumentException(
                    resourceManager.getMessage(TrafficTransferAnalystImplResource.ARGUMENT_NULL, name));
        }
    }

    @Override
    public List<String> getNames() {
        // subList over the whole range returns a view backed by providerNames rather than a
        // separate list.
        return providerNames.subList(0, providerNames.size());
    }

    @Override
    public TransferSolutions findTransferSolutions(String name, Point2D startPoint, Point2D endPoint,
            TrafficTransferAnalystParameter parameter) {
        // Checking name here makes a null give the ARGUMENT_NULL message. The points and the
        // parameter are not checked and reach the provider as given.
        checkArgument(name, "name");
        return findProvider(name).findTransferSolutions(startPoint, endPoint, parameter);
    }

    @Override
    public TransferSolutions findTransferSolutions(String name, long startLineID, long endLineID,
            TrafficTransferAnalystParameter parameter) {
        checkArgument(name, "name");
        return findProvider(name).findTransferSolutions(startLineID, endLineID, parameter);
    }

    @Override
    public TransferGuide findTransferPath(String name, Point2D pntFrom, Point2D pntTo, TransferLine[] allLines) {
        checkArgument(name, "name");
        return findProvider(name).findTransferPath(pntFrom, pntTo, allLines);
    }

    @Override
    public TransferGuide findTransferPath(String name, long beginLineId, long endLineId, TransferLine[] lines) {
        checkArgument(name, "name");
        return findProvider(name).findTransferPath(beginLineId, endLineId, lines);
    }

    @Override
    public TransferStopInfo[] findStopsByKeyWord(String name, String keyWords, boolean useCache) {
        // name and keyWords must both be non-null; the keyword is reported under the label
        // "keyWord".
        checkArgument(name, "name");
        checkArgument(keyWords, "keyWord");
        return findProvider(name).findStopsByKeyWord(keyWords, useCache);
    }

    /**
     * Holds nothing of its own to release, and providers are not disposed from here.
     */
    @Override
    public void dispose() {
        // do nothing here
    }

}
