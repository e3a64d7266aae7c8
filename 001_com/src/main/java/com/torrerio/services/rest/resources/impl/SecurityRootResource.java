/*
 * Serves the security management home page as a GET-only resource whose body is a placeholder
 * object, so the page data comes from getCustomVariableMap instead. That method fills the template
 * variable map with the service root URL, the token key and password-protection settings from the
 * server configuration, and the security-enabled flags from the Manager singleton. It also adds
 * the context name from a system property, the CAS realm settings found through ShiroUtil, and
 * whether the Oracle JDBC driver class can be loaded.
 */
package com.torrerio.services.rest.resources.impl;

import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.UserPasswordErrorCounterSetting;
import com.torrerio.services.security.CasRealm;
import com.torrerio.services.security.Manager;
import com.torrerio.services.security.ShiroUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.restlet.Context;
import org.restlet.Request;
import org.restlet.Response;

/**
 * 服务安全管理首页 资源类
 */
public class SecurityRootResource extends ManagerResourceBase {

    final protected Map<String, String> createExtraChildResourceTypeMapping() {
        return null;
    }

    public final boolean isResourceExist() {
        return true;
    }

    public Object getResourceContent() {
        return new Object();
    }

    /**
     * 将服务地址放入Map中，用于在模板中显示服务的根地址
     */
    @Override
    public final Map getCustomVariableMap() {
        Map map = super.getCustomVariableMap();
        String rootPath = this.getRestContext().getRestConfig().getRootPath();
        String url = this.getRemainingURL();
        url = url.substring(0, url.indexOf(rootPath) + rootPath.length());
        map.put("rootUrl", url);
        SecuritySetting securitySetting = util.getServerConfiguration().getSecuritySetting();
        if (securitySetting != null) {
            if (securitySetting.tokenKey != null) {
                map.put("tokenKey", securitySetting.tokenKey);
            } else {
                // A missing token key is published as an empty string, so the template still gets
                // a value.
                map.put("tokenKey", "");
            }
            if(securitySetting.passwordProtectedSetting != null) {
                UserPasswordErrorCounterSetting userPasswordErrorCounterSetting = securitySetting.passwordProtectedSetting.getUserPasswordErrorCounterSetting();
                map.put("passwordErrorProtectEnable", userPasswordErrorCounterSetting.isPasswordErrorProtectEnable());
                map.put("lockedTime", userPasswordErrorCounterSetting.getLockedTime());
                map.put("periodLength", userPasswordErrorCounterSetting.getPeriodLength());
                map.put("allowFailCountPerPeriod", userPasswordErrorCounterSetting.getAllowFailCountPerPeriod());
                map.put("passwordDiffCount", securitySetting.passwordProtectedSetting.getPasswordDiffCount());
            }
        }
        // Defaults to "false" and is overwritten only when a manager exists and reports security
        // enabled; securityEnabledTRUE is set in that case alone.
        map.put("securityEnabled", "false");
        Manager manager = Manager.getInstance();
        if (null != manager && manager.isSecurityEnabled()) {
            map.put("securityEnabledTRUE", "TRUE");
            map.put("securityEnabled", "true");
        }
        // 注入上下文名称（去掉开头的"/"）
        if (System.getProperty("iserver.contextpath") != null) {
            String iserverContextpath = System.getProperty("iserver.contextpath");
            // The first character, the leading "/", is dropped, so "/iserver" becomes "iserver";
            // an empty property is published unchanged.
            if (!"".equals(iserverContextpath)) {
                iserverContextpath = iserverContextpath.substring(1);
            }
            map.put("contextName", iserverContextpath);
        }
        // 标记选择了安全主页
        map.put("selectSecurityRoot", "true");
        CasRealm casRealm = ShiroUtil.getCasRealm();
        if(casRealm != null) {
        	map.put("casRealmEnabled", String.valueOf(casRealm.isEnabled()));
        	map.put("casServerUrlPrefix", casRealm.getCasServerUrlPrefix());
            map.put("casAttributeName", casRealm.getAttributeName());
        } else {
    		// Without a CAS realm the template receives fixed defaults: disabled, a server URL
    		// pattern with {ip} and {port} placeholders, and a default attribute name.
    		map.put("casRealmEnabled", "false");
            map.put("casServerUrlPrefix", "http://{ip}:{port}/cas");
            map.put("casAttributeName", "iserver_attr");
        }
        boolean oracleDriverExist = true;
        // Driver presence is tested by loading the class by name; a ClassNotFoundException only
        // sets the flag to false and does not fail the request.
        try {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        } catch (ClassNotFoundException e) {
            // 未安装Oracle驱动包
            oracleDriverExist = false;
        }
        map.put("oracleDriverExist", oracleDriverExist);
        return map;
    }

    /**
     * 构造函数
     * 
     * @param context
     * @param request
     * @param response
     */
    public SecurityRootResource(Context context, Request request, Response response) {
        super(context, request, response);
        // GET is the only operation declared, so this page cannot be written to.
        List supportedOperations = new ArrayList();
        supportedOperations.add("GET");
        this.setSupportedOperations(supportedOperations);
    }

}
