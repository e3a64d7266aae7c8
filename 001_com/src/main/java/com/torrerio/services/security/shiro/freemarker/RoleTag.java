package com.torrerio.services.security.shiro.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateException;

import java.io.IOException;
import java.util.Map;

/**
 * Base support class for role tags, providing a <code>name</code> attribute.
 */
public abstract class RoleTag extends SecureTag {

    String getRoleName(Map params) {
        return getParam(params, "name");
    }

    /**
     * RoleTag does not check that the name attribute exists, so a subclass that splits the name
     * must handle a null value.
     */
    @Override
    public void render(Environment env, Map params, TemplateDirectiveBody body)
            throws IOException, TemplateException {

        // May be null when the tag has no name attribute.
        String role = getRoleName(params);

        if (showTagBody(role)) {
            renderBody(env, body);
        }
    }

    /**
     * Returns <code>true</code> if the tag body should be shown, <code>false</code> otherwise.
     *
     * @param roleName the name of the role to check if the current <code>Subject</code> has.
     * @return <code>true</code> if the tag body should be shown, <code>false</code> otherwise.
     */
    protected abstract boolean showTagBody(String roleName);
}
