/*
 * Central hub for the monitoring module's RabbitMQ traffic. It holds one shared MonitorMQSender,
 * one MonitorMQReceiver, a Timer that pushes CPU and memory samples, and the current
 * MonitorSenderConfig. updateMonitorSender and updateRabbitMQConfig rebuild or close the sender
 * under a write lock. The send methods stamp each message with the configured local address and
 * publish it under a read lock, so a send never sees a half-replaced sender. The periodic
 * MonitorMQSenderTask is scheduled when a sender is created and calls back into
 * sendMonitorRecordMessage through getInstance; destroy cancels the timer and closes both
 * endpoints.
 */
package com.torrerio.server.impl.nodemonitor;

import com.rabbitmq.client.ConnectionFactory;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.config.MonitorLogSetting;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.monitor.commontypes.InstanceAccessMessage;
import com.torrerio.services.monitor.commontypes.MonitorLogMessage;
import com.torrerio.services.monitor.commontypes.MonitorRecordMessage;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.LogManager;
import org.slf4j.cal10n.LocLogger;

/**
 *
 * MonitorMQHelper.java<br>
 * 监控模块队列信息发送接收帮助类
 *
 *
 */
public class MonitorMQHelper {

    private static ResourceManager resourceManager = new ResourceManager(ServerMonitorResource.class);

    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQHelper.class, resourceManager);

    /**
     * Process-wide instance returned by getInstance; setInstance can replace it, and
     * MonitorMQSenderTask reaches the helper only through getInstance.
     */
    private static volatile MonitorMQHelper instance = null;

    /**
     * The write lock guards replacement of sender and senderConfig; each send method holds the
     * read lock, so several sends can run together but none overlaps an update.
     */
    private ReentrantReadWriteLock lock = new ReentrantReadWriteLock();

    /**
     * One background thread runs every scheduled task; after destroy cancels it, Timer rejects
     * further schedule calls with IllegalStateException.
     */
    private Timer timer = new Timer();

    /**
     * Scheduled tasks keyed by tag, so scheduleMonitorMQSenderTask can avoid adding a second copy
     * and cancelMonitorTask can find the task.
     */
    private Map<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();

    private final static String cpuMemoryTimerTaskTag = "cpu_memory_timerTask_tag";

    /**
     * Sampling period in milliseconds: 10 * 1000 = 10000, i.e. one CPU/memory record every 10
     * seconds.
     */
    public final static long CPU_TIMER_INTERVAL = 10 * 1000L;

    private MonitorMQReceiver receiver = null;

    private MonitorMQSender sender = null;

    /**
     * Last config passed to updateMonitorSender, kept even when it is disabled or invalid; the
     * send methods read localAddress and logSetting from it.
     */
    private MonitorSenderConfig senderConfig = null;

    /**
     * Creates the instance on the first call and returns that same object afterwards, unless
     * setInstance replaced it.
     */
    public static MonitorMQHelper getInstance() {
        if (null != instance) {
            return instance;
        }
        instance = new MonitorMQHelper();
        return instance;
    }

    /**
     * Checks that port is at least 1 and that host, user name, password and virtual host are all
     * non-blank, then proves the settings by opening and immediately closing a real connection. A
     * missing field returns false without any network access; for example, port 0 fails before
     * host is even looked at. A connection that fails with IOException or TimeoutException is
     * logged at debug level and also returns false.
     */
    public static boolean isRabbitMQConfigValid(RabbitMQConfig mqConfig) {
        if (null == mqConfig) {
            return false;
        }
        if (mqConfig.port < 1) {
            return false;
        }
        if (StringUtils.isBlank(mqConfig.host)) {
            return false;
        }
        if (StringUtils.isBlank(mqConfig.userName)) {
            return false;
        }
        if (StringUtils.isBlank(mqConfig.password)) {
            return false;
        }
        if (StringUtils.isBlank(mqConfig.virtualHost)) {
            return false;
        }
        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(mqConfig.host);
            factory.setPort(mqConfig.port);
            factory.setUsername(mqConfig.userName);
            factory.setPassword(mqConfig.password);
            factory.setVirtualHost(mqConfig.virtualHost);
            factory.newConnection().close();
            return true;
        } catch (TimeoutException te) {
            logger.debug("MonitorMQHelper.isRabbitMQConfigValid.ioException:" + te.getMessage(), te);
            return false;
        } catch (IOException e) {
            logger.debug("MonitorMQHelper.isRabbitMQConfigValid.ioException:" + e.getMessage(), e);
            return false;
        }
    }

    public static void setInstance(MonitorMQHelper helper) {
        instance = helper;
    }

    private MonitorMQHelper() {
    }

    /**
     * Starts the sampling task with no initial delay and a period of CPU_TIMER_INTERVAL, so the
     * first sample goes out right away and then every 10 s. While the tag is in timerTasks, a
     * second call does nothing.
     */
    public void scheduleMonitorMQSenderTask() {
        if (timerTasks.containsKey(cpuMemoryTimerTaskTag)) {
            return;
        }
        MonitorMQSenderTask task = new MonitorMQSenderTask();
        timer.schedule(task, 0L, CPU_TIMER_INTERVAL);
        timerTasks.put(cpuMemoryTimerTaskTag, task);
        logger.debug(String.format("schedule timerTask %s.", cpuMemoryTimerTaskTag));
    }

    /**
     * Cancels and forgets the task under key; an unknown key does nothing. Removing the entry lets
     * scheduleMonitorMQSenderTask schedule a fresh task later, since a cancelled TimerTask cannot
     * be scheduled again.
     */
    public void cancelMonitorTask(String key) {
        TimerTask task = timerTasks.get(key);
        if (task != null) {
            task.cancel();
            timerTasks.remove(key);
            logger.debug(String.format("cancel timerTask %s.", key));
        }
    }

    /**
     * Builds the receiver and runs it on a new thread. That thread only registers the consumer, so
     * this method returns without waiting for any message. If the constructor throws, the
     * exception is logged and receiver keeps its previous value.
     */
    public void startReceiver(String queue, RabbitMQConfig mqConfig, MonitorManager monitorManager) {
        try {
            receiver = new MonitorMQReceiver(queue, mqConfig, monitorManager);
            Thread t = new Thread(receiver);
            t.start();
            logger.debug(String.format("start receiver %s.", queue));
        } catch (IOException exception) {
            logger.warn("MonitorMQHelper.startReceiver.occurs.IOException:" + exception.getMessage(), exception);
        } catch (Exception e) {
            logger.warn("start receiver exception.", e);
        }
    }

    /**
     * Cancels the consumer before closing the endpoint, then drops the reference; with no receiver
     * it does nothing. queue appears only in the log line.
     */
    public void stopReceiver(String queue) {
        try {
            if (null != receiver) {
                receiver.cancelReceiver();
                receiver.close();
                receiver = null;
                logger.debug(String.format("stop receiver %s.", queue));
            }
        } catch (IOException exception) {
            logger.warn(" stop receiver IOException.", exception);
        } catch (Exception e) {
            logger.warn("stop receiver exception.", e);
        }
    }
    
    /**
     * When log forwarding is enabled, attaches a MonitorLogAppender to the log4j root logger if no
     * appender with the fixed name is present yet. Otherwise it removes the appender by that name,
     * so a null or disabled setting stops log forwarding.
     */
    private void updateLogAppender(MonitorLogSetting logSetting){
        String appenderName = "Supermap_Iserver_Monitor_Log";
        if(logSetting != null && logSetting.enabled){
            if(LogManager.getRootLogger().getAppender(appenderName) == null){
                LogManager.getRootLogger().addAppender(new MonitorLogAppender());
            }
        }else {
            LogManager.getRootLogger().removeAppender(appenderName);
        }
    }

    /**
     * The new config is stored first so later sends see it. A null, disabled, or queue- or
     * address-less config closes the current sender and sets it to null, which makes the send
     * methods and the periodic task skip their work. A new sender is built only when coming from
     * no config, a disabled one, or a different queue. For example, old queue "a" enabled and new
     * queue "a" enabled keeps the existing sender and only refreshes the log appender.
     */
    public void updateMonitorSender(MonitorSenderConfig monitorSenderConfig, RabbitMQConfig rabbitMQConfig) {
        // 注意备份之前的senderConfig配置
        lock.writeLock().lock();
        try {
            MonitorSenderConfig oldSenderConfig = senderConfig;
            this.senderConfig = monitorSenderConfig;
            if (null == monitorSenderConfig || !monitorSenderConfig.enabled) {
                // 发送端不可用，关闭之前的发送端连接
                closeSender();
                this.sender = null;
                return;
            }
            // localAddress is required as well, because every send copies it into message.address.
            if (StringUtils.isBlank(monitorSenderConfig.queue) || StringUtils.isBlank(monitorSenderConfig.localAddress)) {
                logger.warn("MonitorSenderConfig.queue.blank.");
                closeSender();
                sender = null;
                return;
            }
            updateLogAppender(senderConfig.logSetting);
            // 之前禁用的状态,或者之前配置的发送队列名称不一致都重新初始化发送对象
            if (oldSenderConfig == null || !oldSenderConfig.enabled
                || !monitorSenderConfig.queue.equals(oldSenderConfig.queue)) {
                // The sender is assigned before scheduling, so the first, immediate timer run
                // already finds hasValidSender true.
                sender = new MonitorMQSender(monitorSenderConfig.queue, rabbitMQConfig);
                scheduleMonitorMQSenderTask();
            }
            // else 之前的配置可用, 新的配置也可用,且队列相同,则不需要重新初始化发送对象
        } catch (RuntimeException e) {
            logger.warn("MonitorMQHelper.updateMonitorSender.runtimeException:" + e.getMessage(), e);
        } catch (IOException e) {
            logger.warn("Initialization MonitorMQSender object exception:" + e.getMessage(), e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * The current sender is closed first. It is rebuilt against the new broker settings only when
     * a sender exists and the stored config is enabled; a null sender stays null.
     */
    public void updateRabbitMQConfig(RabbitMQConfig mqConfig) {
        lock.writeLock().lock();
        try {
            closeSender();
            // 之前发送配置可用且Sender可用，才去更新Sender的mqConfig
            if (null != sender && senderConfig != null && senderConfig.enabled) {
                sender = new MonitorMQSender(senderConfig.queue, mqConfig);
            }
        } catch (IOException e) {
            logger.warn("MonitorMQHelper updateRabbitMQConfig Initialization MonitorMQSender object exception:"
                + e.getMessage(), e);
        } finally {
            lock.writeLock().unlock();
        }
    }

    /**
     * Wraps the record in an InstanceAccessMessage tagged with this node's local address, and
     * returns silently when no sender exists. Failures are logged and never reach the caller.
     */
    public void sendInstanceAccessMessage(InstanceAccessRecord accessRecord) {
        lock.readLock().lock();
        try {
            if (null == sender) {
                return;
            }
            InstanceAccessMessage message = new InstanceAccessMessage(accessRecord);
            message.address = senderConfig.localAddress;
            sender.sendMessage(message);
        } catch (IOException exception) {
            logger.warn("send instanceAccessMessage exception.", exception);
        } catch (Exception e) {
            logger.warn("send instanceAccessMessage exception.", e);
        } finally {
            lock.readLock().unlock();
        }
    }

    public void sendMonitorRecordMessage(MonitorRecordMessage message) {
        lock.readLock().lock();
        try {
            if (null == sender) {
                return;
            }
            // The caller's message object is modified in place before publishing.
            message.address = senderConfig.localAddress;
            sender.sendMessage(message);
        } catch (IOException exception) {
            logger.warn("send monitorRecordMessage occurs IOException:" + exception.getMessage(), exception);
            return;
        } catch (RuntimeException e) {
            logger.warn("send monitorRecordMessage occurs runtimeException:" + e.getMessage(), e);
            return;
        } finally {
            lock.readLock().unlock();
        }
    }

    /**
     * Forwards a log message only when a sender exists and log forwarding is enabled in the sender
     * config. The only level filter drops WARN when the configured level is ERROR, ignoring case.
     * For example, level "warn" with logLevel "error" is dropped, while ERROR messages, and WARN
     * under any other setting, pass.
     */
    public void sendMonitorLogMessage(MonitorLogMessage message){
        lock.readLock().lock();
        try {
            if (null == sender || senderConfig == null) {
                return;
            }
            MonitorLogSetting setting = senderConfig.logSetting;
            if(setting == null || !setting.enabled){
                return;
            }
            if("WARN".equalsIgnoreCase(message.level) && "ERROR".equalsIgnoreCase(setting.logLevel)){
                return;
            }
            message.address = senderConfig.localAddress;   
            sender.sendMessage(message);
        } catch (IOException exception) {
            logger.warn("send monitorRecordMessage occurs IOException:" + exception.getMessage(), exception);
            return;
        } catch (RuntimeException e) {
            logger.warn("send monitorRecordMessage occurs runtimeException:" + e.getMessage(), e);
            return;
        } finally {
            lock.readLock().unlock();
        }
    }
    
    /**
     * Reads sender without the lock; MonitorMQSenderTask uses it as a cheap check before gathering
     * system data.
     */
    public boolean hasValidSender(){
        return sender != null;
    }
    
    private void closeSender() throws IOException {
        if (null != sender) {
            sender.close();
        }
    }

    private void closeReceiver() throws IOException {
        if (null != receiver) {
            receiver.cancelReceiver();
            receiver.close();
        }
    }

    /**
     * Stops the sampling task and the timer thread, then closes the sender and the receiver; an
     * IOException from closing is ignored and the references are not cleared.
     */
    public void destroy() {
        cancelMonitorTask(cpuMemoryTimerTaskTag);
        this.timer.cancel();

        try {
            closeSender();
            closeReceiver();
        } catch (IOException e) {
        }
    }

}
