/*
 * Routes public-transit transfer queries to the provider whose name matches the request.
 * setComponentContext must run first: it keeps the context and records each provider's name for
 * getNames. Each query then reads the providers from the context again and picks the first one
 * whose getName equals the requested name. Every query rejects a null name before the lookup,
 * passes its other arguments on unchanged and returns the provider's result as is.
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
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.cal10n.LocLogger;

/**
 * TrafficTransferAnalyst 组件(公交换乘组件)的实现类，按名称把请求转交给对应的 TrafficTransferAnalystProvider
 */
@Component(providerTypes = {TrafficTransferAnalystProvider.class}, optional = false, nameMapping = TrafficNetworkNameMapping.class, type = "TrafficTransferAnalyst")
public class TrafficTransferAnalystImpl implements ComponentContextAware, TrafficTransferAnalyst, Disposable {
	// Holds the localized message texts used in the exceptions below; the logger uses the same
	// bundle for its error output.
	private static ResourceManager messages = new ResourceManager("resource.TrafficTransferAnalystImplResource");
	private static LocLogger logger = LogUtil.getLocLogger(TrafficTransferAnalystImpl.class, messages);
	private ComponentContext context = null;
	// Filled in provider order by each setComponentContext call; a second call appends the names
	// again rather than replacing them.
	private List<String> names = new ArrayList<String>();

	@Override
	public void setComponentContext(ComponentContext context) {
		// With a null context nothing is stored, so names stays empty and the queries have no
		// context to search.
		if (context == null) {
			logger.error(messages.getMessage(TrafficTransferAnalystImplResource.CONSTRUCT_CONTEXT_NULL));
		} else {
			this.context = context;
			List<TrafficTransferAnalystProvider> providers = this.context.getProviders(TrafficTransferAnalystProvider.class);
			for (TrafficTransferAnalystProvider trafficTransferAnalystProvider : providers) {
				names.add(trafficTransferAnalystProvider.getName());
			}
		}
	}

	/**
	 * 根据名称返回具体的实例
	 */
	private TrafficTransferAnalystProvider findProvider(String name) {
		// A null name skips the scan and ends in the same unknown-name exception as a name no
		// provider reports; the provider list is read from the context on every call, not from the
		// names snapshot.
		if (name != null) {
			for (TrafficTransferAnalystProvider provider : context.getProviders(TrafficTransferAnalystProvider.class)) {
				if (provider.getName().equals(name)) {
					return provider;
				}
			}
		}
		throw new IllegalArgumentException(messages.getMessage(TrafficTransferAnalystImplResource.NOEXIST_TRAFFICNETWORK_NAME, name));
	}

	/**
	 * 检测给定参数是否为 null 值
	 */
	private void checkNotNull(Object arg, String name) {
		if (arg == null) {
			throw new IllegalArgumentException(messages.getMessage(TrafficTransferAnalystImplResource.ARGUMENT_NULL, name));
		}
	}

	// Does nothing, so the providers found through the context are not released by this component.
	@Override
	public void dispose() {
	}

	@Override
	public List<String> getNames() {
		// Returns a view backed by names that spans the whole list, not a separate copy.
		return names.subList(0, names.size());
	}

	@Override
	public TransferSolutions findTransferSolutions(String name, Point2D startPosition, Point2D endPosition, TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
		// Checking before findProvider makes a null name report the ARGUMENT_NULL message for
		// "name" instead of the unknown-name message; the positions and parameter object are not
		// checked here.
		checkNotNull(name, "name");
		TrafficTransferAnalystProvider provider = findProvider(name);
		return provider.findTransferSolutions(startPosition, endPosition, trafficTransferAnalystParameter);
	}

	@Override
	public TransferSolutions findTransferSolutions(String name, long startStopID, long endStopID, TrafficTransferAnalystParameter trafficTransferAnalystParameter) {
		checkNotNull(name, "name");
		TrafficTransferAnalystProvider provider = findProvider(name);
		return provider.findTransferSolutions(startStopID, endStopID, trafficTransferAnalystParameter);
	}

	@Override
	public TransferGuide findTransferPath(String name, Point2D startPosition, Point2D endPosition, TransferLine[] transferLines) {
		checkNotNull(name, "name");
		TrafficTransferAnalystProvider provider = findProvider(name);
		return provider.findTransferPath(startPosition, endPosition, transferLines);
	}

	@Override
	public TransferGuide findTransferPath(String name, long startStopID, long endStopID, TransferLine[] transferLines) {
		checkNotNull(name, "name");
		TrafficTransferAnalystProvider provider = findProvider(name);
		return provider.findTransferPath(startStopID, endStopID, transferLines);
	}

	@Override
	public TransferStopInfo[] findStopsByKeyWord(String name, String keyWord, boolean returnPosition) {
		checkNotNull(name, "name");
		// keyWord is also rejected when null, before any provider is looked up; returnPosition is
		// passed through unchanged.
		checkNotNull(keyWord, "keyWord");
		TrafficTransferAnalystProvider provider = findProvider(name);
		return provider.findStopsByKeyWord(keyWord, returnPosition);
	}
}
