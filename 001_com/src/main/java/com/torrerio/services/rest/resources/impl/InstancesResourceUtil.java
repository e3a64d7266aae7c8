/*
 * Helpers for the instance management resources. They rename a service, component or provider
 * setting until its name is unused in a given list, and decode a request body according to the
 * HTTP method. They also build WMTS and WCS configurations with default values, decide whether a
 * service type falls under a search category, and map a component type name to an implementation
 * class name. All three renaming methods delegate to one generic routine that changes the setting
 * in place. The only state is the localized logger, used when request decoding fails.
 */
package com.torrerio.services.rest.resources.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.server.config.AbstractServiceSetting;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.services.ogc.ServiceProvider;
import com.torrerio.services.rest.decoders.Decoder;
import com.torrerio.services.rest.management.PublishServiceParameter;
import com.torrerio.services.rest.management.ServiceType;
import com.torrerio.services.wcs.WCSConfig;
import com.torrerio.services.wmts.TileMatrixSet;
import com.torrerio.services.wmts.WMTSConfig;

import java.util.List;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.restlet.Request;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;

/**
 * REST资源InstancesResource的内容工具类
 */
public class InstancesResourceUtil {

    /**
     * The conveyor follows the JVM default locale, and the factory and logger built from it below
     * serve only to report decoding failures at debug level.
     */
    private IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());

    private LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);

    private LocLogger logger = loggerFactory.getLocLogger(getClass());

    /**
     * 获取可行的接口名(必须)
     * 接口名要从传入的name起保证没有别名、同名的存在，
     * 要给name一个别名从-号开始，如：Map-10,并保证这个别名不存在
     */
    public void getAvaliabledInterfaceName(InterfaceSetting object, List<InterfaceSetting> interfaceSettings,
            int startIndex) {
        // The result is written back into object.name rather than returned. For example, a setting
        // named Map, a list already holding Map, and startIndex 10 leave the setting named Map-10
        // if that name is free.
        makeNameUnique(object, interfaceSettings, startIndex);
    }

    /**
     * 获取可行的Component名
     */
    public void getAvaliabledComponentName(ComponentSetting object, List<ComponentSetting> componentSettings,
            int startIndex) {
        makeNameUnique(object, componentSettings, startIndex);
    }

    /**
     * 获取可行的Provider名
     */
    public void getAvaliabledProviderName(ProviderSetting object, List<ProviderSetting> providerSettings, int startIndex) {
        makeNameUnique(object, providerSettings, startIndex);
    }

    /**
     * 根据请求方法解析请求体：PUT解析为列表，POST解析为发布服务参数。
     */
    public Object doGetRequestEntityObject(Request request, Decoder decoder, Class<?> cl) {
        // Stays null when the method is neither PUT nor POST, or when decoding throws, because the
        // exception is only logged at debug level and not rethrown.
        Object o = null;
        String entityAsText = request.getEntityAsText();
        try {
            if (request.getMethod().equals(org.restlet.data.Method.PUT)) {
                // A PUT body is read as a list whose elements are of type cl.
                o = decoder.toList(entityAsText, cl);
            } else if (request.getMethod().equals(org.restlet.data.Method.POST)) {
                // A POST body is always read as a PublishServiceParameter, whatever cl is.
                o = decoder.toObject(entityAsText, PublishServiceParameter.class);
            }
        } catch (Exception e) {
            logger.debug(e.getMessage(), e);
        }
        return o;
    }

    /*
     * 生成一些必须的WMTSConfig的默认参数
     */
    public WMTSConfig getWMTSConfig() {
        WMTSConfig config = new WMTSConfig();
        // 默认tileMatrixSets中包含3个元素
        TileMatrixSet set1 = new TileMatrixSet(null, "CUSTOM", null, "", Double.valueOf(0.0), Integer.valueOf(256),
                Integer.valueOf(256), null);
        TileMatrixSet set2 = new TileMatrixSet("GlobalCRS84Scale");
        TileMatrixSet set3 = new TileMatrixSet("GoogleMapsCompatible");
        // The array keeps the custom 256 by 256 set first, followed by the two named sets.
        TileMatrixSet[] set = new TileMatrixSet[3];
        set[0] = set1;
        set[1] = set2;
        set[2] = set3;
        config.tileMatrixSets = set;

        ServiceProvider provider = new ServiceProvider();
        provider.providerName = "ExampleCorp";
        config.provider = provider;
        return config;
    }

    /*
     * 生成一些必须的WCSConfig的默认参数
     */
    public WCSConfig getWCSConfig(String version) {
        WCSConfig config = new WCSConfig();
        // The version is stored as given, with no check.
        config.version = version;

        ServiceProvider provider = new ServiceProvider();
        provider.providerName = "ExampleCorp";
        config.provider = provider;
        return config;
    }

    /**
     * 判断当前服务实例在搜索条件下是否有效
     * 
     * @param serviceType 服务实例的类型
     * @param suchType 搜索的过滤条件
     * @return 判断当前服务实例在搜索条件下是否有效
     */
    public boolean isSuchType(ServiceType serviceType, String suchType) {
        // isWfsOrWcs111 groups the WFS types and WCS 1.1.1 under "data"; isWmtsOrRestMap groups the WMTS types and REST
        // map under "map".
        boolean isWfsOrWcs111 = (serviceType
                .equals(ServiceType.WFS100)
                || serviceType.equals(ServiceType.WFS200) || serviceType.equals(ServiceType.WCS111));
        boolean isWmtsOrRestMap = serviceType.equals(ServiceType.WMTS100) || serviceType.equals(ServiceType.WMTSCHINA)
                || serviceType.equals(ServiceType.RESTMAP);

        // Comparing from the literal keeps a null filter from throwing: it falls to the else
        // branch, where every comparison also fails and false is returned.
        if ("data".equals(suchType)) {
            // WCS 1.1.2 and REST data are added here beside isWfsOrWcs111, so both WCS versions count as
            // data.
            if ((isWfsOrWcs111) || serviceType.equals(ServiceType.WCS112)
                    || serviceType.equals(ServiceType.RESTDATA)) {
                return true;
            }
        } else if ("map".equals(suchType)) {
            // For example, WMS130 with the filter map returns true here, while WMS130 with data
            // reaches the final false.
            if (serviceType.equals(ServiceType.WMS111) || serviceType.equals(ServiceType.WMS130)) {
                return true;
            }
            if (isWmtsOrRestMap) {
                return true;
            }
        } else {
            // Any filter other than data or map is settled entirely by the second method, whose
            // result is returned as is.
            return isSuchTypeNotMapAndData(serviceType, suchType);
        }

        return false;
    }

    /**
     * Each remaining filter name is mapped to its own set of service types, and a filter not
     * listed here leaves isValid false.
     */
    public boolean isSuchTypeNotMapAndData(ServiceType serviceType, String suchType) {
        boolean isValid = false;
        if ("realspace".equals(suchType)) {
            isValid = serviceType.equals(ServiceType.RESTREALSPACE);
        } else if ("spatialAnalysis".equals(suchType)) {
            // Spatial analysis covers both the REST spatial analyst and the WPS 1.0.0 types.
            isValid = (serviceType.equals(ServiceType.RESTSPATIALANALYST) || serviceType.equals(ServiceType.WPS100));
        } else if ("transportationAnalyst".equals(suchType)) {
            isValid = serviceType.equals(ServiceType.RESTTRANSPORTATIONANALYST) || ServiceType.AGSRESTNETWORKANALYST.equals(serviceType);
        } else if ("trafficTransferAnalyst".equals(suchType)) {
            isValid = serviceType.equals(ServiceType.RESTTRAFFICTRANSFERANALYST);
        } else if ("networkAnalyst3D".equals(suchType)) {
            isValid = serviceType.equals(ServiceType.REST_NETWORKANALYST3D);
        }
        return isValid;
    }

	/**
	 * Matches the type case-insensitively, so map and MAP give the same class name. An unmatched
	 * value, including an already qualified class name, is returned unchanged, and a null type
	 * returns null. Unlike the other keys, the last one is spelled as the class simple name.
	 */
	public String getComponentImpliment(String type) {
		if (StringUtils.equalsIgnoreCase(type, "Map")) {
			return "com.torrerio.services.components.impl.MapImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "Data")) {
			return "com.torrerio.services.components.impl.DataImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "Plot")) {
			return "com.torrerio.services.components.impl.PlotImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "Realspace")) {
			return "com.torrerio.services.components.impl.RealspaceImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "TransportationAnalyst")) {
			return "com.torrerio.services.components.impl.TransportationAnalystImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "SpatialAnalyst")) {
			return "com.torrerio.services.components.impl.SpatialAnalystImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "TrafficTransferAnalyst")) {
			return "com.torrerio.services.components.impl.TrafficTransferAnalystImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "AddressMatch")) {
			return "com.torrerio.services.components.impl.AddressMatchImpl";
		} else if (StringUtils.equalsIgnoreCase(type, "GeometryComponentImpl")) {
			return "com.torrerio.services.components.impl.GeometryComponentImpl";
		} else {
			return type;
		}
	}

    /**
     * 为一个对象的名字设定唯一的值
     * @param setting 需要设定唯一名字的对象
     * @param list 与该对象名字相互关联的对象列表
     * @param startIndex 设定名字的编号 初始值
     */
    private <T extends AbstractServiceSetting> void makeNameUnique(T setting, List<T> list, int startIndex) {
        // Copies startIndex so the suffix counter can advance without changing the argument.
        int intStartIndex = startIndex;
        String name = setting.name;
        // Counts list entries with the current name; zero means the name is already unique and the
        // loop is skipped.
        long count = list.stream().filter(o -> setting.name.equals(o.name)).count();
        while (count > 0) {
            // Each candidate is built from the original name, not the previous candidate. With Map
            // and Map-10 taken and startIndex 10, the tries are Map-10 then Map-11, giving Map-11
            // rather than Map-10-11.
            name = setting.name + "-" + intStartIndex;
            intStartIndex++;
            // The lambda needs an effectively final copy, since name changes on every pass.
            String sureName = name;
            // The list is never modified, so the loop ends at the first suffix whose name no entry
            // carries.
            count = list.stream().filter(o -> sureName.equals(o.name)).count();
        }
        setting.name = name;
    }

}
