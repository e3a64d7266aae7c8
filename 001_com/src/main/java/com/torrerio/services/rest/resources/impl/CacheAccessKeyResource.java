/*
 * Hands out the cache access key of the 3D component, and hides the resource when security is on
 * and the request lacks a known session. The session id is looked for first in the cookies and
 * then in the query string, and is checked against UserIdContainer. Component failures are
 * reported as 500 Internal Server Error.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.components.Realspace;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.rest.HttpException;
import com.torrerio.services.rest.UserIdContainer;
import com.torrerio.services.rest.util.Map3DRestUtil;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Form;
import org.restlet.data.Reference;
import org.restlet.data.Status;

public class CacheAccessKeyResource extends SimpleResource {

    /**
     * Name used both for the cookie and for the query parameter that carry the session id.
     */
    public static final String JSESSIONIDPARAMNAME = "jsessionID";

    public CacheAccessKeyResource(Context context, Request request,
                                  Response response) {
        super(context, request, response);
    }

    @Override
    public Object getResourceContent() {
        Map3DRestUtil util = new Map3DRestUtil(this);
        Realspace realspaceComponent = util.getRealspaceComponent();
        String cacheAccessKey;
        try {
            cacheAccessKey = realspaceComponent.getCacheAccessKey();
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        String result;
        // A null or empty key falls back to a fixed default, and any other key is trimmed, so "
        // abc " becomes "abc".
        if (cacheAccessKey == null || cacheAccessKey.equals("")) {
            result = "supermap";
        } else {
            result = cacheAccessKey.trim();
        }

        return result;
    }

    @Override
    public boolean isResourceExist() {
        Map3DRestUtil util = new Map3DRestUtil(this);
        Realspace realspaceComponent = util.getRealspaceComponent();
        boolean securityEnabled;
        try {
            securityEnabled = realspaceComponent.isSecurityEnabled();
        } catch (RealspaceException e) {
            throw new HttpException(Status.SERVER_ERROR_INTERNAL, e.getMessage(), e);
        }
        boolean seseionValid = this.hasValidSession(getRequest());
        // Without security every request sees the resource. With security on, only requests whose
        // session id is registered see it, and all others get a missing resource.
        if (securityEnabled && !seseionValid) {
            return false;
        }
        return true;
    }

    private boolean hasValidSession(Request request) {
        String jsessionID = CacheAccessKeyResource.getJessionID(request);
        if (jsessionID == null) {
            return false;
        }
        return UserIdContainer.contains(jsessionID);
    }

    /**
     * A cookie takes precedence over the query string. Only the query value is URL-decoded, so
     * "a%2Bb" in the query becomes "a+b", while the same text in a cookie is kept as is.
     */
    public static String getJessionID(Request request) {
        String jsessionId = null;
        String jsessioIdCookie = request.getCookies().getValues(CacheAccessKeyResource.JSESSIONIDPARAMNAME);
        if (jsessioIdCookie == null) {
            Form forms = request.getResourceRef().getQueryAsForm();
            if (forms == null || forms.getValues(CacheAccessKeyResource.JSESSIONIDPARAMNAME) == null) {
                return null;
            }
            jsessionId = Reference.decode(forms.getValues(CacheAccessKeyResource.JSESSIONIDPARAMNAME));
        } else {
            jsessionId = jsessioIdCookie;
        }
        return jsessionId;
    }
}
