/*
 * Writes an InterfaceSetting into an XML element and replaces its contents with name and class
 * attributes plus, when present, a config child converted from the config object.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Node;

public class InterfaceSettingWriter extends XMLNodeWriter<InterfaceSetting> {
    @Override
    public void write(Node target, InterfaceSetting source) {
        if (target != null) {
            clearNode(target);
            setAttribute(target, "name", source.name);
            setAttribute(target, "class", source.type);

            if (source.config != null) {
                Node configNode = XMLTransformUtils.toNode(source.config, new String[] { "config" }, new Class[] { source.config.getClass() });
                XMLTransformUtils.toString(configNode);
                Node node = target.getOwnerDocument().adoptNode(configNode);
                // Records the config's runtime class name on the config node, which
                // InterfaceSettingParser reads to load that class again.
                setAttribute(node, "class", source.config.getClass().getName());
                target.appendChild(node);
            }
        }
    }
}
