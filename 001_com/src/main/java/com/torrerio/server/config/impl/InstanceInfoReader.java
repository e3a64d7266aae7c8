/*
 * Reads service instance definitions from an XML file into InstanceInfo objects and checks each
 * one against the known interface, component and component-set settings. The static read parses
 * the file, walks each "instance" child of each "instances" element, and hands it to an instance
 * reader that holds the settings maps. Rejected nodes yield null and are skipped. Results are
 * keyed by name, so a later instance with the same name replaces an earlier one.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.components.commontypes.AuthorizeType;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Instance 的 XMLReader。
 */
public class InstanceInfoReader {

    /**
     * These maps are keyed by setting name and are used only to check that the names an instance
     * refers to exist.
     */
    private Map<String, InterfaceSetting> interfaceSettings;
    private Map<String, ComponentSetting> componentSettings;
    private Map<String, ComponentSettingSet> componentSettingSets;

    public InstanceInfoReader(Map<String, InterfaceSetting> interfaceSettings, Map<String, ComponentSetting> componentSettings, Map<String, ComponentSettingSet> componentSettingSets) {
        this.interfaceSettings = interfaceSettings;
        this.componentSettings = componentSettings;
        this.componentSettingSets = componentSettingSets;
    }

    /**
     * Returns null in these cases: the node is not an "instance" element; id or interface is
     * blank; both component and componentSet are blank; the interface is unknown; or neither the
     * component nor the component set is known.
     */
    public InstanceInfo read(Node node) {
        if (!"instance".equals(node.getNodeName())) {
            return null;
        }

        String id = XMLTool.getAttribute(node, "id");
        String component = XMLTool.getAttribute(node, "component", null);
        String componentSet = XMLTool.getAttribute(node, "componentSet", null);
        String interfaceName = XMLTool.getAttribute(node, "interface", null);
        String authorizeType = XMLTool.getAttribute(node, "authorizeType", null);
        String enabled = XMLTool.getAttribute(node, "enabled", "true");
        String name = XMLTool.getAttribute(node, "name");
        Node permissions = XMLTool.getNode(node, "permissions");

        if (StringUtils.isBlank(id) || (StringUtils.isBlank(component) && StringUtils.isBlank(componentSet)) || StringUtils.isBlank(interfaceName)) {
            return null;
        }
        if (!interfaceSettings.containsKey(interfaceName) || (!componentSettings.containsKey(component) && !componentSettingSets.containsKey(componentSet))) {
            return null;
        }

        // Non-blank text of each permission child under permissions becomes a permitted role name.
        Node[] permissionNodes = XMLTool.getChildNodes(permissions, "permission");
        List<String> roles = new LinkedList<String>();
        for (Node permissionNode : permissionNodes) {
            String text = XMLTool.getNodeText(permissionNode);
            if (!StringUtils.isBlank(text)) {
                roles.add(text);
            }
        }

        InstanceInfo instance = new InstanceInfo();
        instance.id = id;
        instance.componentName = component;
        instance.componentSetName = componentSet;
        instance.interfaceName = interfaceName;
        // Any value other than "false", in any case, enables the instance, so "no" or "0" still
        // count as enabled.
        instance.enabled = !"false".equalsIgnoreCase(enabled);
        instance.authorizeSetting = new AuthorizeSetting();
        try {
            // valueOf is case sensitive, so authorizeType must match an AuthorizeType constant
            // exactly. A missing or unknown value falls back to PUBLIC.
            instance.authorizeSetting.type = authorizeType == null ? AuthorizeType.PUBLIC : AuthorizeType.valueOf(authorizeType);
        } catch (IllegalArgumentException e) {
            instance.authorizeSetting.type = AuthorizeType.PUBLIC;
        }
        instance.authorizeSetting.permittedRoles = roles.toArray(new String[roles.size()]);
        // Without a name attribute, the name is "<set or component>/<interface>", preferring the
        // set: componentSet "s1" with interface "rest" gives "s1/rest".
        instance.name = name == null ? (StringUtils.isBlank(componentSet) ? component : componentSet) + "/" + interfaceName : name;

        return instance;
    }

    public static List<InstanceInfo> read(File serverRoot, Map<String, InterfaceSetting> interfaceSettings, Map<String, ComponentSetting> componentSettings, Map<String, ComponentSettingSet> componentSettingSets) {
        Document document = XMLTool.parse(serverRoot);
        // A file that cannot be parsed yields an empty immutable list, never null.
        if (document == null) {
            return Collections.emptyList();
        }

        NodeList instances = document.getElementsByTagName("instances");
        InstanceInfoReader reader = new InstanceInfoReader(interfaceSettings, componentSettings, componentSettingSets);
        Map<String, InstanceInfo> instancesMap = new HashMap<String, InstanceInfo>();
        for (int i = 0, length = instances.getLength(); i < length; i++) {
            for (Node per : XMLTool.getChildNodes(instances.item(i), "instance")) {
                InstanceInfo instance = reader.read(per);
                if (instance != null) {
                    instancesMap.put(instance.name, instance);
                }
            }
        }
        // The order follows HashMap iteration, not document order.
        return new LinkedList<InstanceInfo>(instancesMap.values());
    }
}
