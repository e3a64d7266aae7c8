/*
 * Computes a method's required permissions. Each factory turns the call arguments into one
 * parameter, and each format is then filled with all of those parameters to give one permission
 * string.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.services.util.ParameterizedFormat;

import org.apache.commons.lang3.ArrayUtils;

class InvokeMethodRequirementPermissionProviderImpl extends
        InvokeMethodRequirementPermissionProvider {
    private ParameterizedFormat[] formats;
    private ParameterFactory[] factories;

    InvokeMethodRequirementPermissionProviderImpl(String key, ParameterizedFormat[] formats,
            ParameterFactory[] factories) {
        super(key);
        // Clones the arrays, so later changes to the caller's arrays do not alter this provider.
        this.formats = ArrayUtils.clone(formats);
        this.factories = ArrayUtils.clone(factories);
    }

    @Override
    String[] getRequiredPermissions(Object[] params) {
        // One parameter per factory, in factory order.
        ParameterizedFormat.Parameter[] parameters = new ParameterizedFormat.Parameter[factories.length];
        int i = 0;
        for (ParameterFactory factory : factories) {
            parameters[i++] = factory.createParameter(params);
        }
        // One permission per format, in the same order; every format receives the whole parameter
        // array.
        String[] permissions = new String[formats.length];
        i = 0;
        for (ParameterizedFormat format : formats) {
            permissions[i++] = format.format(parameters);
        }
        return permissions;
    }
}
