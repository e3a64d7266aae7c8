/*
 * Storage operations for service permissions, built on PermissionDAO. They cover bulk insert of
 * ServiceBeanPermission entries, role permissions and user grants, and per-instance authorisation
 * settings. Instances, components, component sets, providers, provider sets and interfaces can
 * each be removed or renamed by name. An implementation receives its Storage through setStorage
 * and offers dispose for release.
 */
package com.torrerio.services.security;

import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.security.storages.Storage;

import java.util.Map;
import java.util.Set;

public interface ServiceBeanPermissionDAO extends PermissionDAO {

    void updateInstanceAuthorisation(String instance, AuthorizeSetting authorizeSetting);

    Set<String> getPublicServiceNames();

    /**
     * 获取实例权限
     * 
     * @return
     */
    @Deprecated
    Map<String, AuthorizeSetting> getInstanceAuthorisations();

    /**
     * Returns the permissions keyed by role name, for the names asked for.
     */
    Map<String, RolePermissions> getRolePermissions(String[] names);

    void removeComponents(String[] names);

    void removeComponentSets(String[] names);

    void removeProviders(String[] names);

    void removeProviderSets(String[] names);

    void removeInterfaces(String[] names);

    // 修改Interface名称
    void renameInterface(String oldName, String newName);

    void renameComponent(String oldName, String newName);

    void renameComponentSet(String oldName, String newName);

    void renameProviderSet(String oldName, String newName);

    void renameProvider(String oldName, String newName);

    /**
     * Takes the role's RolePermissions together with the ServiceBeanPermission entries for that
     * role, in one call.
     */
    void setRolePermissions(String role, RolePermissions permissions, ServiceBeanPermission[] servicePermissions);

    void grantUser(String user, RolePermissions permissions);

    void insert(ServiceBeanPermission[] permissonBeanArray);

    // 删除服务
    void removeInstances(String[] names);

    // 重命名服务
    void renameInstance(String oldName, String newName);

    void setStorage(Storage storage);

    void dispose();
}
