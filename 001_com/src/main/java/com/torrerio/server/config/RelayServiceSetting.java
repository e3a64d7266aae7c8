/*
 * Relay settings: an enabled flag, a local-priority flag that defaults to true, a list of remote
 * services and an update interval. The copy constructor deep-copies each remote service. equals
 * and hashCode compare all four fields, and the list is compared in order.
 */
package com.torrerio.server.config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.EqualsBuilder;

public class RelayServiceSetting {

    public boolean enabled;

    public boolean isLocalPriority = true;

    public List<RemoteService> remoteServices;

    /**
     * Kept in milliseconds: one minute gives 60000, cast to int because toMillis returns a long.
     */
    public int updateInterval = (int) TimeUnit.MINUTES.toMillis(1);

    public RelayServiceSetting(){

    }

    public RelayServiceSetting(RelayServiceSetting setting){
        this.enabled = setting.enabled;
        this.isLocalPriority = setting.isLocalPriority;
        this.updateInterval = setting.updateInterval;
        // A null list stays null. Each element goes through RemoteService's copy constructor,
        // which throws IllegalArgumentException for a null element, so a list holding null cannot
        // be copied.
        if(setting.remoteServices == null){
            this.remoteServices = null;
        }else{
            this.remoteServices = new ArrayList<>();
            for (RemoteService service :setting.remoteServices) {
                this.remoteServices.add(new RemoteService(service));
            }
        }
    }

    @Override
    public final boolean equals(Object obj) {

        if (!(obj instanceof RelayServiceSetting)) {
            return false;
        }
        RelayServiceSetting that = (RelayServiceSetting) obj;
        // The lists are compared with List.equals, so order matters and each RemoteService is
        // matched on URL and token.
        return new EqualsBuilder()
                .append(this.enabled, that.enabled)
                .append(this.isLocalPriority, that.isLocalPriority)
                .append(this.remoteServices, that.remoteServices)
                .append(this.updateInterval, that.updateInterval)
                .isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(313, 315)
                .append(this.enabled)
                .append(this.isLocalPriority)
                .append(this.remoteServices)
                .append(this.updateInterval)
                .toHashCode();
    }
}
