/*
 * Request holding the map service root URL for batch map adding.
 */
package com.torrerio.iportal.web.commontypes;

public class BatchAddMapsSetting {
    /**
     * 地图服务根Url
     */
    public String rootUrl;
}
