/*
 * Builds and holds the merged set of resource configurations that the REST layer binds to URLs.
 * Each ResourceFinder contributes a ResourceConfigList, and loadResources merges them. It then
 * drops entries without an ID, settles duplicate IDs by priority, and expands each child's URL
 * templates from its parent's. Readers work from getAllResourceConfigs, on which
 * getAllURLBindingInfo and findConfigByResourceID build. The constructor, reflesh and
 * addResourceFinder all rebuild everything from a finder list, so the stored list reflects the
 * finders' output at the last rebuild.
 */
package com.torrerio.services.rest;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.services.rest.commontypes.DomainResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfig;
import com.torrerio.services.rest.commontypes.ResourceConfigList;
import com.torrerio.services.rest.commontypes.ResourceConfigPri;
import com.torrerio.services.rest.commontypes.ResourceType;
import com.torrerio.services.rest.commontypes.URLBindingInfo;
import com.torrerio.services.rest.util.ResourceFinder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.restlet.data.Status;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 用于管理模块资源配置的集合
 */

public class ResourceManager {
    /** 处理国际化的消息工厂 */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    /** 用于国际化的日志工厂 */
    private static LocLoggerFactory locLoggerFactory = new LocLoggerFactory(messageConveyor);
    /** 用户处理国际化的日志输出的静态对象 */
    static LocLogger logger = locLoggerFactory.getLocLogger(ResourceManager.class);
    /**
     * Message lookup built over "resource/rest" and used for the warning and exception texts
     * below, keyed by strings such as "ResourceManager.UrlTemplate.null".
     */
    private com.torrerio.services.util.ResourceManager resourceManager = new com.torrerio.services.util.ResourceManager(
            "resource/rest");

    /**
     * 用于获取模块资源的对象
     */
    private List<ResourceFinder> resourceLoaders = new CopyOnWriteArrayList<ResourceFinder>();

    /**
     * 用于记录模块资源信息的内存对象
     */
    private ResourceConfigList resourceConfigList = new ResourceConfigList();

    /**
     * 构造方法，初始化ResourceManager的实例
     * 
     * @param resourceFinders
     *            : 获取资源类的类装载器集合
     */
    public ResourceManager(List<ResourceFinder> resourceFinders) {
        // All loading happens here, so a new instance already holds deduplicated,
        // inheritance-expanded configs; a null or empty finder list yields an empty config list.
        loadResources(resourceFinders);
    }

    /**
     * loadResources 装载当前资源实现类
     * 
     * @param iResourceFinders
     *            获取资源实现类的ResourceFinder的集合
     */
    private void loadResources(List<ResourceFinder> iResourceFinders) {
        // 清除原有的对象资源、
        this.resourceLoaders.clear();
        // A fresh list means configs from a previous load never survive a rebuild. Because
        // resourceLoaders is cleared first, callers must pass a separate list rather than the
        // field itself, which is why reflesh and addResourceFinder copy it.
        this.resourceConfigList = new ResourceConfigList();
        if (iResourceFinders != null && iResourceFinders.size() > 0) {
            for (int i = 0; i < iResourceFinders.size(); i++) {
                ResourceFinder finder = iResourceFinders.get(i);
                // Null finders are skipped and not kept in resourceLoaders, so later rebuilds no
                // longer see them either.
                if (finder != null) {
                    this.resourceLoaders.add(finder);
                    ResourceConfigList cache = finder.loadResource();
                    resourceConfigList.add(cache);
                }
            }
        }
        // Deduplication runs before inheritance because processUrlInherit looks parents up by ID,
        // and each ID should then resolve to the single config that survived.
        resourceConfigList = cleanUnValidResource(resourceConfigList);
        // 继承url
        processUrlInherit(resourceConfigList);
    }

    /**
     * 获取资源装载类的集合.
     * 
     * @return 资源装载类的集合
     */
    public List<ResourceFinder> getResoruceLoaders() {
        return resourceLoaders;
    }

    /**
     * 设置资源装载类的集合.
     * 
     * @param resoruceLoaders
     *            资源装载类的集合
     */
    public void setResoruceLoaders(List<ResourceFinder> resoruceLoaders) {
        // Replaces the finder list without reloading; the new list is only read at the next
        // reflesh or addResourceFinder.
        this.resourceLoaders = resoruceLoaders;
    }

    /**
     * 获取当前所有的资源实现的配置内容。
     * 
     * @return 当前所有的资源实现的配置内容
     */
    public ResourceConfigList getAllResourceConfigs() {

        ResourceConfig config = null;
        ResourceConfigList resourceConfigList = null;
        // Callers receive a new ResourceConfigList constructed from the stored one, not the field
        // itself.
        resourceConfigList = new ResourceConfigList(this.resourceConfigList);
        return resourceConfigList;
    }

