/*
 * Serializes an AlarmConfig into child elements of a given DOM node. An id element is always
 * written. The hardware, instanceAccess and nodeServer groups are each written only when their
 * sub-object is non-null, and applyNodeIds only when it is not blank. Every element is created
 * from the node's owner document, so the target node must belong to a Document. Each group is
 * built in its own element and appended once complete, so the output order is id, hardware,
 * instanceAccess, nodeServer, applyNodeIds.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

public class MonitorAlarmConfigWriter extends XMLNodeWriter<AlarmConfig> {

    @Override
    public void write(Node node, AlarmConfig alarmConfig) {
        // A null target is ignored without raising an error, so the caller gets neither output nor
        // an exception.
        if (node == null) {
            return;
        }
        clearNode(node);
        Node id = node.getOwnerDocument().createElement("id");
        // The id is written even when it is null, and setTextContent with null leaves the element
        // empty rather than omitting it.
        id.setTextContent(alarmConfig.id);
        node.appendChild(id);

        if (alarmConfig.hardware != null) {
            Node hardware = node.getOwnerDocument().createElement("hardware");
            Node hardwareEnabled = node.getOwnerDocument().createElement("enabled");
            // Numeric and boolean fields go through String.valueOf, so a warning level of 80 is
            // stored as the text "80" and a flag as "true" or "false".
            hardwareEnabled.setTextContent(String.valueOf(alarmConfig.hardware.enabled));
            hardware.appendChild(hardwareEnabled);
            Node cpuWarningLevel = node.getOwnerDocument().createElement("cpuWarningLevel");
            cpuWarningLevel.setTextContent(String.valueOf(alarmConfig.hardware.cpuWarningLevel));
            hardware.appendChild(cpuWarningLevel);
            Node cpuSeverityLevel = node.getOwnerDocument().createElement("cpuSeverityLevel");
            cpuSeverityLevel.setTextContent(String.valueOf(alarmConfig.hardware.cpuSeverityLevel));
            hardware.appendChild(cpuSeverityLevel);
            Node memoryWarningLevel = node.getOwnerDocument().createElement("memoryWarningLevel");
            memoryWarningLevel.setTextContent(String.valueOf(alarmConfig.hardware.memoryWarningLevel));
            hardware.appendChild(memoryWarningLevel);
            Node memorySeverityLevel = node.getOwnerDocument().createElement("memorySeverityLevel");
            memorySeverityLevel.setTextContent(String.valueOf(alarmConfig.hardware.memorySeverityLevel));
            hardware.appendChild(memorySeverityLevel);
            node.appendChild(hardware);
        }

        if (alarmConfig.instanceAccess != null) {
            Node instanceAccess = node.getOwnerDocument().createElement("instanceAccess");
            Node instanceAccessEnabled = node.getOwnerDocument().createElement("enabled");
            instanceAccessEnabled.setTextContent(String.valueOf(alarmConfig.instanceAccess.enabled));
            instanceAccess.appendChild(instanceAccessEnabled);
            Node accessIncrementTimes = node.getOwnerDocument().createElement("accessIncrementTimes");
            accessIncrementTimes.setTextContent(String.valueOf(alarmConfig.instanceAccess.accessIncrementTimes));
            instanceAccess.appendChild(accessIncrementTimes);
            node.appendChild(instanceAccess);
        }

        if (alarmConfig.nodeServer != null) {
            Node nodeServer = node.getOwnerDocument().createElement("nodeServer");
            Node nodeServerEnabled = node.getOwnerDocument().createElement("enabled");
            nodeServerEnabled.setTextContent(String.valueOf(alarmConfig.nodeServer.enabled));
            nodeServer.appendChild(nodeServerEnabled);
            Node nodeOfflineCheckTimes = node.getOwnerDocument().createElement("offlineCheckTimes");
            nodeOfflineCheckTimes.setTextContent(String.valueOf(alarmConfig.nodeServer.offlineCheckTimes));
            nodeServer.appendChild(nodeOfflineCheckTimes);
            Node serverLogLevel = node.getOwnerDocument().createElement("logLevel");
            // logLevel is already a string and is set directly, unlike the numeric siblings in the
            // other groups.
            serverLogLevel.setTextContent(alarmConfig.nodeServer.logLevel);
            nodeServer.appendChild(serverLogLevel);
            node.appendChild(nodeServer);
        }

        // isNotBlank skips null, empty and whitespace-only values, so a value of "  " produces no
        // applyNodeIds element at all.
        if (StringUtils.isNotBlank(alarmConfig.applyNodeIds)) {
            Node applyNodeIds = node.getOwnerDocument().createElement("applyNodeIds");
            applyNodeIds.setTextContent(alarmConfig.applyNodeIds);
            node.appendChild(applyNodeIds);
        }
    }
}
