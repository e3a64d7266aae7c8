/*
 * Serves, for GET only, every role known to the LDAP realm found at construction, or an empty list
 * when there is none. HTML is dropped from the inherited media types.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.services.rest.resources.ResourceBaseAdapter;
import com.torrerio.services.security.LdapRealm;
import com.torrerio.services.security.ShiroUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.MediaType;

/**
 * LDAP 全部角色资源类。
 */
public class LdapRolesResource extends ResourceBaseAdapter {

    private LdapRealm ldapRealm = null;

    public LdapRolesResource(Context context, Request request, Response response) {
        super(context, request, response);
        List<String> options = Arrays.asList("GET");
        setSupportedOperations(options);
        ldapRealm = ShiroUtil.getLdapRealm();
    }

    @Override
    public List<MediaType> getSupportedMediaTypes() {
        // A null list from the parent is returned as is. Otherwise TEXT_HTML is removed from it,
        // leaving only the non-HTML representations.
        List<MediaType> mediaTypeList = super.getSupportedMediaTypes();

        if (mediaTypeList != null) {
            mediaTypeList.remove(MediaType.TEXT_HTML);
        }
        return mediaTypeList;
    }

    @Override
    public Object getResourceContent() {
        Object result;
        if (ldapRealm != null) {
            // The realm's list is returned directly. An absent realm yields an empty list rather
            // than an error.
            result = ldapRealm.getAllRoles();
        } else {
            result = new ArrayList<String>();
        }
        return result;
    }


}