    /**
     * 刷新整个资源集合
     */
    public void reflesh() {
        resourceConfigList = null;
        List<ResourceFinder> resourceLoaders = getResoruceLoaders();
        List<ResourceFinder> cloneLoaders = new ArrayList<ResourceFinder>();
        // The copy matters: loadResources clears resourceLoaders before reading its argument, so
        // passing the field directly would leave nothing to load.
        cloneLoaders.addAll(resourceLoaders);

        loadResources(cloneLoaders);

    }

    /**
     * 获取当前所有的资源实现的配置绑定信息。
     * 
     * @return 当前所有的资源实现的配置绑定信息。
     */
    public List<URLBindingInfo> getAllURLBindingInfo() {
        List<URLBindingInfo> urlBindingInfos = null;
        if (this.getAllResourceConfigs() != null) {
            urlBindingInfos = new ArrayList<URLBindingInfo>();
            ResourceConfigList configList = this.getAllResourceConfigs();
            List<String> resourceImpls = new ArrayList<String>();
            for (int i = 0; i < configList.size(); i++) {
                ResourceConfig config = configList.get(i);
                if (config != null) {
                    // One binding is created per non-null config, in list order; with no configs
                    // the result is an empty list.
                    URLBindingInfo urlBindingInfo = new URLBindingInfo(config);
                    // 同一个资源实现
                    String resourceImplName = urlBindingInfo.getResourceImplName();
                    if (resourceImpls.contains("resourceImplName")) {
                        // Builds the localized text from the notOnly key and the implementation
                        // name, then aborts the whole call with an internal-server-error
                        // HttpException.
                        String msg = resourceManager.getMessage(
                                "ResourceManager.getAllURLBindingInfo.getResourceConfig.notOnly", resourceImplName);
                        throw new HttpException(Status.SERVER_ERROR_INTERNAL, msg);
                    }

                    urlBindingInfos.add(urlBindingInfo);
                }
            }
        }
        return urlBindingInfos;
    }

    /**
     * Scans configs of type DomainArithmeticResource and matches both domain path and domain
     * resource ID with equals, so null arguments never match. The loop does not stop at a hit, so
     * with several matches the last one in list order is returned; null means no match.
     */
    public DomainResourceConfig findConfigByResourceID(String domainPath, String domainResourceID) {

        DomainResourceConfig domainResourceConfig = null;
        ResourceConfigList resourceConfigs = getAllResourceConfigs();
        if (resourceConfigs != null && resourceConfigs.size() > 0) {
            for (int i = 0; i < resourceConfigs.size(); i++) {
                ResourceConfig resourceConfig = resourceConfigs.get(i);
                if (resourceConfig != null && resourceConfig.getResourceType() != null
                        && resourceConfig.getResourceType().equals(ResourceType.DomainArithmeticResource)) {
                    // The cast relies on configs of this resource type being DomainResourceConfig
                    // instances; any other class carrying this type would throw
                    // ClassCastException.
                    DomainResourceConfig domainConfig = (DomainResourceConfig)resourceConfig;
                    if (domainConfig.getDomianPath() != null && domainConfig.getDomianPath().equals(domainPath)) {
                        if (domainConfig.getDomainResourceID() != null
                                && domainConfig.getDomainResourceID().equals(domainResourceID)) {
                            domainResourceConfig = domainConfig;
                        }
                    }
                }
            }
        }
        return domainResourceConfig;
    }

    /**
     * Produces a new list with one config per non-null ID and drops configs whose ID is null. A
     * null priority on either side of a duplicate is set to High on the config object itself
     * before the two are compared. Equal priorities keep the first config and log a warning.
     * Example: a first "map" with no priority becomes High; a second "map" with another priority
     * differs, and selectByPriority keeps the first.
     */
    protected ResourceConfigList cleanUnValidResource(ResourceConfigList oldList) {
        ResourceConfigList list = new ResourceConfigList();
        if ((oldList == null) || (oldList.size() == 0)) {
            return list;
        }
        List<String> configIDs = new ArrayList<String>();
        ResourceConfig config;
        int size = oldList.size();
        for (int i = 0; i < size; i++) {
            config = oldList.get(i);
            String configID = config.getConfigID();
            if (configID != null) {
                // configIDs mirrors the IDs already placed in list, so this lookup returns the
                // entry kept earlier.
                if (configIDs.contains(configID)) {
                    ResourceConfig c = list.findResourceConfigByID(configID);
                    if (c.getPri() == null) {
                        c.setPri(ResourceConfigPri.High);
                    }
                    if (config.getPri() == null) {
                        config.setPri(ResourceConfigPri.High);
                    }
                    if (c.getPri().equals(config.getPri())) {
                        String str = "repeated  config for resource  " + configID;
                        logger.warn(str);
                        continue;
                    }
                    // The earlier entry is removed and the chosen one added back, so the list
                    // still holds exactly one config per ID.
                    list.remove(c);
                    c = selectByPriority(c, config);
                    list.add(c);
                    continue;

                }
                configIDs.add(configID);

                list.add(config);

            }
        }

        return list;
    }

