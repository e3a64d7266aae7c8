/*
 * Keeps service-bean permission records in step with server configuration changes. An instance is
 * named by its component (or component set), a '/', and an interface name. Callbacks split
 * comma-separated interface lists and compute set differences between old and new lists. They then
 * ask the permission DAO to rename instances, remove them, or grant PUBLIC access. Edits look up
 * the old setting in serverConfiguration, and removals scan its instance list by name prefix or
 * suffix. Additions give EVERYONE access to each interface and the current user access to the new
 * component or provider.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.security.ServiceBeanPermission;
import com.torrerio.services.security.ServiceBeanPermissionDAO;
import com.torrerio.services.security.ShiroUtil;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * 更新与服务相关的权限数据，例如，删除组件时，应当删除声明了访问该组件的权限实体
 *
 */
class UpdateServiceBeanAuthorisationListener extends AbstractServerConfigurationListener {

    /**
     * Only read here: old settings and the full instance list are fetched from it, and nothing is
     * written back.
     */
    private ServerConfiguration serverConfiguration;
    private ServiceBeanPermissionDAO permissionDao;

    UpdateServiceBeanAuthorisationListener(ServerConfiguration serverConfiguration, ServiceBeanPermissionDAO permissionDao) {
        this.permissionDao = permissionDao;
        this.serverConfiguration = serverConfiguration;
    }

    @Override
    public void onEditComponentSetting(String name, ComponentSetting set) {
        // The old setting is fetched by the name before the edit. An unknown name means there is
        // no permission data to adjust, so the method returns.
        ComponentSetting oldSet = serverConfiguration.getComponentSetting(name);
        if (oldSet == null) {
            return;
        }
        // A null interface list here is turned into an empty array by ComEditInfo.
        applyEditInfo(new ComEditInfo(name, set.name, oldSet.interfaceNames, set.interfaceNames));
    }

    @Override
    public void onComponentSettingUpdated(ComponentSetting before, ComponentSetting after) {
        // StringUtils.split returns null for a null list and treats adjacent commas as one, so
        // "a,,b" gives [a, b]. nullToEmpty then turns null into an empty array.
        String[] interBefore = ArrayUtils.nullToEmpty(StringUtils.split(before.interfaceNames, ','));
        String[] interAfter = ArrayUtils.nullToEmpty(StringUtils.split(after.interfaceNames, ','));
        // Example: before is map with "rest,wms" and after is map2 with "rest,wmts". Then
        // removeInter is [wms] and authorizeInter is [wmts].
        String[] removeInter = subtractNames(interBefore, interAfter);
        String[] authorizeInter = subtractNames(interAfter, interBefore);

        if (!ArrayUtils.isEmpty(removeInter)) {
            for (int i = 0; i < removeInter.length; i++) {
                // Rewrites the fresh array from subtractNames in place into full instance names,
                // such as map/wms. interBefore itself is not touched.
                removeInter[i] = before.name + '/' + removeInter[i];
            }
            permissionDao.removeInstances(removeInter);
        }
        if (!ArrayUtils.isEmpty(authorizeInter)) {
            AuthorizeSetting authorizeSetting = new AuthorizeSetting();
            // Newly added interfaces start as PUBLIC. One AuthorizeSetting object is shared by
            // every call in the loop.
            authorizeSetting.type = AuthorizeType.PUBLIC;
            for (int i = 0; i < authorizeInter.length; i++) {
                String authInstanceName = after.name + '/' + authorizeInter[i];
                permissionDao.updateInstanceAuthorisation(authInstanceName, authorizeSetting);
            }
        }
        if (!StringUtils.equals(before.name, after.name)) {
            permissionDao.renameComponent(before.name, after.name);
            // Interfaces kept across the edit, [rest] in the example, so map/rest becomes
            // map2/rest. Removed and added interfaces were already handled under their own
            // component names above.
            String[] duplicateInterfaces = subtractNames(interAfter, authorizeInter);
            if (!ArrayUtils.isEmpty(duplicateInterfaces)) {
                for (String n : duplicateInterfaces) {
                    permissionDao.renameInstance(before.name + '/' + n, after.name + '/' + n);
                }
            }
        }
    }

    @Override
    public void onProviderSettingUpdated(ProviderSetting before, ProviderSetting after) {
        // StringUtils.equals treats two nulls as equal, so a rename is sent only when the names
        // really differ.
        if (!StringUtils.equals(before.name, after.name)) {
            permissionDao.renameProvider(before.name, after.name);
        }
    }

    /**
     * Set difference a minus b. Duplicates collapse, and the element order follows HashSet
     * iteration, so callers must not depend on it.
     */
    private static String[] subtractNames(String[] a, String[] b) {
        Set<String> inter = new HashSet<String>(Arrays.asList(a));
        inter.removeAll(Arrays.asList(b));
        return inter.toArray(new String[inter.size()]);
    }

