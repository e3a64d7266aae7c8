/*
 * Starts a RegistryFactory, retrying every two seconds until start returns normally. The loop ends
 * only on success, or when the sleep is interrupted. In that case the interrupt flag is restored
 * and an IllegalStateException is thrown. stop does nothing when no factory was set.
 */
package com.torrerio.server.worker;

import com.torrerio.server.api.Lifecycle;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.server.rpc.RegistryFactory;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

/**
 * 启动远程接口工厂, 失败时重试
 * 
 */
public class FactoryStarter implements Lifecycle {
	private RegistryFactory registryFactory;
	private static LocLogger logger = LogUtil.getLocLogger(FactoryStarter.class,
			new ResourceManager(Resource.class));
	@Override
	public void start() {
		boolean byinterrupted = false;
		Exception cause = null;
		while (!byinterrupted) {
			try {
				registryFactory.start();
				return;
			} catch (Exception e) {
				// Throwable keeps Object's identity equals, so a warning is skipped only when the
				// very same exception instance is thrown again.
				if(cause==null||!cause.equals(e)){
					logger.warn("connect to master failed. retrying.",e);
					cause = e;
				}
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e1) {
					Thread.currentThread().interrupt();
					throw new IllegalStateException(e1);
				}
			}
		}
	}
	
	@Override
	public void stop() {
		if(registryFactory!=null){
			registryFactory.stop();
		}
	}

	public void setRegistryFactory(RegistryFactory registryFactory) {
		this.registryFactory = registryFactory;
	}
}
