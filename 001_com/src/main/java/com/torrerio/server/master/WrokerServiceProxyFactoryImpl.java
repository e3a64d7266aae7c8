/*
 * Remembers the port of each started worker and builds HTTP services that forward requests to that
 * port. Every create call assembles a new proxy service with a fresh async client from the client
 * factory and a request generator whose dispatcher targets the recorded port. processStarted must
 * have run for a worker before create is called for it.
 */
package com.torrerio.server.master;

import com.google.common.collect.Maps;
import com.torrerio.server.api.HttpService;
import com.torrerio.server.api.WorkerStartedProcesser;
import com.torrerio.server.commontypes.WorkerId;
import com.torrerio.server.commontypes.WorkerStartParam;
import com.torrerio.services.util.Factory;

import java.util.Map;

import org.apache.http.impl.nio.client.CloseableHttpAsyncClient;

public class WrokerServiceProxyFactoryImpl implements
		WorkerStartedProcesser, WrokerServiceProxyFactory {

	private Factory<CloseableHttpAsyncClient> httpClientFactory;
	
	private Map<WorkerId, Integer> workerPorts = Maps.newConcurrentMap();
	
	@Override
	public void processStarted(WorkerStartParam param) {
		// A later start for the same id replaces its port; a non-numeric port fails here with
		// NumberFormatException.
		workerPorts.put(new WorkerId(param.workerId), Integer.parseInt(param.port));
	}

	@Override
	public HttpService create(WorkerId workerId,String baseUri) {
		Integer port = workerPorts.get(workerId);
		
		ProxyHttpService pService = new ProxyHttpService();
		// Each service gets its own client, so the client factory must be set before the first
		// create call.
		pService.setHttpClient(httpClientFactory.create());
		DefaultAsyncRequestGenerator  requestGenerator = new DefaultAsyncRequestGenerator();
		ToOtherPortUrlDispatcher dispatcher = new ToOtherPortUrlDispatcher();
		dispatcher.setDestPort(port);
		requestGenerator.setServiceUrlDispatcher(dispatcher);
		pService.setAsyncRequestGenerator(requestGenerator);
		return pService;
	}


	public void setHttpClientFactory(Factory<CloseableHttpAsyncClient> httpClientFactory){
		this.httpClientFactory = httpClientFactory;
	}
	
}
