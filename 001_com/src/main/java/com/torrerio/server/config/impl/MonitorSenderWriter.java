/*
 * Writes a MonitorSenderConfig under the given node as queue, enabled and localAddress elements. A
 * nested logSetting group, with its own enabled and logLevel, follows only when logSetting is
 * non-null. A null target node is skipped without error.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.MonitorSenderConfig;

import org.w3c.dom.Node;

public class MonitorSenderWriter extends XMLNodeWriter<MonitorSenderConfig> {

    @Override
    public void write(Node node, MonitorSenderConfig value) {
        if (node == null) {
            return;
        }
        clearNode(node);
        Node queue = node.getOwnerDocument().createElement("queue");
        // queue and localAddress are written even when null, which gives empty elements, so only
        // logSetting varies in presence.
        queue.setTextContent(value.queue);
        node.appendChild(queue);
        Node enabled = node.getOwnerDocument().createElement("enabled");
        enabled.setTextContent(String.valueOf(value.enabled));
        node.appendChild(enabled);
        Node localAddress = node.getOwnerDocument().createElement("localAddress");
        localAddress.setTextContent(value.localAddress);
        node.appendChild(localAddress);

        if (value.logSetting != null) {
            Node logSetting = node.getOwnerDocument().createElement("logSetting");
            // This enabled element sits inside logSetting and is separate from the sender-level
            // enabled element above.
            Node logSettingEnabled = node.getOwnerDocument().createElement("enabled");
            logSettingEnabled.setTextContent(String.valueOf(value.logSetting.enabled));
            logSetting.appendChild(logSettingEnabled);
            Node logSettingLevel = node.getOwnerDocument().createElement("logLevel");
            logSettingLevel.setTextContent(value.logSetting.logLevel);
            logSetting.appendChild(logSettingLevel);
            node.appendChild(logSetting);
        }
    }
}
