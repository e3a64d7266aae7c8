/*
 * Runs this process's monitoring message traffic as one shared instance. It holds one receiver
 * field, whose consumer feeds received messages to MessageProcessor, and one sender field, plus a
 * Timer that every CPU_TIMER_INTERVAL (10 s) runs a MonitorMQSenderTask; that task gathers CPU and
 * memory figures and hands them back to sendMonitorRecordMessage. Config callbacks replace the
 * sender under the write lock while the send methods hold the read lock, so a send and a sender
 * swap do not overlap. The receiver is started and stopped outside the lock, and destroy stops the
 * timer and closes both endpoints.
 */
package com.torrerio.services.monitor;

import com.rabbitmq.client.ConnectionFactory;
import com.torrerio.server.commontypes.InstanceAccessRecord;
import com.torrerio.server.config.MonitorLogSetting;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.monitor.MonitorManager;
import com.torrerio.services.messagebus.resource.MonitorResource;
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
import org.apache.log4j.Appender;
import org.apache.log4j.LogManager;
import org.slf4j.cal10n.LocLogger;

/**
 * 节点监控消息辅助类
 * 负责节点系统信息消息队列的发送或者接收。
 */
public class MonitorMQHelper {

    private static ResourceManager resourceManager = new ResourceManager(MonitorResource.class);
    private static LocLogger logger = LogUtil.getLocLogger(MonitorMQHelper.class, resourceManager);
    private static MonitorMQHelper instance = null;
    /**
     * The write lock is held by updateMonitorSender and updateRabbitMQConfig and the read lock by
     * the three send methods; together they guard sender and senderConfig.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    // 用于定时获取系统信息并发送至消息队列
    private Timer timer = new Timer();
    // 正在运行的定时任务
    private Map<String, TimerTask> timerTasks = new HashMap<String, TimerTask>();

    // CPU和内存信息的计时器的任务标识
    private static final String cpuMemoryTimerTaskTag = "cpu_memory_timerTask_tag";
    // 定时获取并发送CPU和内存信息并发送至消息队列，10秒一次
    public static final long CPU_TIMER_INTERVAL = 10 * 1000;

    // 功能：负责节点系统信息消息队列接收
    private MonitorMQReceiver receiver = null;
    // 功能：负责节点系统信息消息队列发送
    private MonitorMQSender sender = null;
    /**
     * Holds the last config given to updateMonitorSender, even when it disabled the sender. Sends
     * read localAddress and logSetting from it, and updateRabbitMQConfig reuses its queue.
     */
    private MonitorSenderConfig senderConfig = null;


    /**
     * Double-checked creation: the class lock is taken only while no instance exists yet.
     */
    public static MonitorMQHelper getInstance() {
        if (null == instance) {
            synchronized (MonitorMQHelper.class) {
                if (null == instance) {
                    instance = new MonitorMQHelper();
                }
            }
        }
        return instance;
    }

    /**
     * After null is passed here, the next getInstance call builds a fresh instance.
     */
    public static void setInstance(MonitorMQHelper instance) {
        MonitorMQHelper.instance = instance;
    }

    private MonitorMQHelper() {

    }

    /**
     * 校验RabbitMQ的配置是否是有效的，该检验是通过进行一次实际的连接认证来判定的。
     *
     * @param config RabbitMQ的配置
     * @return 返回true，表示配置是有效的；否则是无效的。
     */
    public static boolean isRabbitMQConfigValid(RabbitMQConfig config) {
        // Field checks run first, so an incomplete config, such as port 0 or a blank host, returns
        // false without a network attempt.
        if (null == config) {
            return false;
        }

        if (config.port < 1) {
            return false;
        }

        if (StringUtils.isBlank(config.host)) {
            return false;
        }

        if (StringUtils.isBlank(config.userName)) {
            return false;
        }

        if (StringUtils.isBlank(config.password)) {
            return false;
        }

        if (StringUtils.isBlank(config.virtualHost)) {
            return false;
        }

        try {
            ConnectionFactory factory = new ConnectionFactory();
            factory.setHost(config.host);
            factory.setPort(config.port);
            factory.setUsername(config.userName);
            factory.setPassword(config.password);
            factory.setVirtualHost(config.virtualHost);

            // The connection only proves the settings and is closed at once. An unreachable host
            // or rejected credentials surface as IOException or TimeoutException and yield false,
            // while other runtime exceptions propagate.
            com.rabbitmq.client.Connection connection = factory.newConnection();
            connection.close();
            return true;
        } catch (TimeoutException exception) {
            logger.debug("MonitorMQHelper.isRabbitMQConfigValid.ioException:" + exception.getMessage(), exception);
            return false;
        } catch (IOException ex) {
            logger.debug("MonitorMQHelper.isRabbitMQConfigValid.ioException:" + ex.getMessage(), ex);
            return false;
        }

    }

