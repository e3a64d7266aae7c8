/*
 * Builds provider, component and service objects by reflection from setting objects, and logs
 * failures instead of throwing them. Each provider or component build first takes a deep copy of
 * its setting and fills its replaceable fields from this builder's shared property map. Providers
 * get a DefaultProviderContext. Components get a DefaultComponentContext that must pass
 * ComponentAssembleValidator before it is injected. Services get a DefaultInterfaceContext checked
 * by InterfaceAssembleValidator. The set builders pair settings with resource lists by index and
 * drop the nulls that failed builds return.
 */
package com.torrerio.server.impl;

import com.torrerio.server.common.InterfaceAssembleValidator;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.commontypes.InterfaceAssembleException;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContext;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.util.InvokeStatisticsUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.slf4j.cal10n.LocLogger;

public class ServiceBeanBuilder {

	private static ResourceManager resource = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static LocLogger logger = LogUtil.getLocLogger(ServiceBeanBuilder.class, ServiceBeanBuilder.resource);

	/**
	 * Owned map shared by every build call; the constructor and setProperties copy entries into
	 * it, so later changes to the caller's map are not seen here.
	 */
	private Map<String, String> properties = new HashMap<String, String>();

	/**
	 * Unlike setProperties, a null argument here is not accepted, because putAll needs a map.
	 */
	public ServiceBeanBuilder(Map<String, String> properties) {
		this.properties.putAll(properties);
	}

	public ServiceBeanBuilder() {
	}

	/**
	 * Returns true only when the product type is iExpress and the provider type ends with one of
	 * the listed names. Matching is by suffix, so a fully qualified class name in any package
	 * matches. It logs an error and stops at the first match.
	 */
	private boolean filterProvider(ProviderSetting providerSetting) {
		boolean isFilter = false;
		// UGC在iExpress场景下不支持，防止给予错误提示
		if (ProductTypeUtil.getProductType().equals(ProductTypeUtil.ProductType.iExpress)) {
			String[] UGCNotSupportProvider = new String[] { "UGCMapProvider", "UGCDataProvider", "UGCRealspaceProvider",
					"UGCTransportationAnalystProvider", "UGCTrafficTransferAnalystProvider",
					"UGCSpatialAnalystProvider", };
			for (String provider : UGCNotSupportProvider) {
				if (providerSetting.type.endsWith(provider)) {
					logger.error(resource.getMessage(Resource.ServiceBeanBuilder_filterProvider_notSupportProviderForIExpress,
							providerSetting.type));
					isFilter = true;
					break;
				}
			}

		}
		return isFilter;
	}

	/**
	 * Pairs a built provider with the context that was injected into it.
	 */
	static class ProviderContextEntry {
		public Object provider;
		@Deprecated
		public ProviderContext providerContext;
	}

	/**
	 * With returnProvider false the three-argument method returns either an entry or null, so this
	 * cast never fails.
	 */
	ProviderContextEntry buildProvider(ProviderSetting providerSetting, List<Object> matchedResources) {
		return (ProviderContextEntry) buildProvider(providerSetting, matchedResources, false);
	}

	/**
	 * 通过Resource的Supported属性(Provider类型名称)和资源相关的配置信息，构造Provider实例并配置资源。Provider初始化失败时返回null。
	 * 
	 * @param providerSetting
	 *            Provider的配置信息。
	 * @param matchedResources
	 *            和Provider匹配的Resource列表。
	 * @param returnProvider
	 *            为true时直接返回Provider实例，否则返回包含上下文信息的ProviderContextEntry。
	 * @return Provider实例或用于初始化Provider的上下文信息。
	 */

