/*
 * Builds and caches the shared general components for a component's capabilities. The registry
 * gives a comma-separated capability list for the component and service types. Each capability is
 * looked up in GeneralBindings under its name plus the component name. On a miss, a component is
 * built from the workspace connection infos parsed from the provider configs and cached. The
 * default builder creates the implementation by reflection, makes one provider per connection,
 * binds each provider under its connection info and gives the component a DefaultComponentContext.
 * disposeUnusedGeneralProviders later drops and disposes the bindings whose connection matches
 * none of the given providers.
 */
package com.torrerio.server.impl;

import com.torrerio.server.api.GeneralComponentContainer;
import com.torrerio.server.common.PublishedDataUtil;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralComponentRegistry;
import com.torrerio.services.components.impl.CapabilityNotSupportedException;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.components.spi.ProviderContextAware;
import com.torrerio.services.components.spi.ServiceRuntimeException;
import com.torrerio.services.providers.WorkspaceConnectionInfo;
import com.torrerio.services.providers.WorkspaceContainer;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DefaultGeneralComponentContainer implements GeneralComponentContainer {

    /**
     * Shared cache of bindings, keyed either by capability plus component name or by connection
     * info.
     */
    private GeneralBindings bindings = GeneralBindings.getInstance();
    private GeneralComponentRegistry componentRegistry = GeneralComponentRegistry.getInstance();
    private GeneralComponentBuilder componentBuilder = new DefaultGeneralComponentBuilder();
    /**
     * Passed to every built component and provider; the map constructor installs the caller's map
     * as this field.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    public DefaultGeneralComponentContainer(Map<String, String> properties) {
        this();
        this.properties = properties;
    }

    public DefaultGeneralComponentContainer() {

    }

    @Override
    public List<Object> getCommonsComponent(ComponentSetting currentComponentSetting,
                                            List<ProviderSetting> providerSettings,
                                            InterfaceSetting serviceSetting) {
        List<Object> commonsComponent = new ArrayList<Object>();
        // No providers means no capability lookup and an empty result.
        if (providerSettings == null || providerSettings.size() == 0) {
            return commonsComponent;
        }
        String name = currentComponentSetting.name;
        // Null when the registry knows no capability for this pair, which also gives an empty
        // result.
        String capability = componentRegistry.findComponentCapability(currentComponentSetting.type, serviceSetting.type);

        if (capability == null) {
            return commonsComponent;
        }

        // Example: "a,b" gives one pass for "a" and one for "b".
        String[] capabilties = capability.split(",");
        for (String string : capabilties) {
            if (string == null) {
                continue;
            }
            List<WorkspaceConnectionInfo> workspaceConnectionInfos = new ArrayList<WorkspaceConnectionInfo>();
            Object components = null;

            // Keeps only providers whose config resolves to a workspace connection info; the
            // others are skipped.
            for (ProviderSetting providerSetting : providerSettings) {
                if (providerSetting != null && providerSetting.config != null) {
                    WorkspaceConnectionInfo workspaceConnectionInfo = getWorkspaceConnectionInfo(providerSetting.config);
                    if (workspaceConnectionInfo != null) {
                        workspaceConnectionInfos.add(workspaceConnectionInfo);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
            }
            // The cache key is capability plus component name, so a hit returns the cached
            // component and the connection infos gathered above are not used.
            GeneralComponentEntry entry = new GeneralComponentEntry();
            entry.capabilties = string;
            entry.name = name;
            Binding binding = bindings.getBinding(entry);
            if (binding != null) {
                List<Object> objects = binding.getReferObjects();
                // Only the first object of the binding is taken as the component.
                if (objects.size() > 0) {
                    components = objects.get(0);
                }
            }
            if (components == null) {
                try {
                    // A capability with no implementation is skipped and nothing is cached for it.
                    components = build(string, workspaceConnectionInfos, properties);
                } catch (CapabilityNotSupportedException e) {
                    continue;
                }
                // Caches the new component so later calls with the same name and capability reuse
                // it.
                binding = new Binding();
                binding.setBindingKey(entry);
                binding.addBinding(components);
                bindings.add(binding);
            }
            commonsComponent.add(components);
        }
        return commonsComponent;
    }


    @Override
    public void disposeUnusedGeneralProviders(Collection<Object> providers) {
        Iterator<Object> iterator = providers.iterator();
        List<WorkspaceConnectionInfo> infos = new ArrayList<WorkspaceConnectionInfo>();
        while (iterator.hasNext()) {
            // Connection infos of the providers still in use; a binding's key is compared against
            // each of them.
            infos.add(WorkspaceContainer.findConnectionInfo(iterator.next()));
        }
        GeneralBindings geneBindings = GeneralBindings.getInstance();
        List<Binding> bindings2 = geneBindings.getBindings();
        List<Binding> deleteBindings = new ArrayList<Binding>();
        for (Binding binding : bindings2) {
            boolean isValid = binding.getBindingKey() instanceof WorkspaceConnectionInfo;
            for (WorkspaceConnectionInfo workspaceConnectionInfo : infos) {
                // A binding stays when its key is not a connection info or equals one of the
                // infos. Example: infos {W1} with bindings keyed W1, W2 and a capability entry:
                // only W2 is deleted. With no infos, every binding keyed by a connection info is
                // deleted.
                if (!(binding.getBindingKey() instanceof WorkspaceConnectionInfo) || binding.getBindingKey().equals(workspaceConnectionInfo)) {
                    isValid = false;
                    break;
                }
            }
            if (isValid) {
                deleteBindings.add(binding);
            }
        }

        // Each Disposable object of a deleted binding is disposed before the binding leaves the
        // cache.
        for (Binding binding : deleteBindings) {
            List<Object> referObjects = binding.getReferObjects();
            for (Object object : referObjects) {
                if (object instanceof Disposable) {
                    ((Disposable) object).dispose();
                }
            }
            geneBindings.remove(binding);
        }
    }

    /**
     * 从发布数据的工作空间文件路径解析 WorkspaceConnectionInfo，无法解析时返回 null。
     */
    protected WorkspaceConnectionInfo getWorkspaceConnectionInfo(Object object) {
        // Null when the object yields no workspace file path.
        String getXMLFilePath = PublishedDataUtil.get(object);
        if (getXMLFilePath == null) {
            return null;
        }
        File file = new File(getXMLFilePath);
        try {
            // A path that does not parse yields null instead of an exception.
            return WorkspaceConnectionInfo.parse(file.getAbsolutePath());
        } catch (IllegalArgumentException ex) {
            return null;
        }
    }

    /**
     * Delegates to componentBuilder, which the setter below can replace.
     */
    protected Object build(String capabilty, List<WorkspaceConnectionInfo> providers, Map<String, String> properties) throws CapabilityNotSupportedException {
        return componentBuilder.build(capabilty, providers, properties);
    }

    protected void setGeneralBindings(GeneralBindings bindings) {
        this.bindings = bindings;
    }

    protected void setGeneralRegistry(GeneralComponentRegistry generalComponentRegistry) {
        this.componentRegistry = generalComponentRegistry;
    }

    protected void setGeneralBuilder(GeneralComponentBuilder generalComponentBuilder) {
        this.componentBuilder = generalComponentBuilder;
    }

    /**
     * Adds the object to the binding for this connection unless an object of the same class name
     * is already there; creates the binding when none exists.
     */
    private void bindComponent(WorkspaceConnectionInfo conn, Object comObject) {
        Binding bind = bindings.getBinding(conn);
        if (bind == null) {
            bind = new Binding();
            bind.setBindingKey(conn);
        }
        List<Object> referObjects = bind.getReferObjects();
        boolean isExist = false;
        for (Object ob : referObjects) {
            if (ob.getClass().getName().equals(comObject.getClass().getName())) {
                isExist = true;
                break;
            }
        }
        if (isExist == false) {
            bind.addBinding(comObject);
        }
        bindings.add(bind);

    }

    protected interface GeneralComponentBuilder {
        /**
         * Builds one component for a capability from the given connection infos;
         * CapabilityNotSupportedException means no implementation exists.
         */
        Object build(String capabilty, List<WorkspaceConnectionInfo> providers, Map<String, String> properties) throws CapabilityNotSupportedException;
    }


    /**
     * 在调用 getCommonsComponent 方法的时候自动调用创建当前 Component 对应的通用组件
     */
    protected class DefaultGeneralComponentBuilder implements GeneralComponentBuilder {

        @Override
        public Object build(String capabilty, List<WorkspaceConnectionInfo> connectionInfos, Map<String, String> properties) throws CapabilityNotSupportedException {
            // The implementation class is looked up by capability name.
            Class<?> clz = componentRegistry.findImplements(capabilty);

            // Only this case is skipped by getCommonsComponent; the ServiceRuntimeExceptions below
            // reach its caller.
            if (clz == null) {
                throw new CapabilityNotSupportedException("CommonsComponentBuilder.build.noCommonsComponentRight.found");
            }
            if (!ComponentContextAware.class.isAssignableFrom(clz)) {
                throw new ServiceRuntimeException("CommonsComponentBuilder.build.commonsCommponent.notimplement.ComponentContextAware");
            }

            Object commonsComponent = null;
            try {
                // Needs an accessible no-argument constructor.
                commonsComponent = clz.newInstance();
            } catch (InstantiationException e) {
                throw new ServiceRuntimeException("CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
                        + clz.toString(), e);
            } catch (IllegalAccessException e) {
                throw new ServiceRuntimeException("CommonsComponentBuilder.build.commonsCommponent.nodefaultConstructor"
                        + clz.toString(), e);
            }

            ComponentSetting componentSetting = new ComponentSetting();
            GeneralComponent annotation = clz.getAnnotation(GeneralComponent.class);

            List<Object> generalProviders = new ArrayList<Object>();
            // Without the annotation no providers are made, and the context gets an empty provider
            // list.
            if (annotation != null) {
                String providerclassName = annotation.providerClz();
                try {
                    Class providerClass = Tool.safeClassForName(providerclassName);
                    if (providerClass == null) {
                        throw new ServiceRuntimeException("commons provider class " + providerclassName + " not found");
                    }
                    // One provider instance per connection info; context-aware providers get a
                    // context whose setting config is that connection info.
                    for (WorkspaceConnectionInfo info : connectionInfos) {
                        Object generalProvider = providerClass.newInstance();
                        if (generalProvider instanceof ProviderContextAware) {
                            ProviderSetting providerSetting = new ProviderSetting();

                            providerSetting.config = info;
                            DefaultProviderContext providerContext = new DefaultProviderContext(providerSetting, properties);
                            ((ProviderContextAware) generalProvider).setProviderContext(providerContext);

                        }
                        generalProviders.add(generalProvider);
                        // Binding under the connection info lets disposeUnusedGeneralProviders
                        // find and dispose this provider later.
                        bindComponent(info, generalProvider);
                    }
                } catch (InstantiationException e) {
                    throw new ServiceRuntimeException(e.getMessage(), e);
                } catch (IllegalAccessException e) {
                    throw new ServiceRuntimeException(e.getMessage(), e);
                }
            }
            // Gives the component its own providers and the container's properties.
            DefaultComponentContext componentContext = new DefaultComponentContext(componentSetting, generalProviders, properties);
            ((ComponentContextAware) commonsComponent).setComponentContext(componentContext);
            return commonsComponent;
        }
    }
}
