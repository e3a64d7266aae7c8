/*
 * Reads a service XML configuration file into five lists: provider settings, interface settings,
 * component settings, provider setting sets and component setting sets. parse() loads the DOM with
 * the inherited loadDocument, then each read method finds its elements by tag name and hands
 * candidate nodes to a dedicated setting parser. The getters return copies of the stored lists, so
 * callers can change the returned lists without touching this parser's state. Call parse() first:
 * until then the fields are null and copyList fails on addAll.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ProviderSettingSet;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * 服务相关的配置文件解析器。
 */
public class ServiceConfigParser extends ConfigParser {

	/**
	 * Filled only by parse(); each later call to parse() replaces all five lists.
	 */
	private List<ProviderSetting> providerSettings;
	private List<InterfaceSetting> interfaceSettings;
	private List<ComponentSetting> componentSettings;
	private List<ProviderSettingSet> providerSettingSets;
	private List<ComponentSettingSet> componentSettingSets;

	public ServiceConfigParser(File serivceFile) {
		super(serivceFile);
	}

	@Override
	public void parse() throws InvalidConfigException {
		// The five reads below are independent; each gets its own element list from the same
		// document.
		Document document = loadDocument();
		providerSettings = readProviderSettings(document.getElementsByTagName("providers"));
		interfaceSettings = readInterfaceSettings(document.getElementsByTagName("interfaces"));
		componentSettings = readComponentSettings(document.getElementsByTagName("components"));
		providerSettingSets = readProviderSettingSets(document.getElementsByTagName("providerSet"));
		componentSettingSets = readComponentSettingSets(document.getElementsByTagName("componentSet"));
	}

	private List<ProviderSetting> readProviderSettings(NodeList providersElements) {
		ProviderSettingParser providerParer = new ProviderSettingParser();
		List<ProviderSetting> result = new ArrayList<ProviderSetting>();
		// Only a single "providers" element is honoured; zero or two or more give an empty list.
		// Only its direct children named "provider" are parsed, so whitespace text, comments and
		// other elements are skipped.
		if (null != providersElements && providersElements.getLength() == 1) {
			NodeList providerNodes = providersElements.item(0).getChildNodes();
			for (int i = 0; i < providerNodes.getLength(); i++) {
				Node providerNode = providerNodes.item(i);
				if ("provider".equals(providerNode.getNodeName())) {
					ProviderSetting providerSetting = providerParer.parse(providerNode);
					// A provider node the parser turns into null is dropped, so the list may be
					// shorter than the number of provider elements.
					if (null != providerSetting) {
						result.add(providerSetting);
					}
				}
			}

		}
		return result;
	}

	private List<InterfaceSetting> readInterfaceSettings(NodeList interfacesElements) {
		InterfaceSettingParser interfaceParer = new InterfaceSettingParser();
		List<InterfaceSetting> result = new ArrayList<InterfaceSetting>();
		// Same rule as for providers: exactly one "interfaces" element, and only its direct
		// "interface" children count.
		if (null != interfacesElements && interfacesElements.getLength() == 1) {
			NodeList interfaceNodes = interfacesElements.item(0).getChildNodes();
			for (int i = 0; i < interfaceNodes.getLength(); i++) {
				Node interfaceNode = interfaceNodes.item(i);
				if ("interface".equals(interfaceNode.getNodeName())) {
					InterfaceSetting interfaceSetting = interfaceParer.parse(interfaceNode);
					if (null != interfaceSetting) {
						result.add(interfaceSetting);
					}
				}
			}

		}
		return result;
	}

	private List<ComponentSetting> readComponentSettings(NodeList componentElements) {
		ComponentSettingParser csParser = new ComponentSettingParser();
		List<ComponentSetting> result = new ArrayList<ComponentSetting>();
		if (null != componentElements && componentElements.getLength() == 1) {
			NodeList components = componentElements.item(0).getChildNodes();
			for (int i = 0; i < components.getLength(); i++) {
				Node component = components.item(i);
				// Unlike providers and interfaces, any element child is parsed, whatever its tag
				// name, so a mistyped tag still reaches the component parser.
				if (component.getNodeType() == Node.ELEMENT_NODE) {
					ComponentSetting componentSetting = csParser.parse(component);
					if (null != componentSetting) {
						result.add(componentSetting);
					}
				}
			}
		}
		return result;
	}

	private List<ProviderSettingSet> readProviderSettingSets(NodeList providerSetElements) {
		ProviderSettingSetParser setParser = new ProviderSettingSetParser();
		List<ProviderSettingSet> result = new ArrayList<ProviderSettingSet>();
		// getElementsByTagName searches the whole document, so every "providerSet" element at any
		// depth is read.
		if (null != providerSetElements) {

			for (int i = 0; i < providerSetElements.getLength(); i++) {
				Node node = providerSetElements.item(i);
				// Each parser result is added as returned, with no node-type or null filter here.
				result.add(setParser.parse(node));
			}
		}
		return result;
	}

	private List<ComponentSettingSet> readComponentSettingSets(NodeList componentSets) {
		ComponentSettingSetParser setParser = new ComponentSettingSetParser();
		List<ComponentSettingSet> result = new ArrayList<ComponentSettingSet>();
		// Component sets are likewise gathered from every "componentSet" element in the document,
		// with null results dropped.
		if (null != componentSets) {
			for (int i = 0; i < componentSets.getLength(); i++) {
				Node componentSet = componentSets.item(i);
				if (componentSet.getNodeType() == Node.ELEMENT_NODE) {
					ComponentSettingSet set = setParser.parse(componentSet);
					if (null != set) {
						result.add(set);
					}
				}
			}
		}
		return result;
	}

	public List<InterfaceSetting> getInterfaceSettings() {
		return copyList(interfaceSettings);
	}

	public List<ComponentSettingSet> getComponentSettingSets() {
		return copyList(componentSettingSets);
	}

	public List<ComponentSetting> getComponentSettings() {
		return copyList(componentSettings);
	}

	public List<ProviderSettingSet> getProviderSettingSets() {
		return copyList(providerSettingSets);
	}

	public List<ProviderSetting> getProviderSettings() {
		return copyList(providerSettings);
	}

	/**
	 * Shallow copy: a new list holding the same setting objects, so changes to those objects are
	 * still shared.
	 */
	private <T> List<T> copyList(List<T> src) {
		List<T> result = new ArrayList<T>();
		result.addAll(src);
		return result;

	}

}
