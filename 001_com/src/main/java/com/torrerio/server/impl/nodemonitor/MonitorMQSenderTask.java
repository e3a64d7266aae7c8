/*
 * Timer job that samples this machine's base system info, CPU ratio and memory ratio and sends
 * them as a MonitorRecordMessage through the shared MonitorMQHelper. MonitorMQHelper schedules it
 * every CPU_TIMER_INTERVAL once a sender exists.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.common.SystemInfoHelper;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.monitor.commontypes.MonitorRecordMessage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.util.TimerTask;

import org.hyperic.sigar.SigarException;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * MonitorMQSenderTask.java<br>
 * 发送CPU 内存等实时信息的定时 任务
 *
 *
 */
public class MonitorMQSenderTask extends TimerTask {

    private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQSenderTask.class, resourceManager);

    @Override
    public void run() {
        try {
        	if(!MonitorMQHelper.getInstance().hasValidSender()){
        		return;
        	}
        	
            MonitorRecordMessage message = new MonitorRecordMessage();
            // The timestamp is epoch milliseconds, taken before the samples are read.
            message.time = System.currentTimeMillis();
            message.systemBaseInfo = SystemInfoHelper.getSystemBaseInfo();
            message.cpuRatio = SystemInfoHelper.getCurrentCpuRatio();
            message.memoryRatio = SystemInfoHelper.getCurrentMemoryRatio();
            MonitorMQHelper.getInstance().sendMonitorRecordMessage(message);
        } catch (SigarException sigarEx) {
            logger.warn("cpu MQ sender SigarException.", sigarEx);
        } catch (Exception e) {
            logger.warn("MonitorMQSenderTask occurs exception.", e);
        }
    }
}
