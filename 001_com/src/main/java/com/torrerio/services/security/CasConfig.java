package com.torrerio.services.security;

import java.io.Serializable;

/**
 * CAS 登录认证配置类
 */
public class CasConfig implements Serializable {

    /**
     * Renaming fields or changing their types alters the serialized form, so keep this UID in step
     * with compatible changes.
     */
    private static final long serialVersionUID = 8942953058095362395L;

    /**
     * 是否启用 CAS 登录认证，默认 false
     */
    public boolean enabled = false;

    /**
     * 是否保留系统帐户，默认为true
     */
    public boolean reserveSystemAccount = true;

    /**
     * CAS service
     */
    public String service = null;

    /**
     * CAS 服务地址前缀
     */
    public String serverUrlPrefix = null;

    /**
     * CAS 属性名，默认为 null
     */
    public String attributeName = null;


}
