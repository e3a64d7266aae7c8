/*
 * Uses a TrafficTransferAnalyst's own names as the component's names, and an empty list for any
 * other object, including null.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.TrafficTransferAnalyst;

import java.util.ArrayList;
import java.util.List;

public class TrafficNetworkNameMapping implements NameMapping<Object> {
    @Override
    public List<String> getNames(Object object) {
        List<String> names;
        if (object instanceof TrafficTransferAnalyst){
            names = ((TrafficTransferAnalyst)object).getNames();
        }else{
            names = new ArrayList<String>();
        }
        return names;
    }
}
