/*
 * Carries the values the launcher reads from its start configuration. buildGeoprocessingStartParam
 * fills address, heap size and port from a setting. copyFields, used by the copy constructor,
 * clone and copyFrom, copies all five fields.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.server.config.ReferServicesType;

// Geoprocessing 的启动参数。
public class GeoprocessingStartParam {

    // 引用的服务类型
    public ReferServicesType referServicesType = ReferServicesType.ISERVER;

    // GP 引用的 Iserver 地址
    public String iserverAddress;

    // GP 引用的 本机 IP
    public String localhostIP;

    // 端口号，作为 GP 进程的 server.port
    public int port;

    // Geoprocessing 启动时，申请的最大内存。
    public String xmx;

    public GeoprocessingStartParam() {
    }

    // 复制构造函数
    public GeoprocessingStartParam(GeoprocessingStartParam geoprocessingStartParam) {
        // A null source is rejected here rather than failing inside copyFields.
        if (geoprocessingStartParam == null) {
            throw new IllegalArgumentException("analystStartParam null"); //$NON-NLS-1$
        }
        copyFields(geoprocessingStartParam, this);
    }

    @Override
    public GeoprocessingStartParam clone() {
        // Returns a shallow field copy through the copy constructor rather than super.clone.
        return new GeoprocessingStartParam(this);
    }

    public void copyFrom(GeoprocessingStartParam analystStartParam) {
        copyFields(analystStartParam, this);
    }

    private void copyFields(GeoprocessingStartParam src, GeoprocessingStartParam dest) {
        dest.iserverAddress = src.iserverAddress;
        dest.referServicesType = src.referServicesType;
        dest.localhostIP = src.localhostIP;
        dest.port = src.port;
        dest.xmx = src.xmx;
    }

    /**
     * referServicesType keeps its ISERVER default and localhostIP stays null.
     */
    public static GeoprocessingStartParam buildGeoprocessingStartParam(GeoprocessingSetting setting) {
        GeoprocessingStartParam startParam = new GeoprocessingStartParam();
        startParam.iserverAddress = setting.iserverAddress;
        startParam.xmx = setting.xmx;
        startParam.port = setting.port;
        return startParam;
    }
}
