/*
 * Turns raw queue message bodies into monitoring data: process deserializes the bytes against a
 * class-name allowlist, then dispatches on the resulting type. Each of the three message kinds
 * carries a sender address, which MonitorNodesManager maps to a monitored node id; a message whose
 * address is empty or unmapped is dropped without notice. Record messages update node info, live
 * CPU and memory, history and alarms. Log messages become exception entries, and access messages
 * become access records, all through the MonitorRecordManager fetched on each call.
 */
package com.torrerio.services.monitor;

import com.torrerio.server.api.MonitorRecordManager;
import com.torrerio.server.commontypes.MonitorExceptionInfo;
import com.torrerio.server.commontypes.NodeBaseInfo;
import com.torrerio.server.impl.monitor.MonitorAlarmManager;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.server.impl.monitor.MonitorNodesManager;
import com.torrerio.services.monitor.commontypes.InstanceAccessMessage;
import com.torrerio.services.monitor.commontypes.MonitorLogMessage;
import com.torrerio.services.monitor.commontypes.MonitorRecordMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.commons.lang.SerializationException;
import org.apache.commons.lang3.StringUtils;

/**
 * 监控消息的处理者
 */
public class MessageProcessor {

    /**
     * After array and descriptor wrapping is stripped, a fully qualified class name must start
     * with one of these prefixes to be deserialized.
     */
    private static final String[] ALLOWED_CLASS_PREFIXES = {"com.torrerio.", "java.lang.", "java.util.", "java.math."};

    private MonitorManager monitorManager;
    private MonitorNodesManager monitoredNodesManager;
    private MonitorAlarmManager monitorAlarmManager;

    /**
     * The node and alarm managers are read once here, while the record manager is fetched from
     * monitorManager on every process call.
     */
    public MessageProcessor(MonitorManager monitorManager) {
        if (monitorManager == null) {
            throw new IllegalArgumentException("MessageProcessor.monitorManager.null");
        }
        this.monitorManager = monitorManager;
        monitoredNodesManager = monitorManager.getMonitoredNodesManager();
        monitorAlarmManager = monitorManager.getMonitorAlarmManager();
    }

    /**
     * Any deserialization failure escapes to the caller as SerializationException. An object of
     * any other allowed type is ignored.
     */
    public void process(byte[] messageBodyData) {
        Object message = deserializeMessage(messageBodyData);
        MonitorRecordManager monitorRecordManager = monitorManager.getMonitorRecordManager();

        if (message instanceof MonitorRecordMessage) {
            MonitorRecordMessage monitorRecordMessage = (MonitorRecordMessage) message;
            // This check uses isEmpty, unlike the log and access handlers, which use isBlank, so a
            // whitespace-only address still reaches the node lookup.
            if (StringUtils.isEmpty(monitorRecordMessage.address)) {
                return;
            }
            String nodeId = monitoredNodesManager.getMonitorNodeIdByAddress(monitorRecordMessage.address);
            if (StringUtils.isEmpty(nodeId)) {
                return;
            }

            // Base info and live CPU and memory are updated only when the message carries
            // systemBaseInfo; the record and alarm steps below run either way.
            if (monitorRecordMessage.systemBaseInfo != null) {
                NodeBaseInfo baseInfo = new NodeBaseInfo();
                baseInfo.id = nodeId;
                baseInfo.address = monitorRecordMessage.address;
                baseInfo.cpuTotalCores = monitorRecordMessage.systemBaseInfo.cpuTotalCores;
                baseInfo.cpuFrequency = monitorRecordMessage.systemBaseInfo.cpuFrequency;
                baseInfo.memorySize = monitorRecordMessage.systemBaseInfo.memorySize;
                monitorRecordManager.updateMonitorNode(baseInfo);
                monitoredNodesManager.updateLiveCPUAndMemory(nodeId,
                        monitorRecordMessage.cpuRatio,
                        monitorRecordMessage.systemBaseInfo.memorySize,
                        monitorRecordMessage.memoryRatio);
            }
            monitorRecordManager.addMonitorRecord(nodeId, monitorRecordMessage);

            // 处理节点监控的告警信息
            monitorAlarmManager.processMonitorRecordMessage(nodeId, monitorRecordMessage);
        } else if (message instanceof MonitorLogMessage) {
            MonitorLogMessage monitorLogMessage = (MonitorLogMessage) message;
            handleMonitorLogMessage(monitorLogMessage, monitorRecordManager);
        } else if (message instanceof InstanceAccessMessage) {
            InstanceAccessMessage instanceAccessMessage = (InstanceAccessMessage) message;
            handleInstanceAccessMessage(instanceAccessMessage, monitorRecordManager);
        }
    }

