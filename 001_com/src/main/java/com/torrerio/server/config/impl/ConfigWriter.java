/*
 * Saves edits to the server's XML configuration files, all kept in one directory. Each public
 * method reads a fresh DOM document: either the system file from getSystemConfigFile, or the
 * services file that findConfigFile chooses. It then creates any missing container elements,
 * changes the target nodes directly or through a per-type writer class, and writes the document
 * back with saveDocument. Named items (components, providers, their sets, interfaces, instances)
 * share saveConfigItem, which branches on an action string and the item's class. Renames and
 * removals first rewrite and save every item that refers to the old name, and global property
 * edits end by calling refurbish on the runtime Config.
 */
package com.torrerio.server.config.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ItemExistsException;
import com.torrerio.server.config.ItemNotFoundException;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * ConfigWriter 用来保存配置项修改。
 */
public class ConfigWriter {

    private static final String interfaceTag = "interface";
    private static final String interfacesTag = "interfaces";
    /**
     * Element path that initTokenKey passes to XMLTool.getNode and XMLTool.createNodes, one name
     * per level. Its tail (management, security, accessControl, SecuritySetting) is the same path
     * that updateSecuritySetting rebuilds, so that method also replaces whatever tokenKey element
     * sits under SecuritySetting.
     */
    private static final String[] serverPathNames = {"server","management","security","accessControl","SecuritySetting","tokenKey"};
    private static final String componentTag = "component";
    private static final String componentsTag = "components";
    private static final String	instancesTag = "instances";
    private static final String instanceTag = "instance";
    private static final String providerTag = "provider";
    private static final String componentSetTag = "componentSet";
    private static final String providersTag = "providers";
    private static final String providerSetTag = "providerSet";
    private static final String componentSetsTag = "componentSets";
    private static final String providerSetsTag = "providerSets";
    private static final String applicationTag = "application";
    private static final String utf8Encoding = "utf-8";
    private static final String	propertiesTag			= "properties";
    /**
     * The three action strings pick the branch in saveStorageSetting, applyProperty,
     * saveConfigItem and the save helpers. They are compared with equals, so any other value
     * matches no branch and the call returns false without writing.
     */
    private static final String	deleteAction			= "delete";
    private static final String	updateAction			= "update";
    private static final String	nameTag						= "name";
    private static final String	idTag						= "id";
    private static final String	managementTag			= "management";
    private static final String storagesTag				= "storages";
    private static final String storageTag				= "storage";
    private static final String	createAction			= "create";
    /**
     * Keys that resourceManager resolves into localized message texts; the property or stream
     * detail is passed in as the message argument.
     */
    private static final String	propertyExistKey		= "goblePropertis.exist";
    private static final String	propertyNotExistKey		= "goblePropertis.notexist";
    private static final String	streamCloseFailedKey	= "Stream.close.failed";
    /**
     * Attribute names read and written on the host element whose type attribute is webapp, in
     * updateHostInfo.
     */
    private static final String	portTag					= "port";
    private static final String	cacheEnabledTag			= "cacheEnabled";
    /**
     * Base for every file this class touches: getSystemConfigFile and findConfigFile both resolve
     * names relative to this path.
     */
    private String configDirectory; // 配置文件所在的目录路径
    /**
     * Runtime view of the configuration. The rename and removal cascades read their lists of
     * referencing items from it, and the property methods call its refurbish after writing.
     */
    private Config config; // 运行时配置信息
    
    private IMessageConveyor messageConveyor;
    private LocLoggerFactory locLoggerFactory;
    LocLogger logger;

    /**
     * Shared by all instances; every exception and log message in this class is looked up here by
     * key.
     */
    private static ResourceManager	resourceManager	= new ResourceManager("resource/serverConfig");

    {
        // The instance initializer runs before either constructor body, so the logger is ready no
        // matter which constructor is used. Messages follow the JVM default locale.
        messageConveyor = new MessageConveyor(Locale.getDefault());
        locLoggerFactory = new LocLoggerFactory(messageConveyor);
        logger = locLoggerFactory.getLocLogger(getClass());
    }

    /**
     * 构造函数
     *
     * @param configDir
     *            配置文件所在的文件夹绝对路径
     * @throws InvalidConfigException
     */
    public ConfigWriter(String configDir) throws InvalidConfigException {
        // Builds the runtime Config from the same directory, so reads and writes see the same
        // files; fails with InvalidConfigException if that configuration cannot be loaded.
        this(configDir, new XMLConfigImpl(configDir));
    }

    /**
     * Lets the caller supply a Config already loaded. Nothing here checks that it describes the
     * same directory.
     */
    public ConfigWriter(String configDir, Config config) {
        this.configDirectory = configDir;
        this.config = config;
    }

    /**
     * 添加“存储”配置项
     *
     * @param newItem
     *            StorageSetting 新添加的“存储” 配置项。
     * @return boolean 添加是否成功
     */
    public final boolean addStorageSetting(StorageSetting newItem) {
        // Create does not look at ids, so no id is passed; a new storage element is always
        // appended, even if one with the same id exists.
        return saveStorageSetting(createAction, newItem, null);
    }

    /**
     * 更新“存储”配置项
     *
     * @param updatedItem
     *            StorageSetting 需要更新的“存储” 配置项。
     * @return boolean 修改是否成功。根据 ID 无法找到对应的配置项时返回 false。
     */
    public final boolean updateStorageSetting(StorageSetting updatedItem) {
        // Storage elements are matched by updatedItem.id, so the object cannot change its own id
        // through this call; a null updatedItem throws NullPointerException here, before any file
        // is read.
        return saveStorageSetting(updateAction, updatedItem, updatedItem.id);
    }

    /**
     * 删除 “存储” 配置项。
     *
     * @param id
     *            String 需要删除的“存储”配置项的 ID，该参数值不能为 null，否则会抛出这 IllegalArgumentException。
     * @return boolean 删除是否成功。
     */
    public final boolean removeStorageSetting(String id) {
        // storagesTag only supplies the argument name shown in the IllegalArgumentException
        // message.
        assertNotNull(storagesTag, id);

        return saveStorageSetting(deleteAction, null, id);
    }
    
    /**
     * Works only on the system file, on storage elements under the root's storages container. For
     * update and delete, every storage whose id child has the given text is changed, not just the
     * first, and the result is true if at least one matched. The document is written only when
     * something changed, so a miss leaves the file untouched.
     */
    private boolean saveStorageSetting(String action,StorageSetting updatedItem,String id ){
        boolean result = false;

        File file = getSystemConfigFile();
        Document doc = loadDocument(file);

        Node root = doc.getDocumentElement();
        // An empty document has no root element; a server root is added so the storages container
        // has a parent.
        if (root == null) {
            root = doc.createElement("server");
            doc.appendChild(root);
        }
        // The container is created in memory if missing. It reaches disk only when the operation
        // later succeeds and saveDocument runs.
        Node storages = XMLTool.getChildNode(root, storagesTag);
        if (storages == null) {
            storages = doc.createElement(storagesTag);
            root.appendChild(storages);
        }

        StorageSettingWriter writer = new StorageSettingWriter();
        // For create, StorageSettingWriter fills a detached element first and then appends it, so
        // a writer exception leaves the document unchanged.
        if (action.equals(createAction)) {
            Element newStorageE = doc.createElement("storage");
            writer.write(newStorageE, updatedItem);
            result = storages.appendChild(newStorageE) != null;
        } else if (action.equals(updateAction) || action.equals(deleteAction)) {

            // No storage elements at all means nothing can match; returning here skips the save.
            Node[] nodes = XMLTool.getChildNodes(storages, storageTag);
            if (nodes == null) {
                return false;
            }
            for (Node node : nodes) {
                Node nameNode = XMLTool.getChildNode(node, idTag);
                // id is the updated item's id for update and the caller's id for delete; storages
                // without an id child are skipped.
                if (nameNode != null && id.equals(XMLTool.getNodeText(nameNode))) {
                    if (action.equals(deleteAction)) {
                        result = storages.removeChild(node) != null;
                    } else {
                        writer.write(node, updatedItem);
                        result = true;
                    }
                }
            }
        }
        // A failed write turns a successful in-memory change into false, so callers only see true
        // when the file was written.
        if (result) {
            result = saveDocument(doc, file);
        }
        return result;
    }
    

    /**
     * 添加 “组件” 配置项。
     *
     * @param newItem
     *            ComponentSetting 添加的“组件” 配置项。
     * @return boolean 添加是否成功
     */
    public final boolean addComponentSetting(ComponentSetting newItem) {
        assertNotNull("componentSetting", newItem);

        // findConfigFile searches the services files for an item with this name. A new name is
        // usually not found, so the item lands in the default services file; a name that is found
        // makes saveComponentSetting throw ItemExistsException.
        return saveConfigItem(createAction, ComponentSetting.class, newItem.name, newItem);
    }

    /**
     * 更新 “组件” 配置项。
     *
     * @param name
     *            原有组件的名称。
     * @param updatedItem
     *            ComponentSetting 更新的 “组件” 配置项。
     * @return boolean 更新是否成功。
     */
    public final boolean updateComponentSetting(String name, ComponentSetting updatedItem) {
        // Both arguments are checked before the cascade, so a null argument throws before any set
        // is rewritten.
        assertNotNull("name", name);
        assertNotNull("componentSetting", updatedItem);
        // 判断组件名称是否改变 如果有改变则更新所有component-set的component配置
        if (!name.equals(updatedItem.name)) {
            // Every component set is written back, including sets that did not hold the old name.
            // Each updateComponentSettingSet call keeps the set's own name, so it does not cascade
            // any further.
            List<ComponentSettingSet> settingsets = config.listComponentSettingSets();
            for (ComponentSettingSet settingset : settingsets) {
                for (ComponentSetting componentSetting : settingset.settings) {
                    // Example: renaming map to map2 changes each set entry named map to map2
                    // before the set is saved. The match is exact and case-sensitive.
                    if (componentSetting.name.equals(name)) {
                        componentSetting.name = updatedItem.name;
                    }
                }
                updateComponentSettingSet(settingset.name, settingset);
            }
        }
        // The old name is passed so saveConfigItem can find the existing element; the writer then
        // stores updatedItem, new name included.
        return saveConfigItem(updateAction, ComponentSetting.class, name, updatedItem);
    }

    /**
     * 根据名称删除 “组件” 配置项。
     *
     * @param name
     *            String “组件” 配置项名称。
     * @return boolean 删除是否成功。
     */
    public final boolean removeComponentSetting(String name) {
        assertNotNull("name", name);
        // Deletes only the component element. Sets that list this component are not changed here.
        return saveConfigItem(deleteAction, ComponentSetting.class, name, null);
    }
    
    /**
     * Searches the whole system document for the first members element and compares each member
     * child's parsed id with clusterMemberID. A null id, a missing members element or no match
     * returns false without writing.
     */
    public final boolean removeClusterMemberInfo(String clusterMemberID){
        boolean result = false;
        
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        
        if(clusterMemberID != null){
            NodeList membersNodes = doc.getElementsByTagName("members");
            Node membersNode = null;
            if(membersNodes != null && membersNodes.getLength() > 0){
                membersNode = membersNodes.item(0);
            }
            if(membersNode != null){
                NodeList nodeList = membersNode.getChildNodes();
                if(nodeList != null){
                    ClusterMemberInfoParser memberParser = new ClusterMemberInfoParser();
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        Node memberNode = nodeList.item(i);
                        // Only element children named member are parsed; text nodes between them
                        // are skipped.
                        if ("member".equals(memberNode.getNodeName())) {
                            ClusterMemberInfo member_info = memberParser.parse(memberNode);
                            if(member_info != null && clusterMemberID.equals(member_info.id)){
                                membersNode.removeChild(memberNode);
                                result = true;
                                // Returning at the first match removes a single member and saves
                                // at once, so the loop never continues over the live NodeList
                                // after it has shrunk.
                                return saveDocument(doc, file); 
                            }
                        }
                    }
                }
            }
        }
        
