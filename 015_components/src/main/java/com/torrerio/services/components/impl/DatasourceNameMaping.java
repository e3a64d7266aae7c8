/*
 * Turns a Data component into the names of its datasources, in the order getDatasourceInfos
 * returns them, with duplicate and null names passed through.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.Data;
import com.torrerio.services.components.DataException;
import com.torrerio.services.components.NameMapping;
import com.torrerio.services.components.commontypes.DatasourceInfo;

import java.util.ArrayList;
import java.util.List;

public class DatasourceNameMaping implements NameMapping {

    @Override
    public List<String> getNames(Object servicesComponent) {
        // This stays null for any object that is not a Data, whereas a Data whose lookup throws
        // DataException gives an empty list.
        List<String> datasourceNames = null;
        if (servicesComponent instanceof Data) {
            try {
                datasourceNames = new ArrayList<String>();
                List<DatasourceInfo> datasourceInfos = ((Data) servicesComponent)
                        .getDatasourceInfos();
                for (DatasourceInfo datasourceInfo : datasourceInfos) {
                    datasourceNames.add(datasourceInfo.name);
                }
            } catch (DataException e) {
                datasourceNames = new ArrayList<String>();
            }
        }
        return datasourceNames;
    }

}
