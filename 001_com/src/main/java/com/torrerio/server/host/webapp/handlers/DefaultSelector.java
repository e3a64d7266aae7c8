/*
 * Chooses which cluster services answer a web request. selectServices passes the candidate
 * ServiceInfo list to collectMatchingServices. That method takes a snapshot of the active filter
 * entries, prunes the ones that do not fit the request's instance types or configured names, sorts
 * the rest by name and runs them in turn through applyFilters. When no entry survives, services
 * are matched on the request instance's component content names or on the cluster service name
 * instead. onClusterServiceConfigUpdated replaces the active list with the default entries from
 * the constructor plus entries built from the configured settings.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.api.ServiceInstance;
import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterServiceFilterTypeInfo;
import com.torrerio.server.host.webapp.ClusterServicesSelector;
import com.torrerio.server.host.webapp.HostTool;
import com.torrerio.server.host.webapp.InstanceType;
import com.torrerio.server.host.webapp.resource.Resource;
import com.torrerio.services.cluster.api.ClusterServiceFilter;
import com.torrerio.services.components.commontypes.ServiceInfo;
import com.torrerio.services.components.spi.ClusterServiceFilterType;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

/**
 * 默认的Server中服务的选择器。如果没有相应服务，返回的列表长度为0。
 *
 * 维护了两份filter：一份从module中获得，另一份从配置文件中获得。
 * 配置更新时（onClusterServiceConfigUpdated），activeFilters由默认的filter和配置进去的filter一起组装。
 */
class DefaultSelector extends AbstractServerConfigurationListener implements ClusterServicesSelector {

    /**
     * Built once in the constructor and never changed afterwards; every configuration update
     * starts again from this list.
     */
    private List<FilterEntry> filterEntries;//默认加载的filterEntries
    /**
     * The whole reference is replaced rather than the list being edited, and volatile lets a
     * request thread see the newest list. Readers copy it before pruning, so a request never
     * modifies the shared list.
     */
    private volatile List<FilterEntry> activeFilterEntries = new LinkedList<FilterEntry>();//当前配置激活的filterEntries。当没有配置的filter加载时，和默认的是一样的。
    /**
     * Services whose name starts with this prefix are flagged as local in selectServices.
     */
    private String serviceNamePrefix = Tool.serverSign + '_';

    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.server.host.webapp.WebAppHost");
    private static LocLogger logger = LogUtil.getLocLogger(DefaultSelector.class, resourceManager);

    /**
     * Read both when filters are created and inside the FilterEntry constructor, so replacing it
     * affects only entries built afterwards; entries already active keep their instance type and
     * enabled flag.
     */
    static FilterFactory filterFactory = new DefaultFilterFactory();//可替换filterFactory，从而改变创建filter的方式。

    /**
     * The default entries are copied into the active list so selection works before any
     * configuration update arrives.
     */
    public DefaultSelector(List<ClusterServiceFilterTypeInfo> classFilterTypeInfos) {
        this.filterEntries = buildFilterEntries(classFilterTypeInfos);
        this.activeFilterEntries.addAll(filterEntries);
    }

    /**
     * Class names that cannot be loaded, or whose instance is not a ClusterServiceFilter, are
     * skipped without notice, so the result may be shorter than the input.
     */
    private List<FilterEntry> buildFilterEntries(List<ClusterServiceFilterTypeInfo> classFilterTypeInfos) {
        List<FilterEntry> result = new ArrayList<FilterEntry>(classFilterTypeInfos.size());
        for (ClusterServiceFilterTypeInfo typeInfo : classFilterTypeInfos) {
            Class<?> filterClass = Tool.safeClassForName(typeInfo.className);
            if (filterClass == null) {
                continue;
            }
            ClusterServiceFilter clusterServiceFilter = filterFactory.createFilter(filterClass);
            if (clusterServiceFilter != null) {
                result.add(new FilterEntry(new String(Character.toChars(0)) + typeInfo.className, clusterServiceFilter, filterClass));//把className转换成标识名称，这样，默认的filter随时在排序时都在前面。
            }
        }
        return result;
    }

