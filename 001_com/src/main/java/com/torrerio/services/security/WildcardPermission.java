package com.torrerio.services.security;

import java.util.List;
import java.util.Set;

/**
 * shiro 的通配符权限，公开其各段（getParts），供判断权限的第一段（如 "denied"）。
 */
public class WildcardPermission extends org.apache.shiro.authz.permission.WildcardPermission {

    private static final long serialVersionUID = 1L;

    public WildcardPermission() {
    }

    public WildcardPermission(String wildcardString) {
        super(wildcardString);
    }

    @Override
    public List<Set<String>> getParts() {
        return super.getParts();
    }
}