    /**
     * Does nothing when the tag is already registered, so repeated sender updates never add a
     * second periodic task. The first run starts at once and repeats every 10000 ms. Once destroy
     * has cancelled the Timer, schedule throws IllegalStateException.
     */
    public void scheduleMonitorMQSenderTask() {
        if (timerTasks.containsKey(cpuMemoryTimerTaskTag)) {
            return;
        }

        // 首次执行不延迟
        MonitorMQSenderTask timerTask = new MonitorMQSenderTask();
        timer.schedule(timerTask, 0, CPU_TIMER_INTERVAL);
        timerTasks.put(cpuMemoryTimerTaskTag, timerTask);
        logger.debug(String.format("schedule timerTask %s.", cpuMemoryTimerTaskTag));
    }

    /**
     * An unknown tag is a no-op. Cancelling also removes the tag, so scheduleMonitorMQSenderTask
     * can register it again.
     */
    public void cancelMonitorTask(String taskTag) {
        TimerTask cpuTimerTask = timerTasks.get(taskTag);
        if (null != cpuTimerTask) {
            cpuTimerTask.cancel();
            timerTasks.remove(taskTag);
            logger.debug(String.format("cancel timerTask %s.", taskTag));
        }
    }

    /**
     * 启动消息队列的接收客户端接收来自其他监控同步过来的系统动态信息。
     *
     * @param queueName        消息队列的名称。
     * @param rabbitMQConfig   消息队列的认证配置。
     * @param monitorManager   用于作为消息处理的上下文环境。
     */
    public void startReceiver(String queueName, RabbitMQConfig rabbitMQConfig, MonitorManager monitorManager) {
        // Overwrites receiver without closing one already set, so callers stop the old receiver
        // first. The constructor connects and declares the queue, and the new thread only
        // registers the consumer; deliveries then arrive on the client library's own threads. If
        // the constructor throws, receiver keeps its previous value.
        try {
            receiver = new MonitorMQReceiver(queueName, rabbitMQConfig, monitorManager);
            new Thread(receiver).start();
            logger.debug(String.format("start receiver %s.", queueName));
        } catch (IOException ioException) {
            logger.warn("MonitorMQHelper.startReceiver.occurs.IOException:" + ioException.getMessage(),
                    ioException);
        } catch (Exception ex) {
            logger.warn("start receiver exception.", ex);
        }
    }

    /**
     * queueName is used only for the log line; whichever receiver is current is cancelled, closed
     * and cleared.
     */
    public void stopReceiver(String queueName) {
        try {
            if (null != receiver) {
                receiver.cancelReceiver();
                receiver.close();
                receiver = null;
                logger.debug(String.format("stop receiver %s.", queueName));
            }
        } catch (IOException ioException) {
            logger.warn(" stop receiver IOException.", ioException);
        } catch (Exception ex) {
            logger.warn("stop receiver exception.", ex);
        }
    }

    /**
     * Works on the log4j root logger. A null or disabled setting removes the appender by name; an
     * enabled one adds a MonitorLogAppender only when none is registered under that name, so
     * repeated updates do not stack appenders.
     */
    private void updateMonitorLogAppender(MonitorLogSetting monitorLogSetting) {
        String appenderName = MonitorLogAppender.LOG4J_APPENDER_MONITOR_LOG_NAME;
        // 检查是否需要加上日志抓取的appender
        if (null == monitorLogSetting || !monitorLogSetting.enabled) {
            LogManager.getRootLogger().removeAppender(appenderName);
        } else {
            Appender appender = LogManager.getRootLogger().getAppender(appenderName);
            if (null == appender) {
                LogManager.getRootLogger().addAppender(new MonitorLogAppender());
            }
        }
    }

    /**
     * 更新消息队列的发送者信息。
     *
     * @param monitorSenderConfig 消息队列的发送配置信息。
     * @param rabbitMQConfig      消息队列的认证配置。
     */
    public void updateMonitorSender(MonitorSenderConfig monitorSenderConfig, RabbitMQConfig rabbitMQConfig) {
        rwLock.writeLock().lock();
        try {
            MonitorSenderConfig oldConfig = this.senderConfig;
            // The new config becomes current before validation, so later sends and RabbitMQ
            // updates read it even when it is disabled or rejected.
            this.senderConfig = monitorSenderConfig;
            // Dropping the sender does not cancel the timer task; the task keeps firing but
            // returns early because hasValidSender is false.
            if (null == monitorSenderConfig || !monitorSenderConfig.enabled) {
                this.closeSender();
                this.sender = null;
                return;
            }

            if (StringUtils.isBlank(monitorSenderConfig.queue) || StringUtils.isBlank(monitorSenderConfig.localAddress)) {
                logger.warn("MonitorSenderConfig.queue.blank.");
                this.closeSender();
                this.sender = null;
                return;
            }

            // The log appender is updated only for a usable config; the disabled and blank-field
            // paths above leave it as it was.
            updateMonitorLogAppender(monitorSenderConfig.logSetting);

            // A new sender is built only when there was no previous config, the previous one was
            // disabled, or the queue changed. For example, old queue q1 and new queue q1 with
            // another localAddress keep the sender, yet the new address is still used, because
            // sends read it from senderConfig.
            if (null == oldConfig || !oldConfig.enabled || !monitorSenderConfig.queue.equals(oldConfig.queue)) {
                sender = new MonitorMQSender(monitorSenderConfig.queue, rabbitMQConfig);
                this.scheduleMonitorMQSenderTask();
            }
        } catch (RuntimeException runtimeException) {
            logger.warn("MonitorMQHelper.updateMonitorSender.runtimeException:" + runtimeException.getMessage(),
                    runtimeException);
        } catch (IOException ex) {
            logger.warn("Initialization MonitorMQSender object exception:" + ex.getMessage(), ex);
        } finally {
            rwLock.writeLock().unlock();
        }

    }

