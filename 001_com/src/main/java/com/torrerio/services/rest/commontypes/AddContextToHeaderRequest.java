/*
 * Wraps a servlet request so header lookups fall back to request parameters, and so an existing
 * Accept header gains the JSON or XML media type matching the given context type. The header name
 * enumeration includes parameter names, so callers that walk the headers also reach the
 * parameters.
 */
package com.torrerio.services.rest.commontypes;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

public class AddContextToHeaderRequest extends HttpServletRequestWrapper {

    RequestContextType contextType;

    public AddContextToHeaderRequest(HttpServletRequest request,RequestContextType contextType) {
        super(request);
        this.contextType = contextType;
    }
    @Override
    public String getHeader(String name) {
        String header = super.getHeader(name);
        // Only an Accept header that is present is extended. For example, "text/html" with JSON
        // becomes "text/html,application/json".
        if(name.equalsIgnoreCase("Accept") && header != null){
            if(!header.contains("/json")&&contextType==RequestContextType.JSON){
                header +=",application/json";
            }else if(!header.contains("/xml")&&contextType==RequestContextType.XML){
                header +=",application/xhtml+xml,application/xml";
            }
        }
        return header!=null?header:super.getParameter(name);
    }


    @Override
    public Enumeration getHeaderNames() {
        List list = Collections.list(super.getHeaderNames());
        // Parameter names are appended after the header names, so a name that is both appears
        // twice.
        list.addAll(Collections.list(super.getParameterNames()));
        return Collections.enumeration(list);
    }
}
