package com.torrerio.server.api;

import com.torrerio.server.config.ComponentSetting;

/**
 * 
 * ComponentFactory 是 iServer 用来创建实现 Component 宿主对象的 Java Bean 的实例，该接口仅在配置组件（ComponentSetting）定义的时候使用。
 *
 */
public interface ComponentFactory {
    
    /**
     * The arguments are passed through to the created bean in the order the setting expects.
     */
    Object create(ComponentSetting setting, Object[] arguments);
}
