package com.torrerio.services.rest;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.ws.rs.NotFoundException;

/**
 * Sub-resources that extensions add below a JAX-RS resource, each under a path segment of the
 * resource class that serves it (ManagerIndex hands on every segment it does not claim).
 */
public class ExtendedResources {
    private final Map<Class<?>, Map<String, Object>> resources = new ConcurrentHashMap<Class<?>, Map<String, Object>>();
    private boolean throw404IfNull;

    public ExtendedResources throw404IfNull(boolean throw404IfNull) {
        this.throw404IfNull = throw404IfNull;
        return this;
    }

    /**
     * Gives null when the parent class has no children or the path is not among them. With
     * throw404IfNull set, it throws NotFoundException (404) instead.
     */
    public Object get(String path, Class<?> parentResource) {
        Map<String, Object> children = resources.get(parentResource);
        Object resource = children == null ? null : children.get(path);
        if (resource == null && throw404IfNull) {
            throw new NotFoundException();
        }
        return resource;
    }
}
