/*
 * Owns the server's monitoring parts: an instance access record store, a services access monitor
 * started at construction, an MBean manager started by start(), and an alarm mail appender
 * attached to the log4j root logger. The appender is found again by its fixed name, so
 * updateEmailNotifierSetting can replace it and dispose() can remove it without keeping a
 * reference.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.server.api.InstanceAccessRecordManager;
import com.torrerio.server.config.EmailNotifierSetting;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.components.spi.Disposable;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.log.Level;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.LogManager;
import org.slf4j.cal10n.LocLogger;

/**
 * 服务监控器<br/>
 */
public class ServerMonitor {

    // 资源文件管理器
    private static ResourceManager resourceManager = new ResourceManager("resource.ServerMonitor");

    private static LocLogger logger = LogUtil.getLocLogger(ServerMonitor.class, resourceManager);

    private ServerMonitorMBeanManager mBeanManager = new ServerMonitorMBeanManager();

    static final String ALARM_MAIL_APPENDER_NAME = "Supermap_Iserver_Alarm_Mail";

    private InstanceAccessRecordManager instanceAccessRecordManager;
    private ServicesAccessMonitor servicesAccessMonitor;

    public ServerMonitor(String instanceAccessRecordDbPath) {
        instanceAccessRecordManager = new DefaultInstanceAccessRecordManager(instanceAccessRecordDbPath);
        // The services access monitor begins running here, before start() is called.
        servicesAccessMonitor = new ServicesAccessMonitor(301, 1);
        servicesAccessMonitor.start();
    }

    /**
     * 启动服务监控器
     */
    public void start() {
        // A failure to start the MBeans is logged and not rethrown.
        try {
            if (mBeanManager != null) {
                mBeanManager.start();
            }
        } catch (RuntimeException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * 更新告警邮件设置
     */
    public void updateEmailNotifierSetting(EmailNotifierSetting options) {
        // The old appender is detached before its dispose(), so no new events reach it during its
        // final flush, and its buffered events are mailed with the old settings.
        SMTPAppender old = getAlarmMailAppender();
        // 如果已存在告警邮件附加器，先移除并释放
        if (old != null) {
            LogManager.getRootLogger().removeAppender(ALARM_MAIL_APPENDER_NAME);
            old.dispose();
            old = null;
        }

        // 重新创建SMTPAppender
        if (isMailSettingValid(options, false)) {
            old = createAppender(options);
            // start() must come before addAppender, so that per-event mode already has its thread
            // pool when the first event arrives.
            old.start();
            LogManager.getRootLogger().addAppender(old);
        }

    }

    private SMTPAppender createAppender(EmailNotifierSetting options) {
        SMTPAppender appender;
        appender = new SMTPAppender();
        appender.setName(ALARM_MAIL_APPENDER_NAME);
        appender.setSMTPHost(options.smtpHost);
        appender.setSMTPPort(options.smtpPort);
        // The SMTP user name also serves as the sender address.
        appender.setFrom(options.smtpUserName);
        appender.setSMTPUsername(options.smtpUserName);
        appender.setSMTPPassword(options.smtpPassword);
        appender.setTo(options.emailAddress);
        appender.setInterval(options.interval);
        // Only port 25 is used as plain SMTP; any other port, for example 465, turns on the SSL
        // socket factory.
        if (options.smtpPort == 25) {
            appender.setUseSSL(false);
        } else {
            appender.setUseSSL(true);
        }

        // When the configured level is ERROR, the immediate error mail is turned off; for any
        // other level the user's choice is passed on.
        if (!Level.ERROR.getName().equalsIgnoreCase(options.level)) {
            appender.setSendImmediatelyWhenError(options.errorImmediatelyNotify);
        } else {
            appender.setSendImmediatelyWhenError(false);
        }

        appender.setSendOnClose(true);
        return appender;
    }

    /**
     * 检测邮件告警设置参数的有效性
     *
     * @param log
     *            如果true表示设置无效的时候输出警告信息到日志，false表示不输出日志
     */
    boolean isMailSettingValid(EmailNotifierSetting options, boolean log) {
        // 设置为OFF/Level，那么无论怎么设置，都是不会生效的
        if (options == null || Level.OFF.getName().equalsIgnoreCase(options.level)) {
            return false;
        }

        // Host and recipient are required; port, user name and password are not checked.
        if (StringUtils.isEmpty(options.smtpHost)) {
            if (log) {
                logger.warn(resourceManager
                        .getMessage(ServerMonitorResource.SERVERMONITOR_ISMAILSETTINGVALID_SMTPHOST_INVALID_EMPTY));
            }
            return false;
        }

        if (StringUtils.isEmpty(options.emailAddress)) {
            if (log) {
                logger.warn(resourceManager
                        .getMessage(ServerMonitorResource.SERVERMONITOR_ISMAILSETTINGVALID_MAILADDRESS_INVALID_EMPTY));
            }
            return false;
        }
        return true;
    }

    public InstanceAccessRecordManager getInstanceAccessRecordManager() {
        return instanceAccessRecordManager;
    }

    public ServicesAccessMonitor getInstanceAccessCounterContainer() {
        return servicesAccessMonitor;
    }

    private SMTPAppender getAlarmMailAppender() {
        // Returns null when no appender with this name is attached to the root logger.
        return (SMTPAppender) LogManager.getRootLogger().getAppender(ALARM_MAIL_APPENDER_NAME);
    }

    public void dispose() {
        // Shuts down in this order: the access monitor, then the MBeans, then the mail appender,
        // whose dispose() mails any buffered events, and last the record manager, only if it
        // implements Disposable.
        servicesAccessMonitor.dispose();

        if (mBeanManager != null) {
            mBeanManager.dispose();
        }
        SMTPAppender appender = getAlarmMailAppender();
        if (appender != null) {
            LogManager.getRootLogger().removeAppender(ALARM_MAIL_APPENDER_NAME);
            appender.dispose();
        }

        if (instanceAccessRecordManager instanceof Disposable) {
            ((Disposable) instanceAccessRecordManager).dispose();
        }
    }
}