    /**
     * Returns a new list, empty when serviceInfos is null or empty. Its entries are the caller's
     * own ServiceInfo objects, so the isLocal flag set below changes them for every holder of
     * those references.
     */
    @Override
    public List<ServiceInfo> selectServices(HttpServletRequest request, final List<ServiceInfo> serviceInfos) {
        List<ServiceInfo> result = new ArrayList<ServiceInfo>();
        final String serviceName = RequestAttributeUtil.getServiceName(request);
        long t = System.currentTimeMillis();
        long t1 = System.currentTimeMillis();

        logger.debug(resourceManager.getMessage(Resource.GetAvailableServiceCostTime.name(), t1 - t + " ms"));
        // A null input is counted as zero services for the debug log.
        int serviceCountBeforeFiltering = serviceInfos == null ? 0 : serviceInfos.size();
        logger.debug(resourceManager.getMessage(Resource.AvailableServiceCount.name(), String.valueOf(serviceCountBeforeFiltering)));

        t = System.currentTimeMillis();
        //filter
        if (serviceInfos != null && serviceInfos.size() > 0) {
            collectMatchingServices(serviceInfos, result, serviceName, request);
        }
        //设置islocal
        for (ServiceInfo info : result) {
            // Example: with a server sign of S, a service named S_map is marked local, while one
            // named map keeps its current flag.
            if (info.name.startsWith(serviceNamePrefix)) {
                info.isLocal = true;
            }
        }
        t1 = System.currentTimeMillis();
        logger.debug(resourceManager.getMessage(Resource.SelectServiceCostTime.name(), String.valueOf((t1 - t))));
        logger.debug(resourceManager.getMessage(Resource.SelectedServiceCount.name(), String.valueOf(result.size())));
        return result;
    }

    /**
     * Decides whether one entry stays in the request's snapshot, removing it through the iterator
     * when it does not apply. An entry whose enabled flag is false is kept without any check.
     * Otherwise it is dropped if its instance type is not among the request's types, if its
     * setting names a component the service name does not start with followed by '/', or if it
     * names an interface the service name does not end with after '/'. Example: component maps
     * keeps the entry for maps/rest but drops it for data/rest.
     */
    private boolean visitFilterEntry(Iterator<FilterEntry> filterIt, FilterEntry filterEntry, List<InstanceType> instanceTypes, String serviceName) {
        if(!filterEntry.enabled){
            return false;
        }
        if (!instanceTypes.contains(filterEntry.instanceType)) {
            filterIt.remove();
            return false;
        }
        //根据可选的设置来判断filter是否要去除
        ClusterServiceFilterSetting setting = filterEntry.setting;
        if (setting != null) {
            if (setting.componentName != null && !serviceName.startsWith(setting.componentName + "/")) {
                filterIt.remove();
                return false;
            }
            if (setting.interfaceName != null && !serviceName.endsWith("/" + setting.interfaceName)) {
                filterIt.remove();
                return false;
            }
        }
        return false;
    }

    /**
     * Instance types come from the request's ServiceInstance when one is present. Otherwise there
     * is one type for each candidate whose cluster service name equals serviceName, duplicates
     * included. When no filter entry survives and there is no instance, result stays empty.
     */
    private void collectMatchingServices(final List<ServiceInfo> serviceInfos, List<ServiceInfo> result, final String serviceName, HttpServletRequest request) {
        ServiceInstance instance = RequestAttributeUtil.getServiceInstance(request);
        final List<InstanceType> instanceTypes = new LinkedList<InstanceType>();//用instanceTypes来决定哪些filterEntry要用来处理本服务
        if (instance == null) {

            instanceTypes.addAll(collectInstanceTypes(serviceName, serviceInfos));
        } else {
            instanceTypes.addAll(getInstanceTypes(instance));
        }
        // Working on a copy keeps the pruning local to this request and leaves the shared list
        // untouched, even if another thread replaces it meanwhile.
        List<FilterEntry> currentFilterEntries = new LinkedList<FilterEntry>(activeFilterEntries);
        IterableUtil.iterate(currentFilterEntries, new IterableUtil.ModifVisitor<FilterEntry>() {
            @Override
            public boolean visit(Iterator<FilterEntry> it, FilterEntry filterEntry) {
                return visitFilterEntry(it, filterEntry, instanceTypes, serviceName);
            }
        });

        // Sorting after pruning fixes the order in which applyFilters runs the entries.
        Collections.sort(currentFilterEntries, SortByName.INSTANCE);
        if (!currentFilterEntries.isEmpty()) {
            // Filtering starts from every candidate and can only take services away.
            result.addAll(serviceInfos);
            applyFilters(currentFilterEntries, result, request);
        } else {
            //无法形成filter,则基于instance的componentContentNames、 componentName和protocol来选择
            if (instance != null) {
                //先根据componentContentNames来
                List<String> componentNames = instance.getComponentContentNames();
                // A service qualifies only if it carries additions, its type and protocol form one
                // of the instance's types, and its additions hold every listed component name.
                if (componentNames != null) {
                    for (ServiceInfo pojoInfo : serviceInfos) {
                        if (pojoInfo.additions == null) {
                            continue;
                        }
                        if (instanceTypes.contains(new InstanceType(pojoInfo.type, pojoInfo.protocol))) {
                            if (matchesComponentNames(pojoInfo.additions, componentNames)) {
                                result.add(pojoInfo);
                            }
                        }
                    }
                } else {
                    //再根据服务名称来。
                    for (ServiceInfo pojoInfo : serviceInfos) {
                        // Used when the instance lists no component content names; matches on the
                        // cluster service name derived from each service's full name.
                        String pojoServiceName = HostTool.getClusterServiceName(pojoInfo.name);
                        if (pojoServiceName.equals(serviceName)) {
                            result.add(pojoInfo);
                        }
                    }
                }
            }

        }
    }

