package com.torrerio.services.security.shiro.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.Map;

/**
 * Base support class for permission tags, providing a  <code>name</code> attribute.
 */
public abstract class PermissionTag extends SecureTag {

    String getPermissionName(Map params) {
        return getParam(params, "name");
    }

    @Override
    protected void verifyParameters(Map params) throws TemplateModelException {
        String permissionName = getPermissionName(params);

        // Rejects both a missing and an empty name attribute before rendering.
        if (permissionName == null || permissionName.length() == 0) {
            throw new TemplateModelException("The 'name' tag attribute must be set.");
        }
    }

    @Override
    public void render(Environment env, Map params, TemplateDirectiveBody body) throws IOException, TemplateException {

        // The name is passed to showTagBody exactly as given; any splitting or trimming is left to
        // the subclass.
        String p = getPermissionName(params);

        if (showTagBody(p)) {
            renderBody(env, body);
        }

    }

    /**
     * Returns {@code true} if the tag body should be shown, {@code false} otherwise.
     *
     * @param p the name of the permission (or more granular permission) to check if the current {@code Subject} is permitted.
     * @return {@code true} if the tag body should be shown, {@code false} otherwise.
     */
    protected abstract boolean showTagBody(String p);

    /**
     * Tag利用此方法进行权限验证
     *
     * @param permission 权限名称
     * @return 用户是否拥有权限
     */
    protected boolean isPermitted(String permission) {
        // A null subject counts as not permitted. getSubject() is called twice, and both calls
        // must give the same subject.
        return getSubject() != null && getSubject().isPermitted(permission);
    }
}
