/*
 * Migrates a legacy single-file setup into the split layout: config/services.xml is spread over
 * iserver-system.xml, iserver-services-interfaces.xml and iserver-services.xml, and
 * config/log4j.properties becomes iserver-log4j.properties. adapte runs the services merge first
 * and the log copy second. Both steps rename their legacy source file to a _deprecated name when
 * they finish, so a later run finds nothing and returns early. The services merge sets the
 * servicesFile field and fills fileNames through recordFileNames. The merge helpers read both for
 * logging, so those fields must be set before the helpers run. Target files are backed up before
 * they are edited, and all XML work goes through org.w3c.dom with deep node imports.
 */
package com.torrerio.server.config.singlefile;

import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.resource.ServerConfigResource;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.PropertyConfigurator;
import org.dom4j.DocumentException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 一个配置文件的适配类。<br>
 * <p>
 * 升级时，把原来的services.xml中的信息分别放到iserver-system.xml,iserver-services-interfaces.xml,
 * iserver-services.xml文件中。
 * <p>
 * 升级时，把原来log4j.properties内容复制到新的iserver-log4j.properties。
 * <p>
 */
public class SingleFileConfigAdapter {

	/**
	 * Shared by every instance; it supplies both the localized log text and the message of the
	 * InvalidConfigException thrown by saveDocument.
	 */
	private static ResourceManager messages = new ResourceManager("resource.serverConfig");

	/**
	 * The resource manager is handed to the logger, so the logger and the explicit getMessage
	 * calls read from the same bundle.
	 */
	private LocLogger logger = LogUtil.getLocLogger(this.getClass(), messages);

	private static final String servicesConfigPath = "config/services.xml"; // 旧的配置文件路径
	private static final String deprecatedServicesConfigPath = "config/services_deprecated.xml"; // 更名后的旧配置文件路径
	private static final String log4jConfigPath = "config/log4j.properties"; // log4j属性配置文件
	private static final String deprecatedLog4jConfigPath = "config/log4j_deprecated.properties"; // 更名后的log4j属性配置文件

	private static final String applicationTag = "application";
	private static final String serverTag = "server";
	private static final String nameAttribute = "name";

	private static final String separator = ":";

	private String directory;
	private File servicesFile; // 旧的配置文件
	/**
	 * Holds exactly two entries once recordFileNames has run: index 0 is the file data is read
	 * from and index 1 is the file being written. Merge helpers call get(1) for logging, so any
	 * path that logs a merge needs this filled first, or it fails with IndexOutOfBoundsException.
	 */
	private List<String> fileNames = new ArrayList<String>();

	/**
	 * 构造函数
	 * 
	 * @param directory
	 *            配置文件路径
	 */
	public SingleFileConfigAdapter(String directory) {
		// No check is made here; the value is only used as the parent of every File built later,
		// so a bad path shows up as missing files rather than an error.
		this.directory = directory;
	}

	/**
	 * iserver升级配置迁移适配
	 * 
	 * @throws InvalidConfigException
	 *             当没有旧的系统配置文件时，写入新的配置文件失败，抛出此异常
	 */
	public void adapte() throws InvalidConfigException {
		// If the services merge throws InvalidConfigException, the log4j copy is not attempted in
		// this run.
		mergeServicesConfig();
		copyLogConfig();
	}

