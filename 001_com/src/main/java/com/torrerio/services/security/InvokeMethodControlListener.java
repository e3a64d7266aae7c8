package com.torrerio.services.security;

import org.apache.shiro.subject.Subject;

/**
 * Told of each call through an object wrapped by SecurityEnviroment.wrap: key names the method,
 * subject is the caller, params are the call's arguments.
 */
public interface InvokeMethodControlListener {

    /**
     * Called when the call through the wrapped object is refused.
     */
    void onInvokeDenied(String key, Subject subject, Object[] params);

    /**
     * Called when the call through the wrapped object goes ahead.
     */
    void onInvokeAllowed(String key, Subject subject, Object[] params);
}