    /**
     * Walks the list once and expands templates in place for every config that names a parent.
     * urlHasProcessed holds the IDs handled in this loop so a config is not expanded twice, and
     * configs without a parent are left untouched.
     */
    protected void processUrlInherit(ResourceConfigList list) {
        if ((list == null) || (list.size() == 0)) {
            return;
        }
        ResourceConfig config;
        int size = list.size();
        // 已经处理过的url
        Set<String> urlHasProcessed = new HashSet<String>();
        // 遍历整个list，寻找parent属性不为空的resourceConfig
        for (int i = 0; i < size; i++) {
            config = list.get(i);
            String parentId = config.getParent();
            if ((parentId == null) || urlHasProcessed.contains(config.getConfigID())) {
                // 没有继承任何资源的url，或当前的url已经被处理过，则不做操作
                continue;
            }
            // 对当前的url进行处理
            inheritUrlTemplates(parentId, config, list, urlHasProcessed);
            // 已经处理过的url放入到urlHasProcessed中
            urlHasProcessed.add(config.getConfigID());
        }
    }

    /**
     * 将父资源的url模板代入当前资源url模板中的$parentTemplate位置
     *
     * @param parentId
     *            父资源的id
     * @param config
     *            当前的资源配置项
     * @param list
     *            所有的资源配置项
     */
    private void inheritUrlTemplates(String parentId, ResourceConfig config, ResourceConfigList list,
            Set<String> urlHasProcessed) {
        // A missing parent leaves the child's templates as they are, $parentTemplate placeholders
        // included.
        ResourceConfig parentConfig = list.findResourceConfigByID(parentId);
        if (parentConfig == null) {
            return;
        }
        String grandpaId = parentConfig.getParent();
        // Recursing first replaces the parent's own placeholders before the child copies them, so
        // chains resolve top-down. Example: grandparent "/a", parent "$parentTemplate/b" and child
        // "$parentTemplate/c" give "/a/b" and then "/a/b/c".
        if ((grandpaId != null) && (!urlHasProcessed.contains(parentId))) {
            // 如果爷爷资源的url没有处理过的话,首先处理爷爷的url;再处理父的url;最后处理子的url;
            inheritUrlTemplates(grandpaId, parentConfig, list, urlHasProcessed);
        }
        List<String> templates = config.getUrlTemplates();
        List<String> modefyTplts = new ArrayList<String>();
        if (templates != null) {
            for (String tplt : templates) {
                if (tplt == null) {
                    continue;
                }
                // 含有$parentTemplate的模板才继承父资源的url
                if (tplt.indexOf("$parentTemplate") != -1) {
                    // Each parent template yields one child template: "$parentTemplate/{id}" with
                    // parent templates "/x" and "/y" becomes "/x/{id}" and "/y/{id}". If the
                    // parent has null templates, this child template is dropped after a warning.
                    List<String> parentTplts = parentConfig.getUrlTemplates();
                    if (parentTplts == null) {
                        logger.warn(resourceManager.getMessage("ResourceManager.UrlTemplate.null", parentId));
                        continue;
                    }
                    for (String parentTplt : parentTplts) {
                        modefyTplts.add(tplt.replace("$parentTemplate", parentTplt));
                    }
                } else {
                    modefyTplts.add(tplt);
                }
            }
        }
        // Once the parent is found, the child's list is replaced by the rebuilt one, so null
        // entries are gone and a null list becomes empty.
        config.setUrlTemplates(modefyTplts);
    }

    /**
     * 第一个配置的优先级为High时返回它，否则返回第二个配置
     */

    private ResourceConfig selectByPriority(ResourceConfig c, ResourceConfig config) {
        // Only reached when the two priorities differ and nulls have already been set to High, so
        // c.getPri() is non-null here.
        if (c.getPri().equals(ResourceConfigPri.High)) {
            return c;
        }

        return config;
    }
    
    /**
     * The new finder is appended, then everything reloads from a copy of the finder list, because
     * loadResources clears resourceLoaders before reading its argument. A null rf is appended here
     * but skipped by loadResources, which leaves it out of the rebuilt finder list.
     */
    public void addResourceFinder(ResourceFinder rf){
        resourceLoaders.add(rf);
        List<ResourceFinder> resourceFinders=new ArrayList<ResourceFinder>();
        resourceFinders.addAll(resourceLoaders);
        loadResources(resourceFinders);
    }

}
