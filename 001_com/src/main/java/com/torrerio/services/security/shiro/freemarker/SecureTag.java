package com.torrerio.services.security.shiro.freemarker;

import freemarker.core.Environment;
import freemarker.template.TemplateDirectiveBody;
import freemarker.template.TemplateDirectiveModel;
import freemarker.template.TemplateException;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;

import java.io.IOException;
import java.util.Map;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;

/**
 * Base of the FreeMarker tags that show their body by the current Shiro subject's roles and
 * permissions: the tag's parameters are checked, then the tag renders.
 */
public abstract class SecureTag implements TemplateDirectiveModel {

    @Override
    public void execute(Environment env, Map params, TemplateModel[] loopVars, TemplateDirectiveBody body)
            throws TemplateException, IOException {
        // Parameters are checked before anything renders. An invalid tag throws without writing
        // any of its output.
        verifyParameters(params);
        render(env, params, body);
    }

    public abstract void render(Environment env, Map params, TemplateDirectiveBody body)
            throws IOException, TemplateException;

    /** The text of a tag parameter, or null when the tag does not give it. */
    protected String getParam(Map params, String name) {
        Object value = params.get(name);
        // The text is the toString() of the template model FreeMarker passed in. An absent
        // parameter gives null, never an empty string.
        return value == null ? null : value.toString();
    }

    /** Checks the tag's parameters before it renders; a tag that needs a parameter overrides it. */
    protected void verifyParameters(Map params) throws TemplateModelException {
    }

    protected Subject getSubject() {
        // The subject is looked up on each call from the current thread, so one tag instance can
        // serve many requests.
        return SecurityUtils.getSubject();
    }

    protected void renderBody(Environment env, TemplateDirectiveBody body) throws IOException, TemplateException {
        // A tag used without a body renders nothing rather than failing.
        if (body != null) {
            body.render(env.getOut());
        }
    }
}
