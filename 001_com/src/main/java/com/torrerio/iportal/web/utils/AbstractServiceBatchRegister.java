/*
 * Base class for ServiceBatchRegister implementations that holds a ServiceInfoComponent, which
 * callers inject through the setter for subclasses to use.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.components.ServiceInfoComponent;

public abstract class AbstractServiceBatchRegister implements ServiceBatchRegister{
	
	protected ServiceInfoComponent serviceInfoComponent;
	
	public void setServiceInfoComponent(ServiceInfoComponent serviceInfoComponent) {
		this.serviceInfoComponent = serviceInfoComponent;
	}
}