	/**
	 * 将log4j.properties的内容复制到iserver-log4j.properties中，使之起到应有的作用</br>
	 * 
	 * 规则如下:</br>
	 * 1、如果log4j.properties文件不存在，则直接退出</br>
	 * 2、如存在iserver-log4j.properties文件，先重命名为iserver-log4j_deprecated.properties文件</br>
	 * 3、将log4j.properties文件的内容复制到iserver-log4j.properties中</br>
	 * 4、将log4j.properties文件重命名为log4j_deprecated.properties文件。</br>
	 */
	private void copyLogConfig() {
		// Only a legacy log4j.properties starts the migration; once it has been moved to its
		// deprecated name, later calls return here and change nothing.
		File log4jConfig = new File(this.directory, log4jConfigPath); // 要复制的文件
		if (!log4jConfig.exists()) {
			return;
		}

		File iserverLog4j = new File(this.directory, "iserver-log4j.properties");// 要覆盖的文件
		File deprecatedIserverLog4j = new File(this.directory, "iserver-log4j_deprecated.properties");// 将iserver-log4j.properties文件重命名为该文件
		File deprecatedLog4j = new File(this.directory, deprecatedLog4jConfigPath); // 更名后的文件
		// The steps run in a fixed order. Stale backups are deleted first because
		// FileUtils.moveFile refuses an existing destination. The current iserver-log4j.properties
		// is then kept as a backup, the legacy content is copied in, and the legacy file is moved
		// aside. An IOException at any step skips the remaining ones, so a failed copy leaves
		// log4j.properties in place and the next run retries.
		try {
			logger.info(messages.getMessage("SingleFileConfigAdapter.copyLogConfig.start", log4jConfig.getAbsolutePath()));
			if (deprecatedIserverLog4j.exists()) { // 若iserver-log4j_deprecated.properties文件已经存在，则先删除
				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_DELETE, deprecatedIserverLog4j.getName()));
				FileUtils.deleteQuietly(deprecatedIserverLog4j);
			}
			if (deprecatedLog4j.exists()) {
				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_DELETE, deprecatedLog4j.getName()));
				FileUtils.deleteQuietly(deprecatedLog4j);
			}
			if (iserverLog4j.exists()) { // 如果iserver-log4j.properties文件存在，则重命名
				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_MOVE, iserverLog4j, deprecatedIserverLog4j));
				FileUtils.moveFile(iserverLog4j, deprecatedIserverLog4j);
			}

			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_COPY, log4jConfig, iserverLog4j));
			FileUtils.copyFile(log4jConfig, iserverLog4j);

			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_MOVE, log4jConfig, deprecatedLog4j));
			FileUtils.moveFile(log4jConfig, deprecatedLog4j);

			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_COPYLOGCONFIG_END));

			// Reloads log4j from the new file straight away, so the migrated settings apply in
			// this process without a restart.
			PropertyConfigurator.configure(iserverLog4j.getCanonicalPath());

		} catch (IOException e) {
			logger.debug("SingleFileConfigAdapter.copyLogConfig.IOException", e.getMessage());
		}
	}

	/**
	 * 读取旧的配置文件，将它的内容合并到其中。<br>
	 * 
	 * @throws InvalidConfigException
	 *             当没有旧的系统配置文件时，写入新的配置文件失败，抛出此异常
	 */
	private void mergeServicesConfig() throws InvalidConfigException {
		// Stored in the field because mergeSystemConfig and mergeServiceFiles read its name for
		// the fileNames log pair.
		servicesFile = new File(directory, servicesConfigPath);
		if (!servicesFile.exists()) {
			// 没有旧的配置文件，直接返回
			return;
		}

		// A null result means the file could not be parsed. That branch still renames the file, so
		// an unreadable services.xml is not retried on every start.
		Document document = XMLTool.parse(servicesFile);
		if (null != document) {
			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_MERGECONFIGDOCUMENT_START, servicesFile.getAbsolutePath()));
			// 合并system配置文件
			mergeSystemConfig(document);
			// services.xml中各个配置项分散到iserver-services-interfaces.xml，iserver-services.xml中。
			mergeServiceFiles(document);
		} else {
			logger.warn(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_READ_FAILED));
			renameOldConfigFile(servicesFile);
			return;
		}

		// 重命名services.xml文件，经过上面的处理，services.xml的内容在新的系统中不再需要了。
		renameOldConfigFile(servicesFile);
		logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_MERGECONFIGDOCUMENT_END));
	}

	/**
	 * 重命名services.xml文件，经过上面的处理，services.xml的内容在新的系统中不再需要了。
	 */
	private void renameOldConfigFile(File file) {
		// Always renames into config/services_deprecated.xml under the base directory, whatever
		// file is passed in.
		File deprecatedSystemFile = new File(this.directory, deprecatedServicesConfigPath);
		// The existing deprecated copy is deleted first because FileUtils.moveFile does not
		// overwrite. A failed move is only logged, and the legacy file then stays where it is.
		try {
			// 如果services_deprecated.xml已经存在，则先删除
			if (deprecatedSystemFile.exists()) {
				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_DEPRECATEDCONFIGFILE_EXIST, deprecatedSystemFile.getName()));
				FileUtils.deleteQuietly(deprecatedSystemFile);
			}
			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_RENAME, file.getName(), deprecatedSystemFile.getName()));
			FileUtils.moveFile(file, deprecatedSystemFile);
		} catch (IOException e) {
			logger.warn(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_RENAME_IOEXCEPTION, file.getName()));
		}
	}

	/**
	 * 备份配置文件名称，文件名示例 iserver-xxx-xxxx-xx.xml，备份后的名称为 iserver-xxx-xxxx-xx_deprecated.xml。
	 */
	private void backupConfigFile(File file) {
		// Every ".xml" in the name is replaced, for example iserver-services.xml becomes
		// iserver-services_deprecated.xml. The file is copied, not moved, so the original stays in
		// place to be edited.
		String name = file.getName();
		name = name.replace(".xml", "_deprecated.xml");
		File backupFile = new File(file.getParentFile(), name);
		try {
			// 如果备份文件已经存在，则先删除
			if (backupFile.exists()) {
				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_DEPRECATEDCONFIGFILE_EXIST, backupFile.getName()));
				FileUtils.deleteQuietly(backupFile);
			}
			FileUtils.copyFile(file, backupFile);
			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_BACKUP, file.getName(), backupFile.getName()));
		} catch (IOException e) {
			logger.warn(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_OLDCONFIGFILE_BACKUP_IOEXCEPTION, file.getName()));
		}
	}

	/**
	 * <p>
	 * 处理所有的iserver-services*.xml文件,统一添加到iserver-services-interfaces.xml （接口配置文件）和 iserver-services.xml（服务配置文件）。
	 * 如果找不到任何以iserver-services开头的xml文件，则会新建iserver-services-interfaces.xml,iserver-services.xml。
	 * </p>
	 * 
	 * @param serviceXml
	 *            从serice.xml中读取到的xml文档
	 * @throws InvalidConfigException
	 *             当没有旧的系统配置文件时，写入新的配置文件失败，抛出此异常
	 */
	private void mergeServiceFiles(Document serviceXml) throws InvalidConfigException {
		// Every service node from services.xml is collected first. replaceExistingNodes removes
		// each one it places into an existing file, so what is left at the end is appended by
		// appendNodesToConfig.
		boolean found = false;

		List<Node> nodeList = collectConfigNodes(serviceXml);

		File dir = new File(directory);
		// listFiles takes a snapshot, so backups made inside the loop are not visited. Its order
		// is unspecified, and a node matched in one file is removed from the list before later
		// files are checked.
		File[] files = dir.listFiles();
		for (File file : files) {
			// 找到iserver-services*.xml
			String name = file.getName();
			// Backups from earlier runs are skipped here so they are not merged or backed up
			// again.
			if (!name.startsWith("iserver-services") || !name.endsWith(".xml") || name.endsWith("_deprecated.xml")) {
				continue;
			}

			found = true;
			Document serviceXmlDoc = XMLTool.parse(file);

			if (null != serviceXmlDoc) {
				// servicesFile is the field set by mergeServicesConfig; the pair feeds the merge
				// log messages below.
				recordFileNames(servicesFile.getName(), file.getName());
				// iserver-services*.xml 备份成 iserver-services*_deprecated.xml
				backupConfigFile(file);

				// The name only chooses which message is logged; both kinds of file go through the
				// same replacement logic.
				if (name.equalsIgnoreCase("iserver-services-interfaces.xml")) {
					logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_MERGEINTERFACEFILE, fileNames.get(0), fileNames.get(1)));
				} else {
					logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_MERGESERVICESFILE, fileNames.get(0), fileNames.get(1)));
				}

				boolean isModified = replaceExistingNodes(serviceXmlDoc, nodeList);
				if (isModified) {
					// Each modified file is saved before appendNodesToConfig runs. That method
					// parses the files again, so the leftovers are added on top of these
					// replacements.
					saveDocument(serviceXmlDoc, file);
				}
			}
		}

		if (found) {
			if (nodeList.size() > 0) {
				appendNodesToConfig(nodeList);
			}
		} else {
			// When no iserver-services*.xml exists at all, both target files are built from
			// scratch from services.xml instead of merging.
			writeServicesConfig(serviceXml);
		}
	}

	/**
	 * 将iserver-services*.xml中的信息收集处理，并添加到iserver-services-interfaces.xml和iserver-services.xml中
	 */
	private void appendNodesToConfig(List<Node> nodeList) throws InvalidConfigException {
		// This local servicesFile is a different file from the field of the same name, which
		// points at config/services.xml.
		File interfaceFile = new File(directory, "iserver-services-interfaces.xml");
		File servicesFile = new File(directory, "iserver-services.xml");

		// A null parse result, such as a file that was never written, is replaced by an empty
		// document, so both targets can always be saved.
		Document interfacePropDoc = XMLTool.parse(interfaceFile);
		if (interfacePropDoc == null) {
			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_CREATEINTERFACECONFIG, interfaceFile.getName()));
			interfacePropDoc = newDocument();
		}
		Document servicesPropDoc = XMLTool.parse(servicesFile);
		if (servicesPropDoc == null) {
			logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_CREATESERVICESCONFIG, servicesFile.getName()));
			servicesPropDoc = newDocument();
		}

		// A missing application root is created so that every appended node has a group to go
		// under.
		Node interfacePropApplicationNode = findElement(interfacePropDoc, applicationTag);
		Node servicesPropApplicationNode = findElement(servicesPropDoc, applicationTag);

		if (interfacePropApplicationNode == null) {
			interfacePropApplicationNode = interfacePropDoc.createElement(applicationTag);
			interfacePropDoc.appendChild(interfacePropApplicationNode);
		}

		if (servicesPropApplicationNode == null) {
			servicesPropApplicationNode = servicesPropDoc.createElement(applicationTag);
			servicesPropDoc.appendChild(servicesPropApplicationNode);
		}

		// Nodes go by the name of their original parent in services.xml: children of "interfaces"
		// go to the interface file and everything else goes to the services file. Nodes with no or
		// an empty name attribute are dropped.
		for (int i = 0; i < nodeList.size(); i++) {
			Node node = nodeList.get(i);
			String parentNodeName = node.getParentNode().getNodeName();
			String name = XMLTool.getAttribute(node, nameAttribute);
			String logMsg = node.getNodeName() + separator + name;
			if (name != null && name.length() > 0) {
				if ("interfaces".equals(parentNodeName)) {
					logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDCONFIG, interfaceFile.getName(), logMsg));
					appendNodeToGroup(interfacePropDoc, interfacePropApplicationNode, node);
				} else {
					logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDCONFIG, servicesFile.getName(), logMsg));
					appendNodeToGroup(servicesPropDoc, servicesPropApplicationNode, node);
				}
			}
		}
		// Both documents are written even when one received no nodes, so a newly created skeleton
		// is still put on disk.
		saveDocument(interfacePropDoc, interfaceFile);
		saveDocument(servicesPropDoc, servicesFile);
	}

	/**
	 * 将 srcNode 添加到由 srcNode 父节点名称创建的元素组中。
	 * 
	 * @param doc
	 * @param parent
	 * @param srcNode
	 */
	private void appendNodeToGroup(Document doc, Node parent, Node srcNode) {
		// The group element takes the original parent's tag, for example "components" or
		// "interfaces". An existing group under the application node is reused, so repeated calls
		// with the same parent name add to one group.
		Node srcNodeParent = srcNode.getParentNode();
		String name = srcNodeParent.getNodeName();
		Node existNode = XMLTool.getChildNode(parent, name);
		if (null == existNode) {
			existNode = doc.createElement(name);
			parent.appendChild(existNode);
		}
		Node node = importNodeCopy(doc, srcNode);
		existNode.appendChild(node);
	}

	/**
	 * 收集 doc 中所有配置项节点
	 * <ul>
	 * <li>服务配置 component</li>
	 * <li>服务配置组 componentSet</li>
	 * <li>数据源配置 provider</li>
	 * <li>数据源配置组 providerSet</li>
	 * <li>服务接口配置 interface</li>
	 * </ul>
	 * 
	 * @param doc
	 * @return
	 */
	private List<Node> collectConfigNodes(Document doc) {
		// getElementsByTagName searches every depth, so a component nested in a componentSet is
		// collected on its own as well as inside its set. The list order, sets first then
		// interface, component and provider, is the order in which replacement and appending run.
		List<Node> list = new ArrayList<Node>();
		list.addAll(nodeListToList(doc.getElementsByTagName("componentSet")));
		list.addAll(nodeListToList(doc.getElementsByTagName("providerSet")));
		list.addAll(nodeListToList(doc.getElementsByTagName("interface")));
		list.addAll(nodeListToList(doc.getElementsByTagName("component")));
		list.addAll(nodeListToList(doc.getElementsByTagName("provider")));
		return list;
	}

	/**
	 * 将 NodeList 转换为 List
	 * 
	 * @param nodeList
	 * @return
	 */
	private List<Node> nodeListToList(NodeList nodeList) {
		List<Node> list = new ArrayList<Node>();
		// Copies the live NodeList into a fixed list, so later DOM edits do not change which nodes
		// are processed and callers can remove items.
		for (int i = 0; i < nodeList.getLength(); i++) {
			list.add(nodeList.item(i));
		}
		return list;
	}

	/**
	 * 替换文档中与配置项中同名的节点. 并从 nodeList 中去掉已经设置过同名的节点。 如果 doc 中没有配置根节点
	 * application，则不做处理。
	 * 
	 * @param doc
	 * @param nodeList
	 * @return 如果 nodeList 包含至少一个节点，且 doc 中包含配置根节点为 true，否则为 false
	 */
	private boolean replaceExistingNodes(Document doc, List<Node> nodeList) {
		// Without an application root, or with nothing to place, the document is left alone and
		// false tells the caller to skip saving.
		Node applicationNode = findElement(doc, applicationTag);

		boolean modified = false;

		if (null == applicationNode || nodeList.size() <= 0) {
			return modified;
		}

		List<Node> processedNodeList = new ArrayList<Node>();

		// Each source node is matched by tag and by a non-empty equal name attribute against every
		// element of that tag anywhere in doc. For example, a component named "map" replaces each
		// existing component named "map" with a deep copy of the source.
		for (int i = 0; i < nodeList.size(); i++) {
			Node srcNode = nodeList.get(i);
			String srcNodeName = srcNode.getNodeName();
			String srcNameAtr = XMLTool.getAttribute(srcNode, nameAttribute);

			NodeList existNodes = doc.getElementsByTagName(srcNodeName);

			// 匹配同名节点并替换
			for (int j = 0; j < existNodes.getLength(); j++) {
				Node existNode = existNodes.item(j);
				String existNameAtr = XMLTool.getAttribute(existNode, nameAttribute);

				if (srcNameAtr != null && srcNameAtr.length() > 0 && srcNameAtr.equals(existNameAtr)) {
					String logMsg = existNode.getNodeName() + separator + existNameAtr;
					logReplacement(logMsg);

					Node existNodeParent = existNode.getParentNode();
					replaceNode(doc, existNodeParent, existNode, srcNode);
					processedNodeList.add(srcNode);
				}
			}
		}
		// Removes the placed nodes from the caller's list, which is the list mergeServiceFiles
		// shares across files. Duplicate entries in processedNodeList do no harm with removeAll.
		nodeList.removeAll(processedNodeList);
		// From here the result is true whenever the root exists and the list was non-empty, even
		// if no name matched.
		modified = true;

		return modified;
	}

	/**
	 * 合并系统服务配置信息（properties、management、hosts 和 clustering）。
	 * 
	 * @throws InvalidConfigException
	 * @note 如果没有找到旧的文件，或读取旧的文件出错，则新建配置文件并写入到文件：iserver-system.xml
	 */
	private void mergeSystemConfig(Document servicesSrcDoc) throws InvalidConfigException {
		// 如果后续查询到了system.xml文件，则进行读配置操作
		File systemFile = new File(directory, "iserver-system.xml");
		// The four merges below edit systemXmlDoc in memory, and the single save at the end writes
		// all of them together. The backup is taken before any change.
		if (systemFile.exists()) {
			// 读取旧的system.xml文件；
			Document systemXmlDoc = XMLTool.parse(systemFile);
			if (systemXmlDoc == null) {
				// 配置文件无法解析，则直接创建新的配置文件
				writeSystemConfig(servicesSrcDoc);
			} else {
				recordFileNames(servicesFile.getName(), systemFile.getName());
				// 备份iserver-system文件
				backupConfigFile(systemFile);

				logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_MERGESYSTEMFILE, fileNames.get(0), fileNames.get(1)));

				mergeProperties(systemXmlDoc, servicesSrcDoc);
				mergeManagement(systemXmlDoc, servicesSrcDoc);
				mergeHosts(systemXmlDoc, servicesSrcDoc);
				mergeClustering(systemXmlDoc, servicesSrcDoc);
				saveDocument(systemXmlDoc, systemFile);
			}
		} else {
			// 未找到system.xml文件；
			writeSystemConfig(servicesSrcDoc);
		}
	}

	/**
	 * 合并properties配置（这里属于iserver-system.xml配置文件）
	 */
	private void mergeProperties(Document systemXmlDoc, Document servicesSrcDoc) {
		String serverTag = "server";
		String propertiesTag = "properties";

		// findElement searches the whole tree, so these are the first properties elements in each
		// document, not only direct children of server.
		Node serverNode = findElement(systemXmlDoc, serverTag);
		Node targetNode = findElement(systemXmlDoc, propertiesTag);
		Node srcNode = findElement(servicesSrcDoc, propertiesTag);

		// Each properties entry is added if it is missing, or has its text overwritten if the
		// trimmed text differs.
		mergeChildElements(systemXmlDoc, serverNode, targetNode, srcNode);
	}

	/**
	 * 合并management配置（这里属于iserver-system.xml配置文件）
	 */
	private void mergeManagement(Document systemXmlDoc, Document servicesSrcDoc) {
		String serverTag = "server";
		String managementTag = "management";

		Node serverNode = findElement(systemXmlDoc, serverTag);
		Node existNode = findElement(systemXmlDoc, managementTag);
		Node srcNode = findElement(servicesSrcDoc, managementTag);

		// 合并各类节点
		if (isMergeNeeded(systemXmlDoc, serverNode, existNode, srcNode)) {
			Node srcChildNode = XMLTool.getChildNode(srcNode, "component-types");
			Node existChildNode = XMLTool.getChildNode(existNode, "component-types");
			mergeChildrenByText(systemXmlDoc, existNode, existChildNode, srcChildNode);

			srcChildNode = XMLTool.getChildNode(srcNode, "provider-types");
			existChildNode = XMLTool.getChildNode(existNode, "provider-types");
			mergeChildrenByText(systemXmlDoc, existNode, existChildNode, srcChildNode);

			srcChildNode = XMLTool.getChildNode(srcNode, "interface-types");
			existChildNode = XMLTool.getChildNode(existNode, "interface-types");
			mergeChildrenByText(systemXmlDoc, existNode, existChildNode, srcChildNode);

			srcChildNode = XMLTool.getChildNode(srcNode, "security");
			existChildNode = XMLTool.getChildNode(existNode, "security");
			if (isMergeNeeded(systemXmlDoc, existNode, existChildNode, srcChildNode)) { // security
				logReplacement(existChildNode.getNodeName());
				replaceNode(systemXmlDoc, existNode, existChildNode, srcChildNode);
			}
		}
	}

	/**
	 * 合并hosts配置信息（这里属于iserver-system.xml配置文件）
	 */
	private void mergeHosts(Document systemXmlDoc, Document servicesSrcDoc) {
		String serverTag = "server";
		String hostsTag = "hosts";

		Node serverNode = findElement(systemXmlDoc, serverTag);
		Node existNode = findElement(systemXmlDoc, hostsTag);
		Node srcNode = findElement(servicesSrcDoc, hostsTag);

		// When both documents have hosts, the source copy replaces the existing element whole.
		// replaceChild expects that element to be a direct child of serverNode.
		if (isMergeNeeded(systemXmlDoc, serverNode, existNode, srcNode)) { // hosts
			logReplacement(existNode.getNodeName());
			replaceNode(systemXmlDoc, serverNode, existNode, srcNode);
		}
	}

	/**
	 * 合并clustering配置信息（这里属于iserver-system.xml配置文件）
	 */
	private void mergeClustering(Document systemXmlDoc, Document servicesSrcDoc) {
		String serverTag = "server";
		String clusteringTag = "clustering";

		Node srcNode;
		Node existNode;
		Node serverNode = findElement(systemXmlDoc, serverTag);
		Node clustNode = findElement(systemXmlDoc, clusteringTag);
		Node srcClustNode = findElement(servicesSrcDoc, clusteringTag);

		// Reporters are keyed by their address child and members by their id child, so matching
		// entries are replaced and new ones appended. cluster and clusterService are replaced
		// whole.
		if (isMergeNeeded(systemXmlDoc, serverNode, clustNode, srcClustNode)) {

			// reporters
			srcNode = XMLTool.getChildNode(srcClustNode, "reporters");
			existNode = XMLTool.getChildNode(clustNode, "reporters");
			String locator = "address";
			mergeChildrenByKey(systemXmlDoc, clustNode, existNode, srcNode, locator);

			// cluster
			srcNode = XMLTool.getChildNode(srcClustNode, "cluster");
			existNode = XMLTool.getChildNode(clustNode, "cluster");
			if (isMergeNeeded(systemXmlDoc, clustNode, existNode, srcNode)) {
				logReplacement(existNode.getNodeName());
				replaceNode(systemXmlDoc, clustNode, existNode, srcNode);
			}

			// clusterService
			srcNode = XMLTool.getChildNode(srcClustNode, "clusterService");
			existNode = XMLTool.getChildNode(clustNode, "clusterService");
			if (isMergeNeeded(systemXmlDoc, clustNode, existNode, srcNode)) {
				logReplacement(existNode.getNodeName());
				replaceNode(systemXmlDoc, clustNode, existNode, srcNode);
			}

			// members
			srcNode = XMLTool.getChildNode(srcClustNode, "members");
			existNode = XMLTool.getChildNode(clustNode, "members");
			locator = "id";
			mergeChildrenByKey(systemXmlDoc, clustNode, existNode, srcNode, locator);
		}
	}

	/**
	 * 合并节点：添加不存在的子节点，替换文本不同的同名子节点
	 * 
	 * @param doc
	 * @param parentNode
	 * @param destNode
	 * @param srcNode
	 */
	private void mergeChildElements(Document doc, Node parentNode, Node destNode, Node srcNode) {
		// The target already exists here, so only the source's element children are handled. Each
		// one is added when missing by name, or its text is set when the trimmed texts differ.
		// setTextContent replaces all existing content of that child with the single new text.
		if (isMergeNeeded(doc, parentNode, destNode, srcNode)) {
			NodeList srcChildNodes = srcNode.getChildNodes();
			for (int i = 0; i < srcChildNodes.getLength(); i++) {
				Node srcChildNode = srcChildNodes.item(i);
				if (Node.ELEMENT_NODE != srcChildNode.getNodeType()) {
					continue;
				}
				Node existChildNode = XMLTool.getChildNode(destNode, srcChildNode.getNodeName());
				if (existChildNode == null) {
					Node node = importNodeCopy(doc, srcChildNode);
					logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDPROPERTIESCONFIG, fileNames.get(1), node.getNodeName()));
					destNode.appendChild(node);
				} else {
					String value = srcChildNode.getTextContent().trim();
					if (!existChildNode.getTextContent().trim().equals(value)) {
						String logMsg = destNode.getNodeName() + separator + existChildNode.getNodeName();
						logReplacement(logMsg);
						existChildNode.setTextContent(value);
					}
				}
			}
		}
	}

	/**
	 * 合并根节点下的子节点，替换节点名称和值相同的子节点
	 * 
	 * @param doc
	 * @param parentNode
	 * @param destNode
	 * @param srcNode
	 * @param locator
	 *            Locator name
	 */
	private void mergeChildrenByKey(Document doc, Node parentNode, Node destNode, Node srcNode, String locator) {
		if (isMergeNeeded(doc, parentNode, destNode, srcNode)) {
			NodeList srcChildNodes = srcNode.getChildNodes();
			for (int i = 0; i < srcChildNodes.getLength(); i++) {
				boolean isFind = false;
				Node srcChildNode = srcChildNodes.item(i);
				if (Node.ELEMENT_NODE != srcChildNode.getNodeType()) {
					continue;
				}
				// The key is the text of the child element named by locator, for example the <id>
				// text of a member.
				String value = XMLTool.getNodeText(XMLTool.getChildNode(srcChildNode, locator));

				// The destination NodeList is live, so children appended for earlier source
				// entries are matched too. A later source entry with the same key replaces that
				// appended copy.
				NodeList destChildNodes = destNode.getChildNodes();
				for (int j = 0; j < destChildNodes.getLength(); j++) {
					Node existChildNode = destChildNodes.item(j);
					if (Node.ELEMENT_NODE != existChildNode.getNodeType()) {
						continue;
					}
					String valueTmp = XMLTool.getNodeText(XMLTool.getChildNode(existChildNode, locator));
					// value may be null when a source child has no locator element; such a child
					// matches no entry and is appended. valueTmp may be null without harm.
					if (value != null && value.equals(valueTmp)) {
						String logMsg = existChildNode.getNodeName() + separator + valueTmp;
						logReplacement(logMsg);
						replaceNode(doc, destNode, existChildNode, srcChildNode);
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					Node node = importNodeCopy(doc, srcChildNode);
					String key = XMLTool.getNodeText(XMLTool.getChildNode(srcChildNode, locator));
					logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDCLUSTERINGCONFIG, fileNames.get(1), node.getNodeName() + separator + "\"" + key + "\""));
					destNode.appendChild(node);
				}
			}
		}
	}

	/**
	 * 合并根节点下的子节点，替换文本内容相同的节点
	 * 
	 * @param doc
	 * @param parentNode
	 * @param destNode
	 * @param srcNode
	 */
	private void mergeChildrenByText(Document doc, Node parentNode, Node destNode, Node srcNode) {
		if (isMergeNeeded(doc, parentNode, destNode, srcNode)) {
			NodeList srcChildNodes = srcNode.getChildNodes();
			for (int i = 0; i < srcChildNodes.getLength(); i++) {
				boolean isFind = false;
				Node srcChildNode = srcChildNodes.item(i);
				if (Node.ELEMENT_NODE != srcChildNode.getNodeType()) {
					continue;
				}
				// The whole trimmed text of the child is the key. An entry with the same text is
				// replaced by the source copy, so the source's attributes and form win, and any
				// other text is appended.
				String key = XMLTool.getNodeText(srcChildNode).trim();

				NodeList destChildNodes = destNode.getChildNodes();
				for (int j = 0; j < destChildNodes.getLength(); j++) {
					Node existChildNode = destChildNodes.item(j);
					if (Node.ELEMENT_NODE != existChildNode.getNodeType()) {
						continue;
					}
					String keyTmp = XMLTool.getNodeText(existChildNode).trim();
					if (key.equals(keyTmp)) {
						String logMsg = existChildNode.getNodeName() + separator + keyTmp;
						logReplacement(logMsg);
						replaceNode(doc, destNode, existChildNode, srcChildNode);
						isFind = true;
						break;
					}
				}
				if (!isFind) {
					Node node = importNodeCopy(doc, srcChildNode);
					logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDMETAINFO, fileNames.get(1), node.getNodeName() + separator + XMLTool.getNodeText(node)));
					destNode.appendChild(node);
				}
			}
		}
	}

	/**
	 * 是否需要合并节点。如果 srcNode 不为空，且 destNode 为空，则添加 srcNode 到 parent 节点里。
	 * 
	 * @param doc
	 * @param parent
	 * @param destNode
	 * @param srcNode
	 * @return
	 */
	private boolean isMergeNeeded(Document doc, Node parent, Node destNode, Node srcNode) {
		// There are three outcomes. A missing source means there is nothing to do. A missing
		// destination gets a deep copy of the whole source appended to parent, which then must not
		// be null. Only when both exist does true ask the caller to merge child by child.
		boolean isMerge = true;

		if (null == srcNode) {
			return false;
		}
		if (null == destNode) {
			logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_ADDCONFIG, fileNames.get(1), srcNode.getNodeName()));
			Node node = importNodeCopy(doc, srcNode);
			parent.appendChild(node);
			isMerge = false;
		}

		return isMerge;
	}

	/**
	 * 写到 iserver-system.xml
	 */
	boolean writeSystemConfig(Document servicesSrcDoc) throws InvalidConfigException {
		// Builds a new system document from services.xml alone, overwriting any iserver-system.xml
		// at that path.
		File systemFile = new File(directory, "iserver-system.xml");

		logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_NEWSYSTEMCONFIGFILE_NOEXIST, systemFile.getName()));

		Document systemPropDoc = null;
		systemPropDoc = buildSystemDocument(servicesSrcDoc);

		return saveDocument(systemPropDoc, systemFile);
	}

	/**
	 * 写到 iserver-services-interfaces.xml 和 iserver-services.xml
	 */
	boolean writeServicesConfig(Document servicesSrcDoc) throws InvalidConfigException {
		File interfaceFile = new File(directory, "iserver-services-interfaces.xml");
		logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_NEWINTERFACECONFIGFILE_NOEXIST, interfaceFile.getName()));

		File servicesFile = new File(directory, "iserver-services.xml");
		logger.info(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_NEWSERVICESCONFIGFILE_NOEXIST, servicesFile.getName()));

		Document interfacePropDoc = buildInterfacesDocument(servicesSrcDoc);
		Document servicesPropDoc = buildServicesDocument(servicesSrcDoc);

		// The non-short-circuit & makes the second file be written even when saving the first
		// returns false.
		return saveDocument(interfacePropDoc, interfaceFile) & saveDocument(servicesPropDoc, servicesFile);
	}

	/**
	 * 将源文档中名称为 name 的第一个节点 (升级 iServer 前的 services.xml) 导入到新文档中；没有则新建同名元素。
	 * 
	 * @param newDoc
	 * @param srcDoc
	 * @param name
	 * @return 导入后的新节点
	 */
	private Node importFirstElement(Document newDoc, Document srcDoc, String name) {
		// The first match in document order at any depth is deep-copied into newDoc. If there is
		// none, an empty element of that name is created, so the new skeleton always has every
		// expected section.
		NodeList nodes = srcDoc.getElementsByTagName(name);
		if (null != nodes && nodes.getLength() > 0) {
			Node srcNode = nodes.item(0);
			return newDoc.importNode(srcNode, true);
		} else {
			return newDoc.createElement(name);
		}
	}

	private Node importNodeCopy(Document doc, Node srcNode) {
		// importNode with deep=true copies the node and its subtree into doc's ownership. This is
		// required before the node can be appended to doc, because nodes from the other document
		// cannot be inserted directly.
		return doc.importNode(srcNode, true);
	}

	/**
	 * 在 parent 下替换 destNode 的节点
	 */
	private void replaceNode(Document doc, Node parent, Node destNode, Node srcNode) {
		// 导入新节点并替换
		Node newNode = importNodeCopy(doc, srcNode);
		// destNode must be a direct child of parent, or the DOM call throws.
		parent.replaceChild(newNode, destNode);
	}

	/**
	 * 根据 srcDoc 构建 org.w3c.dom.Document 新实例.
	 */
	private Document buildSystemDocument(Document srcDoc) {
		// newDocument returns null on failure; that null makes createElement throw here before
		// saveDocument can report it.
		Document doc = newDocument();
		// Uses the static serverTag field. The server root holds properties, management, hosts and
		// clustering in that order, with empty elements for any that are missing.
		Node serverNode = doc.createElement(serverTag);

		serverNode.appendChild(importFirstElement(doc, srcDoc, "properties"));
		serverNode.appendChild(importFirstElement(doc, srcDoc, "management"));
		serverNode.appendChild(importFirstElement(doc, srcDoc, "hosts"));
		serverNode.appendChild(importFirstElement(doc, srcDoc, "clustering"));

		doc.appendChild(serverNode);
		return doc;
	}

	/**
	 * iserver-services.xml
	 */
	private Document buildServicesDocument(Document srcDoc) {
		Document doc = newDocument();
		// The four groups go under an application root, which is the root that appendNodesToConfig
		// and replaceExistingNodes look for later.
		Node applicationNode = doc.createElement(applicationTag);

		applicationNode.appendChild(importFirstElement(doc, srcDoc, "componentSets"));
		applicationNode.appendChild(importFirstElement(doc, srcDoc, "providerSets"));
		applicationNode.appendChild(importFirstElement(doc, srcDoc, "components"));
		applicationNode.appendChild(importFirstElement(doc, srcDoc, "providers"));

		doc.appendChild(applicationNode);
		return doc;
	}

	/**
	 * iserver-services-interfaces.xml
	 */
	private Document buildInterfacesDocument(Document srcDoc) {
		Document interfaceDoc = newDocument();
		Node applicationNode = interfaceDoc.createElement(applicationTag);

		// Only the interfaces group is copied. This matches appendNodesToConfig, which sends nodes
		// whose parent is "interfaces" to this file.
		applicationNode.appendChild(importFirstElement(interfaceDoc, srcDoc, "interfaces"));

		interfaceDoc.appendChild(applicationNode);
		return interfaceDoc;
	}

	private Document newDocument() {
		try {
			// A fresh builder is created on each call. A ParserConfigurationException is logged
			// and turned into null, which saveDocument then reports as InvalidConfigException.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = factory.newDocumentBuilder();
			return db.newDocument();
		} catch (ParserConfigurationException e) {
			logger.error(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_CREATEDOCUMNET_ERROR));
			return null;
		}
	}

	/**
	 * 查询 tagName 元素，返回第一个节点对象。
	 * 
	 * @param systemXmlDoc
	 * @param tagName
	 * @return
	 */
	private Node findElement(Document systemXmlDoc, String tagName) {
		// Returns the first element in document order at any depth, or null when none exists.
		NodeList nodes = systemXmlDoc.getElementsByTagName(tagName);
		if (nodes.getLength() > 0) {
			return nodes.item(0);
		}
		return null;
	}

	private boolean saveDocument(Document document, File xmlFile) throws InvalidConfigException {
		// Only a null document throws. IOException and DocumentException are logged at debug level
		// and reported through a false return, so callers that ignore the result continue.
		if (null == document) {
			throw new InvalidConfigException(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_SAVE_DOCUMENT_NULL, xmlFile.getAbsolutePath()));
		}

		try {
			return XMLTool.saveWithPrettyPrint(document, xmlFile);
		} catch (IOException e) {
			logger.debug(e.getMessage(), e);
		} catch (DocumentException e) {
			logger.debug(e.getMessage(), e);
		}
		return false;
	}

	/**
	 * 日志记录管理的文件名
	 * 
	 * @param oldFileName
	 *            读取数据的文件
	 * @param newFileName
	 *            被写入数据的文件
	 */
	private void recordFileNames(String oldFileName, String newFileName) {
		// Clearing first keeps the list at exactly two entries, source then target, however many
		// times it is called.
		fileNames.clear();
		fileNames.add(oldFileName);
		fileNames.add(newFileName);
	}

	private void logReplacement(String msg) {
		// The whole list is passed as well as its two entries, so the message pattern can refer to
		// either form.
		logger.debug(messages.getMessage(ServerConfigResource.SINGLEFILECONFIGADAPTER_REPLACECONFIG, fileNames, fileNames.get(0), fileNames.get(1), msg));
	}

}
