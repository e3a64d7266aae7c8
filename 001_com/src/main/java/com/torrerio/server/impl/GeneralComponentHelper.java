/*
 * Maps capability IDs to general component classes gathered from GeneralComponentRegistry, and
 * builds a component object for a capability. The static componentInfos map is shared by all
 * instances and is filled from the registry by the first findComponentCapability or build call
 * that finds it empty. findComponentCapability matches a component type and an interface type
 * against each entry's class lists. build instantiates the class registered for a capability and
 * creates one provider per connection info, recording each provider in GeneralBindings. It then
 * hands the providers to the component through a DefaultComponentContext.
 */
package com.torrerio.server.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralComponentInfo;
import com.torrerio.services.components.GeneralComponentRegistry;
import com.torrerio.services.components.impl.CapabilityNotSupportedException;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用部件构建辅助类
 */
public final class GeneralComponentHelper {


	/**
	 * 定义通用部件Map集合
	 */
	private static Map<String, GeneralComponentInfo> componentInfos = new HashMap<String, GeneralComponentInfo>();



	/**
	 * 注册已经存在的通用部件集合到componentInfos中
	 */
	private static void registerComponents() {
		// Null registry entries and classes without @GeneralComponent are skipped, so the map
		// holds only annotated classes.
		for (Class<?> clz : GeneralComponentRegistry.getRegistries()) {
			if (clz != null) {
				GeneralComponentInfo info = buildComponentInfo(clz);
				if (info != null) {
					// A duplicate capability overwrites the entry registered before it.
					componentInfos.put(info.capability, info);
				}
			}
		}
	}

	/**
	 * 根据注解注册通用部件信息
	 * @param generalComponentClz 带有注解GeneralComponent注解的通用部件接口
	 * @return 如果注解信息为null,则返回null;否则创建通用部件对象
	 */
	private static GeneralComponentInfo buildComponentInfo(Class<?> generalComponentClz) {
		GeneralComponent generalAnnotation = generalComponentClz.getAnnotation(GeneralComponent.class);
		if (null == generalAnnotation) {
			return null;
		}
		GeneralComponentInfo compInfo = new GeneralComponentInfo();
		compInfo.capability = generalAnnotation.capability();
		// Missing arrays become empty lists so later lookups never see null; Arrays.asList gives
		// fixed-size lists that can't be added to.
		if (generalAnnotation.bizComponentClasses() == null) {
			compInfo.bizComponentClasses = new ArrayList<String>();
		} else {
			compInfo.bizComponentClasses = Arrays.asList(generalAnnotation.bizComponentClasses());
		}

		if (generalAnnotation.interfaceClasses() == null) {
			compInfo.interfaceClasses = new ArrayList<String>();
		} else {
			compInfo.interfaceClasses = Arrays.asList(generalAnnotation.interfaceClasses());
		}

		compInfo.generalComponentClz = generalComponentClz;

		return compInfo;
	}

	/**
	 * 根据部件和接口配置信息查找符合业务部件实现类类名的能力ID
	 * 
	 * @param component
	 *            部件配置信息
	 * @param interFace
	 *            部件绑定接口配置信息
	 * @return 能力ID
	 */
	public static String findComponentCapability(ComponentSetting component, InterfaceSetting interFace) {

		// Registration runs while the map is empty, so if the registry yields no annotated class
		// it is tried again on every call.
		if (componentInfos.isEmpty()) {
			registerComponents();
		}
		String capability = null;
		if (component == null || interFace == null) {
			return capability;
		}
		// The first entry whose two lists both accept the types wins; HashMap iteration order is
		// not defined, so when several entries match, which capability is returned isn't fixed.
		for (Map.Entry<String, GeneralComponentInfo> entry : componentInfos.entrySet()) {
			GeneralComponentInfo info = entry.getValue();
			if ((null != info.bizComponentClasses) && (null != info.interfaceClasses)) {
				if (containSuperClass(component.type, info.bizComponentClasses)
						&& containSuperClass(interFace.type, info.interfaceClasses)) {
					capability = info.capability;
					break;
				}
			}
		}
		return capability;
	}

	/**
	 * 判断<code>clzName</code> 或者其父类列表是否在classList,只要一个成员在列表中即返回true;否则返回false
	 * 
	 * @param clzName
	 *            要判断 的类名
	 * @param classList
	 *            父类列表
	 * @return 如果类名或请求类名的父类列表有存在父类列表中，则返回true;否则返回false
	 */
	protected static boolean containSuperClass(final String clzName,
			final List<String> classList) {
		// When the lookup gives null for the name, the answer is false without looking at the
		// list.
		Class<?> bean = Tool.safeClassForName(clzName);
		if (bean == null) {
			return false;
		}

		for (String classStr : classList) {
			Class<?> classOfList = Tool.safeClassForName(classStr);
			// isAssignableFrom accepts the class itself, any superclass and any implemented
			// interface. Example: a type implementing a listed interface gives true. List names
			// that don't resolve are skipped.
			if ((classOfList != null) && classOfList.isAssignableFrom(bean)) {
				return true;
			}
		}

		return false;
	}

