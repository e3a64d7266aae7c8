/*
 * Routes each call on a dynamic proxy of ServiceBeansManager to an InvocationHandler chosen per
 * method. setHandlers walks the nested stub implementation and finds the ServiceBeansManager
 * method with the same name and parameters for each stub method. It binds that method to the
 * handler registered under its HandlerID value or, when the method has no annotation, to a default
 * handler that reflects the call onto the object given to setProxied. invoke answers Object's
 * equals, hashCode and toString itself and looks up everything else in that table, so setHandlers,
 * and setProxied for unannotated methods, must run before the proxy is used.
 */
package com.torrerio.server.master;

import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.torrerio.server.api.ServiceBeansManager;
import com.torrerio.server.api.ServiceBeansManagerListener;
import com.torrerio.server.api.ServicesContainer;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfigurationListener;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ServiceBeansManagerProxy implements InvocationHandler {

    /**
     * Handler IDs placed on stub methods through HandlerID; many methods share one ID, so every
     * setting mutation below reaches the single handler registered under the update key.
     */
    private static final String updateSettingHandlerKey = "updateinstancesetting";
    private static final String getProviderHandlerKey = "getprovider";
    private static final String getComponentHandlerKey = "getcomponent";
    private static final String getServiceNamesHandlerKey = "getservicenames";

    /**
     * These accessors let callers build the map for setHandlers with the same keys the stub
     * annotations use, since the constants themselves are private.
     */
    public static String updateSettingHandlerID() {
        return updateSettingHandlerKey;
    }

    public static String getProviderHandlerID() {
        return getProviderHandlerKey;
    }

    public static String getComponentHandlerID() {
        return getComponentHandlerKey;
    }

    public static String getServiceNamesHandlerID() {
        return getServiceNamesHandlerKey;
    }

    /**
     * Target of the default handler; it stays null until setProxied, and reflecting an instance
     * method onto null throws NullPointerException.
     */
    private Object proxied;
    /**
     * Keyed by ServiceBeansManager's own Method objects, which equal those a proxy of that
     * interface passes to invoke; filled by bindHandlers and read by invoke.
     */
    private Map<Method, InvocationHandler> handlersByMethod = Maps.newHashMap();
    /**
     * Serves every stub method without a HandlerID, e.g. getConfig and listServiceInstances,
     * passing the arguments unchanged to the proxied object.
     */
    private InvocationHandler defaultHandler = new InvocationHandler() {
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return method.invoke(proxied, args);
        }
    };

    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The proxy only passes equals, hashCode and toString from Object; answer them by identity.
        if (method.getDeclaringClass() == Object.class) {
            String name = method.getName();
            if ("equals".equals(name)) {
                // Equality is by reference to the proxy itself, so two proxies over the same
                // target are still unequal.
                return proxy == args[0];
            }
            if ("hashCode".equals(name)) {
                return System.identityHashCode(proxy);
            }
            return proxy.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(proxy));
        }
        // A method that setHandlers has not bound yields a null handler here and fails with
        // NullPointerException.
        return handlersByMethod.get(method).invoke(proxy, method, args);
    }

    /**
     * Can be called more than once; each call rebinds every stub method, and a missing handler for
     * an ID stops the loop with NullPointerException, leaving only the methods already processed
     * in that call rebound.
     */
    public void setHandlers(Map<String, InvocationHandler> handlers) {
        bindHandlers(handlers);
    }

    private void bindHandlers(Map<String, InvocationHandler> handlers) {
        // The stub implements ServiceBeansManager, so its declared methods cover each abstract
        // method of the interface and act as the list of methods to bind, together with their
        // annotations.
        for (Method ref : StubServiceBeansManager.class.getDeclaredMethods()) {
            // Skips any declared method named $jacocoInit, compared ignoring case, so it is never
            // looked up on ServiceBeansManager or given a handler.
            if ("$jacocoInit".equalsIgnoreCase(ref.getName())) {
                continue;
            }
            HandlerID methodHandlerID = ref.getAnnotation(HandlerID.class);
            Method method;
            try {
                Class<?> aClass = ServiceBeansManager.class;
                // The interface's Method becomes the key, not the stub's, because Method equality
                // includes the declaring class, so a stub key would never match the Method passed
                // to invoke.
                method = aClass.getMethod(ref.getName(), ref.getParameterTypes());
            } catch (SecurityException e) {
                // A stub method with no counterpart on the interface is a setup error and surfaces
                // as IllegalStateException.
                throw new IllegalStateException(e);
            } catch (NoSuchMethodException e) {
                throw new IllegalStateException(e);
            }
            InvocationHandler handler;
            // Example: removeServices carries the update key, so it gets the handler stored under
            // that key in the map, while getConfig has no annotation and gets the default handler.
            if (methodHandlerID != null) {
                handler = handlers.get(methodHandlerID.value());
            } else {
                handler = defaultHandler;
            }
            Preconditions.checkNotNull(handler, "no handler for method %s.", method);
            handlersByMethod.put(method, handler);
        }
    }

    /**
     * Runtime retention is required because bindHandlers reads the value reflectively through
     * getAnnotation.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target({ElementType.METHOD})
    @interface HandlerID {
        String value();
    }

    /**
     * Its bodies never run; only its method signatures and HandlerID annotations are read, by
     * bindHandlers.
     */
    private static class StubServiceBeansManager implements ServiceBeansManager {

        public Config getConfig() {
            return null;
        }

        public void stop() {

        }

        public Map<String, Object> listServiceInstances() {
            return null;
        }

        public Map<String, Object> listAvailableServiceInstances() {
            return null;
        }

        @HandlerID(getServiceNamesHandlerKey)
        public Set<String> listAvailableServiceNames() {
            return null;
        }

        @HandlerID(updateSettingHandlerKey)
        public void removeServices(String... instanceNames) {
        }

        @HandlerID(updateSettingHandlerKey)
        public List<String> disableServices(String... status) {
            return null;
        }

        @HandlerID(updateSettingHandlerKey)
        public List<String> enableServices(String... status) {
            return null;
        }

        @HandlerID(getComponentHandlerKey)
        public Map<String, Object> getAllComponents() {
            return null;
        }

        @HandlerID(getProviderHandlerKey)
        public Map<String, Object> getAllProviders() {
            return null;
        }

        public Map<String, List<String>> getProviderSetMap() {
            return null;
        }

        public Map<String, Object> getServiceInstances() {
            return null;
        }

        public List<String> getDisabledInstanceNames() {
            return null;
        }

        public void setServicesContainer(ServicesContainer servicesContainer) {
        }

        public ServicesContainer getServicesContainer() {
            return null;
        }

        @HandlerID(updateSettingHandlerKey)
        public void addProviderSetting(ProviderSetting newSetting) throws InvalidConfigException {

        }

        @HandlerID(updateSettingHandlerKey)
        public void addComponentSetting(ComponentSetting newSetting) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void removeProviderSetting(String... name) {

        }

        /**
         * The varargs and single-name overloads are separate Method keys, since parameter types
         * are part of the lookup, so both need the annotation.
         */
        @Override
        @HandlerID(updateSettingHandlerKey)
        public void removeProviderSetting(String name) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateComponentSetting(String name, ComponentSetting setting) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateComponentSettingSet(String name, ComponentSettingSet set) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void addInterfaceSetting(InterfaceSetting setting) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateProviderSetting(String name, ProviderSetting setting) throws InvalidConfigException {

        }

        @HandlerID(updateSettingHandlerKey)
        public void addProviderSettingSet(ProviderSettingSet set) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void addComponentSettingSet(ComponentSettingSet set) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void removeProviderSettingSet(String... names) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateProviderSettingSet(String name, ProviderSettingSet set) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void removeInterfaceSetting(String... settings) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void removeComponentSetting(String... settings) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void removeComponentSettingSet(String... settings) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateInterfaceSetting(String name, InterfaceSetting setting) {

        }

        @HandlerID(updateSettingHandlerKey)
        public void updateGlobalProperties(Map<String, String> globalProperties) {

        }

        public Map<String, String> getGlobalProperties() {
            return null;
        }

        public void dispose() {

        }

        public void setWaitBuildTimeOut(long timeout) {

        }

        public void setServerConfigurationListeners(ServerConfigurationListener listener) {

        }

        public void addListener(ServiceBeansManagerListener listener) {

        }

        public void removeListener(ServiceBeansManagerListener listener) {
        }
    }

    /**
     * The default handler reads this field at call time, so it may be set before or after
     * setHandlers.
     */
    public void setProxied(Object proxied) {
        this.proxied = proxied;
    }
}
