package com.torrerio.services.rest.management;

/**
 * 实例引用
 *
 */
public class InstanceRef {
    /**
     * 名称
     */
    public String name;

    /**
     * 是否启用
     */
    public boolean enabled;
}
