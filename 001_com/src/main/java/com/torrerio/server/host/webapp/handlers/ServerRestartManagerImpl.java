/*
 * Reacts to server configuration events by driving a BasicHandler. Changes to the restartWhenCrash
 * global property start or stop its daemon client. A new scheduled restart setting is stored and
 * handed to the handler as an updated task. With a null handler, every event handled here is
 * ignored.
 */
package com.torrerio.server.host.webapp.handlers;

import com.torrerio.server.config.AbstractServerConfigurationListener;
import com.torrerio.server.config.ScheduledRestartSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.config.ServerRestartManager;

import org.apache.commons.lang.ArrayUtils;

public class ServerRestartManagerImpl extends AbstractServerConfigurationListener implements ServerRestartManager {
    private static final String RESTART_WHEN_CRASH_PROPERTY = "restartWhenCrash";

    private BasicHandler daemonHandler;

    /**
     * Starts as a new ScheduledRestartSetting. An update equal to it under
     * ScheduledRestartSetting.equals is ignored, so the handler task changes only on a real
     * change.
     */
    private ScheduledRestartSetting scheduledRestartSetting = new ScheduledRestartSetting();

    public ServerRestartManagerImpl(BasicHandler daemonHandler) {
        this.daemonHandler = daemonHandler;
    }

    @Override
    public void onGlobalPropertiesRemoved(ServerConfiguration configuration, String... keys) {
        // Removing restartWhenCrash brings back its default, true as BasicHandler reads it, so the
        // daemon client is started; removing other keys leaves it as it is.
        if(daemonHandler == null || !ArrayUtils.contains(keys, RESTART_WHEN_CRASH_PROPERTY)) {
            return;
        }

        daemonHandler.startDaemonClient();
    }

    @Override
    public void onGlobalPropertyUpdated(ServerConfiguration configuration, String key) {
        if(daemonHandler == null || !RESTART_WHEN_CRASH_PROPERTY.equals(key)) {
            return;
        }

        // Boolean.valueOf gives true only for "true" in any letter case. A missing value or any
        // other text, such as "yes", stops the daemon client.
        boolean restart = Boolean.valueOf(configuration.getGlobalProperties().get(RESTART_WHEN_CRASH_PROPERTY));
        if(restart) {
            daemonHandler.startDaemonClient();
        } else {
            daemonHandler.stopDaemonClient();
        }

    }

    @Override
    public ScheduledRestartSetting getScheduledRestartSetting() {
        return this.scheduledRestartSetting;
    }

    @Override
    public void updateScheduledRebootSetting(ScheduledRestartSetting scheduledRestartSetting) {

        // When the handler is null, nothing is stored either, so getScheduledRestartSetting keeps
        // returning the previous setting.
        if(daemonHandler == null || scheduledRestartSetting == null ||
                scheduledRestartSetting.equals(this.scheduledRestartSetting)) {
            return;
        }

        this.scheduledRestartSetting = scheduledRestartSetting;
        daemonHandler.updateScheduledRestartTask(this.scheduledRestartSetting);
    }
}
