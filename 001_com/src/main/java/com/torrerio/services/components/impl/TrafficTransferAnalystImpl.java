/*
 * Routes public-transit transfer queries to a provider chosen by traffic network name.
 * setComponentContext stores the context and records each provider's name. Each query method first
 * rejects a null network name, then getProvider scans the context's providers for an exact name
 * match and forwards the call with the remaining arguments unchanged. setComponentContext must run
 * with a non-null context before any query, because getProvider reads the providers from
 * componentContext on every call.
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
 * <p>
 * 面向开发者（普通用户）提供的城市公交换乘分析组件的默认实现类。
 * </p>
 * <p>
 * 组件默认实现类。此类通过调用组件提供商（即 Provider）的接口实现城市公交换乘分析的功能。
 * </p>
 */
@Component(providerTypes = TrafficTransferAnalystProvider.class, optional = false, nameMapping = TrafficNetworkNameMapping.class, type = "TrafficTransferAnalyst")
public class TrafficTransferAnalystImpl implements ComponentContextAware, TrafficTransferAnalyst, Disposable {
    /**
     * Supplies the localized message text for the error logs and for the IllegalArgumentException
     * messages thrown below.
     */
    private static ResourceManager resourceManager = new ResourceManager("resource.TrafficTransferAnalystImplResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    static LocLogger logger = loggerFactory.getLocLogger(TrafficTransferAnalystImpl.class);
    private ComponentContext componentContext = null;
    /**
     * Filled only in setComponentContext and never cleared there, so calling it again appends
     * every provider name a second time.
     */
    private List<String> names = new ArrayList<String>();

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        // A null context is only logged; componentContext stays null, so a later lookup with a
        // non-null name fails with a NullPointerException in getProvider.
        if (componentContext == null) {
            logger.error(resourceManager.getMessage(TrafficTransferAnalystImplResource.CONSTRUCT_CONTEXT_NULL));
            return;
        }

        this.componentContext = componentContext;
        List<TrafficTransferAnalystProvider> providers = this.componentContext
                .getProviders(TrafficTransferAnalystProvider.class);
        for (TrafficTransferAnalystProvider provider : providers) {
            names.add(provider.getName());
        }
    }

    /**
     * Asks the context for the providers again on every call instead of using the names list, and
     * returns the first provider whose getName equals the argument. A null name, or no match, ends
     * in IllegalArgumentException whose message includes the requested name.
     */
    private TrafficTransferAnalystProvider getProvider(String name) {
        if (name != null) {
            List<TrafficTransferAnalystProvider> providers = componentContext
                    .getProviders(TrafficTransferAnalystProvider.class);
            for (TrafficTransferAnalystProvider provider : providers) {
                if (provider.getName().equals(name)) {
                    return provider;
                }
            }
        }
        // Reached both for a null name and for a name that no provider reports.
        throw new IllegalArgumentException(resourceManager.getMessage(
                TrafficTransferAnalystImplResource.NOEXIST_TRAFFICNETWORK_NAME, name));
    }

    /**
     * 检查输入参数中是否存在空值。
     * 
     * @param obj 待检查的参数值。
     * @param argumentName 参数名。
     */
    private void checkArgumentNotNull(Object obj, String argumentName) {
        if (obj == null) {
            throw new IllegalArgumentException(resourceManager.getMessage(
                    TrafficTransferAnalystImplResource.ARGUMENT_NULL, argumentName));
        }
    }

    @Override
    public List<String> getNames() {
        // subList(0, size) returns a view backed by names, not a copy, so changes made through the
        // returned list change names as well.
        return this.names.subList(0, this.names.size());
    }

    @Override
    public TransferSolutions findTransferSolutions(String trafficNetworkName, Point2D startPoint, Point2D endPoint,
            TrafficTransferAnalystParameter parameter) {
        // Checked before getProvider so a null name gets the ARGUMENT_NULL message with the label
        // "name" rather than the unknown-name message.
        checkArgumentNotNull(trafficNetworkName, "name");
        // The points and parameter go to the provider without any null checks here.
        return getProvider(trafficNetworkName).findTransferSolutions(startPoint, endPoint, parameter);
    }

    @Override
    public TransferSolutions findTransferSolutions(String trafficNetworkName, long startStopID, long endStopID,
            TrafficTransferAnalystParameter parameter) {
        checkArgumentNotNull(trafficNetworkName, "name");
        return getProvider(trafficNetworkName).findTransferSolutions(startStopID, endStopID, parameter);
    }

    @Override
    public TransferGuide findTransferPath(String trafficNetworkName, Point2D startPoint, Point2D endPoint,
            TransferLine[] transferLine) {
        checkArgumentNotNull(trafficNetworkName, "name");
        return getProvider(trafficNetworkName).findTransferPath(startPoint, endPoint, transferLine);
    }

    @Override
    public TransferGuide findTransferPath(String trafficNetworkName, long startStopID, long endStopID,
            TransferLine[] transferLine) {
        checkArgumentNotNull(trafficNetworkName, "name");
        // Same flow as the point overload; stop IDs and the transferLine array are passed through
        // as they are.
        return getProvider(trafficNetworkName).findTransferPath(startStopID, endStopID, transferLine);
    }

    @Override
    public TransferStopInfo[] findStopsByKeyWord(String trafficNetworkName, String keyword, boolean isFuzzy) {
        checkArgumentNotNull(trafficNetworkName, "name");
        // Unlike the other query methods, a second argument is checked: a null keyword fails with
        // the label "keyWord", while isFuzzy is forwarded as given.
        checkArgumentNotNull(keyword, "keyWord");
        return getProvider(trafficNetworkName).findStopsByKeyWord(keyword, isFuzzy);
    }

    /**
     * 销毁相关对象。
     */
    @Override
    public void dispose() {
    }
}
