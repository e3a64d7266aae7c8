/*
 * Pairs an array of ids with one deprecated ViewerMapStatus value; the class is itself deprecated.
 */
package com.torrerio.iportal.web.commontypes;

@Deprecated
public class MapStatusSetting {

    public Integer[] ids;

    public MapSearchParameter.ViewerMapStatus status;

}
