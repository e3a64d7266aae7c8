/*
 * Builds the batch-register helper for a BatchRegisterSetting. It validates the setting,
 * normalizes its root URL and fills defaults in place on the caller's object, then picks an
 * implementation by GIS server type. The static instance can be swapped through setInstance, so
 * callers of getInstance get another factory.
 */
package com.torrerio.iportal.web.utils;

import com.torrerio.iportal.web.commontypes.BatchRegisterSetting;
import com.torrerio.iportal.web.commontypes.ServiceRootUrlStatus;

import org.apache.commons.lang3.StringUtils;

/**
 * {@linkplain AbstractServiceBatchRegister}实现类的工厂
 */
public class ServiceBatchRegisterGenerator {
    private static ServiceBatchRegisterGenerator instance = new ServiceBatchRegisterGenerator();

    public static ServiceBatchRegisterGenerator getInstance() {
        return instance;
    }

    public static void setInstance(ServiceBatchRegisterGenerator instance) {
        ServiceBatchRegisterGenerator.instance = instance;
    }

    /**
     * 生成{@linkplain AbstractServiceBatchRegister}对象。<br>
     *
     * @param setting 配置项
     * @return AbstractServiceBatchRegister的实现类，Arcgis和GeoServer类型返回null
     */
    public AbstractServiceBatchRegister generate(BatchRegisterSetting setting) {
        if (setting == null) {
            throw new IllegalArgumentException("BatchRegisterSetting must not be null!");
        }
        if (StringUtils.isEmpty(setting.rootUrl)) {
            throw new IllegalArgumentException("BatchRegisterSetting.rootUrl must not be null!");
        }

        // 支持只传入ip和port。比如http://192.168.2.2:80/  -> http://192.168.2.2/
        if (setting.rootUrl.indexOf(":80/") > 0) {
            setting.rootUrl = setting.rootUrl.replaceAll(":80/", "/");
        }

        // The defaults are written back into setting, so the caller sees SuperMap and HOSTING
        // afterwards. Filling the type here also keeps the switch below from receiving null.
        setting.gisServerType = setting.gisServerType != null ? setting.gisServerType : BatchRegisterSetting.GISServerType.SuperMap;
        setting.status = setting.status != null ? setting.status : ServiceRootUrlStatus.HOSTING;

        AbstractServiceBatchRegister searcher = null;
        switch (setting.gisServerType) {
            // Arcgis and GeoServer fall through to break and leave searcher null, so callers must
            // handle a null result.
            case Arcgis:
            case GeoServer:
                break;
            case SuperMap:
            default:
                searcher = new IServerServiceBatchRegisterImpl();
                break;
        }

        return searcher;
    }

}