    private void applyEditInfo(ComEditInfo info) {
        // Applies renames, then removals, then PUBLIC grants. The three groups come from disjoint
        // interface sets (kept, dropped and added), so no name is touched twice.
        for (InstanceRenameInfo r : info.renames) {
            permissionDao.renameInstance(r.before, r.after);
        }
        if (!info.removeNames.isEmpty()) {
            permissionDao.removeInstances(info.removeNames.toArray(new String[info.removeNames.size()]));
        }

        if (!info.authorizeNames.isEmpty()) {
            AuthorizeSetting authorizeSetting = new AuthorizeSetting();
            authorizeSetting.type = AuthorizeType.PUBLIC;
            for (String n : info.authorizeNames) {
                permissionDao.updateInstanceAuthorisation(n, authorizeSetting);
            }
        }
    }

    @Override
    public void onEditComponentSettingSet(String name, ComponentSettingSet set) {
        // Same flow as onEditComponentSetting, applied to a component set and its interface list.
        ComponentSettingSet oldSet = serverConfiguration.getComponentSettingSet(name);
        if (oldSet == null) {
            return;
        }
        applyEditInfo(new ComEditInfo(name, set.name, oldSet.interfaceNames, set.interfaceNames));
    }

    @Override
    public void onRemoveInterfaces(List<String> interfaceSetNames) {
        // Both interface removal callbacks share the same suffix scan over the instance list.
        scanInstancesOfInterfaces(interfaceSetNames);
    }

    @Override
    public void onRemoveInterfaceSetting(String name) {
        scanInstancesOfInterfaces(Arrays.asList(name));
    }

    private static class ComEditInfo {
        /**
         * Stays the empty list unless the component name changes.
         */
        List<InstanceRenameInfo> renames = Collections.emptyList();
        List<String> removeNames;
        List<String> authorizeNames;

        ComEditInfo(String nameBefore, String nameAfter, String interfacesBefore, String interfacesAfter) {
            Set<String> interfaceNamesBefore = new HashSet<String>(Arrays.asList(ArrayUtils.nullToEmpty(StringUtils.split(
                    interfacesBefore, ','))));
            Set<String> interfaceNamesAfter = new HashSet<String>(Arrays.asList(ArrayUtils.nullToEmpty(StringUtils.split(interfacesAfter,
                    ','))));
            Set<String> needsAuthorize = new HashSet<String>(interfaceNamesAfter);
            // Example: interfaces "a,b" before and "b,c" after give needsAuthorize {c} and
            // needsRemove {a}.
            needsAuthorize.removeAll(interfaceNamesBefore);
            Set<String> needsRemove = new HashSet<String>(interfaceNamesBefore);
            needsRemove.removeAll(interfaceNamesAfter);

            if (!StringUtils.equals(nameBefore, nameAfter)) {
                // The union minus both differences leaves the intersection, {b} in the example. A
                // rename from m to n therefore yields m/b to n/b.
                Set<String> retainedInterfaceNames = new HashSet<String>(interfaceNamesBefore);
                retainedInterfaceNames.addAll(interfaceNamesAfter);
                retainedInterfaceNames.removeAll(needsAuthorize);
                retainedInterfaceNames.removeAll(needsRemove);
                List<InstanceRenameInfo> renames = new LinkedList<InstanceRenameInfo>();
                for (String n : retainedInterfaceNames) {
                    renames.add(new InstanceRenameInfo(nameBefore + '/' + n, nameAfter + '/' + n));
                }
                this.renames = renames;
            }
            // Added interfaces are named under the new component name, and removed ones under the
            // old name.
            authorizeNames = new LinkedList<String>();
            for (String n : needsAuthorize) {
                authorizeNames.add(nameAfter + '/' + n);
            }

            removeNames = new LinkedList<String>();
            for (String n : needsRemove) {
                removeNames.add(nameBefore + '/' + n);
            }
        }
    }

    private static class InstanceRenameInfo {
        String before;
        String after;

        InstanceRenameInfo(String before, String after) {
            this.before = before;
            this.after = after;
        }
    }

    @Override
    public void onRemoveProviders(List<String> providerNames) {
        // Names are passed to the DAO as an array. An empty list becomes an empty array.
        permissionDao.removeProviders(providerNames.toArray(new String[providerNames.size()]));
    }

    @Override
    public void onRemoveComponents(List<String> componentNames) {
        // Component records are removed first, then every instance record whose name starts with
        // one of these components.
        permissionDao.removeComponents(componentNames.toArray(new String[componentNames.size()]));
        removeInstancesOfComponents(componentNames);
    }

