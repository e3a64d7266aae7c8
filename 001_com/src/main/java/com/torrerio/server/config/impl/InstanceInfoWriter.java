/*
 * Writes an InstanceInfo into an XML element and replaces whatever the element held. It sets
 * attributes for id, name, component, interface, enabled and authorize type, and adds a
 * permissions child with one permission element per role. A null target is ignored.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.InstanceInfo;
import com.torrerio.services.components.commontypes.AuthorizeSetting;
import com.torrerio.services.util.XMLTransformUtils;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * InstanceInfo 的 XMLWriter
 */
public class InstanceInfoWriter extends XMLNodeWriter<InstanceInfo> {
    @Override
    public void write(Node target, InstanceInfo source) {
        if (target != null) {
            clearNode(target);
            setAttribute(target, "id", source.id);
            setAttribute(target, "name", source.name);
            setAttribute(target, "component", source.componentName);
            setAttribute(target, "componentSet", source.componentSetName);
            setAttribute(target, "interface", source.interfaceName);
            setAttribute(target, "enabled", String.valueOf(source.enabled));
            // The caller's source object gains a default AuthorizeSetting here when it has none.
            if (source.authorizeSetting == null) {
                source.authorizeSetting = new AuthorizeSetting();
            }
            setAttribute(target, "authorizeType", String.valueOf(source.authorizeSetting.type));

            // permissions is appended even when there are no roles, so the written element always
            // has one, possibly empty.
            Element permissions = target.getOwnerDocument().createElement("permissions");
            String[] permittedRoles = source.authorizeSetting.permittedRoles;
            if (permittedRoles != null && permittedRoles.length > 0) {
                for (String permittedRole : permittedRoles) {
                    Node permissionNode = XMLTransformUtils.toNode(permittedRole, new String[]{"permission"}, new Class[]{String.class});
                    XMLTransformUtils.toString(permissionNode);
                    // adoptNode moves the converted node into the permissions element's document,
                    // because DOM refuses appendChild for a node owned by another document.
                    permissions.appendChild(permissions.getOwnerDocument().adoptNode(permissionNode));
                }
            }
            target.appendChild(target.getOwnerDocument().adoptNode(permissions));
        }
    }
}
