/*
 * Manages startup and shutdown for a set of collaborators that are injected through setters. start
 * hands the servlet configuration to the services container. stop interrupts the worker thread
 * when one is held, then disposes the service beans manager. The setters for those two
 * collaborators must run before start or stop, because both methods dereference them without a
 * null check.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.components.ComponentsLifecycleMananger;
import com.torrerio.iportal.web.components.DataItemComponent;
import com.torrerio.iportal.web.components.DataItemComponentAware;
import com.torrerio.iportal.web.components.DataPublisher;
import com.torrerio.iportal.web.components.StreamStorage;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServicesContainer;

import javax.servlet.ServletConfig;

public class ComponentsLifecycleManangerImpl implements ComponentsLifecycleMananger,DataItemComponentAware {

	private ServicesContainer servicesContainer;
	private ServiceBeansManager serviceBeansManager;
	private DataItemComponent dataItemComponent;
	private DataPublisher dataPublisher;
	private StreamStorage streamStorage;
	private Thread workerThread;
	
	@Override
	public void start(ServletConfig config){
		servicesContainer.init(config);
	}


	/**
	 * The thread is interrupted before the beans are disposed, and a null thread is skipped, so
	 * stop still completes when no worker was set.
	 */
	@Override
	public void stop() {
		if(workerThread!=null){
			workerThread.interrupt();
		}
		serviceBeansManager.dispose();
	}

	public void setServicesContainer(ServicesContainer servicesContainer) {
		this.servicesContainer = servicesContainer;
	}

	public void setServiceBeansManager(ServiceBeansManager serviceBeansManager) {
		this.serviceBeansManager = serviceBeansManager;
	}

	@Override
	public void setDataItemComponent(DataItemComponent dataItemComponent){
		this.dataItemComponent = dataItemComponent;
	}
	
	public void setDataPublisher(DataPublisher dataPublisher){
		this.dataPublisher = dataPublisher;
	}
	public void setStreamStorage(StreamStorage storage){
		this.streamStorage = storage;
	}
	
	
}
