/*
 * Invocation handler behind the proxies built by DefaultSecurityEnviroment.wrap. On each call it
 * finds the method's permission provider, checks that the current Shiro subject holds every
 * required permission, and then invokes the real object. A failed check notifies the listener and
 * throws an HttpException with status 401 before the target runs. Otherwise the listener hears of
 * the allowed call, including calls to methods with no provider, for which key and subject are
 * null. Exceptions from the target are unwrapped before they are rethrown.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.security.InvokeMethodControlListener;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

class InvokeMethodControl implements InvokeMethodControlListener, InvocationHandler {
    private Object proxied;
    private static final int HTTP_UNAUTHORIZED = 401;

    private Map<Method, InvokeMethodRequirementPermissionProvider> permissionProviders;
    private InvokeMethodControlListener listener;
    private static ResourceManager resourceManager = new ResourceManager(SecurityManageResource.class);
    private static LocLogger logger = LogUtil
            .getLocLogger(InvokeMethodControl.class, resourceManager);

    InvokeMethodControl(Object proxied,
            Map<Method, InvokeMethodRequirementPermissionProvider> permissionProviders,
            InvokeMethodControlListener listener) {
        this.proxied = proxied;
        // Keeps its own map, so later changes to the caller's map do not alter the checks.
        this.permissionProviders = new HashMap<>(permissionProviders);
        this.listener = listener;
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] objects) throws Throwable {
        InvokeMethodRequirementPermissionProvider
                provider =
                permissionProviders.get(method);
        Subject subject = null;
        if (provider != null) {
            subject = ThreadContext.getSubject();
            // A thread with no bound subject is denied. The required permissions are computed from
            // this call's arguments.
            if (subject == null
                    || !subject.isPermittedAll(provider.getRequiredPermissions(objects))) {
                // This call throws, so the allowed notification and the target call below are
                // skipped.
                onInvokeDenied(provider.getKey(), subject, objects);
            }
        }
        // Reached both by permitted checked calls and by unchecked ones; unchecked calls pass a
        // null key and subject.
        onInvokeAllowed(provider == null ? null : provider.getKey(), subject, objects);
        try {
            return method.invoke(proxied, objects);
        } catch (InvocationTargetException e) {
            logger.debug(e.getMessage(), e);
            // Rethrows the target's own exception instead of the reflective wrapper, so proxy
            // callers see what the real method threw.
            throw e.getCause();
        }
    }


    @Override
    public void onInvokeDenied(String key, Subject subject, Object[] params) {
        // The listener runs before the throw, so it is told of every denial.
        listener.onInvokeDenied(key, subject, params);
        throw new HttpException(HTTP_UNAUTHORIZED, "Permission Denied.");
    }

    @Override
    public void onInvokeAllowed(String key, Subject subject, Object[] params) {
        listener.onInvokeAllowed(key, subject, params);
    }
}
