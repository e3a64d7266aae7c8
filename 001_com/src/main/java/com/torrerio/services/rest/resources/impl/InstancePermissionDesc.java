/*
 * Plain holder with public fields and no behaviour; callers read and assign its fields directly.
 */
package com.torrerio.services.rest.resources.impl;

/**
 * provider在服务实例上的关系描述
 *
 */
public class InstancePermissionDesc {

    public String[] elements;
    public String type;
    public String instanceName;
}
