/*
 * Builds the dataflow server, services and interfaces by reflection from the class names held in
 * the configuration's server meta info. The constructor loads a DataFlowConfiger and keeps its
 * meta info. Each factory method then checks that the wanted TypeDefinition has a non-blank type,
 * instantiates it through createInstance, checks the result against the expected interface and
 * wires it up. Services are cached by name in servicesByName, so getDataFlowServiceByName finds
 * only services that an earlier newDataFlowService call created. Missing or mismatched types, and
 * exceptions caught along the way, end in a null return rather than a thrown error.
 */
package com.torrerio.services.dataflow;

import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.dataflow.config.DataFlowConfiger;
import com.torrerio.services.dataflow.config.DataFlowServerMetaInfo;
import com.torrerio.services.dataflow.config.DataFlowServiceSetting;
import com.torrerio.services.dataflow.interfaces.DataFlowInterface;
import com.torrerio.services.dataflow.interfaces.DataFlowService;
import com.torrerio.services.dataflow.interfaces.DataFlowServiceServer;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * DataFlow服务创建的工厂类
 */
public class DataFlowServiceFactory {
	private static final ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.impl.ServiceBeanBuilder");
	private static final LocLogger logger = LogUtil
			.getLocLogger(DataFlowServiceFactory.class, resourceManager);
	private DataFlowConfiger configer;
	/**
	 * Cache of services keyed by DataFlowServiceSetting.name; only newDataFlowService adds
	 * entries, and nothing in this class removes them.
	 */
	private Map<String, DataFlowService> servicesByName = new HashMap<>();
	/**
	 * Read once in the constructor, so this factory does not pick up later changes to the
	 * configer's meta info; it may be null, and each factory method checks for that first.
	 */
	private DataFlowServerMetaInfo metaInfo;
	private ServletConfig servletConfig;
	
	public DataFlowServiceFactory(ServletConfig servletConfig) {
		this.servletConfig = servletConfig;
		this.configer = new DataFlowConfiger();
		this.metaInfo = this.configer.getDataFlowServerMetaInfo();
	}
	
	/**
	 * 创建新的DataFlowServiceServer
	 */
	public DataFlowServiceServer newDataFlowServiceServer(){
		try {
			// A missing meta info and a server type with a null or blank class name both stop
			// here, before any reflection is tried.
			if (metaInfo == null || !isTypeConfigured(metaInfo.serverType)) {
				logger.warn("DataFlowServiceServer server type null, cannot init DataFlowServiceServer.");
				return null;
			}
			
			DataFlowServiceServer dataFlowServiceServer = null;
			Object obj = createInstance(metaInfo.serverType);
			// createInstance returns null when class loading or construction fails, and instanceof
			// is false for null, so that case and a class of the wrong type both return null.
			if (obj instanceof DataFlowServiceServer) {
				dataFlowServiceServer = (DataFlowServiceServer) obj;
			} else {
				return null;
			}
			// Gives the new server a back-reference to this factory; the server is not stored
			// here, so each call yields a separate instance.
			dataFlowServiceServer.setDataFlowServiceFactory(this);
			return dataFlowServiceServer;
		} catch (Exception e) {
			logger.warn("DataflowServer init failed.");
			return null;
		}
	}
	
	/**
	 * 创建对应的DataFlowService服务
	 */
	public DataFlowService newDataFlowService(DataFlowServiceSetting setting){

		try {
			DataFlowService dataFlowService = null;
			// A service already created under this name is reused rather than instantiated again;
			// a null setting throws here and ends in the catch, returning null.
			if(this.servicesByName.containsKey(setting.name)){
				dataFlowService = this.servicesByName.get(setting.name);
			} else {
				if (metaInfo == null || !isTypeConfigured(metaInfo.dataflowServiceType)) {
					return null;
				}
				Object obj = createInstance(metaInfo.dataflowServiceType);
				if (obj instanceof DataFlowService) {
					dataFlowService = (DataFlowService) obj;
				} else {
					return null;
				}
			}
			// Runs for both new and reused services, so calling again with an existing name
			// applies the new setting and runs init again on the cached instance.
			dataFlowService.setServiceSetting(setting);
			dataFlowService.init(this.servletConfig);
			// Stores only a fresh instance; if init throws, control jumps to the catch before this
			// line, so a service whose init failed is never cached.
			this.servicesByName.putIfAbsent(setting.name, dataFlowService);
			return dataFlowService;
		} catch (Exception e) {
			String msg = StringUtils.join(new String[]{"New DataFlowService failed. Msg: ", e.getMessage()});
			logger.info(msg);
			logger.debug(msg, e);
			return null;
		}
	
	}
	
	public DataFlowService getDataFlowServiceByName (String dataFlowServiceName)
	{
		// Returns null for any name that no successful newDataFlowService call has used.
		if(this.servicesByName.containsKey(dataFlowServiceName)){
			return this.servicesByName.get(dataFlowServiceName);
		}
		
		return null;
		
	}
	
	/**
	 * 创建对应的DataFlowInterface接口
	 */
	public DataFlowInterface newDataFlow(String interfaceName){
		try {
			if (metaInfo == null || !isTypeConfigured(metaInfo.dataflowInterfaceType)) {
				return null;
			}
			
			DataFlowInterface dataFlow = null;
			Object obj = createInstance(metaInfo.dataflowInterfaceType);
			if (obj instanceof DataFlowInterface) {
				dataFlow = (DataFlowInterface) obj;
			} else {
				return null;
			}
			// Interfaces are not cached: each call returns a new instance tagged with the given
			// name.
			dataFlow.setInterfaceName(interfaceName);
			return dataFlow;
		} catch (Exception e) {
			String msg = StringUtils.join(new String[]{"New DataFlowInterface failed. Msg: ", e.getMessage()});
			logger.info(msg);
			logger.debug(msg, e);
			return null;
		}
	}
	
	private boolean isTypeConfigured(TypeDefinition typeDefinition) {
		// Example: a definition whose type is "  " counts as unconfigured, just like a null
		// definition.
		if (typeDefinition == null || StringUtils.isBlank(typeDefinition.type)) {
			return false;
		} else {
			return true;
		}
	}
	
	public DataFlowConfiger getDataFlowConfiger(){
		
		return this.configer;
	}
	
	/**
	 * 根据TypeDefinition创建组件实例
	 */
	private Object createInstance(TypeDefinition definition) {
		if (definition == null) {
			return null;
		}
		try {
			// Needs the named class on the classpath with an accessible no-argument constructor;
			// any failure is logged with the class name and null is returned.
			return Class.forName(definition.type).newInstance();
		} catch (Exception e) {
			logger.warn(
					StringUtils.join(new String[] { "New dataflow instance '",
							definition.type, "' failed." }), e);
		}
		return null;
	}
}
