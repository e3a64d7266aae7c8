/*
 * Registers one ServerMonitorMBean with the platform MBeanServer under a fixed ObjectName. start
 * registers it only if the name is free. dispose unregisters only what this manager itself
 * registered, and update runs dispose then start. Every failure is logged as a warning rather than
 * thrown.
 */
package com.torrerio.server.impl.monitor;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import java.lang.management.ManagementFactory;

import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MBeanServer;
import javax.management.MalformedObjectNameException;
import javax.management.NotCompliantMBeanException;
import javax.management.ObjectName;

import org.slf4j.cal10n.LocLogger;

/**
 * 服务器监控 Mbean 的管理
 *
 */
public class ServerMonitorMBeanManager
{
    /**
     * Non-null only after this manager's own successful registration; dispose uses it as the mark
     * of ownership.
     */
    private ObjectName mbeanName;
    private static LocLogger logger = LogUtil.getLocLogger(ServerMonitorMBeanManager.class, ResourceManager.getCommontypesResource());

    public void start()
    {
        MBeanServer server = ManagementFactory.getPlatformMBeanServer();
        try {
            ObjectName mbeanName = new ObjectName("com.torrerio.iserver:id=ServerMonitor");
            // If the name is already taken, this manager returns without recording ownership, so
            // its dispose will not remove that registration.
            if (server.isRegistered(mbeanName))
                return;

            // A fresh bean is created for each registration, so it captures the Server that
            // ServerContainer holds as current at that moment.
            server.registerMBean(new ServerMonitorMBean(), mbeanName);
            this.mbeanName = mbeanName;
        } catch (RuntimeException e) {
            logger.warn(e.getMessage(), e);
        } catch (MalformedObjectNameException e) {
            logger.warn(e.getMessage(), e);
        } catch (InstanceAlreadyExistsException e) {
            logger.warn(e.getMessage(), e);
        } catch (MBeanRegistrationException e) {
            logger.warn(e.getMessage(), e);
        } catch (NotCompliantMBeanException e) {
            logger.warn(e.getMessage(), e);
        }
    }

    /**
     * 注销再注册
     */
    public void update()
    {
        // dispose must come first to free the name; otherwise start would find it registered and
        // return without registering a new bean.
        dispose();
        start();
    }

    public void dispose()
    {
        if (this.mbeanName != null)
        {
            MBeanServer server = ManagementFactory.getPlatformMBeanServer();
            try {
                server.unregisterMBean(this.mbeanName);
                // Cleared only on success, so after a failed unregister a later dispose tries
                // again.
                this.mbeanName = null;
            } catch (MBeanRegistrationException e) {
                logger.warn(e.getMessage(), e);
            } catch (InstanceNotFoundException e) {
                logger.warn(e.getMessage(), e);
            }
        }
    }
}
