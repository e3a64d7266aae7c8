package com.torrerio.server.impl.control;

/**
 * Controller of a cloud-native deployment: the cluster and services settings it pushes into the
 * server.
 */
public interface ICloudNativeController {

    void init();

    IServerClusterSettingController getIServerClusterSettingController();

    IServerServicesSettingController getIServerServicesController();
}