	/**
	 * @param capability
	 *            能力ID
	 * @param config
	 *            服务连接配置集合
	 * @param sharedObjects
	 *            共享对象
	 * @return 通用部件对外发布的API对象
	 * @throws CapabilityNotSupportedException
	 *             当capability找不到时
	 */
	public Object build(String capability, List<WorkspaceConnectionInfo> config,
			Map<String, String> sharedObjects)
					throws CapabilityNotSupportedException {
		if (componentInfos.isEmpty()) {
			registerComponents();
		}
		// An unregistered capability throws CapabilityNotSupportedException before anything is
		// instantiated.
		Class<?> componentClz = findImpl(capability);
		if (componentClz == null) {
			throw new CapabilityNotSupportedException(
					"CommonsComponentBuilder.build.noCommonsComponentRight.found");
		}
		// The cast to ComponentContextAware at the end relies on this check.
		if (!ComponentContextAware.class.isAssignableFrom(componentClz)) {
			throw new ServiceRuntimeException(
			"CommonsComponentBuilder.build.commonsCommponent.notimplement.ComponentContextAware");
		}
		Object publicComponent = null;
		try {
			// Needs an accessible no-argument constructor; both reflection failures become
			// ServiceRuntimeException, with the class name appended to the message key.
			publicComponent = componentClz.newInstance();
		} catch (InstantiationException e) {
			throw new ServiceRuntimeException(
					"CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
					+ componentClz.toString(), e);
		} catch (IllegalAccessException e) {
			throw new ServiceRuntimeException(
					"CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
					+ componentClz.toString(), e);
		}
		// An empty ComponentSetting goes into the context; no settings are read here.
		ComponentSetting setting = new ComponentSetting();

		// Without the annotation no providers are created and the component gets an empty provider
		// list.
		GeneralComponent generalComponent = componentClz.getAnnotation(GeneralComponent.class);
		List<Object> providers = new ArrayList<Object>();
		if (generalComponent != null) {
			String providerClzStr = generalComponent.providerClz();
			Class<?> providerClz;
			try {
				providerClz = Tool.safeClassForName(providerClzStr);
				if (providerClz == null) {
					throw new ServiceRuntimeException("commons provider class " + providerClzStr + " not found");
				}
				// One new provider is created for each connection info, in list order, so the
				// providers list lines up with config.
				for (WorkspaceConnectionInfo workspaceConnectionInfo : config) {
					Object provider = providerClz.newInstance();
					// Only ProviderContextAware providers get a context holding their connection
					// info and the shared objects; others are still added and bound.
					if (provider instanceof ProviderContextAware) {
						ProviderSetting providerSetting = new ProviderSetting();
						providerSetting.config = workspaceConnectionInfo;
						DefaultProviderContext providerContext = new DefaultProviderContext(providerSetting, sharedObjects);
						((ProviderContextAware) provider).setProviderContext(providerContext);
						
					}
					providers.add(provider);
					bindComponent(workspaceConnectionInfo, provider);
				}

			} catch (InstantiationException e) {
				throw new ServiceRuntimeException(e.getMessage(), e);
			}  catch (IllegalAccessException e) {
				throw new ServiceRuntimeException(e.getMessage(), e);
			} 

		}
		// The context is set only after all providers exist, so the component receives the full
		// provider list.
		DefaultComponentContext context = new DefaultComponentContext(setting, providers, sharedObjects);
		((ComponentContextAware) publicComponent).setComponentContext(context);
		return publicComponent;
	}

	private void bindComponent(WorkspaceConnectionInfo workspaceConnectionInfo,
			Object componentProvider) {
		// Bindings are looked up by connection info, and one is created when none exists.
		Binding binding = GeneralBindings.getInstance().getBinding(workspaceConnectionInfo);
		if (binding == null) {
			binding = new Binding();
			binding.setBindingKey(workspaceConnectionInfo);
		}
		// 同一类型的提供者只绑定一次
		boolean isExist = false;
		// Providers are compared by class name, so a second provider of the same class for one
		// connection is not added; the binding is passed to add either way.
		for (Object referObj : binding.getReferObjects()) {
			if (referObj.getClass().getName().equals(componentProvider.getClass().getName())) {
				isExist = true;
				break;
			}
		}
		if (!isExist) {
			
			binding.addBinding(componentProvider);
		}
		GeneralBindings.getInstance().add(binding);
		
	}

	/**
	 * 返回通用部件对外发布的API实现类，即标注@GeneralComponent的接口.
	 * 
	 * @param capability
	 *            能力ID
	 * @return 通用部件对外发布的API实现类
	 */
	protected Class<?> findImpl(String capability) {
		Class<?> componentClz = null;
		// An unknown capability gives null, which build turns into
		// CapabilityNotSupportedException.
		GeneralComponentInfo generalComponent = componentInfos.get(capability);
		if (generalComponent != null) {
			componentClz = generalComponent.generalComponentClz;
		}

		return componentClz;
	}

}
