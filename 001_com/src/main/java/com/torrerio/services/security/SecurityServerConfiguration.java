/*
 * Wraps another ServerConfiguration and enforces Apache Shiro permissions for the current thread's
 * subject before passing each call on to it. List methods return only the entries the subject may
 * VIEW. Single lookups, updates and removals throw UnauthorizedException on a denial. Add and
 * update methods first strip, in place, any referenced providers, interfaces or components the
 * subject may not view. Storage, host and restart calls require the ADMIN role. Every check
 * depends on the shared securityEnabled flag, which the SecurityEnabledListener callback sets;
 * while it is false, calls pass straight through unfiltered.
 */
package com.torrerio.services.security;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerConfigurationWrapper;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.components.commontypes.UnauthorizedException;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.services.rest.resources.SecurityManageResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.OperationResourceManager;
import com.torrerio.services.util.ResourceManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.shiro.SecurityUtils;
import org.apache.shiro.subject.Subject;
import org.apache.shiro.util.ThreadContext;
import org.slf4j.cal10n.LocLogger;

public class SecurityServerConfiguration extends ServerConfigurationWrapper implements ServerConfiguration,
        SecurityEnabledListener {

    /**
     * The action part of a permission string; isPermitted lower-cases it, so VIEW becomes "view"
     * and EDIT becomes "edit".
     */
    private enum OperateType {
        VIEW, EDIT
    }

    /**
     * Roles that checkAdminRole requires; Subject.hasAllRoles must hold for every entry.
     */
    private static final List<String> adminRoles = Collections.singletonList("ADMIN");
    /**
     * Supplies the UnauthorizedException message texts, looked up by key.
     */
    private static final ResourceManager resourceManager = new ResourceManager("resource.securityManageResources");
    /**
     * Supplies the localized warning texts logged when a referenced name is filtered out, and also
     * backs the operation logger below.
     */
    private static final OperationResourceManager operationResourceManager = new OperationResourceManager("resource.securityManageResources");
    private static final LocLogger logger = LogUtil.getOperationLocLogger(SecurityServerConfiguration.class, operationResourceManager);

    /**
     * The same object handed to the superclass constructor; every checked call is finally
     * forwarded here.
     */
    private ServerConfiguration delegate;
    /**
     * Starts false, so nothing is checked or filtered until onEnabledModified(true) is called.
     */
    private boolean securityEnabled = false;

    public SecurityServerConfiguration(ServerConfiguration toDecorator) {
        super(toDecorator);
        this.delegate = toDecorator;
    }

    /**
     * Turns a set of names back into one comma-separated string. Order follows the set's iteration
     * order and duplicates are already gone. An empty set yields an empty string.
     */
    private static String join(Set<String> nameSet) {
        String str = StringUtils.join(nameSet, ',').trim();
        // Removes whitespace next to each comma, so the set {"a ", "b"} joins to "a ,b" and comes
        // out as "a,b".
        str = str.replaceAll("\\s*,\\s*", ",");
        return str;
    }

    /**
     * Resolves the subject from the security manager bound to the current thread and throws
     * IllegalStateException when none is bound.
     */
    private static Subject getSubject() {
        org.apache.shiro.mgt.SecurityManager securityManager = ThreadContext.getSecurityManager();
        if (securityManager != null) {
            // Installs the thread's manager as the process-wide default first, because
            // SecurityUtils.getSubject needs a manager to build the subject.
            SecurityUtils.setSecurityManager(securityManager);
            return SecurityUtils.getSubject();
        }
        throw new IllegalStateException("SecurityServerConfiguration.getSubject.SecurityManager.null");
    }

    /**
     * Builds Shiro permission strings and asks the subject about them. An empty name, a null type
     * or a null operation throws IllegalArgumentException, even where callers expect an
     * UnauthorizedException instead.
     */
    private static boolean isPermitted(Subject subject,
                                       InstanceResourceType resourceType,
                                       OperateType operateType,
                                       String resourceName) {
        if (StringUtils.isEmpty(resourceName)) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resource.name.empty");
        }
        if (resourceType == null) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceType.empty");
        }
        if (operateType == null) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resource.operate.empty");
        }
        // Produces type:action:type^name; for example COMPONENT, VIEW and "orders" give
        // "component:view:component^orders".
        String pattern = "%s:%s:%s^%s";
        // Instance names are read as "owner/interface" and must contain a '/', since both split[0]
        // and split[1] are used. The owner counts as a component set if the running configuration
        // knows a set by that name, and as a component otherwise.
        if (InstanceResourceType.INSTANCE.equals(resourceType)) {
            String[] ps = new String[2];
            String[] split = resourceName.split("/");
            String typeName = Manager.getInstance().serverConfiguration.getComponentSettingSet(split[0]) != null
                    ? InstanceResourceType.COMPONENTSET.name().toLowerCase() : InstanceResourceType.COMPONENT
                    .name().toLowerCase();
            // The operation requested applies to the owner part. For "shop/getOrder" with EDIT,
            // where shop is a set, this gives "componentset:edit:componentset^shop".
            ps[0] = String.format(pattern, typeName, operateType.name().toLowerCase(), typeName, split[0]);
            String interfaceName = InstanceResourceType.INTERFACE.name().toLowerCase();
            // The interface part is always tested with VIEW under a "denied:" prefix, for example
            // "denied:interface:view:interface^getOrder".
            ps[1] = "denied:" + String.format(pattern, interfaceName, OperateType.VIEW.name().toLowerCase(),
                    interfaceName, split[1]);
            // Access to an instance needs permission on its owner and must not also hold the
            // explicit denial on its interface.
            return subject.isPermitted(ps[0]) && !subject.isPermitted(ps[1]);
        } else {
            // Every type other than INSTANCE maps to a single string that uses its own lower-cased
            // enum name.
            String typeName = resourceType.name().toLowerCase();
            return subject.isPermitted(String.format(pattern, typeName, operateType.name().toLowerCase(), typeName,
                    resourceName));
        }

    }

    /**
     * Returns one flag per name, in the same index order as the input. An empty or null array
     * throws IllegalArgumentException.
     */
    private static boolean[] arePermitted(Subject subject,
                                          InstanceResourceType resourceType,
                                          OperateType operateType,
                                          String... resourceNames) {
        if (ArrayUtils.isEmpty(resourceNames)) {
            throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceNames.empty");
        }
        boolean[] permitted = new boolean[resourceNames.length];
        for (int i = 0; i < resourceNames.length; i++) {
            permitted[i] = isPermitted(subject, resourceType, operateType, resourceNames[i]);
        }
        return permitted;
    }

    /**
     * Called when security is switched on or off. The new value affects every later check and
     * filter on this object.
     */
    @Override
    public void onEnabledModified(boolean enabled) {
        this.securityEnabled = enabled;
    }

    /**
     * 添加新的数据存储配置
     */
    @Override
    public void addStorageSetting(StorageSetting storageSetting) {
        // The role check runs before delegation, so a denied caller changes nothing.
        checkAdminRole();
        delegate.addStorageSetting(storageSetting);
    }

    /**
     * 删除数据存储配置
     */
    @Override
    public void removeStorageSetting(String name) {
        checkAdminRole();
        delegate.removeStorageSetting(name);
    }

    /**
     * 更新数据存储配置
     */
    @Override
    public void updateStorageSettings(List<StorageSetting> storageSettings) {
        checkAdminRole();
        delegate.updateStorageSettings(storageSettings);
    }

    /**
     * updateHostInfo：更新主机相关信息
     */
    @Override
    public void updateHostInfo(HostInfo hostInfo) {
        checkAdminRole();
        delegate.updateHostInfo(hostInfo);
    }

    /**
     * 获取实例对象信息
     *
     * @param instanceName 单个实例对象名称
     * @return 实例
     */
    @Override
    public InstanceInfo getInstanceInfo(String instanceName) {
        // An instance name must be "owner/interface" when security is on; see isPermitted.
        checkViewPermission(InstanceResourceType.INSTANCE, instanceName);
        return delegate.getInstanceInfo(instanceName);
    }

    /**
     * 获取节点下注册的所有实例信息
     *
     * @return List<InstanceInfo>
     */
    @Override
    public List<InstanceInfo> getAllInstanceInfos() {
        // Filtering happens only while security is enabled and the list is non-empty. In both
        // paths the returned elements get their authorizeSetting filled in.
        List<InstanceInfo> infos = delegate.getAllInstanceInfos();
        if (securityEnabled && !infos.isEmpty()) {
            // Builds a new list, so the delegate's list keeps every element and only the returned
            // copy is narrowed.
            List<InstanceInfo> permittedInfos = filterPermittedInstances(infos);
            authorizeInstances(permittedInfos);
            return permittedInfos;
        }
        // With security off the delegate's own list is returned, and its elements still get
        // authorizeSetting assigned.
        authorizeInstances(infos);
        return infos;
    }

    /**
     * 获取集群节点的服务实例
     */
    @Override
    public List<InstanceInfo> getParticularInstancesOfClusterMembers() {
        List<InstanceInfo> infos = delegate.getParticularInstancesOfClusterMembers();
        if (securityEnabled && !infos.isEmpty()) {
            List<InstanceInfo> permittedInfos = filterPermittedInstances(infos);
            authorizeInstances(permittedInfos);
            return permittedInfos;
        }
        authorizeInstances(infos);
        return infos;
    }

    /**
     * Fills each element's authorizeSetting from the instance authorisation map held by Manager,
     * matched by instance name. This changes the InstanceInfo objects themselves, not copies of
     * them.
     */
    private void authorizeInstances(List<InstanceInfo> instanceInfos) {
        final Map<String, AuthorizeSetting> authorisations = Manager.getInstance().getInstanceAuthorisations();
        IterableUtil.iterate(instanceInfos, new IterableUtil.Visitor<InstanceInfo>() {
            @Override
            public boolean visit(InstanceInfo element) {
                AuthorizeSetting setting = authorisations.get(element.name);
                if (setting != null) {
                    element.authorizeSetting = setting;
                } else {
                    // An instance with no entry in the map is marked PRIVATE, with both remaining
                    // arguments null.
                    element.authorizeSetting = new AuthorizeSetting(AuthorizeType.PRIVATE, null, null);
                }
                return false;
            }
        });
    }

    /**
     * Gathers the names in list order, gets one permission flag per name, then walks the list a
     * second time in the same order. Index i of the flags array therefore lines up with the i-th
     * element.
     */
    private List<InstanceInfo> filterPermittedInstances(List<InstanceInfo> instanceInfos) {
        Iterator<InstanceInfo> it = instanceInfos.iterator();
        List<String> names = new LinkedList<String>();
        while (it.hasNext()) {
            names.add(it.next().name);
        }
        // With security off, getPermissions returns all true for a non-empty list; an empty list
        // throws, which the callers avoid by checking isEmpty first.
        boolean[] permitted = getPermissions(InstanceResourceType.INSTANCE, OperateType.VIEW,
                names.toArray(new String[names.size()]));

        List<InstanceInfo> permittedInstances = new LinkedList<InstanceInfo>();
        int i = 0;
        for (it = instanceInfos.iterator(); it.hasNext(); ) {

            if (permitted[i++]) {
                permittedInstances.add(it.next());
            } else {
                // Denied elements still have to be stepped past, so the iterator stays aligned
                // with the next permitted[i].
                it.next();
            }
        }
        return permittedInstances;
    }

    @Override
    public List<ComponentSetting> listComponentSettings() {
        List<ComponentSetting> componentSettings = delegate.listComponentSettings();
        // Returns the delegate's list unchanged when security is off; otherwise builds a new list
        // containing only components the subject may view.
        if (!securityEnabled || componentSettings.isEmpty()) {
            return componentSettings;
        }
        List<ComponentSetting> resultComponents = new ArrayList<ComponentSetting>();
        // One subject is fetched and reused for the whole loop, rather than fetched again for each
        // entry.
        Subject subject = getSubject();
        for (ComponentSetting cp : componentSettings) {
            if (isPermitted(subject, InstanceResourceType.COMPONENT, OperateType.VIEW, cp.name)) {
                resultComponents.add(cp);
            }
        }
        return resultComponents;
    }

    @Override
    public ComponentSetting getComponentSetting(String componentName) {
        // Throws UnauthorizedException before the delegate is read when the subject may not view
        // this component.
        checkViewPermission(InstanceResourceType.COMPONENT, componentName);
        return delegate.getComponentSetting(componentName);
    }

    @Override
    public List<ComponentSettingSet> listComponentSettingSets() {
        List<ComponentSettingSet> componentSettingSets = delegate.listComponentSettingSets();
        if (!securityEnabled || componentSettingSets.isEmpty()) {
            return componentSettingSets;
        }
        Subject subject = getSubject();
        List<ComponentSettingSet> resultComponentSettingSets = new ArrayList<ComponentSettingSet>();
        for (ComponentSettingSet css : componentSettingSets) {
            // Sets are tested against the componentset permission type, not the component type.
            if (isPermitted(subject, InstanceResourceType.COMPONENTSET, OperateType.VIEW, css.name)) {
                resultComponentSettingSets.add(css);
            }
        }
        return resultComponentSettingSets;
    }

    @Override
    public ComponentSettingSet getComponentSettingSet(String componentSetName) {
        checkViewPermission(InstanceResourceType.COMPONENTSET, componentSetName);
        return delegate.getComponentSettingSet(componentSetName);
    }

    @Override
    public List<ProviderSetting> listProviderSettings() {
        List<ProviderSetting> providers = delegate.listProviderSettings();
        if (!securityEnabled || providers.isEmpty()) {
            return providers;
        }
        Subject subject = getSubject();
        List<ProviderSetting> result = new ArrayList<ProviderSetting>();
        for (ProviderSetting setting : providers) {
            if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, setting.name)) {
                result.add(setting);
            }
        }
        return result;
    }

    @Override
    public ProviderSetting getProviderSetting(String providerName) {
        checkViewPermission(InstanceResourceType.PROVIDER, providerName);
        return delegate.getProviderSetting(providerName);
    }

    @Override
    public List<ProviderSettingSet> listProviderSettingSets() {
        List<ProviderSettingSet> providerSettingSet = delegate.listProviderSettingSets();
        if (!securityEnabled || providerSettingSet.isEmpty()) {
            return providerSettingSet;
        }
        Subject subject = getSubject();
        List<ProviderSettingSet> result = new ArrayList<ProviderSettingSet>();
        for (ProviderSettingSet set : providerSettingSet) {
            // Provider sets are tested against the providerset type; the single providers above
            // are tested against provider.
            if (isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, set.name)) {
                result.add(set);
            }
        }
        return result;
    }

    @Override
    public ProviderSettingSet getProviderSettingSet(String providerSetName) {
        checkViewPermission(InstanceResourceType.PROVIDERSET, providerSetName);
        return delegate.getProviderSettingSet(providerSetName);
    }

    @Override
    public List<InterfaceSetting> listInterfaceSettings() {
        List<InterfaceSetting> interfaceSettings = delegate.listInterfaceSettings();
        if (!securityEnabled || interfaceSettings.isEmpty()) {
            return interfaceSettings;
        }
        Subject subject = getSubject();
        List<InterfaceSetting> permittedInterfaceSettings = new ArrayList<InterfaceSetting>();
        for (InterfaceSetting is : interfaceSettings) {
            if (isPermitted(subject, InstanceResourceType.INTERFACE, OperateType.VIEW, is.name)) {
                permittedInterfaceSettings.add(is);
            }
        }
        return permittedInterfaceSettings;
    }

    @Override
    public void addProviderSetting(ProviderSetting providerSetting) throws InvalidConfigException {
        // Adding needs no EDIT check; instead, inner providers the subject may not view are
        // dropped from the argument before it is stored.
        filterInnerProviders(providerSetting);
        delegate.addProviderSetting(providerSetting);
    }

    @Override
    public void removeProviderSetting(String name) {
        // The EDIT check runs before removal, so a denied caller leaves the configuration
        // unchanged.
        checkEditPermission(InstanceResourceType.PROVIDER, name);
        delegate.removeProviderSetting(name);
        noOpCheck(InstanceResourceType.PROVIDER, name);
    }

    @Override
    public void updateProviderSetting(String name, ProviderSetting providerSetting) throws InvalidConfigException {
        // The EDIT check is made on the existing name, and the new setting's inner providers are
        // filtered before the delegate sees it.
        checkEditPermission(InstanceResourceType.PROVIDER, name);
        filterInnerProviders(providerSetting);
        delegate.updateProviderSetting(name, providerSetting);
    }

    /**
     * Rewrites providerSetting.innerProviders in place. An entry is kept if the subject may view
     * it either as a provider or as a provider set, so the caller's object loses the denied names.
     */
    private void filterInnerProviders(ProviderSetting providerSetting) {
        if (!securityEnabled || ArrayUtils.isEmpty(providerSetting.innerProviders)) {
            return;
        }
        Subject subject = getSubject();
        List<String> innerProviders = new ArrayList<String>();
        for (String innerProvider : providerSetting.innerProviders) {
            if (isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, innerProvider)
                    || isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, innerProvider)) {
                innerProviders.add(innerProvider);
            } else {
                // A denied entry is logged with the subject's principal and skipped, not thrown,
                // so the add or update still succeeds with fewer references.
                logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                        subject.getPrincipal(), innerProvider));
            }
        }
        // Input order is kept here, because a list is used rather than a set.
        providerSetting.innerProviders = innerProviders.toArray(new String[innerProviders.size()]);
    }

    @Override
    public void removeProviderSettingSet(String name) {
        checkEditPermission(InstanceResourceType.PROVIDERSET, name);
        delegate.removeProviderSettingSet(name);
        noOpCheck(InstanceResourceType.PROVIDERSET, name);
    }

    @Override
    public void updateProviderSettingSet(String name, ProviderSettingSet providerSettings) {
        checkEditPermission(InstanceResourceType.PROVIDERSET, name);
        filterProviderSettings(providerSettings);
        delegate.updateProviderSettingSet(name, providerSettings);
    }

    @Override
    public void addProviderSettingSet(ProviderSettingSet providerSettings) {
        filterProviderSettings(providerSettings);
        delegate.addProviderSettingSet(providerSettings);
    }

    /**
     * Replaces providerSettings.settings with the members the subject may view as providers. Only
     * the provider permission is tested here, never providerset.
     */
    private void filterProviderSettings(ProviderSettingSet providerSettings) {
        if (!securityEnabled || CollectionUtils.isEmpty(providerSettings.settings)) {
            return;
        }
        Subject subject = getSubject();
        List<ProviderSetting> providers = providerSettings.settings;
        List<ProviderSetting> authorizedProviders = new ArrayList<ProviderSetting>();
        for (ProviderSetting providerSetting : providers) {
            if (!isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, providerSetting.name)) {
                logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                        subject.getPrincipal(), providerSetting.name));
                continue;
            }
            authorizedProviders.add(providerSetting);
        }
        providerSettings.settings = authorizedProviders;
    }

    @Override
    public void addComponentSetting(ComponentSetting componentSetting) {
        filterComponentSetting(componentSetting);
        delegate.addComponentSetting(componentSetting);
    }

    /**
     * Does nothing while security is off. Otherwise it rewrites the interface, disabled-interface
     * and provider strings of the caller's object so that only permitted names remain, and the
     * surviving names are de-duplicated.
     */
    private void filterComponentSetting(ComponentSetting componentSetting) {
        if (!securityEnabled) {
            return;
        }
        // interfaceNames is always rewritten, so a blank or fully denied value becomes an empty
        // string.
        componentSetting.interfaceNames = join(filterNames(componentSetting.interfaceNames, true));
        Set<String> dinterfaceNames = filterNames(componentSetting.disabledInterfaceNames, true);
        // disabledInterfaceNames is replaced only when at least one permitted name survives. If
        // the source was blank or every name was denied, the original string is kept.
        if (CollectionUtils.isNotEmpty(dinterfaceNames)) {
            componentSetting.disabledInterfaceNames = join(dinterfaceNames);
        }

        String providerNames = componentSetting.providers;
        if (StringUtils.isNotBlank(providerNames)) {
            Set<String> permittedProvidersSet = new HashSet<String>();
            // Names are split on commas after trimming the whole string; adjacent commas produce
            // no empty entries.
            String[] providers = StringUtils.split(providerNames.trim(), ',');
            Subject subject = getSubject();
            for (String provider : providers) {
                // A provider is dropped only if it is denied both as a provider and as a provider
                // set.
                if (!isPermitted(subject, InstanceResourceType.PROVIDER, OperateType.VIEW, provider)
                        && !isPermitted(subject, InstanceResourceType.PROVIDERSET, OperateType.VIEW, provider)) {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_PROVIDER_EXCEPTION",
                            subject.getPrincipal(), provider));
                    continue;
                }
                permittedProvidersSet.add(provider);
            }
            // Joining through a HashSet may reorder the providers, so "p2,p1" can come back as
            // "p1,p2".
            componentSetting.providers = join(permittedProvidersSet);
        }

    }

    /**
     * Splits a comma-separated string into a set. With isInterface false every name is returned
     * unchecked. With true, each name is checked for interface VIEW and denied names are logged
     * and left out. A blank source gives an empty set.
     */
    private Set<String> filterNames(String source, boolean isInterface) {
        Set<String> resultSet = new HashSet<String>();
        if (StringUtils.isNotBlank(source)) {
            String[] names = StringUtils.split(source.trim(), ',');
            if (!isInterface) { // 如果不是接口名称串，直接返回原来的值
                Collections.addAll(resultSet, names);
            } else {
                Object userName = null;
                // The principal is needed only for the warning text; a null principal is shown as
                // "anonymous".
                if (securityEnabled) {
                    userName = getSubject().getPrincipal();
                    if (userName == null) {
                        userName = "anonymous";
                    }
                }
                // A non-blank source made only of commas splits to no names, and getPermissions
                // then throws IllegalArgumentException.
                boolean[] permitted = getPermissions(InstanceResourceType.INTERFACE, OperateType.VIEW, names);
                for (int i = 0; i < permitted.length; i++) {
                    if (permitted[i]) {
                        resultSet.add(names[i]);
                    } else {
                        logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_INTERFACE_EXCEPTION", userName,
                                names[i]));
                    }
                }

            }

        }
        return resultSet;
    }

    @Override
    public void removeComponentSetting(String name) {
        checkEditPermission(InstanceResourceType.COMPONENT, name);
        delegate.removeComponentSetting(name);
        noOpCheck(InstanceResourceType.COMPONENT, name);
    }

    @Override
    public void updateComponentSetting(String name, ComponentSetting setting) {
        checkEditPermission(InstanceResourceType.COMPONENT, name);
        filterComponentSetting(setting);
        delegate.updateComponentSetting(name, setting);
        if (!securityEnabled) {
            return;
        }
    }

    /**
     * Works like filterComponentSetting, except that member components are filtered as objects by
     * component VIEW instead of as a provider string.
     */
    private void filterComponentSettingSet(ComponentSettingSet setting) {
        if (!securityEnabled) {
            return;
        }
        setting.interfaceNames = join(filterNames(setting.interfaceNames, true));
        Set<String> dinterfaceNames = filterNames(setting.disabledInterfaceNames, true);
        // As in filterComponentSetting, a disabled list with no surviving names leaves the
        // original string in place.
        if (!dinterfaceNames.isEmpty()) {
            setting.disabledInterfaceNames = join(dinterfaceNames);
        }

        List<ComponentSetting> settings = setting.settings;
        if (CollectionUtils.isNotEmpty(settings)) {
            Subject subject = getSubject();
            List<ComponentSetting> permittedSettings = new ArrayList<ComponentSetting>();
            for (ComponentSetting compSetting : settings) {
                if (isPermitted(subject, InstanceResourceType.COMPONENT, OperateType.VIEW, compSetting.name)) {
                    permittedSettings.add(compSetting);
                } else {
                    logger.warn(operationResourceManager.getMessage("UNAUTHORIZED_COMPONENT_EXCEPTION",
                            subject.getPrincipal(), compSetting.name));
                }
            }
            // Replaces the member list with a new list in the same order, without the denied
            // components.
            setting.settings = permittedSettings;
        }
    }

    @Override
    public void addComponentSettingSet(ComponentSettingSet setting) {
        filterComponentSettingSet(setting);
        delegate.addComponentSettingSet(setting);
    }

    @Override
    public void removeComponentSettingSet(String name) {
        checkEditPermission(InstanceResourceType.COMPONENTSET, name);
        delegate.removeComponentSettingSet(name);
        noOpCheck(InstanceResourceType.COMPONENTSET, name);
    }

    @Override
    public void updateComponentSettingSet(String name, ComponentSettingSet setting) {
        checkEditPermission(InstanceResourceType.COMPONENTSET, name);
        filterComponentSettingSet(setting);
        delegate.updateComponentSettingSet(name, setting);
    }

    @Override
    public void updateInterfaceSetting(String name, InterfaceSetting setting) {
        checkEditPermission(InstanceResourceType.INTERFACE, name);
        delegate.updateInterfaceSetting(name, setting);
    }

    @Override
    public void removeInterfaceSetting(String name) {
        checkEditPermission(InstanceResourceType.INTERFACE, name);
        delegate.removeInterfaceSetting(name);
        noOpCheck(InstanceResourceType.INTERFACE, name);
    }

    @Override
    public void addInterfaceSetting(InterfaceSetting setting) {
        delegate.addInterfaceSetting(setting);
    }

    @Override
    public void removeInterfaces(List<String> interfaceNames) {
        // Every name must pass EDIT; the first denial throws before any interface is removed.
        checkEditPermissions(InstanceResourceType.INTERFACE, interfaceNames);
        delegate.removeInterfaces(interfaceNames);
    }

    @Override
    public void removeComponentSets(List<String> componentSetNames) {
        checkEditPermissions(InstanceResourceType.COMPONENTSET, componentSetNames);
        delegate.removeComponentSets(componentSetNames);
    }

    @Override
    public void removeComponents(List<String> componentNames) {
        checkEditPermissions(InstanceResourceType.COMPONENT, componentNames);
        delegate.removeComponents(componentNames);
    }

    @Override
    public void removeProviderSets(List<String> providerSetNames) {
        checkEditPermissions(InstanceResourceType.PROVIDERSET, providerSetNames);
        delegate.removeProviderSets(providerSetNames);
    }

    @Override
    public void removeProviders(List<String> providerNames) {
        checkEditPermissions(InstanceResourceType.PROVIDER, providerNames);
        delegate.removeProviders(providerNames);
    }

    @Override
    public void removeServices(List<String> names) {
        // Services are checked as instances, so each name must be "owner/interface".
        checkServicesEditPermissions(names);
        delegate.removeServices(names);
    }

    @Override
    public void disableServices(List<String> names) {
        checkServicesEditPermissions(names);
        delegate.disableServices(names);
    }

    @Override
    public void enableServices(List<String> names) {
        checkServicesEditPermissions(names);
        delegate.enableServices(names);
    }

    /**
     * restartAllServiceInstances：重启所有服务实例，需要管理员角色.
     */
    @Override
    public void restartAllServiceInstances() {
        // Only subjects holding every role in adminRoles may restart, and only while security is
        // enabled.
        checkAdminRole();
        delegate.restartAllServiceInstances();
    }

    /**
     * Gives callers the wrapped configuration directly, so calls made through it skip every
     * permission check and filter here.
     */
    public ServerConfiguration getInstanceWithoutSecurity() {
        return delegate;
    }

    /**
     * Returns one flag per name. With security off every flag is true, but an empty or null array
     * still throws IllegalArgumentException, matching arePermitted.
     */
    private boolean[] getPermissions(InstanceResourceType type, OperateType actionType, String... instanceNames) {
        if (!securityEnabled) {
            if (ArrayUtils.isEmpty(instanceNames)) {
                throw new IllegalArgumentException("SecurityServerConfiguration.isPermitted.resourceNames.empty");
            }
            boolean[] permitted = new boolean[instanceNames.length];
            for (int i = 0; i < instanceNames.length; i++) {
                permitted[i] = true;
            }
            return permitted;
        }
        return arePermitted(getSubject(), type, actionType, instanceNames);
    }

    /**
     * 检查是否有对指定操作的权限
     */
    private boolean isPermittedAll(InstanceResourceType type, OperateType actionType, String... instanceNames) {
        // Reports false as soon as one name is denied, and true only if every flag is true.
        boolean[] permitteds = getPermissions(type, actionType, instanceNames);
        for (boolean per : permitteds) {
            if (!per) {
                return false;
            }
        }
        return true;
    }

    /**
     * Logs the type and action at debug level, then throws UnauthorizedException if any name is
     * denied. With security off it passes for any non-empty names.
     */
    void checkPermitted(InstanceResourceType type, OperateType actionType, String... instanceNames) {
        if (!isPermittedAll(type, actionType, instanceNames)) {
            logger.debug(String.format("SecurityServerConfiguration.checkIsPermittedAll.%s.%s.return.false", type,
                    actionType));
            throw new UnauthorizedException(resourceManager.getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION));
        }
    }

    /**
     * 空的检查
     */
    private static void noOpCheck(InstanceResourceType type, String name) {
        List<String> names = new LinkedList<String>();
        names.add(name);
    }

    /**
     * Wraps one name in a list so single lookups share checkPermissions with the bulk variants.
     */
    private void checkViewPermission(InstanceResourceType type, String name) {
        List<String> names = new LinkedList<String>();
        names.add(name);
        checkPermissions(type, names, OperateType.VIEW);
    }

    private void checkEditPermission(InstanceResourceType type, String name) {
        List<String> names = new LinkedList<String>();
        names.add(name);
        checkPermissions(type, names, OperateType.EDIT);
    }

    /**
     * Bulk EDIT check; a null or empty list passes without contacting Shiro.
     */
    private void checkEditPermissions(InstanceResourceType type, List<String> names) {
        checkPermissions(type, names, OperateType.EDIT);
    }

    /**
     * Passes silently when security is off or the list is empty. Otherwise names are checked one
     * by one with a single subject, and the first denial throws UnauthorizedException carrying the
     * shared message.
     */
    private void checkPermissions(InstanceResourceType type, List<String> names, OperateType operateType) {
        if (securityEnabled && CollectionUtils.isNotEmpty(names)) {
            Subject subject = getSubject();
            for (String name : names) {
                if (!isPermitted(subject, type, operateType, name)) {
                    throw new UnauthorizedException(resourceManager
                            .getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION));
                }
            }
        }
    }

    /**
     * Public so that other code can check service EDIT rights without calling remove, enable or
     * disable.
     */
    public void checkServicesEditPermissions(List<String> names) {
        checkEditPermissions(InstanceResourceType.INSTANCE, names);
    }

    /**
     * Requires the subject to hold all the listed roles. It passes while security is off or when
     * the list is empty.
     */
    private void checkRoles(List<String> roles) {
        if (securityEnabled && CollectionUtils.isNotEmpty(roles)) {
            Subject subject = getSubject();
            if (!subject.hasAllRoles(roles)) {
                throw new UnauthorizedException(resourceManager
                        .getMessage(SecurityManageResource.UNAUTHORIZED_EXCEPTION));
            }
        }
    }

    /**
     * Used by the storage, host and restart operations, all of which need the ADMIN role.
     */
    private void checkAdminRole() {
        checkRoles(adminRoles);
    }

}