        return result; 
    }

    /**
     * 添加多个对外服务的全局配置项。
     *
     * @param properties
     *            待添加配置项,属性值必须为字符类型。
     * @return boolean 添加是否成功。
     */
    public final boolean addGlobaProperties(Map<String, String> properties) {
        // Properties are validated and then written one at a time, each with its own load and save
        // of the system file. If refurbish then fails, the file already holds the new properties
        // but the method returns false.
        boolean result = applyGlobalProperties(properties, createAction);
        if (result) {
            try {
                config.refurbish();
            } catch (InvalidConfigException e) {
                logger.warn(e.getMessage());
                result = false;
            }
        }

        return result;
    }
    

    /**
     * 删除全局配置中指定全局变量。
     *
     * @param propertyNames
     *            String[] 全局变量的名称。
     * @return boolean 修改是否成功。
     */
    public final boolean removeGlobaProperties(String propertyNames[]) {
        // Each name goes through applyProperty, which rereads and rewrites the system file, so
        // names processed before an exception or failure stay deleted.
        assertNotNull("propertyNames", propertyNames);
        boolean result = true;
        for (String propertyName : propertyNames) {
            if (propertyName == null) {
                continue;
            }
            // When the runtime config has no property map, every name is skipped without deleting
            // anything, and the method still refreshes and reports true.
            if (config.getProperties() == null) {
                continue;
            }
            // A name unknown to the runtime config throws the not-exist ItemExistsException,
            // stopping the loop after any earlier deletions.
            if (!config.getProperties().containsKey(propertyName)) {
                throw new ItemExistsException(resourceManager.getMessage(propertyNotExistKey,
                        propertyName));
            }
            // The first failed delete stops the loop, and refurbish is skipped so the runtime
            // config is not reloaded.
            if (!applyProperty(deleteAction, propertyName, null)) {
                result = false;
                break;
            }
        }
        if (result) {
            try {
                config.refurbish();
            } catch (InvalidConfigException e) {
                logger.warn(e.getMessage());
                result = false;
            }
        }

        return result;
    }

    /**
     * 修改全局配置项。
     *
     * @param properties
     *            方法提供更新。
     * @return boolean 修改是否成功。
     */
    public final boolean updateGlobaProperties(Map<String, String> properties) {

        // Every key must already exist in the runtime config, otherwise applyGlobalProperties
        // throws before anything is written.
        boolean result = applyGlobalProperties(properties, updateAction);
        if (result) {
            try {
                config.refurbish();
            } catch (InvalidConfigException e) {
                logger.warn(e.getMessage());
                result = false;
            }
        }
        return result;
    }


    
    /**
     * Runs in two passes. All keys are checked against the runtime properties first, so a create
     * or update that breaks the existence rule throws before the file is touched. Only then is
     * each entry applied, and a failure part way leaves the earlier entries saved. A null map
     * throws IllegalArgumentException.
     */
    private boolean applyGlobalProperties(Map<String, String> properties, String action) {
        assertNotNull(propertiesTag,properties);

        boolean result = true;

        // 检验全局变量
        Set<String> proNames = properties.keySet();
        // If the runtime config holds no properties, the checks are skipped and only
        // saveProperty's own checks against the file remain.
        for (String proName : proNames) {
            if (config.getProperties() == null) {
                continue;
            }
            if (action.equals(createAction) && config.getProperties().containsKey(proName)) {
                throw new ItemExistsException(resourceManager.getMessage(propertyExistKey, proName));
            }
            if (action.equals(updateAction) && !config.getProperties().containsKey(proName)) {
                throw new ItemExistsException(resourceManager.getMessage(propertyNotExistKey,
                        proName));
            }
        }
        // Entries are applied in the map's iteration order; each one is a separate load, change
        // and save.
        for (Map.Entry<String, String> entry : properties.entrySet()) {
            if (entry == null) {
                continue;
            }

            if (!applyProperty(action, entry.getKey(), entry.getValue())) {
                result = false;
                break;
            }
        }

        return result;
    }

    /**
     * @param action
     *            update、delete、create 操作
     * @param propertyName
     * @param propertyValue
     *            String
     * @see #removeGlobaProperties(String[])
     * @see #addGlobaProperties(Map)
     * @see #updateGlobaProperties(Map)
     */
    private boolean applyProperty(String action, String propertyName, Object propertyValue) {
        // Reloads the system file on every call, so consecutive properties each see the previous
        // save. Properties live as child elements of the root's properties container, each element
        // named after the property.
        boolean result = false;
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        // A server root and a properties container are created if missing, so saveProperty and the
        // delete branch always find a parent.
        Node root = doc.getDocumentElement();
        if (root == null) {
            root = doc.createElement("server");
            doc.appendChild(root);
        }
        Node props = XMLTool.getChildNode(root, propertiesTag);
        if (props == null) {
            props = doc.createElement(propertiesTag);
            root.appendChild(props);
        }
        // Create and update go to saveProperty, which checks the file itself and may throw
        // ItemExistsException even after the runtime checks passed.
        if (action.equals(createAction) || action.equals(updateAction)) {
            result = saveProperty(action, doc, propertyName, propertyValue, root);

        } else if (action.equals(deleteAction)) {
            // The property is found by element name, matching how saveProperty names the element
            // after the property.
            Node delNode = XMLTool.getChildNode(props, propertyName);
            if (delNode == null) {
                int debug = 0;
            }

            result = props.removeChild(delNode) != null;
        }
        if (result) {
            result = saveDocument(doc, file);
        }

        return result;
    }

    /**
     * 添加“组件集”配置项。
     *
     * @param newItem
     *            ComponentSettingSet 添加的“组件集”配置项。
     * @return boolean 添加是否成功。
     */
    public final boolean addComponentSettingSet(ComponentSettingSet newItem) {
        assertNotNull("componentSettingSet", newItem);

        // Goes through the same create path as components: the set is placed in the services file
        // where its name is found, or in the default file.
        return saveConfigItem(createAction, ComponentSettingSet.class, newItem.name, newItem);
    }

    /**
     * 更新 “组件集”配置项。
     *
     * @param name
     *            组件集的名称，不允许为 null，否则抛出 IllegalArgumentException 异常。
     * @param updatedItem
     *            ComponentSettingSet 更新的 “组件集” 配置项。
     * @return boolean 更新是否成功。
     */
    public final boolean updateComponentSettingSet(String name, ComponentSettingSet updatedItem) {
        assertNotNull("name", name);
        assertNotNull("componentSettingSet", updatedItem);

        // Unlike updateComponentSetting, nothing here rewrites references when the name changes;
        // the set element is located by its old name and rewritten.
        return saveConfigItem(updateAction, ComponentSettingSet.class, name, updatedItem);
    }

    /**
     * 根据名称删除 “组件集”配置项。
     *
     * @param name
     *            String “组件集” 配置项的名称，该值不能为 null，否则抛出 IllegalArgumentException。
     * @return boolean 删除是否成功。
     */
    public final boolean removeComponentSettingSet(String name) {
        assertNotNull("name", name);
        // Only the set element is removed; component references to it are not touched.
        return saveConfigItem(deleteAction, ComponentSettingSet.class, name, null);
    }

    /**
     * 添加 ”服务提供者“ 配置项
     *
     * @param newItem
     *            ProviderSetting 新添加的提供者配置项。
     * @return boolean 添加是否成功。
     */
    public final boolean addProviderSetting(ProviderSetting newItem) {
        assertNotNull("providerSetting", newItem);
        // The new provider is added to the services file that already holds this name, or to the
        // default file.
        return saveConfigItem(createAction, ProviderSetting.class, newItem.name, newItem);
    }

    /**
     * 更新 “服务提供者”配置项。
     *
     * @param name
     *            服务提供者配置的名称。
     * @param updatedItem
     *            ProviderSetting 更新的 “服务提供者”配置项。
     * @return boolean 更新是否成功。
     */
    public final boolean updateProviderSetting(String name, ProviderSetting updatedItem) {
        assertNotNull("name", name);
        assertNotNull("providerSetting", updatedItem);

        // Before the provider itself is renamed, every provider set and every component that names
        // it is rewritten and saved, each in its own write.
        if (!name.equals(updatedItem.name)) {
            // 同时修改provider-setting-sets配置
            List<ProviderSettingSet> settingsets = config.listProviderSettingSets();
            // Every provider set is saved whether or not it changed. Each keeps its own name, so
            // updateProviderSettingSet does not start its own cascade.
            for (ProviderSettingSet settingset : settingsets) {
                for (ProviderSetting providerSetting : settingset.settings) {
                    if (providerSetting.name.equals(name)) {
                        providerSetting.name = updatedItem.name;
                    }
                }
                updateProviderSettingSet(settingset.name, settingset);
            }
            // 同时修改component-settings配置
            List<ComponentSetting> settings = config.listComponentSettings();
            for (ComponentSetting setting : settings) {
                // contains is a substring test on the whole comma-separated list, so a component
                // is rewritten even when the old name is only part of an entry. replaceArrayItem
                // then changes only entries equal to name, ignoring case. Example: providers p1,p2
                // with p1 renamed to px becomes px,p2.
                if (setting.providers.contains(name)) {
                    setting.providers = replaceArrayItem(setting.providers.split(","), name,
                            updatedItem.name);
                    // The component keeps its name, so updateComponentSetting skips its own rename
                    // cascade and just saves the new providers list.
                    updateComponentSetting(setting.name, setting);
                }
            }
        }
        // The provider element is looked up by its old name and rewritten with the new content.
        return saveConfigItem(updateAction, ProviderSetting.class, name, updatedItem);
    }

    /**
     * 根据名称删除“服务提供者”的配置项。
     *
     * @param name
     *            String “服务提供者”配置项的名称。
     * @return boolean 删除是否成功。
     */
    public final boolean removeProviderSetting(String name) {
        // References are stripped from every component first, each saved separately, and only then
        // is the provider element deleted. If the delete fails, the components are already
        // changed.
        assertNotNull("name", name);

        // 从component-settings配置中移除
        removeProviderFromComponents(name);

        // 从provider-settings配置中移除
        return saveConfigItem(deleteAction, ProviderSetting.class, name, null);
    }

    /**
     * 添加 “服务提供者集”配置项。
     *
     * @param newItem
     *            ProviderSettingSet 新添加的 “服务提供者集”配置项。
     * @return boolean 添加是否成功。
     */
    public final boolean addProviderSettingSet(ProviderSettingSet newItem) {
        assertNotNull("providerSettingSet", newItem);

        // The set is stored in the services file where the name is found, or in the default file;
        // saveProviderSettingSet relies on saveConfigItem having created the providerSets
        // container.
        return saveConfigItem(createAction, ProviderSettingSet.class, newItem.name, newItem);
    }

    /**
     * 更新“服务提供者集”配置项。
     *
     * @param name
     *            服务提供者集的名称，不允许为 null，否则抛出 IllegalArgumentException。
     * @param updatedItem
     *            ProviderSettingSet 更新的 “服务提供者集”配置项。
     * @return boolean 更新是否成功。
     */
    public final boolean updateProviderSettingSet(String name, ProviderSettingSet updatedItem) {
        assertNotNull("name", name);
        assertNotNull("providerSettingSet", updatedItem);
        // A renamed set is also referenced through the components' providers lists, so the same
        // substring check and whole-entry replacement used for providers applies here. Provider
        // sets themselves are not scanned.
        if (!name.equals(updatedItem.name)) {
            // 同时修改component-settings配置
            List<ComponentSetting> settings = config.listComponentSettings();
            for (ComponentSetting setting : settings) {
                if (setting.providers.contains(name)) {
                    setting.providers = replaceArrayItem(setting.providers.split(","), name,
                            updatedItem.name);
                    updateComponentSetting(setting.name, setting);
                }
            }
        }

        // The set element is found by its old name, then overwritten with updatedItem.
        return saveConfigItem(updateAction, ProviderSettingSet.class, name, updatedItem);
    }

    /**
     * Replaces the whole SecuritySetting element under management, security and accessControl,
     * creating that path under the root element if it is missing. A null item returns false
     * without reading the file.
     */
    public boolean updateSecuritySetting(SecuritySetting updatedItem) {
        if(updatedItem == null){
            return false;
        }
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        // ensureElementPath starts at the document element, so the system file must already have a
        // root.
        Node accessControl = ensureElementPath(doc,managementTag,"security","accessControl");
        String tagName = "SecuritySetting";
        // XMLTransformUtils builds the element from the object's fields; copyElementTree then
        // rebuilds it inside doc, so the result is owned by doc whichever document toNode used.
        Node securitySetting = XMLTransformUtils.toNode(updatedItem, new String[]{tagName}, new Class[]{SecuritySetting.class});
        Node targetNode = XMLTool.getChildNode(accessControl, tagName);
        // The old element is removed first, so the new one is appended as the last child of
        // accessControl rather than kept in place.
        if(targetNode != null){
            accessControl.removeChild(targetNode);
        }
        copyElementTree(doc, accessControl, securitySetting);
        return saveDocument(doc, file);
    }
    
    /**
     * Copies element nodes recursively into doc: each element is recreated by name, its attributes
     * are copied by name and value, and its element children are copied in order. Comments,
     * processing instructions and text nodes that sit beside element children are not copied.
     */
    private void copyElementTree(Document doc ,Node parentNode , Node updatedNode){
        if(updatedNode.getNodeType() != Node.ELEMENT_NODE){
            //支持copy 节点树，暂时只持元素节点，不支持注释，属性节点，文本节点
            return;
        }
        // The new node is attached before its attributes and children are filled, so the children
        // are appended to a node already in the tree.
        Node newNode = doc.createElement(updatedNode.getNodeName());
        String nodeValue = updatedNode.getNodeValue();
        if(nodeValue != null){
            newNode.setNodeValue(nodeValue);
        }
        parentNode.appendChild(newNode);
        
        // Attribute nodes are created in doc and set on the new element; attribute order is taken
        // from the source's NamedNodeMap.
        NamedNodeMap attributes = updatedNode.getAttributes();
        Attr newAttribute = null;
        Node updatedAttribute = null;
        for (int i = 0; i < attributes.getLength(); i++) {
            updatedAttribute = attributes.item(i);
            newAttribute = doc.createAttribute(updatedAttribute.getNodeName());
            newAttribute.setNodeValue(updatedAttribute.getNodeValue());
            newNode.getAttributes().setNamedItem(newAttribute);
        }
        
        // isEnd stays true only when the source has no element children. Only such leaf elements
        // take the source's text; an element that has element children gets none of its own text.
        NodeList childNodes = updatedNode.getChildNodes();
        Node currentNode = null;
        boolean isEnd = true;
        for (int i = 0; i < childNodes.getLength(); i++) {
            currentNode = childNodes.item(i);
            if(currentNode.getNodeType() == Node.ELEMENT_NODE){
                isEnd = false;
                copyElementTree(doc, newNode, currentNode);
            }
        }
        // Example: SecuritySetting holding tokenKey with text abc copies no text into
        // SecuritySetting, while tokenKey, being a leaf, receives abc.
        if(isEnd){
            newNode.setTextContent(updatedNode.getTextContent());
        }
        
    }
    
    /**
     * 确保路径上的节点存在，不存在则创建， 返回最后一个路径节点
     * @param doc
     * @param pathNames
     * @return 路径的最后一个节点 ，如果节点已存在 则返回存在的节点
     */
    private Node ensureElementPath(Document doc ,String... pathNames){
        // Walks the names one level at a time under the document element, reusing an existing
        // child or appending a new one. Example: management, security, accessControl on a file
        // that only has management creates security and accessControl and returns accessControl.
        // No names returns the document element itself.
        Node last = doc.getDocumentElement();
        Node current = null;
        for (int i = 0; i < pathNames.length; i++) {
            current =  XMLTool.getChildNode(last, pathNames[i]);
            if(current == null){
                current = doc.createElement(pathNames[i]);
                last.appendChild(current);
            }
            last = current;
        }
        return last;
    }

    /**
     * 根据“服务提供者集”名称删除配置项。
     *
     * @param name
     *            String “服务提供者集”配置项的名称，该值不能为null，否则抛出IllegalArgumentException。
     * @return 删除是否成功。
     */
    public final boolean removeProviderSettingSet(String name) {
        // Provider sets are referenced through the same providers lists as providers, so the same
        // clean-up runs before the set element is deleted.
        assertNotNull("name", name);

        // 从component-settings配置中移除
        removeProviderFromComponents(name);

        // 从provider-setting-sets配置中移除
        return saveConfigItem(deleteAction, ProviderSettingSet.class, name, null);
    }

    /**
     * 添加“接口” 配置项。
     *
     * @param newItem
     *            InterfaceSetting 添加的“接口”配置项。
     * @return boolean 添加是否成功。
     */
    public final boolean addInterfaceSetting(InterfaceSetting newItem) {
        assertNotNull("interfaceSetting", newItem);

        // A new interface is not found in any services file, so findConfigFile puts it in the
        // interfaces file and creates that file with an empty application root if needed.
        return saveConfigItem(createAction, InterfaceSetting.class, newItem.name, newItem);
    }

    /**
     * 更新 “接口”配置项。
     *
     * @param name
     *            接口的名称，不允许为 null，否则抛出 IllegalArgumentException 异常。
     * @param updatedItem
     *            InterfaceSetting 更新的“接口”配置项。
     * @return boolean 更新是否成功。
     */
    public final boolean updateInterfaceSetting(String name, InterfaceSetting updatedItem) {
        // On rename, components and component sets whose interface lists contain the old name are
        // rewritten first, each saved in its own write. The match is case-insensitive and on whole
        // entries. Example: interfaceNames rest,wms with REST renamed to rs becomes rs,wms.
        if (!name.equals(updatedItem.name)) {
            // 更新组件和组件集对接口的引用
            List<ComponentSetting> settings = config.listComponentSettings();
            for (ComponentSetting componentSetting : settings) {
                // The list is split on commas without trimming, so an entry with surrounding
                // spaces does not match.
                if (containsIgnoreCase(componentSetting.interfaceNames.split(","), name)) {
                    componentSetting.interfaceNames = replaceArrayItem(componentSetting.interfaceNames.split(","), name,
                            updatedItem.name);
                    updateComponentSetting(componentSetting.name, componentSetting);
                }
            }
            // Component sets keep their own names, so updateComponentSettingSet saves them without
            // any further cascade.
            List<ComponentSettingSet> componentSettingSets = config.listComponentSettingSets();
            for (ComponentSettingSet componentSettingSet : componentSettingSets) {
                if (containsIgnoreCase(componentSettingSet.interfaceNames.split(","), name)) {
                    componentSettingSet.interfaceNames = replaceArrayItem(componentSettingSet.interfaceNames.split(","), name,
                            updatedItem.name);
                    updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
                }
            }
        }
        assertNotNull("name", name);
        assertNotNull("interfaceSetting", updatedItem);

        // The interface element is found by its old name and rewritten with the new content.
        return saveConfigItem(updateAction, InterfaceSetting.class, name, updatedItem);
    }

    /**
     * 更新实例。
     *
     * @param id
     *            要更新的实例 ID。
     * @param updatedItem
     *            InstanceInfo 更新的实例信息。
     * @return boolean 更新是否成功。
     */
    public final boolean updateInstanceInfo(String id, InstanceInfo updatedItem) {
        assertNotNull("id", id);
        assertNotNull("intanceInfo", updatedItem);

        // updatedItem decides which file is used, through its component or component set name; id
        // is used only in messages.
        return saveInstanceInfo(updateAction, id, updatedItem);
    }

    /**
     * 添加实例。
     *
     * @param instanceInfo
     *            InstanceInfo 添加的实例信息。
     * @return boolean 添加是否成功。
     */
    public final boolean addInstanceInfo(InstanceInfo instanceInfo) {
        assertNotNull("intanceInfo", instanceInfo);
        assertNotNull("intanceInfo.id", instanceInfo.id);

        // The instance id is required here, but saveInstance detects duplicates by the instance's
        // name.
        return saveInstanceInfo(createAction, instanceInfo.id, instanceInfo);
    }

    /**
     * 删除当前地图服务实例。
     *
     * @param id
     *            String 实例 ID，不允许为null，否则抛异常 IllegalArgumentException。
     * @return boolean 删除是否成功。
     */
    public final boolean removeInstanceInfo(String id) {
        assertNotNull("name", id);
        // The id is handed to saveConfigItem as the name, so findConfigFile and removeNamedChild
        // match it against the instance's name, not against an id field.
        return saveConfigItem(deleteAction, InstanceInfo.class, id, null);
    }

    /**
     * Chooses the target file from the instance's component name, falling back to its component
     * set name. If neither names an existing item, it logs and returns false without writing
     * anything. Only create and update are handled here; removal goes through saveConfigItem.
     */
    private final boolean saveInstanceInfo(String action, String id, InstanceInfo instance) {
        // 确定配置文件。先根据组件名称查找，再根据组件集名称查找，都没有再到默认配置文件中查找。注意，只是根据组件或组件集的名称查找，没找到不代表该文件中没有实例信息
        File file = null;
        // findConfigFile falls back to a default file when the item is not found, so in practice
        // this first lookup already yields a file and the set name is tried only when
        // componentName is null.
        if (instance.componentName != null) {
            file = findConfigFile(ComponentSetting.class, instance.componentName);
        }
        if (file == null && instance.componentSetName != null) {
            file = findConfigFile(ComponentSettingSet.class, instance.componentSetName);
        }
        if (file == null) {
            logger.info(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINSTANCEINFOCONFIGDOCUMEN_INSTANCE_SC_OR_SCSET_NOT_EXIST, id));
            return false;
        }

        Document doc = loadDocument(file);

        Node root = doc.getDocumentElement();
        Node application = null;
        // A services file may have application as its root, as the ones findConfigFile creates do,
        // or nest it one level down. Both layouts are handled, and a nested one is created when
        // missing.
        if (applicationTag.equalsIgnoreCase(root.getNodeName())) {
            application = root;
        } else {
            application = XMLTool.getChildNode(root, applicationTag);
            if (application == null) {
                application = doc.createElement(applicationTag);
                root.appendChild(application);
            }
        }

        // The instances container is created in memory if missing and saved only if saveInstance
        // succeeds.
        Node instances = XMLTool.getChildNode(application, instancesTag);
        if (instances == null) {
            instances = doc.createElement(instancesTag);
            application.appendChild(instances);
        }

        boolean result = false;
        // Any other action, delete included, returns false before anything is saved.
        if (action.equals(createAction) || action.equals(updateAction)) {
            result = saveInstance(action, doc, instances, id, instance);
        } else {
            return false;
        }
        if (result) {
            result = saveDocument(doc, file);
        }

        return result;
    }
    
    /**
     * 更新集群成员信息。
     * @param member ClusterMemberInfo clusterMember 要更新的集群成员信息。
     * @return boolean 
     */
    public final boolean updateClusterMemberInfo(ClusterMemberInfo member){
        // Finds the first members element anywhere in the system document; if there is none, one
        // is created under the first clustering element, and with no clustering element the call
        // returns false. A member whose parsed id equals member.id is rewritten in place,
        // otherwise a new member element is appended.
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        assertNotNull("clusterMemberInfo", member);
        // getElementsByTagName searches the whole document in document order, so only the first
        // members element is ever used.
        NodeList membersNodes = doc.getElementsByTagName("members");
        Node membersNode = null;
        if (membersNodes == null || membersNodes.getLength() == 0) {
            membersNode = doc.createElement("members");
            Node clustering = doc.getElementsByTagName("clustering").item(0);
            if(clustering != null){
                clustering.appendChild(membersNode);
            }else{
                return false;
            }
        }else{
            membersNode = membersNodes.item(0);
        }
        
        NodeList nodeList = membersNode.getChildNodes();
        Node memberNode = null;
        ClusterMemberInfoParser memberParser = new ClusterMemberInfoParser();
        for (int i = 0; i < nodeList.getLength(); i++) {
            Node temp = nodeList.item(i);
            if ("member".equals(temp.getNodeName())) {
                ClusterMemberInfo member_info = memberParser.parse(temp);
                // A member with a null id never matches; when member.id is null no existing member
                // matches either, and each call appends another member element.
                if(member_info.id != null && member_info.id.equals(member.id)){
                    memberNode = temp;
                    break;
                }
            }
        }
        // The new element is appended empty; ClusterMemberInfoWriter fills both new and existing
        // member elements the same way.
        if(memberNode == null){
            memberNode = doc.createElement("member");
            membersNode.appendChild(memberNode);
        }
        
        ClusterMemberInfoWriter clusterMemberInfoWriter = new ClusterMemberInfoWriter();
        clusterMemberInfoWriter.write(memberNode, member);
        return saveDocument(doc,file);
        
    }
    

    /**
     * 更新集群器配置项。
     *
     * @param updatedItem
     *            ClusterSetting 更新的集群配置项。
     * @return boolean 更新是否成功。找不到对应的配置节点时返回 false。
     */
    public final boolean updateClusterSetting(ClusterSetting updatedItem) {
        // Edits the first cluster element in the system document. The enabled and address children
        // must already exist, otherwise the method returns false and earlier in-memory edits are
        // dropped without saving. The token child is created, updated or removed to mirror
        // updatedItem.token.
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        assertNotNull("ClusterSetting", updatedItem);
        // The document is loaded before the null check, so a null argument throws
        // IllegalArgumentException only after the file has been read.
        NodeList nodes = doc.getElementsByTagName("cluster");
        Node node = nodes.item(0);
        if(node == null){
            return false;
        }
        Node enabled = XMLTool.getChildNode(node, "enabled");
        if(enabled == null){
            return false;
        }
        enabled.setTextContent(String.valueOf(updatedItem.enabled));
        Node address = XMLTool.getChildNode(node, "address");
        if(address == null){
            return false;
        }
        // String.valueOf on a null address writes the text null rather than removing the element.
        address.setTextContent(String.valueOf(updatedItem.address));
        Node token = XMLTool.getChildNode(node, "token");
        // A null token removes the element instead of writing an empty one, so the absence of the
        // element stands for no token.
        if(updatedItem.token == null){
            if(token != null){
                node.removeChild(token);
            }
        }else{
            if(token == null){
                token = node.getOwnerDocument().createElement("token");
                node.appendChild(token);
            }
            token.setTextContent(String.valueOf(updatedItem.token));           
        }
        return saveDocument(doc,file);
    }
    
    /**
     * 更新 HostInfo。
     * @param updatedItem HostInfo 属性被更新的 HostInfo 对象。
     */
    public final void updateHostInfo(HostInfo updatedItem){
        // Only a WebappHostInfo carries a port and cache flag; any other HostInfo keeps the
        // defaults of port -1 (not supplied) and cache enabled. The target is the first host
        // element under the first hosts element whose type attribute is webapp. The file is
        // written only when an attribute actually changes, and the save result is discarded.
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        assertNotNull("HostInfo", updatedItem);
        int  port = -1;
        boolean cacheEnabled = true;
        if (updatedItem instanceof WebappHostInfo) {
            port = ((WebappHostInfo) updatedItem).port;
            cacheEnabled = ((WebappHostInfo) updatedItem).cacheEnabled;
        }
        Element webappHostNode = null;
        boolean result = false;
        NodeList nodes = doc.getElementsByTagName("hosts");
        Node node = null;
        if(nodes == null || nodes.getLength() <= 0){
            node = null;
        }else {
            node = nodes.item(0);
        }
        Node[] webAppHosts = XMLTool.getChildNodes(node, "host");
        
        // The loop stops at the first webapp host; later webapp hosts are never changed.
        if(webAppHosts != null && webAppHosts.length > 0){
            for (int j = 0; j < webAppHosts.length; j++) {
                Node tNode = webAppHosts[j];
                if(tNode instanceof Element){
                    Element element = (Element)tNode;
                    if(element.getAttributes() != null && element.getAttributes().getNamedItem("type") != null && "webapp".equals(element.getAttributes().getNamedItem("type").getNodeValue())){
                        webappHostNode = element;
                        break;
                    }
                }
            }
        }
        if(webappHostNode != null){
            NamedNodeMap attrs = webappHostNode.getAttributes();
            if(attrs != null){
                // A port of -1 never writes the attribute. A missing port attribute is added when
                // a port is given, and an existing one is rewritten only when it differs.
                if(attrs.getNamedItem(portTag) == null){
                    if(port != -1){
                        webappHostNode.setAttribute(portTag, String.valueOf(port));
                        result = true;
                    }
                }else{
                    // A stored port that is not a decimal integer throws NumberFormatException
                    // here, before any change is saved.
                    int portValue = Integer.parseInt(attrs.getNamedItem(portTag).getNodeValue());
                    if(port != -1 && port != portValue){
                        webappHostNode.setAttribute(portTag, String.valueOf(port));
                        result = true;
                    }
                }
                
                // The cache flag is always written when missing, even with the default true.
                // Example: stored false and item true rewrites it to true and marks the document
                // for saving.
                if(attrs.getNamedItem(cacheEnabledTag) == null){
                    webappHostNode.setAttribute(cacheEnabledTag, String.valueOf(cacheEnabled));
                    result = true;
                }else{
                    boolean storedCacheEnabled = Boolean.parseBoolean(attrs.getNamedItem(cacheEnabledTag).getNodeValue());
                    if(storedCacheEnabled != cacheEnabled){
                        webappHostNode.setAttribute(cacheEnabledTag, String.valueOf(cacheEnabled));
                        result = true;
                    }
                }
            }
        }
        // result records whether any attribute changed, so an unchanged host leaves the file
        // untouched.
        if(result){
            saveDocument(doc,file);
        }
        
    }
    /**
    * 更新 MobileAccessInfo。
    * @param item MobileAccessInfo 需要更新的配置项MobileAccessInfo。
    */
    public final void updateMobileAccessInfo(MobileAccessInfo item){
        // Requires a management element under the root. If it has no mobileAccess child, one is
        // created with enabled, allow, deny and allowRuleAvailable children; otherwise only those
        // children that already exist are updated. The file is always saved and the result is
        // ignored.
        assertNotNull("MobileAccessInfo", item);
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        Node root=doc.getDocumentElement();
        Node management = XMLTool.getChildNode(root, "management");
        Node sdMobileAccess = XMLTool.getChildNode(management, "mobileAccess");
        if(sdMobileAccess == null){
            sdMobileAccess = doc.createElement("mobileAccess");
            management.appendChild(sdMobileAccess);
            Node enabled = doc.createElement("enabled");
            enabled.setTextContent(Boolean.toString(item.isEnable()));
            sdMobileAccess.appendChild(enabled);
            Node allow = doc.createElement("allow");
            allow.setTextContent(item.getAllowRule());
            sdMobileAccess.appendChild(allow);
            Node deny = doc.createElement("deny");
            deny.setTextContent(item.getDenyRule());
            sdMobileAccess.appendChild(deny);
            Node allowRuleAvailable = doc.createElement("allowRuleAvailable");
            allowRuleAvailable.setTextContent(Boolean.toString(item.isAllowRuleAvailable()));
            sdMobileAccess.appendChild(allowRuleAvailable);
        } else {
            // The edit branch uses the first mobileAccess element anywhere in the document, not
            // necessarily the one found under management.
            NodeList nodes = doc.getElementsByTagName("mobileAccess");
            Node node = null;
            if(nodes != null && nodes.getLength() >0){
                node = nodes.item(0);
            }
            // The instanceof checks skip missing children, so they are not created here; a child
            // missing from an existing mobileAccess stays missing.
            Node enable = XMLTool.getChildNode(node, "enabled");
            if(enable instanceof Element){
                Element  e= (Element)enable;
                e.setTextContent(Boolean.toString(item.isEnable()));
            }
            Node allowRule = XMLTool.getChildNode(node, "allow");
            if(allowRule instanceof Element){
                Element  e= (Element)allowRule;
                e.setTextContent(item.getAllowRule());
            }
            Node denyRule = XMLTool.getChildNode(node, "deny");
            if(denyRule instanceof Element){
                Element  e= (Element)denyRule;
                e.setTextContent(item.getDenyRule());
            }
            Node allowRuleAvailable = XMLTool.getChildNode(node, "allowRuleAvailable");
            if(allowRuleAvailable instanceof Element){
                Element  e= (Element)allowRuleAvailable;
                e.setTextContent(Boolean.toString(item.isAllowRuleAvailable()));
            }
        }
        saveDocument(doc, file);
    }    
    /**
     * 更新 IExpressServerInfo。
     * @param item IExpressServerInfo 需要更新的配置项 IExpressServerInfo。
     */
    public final void updateIExpressServerInfo(IExpressServerInfo item) {
        // Same pattern as updateMobileAccessInfo. A missing iExpressLicenseServer element under
        // management is created with an address child. An existing one has only its existing
        // address child updated, and that element is taken from the first match anywhere in the
        // document.
        assertNotNull("IExpressServerInfo", item);
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        Node root = doc.getDocumentElement();
        Node management = XMLTool.getChildNode(root, "management");
        Node iExpressLicenseServerNode = XMLTool.getChildNode(management, "iExpressLicenseServer");
        // management must exist under the root; the new element and its address child are created
        // together so the pair is always complete.
        if (iExpressLicenseServerNode == null) {
            iExpressLicenseServerNode = doc.createElement("iExpressLicenseServer");
            management.appendChild(iExpressLicenseServerNode);
            Node newAddressNode = doc.createElement("address");
            newAddressNode.setTextContent(item.address);
            iExpressLicenseServerNode.appendChild(newAddressNode);
        } else {
            NodeList nodes = doc.getElementsByTagName("iExpressLicenseServer");
            Node node = null;
            if (nodes != null && nodes.getLength() > 0) {
                node = nodes.item(0);
            }
            Node addressNode = XMLTool.getChildNode(node, "address");
            if (addressNode instanceof Element) {
                Element e = (Element) addressNode;
                e.setTextContent(item.address);
            }
        }
        saveDocument(doc, file);
    }
    
    
    /**
    * 删除 IExpressServerInfo。
    */
    public final void removeIExpressServerInfo() {
    // Removes the iExpressLicenseServer element under management and saves. When the element is
    // absent it returns without writing.
    File file = getSystemConfigFile();
    Document doc = loadDocument(file);
    Node root = doc.getDocumentElement();
    Node management = XMLTool.getChildNode(root, "management");
    Node iExpressLicenseServerNode = XMLTool.getChildNode(management, "iExpressLicenseServer");
    if (iExpressLicenseServerNode == null) {
        return;
    } else {
        management.removeChild(iExpressLicenseServerNode);
        saveDocument(doc, file);
        }
    }


    /**
     * Serializes the DOM to text, parses that text with dom4j and writes it pretty-printed in
     * UTF-8. Every public write in this class funnels through here. It returns false on I/O or
     * parse errors and logs them instead of throwing.
     */
    private boolean saveDocument(Document doc, File file) {
        FileWriterWithEncoding out = null;
        try {
            out = new FileWriterWithEncoding(file, utf8Encoding);
            String str = null;
            if (doc != null) {
                // The string round trip converts the W3C DOM into a dom4j document, which is what
                // supplies the pretty-print formatting.
                str = XMLTransformUtils.toString(doc);// 表现形式整理
            }
            // Pretty printing re-indents the whole file on every save, so existing whitespace and
            // layout in the file are not kept.
            OutputFormat outputFormat = OutputFormat.createPrettyPrint();
            outputFormat.setEncoding(utf8Encoding);
            org.dom4j.io.XMLWriter output = new XMLWriter(out, outputFormat);
            org.dom4j.Document newDoc = org.dom4j.DocumentHelper.parseText(str);
            output.write(newDoc);
        } catch (IOException e) {
            logger.warn(e.getMessage(), e);
            return false;
        } catch (DocumentException e) {
            logger.warn(e.getMessage(), e);
            return false;
        } finally {
            // A failure while closing returns false from the finally block, overriding an
            // otherwise successful write.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.warn(resourceManager.getMessage(streamCloseFailedKey, e.getMessage()),
                            e.getCause());
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * 生成并保存 serverId。
     *
     * @return
     */
    public String initServerId() {
        // Creates a server root if the file has none, keeps the stored id when its md5 attribute
        // still verifies, and otherwise generates and stores a new one. The file is rewritten on
        // every call, and the save result is ignored so the id is returned even if writing failed.
        File file = getSystemConfigFile();
        Document document = loadDocument(file);
        Element server = document.getDocumentElement();
        if (server == null) {
            server = document.createElement("server");
            document.appendChild(server);
        }
        // Because the digest covers the config path and the machine's hardware addresses, moving
        // the configuration or changing network interfaces makes verification fail and yields a
        // new id.
        String id = resolveServerId(server);
        saveDocument(document, file);
        return id;
    }
    
    /**
     * Creates the element at serverPathNames if it is missing, and fills it with a new random
     * 32-character hex value when its text is blank. Existing non-blank content is kept. The file
     * is saved only when something changed.
     */
    public void initTokenKey(){
        File systemFile = getSystemConfigFile();
        Document document = loadDocument(systemFile);
        Node tokenNode = XMLTool.getNode(document, serverPathNames);
        boolean modified = false;
        if(tokenNode == null){
            modified = true;
            tokenNode = XMLTool.createNodes(document, serverPathNames);
        }
        // A UUID string has 36 characters including four dashes, so removing the dashes leaves 32
        // hex digits.
        if(StringUtils.isBlank(tokenNode.getTextContent())){
            modified = true;
            tokenNode.setTextContent(UUID.randomUUID().toString().replace("-", ""));
        }
        if(modified){
            saveDocument(document, getSystemConfigFile());
        }
    }
    
    /**
     * Replaces the contents of the reporters element under the first clustering element. If either
     * element is missing it returns false without writing. A null or empty reporter list leaves
     * the element empty, and the result of the save is returned.
     */
    public final boolean updateClusterReporter(ClusterReporterConfig reporters){

        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        assertNotNull("ClusterReporterConfig", reporters);
        
        NodeList itClustering = doc.getElementsByTagName("clustering");
        Node nodeClustering = itClustering.item(0);
        if(nodeClustering == null){
            return false;
        }
        
        Node nodeReporters = XMLTool.getChildNode(nodeClustering, "reporters");
        if(nodeReporters == null){
            return false;
        }
        
        NodeList nodeList = nodeReporters.getChildNodes();
        // The NodeList is live, so removing item 0 shrinks it until its length reaches zero; this
        // clears text and comment nodes as well as elements.
        for (;nodeList.getLength() > 0;) {
            nodeReporters.removeChild(nodeList.item(0));
        }

        if (reporters.reporters != null && reporters.reporters.size() > 0) {
            String[] reporterPath = new String[] {"reporter"};
            String text = null;
            for(int i=0;i<reporters.reporters.size();i++){
                // Newline text nodes are placed before each reporter and after the last, so the
                // serialized output puts each reporter on its own line.
                nodeReporters.appendChild(nodeReporters.getOwnerDocument().createTextNode("\n"));
                Node nodeReporter = XMLTransformUtils.toNode(reporters.reporters.get(i), reporterPath,new Class[]{ReporterSetting.class});
                text = XMLTransformUtils.toString(nodeReporter); 
                // toNode may build the element in another document; adoptNode moves it into this
                // one, which appendChild requires.
                nodeReporters.appendChild(nodeReporters.getOwnerDocument().adoptNode(nodeReporter));
            }
            nodeReporters.appendChild(nodeReporters.getOwnerDocument().createTextNode("\n"));
        }
        return saveDocument(doc, file);
    }

    /**
     * A new id is generated when the id or md5 attribute is missing or when the stored digest no
     * longer matches a digest recomputed from the id.
     */
    private String resolveServerId(Element server) {
        String id = XMLTool.getAttribute(server, "id");
        String md5 = XMLTool.getAttribute(server, "md5");
        if (id == null || md5 == null || !verifyServerId(id, md5)) {
            id = generateServerId(server);
        }
        return id;
    }

    /**
     * Recomputes the digest for the stored id and compares it with the parsed attribute using
     * MessageDigest.isEqual; an md5 attribute that cannot be parsed counts as a mismatch.
     */
    private boolean verifyServerId(String id, String md5) {
        byte[] mydigest = computeServerIdDigest(id);
        byte[] xmldigest = parseServerIdDigest(md5);
        if (xmldigest != null && MessageDigest.isEqual(mydigest, xmldigest)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverses digestToString by parsing comma-separated signed decimal bytes. Example: 12,-5,127
     * gives the three bytes 12, -5 and 127. Any token that is not a number in the range -128 to
     * 127 makes the whole result null.
     */
    private byte[] parseServerIdDigest(String str) {
        String[] tokens = str.split(",");
        byte[] bytes = new byte[tokens.length];
        for (int i = 0; i < bytes.length; i++) {
            try {
                bytes[i] = Byte.parseByte(tokens[i]);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return bytes;
    }

    /**
     * Builds a string from the id, the config path from Tool.getConfigPath and each interface's
     * hardware address rendered by digestToString. It hashes that string with MD5 as UTF-8, so the
     * 16-byte result ties the id to both the install location and the machine.
     */
    private byte[] computeServerIdDigest(String id) {
        final StringBuilder digestCombiner = new StringBuilder(id);
        digestCombiner.append(Tool.getConfigPath());

        Enumeration<NetworkInterface> interfaces = null;
        try {
            // If the interfaces cannot be listed, the digest is built from the id and config path
            // alone.
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            logger.debug("NetworkInterface.getNetworkInterfaces() exception.", e);
        }
        if (null != interfaces) {
            List<String> addrs = new LinkedList<>();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                try {
                    // getHardwareAddress returns null for interfaces without one; digestToString
                    // then throws NullPointerException, which the RuntimeException branch catches,
                    // so such interfaces add nothing.
                    byte[] mac = ni.getHardwareAddress();
                    addrs.add(digestToString(mac));
                } catch (SocketException e) {
                    this.logger.debug("getHandwareAddress exception:"+ni.getDisplayName()+".", e);
                } catch (RuntimeException e) {
                    this.logger.debug("getHandwareAddress exception:"+ni.getDisplayName()+".", e);
                }
            }

            // Sorting makes the digest independent of the order in which the platform lists its
            // interfaces.
            Collections.sort(addrs);
            IterableUtil.iterate(addrs, new IterableUtil.Visitor<String>() {

                @Override
                public boolean visit(String item) {
                    digestCombiner.append(item);
                    return false;
                }
            });
        }

        MessageDigest md5;
        try {
            // If MD5 is unavailable, the id's UTF-8 bytes stand in for the digest, and
            // verification compares those bytes the same way.
            md5 = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            return id.getBytes(Charset.forName(utf8Encoding));
        }
        String params = digestCombiner.toString();
        // digestToString turns this 16-byte result into 16 comma-separated signed numbers, the
        // format stored in the md5 attribute.
        byte[] digest = md5.digest(params.getBytes(Charset.forName(utf8Encoding)));
        logger.debug("digest:"+params+";result:"+digestToString(digest));
        return digest;
    }

    /**
     * Renders bytes as signed decimals joined by commas, with no trailing comma. Example: bytes 1,
     * -2 and 3 give 1,-2,3. An empty array gives an empty string.
     */
    private String digestToString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        if (bytes.length > 0) {
            builder.append(bytes[0]);
        }
        for (int i = 1; i < bytes.length; i++) {
            builder.append(',').append(bytes[i]);
        }
        return builder.toString();
    }

    /**
     * Removes any id or md5 child elements, then writes the new id and its digest as attributes of
     * the server element, where resolveServerId reads them. setAttribute replaces any existing
     * attributes of the same names.
     */
    private String generateServerId(Element server) {
        final String[] tags = {"id", "md5"};
        for (String tag : tags) {
            Node node = XMLTool.getChildNode(server, tag);
            if (node != null) {
                server.removeChild(node);
            }
        }
        // The dashes are removed, leaving a 32-character hex id.
        String id = UUID.randomUUID().toString();
        id = id.replace("-", "");

        byte[] digest = computeServerIdDigest(id);
        String digestStr = digestToString(digest);

        server.setAttribute("id", id);
        server.setAttribute("md5", digestStr);

        return id;
    }
    
    /**
     * Edits the first clusterService element. The enabled, monitorPeriod and balancer children
     * must already exist, otherwise it returns false and the changes made so far are dropped
     * without saving.
     */
    public final boolean updateClusterServiceConfig(ClusterServiceConfig serviceConfig){

        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        assertNotNull("ClusterServiceConfig", serviceConfig);
        NodeList nodes = doc.getElementsByTagName("clusterService");
        Node node = nodes.item(0);
        if(node == null){
            return false;
        }
        Node enabled = XMLTool.getChildNode(node, "enabled");
        if(enabled == null){
            return false;
        }
        enabled.setTextContent(String.valueOf(serviceConfig.enabled));
        Node monitorPeriod = XMLTool.getChildNode(node, "monitorPeriod");
        if(monitorPeriod == null){
            return false;
        }
        // The monitorPeriod element stores the config's interval field.
        monitorPeriod.setTextContent(String.valueOf(serviceConfig.interval));
        Node balancer = XMLTool.getChildNode(node, "balancer");
        if(balancer == null){
            return false;
        }
        balancer.setTextContent(String.valueOf(serviceConfig.balancer));
        
        // A null filter list leaves the existing filters untouched; a non-null list, even an empty
        // one, replaces them all.
        if(serviceConfig.filterSettings != null){
            Element filtersNode = (Element)XMLTool.getChildNode(node, "clusterServiceFilters");
            if(filtersNode == null){
                filtersNode = node.getOwnerDocument().createElement("clusterServiceFilters");
                node.appendChild(filtersNode);
            }
            ClusterServiceConfigWriter writer = new ClusterServiceConfigWriter();
            // ClusterServiceConfigWriter.clearNode empties the container before the filters are
            // rebuilt, so filters removed from the list disappear from the file.
            writer.clearNode(filtersNode);
            Element item = null;
            for(int i=0;i<serviceConfig.filterSettings.size();i++){
                ClusterServiceFilterSetting setting = serviceConfig.filterSettings.get(i);
                // Entries that are null or have no filterType are skipped, because class is the
                // attribute every written filter must carry.
                if(setting == null || setting.filterType == null){
                    continue;
                }
                item = filtersNode.getOwnerDocument().createElement("ClusterServiceFilter");
                filtersNode.appendChild(item);
                item.setAttribute("name", setting.name);
                item.setAttribute("class", setting.filterType);
                // interfaceName and componentName are written only when set, so a filter without
                // them has no such attributes at all.
                if(setting.interfaceName != null){
                    item.setAttribute("interfaceName", setting.interfaceName);
                }
                if(setting.componentName != null){
                    item.setAttribute("componentName", setting.componentName);
                }
            }
            
        }
        
        return saveDocument(doc,file);
    }

    /**
     * 更新或创建新元数据到 updatedItem。
     *
     * @param updatedItem
     *            MetaInfo 新的元信息
     * @return boolean 操作是否成功
     */
    public final boolean updateMetaInfo(MetaInfo updatedItem) {
        // The three type sections under management (component, interface and provider types) are
        // rebuilt in that order, each cleared and then refilled. If any step fails, for example a
        // null list or a missing management element, the method returns false and nothing is
        // saved, including sections already rebuilt in memory.
        assertNotNull("metaInfo", updatedItem);

        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        // 更新类型定义
        if (!updateTypeDefinitions(doc, "component-types", "component-type", updatedItem.compoenntTypeDefinitions)) {
            return false;
        }
        if (!updateTypeDefinitions(doc, "interface-types", "interface-type", updatedItem.interfaceTypeDefinitions)) {
            return false;
        }
        if (!updateTypeDefinitions(doc, "provider-types", "provider-type", updatedItem.providerTypeDefinitions)) {
            return false;
        }
        return saveDocument(doc, file);
    }

    /**
     * Requires a management element under the root. It creates a security element, and userName
     * and password children, only where they are missing, so an existing user name or password is
     * never overwritten.
     */
    public boolean addUsernameAndPassword(String name ,String pwd) {
        File systemFile = getSystemConfigFile();
        Document document = loadDocument(systemFile);
        Node managementNode = XMLTool.getChildNode(document.getDocumentElement(), managementTag);
        if(managementNode == null){
            return false;
        }
        String securityTag = "security";
        Node security = XMLTool.getChildNode(managementNode, securityTag);
        if(security == null){
            security = document.createElement(securityTag);
            managementNode.appendChild(security);
        }
        String userNameTag = "userName";
        Node userName = XMLTool.getChildNode(security, userNameTag);
        // The name is written only when the userName element is created; with an existing element
        // the argument is ignored.
        if(userName == null){
            userName = document.createElement(userNameTag);
            userName.setTextContent(name);
            security.appendChild(userName);
        }
        String passwordTag = "password";
        Node password = XMLTool.getChildNode(security, passwordTag);
        if(password ==null){
            password = document.createElement(passwordTag);
            password.setTextContent(pwd);
            security.appendChild(password);
        }

        // The file is saved even when nothing was created.
        return saveDocument(document, systemFile);
    }

    /**
     * Clears the section's type elements and then writes the new list. A false from either step is
     * passed straight up so updateMetaInfo can abort before saving.
     */
    private boolean updateTypeDefinitions(Document doc, String sectionTag, String typeTagName,
                                          List<TypeDefinition> typeDefinitions) {
        if (!ensureTypeSection(doc, sectionTag, typeTagName)) {
            return false;
        }
        if (!writeTypeDefinitions(doc, sectionTag, typeDefinitions)) {
            return false;
        }

        return true;
    }

    /**
     * Makes sure the section exists under management and removes its existing elements with the
     * given tag. Only those elements are removed; other children of the section stay.
     */
    private boolean ensureTypeSection(Document doc, String sectionTag, String typeTagName) {
        Node root = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
        if (root == null) {
            return false;
        }

        Node sectionNode = XMLTool.getChildNode(root, sectionTag);
        if (sectionNode == null) {
            sectionNode = doc.createElement(sectionTag);
            root.appendChild(sectionNode);
        }
        if (sectionNode == null) {
            return false;
        }
        // A null result from XMLTool means no type elements exist, which counts as success.
        Node[] typeNodes = XMLTool.getChildNodes(sectionNode, typeTagName);
        if (typeNodes == null) {
            return true;
        }
        for (Node node : typeNodes) {
            if (node != null) {
                sectionNode.removeChild(node);
            }
        }
        return true;
    }

    /**
     * Appends one type element per definition to the section, naming the element from the section
     * name, ignoring case. A null list returns false, which makes updateMetaInfo abort.
     */
    private boolean writeTypeDefinitions(Document doc, String sectionTag,
                                         List<TypeDefinition> typeDefinitions) {
        Node root = XMLTool.getChildNode(doc.getDocumentElement(), managementTag);
        if (root == null) {
            return false;
        }

        Node sectionNode = XMLTool.getChildNode(root, sectionTag);
        if (sectionNode == null) {
            sectionNode = doc.createElement(sectionTag);
            root.appendChild(sectionNode);
        }
        if (typeDefinitions == null) {
            return false;
        }
        for (int i = 0; i < typeDefinitions.size(); i++) {
            Node newTypeNode = null;

            // The element name follows the section rather than the typeTagName used when clearing,
            // so an unknown section name creates no elements and the definitions are skipped.
            if (sectionNode.getNodeName().equalsIgnoreCase("component-types")) {
                newTypeNode = doc.createElement("component-type");
            } else if (sectionNode.getNodeName().equalsIgnoreCase("provider-types")) {
                newTypeNode = doc.createElement("provider-type");
            } else if (sectionNode.getNodeName().equalsIgnoreCase("interface-types")) {
                newTypeNode = doc.createElement("interface-type");
            }

            // Example: type a.B, alias b and configType a.BConfig in component-types become a
            // component-type element with alias b and configClass a.BConfig attributes and text
            // a.B.
            String value = typeDefinitions.get(i).type;
            String aliasAttr = "alias";
            String ct = "configClass";
            String alias = typeDefinitions.get(i).alias;
            String configType = typeDefinitions.get(i).configType;

            // Attributes and text are set before the element is appended, so each definition is
            // added to the section complete.
            if (newTypeNode != null) {
                ((Element) newTypeNode).setAttribute(aliasAttr, alias);
                ((Element) newTypeNode).setAttribute(ct, configType);
                ((Element) newTypeNode).setTextContent(value);

                sectionNode.appendChild(newTypeNode);
            }
        }

        return true;
    }

    /**
     * 根据名称删除“ 接口”配置项。
     *
     * @param name
     *            String “接口”配置项的名称，不允许为 null，否则抛出 IllegalArgumentException。
     * @return boolean 删除是否成功。
     * @exception InvalidConfigException
     *                配置文件有错
     */
    public final boolean removeInterfaceSetting(String name) throws InvalidConfigException {
        // Interface references are removed from all components and component sets, each saved
        // separately, before the interface element itself is deleted.
        assertNotNull("name", name);

        removeInterfaceFromSettings(name);

        return saveConfigItem(deleteAction, InterfaceSetting.class, name, null);
    }

    /**
     * Every caller shares one message key; only argumentName changes in the text of the
     * IllegalArgumentException.
     */
    private void assertNotNull(String argumentName, Object value) {
        if (value == null) {
            String msg = resourceManager.getMessage("ConfigWriter.removeInterfaceSetting.argument.null", argumentName);
            throw new IllegalArgumentException(msg);
        }
    }

    /**
     * Shared create, update and delete path for named items. It loads the file findConfigFile
     * picks and finds or creates the application element and the providerSets and componentSets
     * containers. Create and update go to dispatchConfigSave; delete removes the child whose name
     * attribute matches. The document is written only when the operation succeeded.
     */
    private boolean saveConfigItem(String action, Class<?> classType, String name,
                                   Object newSetting) {
        boolean result = false;

        // For create, a name not found in any services file sends the item to the default file,
        // which findConfigFile creates if needed.
        File file = findConfigFile(classType, name);
        Document doc = loadDocument(file);

        Node root = doc.getDocumentElement();
        Node application = null;
        if (applicationTag.equalsIgnoreCase(root.getNodeName())) {
            application = root;
        } else {
            application = XMLTool.getChildNode(root, applicationTag);
            if (application == null) {
                application = doc.createElement(applicationTag);
                root.appendChild(application);
            }
        }

        // saveProviderSettingSet and saveComponentSettingSet append to these containers without a
        // null check, so both are always created here before dispatch.
        Node providerSets = XMLTool.getChildNode(application, providerSetsTag);
        if (providerSets == null) {
            providerSets = doc.createElement(providerSetsTag);
            application.appendChild(providerSets);
        }
        Node componentSets = XMLTool.getChildNode(application, componentSetsTag);
        if (componentSets == null) {
            componentSets = doc.createElement(componentSetsTag);
            application.appendChild(componentSets);
        }

        // For create and update, exceptions from the save helpers pass through to the public
        // caller and nothing is saved.
        if (action.equals(createAction) || action.equals(updateAction)) {
            result = dispatchConfigSave(action, doc, classType, name, newSetting, application);
        } else if (action.equals(deleteAction)) {
            // Containers other than providerSets and componentSets may be absent; removeNamedChild
            // returns false for a null container.
            if (classType.equals(ProviderSettingSet.class)) {
                result = removeNamedChild(providerSets, providerSetTag, name);
            } else if (classType.equals(ProviderSetting.class)) {
                Node providers = XMLTool.getChildNode(application, providersTag);
                result = removeNamedChild(providers, providerTag, name);
            } else if (classType.equals(ComponentSettingSet.class)) {
                result = removeNamedChild(componentSets, componentSetTag, name);
            } else if (classType.equals(ComponentSetting.class)) {
                Node components = XMLTool.getChildNode(application, componentsTag);
                result = removeNamedChild(components, componentTag, name);
            } else if (classType.equals(InterfaceSetting.class)) {
                Node interfaces = XMLTool.getChildNode(application, interfacesTag);
                result = removeNamedChild(interfaces, interfaceTag, name);
            } else if (classType.equals(InstanceInfo.class)) {
                // The instances container is created if missing, but it is saved only if a
                // matching instance was deleted, which cannot happen in an empty container.
                if (XMLTool.getChildNode(application, instancesTag) == null) {
                    application.appendChild(doc.createElement(instancesTag));
                }
                Node components = XMLTool.getChildNode(application, instancesTag);
                result = removeNamedChild(components, instanceTag, name);
            }
        }
        // Every delete branch and successful save helper sets result to true only after changing
        // the document, so untouched files are not rewritten.
        if (result) {
            result = saveDocument(doc, file);
        }

        return result;
    }

    /**
     * Passes create and update to the helper for each class. InstanceInfo and unknown classes
     * return false, since instances are saved through saveInstanceInfo.
     */
    private boolean dispatchConfigSave(String action, Document doc, Class<?> classType,
                                       String name, Object newSetting, Node application) {
        boolean result = false;
        if (classType.equals(ComponentSettingSet.class)) {
            result = saveComponentSettingSet(action, doc, classType, name, newSetting, application);
        } else if (classType.equals(ComponentSetting.class)) {
            result = saveComponentSetting(action, doc, classType, name, newSetting, application);
        } else if (classType.equals(ProviderSettingSet.class)) {
            result = saveProviderSettingSet(action, doc, classType, name, newSetting, application);
        } else if (classType.equals(ProviderSetting.class)) {
            result = saveProviderSetting(action, doc, classType, name, newSetting, application);
        } else if (classType.equals(InterfaceSetting.class)) {
            result = saveInterfaceSetting(action, doc, classType, name, newSetting, application);
        }
        return result;
    }

    /**
     * The property is stored as a child element of the properties container, named after the
     * property with its value as text. Example: timeout with value 30 becomes a timeout element
     * holding 30. The name must be a legal XML element name, or createElement throws DOMException.
     */
    private boolean saveProperty(String action, Document doc, String name, Object propertyValue,
                                 Node root) {
        Node properties = XMLTool.getChildNode(root, propertiesTag);
        // root must already have a properties child, which applyProperty creates before calling
        // here.
        Node sameProperty = XMLTool.getChildNode(properties, name);
        // Create with an existing element throws, so a property is never duplicated in the file,
        // even when the runtime config did not know it.
        if (action.equals(createAction)) {
            if (sameProperty != null) {
                throw new ItemExistsException(resourceManager.getMessage(propertyExistKey, name));
            }

        } else if (action.equals(updateAction)) {
            // 存在先删除
            if (sameProperty == null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateMapEntity.property.notFound", name));
            }
            // Update removes the old element and appends a new one, so an updated property moves
            // to the end of the properties list.
            properties.removeChild(sameProperty);
        }

        // The value is cast to String, so a non-String value throws ClassCastException.
        Node newProperty = doc.createElement(name);
        Text text = doc.createTextNode((String) propertyValue);
        newProperty.appendChild(text);
        properties.appendChild(newProperty);

        return true;
    }

    /**
     * Finds the interface by name in the application's interfaces container. Create refuses an
     * existing name and update needs one, both by throwing ItemExistsException.
     * InterfaceSettingWriter then fills the element.
     */
    private boolean saveInterfaceSetting(String action, Document doc, Class<?> classType,
                                         String name, Object newSetting, Node application) throws DOMException,
            ItemExistsException, ItemNotFoundException {
        // 根据添加的Interface-settings 调用InterfaceSettingWriter
        Node interfaces = XMLTool.getChildNode(application, interfacesTag);
        boolean rootExists = true;
        // A missing container is built detached and attached only after the writer succeeds, so a
        // writer exception leaves the application element unchanged.
        if (interfaces == null) {
            interfaces = doc.createElement(interfacesTag);
            rootExists = false;
        }
        // The lookup runs against the application node, because findChildItem finds the interfaces
        // container itself.
        Node interfaceNode = findChildItem(application, classType, name);

        if (action.equals(createAction)) {
            if (interfaceNode != null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateInterfaceSetting.interfaceSetting.notFound", name));
            }
            interfaceNode = interfaces.appendChild(doc.createElement(interfaceTag));
        } else if (action.equals(updateAction) && interfaceNode == null) {
            throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateInterfaceSetting.interfaceSetting.notFound", name));
        }

        InterfaceSettingWriter writer = new InterfaceSettingWriter();
        writer.write(interfaceNode, (InterfaceSetting) newSetting);

        // Attached only now, after the new interface element has been filled.
        if (!rootExists) {
            application.appendChild(interfaces);
        }

        return true;
    }

    /**
     * root is the instances container, but the lookup goes through its parent and uses
     * instanceInfo.name; the id appears only in exception messages. Create refuses an existing
     * name, update requires one, and InstanceInfoWriter fills the element.
     */
    private boolean saveInstance(String action, Document doc, Node root, String id,
                                 InstanceInfo instanceInfo) throws DOMException,
            ItemExistsException, ItemNotFoundException {
        boolean result = false;
        Node interfaceNode = findChildItem(root.getParentNode(), InstanceInfo.class, instanceInfo.name);

        if (action.equals(createAction)) {
            if (interfaceNode != null) {
                throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_EXIST, id));
            }
            // A new instance element is appended before it is filled, so a writer exception leaves
            // an incomplete element in the document; that document is not saved because the
            // exception bypasses saveDocument.
            interfaceNode = root.appendChild(doc.createElement(instanceTag));
        } else if (action.equals(updateAction) && interfaceNode == null) {
            throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_NOT_EXIST, id));
        }

        InstanceInfoWriter writer = new InstanceInfoWriter();
        writer.write(interfaceNode, instanceInfo);

        return true;
    }

    /**
     * Same pattern as saveInterfaceSetting. The providers container is created detached when
     * missing and attached after the writer has filled the provider element.
     */
    private boolean saveProviderSetting(String action, Document doc, Class<?> classType,
                                        String name, Object newSetting, Node root) throws DOMException,
            ItemExistsException, ItemNotFoundException {
        boolean rootExist = true;
        Node providers = XMLTool.getChildNode(root, providersTag);
        if (providers == null) {
            providers = doc.createElement(providersTag);
            rootExist = false;
        }
        Node item = findChildItem(root, classType, name);
        if (action.equals(createAction)) {
            if (item != null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateProviderSetting.providerSetting.exist", name));
            }
            // The new element goes into the providers container, which may still be detached at
            // this point.
            item = providers.appendChild(doc.createElement(providerTag));
        } else if (action.equals(updateAction) && item == null) {
            throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateProviderSetting.providerSetting.notFound", name));
        }
        ProviderSettingWriter writer = new ProviderSettingWriter();
        writer.write(item, (ProviderSetting) newSetting);

        if (!rootExist) {
            root.appendChild(providers);
        }
        return true;
    }

    /**
     * Provider sets are looked up by name. Create appends a new providerSet element to the
     * container that saveConfigItem created, and update rewrites the matching element.
     * ProviderSettingSetWriter fills either one.
     */
    private boolean saveProviderSettingSet(String action, Document doc, Class<?> classType,
                                           String name, Object newSetting, Node root) throws ItemExistsException,
            DOMException, ItemNotFoundException {
        Node item = null;
        item = findChildItem(root, classType, name);
        if (action.equals(createAction)) {
            if (item != null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateProviderSettingSet.providerSettingSet.exsit", name));
            }
            // No null check is needed: saveConfigItem always creates providerSets before
            // dispatching here.
            Node providerSets = XMLTool.getChildNode(root, providerSetsTag);
            item = doc.createElement(providerSetTag);
            providerSets.appendChild(item);
        } else if (action.equals(updateAction) && item == null) {
            throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateProviderSettingSet.providerSettingSet.notFound", name));
        }
        ProviderSettingSetWriter writer = new ProviderSettingSetWriter();
        writer.write(item, (ProviderSettingSet) newSetting);
        return true;
    }

    /**
     * Same pattern as saveProviderSetting, with components and component elements.
     */
    private boolean saveComponentSetting(String action, Document doc, Class<?> classType,
                                         String name, Object newSetting, Node root) throws DOMException,
            ItemExistsException, ItemNotFoundException {
        // A missing components container is built detached and appended to root only after the
        // writer returns.
        Node components = XMLTool.getChildNode(root, componentsTag);
        boolean rootExist = true;
        if (components == null) {
            components = doc.createElement(componentsTag);
            rootExist = false;
        }

        Node item = null;
        item = findChildItem(root, classType, name);

        if (action.equals(createAction)) {
            if (item != null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateComponentSetting.componentSetting.exist", name));
            }
            item = components.appendChild(doc.createElement(componentTag));
        } else if (action.equals(updateAction) && item == null) {
            throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateComponentSetting.componentSetting.notFound", name));
        }

        ComponentSettingWriter writer = new ComponentSettingWriter();
        writer.write(item, (ComponentSetting) newSetting);

        if (!rootExist) {
            root.appendChild(components);
        }

        return true;
    }

    /**
     * For create, a new componentSet element is filled while detached and then appended to the
     * componentSets container that saveConfigItem guarantees. Update rewrites the existing element
     * found by name.
     */
    private boolean saveComponentSettingSet(String action, Document doc, Class<?> classType,
                                            String name, Object newSetting, Node root) throws ItemExistsException,
            DOMException, ItemNotFoundException {
        Node item = null;
        item = findChildItem(root, classType, name);

        if (action.equals(createAction)) {
            if (item != null) {
                throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateComponentSettingSet.componentSettingSet.exsit", name));
            }
            // Unlike the provider set path, the new element is not appended yet, so the writer
            // works on a detached node.
            item = doc.createElement(componentSetTag);
        } else if (action.equals(updateAction) && item == null) {
            throw new ItemExistsException(resourceManager.getMessage("ConfigWriter.updateComponentSettingSet.componentSettingSet.notFound", name));
        }

        ComponentSettingSetWriter writer = new ComponentSettingSetWriter();
        writer.write(item, (ComponentSettingSet) newSetting);

        if (action.equals(createAction)) {
            Node componentSets = XMLTool.getChildNode(root, componentSetsTag);
            componentSets.appendChild(item);
            // componentSets is already a child of root, so appendChild moves it to root's last
            // position; DOM appendChild removes a node from its current place first.
            root.appendChild(componentSets);
        }

        return true;
    }


    /**
     * 从指定 root 中按父元素和名称查找指定的元素节点。
     * @param root Node 父节点，一般是 application 节点。需要搜索的根节点。
     * @param classType Class<?> 类型
     * @param name String 配置项名称
     * @return Node
     */
    private Node findChildItem(Node root, Class<?> classType, String name) {
        // Picks the container for the class, then asks XMLTool for a child with the item's tag
        // whose name matches, giving null when the root, the container or the item is absent. An
        // unknown class also yields null.
        Node result = null;

        // A null or childless root yields null at once, so an empty application element never
        // reports a match.
        if (root != null && root.hasChildNodes()) {
            if (classType.equals(ComponentSettingSet.class)) {
                Node sets = XMLTool.getChildNode(root, componentSetsTag);
                if (sets == null) {
                    return null;
                }
                result = XMLTool.getChildNode(sets, componentSetTag, nameTag, name);
            } else if (classType.equals(ProviderSettingSet.class)) {
                Node sets = XMLTool.getChildNode(root, providerSetsTag);
                if (sets == null) {
                    return null;
                }
                result = XMLTool.getChildNode(sets, providerSetTag, nameTag, name);
            } else if (classType.equals(ProviderSetting.class)) {
                Node sets = XMLTool.getChildNode(root, providersTag);
                if (sets == null) {
                    return null;
                }
                result = XMLTool.getChildNode(sets, providerTag, nameTag, name);
            } else if (classType.equals(InterfaceSetting.class)) {
                Node interfaces = XMLTool.getChildNode(root, interfacesTag);
                if (interfaces == null) {
                    return null;
                }
                result = XMLTool.getChildNode(interfaces, interfaceTag, nameTag, name);
            } else if (classType.equals(ComponentSetting.class)) {
                Node components = XMLTool.getChildNode(root, componentsTag);
                if (components == null) {
                    return null;
                }
                result = XMLTool.getChildNode(components, componentTag, nameTag, name);
            }
            else if (classType.equals(InstanceInfo.class)) {            	
                Node instances = XMLTool.getChildNode(root, instancesTag);                
                if (instances == null) {
                    return null;
                }
                result = XMLTool.getChildNode(instances, instanceTag, nameTag, name);
            }
            return result;
        }

        return null;
    }

    // 默认iserver-services.xml
    private File findConfigFile(Class<?> type, String name) {

        // Returns the first services XML file, excluding names that end in _deprecated.xml, whose
        // application element holds an item of this type and name. Otherwise it falls back to the
        // interfaces file for interfaces or the default services file for everything else,
        // creating that file with an empty application root if it does not exist.
        File result = null;
        Document doc = null;

        File directory = new File(configDirectory);
        // configDirectory must be an existing directory: listFiles returns null otherwise. The
        // File API guarantees no order, so if a name appears in two files either may be chosen.
        for (File file : directory.listFiles()) {
            if (file.isFile() && file.getName().startsWith("iserver-services") && file.getName().endsWith(".xml")
                    && !file.getName().endsWith("_deprecated.xml")) {
                doc = XMLTransformUtils.getDocument(file);

                // find application element from doc.
                Node application = XMLTool.getChildNode(doc, applicationTag);
                // The application element is looked up directly under the document; a file whose
                // root element is something else yields no match.
                result = findChildItem(application, type, name) != null ? file : null;
                if (result != null) {
                    break;
                }
            }
        }

        // A new item is never found in any file, so every create ends in one of these defaults.
        if (result == null) {
            if (type.equals(InterfaceSetting.class)) {
                result = new File(configDirectory, "iserver-services-interfaces.xml");
                if (!result.exists()) {
                    doc = XMLTransformUtils.newDoc("<application></application>");

                    saveDocument(doc, result);
                }
            } else {
                result = new File(configDirectory, "iserver-services.xml");
                if (!result.exists()) {
                    doc = XMLTransformUtils.newDoc("<application></application>");
                    saveDocument(doc, result);
                }
            }
        }

        return result;
    }

    /**
     * A new File object on each call; the file is not required to exist here, and its root is
     * created on demand by callers such as saveStorageSetting and initServerId.
     */
    private File getSystemConfigFile() {
        return new File(configDirectory, "iserver-system.xml");
    }

    /**
     * Every call rereads from disk, so each public method starts from the saved state and nothing
     * is cached between calls.
     */
    private Document loadDocument(File file) {
        return XMLTransformUtils.getDocument(file);
    }

    /**
     * Removes the first child with the tag whose name attribute equals name exactly,
     * case-sensitively. A null container, no such children or no match returns false.
     */
    private boolean removeNamedChild(Node root, String tagName, String name) {
        if (root == null) {
            return false;
        }
        boolean result = false;
        Node[] children = XMLTool.getChildNodes(root, tagName);
        if (children == null) {
            return false;
        }
        for (Node child : children) {
            if (child != null) {
                String childName = XMLTool.getAttribute(child, nameTag);
                // Only the first match is removed; if two children share a name the second stays.
                if (childName != null && childName.equals(name)) {
                    root.removeChild(child);
                    result = true;
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * 从component-settings配置中移除provider的引用
     *
     * @param providerName
     *            provider的名称
     */
    private void removeProviderFromComponents(String providerName) {
        // Removes a provider or provider set name from every component's comma-separated providers
        // list and saves each changed component. Example: p1,p2,p3 without p2 becomes p1,,p3 and
        // then p1,p3; without p1 it becomes ,p2,p3 and then p2,p3.
        List<ComponentSetting> components = config.listComponentSettings();
        for (ComponentSetting component : components) {
            // The substring test can select components where only part of an entry matches;
            // replaceArrayItem then leaves them unchanged except for the rewrite itself.
            if (component.providers.contains(providerName)) {
                component.providers = replaceArrayItem(component.providers.split(","), providerName, "");
                // Blanking the entry leaves an empty slot between commas or at either end; these
                // steps remove it.
                if (component.providers.startsWith(",")) {
                    component.providers = component.providers.substring(1);
                }
                if (component.providers.endsWith(",")) {
                    component.providers = component.providers.substring(0,
                            component.providers.length() - 1);
                }
                if (component.providers.contains(",,")) {
                    component.providers = component.providers.replace(",,", ",");
                }

                updateComponentSetting(component.name, component);
            }
        }
    }

    /**
     * Case-insensitive test of whole entries; null for either argument counts as no match.
     */
    private boolean containsIgnoreCase(String[] items, String str) {
        if (items == null || str == null) {
            return false;
        }
        for (int i = 0; i < items.length; i++) {
            if (str.equalsIgnoreCase(items[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Joins the entries with commas, replacing each entry equal to oldItem (ignoring case) with
     * newItem. The passed array is changed in place. Any null argument returns null. Example: a
     * and B with b replaced by c gives a,c.
     */
    private String replaceArrayItem(String[] oldValues, String oldItem, String newItem) {
        if (oldValues == null || oldItem == null || newItem == null) {
            return null;
        }
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < oldValues.length; i++) {
            // Every matching entry is replaced, so duplicate names in a list are all renamed.
            if (oldItem.equalsIgnoreCase(oldValues[i])) {
                oldValues[i] = newItem;
            }
            result.append(oldValues[i]).append(",");
        }
        // 删除最后一个逗号
        result.delete(result.lastIndexOf(","), result.length());
        // The final delete removes only the trailing comma added after the last entry.
        return result.toString();
    }

    /**
     * Refreshes the runtime config first, so the lists reflect the files on disk. It then removes
     * the interface from each component and component set whose interfaceNames contains it, using
     * the same blank-and-trim steps as removeProviderFromComponents. Each changed item is saved
     * separately, and refurbish failures throw InvalidConfigException before anything changes.
     */
    private void removeInterfaceFromSettings(String interfaceName) throws InvalidConfigException {
        config.refurbish();
        List<ComponentSetting> components = config.listComponentSettings();
        for (ComponentSetting component : components) {
            // contains is a substring test, while replaceArrayItem blanks only whole entries,
            // ignoring case.
            if (component.interfaceNames.contains(interfaceName)) {
                component.interfaceNames = replaceArrayItem(component.interfaceNames.split(","), interfaceName, "");
                if (component.interfaceNames.startsWith(",")) {
                    component.interfaceNames = component.interfaceNames.substring(1);
                }
                if (component.interfaceNames.endsWith(",")) {
                    component.interfaceNames = component.interfaceNames.substring(0,
                            component.interfaceNames.length() - 1);
                }
                if (component.interfaceNames.contains(",,")) {
                    component.interfaceNames = component.interfaceNames.replace(",,", ",");
                }

                updateComponentSetting(component.name, component);
            }
        }

        // Component sets keep their names, so updateComponentSettingSet saves them without a
        // further cascade.
        List<ComponentSettingSet> componentSetSettings = config.listComponentSettingSets();
        for (ComponentSettingSet componentSetSetting : componentSetSettings) {
            if (componentSetSetting.interfaceNames.contains(interfaceName)) {
                componentSetSetting.interfaceNames = replaceArrayItem(componentSetSetting.interfaceNames.split(","), interfaceName, "");
                if (componentSetSetting.interfaceNames.startsWith(",")) {
                    componentSetSetting.interfaceNames = componentSetSetting.interfaceNames.substring(1);
                }
                if (componentSetSetting.interfaceNames.endsWith(",")) {
                    componentSetSetting.interfaceNames = componentSetSetting.interfaceNames.substring(0,
                            componentSetSetting.interfaceNames.length() - 1);
                }
                if (componentSetSetting.interfaceNames.contains(",,")) {
                    componentSetSetting.interfaceNames = componentSetSetting.interfaceNames.replace(",,", ",");
                }

                updateComponentSettingSet(componentSetSetting.name, componentSetSetting);
            }
        }
    }

    /**
     * 修改密码
     *
     * @param password
     *            String 新密码。
     */
    public void updatePassword(String password) {
        // Changes the text of the password element under the first security element anywhere in
        // the system document. The file is always saved; if there is no security element or no
        // password element with text, it is written back unchanged.
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);
        Node nodeSecurity = doc.getElementsByTagName("security").item(0);
        if (nodeSecurity != null) {
            NodeList securityItems = nodeSecurity.getChildNodes();
            for (int i = 0; i < securityItems.getLength(); i++) {
                Node item = securityItems.item(i);
                if (item instanceof Element) {
                    Element e = (Element) item;
                    // The cast runs for every element child before the name check, so an element
                    // whose first child is not a Text node throws ClassCastException.
                    Text dataTemp = (Text) e.getFirstChild();
                    if (dataTemp != null && dataTemp.getData() != null) {
                        // Only the existing text node is changed; a password element without text
                        // keeps its empty value.
                        if (e.getNodeName().equals("password")) {
                            dataTemp.setNodeValue(password);
                            break;
                        }
                    }
                }
            }
        }
        saveDocument(doc, file);
    }

    /**
     * 保存 HarLogConfig。
     *
     * @param updatedItem
     *            HarLogConfig updatedItem
     * @return boolean
     */
    public final boolean updateHarLogConfig(HarLogConfig updatedItem) {
        // Creates the harLog element and its enabled, name and monitorURLs children under the root
        // as needed, writes the flag and name, and replaces all monitorURL elements with the given
        // list. The save result is returned.
        assertNotNull("harLogConfig", updatedItem);
        File file = getSystemConfigFile();
        Document doc = loadDocument(file);

        Node root = doc.getDocumentElement();
        // The root must exist; this method does not create one.
        Node harLog = XMLTool.getChildNode(root, "harLog");
        if (harLog == null) {
            harLog = doc.createElement("harLog");
            root.appendChild(harLog);
        }

        Node enableNode = XMLTool.getChildNode(harLog, "enabled");
        if (enableNode == null) {
            enableNode = doc.createElement("enabled");
            harLog.appendChild(enableNode);
        }
        // The flag is written as true or false via String.valueOf.
        enableNode.setTextContent(String.valueOf(updatedItem.enabled));

        Node nameNode = XMLTool.getChildNode(harLog, "name");
        if (nameNode == null) {
            nameNode = doc.createElement("name");
            harLog.appendChild(nameNode);
        }
        // A null name leaves the name element empty, since DOM setTextContent with null removes
        // the children and adds no text.
        nameNode.setTextContent(updatedItem.name);

        Node monitorURLsNode = XMLTool.getChildNode(harLog, "monitorURLs");
        if (monitorURLsNode == null) {
            monitorURLsNode = doc.createElement("monitorURLs");
            harLog.appendChild(monitorURLsNode);
        }

        // remove all element children of the monitorURLs element
        NodeList monitorURLList = monitorURLsNode.getChildNodes();
        if (monitorURLList != null) {
            // Iterating from the end keeps the indexes still to be visited stable while the live
            // NodeList shrinks; text nodes between the elements are kept.
            for (int i = monitorURLList.getLength() - 1; i >= 0; i--) {
                Node item = monitorURLList.item(i);
                // Node.ELEMENT_NODE：1
                if (item != null && item.getNodeType() == Node.ELEMENT_NODE) {
                    // 删除元素i
                    monitorURLsNode.removeChild(item);
                }
            }
        }

        // append all monitor URLs to the monitorURLs element
        String[] monitorURLArr = updatedItem.monitorURLs;
        // A null or empty array leaves monitorURLs with no elements, which clears the monitored
        // URLs.
        if (monitorURLArr != null && monitorURLArr.length > 0) {
            for (String ipStr : monitorURLArr) {
                Element newIP = doc.createElement("monitorURL");
                newIP.setTextContent(ipStr);
                monitorURLsNode.appendChild(newIP);
            }
        }
        // One monitorURL element is written per array entry, in array order, before the document
        // is saved.
        return saveDocument(doc, file);
    }

    }
