/*
 * Represents one named service: a servlet built from a ServiceInterface's servlet class, plus the
 * component objects that the servlet serves. Constructors or setters gather the components. When a
 * primary component is set, its Component annotation supplies the NameMapping and DigestMapping
 * used to list and digest its content. init(config) then creates and initializes the servlet,
 * gives an interface context holding all components to servlets that accept one, and moves the
 * state from INITIALIZING to OK or FAILED. service forwards requests only once the servlet exists
 * and answers 404 while the instance is disabled.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.api.ServiceInterface;
import com.torrerio.server.common.ServerImplTool;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.impl.resource.Resource;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.Component;
import com.torrerio.services.components.DigestMapping;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.util.DelegatingErrorHandlingCallable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 默认的服务实例,可以用来表示一个服务.
 */
public class DefaultServiceInstance implements ServiceInstance {

	/**
	 * 构造一个实例，需要指定名称，初始化构成该服务实例的组件和接口。
	 * 
	 * @param instanceName
	 * @param instanceComponents
	 * @param extraComponents
	 * @param serviceInterface
	 */
	public DefaultServiceInstance(String instanceName, List<Object> instanceComponents, List<Object> extraComponents, ServiceInterface serviceInterface) {
		// An empty or null name is rejected before any field is set; the message comes from the
		// static resource bundle.
		if (StringUtils.isEmpty(instanceName)) {
			throw new IllegalArgumentException(resourceManager.getMessage("ServiceInstance_InvalidInstanceName", instanceName));
		}
		this.instanceName = instanceName;
		// instanceComponents must be non-null, because LinkedList.addAll throws
		// NullPointerException on null. extraComponents may be null and is then skipped.
		this.components.addAll(instanceComponents);
		if (extraComponents != null) {
			this.components.addAll(extraComponents);
		}
		this.serviceInterface = serviceInterface;
		this.enabled = true;
	}

	/**
	 * Leaves components empty and serviceInterface null. isComponent decides whether a later
	 * setComponents call makes the list's first entry the primary component.
	 */
	public DefaultServiceInstance(String instanceName, String firstPart, String interfaceName, boolean isComponent) {
		this.instanceName = instanceName;
		this.firstPart = firstPart;
		this.interfaceName = interfaceName;
		this.hasComponent = isComponent;
	}

	public DefaultServiceInstance(String instanceName, Object component, List<Object> otherComponents, ServiceInterface serviceInterface) {
		// The primary component becomes the first entry of components, ahead of otherComponents.
		this(instanceName, Arrays.asList(component), otherComponents, serviceInterface);
		this.component = component;
		if (component != null) {
			// The mapping classes named by the annotation are instantiated. When an instance
			// cannot be made, the null-returning empty mappings stay in place.
			Component annotation = Tool.getAnnotation(component.getClass(), Component.class);
			if (annotation != null) {
				Class nameClass = annotation.nameMapping();
				if (nameClass != null) {
					NameMapping nameMapping = (NameMapping) Tool.safeNewInstance(nameClass);
					if (nameMapping != null) {
						this.nameMapping = nameMapping;
					}
				}
				Class digestClass = annotation.digestMapping();
				if (digestClass != null) {
					DigestMapping digestMapping = (DigestMapping) Tool.safeNewInstance(digestClass);
					if (digestMapping != null) {
						this.digestMapping = digestMapping;
					}
				}
			}
		}
	}

	public void setCommonComponents(List<Object> components) {
		// initServlet copies the common components after the instance's own components. Replacing
		// them later does not change the context of a servlet that already exists.
		this.commonComponents.clear();
		commonComponents.addAll(components);
	}

	public void setComponents(List<Object> components) {
		this.components.clear();
		this.components.addAll(components);
		// Only instances built with isComponent true take the first entry as their primary
		// component. The mappings are refreshed from its annotation and stay unchanged when it has
		// none.
		if (hasComponent && !this.components.isEmpty()) {
			this.applyComponent(components.get(0));
		}
	}

	private void applyComponent(Object component) {
		this.component = component;
		if (this.component != null) {
			Component annotation = Tool.getAnnotation(this.component.getClass(), Component.class);
			if (annotation != null) {
				Class nameClass = annotation.nameMapping();
				if (nameClass != null) {
					NameMapping nameMapping = (NameMapping) Tool.safeNewInstance(nameClass);
					if (nameMapping != null) {
						this.nameMapping = nameMapping;
					}
				}
				Class digestClass = annotation.digestMapping();
				if (digestClass != null) {
					DigestMapping digestMapping = (DigestMapping) Tool.safeNewInstance(digestClass);
					if (digestMapping != null) {
						this.digestMapping = digestMapping;
					}
				}
			}
		}

	}

