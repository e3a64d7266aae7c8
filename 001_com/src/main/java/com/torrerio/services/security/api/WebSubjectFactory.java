package com.torrerio.services.security.api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.shiro.web.subject.WebSubject;

/**
 * 由请求创建 subject，不能识别该请求时返回 null。实现类列在
 * META-INF/services/com/torrerio/services/security/api/WebSubjectFactory/ 下，由 WebSubjectFactories 组合。
 */
public interface WebSubjectFactory {

    /**
     * The SecurityManager is named in full to keep it apart from java.lang.SecurityManager.
     */
    WebSubject create(HttpServletRequest request, HttpServletResponse response,
            org.apache.shiro.mgt.SecurityManager securityManager);
}
