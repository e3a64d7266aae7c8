/*
 * Holds a map and applies a caller's view-bounds request to it, writing back the scale and center
 * the map computes.
 */
package com.torrerio.services.providers;

import com.torrerio.mapping.Map;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.providers.util.CommontypesConversion;

import java.awt.Dimension;

class DefaultByBoundsMapStatusManager extends MapStatusManager {

    public DefaultByBoundsMapStatusManager(Map ugoMapStatus, MapParameter iServerMapStatus) {
        this.ugoStatus = ugoMapStatus;
        this.iServerStatus = iServerMapStatus;
        this.mapName = ugoMapStatus.getName();
    }

    @Override
    public Map getMap() {
        return ugoStatus;
    }

    /**
     * 按范围设置地图状态，并回填比例尺和中心点
     * @param iServerMapStatus 用户指定的地图状态参数
     */
    @Override
    public MapParameter updateStatus(MapParameter iServerMapStatus) {
        // Image size and view bounds are set before scale and center are read, so the values
        // written back reflect both; the caller's parameter object is changed in place and
        // returned.
        Map ugoMapStatus = this.ugoStatus;
        ugoMapStatus.setVisibleScalesEnabled(false);

        ugoMapStatus.setImageSize(
                new Dimension(iServerMapStatus.viewer.getWidth(), iServerMapStatus.viewer.getHeight()));
        ugoMapStatus.setViewBounds(CommontypesConversion.getUGORectangle2D(iServerMapStatus.viewBounds));

        iServerMapStatus.scale = ugoMapStatus.getScale();
        iServerMapStatus.center =
                CommontypesConversion.getPoint2D(ugoMapStatus.getCenter());

        return iServerMapStatus;
    }

    @Override
    public void resetLayer() {
    }

    @Override
    public void close() {
        this.ugoStatus.close();
    }

    @Override
    public void dispose() {
        this.ugoStatus.dispose();
    }
}