	@Override
	public List<String> getComponentContentNames() {

		// The default name mapping returns null, so an instance without an annotated component
		// yields an empty list. Any RuntimeException from the mapping also yields an empty list.
		try {
			List<String> names = nameMapping.getNames(this.component);
			return names != null ? names : Collections.<String> emptyList();
		} catch (RuntimeException e) {
			// 获取资源名称出现异常时返回空列表
			return Collections.emptyList();
		}
	}

	@Override
	public String[] getComponentContentDigests(List<String> names) {
		// Produces one digest per name, at the same index. With the default mapping every entry is
		// null; for example, names [a, b] give [null, null].
		String[] digests = new String[names.size()];
		for (int i = 0; i < digests.length; i++) {
			digests[i] = digestMapping.getDigest(this.component, names.get(i));
		}
		return digests;
	}

	/**
	 * 
	 * <p>
	 * 为服务请求提供服务. 目前采用servlet实现.因此该方法和 {@link javax.servlet.Servlet#service(ServletRequest, ServletResponse)}
	 * 的功能相同.
	 * </p>
	 * 
	 * @param request
	 *            服务请求
	 * @param response
	 *            服务响应对象
	 * @throws javax.servlet.ServletException
	 * @throws IOException
	 */

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// Calling before a servlet was created throws IllegalStateException. A disabled instance
		// answers 404 without reaching the servlet.
		if (servlet == null) {
			throw new IllegalStateException();
		}
		if (!enabled) {
			response.setStatus(HttpServletResponse.SC_NOT_FOUND);
			return;
		}
		servlet.service(request, response);

	}

	public String getName() {
		return instanceName;
	}

	@Override
	public Servlet getServlet() {
		return servlet;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setServiceInterface(ServiceInterface instance) {
		this.serviceInterface = instance;
	}

	/**
	 * 初始化服务实例。
	 */
	@Override
	public boolean init(final ServletConfig config) {
		// Errors from initServlet go to the handler, which records the failure and sets the state
		// to FAILED. init returns true only when no error was reported.
		LogInitExceptionHandler handler = new LogInitExceptionHandler();
		DelegatingErrorHandlingCallable.invokeQuietly(new Callable<Void>() {

			@Override
			public Void call() throws Exception {
				initServlet(config);
				return null;
			}

		}, handler);
		return !handler.failed;
	}

	private void initServlet(ServletConfig config) throws InstantiationException, IllegalAccessException, ServletException {
		// A new list gives the context a snapshot, with the instance components first and the
		// common ones after them.
		List<Object> allComponents = new LinkedList<Object>(this.components);
		allComponents.addAll(this.commonComponents);

		// These attributes are set on the servlet context before the servlet is created, so its
		// init can read them. Each instance's init overwrites the values left by the previous one.
		config.getServletContext().setAttribute("componentName", this.firstPart);
		config.getServletContext().setAttribute("interfaceName", this.interfaceName);
		// A null serviceInterface makes this throw, and the handler then records the FAILED state.
		servlet = createServlet(serviceInterface.getType(), serviceInterface.getConfig(), allComponents, config);

		state = State.OK;
	}

	private class LogInitExceptionHandler implements DelegatingErrorHandlingCallable.ErrorHandler {

		volatile boolean failed = false;

		public void handleError(Throwable e) {
			failed = true;
			state = State.FAILED;
			logger.debug(String.format("init service instance %1s failed.", instanceName), e);
		}

	}

	private Servlet createServlet(Class<? extends Servlet> servletClass, Object config, List<Object> components, ServletConfig servletConfig) throws InstantiationException,
			IllegalAccessException, ServletException {
		Servlet servlet = null;
		// The flag lets the finally block log a warning, while the original exception still
		// propagates unchanged to the caller.
		boolean created = false;
		try {
			servlet = servletClass.newInstance();
			created = true;
		} finally {
			if (!created) {
				logger.warn(resourceManager.getMessage(Resource.InterfaceCreateFailed, servletClass.getName()));
			}
		}

		boolean inited = false;
		try {
			servlet.init(servletConfig);
			inited = true;
		} finally {
			if (!inited) {
				logger.warn(resourceManager.getMessage(Resource.ServletInitException.name(), servletClass.getName()));
			}
		}

		// The context is attached after servlet.init, and its setting carries only the interface
		// config.
		if (servlet instanceof InterfaceContextAware) {
			InterfaceSetting interfaceSetting = new InterfaceSetting();
			interfaceSetting.config = config;
			DefaultInterfaceContext context = new DefaultInterfaceContext(interfaceSetting, components);
			InterfaceContextAware ica = (InterfaceContextAware) servlet;
			ica.setInterfaceContext(context);
		}
		return servlet;
	}

	@Override
	public void dispose() {
		logger.info(resourceManager.getMessage(Resource.ServiceInstance_dispose, instanceName));
		if (servlet != null) {
			servlet.destroy();
		}
	}

	@Override
	public String getInterfaceType() {
		// A non-empty value set explicitly wins. Otherwise the servlet class name is derived once
		// and cached.
		if (StringUtils.isEmpty(interfaceType) && serviceInterface != null) {
			if (serviceInterface.getType() != null) {
				interfaceType = serviceInterface.getType().getName();
			}
		}
		return interfaceType;
	}

	@Override
	public void setInterfaceType(String name) {
		this.interfaceType = name;
	}

	@Override
	public String getComponentType() {
		// Exactly one component gives its class name; any other count, including zero, gives
		// COMPONENT_SET_TYPE. A single null entry leaves the field null, so it is recomputed on
		// each call.
		if (this.componentType == null) {
			if (this.components.size() == 1) {
				Object o = components.get(0);
				if (o != null) {
					this.componentType = o.getClass().getName();
				}
			} else {
				componentType = COMPONENT_SET_TYPE;
			}
		}
		return componentType;
	}

	@Override
	public void setComponentType(String name) {
		this.componentType = name;
	}

	@Override
	public String getType() {
		// Derived from the primary component's class and cached. Without a component, the stored
		// value is returned as it is.
		if (StringUtils.isEmpty(type)) {
			if (component != null) {
				type = ServerImplTool.getComponentType(component.getClass());
			}
		}
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String[] getProtocol() {
		// The derived array is cached once it is non-null. setProtocol stores a copy and ignores a
		// null argument.
		if (protocols != null) {
			return protocols;
		}
		if (serviceInterface != null) {
			if (serviceInterface.getType() != null) {
				protocols = ServerImplTool.getProtocolsFromInterfaceClass(serviceInterface.getType());
			}
		}
		return protocols;
	}

	public void setProtocol(String[] protocol) {
		if (protocol != null) {
			protocols = new String[protocol.length];
			System.arraycopy(protocol, 0, protocols, 0, protocol.length);
		}
	}

	/**
	 * 获取服务instance里的组件
	 */
	@Override
	public Object getComponent() {
		return component;
	}

	@Override
	public boolean isComponent() {
		return hasComponent;
	}

	@Override
	public String firstPartOfName() {
		return firstPart;
	}

	@Override
	public String interfaceName() {
		return this.interfaceName;
	}

	/**
	 * Unlike getInterfaceType, this returns the stored field without deriving it. It stays null
	 * until getInterfaceType or setInterfaceType fills it.
	 */
	@Override
	public String interfaceType() {
		return this.interfaceType;
	}

	@Override
	public String componentType() {
		return this.componentType;
	}

	@Override
	public boolean isValied() {
		// True only when the instance is enabled and the state is OK, so INITIALIZING and FAILED
		// instances are not valid.
		return this.isEnabled() && State.OK.equals(this.state) ? true : false;
	}

	private ServiceInterface serviceInterface;

	private boolean enabled = true;

	private Servlet servlet;

	private String instanceName;

	private List<Object> components = new LinkedList<Object>();

	private String interfaceType;
	private String componentType;

	private String type;

	private String[] protocols;
	private Object component;
	private NameMapping<Object> nameMapping = emptyNameMapping;
	private DigestMapping<Object> digestMapping = emptyDigestMapping;

	private static final NameMapping<Object> emptyNameMapping = new NameMapping<Object>() {

		@Override
		public List<String> getNames(Object component) {
			return null;
		}

	};

	private static final DigestMapping<Object> emptyDigestMapping = new DigestMapping<Object>() {

		@Override
		public String getDigest(Object component, String name) {
			return null;
		}
	};

	private List<Object> commonComponents = new LinkedList<Object>();

	/**
	 * Starts as INITIALIZING and becomes OK in initServlet. It becomes FAILED through the init
	 * handler or setStatusTOFailed.
	 */
	private volatile State state = State.INITIALIZING;

	private String firstPart;
	private String interfaceName;
	private boolean hasComponent;

	private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");
	private static LocLogger logger = LogUtil.getLocLogger(DefaultServiceInstance.class, resourceManager);

	public static final String COMPONENT_SET_TYPE = "componentSetType";

	@Override
	public State status() {
		return this.state;
	}

	@Override
	public void setStatusTOFailed() {
		this.state = State.FAILED;
	}
}