    /**
     * Closes the current sender, then rebuilds it against the new server settings with the queue
     * from senderConfig, but only if a sender was in use; with no sender, nothing is opened.
     */
    public void updateRabbitMQConfig(RabbitMQConfig rabbitMQConfig) {
        rwLock.writeLock().lock();
        try {
            this.closeSender();
            if (null != sender) {
                sender = new MonitorMQSender(senderConfig.queue, rabbitMQConfig);
            }
        } catch (IOException ioException) {
            logger.warn("MonitorMQHelper updateRabbitMQConfig "
                    + "Initialization MonitorMQSender object exception:" + ioException.getMessage(), ioException);
        } finally {
            rwLock.writeLock().unlock();
        }
    }

    public void sendInstanceAccessMessage(InstanceAccessRecord instanceAccessRecord) {
        // The read lock lets sends run concurrently while shutting out sender replacement.
        rwLock.readLock().lock();
        try {
            if (null == sender) {
                return;
            }

            // The record is wrapped, and its address is overwritten with the configured local
            // address, which the receiving side uses to find the node id.
            InstanceAccessMessage message = new InstanceAccessMessage(instanceAccessRecord);
            message.address = senderConfig.localAddress;
            sender.sendMessage(message);
        } catch (IOException exception) {
            logger.warn("send instanceAccessMessage exception.", exception);
        } catch (Exception exception) {
            logger.warn("send instanceAccessMessage exception.", exception);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * 发送监控信息到监控信息接收器上
     *
     * @param monitorRecordMessage 待需要发送到接收器的消息信息（不能为null）
     */
    public void sendMonitorRecordMessage(MonitorRecordMessage monitorRecordMessage) {
        // The send is skipped silently while no sender exists. The caller's message object is
        // changed in place by the address assignment below.
        rwLock.readLock().lock();
        try {
            if (null == sender) {
                return;
            }

            // 设置本地地址
            monitorRecordMessage.address = senderConfig.localAddress;
            sender.sendMessage(monitorRecordMessage);
        } catch (IOException ioException) {
            logger.warn("send monitorRecordMessage occurs IOException:" + ioException.getMessage(), ioException);
        } catch (RuntimeException runtimeException) {
            logger.warn("send monitorRecordMessage occurs runtimeException:" +
                    runtimeException.getMessage(), runtimeException);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    public void sendMonitorLogMessage(MonitorLogMessage monitorLogMessage) {
        rwLock.readLock().lock();
        try {
            if (null == sender || null == senderConfig) {
                return;
            }

            MonitorLogSetting logSetting = senderConfig.logSetting;
            if (null == logSetting || !logSetting.enabled) {
                return;
            }

            // With logLevel ERROR, WARN messages are dropped while ERROR messages are still sent;
            // with any other logLevel, both pass.
            if ("WARN".equalsIgnoreCase(monitorLogMessage.level)
                    && "ERROR".equalsIgnoreCase(logSetting.logLevel)) {
                return;
            }

            // 设置本地地址
            monitorLogMessage.address = senderConfig.localAddress;
            sender.sendMessage(monitorLogMessage);
        } catch (IOException ioException) {
            logger.warn("send monitorRecordMessage occurs IOException:" + ioException.getMessage(), ioException);
        } catch (RuntimeException runtimeException) {
            logger.warn("send monitorRecordMessage occurs runtimeException:" +
                    runtimeException.getMessage(), runtimeException);
        } finally {
            rwLock.readLock().unlock();
        }
    }

    /**
     * Reads sender without taking the lock; MonitorMQSenderTask uses it as a quick check before
     * collecting figures.
     */
    public boolean hasValidSender() {
        return (null != sender);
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
     * Cancels the periodic task and the Timer first, so no further runs are scheduled, then closes
     * the sender and the receiver; IOException from closing is ignored.
     */
    public void destroy() {
        this.cancelMonitorTask(cpuMemoryTimerTaskTag);
        timer.cancel();
        try {
            closeSender();
            closeReceiver();
        } catch (IOException ioException) {

        }

    }
}
