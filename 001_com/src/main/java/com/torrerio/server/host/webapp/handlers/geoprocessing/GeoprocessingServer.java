/*
 * Declares the contract for a geoprocessing server that carries service meta info and can be
 * disposed: it is configured through a setting and host info, holds a GeoprocessingService, and
 * reports whether it has been started.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.server.api.ServiceMetaInfoContainer;
import com.torrerio.server.config.WebappHostInfo;
import com.torrerio.services.components.spi.Disposable;

public interface GeoprocessingServer extends ServiceMetaInfoContainer, Disposable {

    /**
     * 更新服务配置
     *
     * @param geoprocessingSettings 格式是{@link GeoprocessingSetting}
     */
    boolean updateGeoprocessingServerSetting(GeoprocessingSetting geoprocessingSettings);

    boolean updateHostInfo(WebappHostInfo newHostInfo);

    GeoprocessingService getGeoprocessingService();

    void setGeoprocessingService(GeoprocessingService spsService);

    void start();

    @Override
    void dispose();

    public boolean isStarted();
}
