/*
 * Makes Shiro create a DenySupportedWebDelegatingSubject for web requests, so permission checks
 * honour explicit denies; non-web contexts get the default subject.
 */
package com.torrerio.services.security;

import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

import org.apache.shiro.mgt.DefaultSubjectFactory;
import org.apache.shiro.session.Session;
import org.apache.shiro.subject.PrincipalCollection;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.subject.SubjectContext;
import org.apache.shiro.web.subject.WebSubjectContext;

public class DenySupportedWebSubjectFactory extends DefaultSubjectFactory {

    @Override
    public Subject createSubject(SubjectContext context) {
        // Non-web contexts carry no request or response, so the default factory handles them.
        if (!(context instanceof WebSubjectContext)) {
            return super.createSubject(context);
        }
        WebSubjectContext wsc = (WebSubjectContext) context;
        // The security manager, session, principals, authentication flag, host and servlet pair
        // are resolved from the context and passed to the constructor in its parameter order.
        org.apache.shiro.mgt.SecurityManager securityManager = wsc.resolveSecurityManager();
        Session session = wsc.resolveSession();
        boolean sessionCreationEnabled = wsc.isSessionCreationEnabled();
        PrincipalCollection principals = wsc.resolvePrincipals();
        boolean authenticated = wsc.resolveAuthenticated();
        String host = wsc.resolveHost();
        ServletRequest request = wsc.resolveServletRequest();
        ServletResponse response = wsc.resolveServletResponse();

        return new DenySupportedWebDelegatingSubject(principals, authenticated, host, session, sessionCreationEnabled,
                request, response, securityManager);
    }

}