    /**
     * True when every name in componentNames appears in componentContentNames; for example, ['a']
     * against ['a','b'] passes and ['c'] fails. An empty componentNames passes only when
     * componentContentNames is also empty, because an empty list equals only another empty list.
     */
    private boolean matchesComponentNames(String[] componentContentNames, List<String> componentNames) {
        List<String> servicelist = Arrays.asList(componentContentNames);
        for (String name : componentNames) {
            if (!servicelist.contains(name)) {
                return false;
            }
        }
        if (componentNames.size() == 0) {
            return componentNames.equals(servicelist);
        }
        return true;
    }

    /**
     * Runs the filters as a pipeline. Each pass keeps a service only if the entry's filter call
     * returns false and either the entry's enabled flag is false or the service's type and
     * protocol equal the entry's instance type. The survivors feed the next pass, and the caller's
     * result list is then cleared and refilled in place.
     */
    private void applyFilters(List<FilterEntry> filters, List<ServiceInfo> result, HttpServletRequest request) {
        List<ServiceInfo> l = new ArrayList<ServiceInfo>(result);
        for (int i = 0; i < filters.size(); i++) {
            FilterEntry filter = filters.get(i);
            InstanceType instanceType = filter.instanceType;
            List<ServiceInfo> l2 = new ArrayList<ServiceInfo>();
            for (ServiceInfo info : l) {
                InstanceType type = new InstanceType(info.type, info.protocol);
                if (!filter.enabled || type.equals(instanceType)) {
                    //只作用于声明类型的filter，对其他类型的服务不做过滤，直接保留。
                    if (!filter.filter(info, request)) {
                        l2.add(info);
                    }
                }
            }
            l.clear();
            l.addAll(l2);
        }
        result.clear();
        result.addAll(l);
    }

    /**
     * Orders entries by plain String comparison of their names; it holds no state, so one shared
     * instance serves every sort.
     */
    private static class SortByName implements Comparator<FilterEntry> {
        private static final SortByName INSTANCE = new SortByName();

        @Override
        public int compare(FilterEntry filter1, FilterEntry filter2) {
            return filter1.name.compareTo(filter2.name);
        }

    }


    /**
     * Builds one type per declared protocol, each with the instance's component type. A trailing
     * Servlet is stripped, so protocol RESTServlet becomes interface type REST. A null component
     * type gives an empty list.
     */
    private Collection<InstanceType> getInstanceTypes(ServiceInstance instance) {
        String type = instance.getType();
        String[] protocols = instance.getProtocol();
        if (type != null) {
            List<InstanceType> result = new LinkedList<InstanceType>();
            for (String protocol : protocols) {
                InstanceType instanceType = new InstanceType();
                instanceType.componentType = type;
                instanceType.interfaceType = protocol;
                if (instanceType.interfaceType.endsWith("Servlet")) {
                    instanceType.interfaceType = instanceType.interfaceType.substring(0, instanceType.interfaceType.length() - "Servlet".length());
                }
                result.add(instanceType);
            }
            return result;
        } else {
            return Collections.emptyList();
        }
    }

    /**
     * Adds a type for each candidate whose cluster service name equals serviceName; no match, or
     * no candidates, gives an empty list.
     */
    private List<InstanceType> collectInstanceTypes(String serviceName, List<ServiceInfo> serviceInfos) {
        ArrayList<InstanceType> types = new ArrayList<InstanceType>();
        if (serviceInfos.size() > 0) {
            for (ServiceInfo serviceInfo : serviceInfos) {
                String pojoServiceName = HostTool.getClusterServiceName(serviceInfo.name);
                if (pojoServiceName.equals(serviceName)) {
                    addInstanceType(types, serviceInfo.type, serviceInfo.protocol);
                }
            }
        }
        return types;
    }

    /**
     * Uses the same Servlet suffix trimming as getInstanceTypes, so both sources give the same
     * interface type for the same protocol.
     */
    private void addInstanceType(List<InstanceType> types, String componentType,
                                 String protocol) {
        InstanceType type = new InstanceType();
        type.componentType = componentType;
        type.interfaceType = protocol;
        if (type.interfaceType.endsWith("Servlet")) {
            type.interfaceType = type.interfaceType.substring(0, type.interfaceType.length() - "Servlet".length());
        }
        types.add(type);
    }