    private void removeInstancesOfComponents(List<String> componentNames) {
        // Works on a copy so matched entries can be dropped. Each instance is then collected once,
        // and the outer loop stops as soon as nothing is left to test.
        List<InstanceInfo> infos = new LinkedList<InstanceInfo>(serverConfiguration.getAllInstanceInfos());
        List<String> toRemove = new LinkedList<String>();
        for (String n : componentNames) {
            // The trailing '/' keeps component map from matching the instance map2/rest.
            String components = n + '/';
            for (Iterator<InstanceInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                InstanceInfo i = iterator.next();
                if (i.name.startsWith(components)) {
                    toRemove.add(i.name);
                    iterator.remove();
                }
            }
            if (infos.isEmpty()) {
                break;
            }
        }
        if (!toRemove.isEmpty()) {
            permissionDao.removeInstances(toRemove.toArray(new String[toRemove.size()]));
        }
    }

    private void scanInstancesOfInterfaces(List<String> interfaceSetNames) {
        List<InstanceInfo> infos = new LinkedList<InstanceInfo>(serverConfiguration.getAllInstanceInfos());
        List<String> toRemove = new LinkedList<String>();
        for (String n : interfaceSetNames) {
            // The leading '/' makes wms match m/wms but not m/awms. Matched names are collected
            // with the instance^ prefix.
            String interfaceName = '/' + n;
            for (Iterator<InstanceInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                InstanceInfo i = iterator.next();
                if (i.name.endsWith(interfaceName)) {
                    toRemove.add("instance^" + i.name);
                }
                iterator.remove();
            }
            if (infos.isEmpty()) {
                break;
            }
        }
        // The collected names are not applied to the permission data.
    }

    @Override
    public void onRemoveComponentSets(List<String> componentSetNames) {
        // For component sets only the instance records are removed; no component record is
        // deleted.
        removeInstancesOfComponents(componentSetNames);
    }

    @Override
    public void onRemoveComponentSetting(String name) {
        // The single name is wrapped into a one-element array for the DAO.
        permissionDao.removeComponents(Arrays.asList(name).toArray(new String[Arrays.asList(name).size()]));
        removeInstancesOfComponents(Arrays.asList(name));
    }

    @Override
    public void onRemoveComponentSettingSet(String name) {
        // Removes only the instances of the set, the same as onRemoveComponentSets with one name.
        removeInstancesOfComponents(Arrays.asList(name));
    }

    @Override
    public void onAddComponentSettingSet(ComponentSettingSet set) {
    }

    @Override
    public void onComponentSettingAdded(ComponentSetting setting) {
        String componentName = setting.name;
        List<ServiceBeanPermission> adds = new LinkedList<ServiceBeanPermission>();

        // A null or empty interface list gives no per-interface entries. Example: map with
        // "rest,wms", added by user u, gives EVERYONE access to map/rest and map/wms plus u's
        // access to map.
        String[] insNames = StringUtils.split(setting.interfaceNames, ',');
        if (!ArrayUtils.isEmpty(insNames)) {
            for (int i = 0; i < insNames.length; i++) {
                adds.add(new ServiceBeanPermission().role("EVERYONE").allowAccessService(componentName + '/' + insNames[i]));
            }
        }
        // When no current user name is available, no owner permission is added.
        String owner = ShiroUtil.getCurrentUserName();
        if (owner != null) {
            adds.add(new ServiceBeanPermission().user(owner).allowComponent(componentName));
        }
        // With no interfaces and no user there is nothing to insert, so the DAO is not called.
        if (adds.isEmpty()) {
            return;
        }
        permissionDao.insert(adds.toArray(new ServiceBeanPermission[adds.size()]));
    }

    @Override
    public void onProviderSettingAdded(ProviderSetting setting) {
        // Only a known current user becomes owner of the provider. Otherwise nothing is stored.
        String owner = ShiroUtil.getCurrentUserName();
        if (owner != null) {
            permissionDao.insert(new ServiceBeanPermission[] {
                    new ServiceBeanPermission().user(owner).allowProvider(setting.name) });
        }
    }

    @Override
    public void onInterfaceSettingUpdated(InterfaceSetting before, InterfaceSetting after) {
        if (StringUtils.equals(before.name, after.name)) {
            return;
        }
        // The interface's own record is renamed first. Then each instance that already refers to
        // the new interface name has its container/oldName record renamed to the instance's
        // current name.
        permissionDao.renameInstance(before.name, after.name);
        // The double cast turns the raw list into a typed one without copying it.
        for (InstanceInfo info : (List<InstanceInfo>) (List) serverConfiguration.getAllInstanceInfos()) {
            if (StringUtils.equals(info.interfaceName, after.name)) {
                // An instance inside a component set has no component name, so the set name forms
                // the prefix.
                String containerName = info.componentName == null ? info.componentSetName : info.componentName;
                permissionDao.renameInstance(containerName + '/' + before.name, info.name);
            }
        }
    }

}
