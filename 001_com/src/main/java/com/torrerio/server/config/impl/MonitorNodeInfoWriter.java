/*
 * Writes a MonitorNodeInfo as child elements of the given node in a fixed order: id, enabled,
 * alias, address, the optional manager account and password, then servicePublishable. A null node
 * produces no output.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.services.util.DESUtil;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class MonitorNodeInfoWriter extends XMLNodeWriter<MonitorNodeInfo> {

    @Override
    public void write(Node node, MonitorNodeInfo value) {
        if (node != null) {
            clearNode(node);
            Node id = node.getOwnerDocument().createElement("id");
            id.setTextContent(value.id);
            node.appendChild(id);
            Node enabled = node.getOwnerDocument().createElement("enabled");
            enabled.setTextContent(String.valueOf(value.enabled));
            node.appendChild(enabled);
            Node alias = node.getOwnerDocument().createElement("alias");
            alias.setTextContent(value.alias);
            node.appendChild(alias);
            Node address = node.getOwnerDocument().createElement("address");
            address.setTextContent(value.address);
            node.appendChild(address);
            // This check uses isNotEmpty, not isNotBlank, so a whitespace-only account is still
            // written. A null or empty account omits the element.
            if (StringUtils.isNotEmpty(value.managerAccount)) {
                Node managerAccount = node.getOwnerDocument().createElement("managerAccount");
                managerAccount.setTextContent(value.managerAccount);
                node.appendChild(managerAccount);
            }
            if (StringUtils.isNotEmpty(value.managerPassword)) {
                Node managerPassword = node.getOwnerDocument().createElement("managerPassword");
                // The password is written only after DESUtil.encryptString. MonitorConfigParse
                // applies decryptString when reading it, so both sides must change together.
                managerPassword.setTextContent(DESUtil.encryptString(value.managerPassword));
                node.appendChild(managerPassword);
            }
            Node servicePublishAble = node.getOwnerDocument().createElement("servicePublishable");
            // The element is named servicePublishable after the field, not after the differently
            // spelled local variable.
            servicePublishAble.setTextContent(String.valueOf(value.servicePublishable));
            node.appendChild(servicePublishAble);
        }
    }
}
