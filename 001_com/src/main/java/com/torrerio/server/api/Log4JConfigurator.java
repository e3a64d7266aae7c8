/*
 * Applies a Properties set to the Log4J configuration through update.
 */
package com.torrerio.server.api;

import java.util.Properties;

/**
 * 
 * 定制了 Log4J 配置接口
 */
public interface Log4JConfigurator {
    
    public abstract void update(Properties props);
}
