/*
 * Static holder giving management resources one shared logger and the message managers for the
 * management resource bundle.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import org.slf4j.cal10n.LocLogger;

final class ManagementResourceUtil {
	
	private ManagementResourceUtil() {
		//防止实例化
	}
    
	/**
	 * Both managers load the same bundle base name, one for plain messages and one for operation
	 * messages.
	 */
	private static ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.services.rest.management.manageResources");
    private static OperationResourceManager operationResourceManager = new OperationResourceManager(
            "com.torrerio.services.rest.management.manageResources");
	
	/**
	 * The logger is bound to the ClusterResource class, so log output from every caller appears
	 * under that class.
	 */
	private static LocLogger locLogger = LogUtil.getLocLogger(ClusterResource.class);
	
	public static LocLogger getLocLogger() {
		return locLogger;
	}
	
    public static ResourceManager getResourceManager() {
        return resourceManager;
    }


    public static OperationResourceManager getOperationResourceManager() {
        return operationResourceManager;
    }
}