	public Object buildProvider(ProviderSetting providerSetting, List<Object> matchedResources, boolean returnProvider) {
		ProviderContextEntry entry = new ProviderContextEntry();
		Object provider = null;
		// Works on a deep copy so that substituting global properties at the next steps leaves the
		// caller's setting unchanged for later builds.
		ProviderSetting setting = ServerImplTool.deepCopyProviderSetting(providerSetting);

		// Filtered providers return null before any class is loaded.
		if (filterProvider(setting)) {
			return null;
		}

		ServerImplTool.setReplaceableFieldWithGlobalProperty(setting, properties);

		// Stays false unless a result actually reaches the caller. The finally block uses it to
		// dispose a provider that was created but not handed out.
		boolean isProviderReturn = false;
		try {
			// The context is built before instantiation; a RuntimeException from it is caught
			// below and turns into a null return.
			DefaultProviderContext providerContext = new DefaultProviderContext(setting, matchedResources, properties);
			try {
				Class<?> clazz = Class.forName(setting.type);
				provider = clazz.newInstance();
				// The instance kept is whatever wrapAllInterfaceForStatistics returns, so the
				// instanceof checks below test the wrapped object.
				provider = InvokeStatisticsUtil.wrapAllInterfaceForStatistics(clazz, provider);
			} catch (ClassNotFoundException e) {
				// Checked reflection failures only log, leaving provider null. The method still
				// returns an entry whose provider is null, or null itself when returnProvider is
				// true, and buildProviderSet filters these out.
				logger.warn(Resource.ProviderCreateFailed, setting.name, e.getMessage());
			} catch (InstantiationException e) {
				logger.warn(resource.getMessage(Resource.ProviderCreateFailed.name(), setting.name, e.getMessage()));
			} catch (IllegalAccessException e) {
				logger.warn(resource.getMessage(Resource.ProviderCreateFailed.name(), setting.name, e.getMessage()));
			}
			// A provider that is not ProviderContextAware gets no context and no "created" log,
			// but is still returned.
			if (provider instanceof ProviderContextAware) {
				((ProviderContextAware) provider).setProviderContext(providerContext);
				logger.info(resource.getMessage(Resource.ProviderCreated.name(), setting.name));
			}
			if (returnProvider) {
				isProviderReturn = true;
				return provider;
			} else {
				entry.providerContext = providerContext;
				entry.provider = provider;
				isProviderReturn = true;
				return entry;
			}
		} catch (RuntimeException e) {
			logger.warn(resource.getMessage(Resource.ProviderCreateFailed.name(), setting.name, e.getMessage()));
			return null;
		} catch (UnsatisfiedLinkError e) {
			logger.error(resource.getMessage(Resource.ProviderCreateFailed.name(), setting.name, e.getMessage()));
			return null;
		} catch (Error e) {
			logger.error(resource.getMessage(Resource.ProviderCreateFailed.name(), setting.name, e.getMessage()));
			return null;
		} finally {
			try {
				// Disposal runs only on failure paths: a provider that was returned is left for
				// the caller.
				if (isProviderReturn == false && provider instanceof Disposable) {
					Disposable disposable = (Disposable) provider;
					disposable.dispose();
				}
			} catch (RuntimeException e) {
				logger.debug(e.getMessage(), e);
			} catch (Error e) {
				logger.debug(e.getMessage(), e);
			}
		}
	}

	/**
	 * Settings and matchedResource are paired by index, so matchedResource needs at least as many
	 * elements as there are settings. Example: with three settings where the second class is not
	 * found, the list holds two providers. A null or empty settings list gives an empty list.
	 */
	public List<Object> buildProviderSet(ProviderSettingSet providerSettingSet, List<List> matchedResource) {
		List<Object> providers = new ArrayList<Object>();
		if (providerSettingSet.settings != null && providerSettingSet.settings.size() != 0) {
			for (int i = 0; i < providerSettingSet.settings.size(); i++) {
				ProviderContextEntry contextEntry = buildProvider(providerSettingSet.settings.get(i),
						matchedResource.get(i));
				if (contextEntry != null && contextEntry.provider != null) {
					providers.add(contextEntry.provider);
				}
			}
			return providers;
		} else {
			return providers;
		}
	}

	public Object buildComponent(ComponentSetting componentSetting, List<Object> matchedResource,
			ClusterSetting clusterSetting) {

		Object component = null;
		// The license check runs on the copy, before properties are substituted; a rejected
		// component returns null without loading its class.
		ComponentSetting setting = ServerImplTool.deepCopyComponentSetting(componentSetting);
		if (!ServerImplTool.isComponentLegal(setting)) {
			logger.warn(resource.getMessage(Resource.ComponentInvalidLicense.name(), setting.type, setting.name));
			return null;
		}

		ServerImplTool.setReplaceableFieldWithGlobalProperty(setting, this.properties);
		ComponentAssembleValidator validator = new ComponentAssembleValidator();
		try {
			Class<?> clazz = Class.forName(setting.type);
			component = clazz.newInstance();
			// Only ComponentContextAware components get a context and are validated; any other
			// component is returned once it is instantiated.
			if (component instanceof ComponentContextAware) {
				DefaultComponentContext componentContext = new DefaultComponentContext(setting, matchedResource,
						this.properties);
				componentContext.setClusterSetting(clusterSetting);
				if (validator.validate(componentContext, clazz)) {
					((ComponentContextAware) component).setComponentContext(componentContext);
					logger.info(resource.getMessage(Resource.ComponentCreated.name(), setting.name));
				} else {
					logger.warn(resource.getMessage(Resource.ComponentContextValidateFailed.name(), setting.name));
				}
			} else {
				logger.info(resource.getMessage(Resource.ComponentCreated.name(), setting.name));
			}
		} catch (RuntimeException e) {
			component = null;
			logger.warn(resource.getMessage(Resource.ComponentCreatedFailed.name(), setting.name, e.getMessage()));
		} catch (ClassNotFoundException e) {
			component = null;
			logger.warn(resource.getMessage(Resource.ComponentCreatedFailed.name(), setting.name, e.getMessage()));
		} catch (InstantiationException e) {
			component = null;
			logger.warn(resource.getMessage(Resource.ComponentCreatedFailed.name(), setting.name, e.getMessage()));
		} catch (IllegalAccessException e) {
			component = null;
			logger.warn(resource.getMessage(Resource.ComponentCreatedFailed.name(), setting.name, e.getMessage()));
		} catch (ComponentAssembleException e) {
			component = null;
			logger.warn(resource.getMessage(Resource.ComponentCreatedFailed.name(), setting.name, e.getMessage()));
		}
		return component;
	}

