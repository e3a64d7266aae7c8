/*
 * Turns an interface setting into a running servlet bound to one component, plus any capability
 * objects the component registry lists for that component and interface type. buildInterface loads
 * and initialises the servlet class and wraps it in ServletInterfaceImpl. attachComponents then
 * builds one capability object per listed capability through build, feeding each the workspace
 * connection data parsed from the provider settings. The component and every capability built go,
 * in that order, into the list given to the servlet's interface context. Disposable capabilities
 * and providers are registered with the wrapper, so disposing it also destroys the servlet and
 * releases them.
 */
package com.torrerio.server.worker;

import com.google.common.collect.Lists;
import com.torrerio.server.api.InterfaceFactory;
import com.torrerio.server.api.ServletInterface;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.server.impl.DefaultInterfaceContext;
import com.torrerio.server.impl.DefaultProviderContext;
import com.torrerio.services.InterfaceContext;
import com.torrerio.services.InterfaceContextAware;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralComponentRegistry;
import com.torrerio.services.components.impl.CapabilityNotSupportedException;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.util.MethodInvokingHelper;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InterfaceFactoryImpl implements InterfaceFactory {
    /**
     * Any exception from building, checked or not, is rethrown as IllegalStateException with the
     * original as its cause, so callers see a single unchecked type.
     */
    @Override
    public ServletInterface create(Object component, InterfaceSetting interfaceSetting, ComponentSetting componentSetting, List<ProviderSetting> providerSettings) {
        try {
            return buildInterface(component, interfaceSetting, componentSetting, providerSettings);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * interfaceSetting.type must name a Servlet class with an accessible no-arg constructor;
     * otherwise the type check or newInstance fails and create reports it.
     */
    private ServletInterface buildInterface(Object component, InterfaceSetting interfaceSetting, ComponentSetting componentSetting, List<ProviderSetting> providerSettings)
            throws InstantiationException, IllegalAccessException, ClassNotFoundException, ServletException {
        Class<?> interfaceClass = Class.forName(interfaceSetting.type);
        // Non-servlet types are rejected before any instance is made.
        if (!Servlet.class.isAssignableFrom(interfaceClass))
            throw new IllegalStateException();
        Servlet servlet = (Servlet)interfaceClass.newInstance();
        // servletConfig must be set through setServletConfig before the first create call; the
        // servlet is initialised with whatever value the field holds at this point. The names are
        // set on the shared context first, as the master's DefaultServiceInstance does, for init to read.
        servletConfig.getServletContext().setAttribute("componentName", componentSetting.name);
        servletConfig.getServletContext().setAttribute("interfaceName", interfaceSetting.name);
        servlet.init(servletConfig);
        ServletInterfaceImpl servletInterface = new ServletInterfaceImpl(servlet);
        // The component comes first in the services list; attachComponents appends capability
        // objects behind it.
        List<Object> services = Lists.newLinkedList();
        services.add(component);
        attachComponents(servletInterface, services, interfaceSetting, componentSetting, providerSettings);
        // The context is set after init and after all capabilities are attached, so it holds the
        // complete services list, but the servlet cannot read it during init. It only reaches the
        // servlet if the servlet implements InterfaceContextAware.
        servletInterface.setInterfaceContext(new DefaultInterfaceContext(interfaceSetting, services));
        return servletInterface;
    }

    /**
     * The same config instance is passed to init of every servlet this factory creates.
     */
    private ServletConfig servletConfig;
    public void setServletConfig(ServletConfig servletConfig) {
        this.servletConfig = servletConfig;
    }

    /**
     * With no provider settings, or no registry entry for the pair of component type and interface
     * type, no capability is attached and the services list keeps only the component.
     */
    private void attachComponents(ServletInterfaceImpl servletInterface, List<Object> services, InterfaceSetting interfaceSetting, ComponentSetting componentSetting, List<ProviderSetting> providerSettings) {
        if (providerSettings == null || providerSettings.size() == 0)
            return;
        String capabilityString = componentRegistry.findComponentCapability(componentSetting.type, interfaceSetting.type);
        if (capabilityString == null)
            return;
        // The registry value is a comma-separated list; for example "a,b" yields the capability
        // names "a" and "b", each built on its own. String.split keeps surrounding spaces, so in
        // "a, b" the second name is looked up as " b".
        String[] capabilities = capabilityString.split(",");
        for (String cap : capabilities) {
            if (cap == null)
                continue;
            // A fresh list per capability: each capability gets its own connection infos, and
            // build makes its own provider objects from them.
            List<WorkspaceConnectionInfo> ds = new ArrayList<WorkspaceConnectionInfo>();

            Map<String, String> options = null;
            for (ProviderSetting providerSetting : providerSettings) {
                if (providerSetting == null || providerSetting.config == null)
                    continue;
                // Providers whose config yields no published path, or a path that fails to parse,
                // are left out rather than failing the interface.
                WorkspaceConnectionInfo dataSource = getWorkspaceConnectionInfo(providerSetting.config);
                if (dataSource == null)
                    continue;
                ds.add(dataSource);
            }
            Object captilityObj;
            // build reports a capability with no registered implementation through
            // CapabilityNotSupportedException, and that capability is skipped. Other runtime
            // failures from build propagate and abort create.
            try {
                captilityObj = build(servletInterface, cap, ds, options);
            } catch (CapabilityNotSupportedException notSupportedException) {
                // ignore this
                continue;
            }
            // Registering here makes the capability's dispose run when the ServletInterfaceImpl is
            // disposed.
            if (captilityObj instanceof Disposable) {
                servletInterface.addRelatedResource((Disposable)captilityObj);
            }
            services.add(captilityObj);
        }
    }

    private GeneralComponentRegistry componentRegistry = GeneralComponentRegistry.getInstance();

    /**
     * Reads the published path from the provider config, resolves it against the working directory
     * when it is relative, and parses it. Returns null when there is no path or when parse rejects
     * it with IllegalArgumentException.
     */
    protected WorkspaceConnectionInfo getWorkspaceConnectionInfo(Object providerSettingConfigObj) {
        String pubUrl = PublishedDataUtil.get(providerSettingConfigObj);
        if (pubUrl == null)
            return null;
        File wsFile = new File(pubUrl);
        try {
            return WorkspaceConnectionInfo.parse(wsFile.getAbsolutePath());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /**
     * Looks up the implementation class registered for the capability name, instantiates it,
     * creates providers for it and hands it a DefaultComponentContext. A missing class throws
     * CapabilityNotSupportedException. A class that is not ComponentContextAware, or that cannot
     * be instantiated, throws ServiceRuntimeException.
     */
    public Object build(ServletInterfaceImpl servletInterface, String commonsComponentRight, List<WorkspaceConnectionInfo> dataSources, Map<String, String> options) throws CapabilityNotSupportedException {
        Class<?> clazz = componentRegistry.findImplements(commonsComponentRight);
        if (clazz == null) {
            String message = "CommonsComponentBuilder.build.noCommonsComponentRight.found";
            throw new CapabilityNotSupportedException(message);
        }
        else if (!ComponentContextAware.class.isAssignableFrom(clazz)) {
            String message = "CommonsComponentBuilder.build.commonsCommponent.notimplement.ComponentContextAware";
            throw new ServiceRuntimeException(message);
        }
        Object commonsComponentRightInstace = null;
        try {
            commonsComponentRightInstace = clazz.newInstance();
        } catch (InstantiationException e) {
            String message = "CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor";
            throw new ServiceRuntimeException(message + clazz.toString(), e);
        } catch (IllegalAccessException e) {
            String message = "CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor";
            throw new ServiceRuntimeException(message + clazz.toString(), e);
        }
        ComponentSetting componentSetting = new ComponentSetting();
        // The optional GeneralComponent annotation names the provider class; without it the
        // capability gets an empty provider list.
        GeneralComponent generalComponent = clazz.getAnnotation(GeneralComponent.class);
        List providers = new ArrayList();
        if (generalComponent != null) {
            String providerClz = generalComponent.providerClz();
            try {
                Class<?> providerclass = Tool.safeClassForName(providerClz);
                if (providerclass == null) {
                    throw new ServiceRuntimeException("commons provider class " + providerClz + " not found");
                }
                // One provider instance per data source, in data-source order. For example, two
                // connection infos give two providers of the same class, each with a
                // ProviderSetting whose config is its own connection info.
                for (WorkspaceConnectionInfo workspaceConnectionInfo : dataSources) {
                    Object providerObj = providerclass.newInstance();
                    if (providerObj instanceof ProviderContextAware) {
                        ProviderSetting providerSetting = new ProviderSetting();
                        providerSetting.config = workspaceConnectionInfo;
                        DefaultProviderContext providerContext = new DefaultProviderContext(providerSetting, options);
                        ((ProviderContextAware) providerObj).setProviderContext(providerContext);
                    }
                    // Providers are registered for disposal on the servlet wrapper, so they are
                    // released together with that interface.
                    if (providerObj instanceof Disposable) {
                        servletInterface.addRelatedResource((Disposable)providerObj);
                    }
                    providers.add(providerObj);
                }
            } catch (InstantiationException e) {
                throw new ServiceRuntimeException(e.getMessage(), e);
            } catch (IllegalAccessException e) {
                throw new ServiceRuntimeException(e.getMessage(), e);
            }
        }
        DefaultComponentContext componentContext = new DefaultComponentContext(componentSetting, providers, options);
        ((ComponentContextAware) commonsComponentRightInstace).setComponentContext(componentContext);
        return commonsComponentRightInstace;
    }

    /**
     * Wraps the servlet as a ServletInterface, forwards both service variants to it and collects
     * the resources that dispose must release.
     */
    private static class ServletInterfaceImpl extends ServletInterface {
        private static final long serialVersionUID = -2487678882191450040L;
        private static final InvocationHandler DO_NOTING_HANDER = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return null;
            }
        };
        /**
         * A dynamic proxy whose every method returns null, so setInterfaceContext on it does
         * nothing. It stands in when the servlet does not implement InterfaceContextAware, and it
         * is created with the context class loader of the thread that initialises this class.
         */
        private static final InterfaceContextAware NULL_CONTEXT_AWARE = (InterfaceContextAware) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(), new Class[]{InterfaceContextAware.class}, DO_NOTING_HANDER);

        private Servlet servlet;
        private InterfaceContextAware interfaceContext = NULL_CONTEXT_AWARE;
        /**
         * Starts with the servlet's destroy, followed by capabilities and providers in the order
         * they were added.
         */
        private List<Disposable> disposableResoruces = Lists.newLinkedList();

        ServletInterfaceImpl(Servlet servlet) {
            this.servlet = servlet;
            disposableResoruces.add(new Disposable() {
                @Override
                public void dispose() {
                    ServletInterfaceImpl.this.servlet.destroy();
                }
            });
            // Only a servlet that implements InterfaceContextAware receives the context later
            // passed to setInterfaceContext.
            if (this.servlet instanceof InterfaceContextAware) {
                interfaceContext = (InterfaceContextAware)this.servlet;
            }
        }

        public void addRelatedResource(Disposable resource) {
            disposableResoruces.add(resource);
        }

        @Override
        public void setInterfaceContext(InterfaceContext interfaceContext) {
            this.interfaceContext.setInterfaceContext(interfaceContext);
        }

        public void service(ServletRequest req, ServletResponse res) throws ServletException, IOException {
            servlet.service(req, res);
        }

        @Override
        public void dispose() {
            // MethodInvokingHelper.multiInvoke combines the list into a single Disposable, and its
            // dispose is called once for the whole list.
            Disposable disposable = MethodInvokingHelper.multiInvoke(disposableResoruces, Disposable.class);
            disposable.dispose();
        }

        @Override
        public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
            servlet.service(req, res);
        }
    }
}