    /**
     * 通过配置的FilterSettings，产生自定义的Filter Entries，
     * 并与默认的Filter Entries一起组成当前激活的Filter Entries。
     */
    @Override
    public void onClusterServiceConfigUpdated(ClusterServiceConfig config) {
        // A fresh list is assembled and then published with one assignment, so a request taking
        // its snapshot sees either the old set or the new one, never a half-built list. Custom
        // entries are rebuilt from scratch each time, so filters removed from the configuration
        // disappear.
        List<FilterEntry> customedFilterEntries = buildFilterEntriesFromSettings(config.filterSettings);
        List<FilterEntry> entries = new ArrayList<FilterEntry>(filterEntries.size() + customedFilterEntries.size());
        entries.addAll(filterEntries);
        entries.addAll(customedFilterEntries);
        this.activeFilterEntries = entries;
    }

    /**
     * A null settings list yields no custom entries. Each entry keeps its setting so
     * visitFilterEntry can check the component and interface names. Settings whose filter type
     * cannot be loaded or created as a filter are skipped.
     */
    private List<FilterEntry> buildFilterEntriesFromSettings(List<ClusterServiceFilterSetting> filterSettings) {
        if (filterSettings == null) {
            return Collections.emptyList();
        }
        List<FilterEntry> result = new ArrayList<FilterEntry>(filterSettings.size());
        for (ClusterServiceFilterSetting filterSetting : filterSettings) {
            Class<?> filterClass = Tool.safeClassForName(filterSetting.filterType);
            if (filterClass == null) {
                continue;
            }
            ClusterServiceFilter clusterServiceFilter = filterFactory.createFilter(filterClass);
            if (clusterServiceFilter != null) {
                FilterEntry entry = new FilterEntry(filterSetting.name, clusterServiceFilter, filterClass);
                entry.setting = filterSetting;
                result.add(entry);
            }
        }
        return result;

    }

    /**
     * Wraps a filter together with the name used for sorting, the instance type it applies to and
     * its optional configured setting; filter calls are passed through unchanged.
     */
    private static class FilterEntry implements ClusterServiceFilter {
        private boolean enabled;
        private String name;
        private ClusterServiceFilter filter;
        private InstanceType instanceType;
        private ClusterServiceFilterSetting setting;

        public FilterEntry(String name, ClusterServiceFilter filter, Class<?> implClass) {
            this.name = name;
            this.filter = filter;
            this.instanceType = filterFactory.getInstanceType(implClass);
            // The enabled flag holds the factory's filter-only-declared answer; false makes
            // visitFilterEntry and applyFilters skip the type check.
            this.enabled = filterFactory.isFilterOnlyDeclared(implClass);
        }

        @Override
        public boolean filter(ServiceInfo serviceInfo, HttpServletRequest request) {
            return filter.filter(serviceInfo, request);
        }
    }

    //创建filter的工厂
    abstract static class FilterFactory {
        abstract ClusterServiceFilter createFilter(Class<?> implClass);

        abstract InstanceType getInstanceType(Class<?> implClass);

        abstract boolean isFilterOnlyDeclared(Class<?> implClass);
    }

    //默认的工厂
    static class DefaultFilterFactory extends FilterFactory {
        /**
         * Returns null for a null class, or when the created object is not a ClusterServiceFilter,
         * including when no instance could be made; callers skip the filter on null.
         */
        @Override
        ClusterServiceFilter createFilter(Class<?> implClass) {
            if (implClass == null) {
                return null;
            }
            Object o = Tool.safeNewInstance(implClass);
            if (!(o instanceof ClusterServiceFilter)) {
                return null;
            }
            return (ClusterServiceFilter) o;
        }

        /**
         * Without the ClusterServiceFilterType annotation, the returned InstanceType has neither
         * field set here; empty annotation values likewise leave their field untouched.
         */
        @Override
        InstanceType getInstanceType(Class<?> implClass) {
            ClusterServiceFilterType typeAnnotation = implClass.getAnnotation(ClusterServiceFilterType.class);
            InstanceType instanceType = new InstanceType();
            if (typeAnnotation != null) {
                String interfaceType = typeAnnotation.interfaceType();
                if (StringUtils.isNotEmpty(interfaceType)) {
                    instanceType.interfaceType = interfaceType;
                }
                String componentType = typeAnnotation.componentType();
                if (StringUtils.isNotEmpty(componentType)) {
                    instanceType.componentType = componentType;
                }
            }
            return instanceType;
        }

        /**
         * Classes without the annotation count as filter-only-declared and give true.
         */
        @Override
        boolean isFilterOnlyDeclared(Class<?> implClass) {
            ClusterServiceFilterType typeAnnotation = implClass.getAnnotation(ClusterServiceFilterType.class);
            if (typeAnnotation == null) {
                return true;
            } else {
                return typeAnnotation.filterOnlyDeclared();
            }
        }
    }


}
