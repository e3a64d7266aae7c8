/*
 * Supplies the published names of a network analysis component by reading the dataset names of a
 * TransportationAnalyst or a NetworkAnalyst3D.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.NetworkAnalyst3D;
import com.torrerio.services.components.TransportationAnalyst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NetworkDatasetNameMapping implements NameMapping {

    @Override
    public List<String> getNames(Object object) {
        // Objects that are neither a TransportationAnalyst nor a NetworkAnalyst3D, and analysts
        // that report no names, get an empty mutable list.
        List<String> list = new ArrayList<String>();

        // TransportationAnalyst is tested first, so an object implementing both interfaces is read
        // through this branch.
        if (object instanceof TransportationAnalyst) {
            TransportationAnalyst transportationAnalyst = (TransportationAnalyst) object;
            String[] names = transportationAnalyst.getNetworkDataNames();
            if (names != null) {
                // Arrays.asList wraps the array as a fixed-size list, so unlike the empty fallback
                // this result cannot grow or shrink.
                list = Arrays.asList(names);
            }
        } else if (object instanceof NetworkAnalyst3D) {
            String[] names = ((NetworkAnalyst3D) object).getNetworkDataNames();
            if (names != null) {
                list = Arrays.asList(names);
            }
        }

        return list;
    }

}
