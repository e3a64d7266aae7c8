/*
 * Serves global properties by passing each request straight to the injected ServiceBeansManager,
 * which must be set before getGlobalProperties is called.
 */
package com.torrerio.server.master;

import com.torrerio.server.api.MasterGlobalPropertiesGetter;
import com.torrerio.server.api.ServiceBeansManager;

import java.util.Map;

public class MasterGlobalPropertiesGetterImpl implements MasterGlobalPropertiesGetter {

    private ServiceBeansManager beansManager;

    /* (non-Javadoc)
     * @see com.torrerio.server.api.MasterGlobalPropertiesGetter#getGlobalProperties()
     */
    @Override
    public Map<String, String> getGlobalProperties() {
        // The manager's map is returned as is, with no filtering here.
        return beansManager.getGlobalProperties();
    }

    public void setBeansManager(ServiceBeansManager beansManager) {
        this.beansManager = beansManager;
    }

}
