/*
 * Backs the realspace security settings view and supports only GET and HEAD. The resource always
 * exists, and its content is the fixed string "111". The real values are placed in the custom
 * variable map: the cache access key, cache reuse flag, security-enabled flag, a constant
 * selection flag and the CAS realm's enabled state.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.ShiroUtil;

import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

public class RealspaceSecurityResource extends ManagerResourceBase {
    public RealspaceSecurityResource(Context context, Request request, Response response) {
        super(context, request, response);
        setSupportedOperations(util.supportedOperations("GET", "HEAD"));
    }

    protected final Map<String, String> createExtraChildResourceTypeMapping() {
        return null;
    }

    @Override
    public final boolean isResourceExist() {
        return true;
    }

    @Override
    public final Object getResourceContent() {
        return "111";
    }

    @Override
    public final Map getCustomVariableMap() {
        Map customVariableMap = super.getCustomVariableMap();
        // A new ManagementRestUtil is built from the REST context here instead of using the
        // inherited util.
        ManagementRestUtil managementRestUtil = new ManagementRestUtil(getRestContext());
        String cacheAccessKey = managementRestUtil.getRealspaceCacheAccessKey();
        boolean cacheCanReuse = managementRestUtil.isRealspaceCacheCanReuse();
        boolean realsapceSecurityEnabled = managementRestUtil.isRealsapceSecurityEnabled();

        customVariableMap.put("cacheAccessKey", cacheAccessKey);
        // Booleans are stored as strings, so every value in the map is a String.
        customVariableMap.put("cacheCanReuse",String.valueOf(cacheCanReuse));
        customVariableMap.put("realspaceSecurityEnabled", String.valueOf(realsapceSecurityEnabled));
        customVariableMap.put("selectRealspaceSecurity", "true");
        CasRealm casRealm = ShiroUtil.getCasRealm();
        // With no CAS realm configured, "casRealmEnabled" is reported as "false".
        if(casRealm!=null)
            customVariableMap.put("casRealmEnabled", String.valueOf(casRealm.isEnabled()));
        else
            customVariableMap.put("casRealmEnabled", "false");
        return customVariableMap;
    }
}
