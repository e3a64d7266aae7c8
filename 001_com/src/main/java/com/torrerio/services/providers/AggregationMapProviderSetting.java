/*
 * Holds the settings for aggregating map services: the services to combine, the map names to
 * include, a target name and a cache switch, on top of the inherited map provider settings. equals
 * and hashCode compare by content, so two separately built settings with the same values count as
 * equal.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.providers.aggregation.ServiceInfo;

import java.io.Serializable;
import java.util.List;

import org.apache.commons.lang.builder.EqualsBuilder;

/**
 * 聚合服务时使用的配置。
 */
public class AggregationMapProviderSetting extends MapProviderSetting implements Serializable{
    private static final long serialVersionUID = 1L;

    public List<ServiceInfo> serviceInfos;

    public String[] mapNames;

    public String targetName;

    /**
     * Caching stays off unless it is set explicitly.
     */
    public boolean cacheEnabled = false;

    @Override
    public boolean equals(Object target) {
        if (target == null) {
            return false;
        } else if (target == this) {
            return true;
        } else if (!(target instanceof AggregationMapProviderSetting)) {
            return false;
        }
		
        AggregationMapProviderSetting targetSetting = (AggregationMapProviderSetting) target;
        // Compares targetName, serviceInfos, mapNames element by element in order, cacheEnabled,
        // and the inherited name, output path, output site and cache mode.
        EqualsBuilder builder = new EqualsBuilder().append(this.targetName, targetSetting.targetName).append(this.serviceInfos, targetSetting.serviceInfos)
                .append(this.getOutputPath(), targetSetting.getOutputPath()).append(this.getOutputSite(), targetSetting.getOutputSite())
                .append(this.getCacheMode(), targetSetting.getCacheMode()).append(this.getName(), targetSetting.getName()).append(this.mapNames, targetSetting.mapNames)
				.append(this.cacheEnabled, targetSetting.cacheEnabled);
        return builder.isEquals();	
    }
	
    @Override
    public int hashCode() {
        // Sums hashes of only targetName, serviceInfos, each map name and cacheEnabled, all of
        // which equals also compares, so equal settings hash alike. Because a sum ignores order,
        // mapNames listed in another order hash the same even though equals tells them apart.
        int code = 0;
        if (this.targetName != null) {
            code += targetName.hashCode();
        }
        if (this.serviceInfos != null) {
            code += serviceInfos.hashCode();
        }
        if (this.mapNames != null) {
            for (String name : this.mapNames) {
                code += name.hashCode();
            }
        }
        code += Boolean.valueOf(this.cacheEnabled).hashCode();
		
        return code;
    }

}
