/*
 * Base for per-method permission rules: keeps a key, and subclasses derive the required
 * permissions from call arguments.
 */
package com.torrerio.server.host.webapp.handlers;

abstract class InvokeMethodRequirementPermissionProvider {
    private String key;

    InvokeMethodRequirementPermissionProvider(String key) {
        this.key = key;
    }

    abstract String[] getRequiredPermissions(Object[] params);

    String getKey() {
        return key;
    }
}
