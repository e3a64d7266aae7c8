/*
 * Persists server configuration changes by editing XML files under one configuration directory and
 * then reloading the shared Config object. Each public mutator takes the reentrant lock, parses
 * its target file (iserver-system.xml, the service or interface files, iportal.xml or
 * iportal-monitor.xml) into a DOM, and edits nodes directly or through per-type writer classes. It
 * then saves through saveDocument, which also notifies registered listeners, and mostly reloads
 * config only after a successful save. Service-level settings go through writeSetting, which picks
 * the file with findSettingFile and dispatches on the setting class and the create, update or
 * delete action string. Renames and removals of providers and interfaces first rewrite the
 * component settings and sets that reference them, read from config, so config must match the
 * files before such a call.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.ClusterControllableSetting;
import com.torrerio.server.config.ClusterMemberInfo;
import com.torrerio.server.config.ClusterReporterConfig;
import com.torrerio.server.config.ClusterServiceConfig;
import com.torrerio.server.config.ClusterServiceFilterSetting;
import com.torrerio.server.config.ClusterSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ConfigListener;
import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.config.HarLogConfig;
import com.torrerio.server.config.HostInfo;
import com.torrerio.server.config.IExpressServerInfo;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.IportalSetting;
import com.torrerio.server.config.ItemExistsException;
import com.torrerio.server.config.ItemNotFoundException;
import com.torrerio.server.config.MessageQueueConfig;
import com.torrerio.server.config.MetaInfo;
import com.torrerio.server.config.MobileAccessInfo;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.MultiWorkerSetting;
import com.torrerio.server.config.OAuthConfig;
import com.torrerio.server.config.PerformanceStatisticsSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;
import com.torrerio.server.config.ProxyAliasesSetting;
import com.torrerio.server.config.RelayServiceSetting;
import com.torrerio.server.config.RepositoryConfig;
import com.torrerio.server.config.DistributeAnalysisSetting;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.server.config.ReporterSetting;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.StorageSetting;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.components.commontypes.EduLicenseSetting;
import com.torrerio.services.components.commontypes.LicenseMode;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.IterableUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.Preconditions;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;

/**
 * Works as one read-modify-write cycle per call: apart from the Config and the service-file finder
 * nothing is kept between calls, so every mutator parses its file from disk again. The lock is a
 * ReentrantLock because several mutators call other locked mutators on the same thread, for
 * instance a provider rename calling updateProviderSettingSet and updateComponentSetting. The
 * private helpers take no lock and rely on the caller holding it.
 */
public class XMLConfigWriter implements ConfigWriter {

	private static final String serverElement = "server";
	private static final String securityElement = "security";
	private static final String clusteringElement = "clustering";
	private static final String controllableElement = "controllable";
	private static final String enabledElement = "enabled";
	private static final String addressElement = "address";
	private static final String iExpressLicenseServerElement = "iExpressLicenseServer";
	private static final String licenseElement = "license";
	private static final String licenseModeElement = "licenseMode";
	private static final String emailNotifierElement = "emailNotifier";
	private static final String interfaceElement = "interface";
	private static final String interfacesElement = "interfaces";
	/**
	 * Element path from the document to the management token key; initTokenKey passes this one
	 * array to both XMLTool.getNode and XMLTool.createNodes, so lookup and creation address the
	 * same element.
	 */
	private static final String managementAccessPath[] = new String[] { "server", "management", "security", "accessControl", "SecuritySetting", "tokenKey" };
	/**
	 * Element path to the clustering service token; updateServiceToken uses this one array both to
	 * look the element up and to create it.
	 */
	private static final String serviceTokenPath[] = new String[] { "server", "clustering", "reporters", "serviceToken" };
	private static final String multiworkersElement = "multiworkers";
	private static final String componentElement = "component";
	private static final String componentsElement = "components";
	private static final String instancesElement = "instances";
	private static final String instanceElement = "instance";
	private static final String providerElement = "provider";
	private static final String componentSetElement = "componentSet";
	private static final String providersElement = "providers";
	private static final String providerSetElement = "providerSet";
	private static final String componentSetsElement = "componentSets";
	private static final String providerSetsElement = "providerSets";
	private static final String applicationElement = "application";
	private static final String propertiesElement = "properties";
	/**
	 * Action strings that the write helpers compare with equals. At the top level of each helper,
	 * any value other than these three leaves the result false, so nothing is saved.
	 */
	private static final String DELETE_ACTION = "delete";
	private static final String UPDATE_ACTION = "update";
	/**
	 * Used as the label for name arguments in checkArgumentNotNull and as the attribute name on
	 * cluster service filters; setting elements are matched through the equal-valued
	 * nameAttribute.
	 */
	private static final String NAME = "name";

	private static final String managementElement = "management";

	private static final String storagesElement = "storages";
	private static final String storageElement = "storage";

	private static final String oAuthConfigsElement = "oAuthConfigs";
	private static final String oAuthConfigElement = "oAuthConfig";

	private static final String oAuthMetasElement = "oAuthMetas";

	private static final String oAuthMetaElement = "oAuthMeta";

	private static final String CREATE_ACTION = "create";
	private static final String nameAttribute = "name";

	private static final String nodesElement = "nodes";
	private static final String nodeElement = "node";

	/**
	 * Message bundle shared by the logger and every error message. The two property messages below
	 * are resolved once, when the class loads, and later passed back into getMessage together with
	 * the property name.
	 */
	private static ResourceManager resourceManager = new ResourceManager("resource.serverConfig");
	private static final String PROPERTY_EXIST_MESSAGE = resourceManager.getMessage(ServerConfigResource.GOBLEPROPERTIES_EXIST);
	private static final String PROPERTY_NOT_EXIST_MESSAGE = resourceManager.getMessage(ServerConfigResource.GOBLEPROPERTIES_NOTEXIST);

	private static LocLogger logger = LogUtil.getLocLogger(XMLConfigWriter.class, resourceManager);
	/**
	 * Name of the file that receives new non-interface settings when no existing service file
	 * holds them; it is set only in the constructor, together with serviceFilesFinder.
	 */
	private final String servicesFileName;

	private String configDirectory;
	private Config config;
	/**
	 * Guards every file edit; only setLock can replace it.
	 */
	private ReentrantLock lock = new ReentrantLock();
	/**
	 * Lists the service files that findSettingFile searches and supplies the interface file for
	 * new interface settings.
	 */
	private ServiceFilesFinder serviceFilesFinder;
	/**
	 * Receivers of handleChange after each save; addListener appends to this list without taking
	 * the lock.
	 */
	private List<ConfigListener> listeners = new ArrayList<ConfigListener>();

	/**
	 * Builds an XMLConfigImpl over the same directory, so the Config that gets reloaded reads the
	 * files this writer edits; construction fails with InvalidConfigException if that Config
	 * cannot be built.
	 */
	public XMLConfigWriter(String configDirectory) throws InvalidConfigException {
		this(configDirectory, new XMLConfigImpl(configDirectory));
	}

	public XMLConfigWriter(String configDirectory, Config config) {
		this.configDirectory = configDirectory;
		this.config = config;
		// The controllable flag is read only here. A later updateControllableSetting changes the
		// file and the reloaded Config, but not the finder or servicesFileName of an existing
		// writer.
		serviceFilesFinder = config.getClusterControllableSetting().enabled ? new ControllableModeServiceFilesFinder() : new DefaultServiceFilesFinder();
		servicesFileName = config.getClusterControllableSetting().enabled ? "iserver-services-controler.xml" : "iserver-services.xml";
	}

