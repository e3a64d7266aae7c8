/*
 * Mutable bean holding a remote service address and the token used to log in to it.
 */
package com.torrerio.iexpress.web.commontypes;

/**
 *
 * 远程服务类
 *
 */
public class RemoteService {
    /**
     * 远程服务地址
     */
    private String serviceURL;

    /**
     * 远程地址登录用的token
     */
    private String token;

    public RemoteService() {
    }

    public String getServiceURL() {
        return serviceURL;
    }

    public void setServiceURL(String serviceURL) {
        this.serviceURL = serviceURL;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
