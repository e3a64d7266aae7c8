/*
 * Sets or clears the base-map flag for every listed id in one request.
 */
package com.torrerio.iportal.web.commontypes;

import java.util.List;

/**
 * 底图设置
 */
public class IportalBottomMapSetting {

    public List<Integer> ids;
    public Boolean isBottomMap;
}
