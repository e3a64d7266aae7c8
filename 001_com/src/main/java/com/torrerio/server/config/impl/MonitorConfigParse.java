/*
 * Loads the monitor configuration document and fills five fields from its sections: a record data
 * source pool, the monitored node list, alarm configs, receiver settings and sender settings. Each
 * section is located with getNode and mapped to its type through XMLTransformUtils.fromNode, given
 * a single root name and class. parse must run before the getters, because the list getters copy
 * fields that stay null until then. Absent list sections become empty lists, while an absent pool
 * or sender section sets its field to null.
 */
package com.torrerio.server.config.impl;

import com.torrerio.server.config.AlarmConfig;
import com.torrerio.server.config.InvalidConfigException;
import com.torrerio.server.config.MonitorNodeInfo;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.services.components.commontypes.DataSourceConnectionPoolInfo;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * 监控配置的解析器
 *
 */
public class MonitorConfigParse extends ConfigParser {

    /**
     * Null until parse runs, and set back to null by a parse whose document has no recordDSCPInfo
     * section.
     */
    private DataSourceConnectionPoolInfo monitorRecordDSCPInfo;
    private List<AlarmConfig> alarmConfigs;
    private List<MonitorNodeInfo> monitorNodeInfos;
    private MonitorReceiverConfig monitorReceiverConfig;
    private MonitorSenderConfig monitorSenderConfig;

    public MonitorConfigParse(File config) {
        super(config);
    }

    @Override
    public void parse() throws InvalidConfigException {
        Document document = loadDocument();
        // Each step reads its own section and sets its own field. Calling parse again rebuilds the
        // state from the reloaded document, except for the receiver field noted below.
        parseRecordDSCPInfo(document);
        parseNodes(document);
        parseAlarmConfigs(document);
        parseReceiver(document);
        parseSender(document);
    }

    private void parseRecordDSCPInfo(Document document) {
        Node node = getNode(document, "recordDSCPInfo");
        if (node != null) {
            // Whatever fromNode returns is cast directly, so a null mapping leaves the field null.
            monitorRecordDSCPInfo = (DataSourceConnectionPoolInfo) XMLTransformUtils.fromNode(node, new String[]{"recordDSCPInfo"}, new Class<?>[]{DataSourceConnectionPoolInfo.class});
        } else {
            monitorRecordDSCPInfo = null;
        }
    }

    private void parseAlarmConfigs(Document document) {
        Node node = getNode(document, "alarmConfigs");
        if (node != null) {
            Node[] childNodes = XMLTool.getChildNodes(node, "alarmConfig");
            alarmConfigs = toAlarmConfigs(childNodes);
        } else {
            alarmConfigs = new ArrayList<AlarmConfig>();
        }
    }

    private void parseNodes(Document document) {
        Node node = getNode(document, "nodes");
        if (node != null) {
            Node[] childNodes = XMLTool.getChildNodes(node, "node");
            monitorNodeInfos = toNodeInfos(childNodes);
        } else {
            monitorNodeInfos = new ArrayList<>();
        }
    }

    private List<MonitorNodeInfo> toNodeInfos(Node[] childNodes) {
        List<MonitorNodeInfo> monitorNodeInfos = new ArrayList<>();
        for (Node childNode : childNodes) {
            if (childNode != null) {
                // Each node element is mapped with the root name node. Null array entries are
                // skipped, and results that are not a MonitorNodeInfo, including null, are
                // dropped, so the list can be shorter than the array.
                Object nodeInfo = XMLTransformUtils.fromNode(childNode,
                        new String[] { "node" },
                        new Class<?>[] { MonitorNodeInfo.class });
                if (nodeInfo instanceof MonitorNodeInfo) {
                    MonitorNodeInfo monitorNodeInfo = (MonitorNodeInfo) nodeInfo;
                    // MonitorNodeInfoWriter stores this field through DESUtil.encryptString, and
                    // here a non-blank stored value is passed through DESUtil.decryptString, so
                    // the two calls must stay paired. Blank values are kept exactly as read.
                    if (StringUtils.isNotBlank(monitorNodeInfo.managerPassword)) {
                        monitorNodeInfo.managerPassword = DESUtil.decryptString(monitorNodeInfo.managerPassword);
                    }
                    monitorNodeInfos.add(monitorNodeInfo);
                }
            }
        }
        return monitorNodeInfos;
    }

    private List<AlarmConfig> toAlarmConfigs(Node[] childNodes) {
        List<AlarmConfig> alarmConfigs = new ArrayList<>();
        for (Node childNode : childNodes) {
            Object alarmConfig = XMLTransformUtils.fromNode(childNode,
                    new String[] { "alarmConfig" },
                    new Class<?>[] { AlarmConfig.class });
            // Mapped values that are not an AlarmConfig, including null, are skipped rather than
            // added.
            if (alarmConfig instanceof AlarmConfig) {
                AlarmConfig cpuAlarmConfig = (AlarmConfig) alarmConfig;
                alarmConfigs.add(cpuAlarmConfig);
            }
        }
        return alarmConfigs;
    }

    private void parseReceiver(Document document) {
        Node node = getNode(document, "receiver");
        if (node != null) {
            Object receiverConfig = XMLTransformUtils.fromNode(node, new String[] { "receiver" }, new Class<?>[] { MonitorReceiverConfig.class });
            // When the section is missing, or maps to some other type, the field keeps whatever an
            // earlier parse assigned.
            if (receiverConfig instanceof MonitorReceiverConfig) {
                monitorReceiverConfig = (MonitorReceiverConfig) receiverConfig;
            }
        }
    }

    private void parseSender(Document document) {
        Node node = getNode(document, "sender");
        if (node != null) {
            monitorSenderConfig = (MonitorSenderConfig) XMLTransformUtils.fromNode(node,
                    new String[]{"sender"},
                    new Class<?>[]{MonitorSenderConfig.class});
        } else {
            monitorSenderConfig = null;
        }
    }

    public DataSourceConnectionPoolInfo getMonitorRecordDSCPInfo() {
        return monitorRecordDSCPInfo;
    }

    public List<AlarmConfig> getAlarmConfigs() {
        // A fresh list is returned on each call, so callers can add or remove entries without
        // changing the parsed list. The AlarmConfig objects inside are shared, not copied.
        return new ArrayList<>(alarmConfigs);
    }

    public List<MonitorNodeInfo> getMonitorNodeInfos() {
        // Follows the same copying rule as getAlarmConfigs.
        return new ArrayList<>(monitorNodeInfos);
    }

    public MonitorReceiverConfig getMonitorReceiverConfig() {
        return monitorReceiverConfig;
    }

    public MonitorSenderConfig getMonitorSenderConfig() {
        return monitorSenderConfig;
    }
}
