/*
 * Edits the streaming services XML file through an in-memory DOM that is opened once in the
 * constructor and saved after each change. The constructor creates the file, its root and an empty
 * settings node when any of them are missing. Service entries are found by the text of their
 * serviceName child under either of two element tags: the short tag and the fully qualified class
 * name. Add rejects a name already present; update checks for a name conflict when the name
 * changes, then removes the old entry and appends the new one.
 */
package com.torrerio.processing.jobserver.streaming;

import com.torrerio.processing.jobserver.commontypes.StreamingServiceSetting;
import com.torrerio.processing.jobserver.resource.SteamingResource;
import com.torrerio.server.config.ItemExistsException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentException;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StreamingServicesConfigWriter {
	private static ResourceManager resourceManager = new ResourceManager(SteamingResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(StreamingServicesConfigWriter.class, resourceManager);

	private File configFile;
	/**
	 * Document element that the settings node lives under; set once by initDocument.
	 */
	private Node rootNode;
	private Document document;

	private static final String SERVER_SETTING_TAG = "streamingServerSetting";
	private static final String SETTINGS_TAG = "streamingServiceSettings";
	private static final String ROOT_TAG = "StreamingServices";
	private static final String SERVICE_NAME_TAG = "serviceName";
	private static final String SERVICE_SETTING_TAG = "streamingServiceSetting";

	/**
	 * Any failure here is only logged, so rootNode and document can remain unset and the first
	 * later call will fail then.
	 */
	public StreamingServicesConfigWriter(File configFile) {
		this.configFile = configFile;
		try {
			rootNode = initDocument();
			ensureSettingsNode();
		} catch (Exception e) {
			logger.warn("Init streaming service config writer failed.", e);
		}
	}

	/**
	 * Writes the whole document; a failure is rethrown unchecked, while the in-memory document
	 * keeps the change.
	 */
	private void saveConfig() {
		try {
			XMLTool.saveWithPrettyPrint(document, configFile);
		} catch (Exception e) {
			throw new IllegalArgumentException("Write config failed.", e);
		}
	}

	/**
	 * 将对象值追加到给定节点
	 *
	 * @return 追加成功为true
	 */
	private <T> boolean appendObject(Node node, T object, String tagName) {
		boolean result = false;
		if (object != null) {
			Node parseNode = XMLTransformUtils.toNode(object, new String[] { tagName }, new Class<?>[] { object.getClass() });
			// The serialized node belongs to another document, so it is adopted into this one
			// before it can be appended.
			Node importNode = node.getOwnerDocument().adoptNode(parseNode);
			node.appendChild(importNode);
			result = true;
		}
		return result;
	}

	/**
	 * 找到第一个节点nodeName为tagName，子节点ChildNodeName的值为value的子节点
	 *
	 * @return 若找不到则返回null
	 */
	private Node findChildNode(Node node, String tagName, String value, String ChildNodeName) {
		// Returns the first matching child only, so later entries with the same name are never
		// found here.
		Node result = null;
		Node[] childNodes = XMLTool.getChildNodes(node, tagName);
		for (int i = 0; i < childNodes.length; i++) {
			if (childNodes[i] != null) {
				Node child = XMLTool.getChildNode(childNodes[i], ChildNodeName);
				// A setting element without the named subnode has no name and never matches.
				String currentName = child != null ? child.getTextContent() : null;
				if (currentName != null && currentName.equals(value)) {
					result = childNodes[i];
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Tag names are tried in the order given, so a match under the first tag is returned before
	 * the second tag is searched.
	 */
	private Node findChildNodeByNames(Node node, String[] tagNames, String value, String ChildNodeName) {
		Node streamingServerSetting2 = null;
		for (String serviceSettingTag : tagNames) {
			streamingServerSetting2 = findChildNode(node, serviceSettingTag, value, ChildNodeName);
			if (streamingServerSetting2 != null) {// 已经找到
				break;
			}
		}
		return streamingServerSetting2;
	}

	/**
	 * Called before each operation; when the settings node is missing it is created and the file
	 * is saved at once.
	 */
	private Node ensureSettingsNode() {
		Node settingsNode = XMLTool.getChildNode(rootNode, SETTINGS_TAG);
		if (settingsNode == null) {
			settingsNode = XMLTool.createNodes(rootNode, new String[] { SETTINGS_TAG });// 新生成空的配置节点
			saveConfig();// 写入新的配置文件，保证存在
		}
		return settingsNode;
	}

	private Node initDocument() throws IOException, DocumentException {
		// Creates any missing parent directories and an empty file, so the parse below always has
		// a file to read.
		FileUtils.forceMkdirParent(configFile);
		if (!configFile.exists()) {
			configFile.createNewFile();
		}
		document = XMLTool.parse(configFile);
		// A null parse result is replaced by a document with an empty root element, which is saved
		// at once.
		if (document == null) {// 从无到有
			document = XMLTool.newDocument(StringUtils.join("<", ROOT_TAG, "></", ROOT_TAG, ">"));
			XMLTool.saveWithPrettyPrint(document, configFile);
		}
		Element docElement = document.getDocumentElement();
		// When the document has no root element, a server-setting element is added as the root.
		if (docElement == null) {
			docElement = document.createElement(SERVER_SETTING_TAG);// <streamingServerSetting>
			document.appendChild(docElement);
		}
		return docElement;
	}

	/**
	 * 添加一个流服务
	 *
	 * @return 添加成功返回true
	 */
	public boolean addService(StreamingServiceSetting streamingServiceSetting) {
		// 是否存在同名服务
		Node streamingServerSetting2 = findChildNodeByNames(ensureSettingsNode(),
				new String[] { StreamingServiceSetting.class.getName(), SERVICE_SETTING_TAG }, streamingServiceSetting.serviceName, SERVICE_NAME_TAG);
		// A name found under either tag counts as taken, and the file is left unchanged.
		if (streamingServerSetting2 != null) {
			throw new ItemExistsException("Repeated service name.");
		}

		// 添加服务
		if (!appendObject(ensureSettingsNode(), streamingServiceSetting, SERVICE_SETTING_TAG)) {
			throw new IllegalArgumentException("Write config failed.");
		}
		saveConfig();
		return true;
	}

	/**
	 * 移除一个流服务，不存在时不做处理
	 */
	public void removeService(String serviceName) {
		Node settingsNode = ensureSettingsNode();
		// Returns early when no settings node exists; an unknown name also leaves the file
		// unchanged and is not saved.
		if (settingsNode == null) {
			return;
		}
		Node streamingServerSetting2 = findChildNodeByNames(settingsNode, new String[] { StreamingServiceSetting.class.getName(), SERVICE_SETTING_TAG },
				serviceName, SERVICE_NAME_TAG);
		if (streamingServerSetting2 != null) {
			settingsNode.removeChild(streamingServerSetting2);
			saveConfig();
		}
	}

	/**
	 * 更新一个流服务
	 */
	public void updateService(String oldServiceName, StreamingServiceSetting streamingServiceSetting) {
		// 新名称与老名称不同时，检测新名称是否与其他服务冲突
		if (!oldServiceName.equals(streamingServiceSetting.serviceName)) {
			Node service = findChildNodeByNames(ensureSettingsNode(), new String[] { StreamingServiceSetting.class.getName(), SERVICE_SETTING_TAG },
					streamingServiceSetting.serviceName, SERVICE_NAME_TAG);
			if (service != null) {
				throw new ItemExistsException("Repeated service name.");
			}
		}
		// The entry is removed and then appended again, so the file is saved twice and the updated
		// entry ends up last. If the old name is missing, only the add happens.
		removeService(oldServiceName);
		addService(streamingServiceSetting);
	}
}
