/*
 * Map provider settings for static mode, adding a flag that defaults to true.
 */
package com.torrerio.services.providers;

/**
 * 静态自定义地图配置项集合。
 *
 */
@SuppressWarnings("WeakerAccess")
class StaticModeSetting extends UGCMapProviderSetting {

    private static final long serialVersionUID = 348562043760162993L;

    /**
     * 静态模式标志，必须为 true
     */
    public boolean isStatic = true;
}
