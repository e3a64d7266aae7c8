package com.torrerio.services.security;

import java.util.List;
import java.util.Set;

/**
 * shiro 的通配符权限，公开其各段（getParts、setParts），供判断权限的第一段（如 "denied"）和合并权限；
 * getWildcardString 是其各段写回的权限字符串（如 "denied:" 加在它前面即其禁止形式）。
 */
public class WildcardPermission extends org.apache.shiro.authz.permission.WildcardPermission {

    private static final long serialVersionUID = 1L;

    public WildcardPermission() {
    }

    public WildcardPermission(String wildcardString) {
        super(wildcardString);
    }

    /**
     * Widened from protected to public so code outside the shiro package can read and replace the
     * parts.
     */
    @Override
    public List<Set<String>> getParts() {
        return super.getParts();
    }

    @Override
    public void setParts(List<Set<String>> parts) {
        super.setParts(parts);
    }

    /**
     * Built from the current parts, so after setParts it shows the new parts, not the
     * constructor's string.
     */
    public String getWildcardString() {
        return toString();
    }
}
