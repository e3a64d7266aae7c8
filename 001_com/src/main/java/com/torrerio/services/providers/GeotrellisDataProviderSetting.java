/*
 * Holds the connection info for the GeoTrellis data provider on top of the common provider
 * setting, and defines value equality over both.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.spi.DataProviderSetting;

import java.io.Serializable;

public class GeotrellisDataProviderSetting extends DataProviderSetting implements Serializable {
    private static final long serialVersionUID = -3204231399048108719L;

    private DatasourceConnectionInfo connInfo;

    public DatasourceConnectionInfo getConnInfo() {
        return connInfo;
    }

    public void setConnInfo(DatasourceConnectionInfo connInfo) {
        this.connInfo = connInfo;
    }

    /**
     * Equal only to an instance of exactly the same class with equal inherited state and equal
     * connection info, so a subclass instance never equals this class.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        if (!super.equals(o)) {
            return false;
        }

        GeotrellisDataProviderSetting that = (GeotrellisDataProviderSetting) o;
        return connInfo.equals(that.connInfo);
    }

    /**
     * Folds connInfo's hash into the inherited hash with multiplier 31, covering the same fields
     * that equals compares.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + connInfo.hashCode();
        return result;
    }
}
