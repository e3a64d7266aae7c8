/*
 * Builds a MapProvider for a remote map service described by a ServiceInfo, choosing the provider
 * class from the service type. getMapProvider first enforces an enterprise license check, which
 * runs only when the JVM reports a Windows OS. It then dispatches on the type: WMS and UGC produce
 * providers, RMI is rejected, and any other type yields null. The single instance is created
 * eagerly and obtained through getInstance.
 */
package com.torrerio.services.providers.aggregation;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.License;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.providers.InvalidLicenseException;
import com.torrerio.services.providers.LicenseChecker;
import com.torrerio.services.providers.LicenseType;
import com.torrerio.services.providers.UGCMapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.providers.WMSMapProvider;
import com.torrerio.services.util.ResourceManager;

import java.util.HashMap;
import java.util.Locale;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * 远程地图提供者工厂类
 * 使用方式<br/>
 * MapProvider mapprovider = RemoteMapProviderFactory.getInstance().getMapProvider(serviceInfo)
 *
 */
public final class RemoteMapProviderFactory {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static RemoteMapProviderFactory instance = new RemoteMapProviderFactory();

    private ResourceManager resourceManager = new ResourceManager("com.torrerio.services.providers.aggregation.AggregationMapProvider");
    /**
     * The logger and its message conveyor use the JVM default locale as it is when the class
     * loads.
     */
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    static LocLogger logger = loggerFactory.getLocLogger(RemoteMapProviderFactory.class);


    private RemoteMapProviderFactory() {
       
    }

    public static RemoteMapProviderFactory getInstance() {
        return instance;
    }

    /**
     * check the license status
     * @return 返回值：成功:0;否则:-1
     */
    protected int checkLicense() {
        // Starts at the failure code -1 and changes to 0 only when LicenseChecker allows the
        // enterprise license type.
        int code = -1;
        if (LicenseChecker.isAllowed(LicenseType.ENTERPRISE)) {
            code = 0;
        }
        return code;
    }

    /**
     * 获取 地图提供者
     * @param serviceInfo 分布式地图服务的信息
     * @return MapProvider 返回的提供者
     */
    public MapProvider getMapProvider(ServiceInfo serviceInfo) {
        // TODO 需要实现对RMI的处理

        MapProvider provider = null;
        try {

            // 检查license 如果不是在windows下,则无论有没有license都通过。
            String osName = System.getProperty("os.name");
            // The license check runs before the null check below. On Windows without a license,
            // even a null serviceInfo raises InvalidLicenseException instead of returning null.
            if (osName.toLowerCase(Locale.getDefault()).contains("windows")) {
                int i = this.checkLicense();
                String errorMessage = License.getErrorMessage(i);
                if (i != 0) {
                    // InvalidLicenseException must be unchecked, since this method declares no
                    // throws clause. The message embeds License's error text for the -1 code.
                    throw new InvalidLicenseException(resourceManager.getMessage(
                            "RemoteMapProviderFactory.getMapProvider.message.equalsIgnoreCase.null",
                            errorMessage));
                }
            }

            if (serviceInfo == null) {
                return null;
            }
            // Type matching ignores case, so "wms" and "WMS" select the same branch. A type that
            // matches none of the three branches leaves provider null.
            if (serviceInfo.type.equalsIgnoreCase("RMI")) {
                throw new UnsupportedOperationException("not impl yet.");
            } else if (serviceInfo.type.equalsIgnoreCase("WMS")) {
                try {
                    // The WMS provider is built against the service address with protocol version
                    // 1.1.1. A constructor failure is logged, and null is returned instead of an
                    // exception being thrown.
                    provider = new WMSMapProvider(serviceInfo.address, "1.1.1",
                            null, null);
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage("Provider_ConstructFailed",
                            serviceInfo.toString()), e.getCause());
                }
            } else if (serviceInfo.type.equalsIgnoreCase("UGC")) {
                if (serviceInfo.binding == null || serviceInfo.binding.length() == 0) {
                    throw new IllegalArgumentException(resourceManager.getMessage(
                            "RemoteMapProviderFactory.getMapProvider.serviceInfo.binding.null",
                            "serviceInfo", "binding"));
                }
                // 绑定信息
                // "mapName=worldMap;outputPath=D:/Temp/aggr;outputSite=outputImages/aggregation";
                String[] infos = serviceInfo.binding.split(";");
                HashMap infoMap = new HashMap();
                for (int i = 0; i < infos.length; i++) {
                    String[] infoPair = infos[i].split("=");
                    infoMap.put(infoPair[0], infoPair[1]);
                }
                // Keys absent from the binding come back null and reach the setting as null. With
                // the sample binding above, mapName is worldMap and outputSite is
                // outputImages/aggregation.
                String mapName = (String)infoMap.get("mapName");
                String outputPath = (String)infoMap.get("outputPath");
                String outputSite = (String)infoMap.get("outputSite");

                UGCMapProviderSetting setting = new UGCMapProviderSetting();
                setting.setName("default");
                setting.setOutputPath(outputPath);
                setting.setOutputSite(outputSite);
                // For UGC, the address field is used as the workspace path.
                setting.setWorkspacePath(serviceInfo.address);
                setting.setMaps(mapName);
                try {
                    provider = new UGCMapProvider(setting);
                } catch (Exception e) {
                    logger.warn(resourceManager.getMessage(
                            "RemoteMapProviderFactory.getMapProvider.serviceInfo.argument.null",
                            serviceInfo.toString()), e.getCause());
                }
            }

        } catch (UnsatisfiedLinkError e) {
            // An UnsatisfiedLinkError from a native library that could not be linked is logged,
            // then rethrown as IllegalStateException with the original error attached.
            logger.error(resourceManager.getMessage("RemoteMapProviderFactory.getMapProvider.argument.null"), e.getCause());
            throw new IllegalStateException(resourceManager.getMessage(
                    "RemoteMapProviderFactory.getMapProvider.illegal"), e);
        }
        return provider;
    }
}
