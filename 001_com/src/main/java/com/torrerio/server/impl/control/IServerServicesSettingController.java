package com.torrerio.server.impl.control;

import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.server.host.webapp.FileMonitor;

/**
 * Puts the services settings of a cloud-native deployment into the server's configuration.
 */
public interface IServerServicesSettingController {

    void setServerConfiguration(ServerConfiguration configuration);

    void setFileMonitor(FileMonitor fileMonitor);

    void init();
}
