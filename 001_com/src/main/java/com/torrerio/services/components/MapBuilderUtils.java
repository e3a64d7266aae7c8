/*
 * Builds a ComponentSetting from component connection info. The type is an implementation class
 * name chosen by whether the info describes a map or a realspace component, and the config is
 * taken from that info. Both class names can be overridden through system properties, which are
 * read once.
 */
package com.torrerio.services.components;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.services.components.commontypes.CompConnInfo;
import com.torrerio.services.components.commontypes.MapCompConnInfo;
import com.torrerio.services.components.commontypes.RealspaceCompConnInfo;

/**
 * <p>
 * 名称：MapBuilder 工具类
 * </p>
 *
 */
public final class MapBuilderUtils {
    /**
     * Read when the class is initialised, so setting the system property after that has no effect
     * in the running JVM.
     */
    private static final String mapImplClassName = System.getProperty(
            "com.torrerio.tileworker.mapimpl",
            "com.torrerio.services.components.impl.MapImpl");
    private static final String realspaceImplClassName = System.getProperty(
            "com.torrerio.tileworker.realspaceimpl",
            "com.torrerio.services.components.impl.RealspaceImpl");

    private MapBuilderUtils() {
        // 工具类，不允许实例化
    }

    /**
     * 从组件连接信息中构建相应的ComponentSetting对象
     * @param compConnInfo 组件连接信息对象
     * @return 构建的ComponentSetting对象
     */
    public static ComponentSetting buildComponentSetting(CompConnInfo compConnInfo) {
        ComponentSetting componentSetting = new ComponentSetting();
        componentSetting.name = compConnInfo.name;
        // Any other CompConnInfo subtype falls through both branches and returns a setting that
        // has only its name set; type and config are not set here.
        if (compConnInfo instanceof MapCompConnInfo) {
            componentSetting.type = mapImplClassName;
            MapCompConnInfo mapCompConnectionInfo = (MapCompConnInfo) compConnInfo;
            componentSetting.config = mapCompConnectionInfo.config;
        } else if (compConnInfo instanceof RealspaceCompConnInfo) {
            RealspaceCompConnInfo realspaceCompConnInfo = (RealspaceCompConnInfo) compConnInfo;
            componentSetting.config = realspaceCompConnInfo.config;
            componentSetting.type = realspaceImplClassName;
        }
        return componentSetting;
    }

}
