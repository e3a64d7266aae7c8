/*
 * Carries lists of resource keys and resource types, and of principal keys and principal types,
 * for a delete request.
 */
package com.torrerio.services.security.storages;

import java.util.List;

public class DeleteResourceParameter {

    public List<String> resourceList; //资源的键值
    public List<Integer> resourceTypeList; //资源类型

    public List<String> principalList; //委托对象的键值
    public List<Integer> principalTypeList; //委托对象的类型

}