	/**
	 * Same index pairing as buildProviderSet: matchedResource.get(i) belongs to settings.get(i),
	 * and components that fail to build are left out of the result.
	 */
	List<Object> buildComponentSet(ComponentSettingSet componentSettingSet, List<List<Object>> matchedResource,
			ClusterSetting clusterSetting) {
		List<Object> components = new ArrayList<Object>();
		if (componentSettingSet.settings != null && componentSettingSet.settings.size() != 0) {
			for (int i = 0; i < componentSettingSet.settings.size(); i++) {
				Object component = buildComponent(componentSettingSet.settings.get(i), matchedResource.get(i),
						clusterSetting);
				if (component != null) {
					components.add(component);
				}
			}
			return components;
		} else {
			return components;
		}

	}

	/**
	 * 通过InterfaceSetting构造Service实例
	 * @param component
	 *            Service依赖的实例。
	 * @param setting
	 *            Service的初始化配置信息。
	 * @return 初始化好的Service实例。
	 */

	Object buildService(Object component, InterfaceSetting setting, ServletConfig config, String strUrlResource) {
		// Wraps the single dependency in a list and uses the list overload.
		List<Object> components = new ArrayList<Object>();
		components.add(component);
		return buildService(components, setting, config, strUrlResource);
	}

	/**
	 * A setting without a type returns null without logging. An unknown class also returns null.
	 * Instantiation failures leave service null and processing continues.
	 */
	Object buildService(List<Object> components, InterfaceSetting setting, ServletConfig config, String strUrlResource) {
		Object service = null;
		// 防止 json 配置文件中没有约束 类的类名导致启动时服务无效
		if (setting.type != null) {
			Class<?> clazz = null;
			try {
				clazz = Class.forName(setting.type);
			} catch (ClassNotFoundException e1) {
				logger.warn(resource.getMessage(Resource.InterfaceClassNotFound.name(), setting.type));
				return null;
			}
			try {
				service = clazz.newInstance();
			} catch (InstantiationException e) {
				logger.warn(resource.getMessage(Resource.InterfaceCreateFailed.name(), setting.type));
			} catch (IllegalAccessException e) {
				logger.warn(resource.getMessage(Resource.InterfaceCreateFailed.name(), setting.type));
			} catch (Exception e) {
				logger.warn(resource.getMessage(Resource.InterfaceCreateFailed.name(), setting.type));
			}
			// The servlet is initialised with the given ServletConfig before its interface context
			// is set; a ServletException makes the whole interface unusable and returns null at
			// once.
			if (service instanceof Servlet) {
				Servlet servlet = (Servlet) service;
				try {
					servlet.init(config);
				} catch (ServletException e) {
					logger.warn(resource.getMessage(Resource.ServletInitException.name(), setting.type));
					service = null; // init Service 抛出异常时，认为当前的 Interface 不可用
					return service;
				}
			}
			// The context carries all dependency components; validation checks it against the
			// service class, and a false result or an InterfaceAssembleException yields null.
			DefaultInterfaceContext interfaceContext = new DefaultInterfaceContext(setting, components);
			InterfaceAssembleValidator interfaceAssembleValidator = new InterfaceAssembleValidator();
			boolean validate = false;
			try {
				validate = interfaceAssembleValidator.validate(interfaceContext, clazz);
				if (validate) {
					if (service instanceof InterfaceContextAware) {
						((InterfaceContextAware) service).setInterfaceContext(interfaceContext);
					}
					logger.info(resource.getMessage(Resource.InstanceCreated.name(), strUrlResource));
				} else {
					logger.warn(resource.getMessage(Resource.InstanceAssembleValidatorFailed.name(), strUrlResource));
					service = null;
				}
			} catch (InterfaceAssembleException e) {
				service = null;
				// The assembly exception is logged at info level, not as a warning.
				logger.info(e.getLocalizedMessage());
			}
		}
		return service;
	}

	public void setProperties(Map<String, String> properties) {
		// Clears first, so passing null empties the map instead of keeping the old entries.
		this.properties.clear();
		if (properties == null) {
			return;
		}
		this.properties.putAll(properties);
	}

}
