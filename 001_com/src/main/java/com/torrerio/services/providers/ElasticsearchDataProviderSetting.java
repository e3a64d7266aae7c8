/*
 * Data provider settings for an Elasticsearch connection, compared by connection info and maximum
 * feature count.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.DataProviderSetting;
import com.torrerio.services.providers.es.EsConnectionInfo;

import org.apache.commons.lang.builder.EqualsBuilder;

public class ElasticsearchDataProviderSetting extends DataProviderSetting {
    private static final long serialVersionUID = -8542215059007353530L;
    public EsConnectionInfo connInfo;

    public ElasticsearchDataProviderSetting() {
    }

    public ElasticsearchDataProviderSetting(ElasticsearchDataProviderSetting esDataProviderSetting) {
        // Shares the same connection object; max features is copied as well.
        this.connInfo = esDataProviderSetting.connInfo;
        this.maxFeatures = esDataProviderSetting.maxFeatures;
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof ElasticsearchDataProviderSetting)) {
            return false;
        }
        ElasticsearchDataProviderSetting objES = (ElasticsearchDataProviderSetting)obj;

        // EqualsBuilder defers to EsConnectionInfo.equals for the connection, and the maximum
        // feature count must match too; only these two values are compared.
        return new EqualsBuilder().append(connInfo, objES.connInfo)
                .append(getMaxFeatures(), objES.getMaxFeatures()).isEquals();
    }
}