	@Override
	public boolean addStorageSetting(StorageSetting storageSetting) {
		lock.lock();

		try {
			// The short-circuit && reloads config only after the write and its save both
			// succeeded. A false result from the write skips the reload and is returned as is.
			return (writeStorageSetting(CREATE_ACTION, storageSetting, null) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateStorageSetting(StorageSetting newStorageSetting) {
		lock.lock();

		try {
			// The id of the new setting selects the storage element to overwrite. A null
			// newStorageSetting raises NullPointerException inside the try, and the finally block
			// still releases the lock.
			return (writeStorageSetting(UPDATE_ACTION, newStorageSetting, newStorageSetting.id) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeStorageSetting(String storageId) {
		lock.lock();

		try {
			// storagesElement only names the argument in the error message.
			checkArgumentNotNull(storagesElement, storageId);
			return (writeStorageSetting(DELETE_ACTION, null, storageId) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addOAuthConfig(OAuthConfig oAuthConfig) {
		lock.lock();

		try {
			return (writeOAuthConfig(CREATE_ACTION, oAuthConfig, null) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeOAuthConfig(String configId) {
		lock.lock();

		try {
			checkArgumentNotNull(oAuthConfigsElement, configId);
			return (writeOAuthConfig(DELETE_ACTION, null, configId) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateOAuthConfig(OAuthConfig newOAuthConfig) {
		lock.lock();

		try {
			// The id is turned into text with String.valueOf because writeOAuthConfig compares it
			// with the text of each oAuthConfig id element.
			return (writeOAuthConfig(UPDATE_ACTION, newOAuthConfig, String.valueOf(newOAuthConfig.id)) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void updateOAuthMetaConfig(String meta) {
		lock.lock();

		try {
			// Writes the meta text without reloading config and without reporting whether the save
			// succeeded.
			writeOAuthMeta(meta);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addComponentSetting(ComponentSetting componentSetting) {
		lock.lock();

		try {
			checkArgumentNotNull("componentSetting", componentSetting);

			// The setting's own name is the lookup key, so creation throws ItemExistsException
			// when any service file already has a component of that name.
			return writeSetting(CREATE_ACTION, ComponentSetting.class, componentSetting.name, componentSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateComponentSetting(String name, ComponentSetting newSetting) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			checkArgumentNotNull("componentSetting", newSetting);

			// On a rename, references to the old name inside every component set are replaced
			// before the component itself is rewritten. Each set goes through
			// updateComponentSettingSet whether or not it referenced the component, and each
			// nested call re-enters the lock, saves and reloads config. Names match
			// case-sensitively here. Example: renaming "c1" to "c2" turns a set listing c1 and c3
			// into one listing c2 and c3.
			if (!name.equals(newSetting.name)) {
				List<ComponentSettingSet> listComponentSettingSets = config.listComponentSettingSets();
				for (ComponentSettingSet componentSettingSet : listComponentSettingSets) {
					for (ComponentSetting componentSetting : componentSettingSet.settings) {
						if (componentSetting.name.equals(name)) {
							componentSetting.name = newSetting.name;
						}
					}
					updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
				}
			}

			// The old name locates the element that ComponentSettingWriter then overwrites from
			// newSetting.
			return writeSetting(UPDATE_ACTION, ComponentSetting.class, name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeComponentSetting(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);

			// Deleting a component does not touch the component sets that list it.
			return writeSetting(DELETE_ACTION, ComponentSetting.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 删除iserver-system.xml中指定ID的集群成员
	 */
	@Override
	public boolean removeClusterMemberInfo(String clusterMemberId) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			boolean ret = false;
			// A null id skips the search and leaves ret false, so the method returns false without
			// saving or reloading.
			if (clusterMemberId != null) {
				// 获取member根节点
				NodeList nodes = doc.getElementsByTagName("members");
				Node node = null;
				// getElementsByTagName searches the whole document, so the first members element
				// anywhere is used, not necessarily one under clustering.
				if (nodes != null && nodes.getLength() > 0) {
					node = nodes.item(0);
				}

				// 先从根节点中寻找搜索节点所有子节点,直到找到对应ID的子节点停止搜索，然后把这个child节点删除
				if (node != null) {
					NodeList memberNodeList = node.getChildNodes();

					if (memberNodeList != null) {
						ClusterMemberInfoParser cmi = new ClusterMemberInfoParser();
						for (int i = 0; i < memberNodeList.getLength(); ++i) {
							Node memberNode = memberNodeList.item(i);
							// The child list also holds whitespace text nodes, which are skipped;
							// each member element is parsed only to compare its id.
							if (!"member".equals(memberNode.getNodeName())) {
								continue;
							}

							ClusterMemberInfo cmInfo = cmi.parse(memberNode);
							// Only the first member with a matching id is removed. The loop stops
							// right after the removal, so the shifted child list is not read
							// again.
							if (cmInfo != null && clusterMemberId.equals(cmInfo.id)) {
								node.removeChild(memberNode);
								// 保存修改好的模板到磁盘中
								ret = saveDocument(doc, systemConfigFile);
								break;
							}
						}
					}
				}

			}

			// Returns false without reloading when no member matched or the save failed.
			return ret && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addGlobalProperties(Map<String, String> properties) {
		lock.lock();

		try {
			// Adding and updating both use writeGlobalProperties, which creates or updates each
			// key depending on whether config already has it, so either method accepts keys in
			// either state.
			return (writeGlobalProperties(properties) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeGlobalProperties(String[] properties) {
		lock.lock();

		try {
			checkArgumentNotNull("propertyNames", properties);
			// Stays true unless a deletion fails; in that case the loop stops and config is not
			// reloaded.
			boolean currentPropertyName = true;

			for (String propertyName : properties) {
				// Null names are skipped, and when config has no property map every name is
				// skipped, so the call then only reloads config.
				if (propertyName == null || config.getProperties() == null) {
					continue;
				}

				// An unknown name aborts the call with an exception. Deletions made earlier in the
				// same call were already saved by writePropertyEntry, but config is not reloaded.
				if (!config.getProperties().containsKey(propertyName)) {
					throw new ItemExistsException(resourceManager.getMessage(PROPERTY_NOT_EXIST_MESSAGE, propertyName));
				}

				if (!writePropertyEntry(DELETE_ACTION, propertyName, null)) {
					currentPropertyName = false;
					break;
				}
			}

			// Example: names {"a", null, "b"} with a and b present delete a, skip null and delete
			// b, each with its own parse and save, then config is reloaded once.
			return currentPropertyName && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateGlobalProperties(Map<String, String> newProperties) {
		lock.lock();

		try {
			return (writeGlobalProperties(newProperties) && reloadConfig());
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addComponentSettingSet(ComponentSettingSet componentSettingSet) {
		lock.lock();

		try {
			checkArgumentNotNull("componentSettingSet", componentSettingSet);
			// A set whose name already exists makes writeComponentSettingSet throw
			// ItemExistsException.
			return writeSetting(CREATE_ACTION, ComponentSettingSet.class, componentSettingSet.name, componentSettingSet) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateComponentSettingSet(String name, ComponentSettingSet newSetting) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			checkArgumentNotNull("componentSettingSet", newSetting);
			// Renaming a component set rewrites only the set element; unlike provider set renames,
			// no component lists are scanned.
			return writeSetting(UPDATE_ACTION, ComponentSettingSet.class, name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeComponentSettingSet(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			// Deletes only the set element; nothing that refers to the set by name is changed.
			return writeSetting(DELETE_ACTION, ComponentSettingSet.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addProviderSetting(ProviderSetting providerSetting) {
		lock.lock();

		try {
			checkArgumentNotNull("providerSetting", providerSetting);
			// Creation throws ItemExistsException when a provider of that name already exists in
			// any service file.
			return writeSetting(CREATE_ACTION, ProviderSetting.class, providerSetting.name, providerSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateProviderSetting(String name, ProviderSetting newSetting) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			checkArgumentNotNull("providerSetting", newSetting);

			// A provider rename is pushed first into provider sets and then into component
			// settings, before the provider element itself is rewritten. Provider set members
			// match the old name case-sensitively. Components are picked by a substring test on
			// their comma list and rewritten by replaceItem, which matches whole items ignoring
			// case. Example: renaming "p" to "q" in providers "p,pa" gives "q,pa"; renaming "a" in
			// the same list changes nothing, yet the component is still picked and rewritten.
			if (!name.equals(newSetting.name)) {
				List<ProviderSettingSet> listProviderSettingSets = config.listProviderSettingSets();
				for (ProviderSettingSet providerSettingSet : listProviderSettingSets) {
					for (ProviderSetting providerSetting : providerSettingSet.settings) {
						if (providerSetting.name.equals(name)) {
							providerSetting.name = newSetting.name;
						}
					}
					// Each set is rewritten through the locked mutator, which reloads config, so
					// the component list read next comes from the reloaded config.
					updateProviderSettingSet(providerSettingSet.name, providerSettingSet);
				}

				List<ComponentSetting> listComponentSettings = config.listComponentSettings();

				for (ComponentSetting componentSetting : listComponentSettings) {
					if (componentSetting.providers.contains(name)) {
						componentSetting.providers = replaceItem(componentSetting.providers.split(","), name, newSetting.name);
						// The component keeps its own name, so updateComponentSetting does not
						// cascade into component sets again.
						updateComponentSetting(componentSetting.name, componentSetting);
					}
				}
			}

			return writeSetting(UPDATE_ACTION, ProviderSetting.class, name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeProviderSetting(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			// References are removed from components before the provider element is deleted; each
			// affected component is saved and config reloaded on its own.
			removeProviderFromComponents(name);
			return writeSetting(DELETE_ACTION, ProviderSetting.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addProviderSettingSet(ProviderSettingSet providerSettingSet) {
		lock.lock();

		try {
			checkArgumentNotNull("providerSettingSet", providerSettingSet);
			return writeSetting(CREATE_ACTION, ProviderSettingSet.class, providerSettingSet.name, providerSettingSet) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateProviderSettingSet(String name, ProviderSettingSet newSetting) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			checkArgumentNotNull("providerSettingSet", newSetting);

			// A provider set rename only updates component provider lists, with the same substring
			// selection and whole-item replacement as a provider rename.
			if (!name.equals(newSetting.name)) {

				List<ComponentSetting> listComponentSettings = config.listComponentSettings();

				for (ComponentSetting componentSetting : listComponentSettings) {
					if (componentSetting.providers.contains(name)) {
						componentSetting.providers = replaceItem(componentSetting.providers.split(","), name, newSetting.name);
						updateComponentSetting(componentSetting.name, componentSetting);
					}
				}
			}

			return writeSetting(UPDATE_ACTION, ProviderSettingSet.class, name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateSecuritySetting(SecuritySetting newSetting) {
		// A null setting returns false before the lock is taken or the file is read.
		if (newSetting == null) {
			return false;
		}

		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);


			// Missing management, security and accessControl elements under the document element
			// are created, so the SecuritySetting element always gets a parent.
			Node parentNode = getOrCreatePath(doc, managementElement, securityElement, "accessControl");
			String securitySettingElement = "SecuritySetting";
			// XMLTransformUtils serializes the setting into a node rooted at SecuritySetting. Any
			// existing SecuritySetting child is removed, and copyNode rebuilds the new tree inside
			// doc element by element.
			Node settingNode = XMLTransformUtils.toNode(newSetting, new String[] { securitySettingElement },
					new Class<?>[] { SecuritySetting.class });
			Node existingNode = XMLTool.getChildNode(parentNode, securitySettingElement);
			if (existingNode != null) {
				parentNode.removeChild(existingNode);
			}
			copyNode(doc, parentNode, settingNode);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeProviderSettingSet(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			// Provider references are removed from components before the set element is deleted,
			// in the same way as for a single provider.
			removeProviderFromComponents(name);
			return writeSetting(DELETE_ACTION, ProviderSettingSet.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addInterfaceSetting(InterfaceSetting newSetting) {
		lock.lock();
		try {
			checkArgumentNotNull("interfaceSetting", newSetting);
			// Creation throws ItemExistsException when an interface of that name already exists.
			return writeSetting(CREATE_ACTION, InterfaceSetting.class, newSetting.name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateInterfaceSetting(String name, InterfaceSetting newSetting) {
		lock.lock();

		try {
			// An interface rename is pushed into interfaceNames of component settings and then of
			// component sets, before the interface element is rewritten. Unlike provider renames,
			// containsIgnoreCase on the split items selects only lists that hold the exact name,
			// ignoring case. Example: "wms,rest" with "REST" renamed to "rest2" becomes
			// "wms,rest2".
			if (!name.equals(newSetting.name)) {

				List<ComponentSetting> listComponentSettings = config.listComponentSettings();

				for (ComponentSetting componentSetting : listComponentSettings) {
					if (containsIgnoreCase(componentSetting.interfaceNames.split(","), name)) {
						componentSetting.interfaceNames = replaceItem(componentSetting.interfaceNames.split(","), name, newSetting.name);
						updateComponentSetting(componentSetting.name, componentSetting);
					}
				}

				List<ComponentSettingSet> listComponentSettingSets = config.listComponentSettingSets();

				for (ComponentSettingSet componentSettingSet : listComponentSettingSets) {
					if (containsIgnoreCase(componentSettingSet.interfaceNames.split(","), name)) {
						componentSettingSet.interfaceNames = replaceItem(componentSettingSet.interfaceNames.split(","), name, newSetting.name);
						updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
					}
				}
			}

			checkArgumentNotNull(NAME, name);
			checkArgumentNotNull("interfaceSetting", newSetting);

			return writeSetting(UPDATE_ACTION, InterfaceSetting.class, name, newSetting) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateInstanceInfo(String id, InstanceInfo instanceInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("id", id);
			checkArgumentNotNull("intanceInfo", instanceInfo);

			// The id appears only in error messages; writeInstanceNode finds the existing instance
			// by instanceInfo.name inside the file chosen from its component or component set.
			return writeInstanceInfo(UPDATE_ACTION, id, instanceInfo) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addInstanceInfo(InstanceInfo instanceInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("intanceInfo", instanceInfo);
			checkArgumentNotNull("intanceInfo.id", instanceInfo.id);
			return writeInstanceInfo(CREATE_ACTION, instanceInfo.id, instanceInfo) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeInstanceInfo(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			// Deletion goes through writeSetting rather than writeInstanceInfo, so the instance is
			// searched by name across the service files instead of through its component.
			return writeSetting(DELETE_ACTION, InstanceInfo.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateControllableSetting(ClusterControllableSetting setting) {
		lock.lock();
		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Node controllableNode = XMLTool.getNode(doc, serverElement, clusteringElement, controllableElement);
			// A null setting removes the controllable element, and the file is saved only if that
			// element existed. Config is reloaded in both branches, and the reload result is
			// returned whatever the save returned.
			if (setting == null) {
				if (controllableNode != null) {
					controllableNode.getParentNode().removeChild(controllableNode);
					saveDocument(doc, systemConfigFile);
				}
			} else {
				if (controllableNode == null) {
					XMLTool.createNodes(doc, serverElement, clusteringElement, controllableElement);
				}

				// The enabled flag is always written. Address and token go through setNodeText,
				// which removes their element when the value is null, while String.valueOf makes
				// isTileWorker always present.
				XMLTool.createNodes(doc, serverElement, clusteringElement, controllableElement, enabledElement).setTextContent(String.valueOf(setting.enabled));
				setNodeText(setting.address, doc, serverElement, clusteringElement, controllableElement, addressElement);
				setNodeText(setting.token, doc, serverElement, clusteringElement, controllableElement, "token");
				setNodeText(String.valueOf(setting.isTileWorker), doc, serverElement, clusteringElement, controllableElement, "isTileWorker");

				saveDocument(doc, systemConfigFile);
			}

			return reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateClusterMemberInfo(ClusterMemberInfo clusterMemberInfo) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			// The file is parsed before the null check, so a null argument costs a parse but
			// changes nothing.
			checkArgumentNotNull("clusterMemberInfo", clusterMemberInfo);

			// The first members element anywhere is used. When none exists, one is created under
			// the first clustering element; without clustering the method returns false and
			// nothing is saved.
			NodeList nodes = doc.getElementsByTagName("members");
			Node node = null;

			if (nodes == null || nodes.getLength() == 0) {
				node = doc.createElement("members");
				Node clusterNode = doc.getElementsByTagName("clustering").item(0);
				if (clusterNode == null) {
					return false;
				}

				clusterNode.appendChild(node);
			} else {
				node = nodes.item(0);
			}

			NodeList memberNodeList = node.getChildNodes();
			Node memberNode = null;
			ClusterMemberInfoParser cmp = new ClusterMemberInfoParser();

			// Members are matched by parsed id; child nodes that are not member elements, such as
			// whitespace text, are skipped.
			for (int i = 0; i < memberNodeList.getLength(); ++i) {
				Node curNode = memberNodeList.item(i);
				if (!"member".equals(curNode.getNodeName())) {
					continue;
				}

				ClusterMemberInfo cluster = cmp.parse(curNode);
				if (cluster.id != null && cluster.id.equals(clusterMemberInfo.id)) {
					memberNode = curNode;
					break;
				}
			}

			// An unmatched id appends an empty member element for ClusterMemberInfoWriter to fill,
			// so the same call both adds and updates members.
			if (memberNode == null) {
				memberNode = doc.createElement("member");
				node.appendChild(memberNode);
			}

			ClusterMemberInfoWriter cmpWriter = new ClusterMemberInfoWriter();
			cmpWriter.write(memberNode, clusterMemberInfo);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateClusterSetting(ClusterSetting clusterSetting) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			checkArgumentNotNull("ClusterSetting", clusterSetting);

			// createNodes yields the node for server, clustering and cluster; a null result aborts
			// without saving.
			Node clusterNode = XMLTool.createNodes(doc, serverElement, clusteringElement, "cluster");
			if (clusterNode == null) {
				return false;
			}

			Node node = XMLTool.createNodes(clusterNode, enabledElement);
			if (node == null) {
				return false;
			}
			node.setTextContent(String.valueOf(clusterSetting.enabled));

			node = XMLTool.createNodes(clusterNode, addressElement);
			if (node == null) {
				return false;
			}
			// String.valueOf writes a null address as the text "null".
			node.setTextContent(String.valueOf(clusterSetting.address));

			node = XMLTool.createNodes(clusterNode, "localAddress");
			// Per DOM, setTextContent with null removes the element's children without adding
			// text, so a null local address leaves an empty element.
			node.setTextContent(clusterSetting.localAddress);

			// useLocalCluster is created when the file lacks it, so every save leaves the element
			// present.
			node = XMLTool.getChildNode(clusterNode, "useLocalCluster");
			if (node == null) {
				node = clusterNode.getOwnerDocument().createElement("useLocalCluster");
				clusterNode.appendChild(node);
			}
			node.setTextContent(String.valueOf(clusterSetting.useLocalCluster));

			// A null token removes the token element rather than writing "null"; otherwise the
			// element is created if needed and the token written.
			node = XMLTool.getChildNode(clusterNode, "token");
			if (clusterSetting.token == null) {
				if (node != null) {
					clusterNode.removeChild(node);
				}
			} else {
				if (node == null) {
					node = clusterNode.getOwnerDocument().createElement("token");
					clusterNode.appendChild(node);
				}
				node.setTextContent(String.valueOf(clusterSetting.token));
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * 修改iserver-system.xml中web应用的设置项
	 * 
	 * @param hostInfo
	 */
	@Override
	public void updateHostInfo(HostInfo hostInfo) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			checkArgumentNotNull("HostInfo", hostInfo);

			boolean isSave = false;
			Element elem = null;
			// Defaults for a HostInfo that is not a WebappHostInfo. Port -1 means there is no port
			// to write, while the scheme and cache defaults are still compared with the file
			// below. Example: a plain HostInfo against a host with cacheEnabled="false" sets the
			// attribute to true.
			int port = -1;
			String protocolScheme = "http";
			boolean cacheEnabled = true;
			if (hostInfo instanceof WebappHostInfo) {
				port = ((WebappHostInfo) hostInfo).port;
				protocolScheme = ((WebappHostInfo) hostInfo).protocolScheme;
				cacheEnabled = ((WebappHostInfo) hostInfo).cacheEnabled;
			}

			// The first hosts element anywhere is used, and its host children are scanned for the
			// first one whose type attribute equals webapp.
			NodeList nodeList = doc.getElementsByTagName("hosts");
			Node hostsNode = null;

			if (nodeList != null && nodeList.getLength() > 0) {
				hostsNode = nodeList.item(0);
			}

			Node[] hostNodes = XMLTool.getChildNodes(hostsNode, "host");

			if (hostNodes != null && hostNodes.length > 0) {
				for (int i = 0; i < hostNodes.length; i++) {
					if (hostNodes[i] instanceof Element) {
						Element nodeElem = (Element) hostNodes[i];

						if (nodeElem.getAttributes() != null && nodeElem.getAttributes().getNamedItem("type") != null) {
							if ("webapp".equals(nodeElem.getAttributes().getNamedItem("type").getNodeValue())) {
								elem = nodeElem;
								break;
							}
						}
					}
				}
			}

			// Without a webapp host the method returns before saving or reloading.
			if (elem == null) {
				return;
			}

			NamedNodeMap map = elem.getAttributes();

			if (map == null) {
				return;
			}

			if (map.getNamedItem("port") == null) {
				if (port != -1) {
					elem.setAttribute("port", String.valueOf(port));
					isSave = true;
				}
			} else {
				// An existing port attribute is parsed with Integer.parseInt, so a non-numeric
				// value raises NumberFormatException. The port is rewritten only when one was
				// given and it differs.
				int portDB = Integer.parseInt(map.getNamedItem("port").getNodeValue());

				if (port != -1 && port != portDB) {
					elem.setAttribute("port", String.valueOf(port));
					isSave = true;
				}
			}

			if (map.getNamedItem("cacheEnabled") == null) {
				elem.setAttribute("cacheEnabled", String.valueOf(cacheEnabled));
				isSave = true;
			} else {
				boolean cache = Boolean.parseBoolean(map.getNamedItem("cacheEnabled").getNodeValue());

				if (cache != cacheEnabled) {
					elem.setAttribute("cacheEnabled", String.valueOf(cacheEnabled));
					isSave = true;
				}
			}

			// A missing protocolScheme attribute is written even for a null scheme, as the text
			// "null"; an existing one is replaced only by a non-empty scheme that differs.
			if (map.getNamedItem("protocolScheme") == null) {
				elem.setAttribute("protocolScheme", String.valueOf(protocolScheme));
				isSave = true;
			} else {
				String portDB = map.getNamedItem("protocolScheme").getNodeValue();

				if (!StringUtils.isEmpty(protocolScheme) && !protocolScheme.equals(portDB)) {
					elem.setAttribute("protocolScheme", protocolScheme);
					isSave = true;
				}
			}

			// Save and reload run only if some attribute changed. Example: port 8090 already in
			// the file, with the same cache flag and scheme, writes nothing.
			if (isSave) {
				saveDocument(doc, systemConfigFile);
				reloadConfig();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void updateMobileAccessInfo(MobileAccessInfo mobileAccessInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("MobileAccessInfo", mobileAccessInfo);
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			// The management element must exist under the document element; mobileAccess is looked
			// up as its child.
			Node managementNode = XMLTool.getChildNode(doc.getDocumentElement(), managementElement);
			Node mobileAccessNode = XMLTool.getChildNode(managementNode, "mobileAccess");

			// A missing mobileAccess element is created with all four children. Otherwise only the
			// children already present are updated, and missing ones are not added.
			if (mobileAccessNode == null) {
				mobileAccessNode = doc.createElement("mobileAccess");
				managementNode.appendChild(mobileAccessNode);
				Node enabledNode = doc.createElement("enabled");
				enabledNode.setTextContent(Boolean.toString(mobileAccessInfo.isEnable()));
				mobileAccessNode.appendChild(enabledNode);
				Node allowNode = doc.createElement("allow");
				allowNode.setTextContent(mobileAccessInfo.getAllowRule());
				mobileAccessNode.appendChild(allowNode);
				Node denyNode = doc.createElement("deny");
				denyNode.setTextContent(mobileAccessInfo.getDenyRule());
				mobileAccessNode.appendChild(denyNode);
				Node allowRuleAvailableNode = doc.createElement("allowRuleAvailable");
				allowRuleAvailableNode.setTextContent(Boolean.toString(mobileAccessInfo.isAllowRuleAvailable()));
				mobileAccessNode.appendChild(allowRuleAvailableNode);
			} else {
				// The update branch finds mobileAccess again with getElementsByTagName, which
				// takes the first such element anywhere in the document.
				NodeList nodeList = doc.getElementsByTagName("mobileAccess");
				Node node = null;

				if (nodeList != null && nodeList.getLength() > 0) {
					node = nodeList.item(0);
				}

				Node enabledNode = XMLTool.getChildNode(node, "enabled");
				if (enabledNode instanceof Element) {
					((Element) enabledNode).setTextContent(Boolean.toString(mobileAccessInfo.isEnable()));
				}
				Node allowNode = XMLTool.getChildNode(node, "allow");
				if (allowNode instanceof Element) {
					((Element) allowNode).setTextContent(mobileAccessInfo.getAllowRule());
				}
				Node denyNode = XMLTool.getChildNode(node, "deny");
				if (denyNode instanceof Element) {
					((Element) denyNode).setTextContent(mobileAccessInfo.getDenyRule());
				}
				Node allowRuleAvailableNode = XMLTool.getChildNode(node, "allowRuleAvailable");
				if (allowRuleAvailableNode instanceof Element) {
					allowRuleAvailableNode.setTextContent(Boolean.toString(mobileAccessInfo.isAllowRuleAvailable()));
				}
			}

			// Save and reload results are ignored; the method reports nothing.
			saveDocument(doc, systemConfigFile);
			reloadConfig();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * 修改iserver-system.xml中兼容iExpress的接口地址
	 * 
	 * @param iExpressServer
	 */
	@Override
	public void updateIExpressServerInfo(IExpressServerInfo iExpressServer) {
		lock.lock();

		try {
			checkArgumentNotNull("IExpressServerInfo", iExpressServer);
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Node managementNode = XMLTool.getChildNode(doc.getDocumentElement(), managementElement);
			Node iExNode = XMLTool.getChildNode(managementNode, iExpressLicenseServerElement);

			// When absent, a new iExpressLicenseServer with an address child is created under
			// management. Otherwise only an existing address child is updated, on the first
			// iExpressLicenseServer in the whole document.
			if (iExNode == null) {
				iExNode = doc.createElement(iExpressLicenseServerElement);
				managementNode.appendChild(iExNode);
				Node addressNode = doc.createElement(addressElement);
				addressNode.setTextContent(iExpressServer.address);
				iExNode.appendChild(addressNode);
			} else {
				NodeList nodeList = doc.getElementsByTagName(iExpressLicenseServerElement);
				Node node = null;

				if (nodeList != null && nodeList.getLength() > 0) {
					node = nodeList.item(0);
				}

				Node addressNode = XMLTool.getChildNode(node, addressElement);
				if (addressNode instanceof Element) {
					((Element) addressNode).setTextContent(iExpressServer.address);
				}
			}

			saveDocument(doc, systemConfigFile);
			reloadConfig();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * 删除iserver-system.xml中兼容iExpress的接口地址
	 */
	@Override
	public void removeIExpressServerInfo() {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Node managementNode = XMLTool.getChildNode(doc.getDocumentElement(), managementElement);
			Node iExNode = XMLTool.getChildNode(managementNode, iExpressLicenseServerElement);

			// With nothing to remove, the method returns without saving or reloading.
			if (iExNode == null) {
				return;
			}

			managementNode.removeChild(iExNode);
			saveDocument(doc, systemConfigFile);
			reloadConfig();

		} finally {
			lock.unlock();
		}
	}

	/**
	 * Sets {@code licenseMode} of the {@code license} element of iserver-system.xml, creating
	 * either where missing.
	 */
	@Override
	public void updateLicenseMode(LicenseMode licenseMode) {
		lock.lock();

		try {
			checkArgumentNotNull("LicenseMode", licenseMode);
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Node licenseNode = XMLTool.getChildNode(doc.getDocumentElement(), licenseElement);
			if (licenseNode == null) {
				licenseNode = doc.getDocumentElement().appendChild(doc.createElement(licenseElement));
			}
			Node licenseModeNode = XMLTool.getChildNode(licenseNode, licenseModeElement);
			if (licenseModeNode == null) {
				licenseModeNode = licenseNode.appendChild(doc.createElement(licenseModeElement));
			}
			// licenseMode.name() stores the enum constant's declared name as the element text.
			licenseModeNode.setTextContent(licenseMode.name());
			saveDocument(doc, systemConfigFile);
			reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Replaces the {@code license} element of iserver-system.xml with the education licence
	 * setting.
	 */
	@Override
	public void updateEduLicenseSetting(EduLicenseSetting eduLicenseSetting) {
		lock.lock();

		try {
			checkArgumentNotNull("EduLicenseSetting", eduLicenseSetting);
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Node licenseNode = XMLTool.getChildNode(doc.getDocumentElement(), licenseElement);
			if (licenseNode != null) {
				doc.getDocumentElement().removeChild(licenseNode);
			}
			// Any previous license element was removed above, so after this append the root has
			// exactly one license child built from the setting.
			Node newLicenseNode = XMLTransformUtils.toNode(eduLicenseSetting, licenseElement, EduLicenseSetting.class);
			// adoptNode gives doc ownership of the serialized node, which DOM requires before
			// appendChild when the node belongs to another document.
			doc.getDocumentElement().appendChild(doc.adoptNode(newLicenseNode));
			saveDocument(doc, systemConfigFile);
			reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public String initServerId() {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			Element server = doc.getDocumentElement();
			// An empty document gets a server root before the id is read or generated.
			if (server == null) {
				server = doc.createElement(serverElement);
				doc.appendChild(server);
			}
			// The id is kept only while its md5 attribute still matches this directory and
			// machine; otherwise a new one replaces it. The file is saved and config reloaded in
			// both cases.
			String serverId = getOrCreateServerId(server);
			saveDocument(doc, systemConfigFile);
			reloadConfig();

			return serverId;
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void initTokenKey() {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node tokenKeyNode = XMLTool.getNode(doc, managementAccessPath);
			boolean needSave = false;

			// A missing path is created, and a blank key is filled with a random UUID stripped of
			// dashes, 32 hex characters. The file is saved only when one of these two things
			// happened.
			if (tokenKeyNode == null) {
				needSave = true;
				tokenKeyNode = XMLTool.createNodes(doc, managementAccessPath);
			}

			if (StringUtils.isBlank(tokenKeyNode.getTextContent())) {
				needSave = true;
				tokenKeyNode.setTextContent(UUID.randomUUID().toString().replace("-", ""));
			}

			if (needSave) {
				saveDocument(doc, systemConfigFile());
				reloadConfig();
			}
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateClusterReporter(ClusterReporterConfig clusterReporter) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			checkArgumentNotNull("ClusterReporterConfig", clusterReporter);

			// The first clustering element anywhere is used and must have a reporters child;
			// otherwise false is returned without saving.
			Node clusteringNode = doc.getElementsByTagName(clusteringElement).item(0);
			if (clusteringNode == null) {
				return false;
			}

			Node reportersNode = XMLTool.getChildNode(clusteringNode, "reporters");
			if (reportersNode == null) {
				return false;
			}

			NodeList reportersNodeList = reportersNode.getChildNodes();

			// The child list is live, so removing item 0 until the length reaches zero clears
			// every child, whitespace text included.
			while (reportersNodeList.getLength() > 0) {
				reportersNode.removeChild(reportersNodeList.item(0));
			}

			// Each reporter is serialized, adopted into this document and preceded by a newline
			// text node, with one more newline after the last. A null or empty list leaves
			// reporters empty and still saves.
			if (clusterReporter.reporters != null && clusterReporter.reporters.size() > 0) {
				String[] rootNames = new String[] { "reporter" };

				for (int i = 0; i < clusterReporter.reporters.size(); ++i) {
					reportersNode.appendChild(reportersNode.getOwnerDocument().createTextNode("\n"));
					Node node = XMLTransformUtils.toNode(clusterReporter.reporters.get(i), rootNames, new Class<?>[] { ReporterSetting.class });
					XMLTransformUtils.toString(node);

					reportersNode.appendChild(reportersNode.getOwnerDocument().adoptNode(node));
				}

				reportersNode.appendChild(reportersNode.getOwnerDocument().createTextNode("\n"));
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateIportalSetting(IportalSetting iportalSetting) {
		lock.lock();
		try {
			checkArgumentNotNull("iportalSetting", iportalSetting);
			// Edits iportal.xml rather than iserver-system.xml.
			File iportalFile = iportalConfigFile();
			Document doc = parseDocument(iportalFile);
			Node iportalNode = doc.getElementsByTagName("IportalConfig").item(0);
			if (iportalNode == null) {
				return false;
			}

			// The seven section updates run in this order, and the first false return aborts
			// before saving, so earlier in-memory edits are dropped with the document.
			if (!updateDataSourceConnectionPoolInfo(iportalNode, iportalSetting)) {
				return false;
			}

			if (!updateDefaultLocalBuildinMapSetting(iportalNode, iportalSetting)) {
				return false;
			}

			if (!updateServiceCheckSetting(iportalNode, iportalSetting)) {
				return false;
			}
			if (!updateRegisterSetting(iportalNode, iportalSetting)) {
				return false;
			}
			if (!updateMapsSetting(iportalNode, iportalSetting)) {
				return false;
			}
			if (!updateCustomDirectorySetting(iportalNode, iportalSetting)) {
				return false;
			}
			if (!updateIportalDefaultInternetBuildinMapSetting(iportalNode, iportalSetting)) {
				return false;
			}
			// The save result is not part of the return value and config is not reloaded for this
			// file; saveDocument still notifies listeners.
			saveDocument(iportalNode.getOwnerDocument(), iportalFile);
			return true;

		} finally {
			lock.unlock();
		}

	}

	/**
	 * Like the other iportal section helpers, this updates only elements that already exist and
	 * returns false when one is missing, never creating it.
	 */
	public boolean updateRegisterSetting(Node iportalNode, IportalSetting iportalSetting) {
		Node registerNode = XMLTool.getChildNode(iportalNode, "registerSetting");
		if (registerNode == null) {
			return false;
		}

		Node allowRegisterNode = XMLTool.getChildNode(registerNode, "allowRegister");
		if (allowRegisterNode == null) {
			return false;
		}
		allowRegisterNode.setTextContent(String.valueOf(iportalSetting.registerSetting.allowRegister));

		return true;
	}

	/**
	 * Writes defaultInternetMap through String.valueOf into an existing element; a missing section
	 * or child returns false.
	 */
	public boolean updateIportalDefaultInternetBuildinMapSetting(Node iportalNode, IportalSetting iportalSetting) {
		Node defaultInternetBuildinMapNode = XMLTool.getChildNode(iportalNode, "defaultInternetBuildinMapSetting");
		if (defaultInternetBuildinMapNode == null) {
			return false;
		}

		Node defaultInternetMapNode = XMLTool.getChildNode(defaultInternetBuildinMapNode, "defaultInternetMap");
		if (defaultInternetMapNode == null) {
			return false;
		}
		defaultInternetMapNode.setTextContent(String.valueOf(iportalSetting.defaultInternetBuildinMapSetting.defaultInternetMap));

		return true;
	}

	/**
	 * Writes allowCustomDirectory into an existing element; a missing section or child returns
	 * false.
	 */
	public boolean updateCustomDirectorySetting(Node iportalNode, IportalSetting iportalSetting) {
		Node customDirectorySettingNode = XMLTool.getChildNode(iportalNode, "customDirectorySetting");
		if (customDirectorySettingNode == null) {
			return false;
		}

		Node allowCustomDirectoryNode = XMLTool.getChildNode(customDirectorySettingNode, "allowCustomDirectory");
		if (allowCustomDirectoryNode == null) {
			return false;
		}
		allowCustomDirectoryNode.setTextContent(String.valueOf(iportalSetting.customDirectorySetting.allowCustomDirectory));
		return true;
	}

	/**
	 * Writes showBatchAddMaps into an existing element; a missing section or child returns false.
	 */
	public boolean updateMapsSetting(Node iportalNode, IportalSetting iportalSetting) {
		Node mapsSettingNode = XMLTool.getChildNode(iportalNode, "mapsSetting");
		if (mapsSettingNode == null) {
			return false;
		}

		Node showBatchAddMapsNode = XMLTool.getChildNode(mapsSettingNode, "showBatchAddMaps");
		if (showBatchAddMapsNode == null) {
			return false;
		}

		showBatchAddMapsNode.setTextContent(String.valueOf(iportalSetting.mapsSetting.showBatchAddMaps));

		return true;
	}

	/**
	 * The two intervals are written in order; a missing batchCheckInterval returns false after
	 * singleCheckInterval was already changed in memory.
	 */
	public boolean updateServiceCheckSetting(Node iportalNode, IportalSetting iportalSetting) {
		Node serviceCheckNode = XMLTool.getChildNode(iportalNode, "serviceCheckSetting");

		if (serviceCheckNode == null) {
			return false;
		}

		Node singleCheckIntervalNode = XMLTool.getChildNode(serviceCheckNode, "singleCheckInterval");
		if (singleCheckIntervalNode == null) {
			return false;
		}

		singleCheckIntervalNode.setTextContent(String.valueOf(iportalSetting.serviceCheckSetting.singleCheckInterval));

		Node batchCheckIntervalNode = XMLTool.getChildNode(serviceCheckNode, "batchCheckInterval");
		if (batchCheckIntervalNode == null) {
			return false;
		}

		batchCheckIntervalNode.setTextContent(String.valueOf(iportalSetting.serviceCheckSetting.batchCheckInterval));

		return true;
	}

	/**
	 * Elements are matched by position. The i-th LocalBuildinInstanceInfo element takes the i-th
	 * array entry, its string children take mapNames in order, and its DefaultStyleMap children
	 * take defaultStyleMaps in order. The file must already hold at least as many elements as each
	 * array has entries; surplus elements keep their old content. Example: two instance infos
	 * against three elements rewrite the first two and leave the third.
	 */
	public boolean updateDefaultLocalBuildinMapSetting(Node iportalNode, IportalSetting iportalSetting) {
		Node defaultLocalBuildinMapSettingNode = XMLTool.getChildNode(iportalNode, "defaultLocalBuildinMapSetting");
		if (defaultLocalBuildinMapSettingNode == null) {
			return false;
		}

		Node autoRegistLocalBuildinMapNode = XMLTool.getChildNode(defaultLocalBuildinMapSettingNode, "autoRegistLocalBuildinMap");
		if (autoRegistLocalBuildinMapNode == null) {
			return false;
		}
		autoRegistLocalBuildinMapNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.autoRegistLocalBuildinMap));

		Node localBuildinInstanceInfosNode = XMLTool.getChildNode(defaultLocalBuildinMapSettingNode, "localBuildinInstanceInfos");
		if (localBuildinInstanceInfosNode == null) {
			return false;
		}

		Node[] localBuildinInstanceInfoNodeArray = XMLTool.getChildNodes(localBuildinInstanceInfosNode, "com.torrerio.server.config.LocalBuildinInstanceInfo");
		if (localBuildinInstanceInfoNodeArray == null) {
			return false;
		}
		for (int i = 0; i < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos.length; i++) {
			// Any missing child aborts with false and leaves earlier entries edited in memory; the
			// caller then does not save.
			Node instanceNode = XMLTool.getChildNode(localBuildinInstanceInfoNodeArray[i], "instanceName");
			if (instanceNode == null) {
				return false;
			}
			Node mapNamesNode = XMLTool.getChildNode(localBuildinInstanceInfoNodeArray[i], "mapNames");
			if (mapNamesNode == null) {
				return false;
			}

			Node[] mapNamesNodeArray = XMLTool.getChildNodes(mapNamesNode, "string");
			if (mapNamesNodeArray == null) {
				return false;
			}
			instanceNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].instanceName));

			for (int j = 0; j < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].mapNames.length; j++) {
				mapNamesNodeArray[j].setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].mapNames[j]));
			}

			Node autoRegistDefaultStyleMapNode = XMLTool.getChildNode(localBuildinInstanceInfoNodeArray[i], "autoRegistDefaultStyleMap");
			if (autoRegistDefaultStyleMapNode == null) {
				return false;
			}

			autoRegistDefaultStyleMapNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].autoRegistDefaultStyleMap));

			Node defaultStyleMapsNode = XMLTool.getChildNode(localBuildinInstanceInfoNodeArray[i], "defaultStyleMaps");
			if (defaultStyleMapsNode == null) {
				return false;
			}

			Node[] defaultStyleMapsNodeArray = XMLTool.getChildNodes(defaultStyleMapsNode, "com.torrerio.server.config.DefaultStyleMap");
			if (defaultStyleMapsNodeArray == null) {
				return false;
			}
			for (int k = 0; k < iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps.length; k++) {
				Node basicMapNameNode = XMLTool.getChildNode(defaultStyleMapsNodeArray[k], "basicMapName");
				if (basicMapNameNode == null) {
					return false;
				}
				Node mapNameNode = XMLTool.getChildNode(defaultStyleMapsNodeArray[k], "mapName");
				if (mapNameNode == null) {
					return false;
				}
				Node mapCartoCSSNode = XMLTool.getChildNode(defaultStyleMapsNodeArray[k], "mapCartoCSS");
				if (mapCartoCSSNode == null) {
					return false;
				}
				basicMapNameNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[k].basicMapName));
				mapNameNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[k].mapName));
				mapCartoCSSNode.setTextContent(String.valueOf(iportalSetting.defaultLocalBuildinMapSetting.localBuildinInstanceInfos[i].defaultStyleMaps[k].mapCartoCSS));
			}
		}

		return true;
	}

	/**
	 * Only element children whose first child is non-null text are considered, so an empty element
	 * is left unchanged. Each of the ten known names takes the matching field through
	 * String.valueOf, so a null field becomes "null"; other names keep their content.
	 */
	public boolean updateDataSourceConnectionPoolInfo(Node iportalNode, IportalSetting iportalSetting) {
		Node node = XMLTool.getChildNode(iportalNode, "dataSourceConnectionPoolInfo");

		if (node == null) {
			return false;
		}

		for (int j = 0; j < node.getChildNodes().getLength(); j++) {
			Node childNode = node.getChildNodes().item(j);
			if (childNode instanceof Element) {
				Element element = (Element) childNode;
				Text elementText = (Text) element.getFirstChild();

				if (elementText != null) {
					if (elementText.getData() != null) {
						String elementName = element.getNodeName();
						// The element is fetched again by name, so with duplicate names the one
						// that getChildNode returns gets the value.
						Node dataSourceConnectionPoolInfoNode = XMLTool.getChildNode(node, elementName);

						if (dataSourceConnectionPoolInfoNode == null) {
							return false;
						}

						if (elementName.equals("dbType")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.dbType));
						}
						if (elementName.equals("driverClass")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.driverClass));
						}
						if (elementName.equals("jdbcUrl")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.jdbcUrl));
						}
						if (elementName.equals("maxPoolSize")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxPoolSize));
						}
						if (elementName.equals("initialPoolSize")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.initialPoolSize));
						}
						if (elementName.equals("minPoolSize")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.minPoolSize));
						}
						if (elementName.equals("maxIdleTime")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxIdleTime));
						}
						if (elementName.equals("maxWait")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.maxWait));
						}
						if (elementName.equals("username")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.username));
						}
						if (elementName.equals("password")) {
							dataSourceConnectionPoolInfoNode.setTextContent(String.valueOf(iportalSetting.dataSourceConnectionPoolInfo.password));
						}
					}
				}

			}
		}

		return true;

	}

	@Override
	public boolean updateClusterServiceConfig(ClusterServiceConfig clusterService) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			checkArgumentNotNull("ClusterServiceConfig", clusterService);

			// The first clusterService element anywhere is used. Its enabled, monitorPeriod and
			// balancer children must exist; a missing one returns false before saving.
			Node clusterServiceNode = doc.getElementsByTagName("clusterService").item(0);
			if (clusterServiceNode == null) {
				return false;
			}

			Node enabledNode = XMLTool.getChildNode(clusterServiceNode, enabledElement);
			if (enabledNode == null) {
				return false;
			}
			enabledNode.setTextContent(String.valueOf(clusterService.enabled));

			Node monitorPeriodNode = XMLTool.getChildNode(clusterServiceNode, "monitorPeriod");

			if (monitorPeriodNode == null) {
				return false;
			}
			// The interval field is stored in the monitorPeriod element.
			monitorPeriodNode.setTextContent(String.valueOf(clusterService.interval));

			Node balanceNode = XMLTool.getChildNode(clusterServiceNode, "balancer");
			if (balanceNode == null) {
				return false;
			}
			balanceNode.setTextContent(String.valueOf(clusterService.balancer));

			// A null filter list leaves the filter elements untouched. A non-null list, even an
			// empty one, clears the container and rebuilds it from the entries that have a filter
			// type.
			if (clusterService.filterSettings != null) {
				Element clusterServiceFiltersNode = (Element) XMLTool.getChildNode(clusterServiceNode, "clusterServiceFilters");
				if (clusterServiceFiltersNode == null) {
					clusterServiceFiltersNode = clusterServiceNode.getOwnerDocument().createElement("clusterServiceFilters");
					clusterServiceNode.appendChild(clusterServiceFiltersNode);
				} 
				ClusterServiceConfigWriter clusterServiceFilterSettingsWriter = new ClusterServiceConfigWriter();
				clusterServiceFilterSettingsWriter.clearNode(clusterServiceFiltersNode);
				for (int i = 0; i < clusterService.filterSettings.size(); i++) {
					ClusterServiceFilterSetting clusterServiceFilterSetting = clusterService.filterSettings.get(i);
					if (clusterServiceFilterSetting != null && clusterServiceFilterSetting.filterType != null) {
						Element oneClusterServiceFilterNode = clusterServiceFiltersNode.getOwnerDocument().createElement("ClusterServiceFilter");
						clusterServiceFiltersNode.appendChild(oneClusterServiceFilterNode);
						// The name and class attributes are always set; interfaceName and
						// componentName only when non-null.
						oneClusterServiceFilterNode.setAttribute(NAME, clusterServiceFilterSetting.name);
						oneClusterServiceFilterNode.setAttribute("class", clusterServiceFilterSetting.filterType);
						if (clusterServiceFilterSetting.interfaceName != null) {
							oneClusterServiceFilterNode.setAttribute("interfaceName", clusterServiceFilterSetting.interfaceName);
						}
						if (clusterServiceFilterSetting.componentName != null) {
							oneClusterServiceFilterNode.setAttribute("componentName", clusterServiceFilterSetting.componentName);
						}
					}
				}
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateMetaInfo(MetaInfo metaInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("metaInfo", metaInfo);
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			boolean succ = true;

			// Component, interface and provider type lists are replaced in this order. The first
			// failure returns false without saving, so earlier replacements stay only in memory
			// and are dropped.
			succ = updateTypeDefinitions(doc, "component-types", "component-type", metaInfo.compoenntTypeDefinitions);
			if (!succ) {
				return false;
			}

			succ = updateTypeDefinitions(doc, "interface-types", "interface-type", metaInfo.interfaceTypeDefinitions);
			if (!succ) {
				return false;
			}

			succ = updateTypeDefinitions(doc, "provider-types", "provider-type", metaInfo.providerTypeDefinitions);
			if (!succ) {
				return false;
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean addUsernameAndPassword(String userName, String password) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			// Requires a management element; the security child is created when missing.
			Node managementNode = XMLTool.getChildNode(doc.getDocumentElement(), managementElement);
			if (managementNode == null) {
				return false;
			}

			String secutityElementName = "security";
			Node securityNode = XMLTool.getChildNode(managementNode, secutityElementName);

			if (securityNode == null) {
				securityNode = doc.createElement(secutityElementName);
				managementNode.appendChild(securityNode);
			}

			String userNameElementName = "userName";

			// Existing userName or password elements are never overwritten, so this only fills in
			// credentials that are missing.
			if (XMLTool.getChildNode(securityNode, userNameElementName) == null) {
				Node userNamenode = doc.createElement(userNameElementName);
				userNamenode.setTextContent(userName);
				securityNode.appendChild(userNamenode);
			}

			String passwordElementName = "password";

			if (XMLTool.getChildNode(securityNode, passwordElementName) == null) {
				Node passwordnode = doc.createElement(passwordElementName);
				passwordnode.setTextContent(password);
				securityNode.appendChild(passwordnode);
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeInterfaceSetting(String name) {
		lock.lock();

		try {
			checkArgumentNotNull(NAME, name);
			// Interface references are removed from component settings and sets before the
			// interface element is deleted.
			removeInterfaceFromSettings(name);
			return writeSetting(DELETE_ACTION, InterfaceSetting.class, name, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public void updatePassword(String newPassword) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			// Uses the first security element anywhere in the document. Only the first password
			// child whose first child is text gets the new value, so a password element without
			// text is not changed. Save and reload run even when no element changed.
			Node securityNode = doc.getElementsByTagName("security").item(0);
			if (securityNode != null) {
				NodeList propertyList = securityNode.getChildNodes();

				for (int j = 0; j < propertyList.getLength(); j++) {
					Node childNode = propertyList.item(j);
					if (childNode instanceof Element) {
						Element element = (Element) childNode;
						Text elementText = (Text) element.getFirstChild();

						if (elementText != null) {
							if (elementText.getData() != null) {
								String elementName = element.getNodeName();

								if (elementName.equals("password")) {
									elementText.setNodeValue(newPassword);
									break;
								}
							}
						}

					}
				}
			}

			saveDocument(doc, systemConfigFile);
			reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateHarLogConfig(HarLogConfig harlogConfig) {
		lock.lock();

		try {
			checkArgumentNotNull("harLogConfig", harlogConfig);

			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			// harLog is created under the document element when absent, and its enabled, name and
			// monitorURLs children are created on first use.
			Node serverNode = doc.getDocumentElement();
			Node harlogNode = XMLTool.getChildNode(serverNode, "harLog");
			if (harlogNode == null) {
				harlogNode = doc.createElement("harLog");
				serverNode.appendChild(harlogNode);
			}

			Node enableNode = XMLTool.getChildNode(harlogNode, "enabled");
			if (enableNode == null) {
				enableNode = doc.createElement("enabled");
				harlogNode.appendChild(enableNode);
			}
			enableNode.setTextContent(String.valueOf(harlogConfig.enabled));

			Node nameNode = XMLTool.getChildNode(harlogNode, NAME);
			if (nameNode == null) {
				nameNode = doc.createElement(NAME);
				harlogNode.appendChild(nameNode);
			}
			nameNode.setTextContent(harlogConfig.name);

			Node urlsNode = XMLTool.getChildNode(harlogNode, "monitorURLs");
			if (urlsNode == null) {
				urlsNode = doc.createElement("monitorURLs");
				harlogNode.appendChild(urlsNode);
			}

			NodeList list = urlsNode.getChildNodes();
			if (list != null) {
				for (int i = 0; i < list.getLength(); i++) {
					Node node = list.item(i);
					if (node != null && node.getNodeType() == Node.ELEMENT_NODE) {
						urlsNode.removeChild(node);
					}
				}
			}

			// One monitorURL element per array entry is appended after the removal pass above; a
			// null or empty array adds none.
			String[] urls = harlogConfig.monitorURLs;
			if (urls != null && urls.length > 0) {
				for (String url : urls) {
					Element urlNode = doc.createElement("monitorURL");
					urlNode.setTextContent(url);
					urlsNode.appendChild(urlNode);
				}
			}

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestart) {
		lock.lock();

		try {
			String elementNodeName = "scheduledTasks";
			String chileElementNodeName = "scheduledRestart";
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			// The scheduledTasks container is created when missing; the old scheduledRestart is
			// removed, and the replacement is appended as the last child.
			Node scheduledTasksNode = XMLTool.getChildNode(doc.getDocumentElement(), elementNodeName);
			if (scheduledTasksNode == null) {
				scheduledTasksNode = doc.createElement(elementNodeName);
				doc.getDocumentElement().appendChild(scheduledTasksNode);
			}

			Node scheduledRestartNode = XMLTool.getChildNode(scheduledTasksNode, chileElementNodeName);

			if (scheduledRestartNode != null) {
				scheduledTasksNode.removeChild(scheduledRestartNode);
			}

			scheduledTasksNode.appendChild(doc.adoptNode(XMLTransformUtils.toNode(scheduledRestart, new String[] { chileElementNodeName }, new Class<?>[] { ScheduledRestartSetting.class })));

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateMessageQueueConfig(MessageQueueConfig messageQueueConfig) {
		lock.lock();
		try {
			String elementNodeName = "messageQueue";
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			// The existing messageQueue child is replaced by a freshly serialized one, appended as
			// the last child of the document element.
			Node messageQueueNode = XMLTool.getChildNode(doc.getDocumentElement(), elementNodeName);
			if (messageQueueNode != null) {
				doc.getDocumentElement().removeChild(messageQueueNode);
			}

			Node newNode = doc.adoptNode(XMLTransformUtils.toNode(messageQueueConfig, new String[] { elementNodeName }, new Class<?>[] { MessageQueueConfig.class }));

			doc.getDocumentElement().appendChild(newNode);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateEmailNotifierSetting(EmailNotifierSetting emailNotifier) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node emailNotifierNode = XMLTool.getNode(doc, serverElement, emailNotifierElement);
			// A null setting removes emailNotifier, saving only if it existed. Config is reloaded
			// in both branches, and the reload result is returned.
			if (emailNotifier == null) {
				if (emailNotifierNode != null) {
					emailNotifierNode.getParentNode().removeChild(emailNotifierNode);
					saveDocument(doc, systemConfigFile);
				}
			} else {
				if (emailNotifierNode == null) {
					XMLTool.createNodes(doc, serverElement, emailNotifierElement);
				}

				// Text fields such as level, emailAddress, smtpHost and smtpUserName remove their
				// element when null; the numeric and boolean fields are always written through
				// String.valueOf.
				setNodeText(emailNotifier.level, doc, serverElement, emailNotifierElement, "level");
				setNodeText(String.valueOf(emailNotifier.interval), doc, serverElement, emailNotifierElement, "interval");
				setNodeText(String.valueOf(emailNotifier.errorImmediatelyNotify), doc, serverElement, emailNotifierElement,
				        "errorImmediatelyNotify");
				setNodeText(emailNotifier.emailAddress, doc, serverElement, emailNotifierElement, "emailAddress");
				setNodeText(emailNotifier.smtpHost, doc, serverElement, emailNotifierElement, "smtpHost");
				setNodeText(String.valueOf(emailNotifier.smtpPort), doc, serverElement, emailNotifierElement, "smtpPort");
				setNodeText(emailNotifier.smtpUserName, doc, serverElement, emailNotifierElement, "smtpUserName");
				String password = emailNotifier.smtpPassword;
				// A non-empty SMTP password is encrypted with DESUtil before it is written; an
				// empty string is written as is, and null removes the element through setNodeText.
				if (StringUtils.isNotEmpty(emailNotifier.smtpPassword)) {
					password = DESUtil.encryptString(password);
				}
				setNodeText(password, doc, serverElement, emailNotifierElement, "smtpPassword");

				saveDocument(doc, systemConfigFile);
			}

			return reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateServiceToken(String serviceToken) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			// The path is created on first use; per DOM, a null token clears the element's text
			// without removing the element.
			Node serviceTokenNode = XMLTool.getNode(doc, serviceTokenPath);
			if (serviceTokenNode == null) {
				serviceTokenNode = XMLTool.createNodes(doc, serviceTokenPath);
			}

			serviceTokenNode.setTextContent(serviceToken);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateProxyAliasesSetting(ProxyAliasesSetting proxyAliasesSetting) {
		lock.lock();
		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node nodeProxyAliases = XMLTool.getNode(doc, serverElement, "proxyAliases");
			// A null setting removes proxyAliases, saving only if it existed. Null aliases make
			// setNodeText target the proxyAliases element itself, so that element is removed too.
			if (proxyAliasesSetting == null) {
				if (nodeProxyAliases != null) {
					nodeProxyAliases.getParentNode().removeChild(nodeProxyAliases);
					saveDocument(doc, systemConfigFile);
				}
			} else {
				if (nodeProxyAliases == null) {
					XMLTool.createNodes(doc, serverElement, "proxyAliases");
				}

				// The aliases string is the whole text of proxyAliases; there are no child
				// elements per alias.
				setNodeText(proxyAliasesSetting.getAliases(), doc, serverElement, "proxyAliases");

				saveDocument(doc, systemConfigFile);
			}

			return reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Mutators read this field both to lock and to unlock. Swapping it during a call would leave
	 * that call unlocking a lock it never took, so it should be replaced only while no call is
	 * running.
	 */
	void setLock(ReentrantLock lock) {
		this.lock = lock;
	}

	/**
	 * InvalidConfigException is logged as a warning and turned into false; the file already saved
	 * stays as written.
	 */
	private boolean reloadConfig() {
		try {
			config.reload();
			return true;
		} catch (InvalidConfigException e) {
			logger.warn(e.getMessage());
			return false;
		}
	}

	/**
	 * Create, update and delete for storage elements keyed by the text of their id child. Create
	 * appends without looking for an existing id. Update and delete visit every storage element,
	 * so every element with the id is changed. An unknown id leaves result false and nothing is
	 * saved. Example: deleting "s1" from three storages, one of them with id s1, removes that one
	 * and saves.
	 */
	private boolean writeStorageSetting(String actionName, StorageSetting storageSetting, String id) {
		boolean result = false;
		File systemConfigFile = systemConfigFile();
		Document doc = parseDocument(systemConfigFile);

		// An empty document gets a server root, and a missing storages container is created before
		// any action.
		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement(serverElement);
			doc.appendChild(node);
		}

		Node storagesNode = XMLTool.getChildNode(node, storagesElement);
		if (storagesNode == null) {
			storagesNode = doc.createElement(storagesElement);
			node.appendChild(storagesNode);
		}

		StorageSettingWriter writer = new StorageSettingWriter();

		if (actionName.equals(CREATE_ACTION)) {
			Element element = doc.createElement(storageElement);
			writer.write(element, storageSetting);
			result = storagesNode.appendChild(element) != null;
		} else if (actionName.equals(UPDATE_ACTION) || actionName.equals(DELETE_ACTION)) {
			Node[] storageNodes = XMLTool.getChildNodes(storagesNode, storageElement);
			if (storageNodes == null) {
				return false;
			}

			for (Node storageNode : storageNodes) {
				Node storageIDNode = XMLTool.getChildNode(storageNode, "id");

				if (storageIDNode == null) {
					continue;
				}

				String storageId = XMLTool.getNodeText(storageIDNode);

				if (id.equals(storageId)) {
					if (actionName.equals(DELETE_ACTION)) {
						result = storagesNode.removeChild(storageNode) != null;
					} else {
						writer.write(storageNode, storageSetting);
						result = true;
					}
				}
			}
		}

		if (result) {
			return saveDocument(doc, systemConfigFile);
		}

		return result;
	}

	/**
	 * Keeps a single oAuthMeta element under oAuthMetas, creating it or overwriting its text; the
	 * save result is ignored.
	 */
	private void writeOAuthMeta(String meta) {
		File systemConfigFile = systemConfigFile();
		Document doc = parseDocument(systemConfigFile);

		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement(serverElement);
			doc.appendChild(node);
		}

		Node oAuthMetasNode = XMLTool.getChildNode(node, oAuthMetasElement);
		if (oAuthMetasNode == null) {
			oAuthMetasNode = doc.createElement(oAuthMetasElement);
			node.appendChild(oAuthMetasNode);
		}

		Node oAuthMetaNode = XMLTool.getChildNode(oAuthMetasNode, oAuthMetaElement);

		if (oAuthMetaNode == null) {
			oAuthMetaNode = doc.createElement(oAuthMetaElement);
			oAuthMetaNode.setTextContent(meta);
			oAuthMetasNode.appendChild(oAuthMetaNode);
		} else {
			oAuthMetaNode.setTextContent(meta);
		}

		saveDocument(doc, systemConfigFile);
	}

	/**
	 * Same id-keyed create, update and delete cycle as writeStorageSetting, applied to oAuthConfig
	 * elements under oAuthConfigs.
	 */
	private boolean writeOAuthConfig(String actionName, OAuthConfig oAuthConfig, String configId) {
		boolean result = false;
		File systemConfigFile = systemConfigFile();
		Document doc = parseDocument(systemConfigFile);

		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement(serverElement);
			doc.appendChild(node);
		}

		Node oAuthConfigsNode = XMLTool.getChildNode(node, oAuthConfigsElement);
		if (oAuthConfigsNode == null) {
			oAuthConfigsNode = doc.createElement(oAuthConfigsElement);
			node.appendChild(oAuthConfigsNode);
		}

		OAuthConfigWriter writer = new OAuthConfigWriter();

		if (actionName.equals(CREATE_ACTION)) {
			Element element = doc.createElement(oAuthConfigElement);
			writer.write(element, oAuthConfig);
			result = oAuthConfigsNode.appendChild(element) != null;
		} else if (actionName.equals(UPDATE_ACTION) || actionName.equals(DELETE_ACTION)) {
			Node[] oAuthConfigNodes = XMLTool.getChildNodes(oAuthConfigsNode, oAuthConfigElement);
			if (oAuthConfigNodes == null) {
				return false;
			}

			for (Node storageNode : oAuthConfigNodes) {
				Node oAuthConfigIDNode = XMLTool.getChildNode(storageNode, "id");

				if (oAuthConfigIDNode == null) {
					continue;
				}

				String oAuthConfigId = XMLTool.getNodeText(oAuthConfigIDNode);

				if (configId.equals(oAuthConfigId)) {
					if (actionName.equals(DELETE_ACTION)) {
						result = oAuthConfigsNode.removeChild(storageNode) != null;
					} else {
						writer.write(storageNode, oAuthConfig);
						result = true;
					}
				}
			}
		}

		if (result) {
			return saveDocument(doc, systemConfigFile);
		}

		return result;
	}

	/**
	 * Each entry is written and saved on its own. Whether an entry is a create or an update
	 * depends on config's property map, read once at the start and not reloaded between entries.
	 * The loop stops at the first failed write, and earlier entries stay saved; an empty map
	 * returns true. Example: {"a": "1"} with a already present removes the old a element and
	 * appends a new one.
	 */
	private boolean writeGlobalProperties(Map<String, String> properties) {
		checkArgumentNotNull(propertiesElement, properties);
		boolean succ = true;
		Map<String, String> configProperties = config.getProperties();
		Iterator<Entry<String, String>> propertiesIter = properties.entrySet().iterator();

		while (propertiesIter.hasNext()) {
			Entry<String, String> nextProperty = propertiesIter.next();

			if (nextProperty == null) {
				continue;
			}

			String key = nextProperty.getKey();
			String value = nextProperty.getValue();

			if (configProperties.containsKey(key)) {
				succ = writePropertyEntry(UPDATE_ACTION, key, value);
			} else {
				succ = writePropertyEntry(CREATE_ACTION, key, value);
			}

			if (!succ) {
				break;
			}
		}

		return succ;
	}

	/**
	 * Each call parses and saves iserver-system.xml by itself, so n properties cost n
	 * parse-and-save cycles. A property is a child element named after its key, so a key must be a
	 * legal XML element name; DOM createElement rejects other names with DOMException.
	 */
	private boolean writePropertyEntry(String actionName, String key, Object value) {
		boolean result = false;
		File systemConfigFile = systemConfigFile();
		Document doc = parseDocument(systemConfigFile);

		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement(serverElement);
			doc.appendChild(node);
		}

		Node propertiesNode = XMLTool.getChildNode(node, propertiesElement);
		if (propertiesNode == null) {
			propertiesNode = doc.createElement(propertiesElement);
			node.appendChild(propertiesNode);
		}

		if (actionName.equals(CREATE_ACTION) || actionName.equals(UPDATE_ACTION)) {
			// Receives the root node; writePropertyNode looks the properties container up again
			// from there.
			result = writePropertyNode(actionName, doc, key, value, node);
		} else if (actionName.equals(DELETE_ACTION)) {
			Node propertyNode = XMLTool.getChildNode(propertiesNode, key);

			if (propertyNode == null) {
				int i = 0;
			}

			result = propertiesNode.removeChild(propertyNode) != null;
		}

		if (result) {
			return saveDocument(doc, systemConfigFile);
		}

		return result;
	}

	/**
	 * Rebuilds newNode's element tree inside doc with createElement and copies attributes by name.
	 * An element with element children keeps only those children, so its other text is dropped; a
	 * leaf element receives its full text. Example: <p a="1">hi<b>x</b></p> becomes <p
	 * a="1"><b>x</b></p>. A non-element node passed in is ignored.
	 */
	private void copyNode(Document doc, Node parentNode, Node newNode) {
		if (newNode.getNodeType() != Node.ELEMENT_NODE) {
			return;
		}

		Node node = doc.createElement(newNode.getNodeName());
		String nodeValue = newNode.getNodeValue();
		if (nodeValue != null) {
			node.setNodeValue(nodeValue);
		}

		parentNode.appendChild(node);
		NamedNodeMap attributes = newNode.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Node attribute = attributes.item(i);
			Attr newAttribute = doc.createAttribute(attribute.getNodeName());
			newAttribute.setNodeValue(attribute.getNodeValue());
			node.getAttributes().setNamedItem(newAttribute);
		}

		NodeList nodes = newNode.getChildNodes();
		boolean hasElementNode = false;
		for (int i = 0; i < nodes.getLength(); i++) {
			Node childNode = nodes.item(i);

			if (childNode.getNodeType() == Node.ELEMENT_NODE) {
				hasElementNode = true;
				copyNode(doc, node, childNode);
			}
		}

		if (!hasElementNode) {
			node.setTextContent(newNode.getTextContent());
		}
	}

	/**
	 * Walks down from the document element, reusing the child that getChildNode returns for each
	 * name and creating the ones that are missing; an empty path returns the document element.
	 */
	private Node getOrCreatePath(Document doc, String... paths) {
		Node parentNode = doc.getDocumentElement();

		for (int i = 0; i < paths.length; i++) {
			Node node = XMLTool.getChildNode(parentNode, paths[i]);
			if (node == null) {
				node = doc.createElement(paths[i]);
				parentNode.appendChild(node);
			}

			parentNode = node;
		}

		return parentNode;
	}

	/**
	 * Null text removes the element at the path together with its subtree. Otherwise the path is
	 * created as needed and the text replaces the element's content.
	 */
	private void setNodeText(String text, Document doc, String... path) {
		Node node = XMLTool.getNode(doc, path);

		if (text == null) {
			if (node != null) {
				node.getParentNode().removeChild(node);
			}
		} else {
			if (node == null) {
				node = XMLTool.createNodes(doc, path);
			}

			node.setTextContent(text);
		}
	}

	/**
	 * The target file is the one that holds the instance's component, else the one that holds its
	 * component set. For component and component-set lookups findSettingFile always returns a
	 * file, so the set name is consulted only when componentName is null. The not-found branch
	 * runs only when both names are null.
	 */
	private boolean writeInstanceInfo(String actionName, String id, InstanceInfo instanceInfo) {

		File configFile = null;
		if (instanceInfo.componentName != null) {
			configFile = findSettingFile(ComponentSetting.class, instanceInfo.componentName);
		}

		if (configFile == null && instanceInfo.componentSetName != null) {
			configFile = findSettingFile(ComponentSettingSet.class, instanceInfo.componentSetName);
		}

		if (configFile == null) {
			logger.info(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINSTANCEINFOCONFIGDOCUMEN_INSTANCE_SC_OR_SCSET_NOT_EXIST, id));
			return false;
		}

		Document doc = parseDocument(configFile);
		Node applicationNode = doc.getDocumentElement();

		Node parentNode = null;
		// The root either is the application element (compared ignoring case) or gets an
		// application child, created when missing; instances goes beneath it.
		if (applicationElement.equalsIgnoreCase(applicationNode.getNodeName())) {
			parentNode = applicationNode;
		} else {
			parentNode = XMLTool.getChildNode(applicationNode, applicationElement);
			if (parentNode == null) {
				parentNode = doc.createElement(applicationElement);
				applicationNode.appendChild(parentNode);
			}
		}

		Node instancesNode = XMLTool.getChildNode(parentNode, instancesElement);
		if (instancesNode == null) {
			instancesNode = doc.createElement(instancesElement);
			parentNode.appendChild(instancesNode);
		}

		boolean result = false;

		if (actionName.equals(CREATE_ACTION) || actionName.equals(UPDATE_ACTION)) {
			result = writeInstanceNode(actionName, doc, instancesNode, id, instanceInfo);
		} else {
			return false;
		}

		if (result) {
			return saveDocument(doc, configFile);
		}

		return result;
	}

	/**
	 * Listeners are notified after every save that did not throw, even one that returned false.
	 * This happens before the callers run reloadConfig, so listeners receive the config object
	 * before it is reloaded. IOException and DocumentException are logged at debug level and
	 * reported as false.
	 */
	private boolean saveDocument(Document doc, File configFile) {
		try {
			boolean result = XMLTool.saveWithPrettyPrint(doc, configFile);
			notifyListeners();
			return result;
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		} catch (DocumentException e) {
			logger.debug(e.getMessage(), e);
		}

		return false;
	}

	/**
	 * Reuses the id only when both the id and md5 attributes are present and the md5 matches;
	 * otherwise generateServerId replaces both.
	 */
	private String getOrCreateServerId(Element server) {
		String id = XMLTool.getAttribute(server, "id");
		String md5 = XMLTool.getAttribute(server, "md5");

		if (id != null && md5 != null && isDigestMatch(id, md5)) {
			return id;
		}

		return generateServerId(server);
	}

	/**
	 * An md5 that does not parse yields null and counts as a mismatch; arrays of different length
	 * never compare equal in MessageDigest.isEqual.
	 */
	private boolean isDigestMatch(String id, String md5) {
		byte[] digest = computeDigest(id);
		byte[] digest2 = parseDigest(md5);

		return digest2 != null && MessageDigest.isEqual(digest, digest2);
	}

	/**
	 * Reads the format that digestToString writes: comma-separated signed decimal bytes. Example:
	 * "1,-2,127" gives {1,-2,127}, while "128" or an empty string fails parseByte and yields null.
	 */
	private byte[] parseDigest(String md5) {
		String[] bytes = md5.split(",");
		byte[] digest = new byte[bytes.length];

		for (int i = 0; i < digest.length; i++) {
			try {
				digest[i] = Byte.parseByte(bytes[i]);
			} catch (NumberFormatException e) {
				return null;
			}
		}

		return digest;
	}

	// 由服务ID、配置目录和本机网卡地址计算摘要
	private byte[] computeDigest(final String id) {
		// The digest input is the id, then the directory path, then the hardware addresses in
		// their comma form. Example: id "ab", directory "conf" and one card with bytes {1,2}
		// digest the text "abconf1,2". Moving the directory or changing network cards changes the
		// digest, so the stored md5 no longer matches and a new server id is generated.
		final StringBuilder sb = new StringBuilder(id);

		sb.append(configDirectory);
		Enumeration<NetworkInterface> enumeration = null;

		try {
			enumeration = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			logger.debug("NetworkInterface.getNetworkInterfaces() exception.", e);
		}

		if (enumeration != null) {
			List<String> macList = new LinkedList<String>();

			while (enumeration.hasMoreElements()) {
				NetworkInterface networkInterface = enumeration.nextElement();

				try {
					// Interfaces that report no hardware address, or fail while reporting one, are
					// left out of the digest.
					byte[] hardwareAddress = networkInterface.getHardwareAddress();
					if (hardwareAddress != null) {
						macList.add(digestToString(hardwareAddress));
					}
				} catch (SocketException e) {
					logger.debug("getHandwareAddress exception:" + networkInterface.getDisplayName() + ".", e);
				} catch (RuntimeException e) {
					logger.debug("getHandwareAddress exception:" + networkInterface.getDisplayName() + ".", e);
				}
			}

			// Sorting makes the digest independent of the order in which interfaces are
			// enumerated.
			Collections.sort(macList);
			IterableUtil.iterate(macList, new IterableUtil.Visitor<String>() {
				@Override
				public boolean visit(String item) {
					sb.append(item);
					return false;
				}
			});
		}

		MessageDigest digest = null;

		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Ignore this exception case, because the default algorithm "MD5"
			// always exists.
			return id.getBytes(Charset.forName("utf-8"));
		}

		String digestString = sb.toString();
		byte[] result = digest.digest(digestString.getBytes(Charset.forName("utf-8")));
		logger.debug("digest:" + digestString + ";result:" + digestToString(result));
		return result;
	}

	/**
	 * Joins signed decimal bytes with commas; {-1,16} becomes "-1,16" and an empty array "". It
	 * formats both hardware addresses and the stored md5.
	 */
	private String digestToString(byte[] macAddresses) {
		StringBuilder builder = new StringBuilder();

		if (macAddresses.length > 0) {
			builder.append(macAddresses[0]);
		}

		for (int i = 1; i < macAddresses.length; i++) {
			builder.append(',').append(macAddresses[i]);
		}

		return builder.toString();
	}

	/**
	 * Removes any child elements named id or md5, while setAttribute overwrites the attributes of
	 * the same names. The new id is a random UUID without dashes, and its md5 is the digest for
	 * this directory and machine.
	 */
	private String generateServerId(Element server) {
		String[] mayRemoves = new String[] { "id", "md5" };

		for (String childName : mayRemoves) {
			Node child = XMLTool.getChildNode(server, childName);
			if (child != null) {
				server.removeChild(child);
			}
		}

		String id = UUID.randomUUID().toString().replace("-", "");
		String md5 = digestToString(computeDigest(id));
		server.setAttribute("id", id);
		server.setAttribute("md5", md5);
		return id;
	}

	/**
	 * Old entries are removed before the new ones are written, so the given list replaces the
	 * stored one rather than merging with it.
	 */
	private boolean updateTypeDefinitions(Document doc, String parentElement, String element, List<TypeDefinition> typeDefinitions) {
		boolean succ = true;
		succ = removeTypeNodes(doc, parentElement, element);

		if (!succ) {
			return false;
		}

		succ = writeTypeDefinitions(doc, parentElement, typeDefinitions);

		if (!succ) {
			return false;
		}

		return true;
	}

	/**
	 * Requires a management element; the list container is created when missing, and every child
	 * with the item name is removed.
	 */
	private boolean removeTypeNodes(Document doc, String parentNodeName, String nodeName) {
		Element root = doc.getDocumentElement();
		Node managementNode = XMLTool.getChildNode(root, "management");

		if (managementNode == null) {
			return false;
		}

		Node parentNode = XMLTool.getChildNode(managementNode, parentNodeName);
		if (parentNode == null) {
			parentNode = doc.createElement(parentNodeName);
			managementNode.appendChild(parentNode);
		}

		if (parentNode == null) {
			return false;
		}

		Node[] oldTypeNodes = XMLTool.getChildNodes(parentNode, nodeName);
		if (oldTypeNodes == null) {
			return true;
		}

		for (Node oldTypeNode : oldTypeNodes) {
			if (oldTypeNode != null) {
				parentNode.removeChild(oldTypeNode);
			}
		}

		return true;
	}

	/**
	 * A null list returns false after the old entries were already removed in memory, which makes
	 * updateMetaInfo return without saving. The child element name follows the container name,
	 * ignoring case; each child gets alias and configClass attributes with the type as its text.
	 */
	private boolean writeTypeDefinitions(Document doc, String parentElement, List<TypeDefinition> typeDefinitions) {
		Element system = doc.getDocumentElement();
		Node managementNode = XMLTool.getChildNode(system, "management");

		if (managementNode == null) {
			return false;
		}

		Node typesNode = XMLTool.getChildNode(managementNode, parentElement);
		if (typesNode == null) {
			typesNode = doc.createElement(parentElement);
			managementNode.appendChild(typesNode);
		}

		if (typeDefinitions == null) {
			return false;
		}

		for (int i = 0; i < typeDefinitions.size(); i++) {
			Element newNode = null;
			if (typesNode.getNodeName().equalsIgnoreCase("component-types")) {
				newNode = doc.createElement("component-type");
			} else if (typesNode.getNodeName().equalsIgnoreCase("provider-types")) {
				newNode = doc.createElement("provider-type");
			} else if (typesNode.getNodeName().equalsIgnoreCase("interface-types")) {
				newNode = doc.createElement("interface-type");
			}

			String type = typeDefinitions.get(i).type;
			String alias = "alias";
			String configClass = "configClass";
			String nodeAlias = typeDefinitions.get(i).alias;
			String nodeConfigType = typeDefinitions.get(i).configType;

			if (newNode != null) {
				newNode.setAttribute(alias, nodeAlias);
				newNode.setAttribute(configClass, nodeConfigType);
				newNode.setTextContent(type);
				typesNode.appendChild(newNode);
			}
		}

		return true;
	}

	/**
	 * Delegates to Preconditions.ensureNotNull with a localized message that names the argument.
	 */
	private void checkArgumentNotNull(String argument, Object value) {
		Preconditions.ensureNotNull(value, resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_REMOVEINTERFACESETTING_ARGUMENT_NULL, argument));
	}

	/**
	 * Ensures that application, providerSets and componentSets exist before acting, because set
	 * creation appends into those containers; they reach disk only when the action succeeds.
	 * Deletion removes the first child of the class's element kind whose name attribute equals
	 * name; an unknown class leaves result false.
	 */
	private boolean writeSetting(String actionName, @SuppressWarnings("rawtypes") Class clazz, String name, Object setting) {
		boolean result = false;
		File configFile = findSettingFile(clazz, name);
		Document doc = parseDocument(configFile);
		Node applicationNode = doc.getDocumentElement();

		Node parentNode = null;
		if (applicationElement.equalsIgnoreCase(applicationNode.getNodeName())) {
			parentNode = applicationNode;
		} else {
			parentNode = XMLTool.getChildNode(applicationNode, applicationElement);
			if (parentNode == null) {
				parentNode = doc.createElement(applicationElement);
				applicationNode.appendChild(parentNode);
			}
		}

		Node providerSetsNode = XMLTool.getChildNode(parentNode, providerSetsElement);
		if (providerSetsNode == null) {
			providerSetsNode = doc.createElement(providerSetsElement);
			parentNode.appendChild(providerSetsNode);
		}

		Node componentSetsNode = XMLTool.getChildNode(parentNode, componentSetsElement);
		if (componentSetsNode == null) {
			componentSetsNode = doc.createElement(componentSetsElement);
			parentNode.appendChild(componentSetsNode);
		}

		if (actionName.equals(CREATE_ACTION) || actionName.equals(UPDATE_ACTION)) {
			result = writeSettingByClass(actionName, doc, clazz, name, setting, parentNode);
		} else if (actionName.equals(DELETE_ACTION)) {
			if (clazz.equals(ProviderSettingSet.class)) {
				result = removeChildByName(providerSetsNode, providerSetElement, name);
			} else if (clazz.equals(ProviderSetting.class)) {
				result = removeChildByName(XMLTool.getChildNode(parentNode, providersElement), providerElement, name);
			} else if (clazz.equals(ComponentSettingSet.class)) {
				result = removeChildByName(componentSetsNode, componentSetElement, name);
			} else if (clazz.equals(ComponentSetting.class)) {
				result = removeChildByName(XMLTool.getChildNode(parentNode, componentsElement), componentElement, name);
			} else if (clazz.equals(InterfaceSetting.class)) {
				result = removeChildByName(XMLTool.getChildNode(parentNode, interfacesElement), interfaceElement, name);
			} else if (clazz.equals(InstanceInfo.class)) {
				// A missing instances container is created so the removal has a parent; a
				// container created here has no children, so the removal then returns false.
				Node instances = XMLTool.getChildNode(parentNode, instancesElement);
				if (instances == null) {
					parentNode.appendChild(doc.createElement(instancesElement));
				}
				result = removeChildByName(XMLTool.getChildNode(parentNode, instancesElement), instanceElement, name);
			}
		}

		if (result) {
			return saveDocument(doc, configFile);
		}
		return result;
	}

	/**
	 * Only the five setting classes are dispatched; InstanceInfo creates and updates go through
	 * writeInstanceInfo instead, so for that class this returns false.
	 */
	private boolean writeSettingByClass(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) {
		boolean result = false;
		if (clazz.equals(ComponentSettingSet.class)) {
			result = writeComponentSettingSet(actionName, doc, clazz, name, setting, parentNode);
		} else if (clazz.equals(ComponentSetting.class)) {
			result = writeComponentSetting(actionName, doc, clazz, name, setting, parentNode);
		} else if (clazz.equals(ProviderSettingSet.class)) {
			result = writeProviderSettingSet(actionName, doc, clazz, name, setting, parentNode);
		} else if (clazz.equals(ProviderSetting.class)) {
			result = writeProviderSetting(actionName, doc, clazz, name, setting, parentNode);
		} else if (clazz.equals(InterfaceSetting.class)) {
			result = writeInterfaceSetting(actionName, doc, clazz, name, setting, parentNode);

		}
		return result;
	}

	/**
	 * Create on an existing key and update on a missing key both throw ItemExistsException. An
	 * update removes the old element and appends a new one, so the property moves to the end of
	 * properties. The value is cast to String.
	 */
	private boolean writePropertyNode(String actionName, Document doc, String key, Object value, Node parentNode) {
		Node propertiesNode = XMLTool.getChildNode(parentNode, propertiesElement);
		Node propertyNode = XMLTool.getChildNode(propertiesNode, key);

		if (actionName.equals(CREATE_ACTION)) {
			if (propertyNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(PROPERTY_EXIST_MESSAGE, key));
			}
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (propertyNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEMAPENTITY_PROPERTY_NOTFOUND, key));
			}

			propertiesNode.removeChild(propertyNode);
		}

		propertyNode = doc.createElement(key);
		Node text = doc.createTextNode((String) value);
		propertyNode.appendChild(text);
		propertiesNode.appendChild(propertyNode);
		return true;
	}

	/**
	 * A missing interfaces container is built detached, filled, and appended to parentNode only
	 * after the setting is written, so an exception leaves the document without it. Updates
	 * rewrite the found interface element in place.
	 */
	private boolean writeInterfaceSetting(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) throws DOMException,
	        ItemExistsException, ItemNotFoundException {
		Node interfacesNode = XMLTool.getChildNode(parentNode, interfacesElement);
		boolean isExist = true;
		if (interfacesNode == null) {
			interfacesNode = doc.createElement(interfacesElement);
			isExist = false;
		}

		Node interfaceNode = findSettingNode(parentNode, clazz, name);

		if (actionName.equals(CREATE_ACTION)) {
			if (interfaceNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINTERFACESETTING_INTERFACESETTING_NOTFOUND, name));
			}

			interfaceNode = interfacesNode.appendChild(doc.createElement(interfaceElement));
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (interfaceNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEINTERFACESETTING_INTERFACESETTING_NOTFOUND, name));
			}
		}
		new InterfaceSettingWriter().write(interfaceNode, (InterfaceSetting) setting);

		if (!isExist) {
			parentNode.appendChild(interfacesNode);
		}
		return true;
	}

	/**
	 * The existing instance is found by instanceInfo.name under the parent of instancesNode; id is
	 * used only in the exception messages.
	 */
	private boolean writeInstanceNode(String actionName, Document doc, Node instancesNode, String id, InstanceInfo instanceInfo) throws DOMException,
	        ItemExistsException, ItemNotFoundException {
		Node instanceNode = null;
		instanceNode = findSettingNode(instancesNode.getParentNode(), InstanceInfo.class, instanceInfo.name);

		if (actionName.equals(CREATE_ACTION)) {
			if (instanceNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_EXIST, id));
			}

			instanceNode = instancesNode.appendChild(doc.createElement(instanceElement));
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (instanceNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEORCREATINSTANCEINFO_INSTANCE_NOT_EXIST, id));
			}
		}
		new InstanceInfoWriter().write(instanceNode, instanceInfo);
		return true;
	}

	/**
	 * Same shape as writeInterfaceSetting: a missing providers container is appended only after
	 * the provider element has been written.
	 */
	private boolean writeProviderSetting(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) throws DOMException,
	        ItemExistsException, ItemNotFoundException {
		boolean isExist = true;
		Node providersNode = XMLTool.getChildNode(parentNode, providersElement);

		if (providersNode == null) {
			providersNode = doc.createElement(providersElement);
			isExist = false;
		}

		Node providerNode = findSettingNode(parentNode, clazz, name);

		if (actionName.equals(CREATE_ACTION)) {
			if (providerNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_EXIST, name));
			}

			providerNode = providersNode.appendChild(doc.createElement(providerElement));
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (providerNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTING_PROVIDERSETTING_NOTFOUND, name));
			}
		}
		new ProviderSettingWriter().write(providerNode, (ProviderSetting) setting);

		if (!isExist) {
			parentNode.appendChild(providersNode);
		}

		return true;
	}

	/**
	 * Creation appends into providerSets, which writeSetting has already ensured exists.
	 */
	private boolean writeProviderSettingSet(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) throws ItemExistsException,
	        DOMException, ItemNotFoundException {
		Node providerSettingSetNode = findSettingNode(parentNode, clazz, name);

		if (actionName.equals(CREATE_ACTION)) {
			if (providerSettingSetNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_EXIST, name));
			}
			Node providerSetsNode = XMLTool.getChildNode(parentNode, providerSetsElement);
			providerSettingSetNode = doc.createElement(providerSetElement);
			providerSetsNode.appendChild(providerSettingSetNode);
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (providerSettingSetNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATEPROVIDERSETTINGSET_PROVIDERSETTINGSET_NOTFOUND, name));
			}
		}
		new ProviderSettingSetWriter().write(providerSettingSetNode, (ProviderSettingSet) setting);
		return true;
	}

	private boolean writeComponentSetting(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) throws DOMException,
	        ItemExistsException, ItemNotFoundException {
		Node componentsNode = XMLTool.getChildNode(parentNode, componentsElement);
		boolean isExist = true;

		if (componentsNode == null) {
			componentsNode = doc.createElement(componentsElement);
			isExist = false;
		}

		Node componentNode = null;

		componentNode = findSettingNode(parentNode, clazz, name);

		if (actionName.equals(CREATE_ACTION)) {
			if (componentNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_EXIST, name));
			}

			componentNode = componentsNode.appendChild(doc.createElement(componentElement));
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (componentNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTING_COMPONENTSETTING_NOTFOUND, name));
			}
		}
		new ComponentSettingWriter().write(componentNode, (ComponentSetting) setting);

		if (!isExist) {
			parentNode.appendChild(componentsNode);
		}
		return true;
	}

	/**
	 * A new set is written while still detached and then appended to componentSets. Appending
	 * componentSets again to parentNode moves that existing child to the end of parentNode, as DOM
	 * appendChild does for a node already in the tree.
	 */
	private boolean writeComponentSettingSet(String actionName, Document doc, Class clazz, String name, Object setting, Node parentNode) throws ItemExistsException,
	        DOMException, ItemNotFoundException {
		Node componentSettingSetNode = findSettingNode(parentNode, clazz, name);

		if (actionName.equals(CREATE_ACTION)) {
			if (componentSettingSetNode != null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_EXIST, name));
			}
			componentSettingSetNode = doc.createElement(componentSetElement);
		} else if (actionName.equals(UPDATE_ACTION)) {
			if (componentSettingSetNode == null) {
				throw new ItemExistsException(resourceManager.getMessage(ServerConfigResource.CONFIGWRITER_UPDATECOMPONENTSETTINGSET_COMPONENTSETTINGSET_NOTFOUND, name));
			}
		}
		new ComponentSettingSetWriter().write(componentSettingSetNode, (ComponentSettingSet) setting);

		if (actionName.equals(CREATE_ACTION)) {
			Node componentSetsNode = XMLTool.getChildNode(parentNode, componentSetsElement);
			componentSetsNode.appendChild(componentSettingSetNode);
			parentNode.appendChild(componentSetsNode);
		}

		return true;
	}

	/**
	 * Returns null for a null or childless node, a missing container, or a class it does not
	 * handle. Otherwise it returns the container child of the class's element name whose name
	 * attribute equals name, as XMLTool.getChildNode finds it.
	 */
	private Node findSettingNode(Node node, Class clazz, String name) {
		Node result = null;
		if (node != null && node.hasChildNodes()) {
			if (clazz.equals(ComponentSettingSet.class)) {
				Node componentSetsNode = XMLTool.getChildNode(node, componentSetsElement);
				if (componentSetsNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(componentSetsNode, componentSetElement, nameAttribute, name);
			} else if (clazz.equals(ProviderSettingSet.class)) {
				Node providerSetsNode = XMLTool.getChildNode(node, providerSetsElement);
				if (providerSetsNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(providerSetsNode, providerSetElement, nameAttribute, name);
			} else if (clazz.equals(ProviderSetting.class)) {
				Node providersNode = XMLTool.getChildNode(node, providersElement);
				if (providersNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(providersNode, providerElement, nameAttribute, name);
			} else if (clazz.equals(InterfaceSetting.class)) {
				Node interfacesNode = XMLTool.getChildNode(node, interfacesElement);
				if (interfacesNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(interfacesNode, interfaceElement, nameAttribute, name);
			} else if (clazz.equals(ComponentSetting.class)) {
				Node componentsNode = XMLTool.getChildNode(node, componentsElement);
				if (componentsNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(componentsNode, componentElement, nameAttribute, name);
			} else if (clazz.equals(InstanceInfo.class)) {
				Node instancesNode = XMLTool.getChildNode(node, instancesElement);
				if (instancesNode == null) {
					return null;
				}
				result = XMLTool.getChildNode(instancesNode, instanceElement, nameAttribute, name);
			}
			return result;
		}

		return null;
	}

	// 查找一个Setting应该存贮到那个文件，如果找不到的话说明是一个新的，则根据设定放入到对应分类的一个文件中
	private File findSettingFile(@SuppressWarnings("rawtypes") Class clazz, String name) {
		// This local Document named config hides the config field within the method.
		Document config = null;

		// 先搜索已经存在的文件, 如果是已经在文件中有了的元素，那么就直接在原来的地方添加 / 修改到原文件中
		File configDirectory = new File(this.configDirectory);
		// Service files are parsed one by one until one holds the setting, so a lookup costs one
		// parse per file searched.
		for (File file : serviceFilesFinder.listServiceFiles(configDirectory)) {
			config = parseDocument(file);
			Node parentNode = XMLTool.getChildNode(config, applicationElement);
			Node node = findSettingNode(parentNode, clazz, name);

			if (node != null) {
				return file;
			}
		}

		// 没有找到的元素那么就使用对应分类的文件，不存在时新建
		if (clazz.equals(InterfaceSetting.class)) {
			File interfacefile = serviceFilesFinder.getInterfaceFile(new File(this.configDirectory));

			if (!interfacefile.exists()) {
				// A new file starts with an empty application root and is written through
				// saveDocument, which also notifies listeners.
				saveDocument(XMLTool.newDocument("<" + applicationElement + "></" + applicationElement + ">"), interfacefile);
			}
			return interfacefile;
		} else {
			File file = new File(this.configDirectory, servicesFileName);

			if (!file.exists()) {
				saveDocument(XMLTool.newDocument("<" + applicationElement + "></" + applicationElement + ">"), file);
			}
			return file;
		}
	}

	/**
	 * Fixed file names, resolved against configDirectory on each call.
	 */
	private File systemConfigFile() {
		return new File(this.configDirectory, "iserver-system.xml");
	}

	private File iportalConfigFile() {
		return new File(this.configDirectory, "iportal.xml");
	}

	private File iportalMonitorConfigFile() {
		return new File(this.configDirectory, "iportal-monitor.xml");
	}

	/**
	 * No existence check here; only the monitor file has a fallback, through
	 * parseOrCreateMonitorDocument.
	 */
	private Document parseDocument(File file) {
		return XMLTool.parse(file);
	}

	/**
	 * Matches the name attribute exactly and case-sensitively, removes the first match and stops;
	 * a null parent or no such children gives false.
	 */
	private boolean removeChildByName(Node parentNode, String childName, String name) {
		boolean result = false;

		if (parentNode == null) {
			return false;
		}

		Node[] childNodes = XMLTool.getChildNodes(parentNode, childName);
		if (childNodes == null) {
			return false;
		}

		for (Node childNode : childNodes) {
			if (childNode != null) {
				String childNameAttri = XMLTool.getAttribute(childNode, nameAttribute);
				if (childNameAttri != null && childNameAttri.equals(name)) {
					parentNode.removeChild(childNode);
					result = true;
					break;
				}
			}
		}

		return result;
	}

	/**
	 * Example: providers "a,b,c" with b removed becomes "a,,c" after replaceItem and "a,c" after
	 * the double-comma replace; removing a gives ",b,c", then "b,c". Each changed component is
	 * saved through updateComponentSetting, which also reloads config.
	 */
	private void removeProviderFromComponents(String name) {
		List<ComponentSetting> list = config.listComponentSettings();
		for (ComponentSetting componentSetting : list) {
			if (componentSetting.providers.contains(name)) {
				String providers = replaceItem(componentSetting.providers.split(","), name, "");
				if (providers.startsWith(",")) {
					providers = providers.substring(1);
				}
				if (providers.endsWith(",")) {
					providers = providers.substring(0, providers.length() - 1);
				}
				if (providers.contains(",,")) {
					providers = providers.replace(",,", ",");
				}
				componentSetting.providers = providers;
				updateComponentSetting(componentSetting.name, componentSetting);
			}
		}
	}

	/**
	 * Whole-item membership test that ignores case; a null array or value gives false.
	 */
	private boolean containsIgnoreCase(String[] items, String value) {
		if (items == null || value == null) {
			return false;
		}

		for (int i = 0; i < items.length; i++) {
			if (value.equalsIgnoreCase(items[i])) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Replaces each item equal to itemValue, ignoring case, by writing into the caller's array,
	 * then joins the items with commas and deletes the trailing comma. Any null argument yields
	 * null. Example: {"A","b"} with "a" replaced by "c" gives "c,b".
	 */
	private String replaceItem(String[] items, String itemValue, String repairItemValue) {

		if (items == null || itemValue == null || repairItemValue == null) {
			return null;
		}

		StringBuffer repairItems = new StringBuffer();

		for (int i = 0; i < items.length; i++) {
			if (itemValue.equalsIgnoreCase(items[i])) {
				items[i] = repairItemValue;
			}
			repairItems.append(items[i]).append(",");
		}

		repairItems.delete(repairItems.lastIndexOf(","), repairItems.length());

		return repairItems.toString();
	}

	/**
	 * Applies the same removal and comma trimming as removeProviderFromComponents to
	 * interfaceNames, first of component settings and then of component sets.
	 */
	private void removeInterfaceFromSettings(String name) {
		List<ComponentSetting> list = config.listComponentSettings();
		for (ComponentSetting componentSetting : list) {
			if (componentSetting.interfaceNames.contains(name)) {
				String interfaces = replaceItem(componentSetting.interfaceNames.split(","), name, "");
				if (interfaces.startsWith(",")) {
					interfaces = interfaces.substring(1);
				}
				if (interfaces.endsWith(",")) {
					interfaces = interfaces.substring(0, interfaces.length() - 1);
				}
				if (interfaces.contains(",,")) {
					interfaces = interfaces.replace(",,", ",");
				}

				componentSetting.interfaceNames = interfaces;
				updateComponentSetting(componentSetting.name, componentSetting);
			}
		}

		List<ComponentSettingSet> componentSettingSetList = config.listComponentSettingSets();

		for (ComponentSettingSet componentSettingSet : componentSettingSetList) {
			if (componentSettingSet.interfaceNames.contains(name)) {
				String interfaces = replaceItem(componentSettingSet.interfaceNames.split(","), name, "");
				if (interfaces.startsWith(",")) {
					interfaces = interfaces.substring(1);
				}
				if (interfaces.endsWith(",")) {
					interfaces = interfaces.substring(0, interfaces.length() - 1);
				}
				if (interfaces.contains(",,")) {
					interfaces = interfaces.replace(",,", ",");
				}

				componentSettingSet.interfaceNames = interfaces;
				updateComponentSettingSet(componentSettingSet.name, componentSettingSet);
			}
		}
	}

	/**
	 * Each non-null listener receives the same config object.
	 */
	private void notifyListeners() {
		if (listeners.size() == 0) {
			return;
		}

		for (ConfigListener listener : listeners) {
			if (listener == null) {
				continue;
			}

			listener.handleChange(config);
		}
	}

	@Override
	public void addListener(ConfigListener listener) {
		if (listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Writes the enabled and started flags, creating the performanceStatistics path as needed;
	 * save and reload results are ignored.
	 */
	@Override
	public void updatePerformanceStatisticsSetting(PerformanceStatisticsSetting performanceStatistics) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			setNodeText(String.valueOf(performanceStatistics.enabled), doc, serverElement, "performanceStatistics", enabledElement);
			setNodeText(String.valueOf(performanceStatistics.started), doc, serverElement, "performanceStatistics", "started");

			saveDocument(doc, systemConfigFile);

			reloadConfig();
		} finally {
			lock.unlock();
		}

	}

	@Override
	public boolean updateRelayServiceSetting(RelayServiceSetting relayServiceSetting) {
		lock.lock();

		try {
			// The existing relayService child is replaced by a freshly serialized one, appended as
			// the last child of the document element.
			String elementNodeName = "relayService";
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node relayServiceNode = XMLTool.getChildNode(doc.getDocumentElement(), elementNodeName);
			if (relayServiceNode != null) {
				doc.getDocumentElement().removeChild(relayServiceNode);
			}

			Node newNode = doc.adoptNode(XMLTransformUtils.toNode(relayServiceSetting, new String[] { elementNodeName }, new Class<?>[] { RelayServiceSetting.class }));

			doc.getDocumentElement().appendChild(newNode);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}

	}

	@Override
	public boolean updateSparkServerSetting(SparkServerSetting sparkServerSetting) {
		lock.lock();

		try {
			// Same replace-and-append cycle for the sparkServer element.
			String elementNodeName = "sparkServer";
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node sparkServerNode = XMLTool.getChildNode(doc.getDocumentElement(), elementNodeName);
			if (sparkServerNode != null) {
				doc.getDocumentElement().removeChild(sparkServerNode);
			}

			Node newNode = doc.adoptNode(XMLTransformUtils.toNode(sparkServerSetting, new String[] { elementNodeName }, new Class<?>[] { SparkServerSetting.class }));

			doc.getDocumentElement().appendChild(newNode);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updatePrcessingServerSetting(DistributeAnalysisSetting setting) {
		lock.lock();

		try {
			// Same replace-and-append cycle, with the setting stored under processingServer.
			String elementNodeName = "processingServer";
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node processingServerNode = XMLTool.getChildNode(doc.getDocumentElement(), elementNodeName);
			if (processingServerNode != null) {
				doc.getDocumentElement().removeChild(processingServerNode);
			}

			Node newNode = doc.adoptNode(XMLTransformUtils.toNode(setting, new String[] { elementNodeName }, new Class<?>[] { DistributeAnalysisSetting.class }));

			doc.getDocumentElement().appendChild(newNode);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateMonitorReceiverConfig(MonitorReceiverConfig receiverConfig) {
		lock.lock();

		try {
			// The monitor file may not exist yet; a new document gets a monitor root, and any
			// existing receiver element is replaced.
			File systemConfigFile = iportalMonitorConfigFile();
			Document doc = parseOrCreateMonitorDocument(systemConfigFile);
			Element rootElement = doc.getDocumentElement();

			if (rootElement == null) {
				rootElement = doc.createElement("monitor");
				doc.appendChild(rootElement);
			}

			Node receiverNode = XMLTool.getChildNode(rootElement, "receiver");

			if (receiverNode != null) {
				rootElement.removeChild(receiverNode);
			}

			rootElement.appendChild(doc.adoptNode(XMLTransformUtils.toNode(receiverConfig, new String[] { "receiver" }, new Class<?>[] { MonitorReceiverConfig.class })));

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}

	}

	@Override
	public boolean updateMonitorSender(MonitorSenderConfig senderConfig) {
		lock.lock();

		try {
			// Both the config and its queue must be non-null; the sender element is reused across
			// calls and rewritten by MonitorSenderWriter.
			checkArgumentNotNull("senderConfig", senderConfig);
			checkArgumentNotNull("senderConfig.queue", senderConfig.queue);

			File systemConfigFile = iportalMonitorConfigFile();
			Document doc = parseOrCreateMonitorDocument(systemConfigFile);
			Element rootElement = doc.getDocumentElement();

			if (rootElement == null) {
				rootElement = doc.createElement("monitor");
				doc.appendChild(rootElement);
			}

			Node senderNode = XMLTool.getChildNode(rootElement, "sender");
			if (senderNode == null) {
				senderNode = doc.createElement("sender");
				rootElement.appendChild(senderNode);
			}

			MonitorSenderWriter writer = new MonitorSenderWriter();
			writer.write(senderNode, senderConfig);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Monitor nodes live in iportal-monitor.xml and are keyed by the text of their id child; see
	 * writeMonitorNode.
	 */
	@Override
	public boolean addMonitorNode(MonitorNodeInfo monitorNodeInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("monitorNodeInfo", monitorNodeInfo);
			return writeMonitorNode(CREATE_ACTION, monitorNodeInfo, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeMonitorNode(String nodeID) {
		lock.lock();

		try {
			checkArgumentNotNull("nodeID", nodeID);
			return writeMonitorNode(DELETE_ACTION, null, nodeID) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateMonitorNode(MonitorNodeInfo newMonitorNodeInfo) {
		lock.lock();

		try {
			checkArgumentNotNull("monitorNodeInfo", newMonitorNodeInfo);
			checkArgumentNotNull("monitorNodeInfo.id", newMonitorNodeInfo.id);
			return writeMonitorNode(UPDATE_ACTION, newMonitorNodeInfo, newMonitorNodeInfo.id) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * A missing file yields an empty in-memory document with no root; callers add the monitor
	 * root, and the file appears on disk only when saved. A parser configuration failure becomes
	 * IllegalStateException.
	 */
	private Document parseOrCreateMonitorDocument(File configFile) {
		Document doc = null;

		if (!configFile.exists()) {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			try {
				DocumentBuilder builder = factory.newDocumentBuilder();
				doc = builder.newDocument();
			} catch (ParserConfigurationException e) {
				throw new IllegalStateException("XMLConfigWriter.saveMonitorAlarmRule.createMonitorConfigDocument.faild" + e.getMessage());
			}
		} else {
			doc = parseDocument(configFile);
		}

		return doc;
	}

	/**
	 * Same id-keyed create, update and delete cycle as writeStorageSetting, applied to node
	 * elements under nodes in the monitor file.
	 */
	private boolean writeMonitorNode(String actionName, MonitorNodeInfo monitorNodeInfo, String nodeID) {
		boolean result = false;
		File configFile = iportalMonitorConfigFile();
		Document doc = parseOrCreateMonitorDocument(configFile);

		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement("monitor");
			doc.appendChild(node);
		}

		Node nodesNode = XMLTool.getChildNode(node, nodesElement);
		if (nodesNode == null) {
			nodesNode = doc.createElement(nodesElement);
			node.appendChild(nodesNode);
		}

		MonitorNodeInfoWriter writer = new MonitorNodeInfoWriter();

		if (actionName.equals(CREATE_ACTION)) {
			Element element = doc.createElement(nodeElement);
			writer.write(element, monitorNodeInfo);
			result = nodesNode.appendChild(element) != null;
		} else if (actionName.equals(UPDATE_ACTION) || actionName.equals(DELETE_ACTION)) {
			Node[] monitorNodeInfoNodes = XMLTool.getChildNodes(nodesNode, nodeElement);
			if (monitorNodeInfoNodes == null) {
				return false;
			}

			for (Node monitorNodeInfoNode : monitorNodeInfoNodes) {
				Node monitorNodeInfoIDNode = XMLTool.getChildNode(monitorNodeInfoNode, "id");

				if (monitorNodeInfoIDNode == null) {
					continue;
				}

				String monitorNodeInfoID = XMLTool.getNodeText(monitorNodeInfoIDNode);

				if (nodeID.equals(monitorNodeInfoID)) {
					if (actionName.equals(DELETE_ACTION)) {
						result = nodesNode.removeChild(monitorNodeInfoNode) != null;
					} else {
						writer.write(monitorNodeInfoNode, monitorNodeInfo);
						result = true;
					}
				}
			}
		}

		if (result) {
			return saveDocument(doc, configFile);
		}

		return result;
	}

	@Override
	public boolean updateMultiWorkerSetting(MultiWorkerSetting multiWorkerSetting) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);

			Node rootElement = getOrCreateRootElement(doc);

			// Every multiworkers child of the root is removed first, so one freshly serialized
			// element remains.
			removeMultiworkerNodes(rootElement);

			rootElement.appendChild(doc.adoptNode(XMLTransformUtils.toNode(multiWorkerSetting, new String[] { multiworkersElement }, new Class<?>[] { MultiWorkerSetting.class })));

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Writes the repository element as SystemConfigParser reads it: the provider class and name as
	 * attributes, the setting as its config child with the setting's class.
	 */
	@Override
	public boolean updateRepoConfig(RepositoryConfig repositoryConfig) {
		lock.lock();

		try {
			File systemConfigFile = systemConfigFile();
			Document doc = parseDocument(systemConfigFile);
			checkArgumentNotNull("RepositoryConfig", repositoryConfig);

			Node rootElement = getOrCreateRootElement(doc);
			// Every existing repository element under the root is removed first, so the file ends
			// with the single element built below.
			Node[] nodes = XMLTool.getChildNodes(rootElement, "repository");
			if (!ArrayUtils.isEmpty(nodes)) {
				for (Node node : nodes) {
					rootElement.removeChild(node);
				}
			}
			Element repositoryElement = doc.createElement("repository");
			// The name attribute is written only when non-null, while the class attribute is set
			// from the type in every case.
			if (repositoryConfig.name != null) {
				repositoryElement.setAttribute("name", repositoryConfig.name);
			}
			repositoryElement.setAttribute("class", repositoryConfig.type);
			if (repositoryConfig.config != null) {
				Element configElement = (Element) doc.adoptNode(XMLTransformUtils.toNode(repositoryConfig.config,
						new String[] { "config" }, new Class<?>[] { repositoryConfig.config.getClass() }));
				configElement.setAttribute("class", repositoryConfig.config.getClass().getName());
				repositoryElement.appendChild(configElement);
			}
			rootElement.appendChild(repositoryElement);

			return saveDocument(doc, systemConfigFile) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Removes every multiworkers child of the given root; an empty or null result from
	 * getChildNodes leaves it unchanged.
	 */
	private void removeMultiworkerNodes(Node rootElement) {
		Node[] nodes = XMLTool.getChildNodes(rootElement, multiworkersElement);

		if (ArrayUtils.isEmpty(nodes)) {
			return;
		}

		for (Node node : nodes) {
			rootElement.removeChild(node);
		}
	}

	/**
	 * Returns the document element, creating a server root for an empty document.
	 */
	private Node getOrCreateRootElement(Document doc) {
		Element rootElement = doc.getDocumentElement();

		if (rootElement == null) {
			rootElement = doc.createElement(serverElement);
			doc.appendChild(rootElement);
		}

		return rootElement;
	}

	@Override
	public boolean addAlarmConfig(AlarmConfig alarmConfig) {
		lock.lock();

		try {
			checkArgumentNotNull("alarmConfig", alarmConfig);

			return writeAlarmConfig(CREATE_ACTION, alarmConfig, null) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean updateAlarmConfig(AlarmConfig alarmConfig) {
		lock.lock();

		try {
			checkArgumentNotNull("alarmConfig", alarmConfig);
			checkArgumentNotNull("alarmConfig.id", alarmConfig.id);
			return writeAlarmConfig(UPDATE_ACTION, alarmConfig, alarmConfig.id) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	@Override
	public boolean removeAlarmConfig(String alarmID) {
		lock.lock();

		try {
			checkArgumentNotNull("id", alarmID);
			return writeAlarmConfig(DELETE_ACTION, null, alarmID) && reloadConfig();
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Alarm configs live under alarmConfigs in the monitor file and are keyed by the text of their
	 * id child. Create appends without checking for duplicates, while update and delete change
	 * every element that carries the id.
	 */
	private boolean writeAlarmConfig(String actionName, AlarmConfig alarmConfig, String id) {
		boolean result = false;
		File configFile = iportalMonitorConfigFile();
		Document doc = parseOrCreateMonitorDocument(configFile);

		Node node = doc.getDocumentElement();
		if (node == null) {
			node = doc.createElement("monitor");
			doc.appendChild(node);
		}

		Node alarmConfigsNode = XMLTool.getChildNode(node, "alarmConfigs");
		if (alarmConfigsNode == null) {
			alarmConfigsNode = doc.createElement("alarmConfigs");
			node.appendChild(alarmConfigsNode);
		}

		MonitorAlarmConfigWriter writer = new MonitorAlarmConfigWriter();

		if (actionName.equals(CREATE_ACTION)) {
			Element element = doc.createElement("alarmConfig");
			writer.write(element, alarmConfig);
			result = alarmConfigsNode.appendChild(element) != null;
		} else if (actionName.equals(UPDATE_ACTION) || actionName.equals(DELETE_ACTION)) {
			Node[] alarmConfigNodes = XMLTool.getChildNodes(alarmConfigsNode, "alarmConfig");
			if (alarmConfigNodes == null) {
				return false;
			}
			boolean idFound = false;
			for (Node alarmConfigNode : alarmConfigNodes) {
				Node alarmConfigIDNode = XMLTool.getChildNode(alarmConfigNode, "id");

				if (alarmConfigIDNode == null) {
					continue;
				}

				String alarmConfigID = XMLTool.getNodeText(alarmConfigIDNode);

				// idFound records that the id was seen, even if the write or removal did not succeed.
				if (id.equals(alarmConfigID)) {
					idFound = true;
					if (actionName.equals(DELETE_ACTION)) {
						result = alarmConfigsNode.removeChild(alarmConfigNode) != null;
					} else {
						writer.write(alarmConfigNode, alarmConfig);
						result = true;
					}
				}
			}
			// 系统告警配置不存在时新建
			if (!result && "SYSTEM".equals(id) && !idFound) {
				Element element = doc.createElement("alarmConfig");
				writer.write(element, alarmConfig);
				result = alarmConfigsNode.appendChild(element) != null;
			}
		}

		if (result) {
			return saveDocument(doc, configFile);
		}

		return result;
	}
}
