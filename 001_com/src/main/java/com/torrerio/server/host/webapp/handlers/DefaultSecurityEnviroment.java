/*
 * Builds the security environment. It wraps interface implementations in dynamic proxies that
 * check Shiro permissions per method, and it forwards listener registrations to the DAO, realm and
 * notify listener supplied through setters. Each setter must run before the add method that uses
 * its field, because those methods dereference it without a check. setNotifyPermissionDAOListener
 * also needs the SecurityInfoDAO to be set first, since it registers the listener with that DAO.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.security.InvokeMethodControlListener;
import com.torrerio.services.security.PermissionDAO;
import com.torrerio.services.security.PermissionDAOs;
import com.torrerio.services.security.SecurityEnviroment;
import com.torrerio.services.security.SecurityInfoDAO;
import com.torrerio.services.security.SecurityInfoDAOAware;
import com.torrerio.services.security.SecurityInfoListener;
import com.torrerio.services.security.UsernamePasswordRealm;
import com.torrerio.services.security.UsernamePasswordRealmListener;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.subject.Subject;

class DefaultSecurityEnviroment implements SecurityEnviroment {
    /**
     * Creates the per-method permission providers used by wrap; it can be replaced through the
     * package-private setter.
     */
    private PermissionProviderFactory permissionProviderFactory = new PermissionProviderFactory();
    private PermissionDAOs permissionDAOs;
    private SecurityInfoDAO securityInfoDAO;
    private NotifyPermissionDAOListener notifyListener;
    private UsernamePasswordRealm realm;

    public DefaultSecurityEnviroment(PermissionDAOs permissionDAOs) {
        this.permissionDAOs = permissionDAOs;
    }


    void setPermissionProviderFactory(PermissionProviderFactory permissionProviderFactory) {
        this.permissionProviderFactory = permissionProviderFactory;
    }

    PermissionProviderFactory getPermissionProviderFactory() {
        return permissionProviderFactory;
    }

    @Override
    public void addPermissionDAO(PermissionDAO permissionDAO) {
        permissionDAOs.addPermissionDAO(permissionDAO);
        // The notify listener must already be set; it is told about the DAO only after the DAO has
        // been added to the collection.
        notifyListener.addPermissionDAO(permissionDAO);
    }

    @Override
    public <T> T wrap(Class<T> clz, T toWrap) {
        // Uses a listener that ignores both events, so the only effect of a denial is the
        // exception thrown by InvokeMethodControl.
        return wrap(clz, toWrap, NullInvokeMethodControlListener.INSTANCE);
    }

    @Override
    public <T> T wrap(Class<T> clz, T toWrap, InvokeMethodControlListener listener) {
        // Proxy.newProxyInstance accepts only interfaces, so a class is rejected before any
        // provider is built.
        if (!clz.isInterface()) {
            throw new IllegalArgumentException(clz.getName() + " is not a interface.");
        }
        Map<Method, InvokeMethodRequirementPermissionProvider> providers = new HashMap<>();
        // getMethods includes inherited public interface methods. A method for which the factory
        // returns null gets no entry and runs unchecked through the proxy.
        for (Method method : clz.getMethods()) {
            InvokeMethodRequirementPermissionProvider provider = getPermissionProviderFactory()
                    .createProvider(method);
            if (provider != null) {
                providers.put(method, provider);
            }
        }
        // When no method needs a permission, the original object comes back unwrapped, so callers
        // cannot assume they receive a proxy.
        if (providers.isEmpty()) {
            return toWrap;
        }
        InvokeMethodControl methodControl =
                new InvokeMethodControl(toWrap, providers, listener);
        // The proxy implements only clz and is defined in the thread context class loader, so it
        // cannot be cast to the concrete class of toWrap.
        T ret = (T) Proxy.newProxyInstance(Thread.currentThread().getContextClassLoader(),
                new Class[]{
                        clz
                }, methodControl);
        return ret;
    }

    private static class NullInvokeMethodControlListener implements InvokeMethodControlListener {
        /**
         * Shared instance; it holds no state.
         */
        static final NullInvokeMethodControlListener INSTANCE = new NullInvokeMethodControlListener();

        @Override
        public void onInvokeDenied(String key, Subject subject, Object[] params) {
            // do nothing
        }

        @Override
        public void onInvokeAllowed(String key, Subject subject, Object[] params) {
            // do nothing
        }
    }

    public void setSecurityInfoDao(SecurityInfoDAO value) {
        this.securityInfoDAO = value;
    }

    @Override
    public void addSecurityInfoListener(SecurityInfoListener securityInfoListener) {
        securityInfoDAO.addSecurityInfoListener(securityInfoListener);
    }

    public void setNotifyPermissionDAOListener(NotifyPermissionDAOListener value) {
        notifyListener = value;
        // Also registers the listener with the SecurityInfoDAO, so setSecurityInfoDao must come
        // first, and each call adds another registration.
        addSecurityInfoListener(notifyListener);
    }

    public void setUsernamePasswordRealm(UsernamePasswordRealm value) {
        this.realm = value;
    }

    @Override
    public void addUsernamePasswordRealmListener(UsernamePasswordRealmListener listener) {
        realm.addListener(listener);
    }

    @Override
    public void setSecurityBeans(Object toSet) {
        // Objects that are not SecurityInfoDAOAware are left untouched. Aware ones receive the
        // current DAO, which is null until setSecurityInfoDao runs.
        if (toSet instanceof SecurityInfoDAOAware) {
            ((SecurityInfoDAOAware) toSet).setSecurityInfoDAO(securityInfoDAO);
        }
    }
}