    private static Object deserializeMessage(byte[] data) {
        if (data == null) {
            throw new IllegalArgumentException("The byte[] must not be null");
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(new ByteArrayInputStream(data)) {
                @Override
                protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                    // This runs for every class descriptor in the stream, including those of
                    // nested field objects, so one disallowed class anywhere fails the whole read.
                    if (!isAllowedClass(desc.getName())) {
                        throw new InvalidClassException(desc.getName(), "unsupported message class");
                    }
                    return super.resolveClass(desc);
                }

                @Override
                protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
                    // Dynamic proxy objects are refused outright, whatever their interfaces.
                    throw new InvalidClassException("proxy", "unsupported message class");
                }
            };
            return in.readObject();
        } catch (ClassNotFoundException ex) {
            throw new SerializationException(ex);
        } catch (IOException ex) {
            throw new SerializationException(ex);
        } finally {
            // Close failures are swallowed, so they never replace the returned object or the
            // exception already thrown.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // ignore
                }
            }
        }
    }

    /**
     * Example: [[Ljava.util.Map; loses both brackets, then the L and the semicolon, leaving
     * java.util.Map, which matches the java.util. prefix.
     */
    private static boolean isAllowedClass(String className) {
        String name = className;
        while (name.startsWith("[")) {
            name = name.substring(1);
        }
        if (name.length() == 1) {
            return true;
        }
        if (name.startsWith("L") && name.endsWith(";")) {
            name = name.substring(1, name.length() - 1);
        }
        for (String prefix : ALLOWED_CLASS_PREFIXES) {
            if (name.startsWith(prefix)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records an instance access for the node that owns the message address. A blank address, or
     * one with no node id, drops the message.
     */
    private void handleInstanceAccessMessage(InstanceAccessMessage instanceAccessMessage, MonitorRecordManager monitorRecordManager) {
        if (StringUtils.isBlank(instanceAccessMessage.address)) {
            return;
        }

        String nodeId = monitoredNodesManager.getMonitorNodeIdByAddress(instanceAccessMessage.address);
        if (StringUtils.isBlank(nodeId)) {
            return;
        }

        monitorRecordManager.addInstanceAccessRecord(nodeId, instanceAccessMessage);
    }

    /**
     * Converts a forwarded log line into an unread NODESERVICES exception entry for the mapped
     * node.
     */
    private void handleMonitorLogMessage(MonitorLogMessage monitorLogMessage, MonitorRecordManager monitorRecordManager) {
        if (StringUtils.isBlank(monitorLogMessage.address)) {
            return;
        }

        String nodeId = monitoredNodesManager.getMonitorNodeIdByAddress(monitorLogMessage.address);
        if (StringUtils.isBlank(nodeId)) {
            return;
        }

        MonitorExceptionInfo monitorExceptionInfo = new MonitorExceptionInfo();
        monitorExceptionInfo.content = monitorLogMessage.content;
        monitorExceptionInfo.nodeId = nodeId;
        // Only WARN, in any letter case, maps to WARNING; ERROR, any other text or a null level
        // becomes SEVERITY.
        if ("WARN".equalsIgnoreCase(monitorLogMessage.level)) {
            monitorExceptionInfo.level = MonitorExceptionInfo.MonitorExceptionLevel.WARNING;
        } else {
            monitorExceptionInfo.level = MonitorExceptionInfo.MonitorExceptionLevel.SEVERITY;
        }
        monitorExceptionInfo.occurTime = monitorLogMessage.time;
        monitorExceptionInfo.status = MonitorExceptionInfo.MonitorExceptionStatus.UNREAD;
        monitorExceptionInfo.type = MonitorExceptionInfo.MonitorExceptionType.NODESERVICES;
        monitorRecordManager.addMonitorExceptionInfo(monitorExceptionInfo);
    }
}
