package com.torrerio.services.util;

/**
 * 服务层的国际化消息资源，与 commontypes 的 ResourceManager 是同一个类：按资源包名或带 BaseName 注解的枚举取包。
 */
public class ResourceManager extends com.torrerio.services.components.commontypes.util.ResourceManager {

    public ResourceManager(String bundleName) {
        super(bundleName);
    }

    public ResourceManager(Class<? extends Enum> enumType) {
        super(enumType);
    }
}
