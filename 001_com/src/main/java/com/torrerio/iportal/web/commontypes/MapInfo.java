package com.torrerio.iportal.web.commontypes;

/**
 * 注册服务中的一幅地图（serviceMapList 表的一行）
 */
public class MapInfo {

    /**
     * Has no setter, unlike the other fields, so it is assigned directly.
     */
    public Integer id;

    /**
     * Id of the registered service this map belongs to.
     */
    public Integer serviceId;

    public String mapTitle;

    public String mapUrl;

    public String mapThumbnail;

    public void setServiceId(Integer serviceId) {
        this.serviceId = serviceId;
    }

    public void setMapTitle(String mapTitle) {
        this.mapTitle = mapTitle;
    }

    public void setMapUrl(String mapUrl) {
        this.mapUrl = mapUrl;
    }

    public void setMapThumbnail(String mapThumbnail) {
        this.mapThumbnail = mapThumbnail;
    }
}
