/*
 * Timer job that, while a sender exists, samples system base info and the current CPU and memory
 * ratios into a MonitorRecordMessage stamped with the current time. It then passes the message to
 * MonitorMQHelper, which adds the local address and publishes it.
 */
package com.torrerio.services.monitor;

import com.torrerio.server.impl.monitor.SystemInfoHelper;
import com.torrerio.services.messagebus.resource.MonitorResource;
import com.torrerio.services.monitor.commontypes.MonitorRecordMessage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.TimerTask;

import org.hyperic.sigar.SigarException;
import org.slf4j.cal10n.LocLogger;

/**
 * CPU、内存信息消息队列发送任务。
 */
public class MonitorMQSenderTask extends TimerTask {
    private static ResourceManager resourceManager = new ResourceManager(MonitorResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQSenderTask.class, resourceManager);

    @Override
    public void run() {
        try {
            // Checked first, so no sampling work is done while publishing is switched off.
            if (!MonitorMQHelper.getInstance().hasValidSender()) {
                return;
            }
            MonitorRecordMessage monitorRecordMessage = new MonitorRecordMessage();
            monitorRecordMessage.time = System.currentTimeMillis();
            monitorRecordMessage.systemBaseInfo = SystemInfoHelper.getSystemBaseInfo();
            monitorRecordMessage.cpuRatio = SystemInfoHelper.getCurrentCpuRatio();
            monitorRecordMessage.memoryRatio = SystemInfoHelper.getCurrentMemoryRatio();
            MonitorMQHelper.getInstance().sendMonitorRecordMessage(monitorRecordMessage);
        } catch (SigarException exception) {
            // Exceptions are logged and swallowed, because one escaping run would end the shared
            // Timer thread and stop every task on it.
            logger.warn("cpu MQ sender SigarException.", exception);
        } catch (Exception exception) {
            logger.warn("MonitorMQSenderTask occurs exception.", exception);
        }
    }
}
