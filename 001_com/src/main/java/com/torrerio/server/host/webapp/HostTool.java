/*
 * Static helpers for the server host. Two cluster lookups map a ServiceInfo to a component or
 * interface class name by scanning the classes listed in the server configuration's type
 * definitions; the private loaders resolve each configured type with Class.forName and skip those
 * that cannot be loaded. Other helpers turn a cluster service name into a path, read a component's
 * name-mapped entries and fetch the server Config stored in the servlet context.
 */
package com.torrerio.server.host.webapp;

import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.impl.ServerImpl;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.interfaces.Protocol;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.slf4j.cal10n.LocLogger;

public class HostTool{

	private static ResourceManager resourceManager = new ResourceManager(
			"com.torrerio.server.host.webapp.WebAppHost");
	private static LocLogger logger = LogUtil.getLocLogger(OperateLicIni.class, resourceManager);
	
	private HostTool(){
	}
	
	public static String getComponentType(Class<?> clazz){
		// Delegates to ServerImplTool, as getProtocolsFromInterfaceClass does.
		return ServerImplTool.getComponentType(clazz);
	}
	
	private static List<Class> getInterfaceClasses(ServerImpl serverImpl){
		List<TypeDefinition> typeDefinitions = serverImpl.getConfig().getConfigMetaInfo().interfaceTypeDefinitions;
		List<Class> classes = new ArrayList<>();
		if(typeDefinitions != null) {
			for(TypeDefinition definition : typeDefinitions){
				String type = definition.type;
				try {
					// Names that fail to load are left out, so the list may be shorter than the
					// definitions.
					classes.add(Class.forName(type));
				} catch (ClassNotFoundException e) {
				}
			}
		 }
		 return classes;
	}
	
	private static List<Class> getComponentClasses(ServerImpl serverImpl){
		List<TypeDefinition> typeDefinitions = serverImpl.getConfig().getConfigMetaInfo().compoenntTypeDefinitions;
		List<Class> classes = new ArrayList<>();
		if(typeDefinitions != null) {
			for(TypeDefinition definition : typeDefinitions){
				String type = definition.type;
				try {
					classes.add(Class.forName(type));
				} catch (ClassNotFoundException e) {
				}
			}
		 }
		 return classes;
	}
	
	//服务器集群功能，根据ServiceInfo中传回来的协议以及类别得到对应的组件
	public static String getClusterServiceComponentType(ServiceInfo serviceInfo,ServerImpl serverImpl){
		// This default is returned when type or protocol is empty or when no annotated class
		// matches.
		String componentName = "domainComponent";
		List<Class> componentClasses = HostTool.getComponentClasses(serverImpl);
		
		if (serviceInfo.type != null && serviceInfo.type.length() > 0
				&& serviceInfo.protocol != null
				&& serviceInfo.protocol.length() > 0) {
					for(Class clazz : componentClasses){
				Component c = (Component) clazz.getAnnotation(Component.class);
				// Only the type is compared, ignoring case; the protocol just has to be non-empty,
				// and the first match in configuration order wins.
				if(c != null && serviceInfo.type.equalsIgnoreCase(c.type())){
					 componentName = clazz.getCanonicalName();
					 break;
				}
			}
		}
		return componentName;
	}
	
	//根据服务器集群客户端传回的ServiceInfo得到想要的接口类名
	public static String getClusterServiceInterfaceType(ServiceInfo serviceInfo,ServerImpl serverImpl){
		// An empty string means no interface matched.
		String interfaceType = "";
		List<Class> interfaceClasses = HostTool.getInterfaceClasses(serverImpl);
		if (serviceInfo.type != null && serviceInfo.type.length() > 0
				&& serviceInfo.protocol != null
				&& serviceInfo.protocol.length() > 0) {
			for(Class clazz : interfaceClasses){
				Protocol p = (Protocol)clazz.getAnnotation(Protocol.class);
				// Here the protocol, not the type, picks the class: the first interface whose
				// Protocol names contain it.
				if(p!= null && Tool.isStrContainedInArray(serviceInfo.protocol, p.names())){
					interfaceType = clazz.getCanonicalName();
					break;
				}
			}
		}
		return interfaceType;
	}
	
	public static String getClusterServiceName(String serviceName){
		 	StringBuffer name = new StringBuffer();
		 	if(serviceName!=null){
	           int firstIndex =  serviceName.indexOf('_');
	           int length = serviceName.length();
	           // Drops everything up to the first underscore and turns each '^' into '/', e.g.
	           // "node_a^b" gives "a/b" and "abc" stays "abc"; null gives an empty string.
	           if(firstIndex != -1 && length != -1 && firstIndex < length) {
	        	   name.append(serviceName.substring(serviceName.indexOf('_')+1));
	           }else{
	        	   name.append(serviceName);
	           }
	           return name.toString().replace('^', '/');
	        }
		 	return name.toString();
	}
	
	/**
	 * 根据组件上的名称映射得到该组件的信息列表。
	 * 如果该组件没有对应的名称映射，那么返回一个空列表。
	 */
	public static List<String> getContentByNameMapping(Object componentObj){
		List<String> resultList = new ArrayList<>();
	 Component c = componentObj.getClass().getAnnotation(Component.class);
	  if(c != null){
		  Class<? extends NameMapping> nmClaz = c.nameMapping();
		  if(nmClaz != null){
			 try {
				 // A new NameMapping instance is created on each call; if creating it fails, the
				 // error is logged and the list stays empty.
				 List<String> listT = nmClaz.newInstance().getNames(componentObj);
				 resultList.addAll(listT);
			} catch (InstantiationException e) {
				logger.debug(e.getMessage(), e.getCause());
			} catch (IllegalAccessException e) {
				logger.debug(e.getMessage(), e.getCause());
			}
		  }
		}
		return resultList;
	}
	
	public static String[] getProtocolsFromInterfaceClass(Class<?> clazz){
		return ServerImplTool.getProtocolsFromInterfaceClass(clazz);
	}
	
	/*
	 * Get server's configuration entrance
	 */
	public static Config getConfig(ServletContext servletContext) {
		if (servletContext == null) {
			return null;
		}
		// Null when the attribute is absent or holds something other than a Config.
		Object obj = servletContext.getAttribute("com.torrerio.serverconfig");
		return obj instanceof Config ? (Config) obj : null;
	}
}
