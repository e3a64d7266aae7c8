/*
 * Gives the names of a TrafficTransferAnalyst component by returning its getNames list directly;
 * any other object, null included, gets a new empty list.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TrafficTransferAnalyst;

import java.util.ArrayList;
import java.util.List;

public class TrafficNetworkNameMapping implements NameMapping<Object> {

    @Override
    public List<String> getNames(Object component) {
        if (component instanceof TrafficTransferAnalyst) {
            return ((TrafficTransferAnalyst) component).getNames();
        }
        // 无效组件，返回一个空列表
        return new ArrayList<String>();
    }

}
