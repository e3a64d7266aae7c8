/*
 * Lets a provider setting report its service root URL.
 */
package com.torrerio.services.components.spi;

public interface OGCProviderSetting {
    
    /**
     * 获取服务的根 URL
     */
    abstract String getServiceRootURL();

}
