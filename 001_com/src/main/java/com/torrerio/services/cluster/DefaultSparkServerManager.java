package com.torrerio.services.cluster;

import com.torrerio.server.config.ConfigWriter;
import com.torrerio.server.config.SparkServerSetting;
import com.torrerio.services.cluster.api.SparkServerManager;
import com.torrerio.services.cluster.api.SparkSettingListener;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.Tool;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import org.apache.commons.lang3.StringUtils;

/**
 * Holds the Spark server setting of the system configuration: an update is written through the
 * configuration writer and handed to the listeners. A standalone master (spark://host:port, several
 * separated by commas) is available when one of its addresses accepts a connection; any other
 * master (yarn, local) when it is set.
 */
public class DefaultSparkServerManager implements SparkServerManager {

    private static final String STANDALONE_PREFIX = "spark://";

    /**
     * In milliseconds, per address: three unreachable masters can hold a check for about 9
     * seconds.
     */
    private static final int CONNECT_TIMEOUT = 3000;

    private ConfigWriter configWriter;

    /**
     * Replaced whole under the lock in updateSparkServerSetting, read without it elsewhere.
     */
    private volatile SparkServerSetting sparkServerSetting;

    private int webUiPort;

    private SparkSettingListener listeners = SimpleEventHelper.createDelegate(SparkSettingListener.class);

    public DefaultSparkServerManager(ConfigWriter configWriter, SparkServerSetting sparkServerSetting) {
        this.configWriter = configWriter;
        // Holds a new SparkServerSetting built from the argument, and the getter hands out new
        // ones too, never the held object.
        this.sparkServerSetting = sparkServerSetting == null ? SparkServerSetting.defaultSetting()
                : new SparkServerSetting(sparkServerSetting);
    }

    @Override
    public SparkServerSetting getSparkServerSetting() {
        return new SparkServerSetting(sparkServerSetting);
    }

    @Override
    public synchronized boolean updateSparkServerSetting(SparkServerSetting setting) {
        if (setting == null) {
            return false;
        }
        SparkServerSetting newSetting = new SparkServerSetting(setting);
        // The setting is written first; if the writer refuses, the held setting and the listeners
        // are untouched. Without a writer, the setting is kept in memory only.
        if (configWriter != null && !configWriter.updateSparkServerSetting(newSetting)) {
            return false;
        }
        sparkServerSetting = newSetting;
        // Listeners get their own instance, not the one held here.
        listeners.onSettingUpdated(new SparkServerSetting(newSetting));
        return true;
    }

    @Override
    public void addSparkSettingUpdateListener(SparkSettingListener listener) {
        SimpleEventHelper.addListener(listeners, listener);
    }

    @Override
    public boolean isSparkMasterAvaliable() {
        String masterAddress = sparkServerSetting.masterAddress;
        if (StringUtils.isBlank(masterAddress)) {
            return false;
        }
        // Other masters, e.g. "yarn", count as available without a check.
        if (!masterAddress.startsWith(STANDALONE_PREFIX)) {
            return true;
        }
        for (String address : masterAddress.substring(STANDALONE_PREFIX.length()).split(",")) {
            String host = StringUtils.substringBeforeLast(address, ":");
            String port = StringUtils.substringAfterLast(address, ":");
            if (StringUtils.isBlank(host) || !StringUtils.isNumeric(port)) {
                continue;
            }
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), CONNECT_TIMEOUT);
                // One address that accepts a connection is enough.
                return true;
            } catch (IOException e) {
                // try the next master
            }
        }
        return false;
    }

    /**
     * A master named by a loopback host is named by the host the client reached this server at.
     */
    @Override
    public String getSparkMasterAddress(String host) {
        String masterAddress = sparkServerSetting.masterAddress;
        if (masterAddress == null || StringUtils.isBlank(host)) {
            return masterAddress;
        }
        return masterAddress.replace("//localhost:", "//" + host + ":").replace("//127.0.0.1:", "//" + host + ":");
    }

    /**
     * A port free on this machine, taken once, so the job program's Spark UI does not clash with
     * the server's own ports.
     */
    @Override
    public synchronized int getWebUiPort() {
        // 0 means not yet taken. A failed try leaves it 0, so the next call tries again, and
        // synchronizing gives concurrent first callers the same port.
        if (webUiPort == 0) {
            try {
                webUiPort = Tool.getFreePort();
            } catch (IOException e) {
                // left 0: Spark picks its own
            }
        }
        return webUiPort;
    }

    @Override
    public void dispose() {
        SimpleEventHelper.removeAllListener(listeners);
    }
}
