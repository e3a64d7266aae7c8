/*
 * Serves 2D and 3D symbol resources from the GeneralSymbolProvider that the ComponentContext
 * returns for an empty selector list. Both public methods are synchronized on the instance, so
 * symbol requests through one GeneralSymbol run one at a time. setComponentContext must be called
 * first, because getProvider dereferences the context; when the context returns no provider, it
 * throws IllegalArgumentException.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.ComponentContextAware;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.providers.GeneralSymbolProvider;

import java.util.ArrayList;
import java.util.List;

@GeneralComponent(capability = "symbol",
    providerClz = "com.torrerio.services.providers.GeneralSymbolProvider",
    bizComponentClasses = "com.torrerio.services.components.Realspace",
    interfaceClasses = "com.torrerio.services.rest.RestServlet")
public class GeneralSymbol implements ComponentContextAware {
    private ComponentContext componentContext = null;

    @Override
    public void setComponentContext(ComponentContext componentContext) {
        this.componentContext = componentContext;
    }

    /**
     * No selectors are passed, so the choice of provider is left entirely to the context.
     */
    public synchronized String getSymbol2D(ResourceParameter parameter) {
        return getProvider(new ArrayList<ProviderSelector>()).getSymbol2D(parameter);
    };

    public synchronized ResourceResult getSymbol3D(ResourceParameter3D parameter) throws RealspaceException {

        return getProvider(new ArrayList<ProviderSelector>()).getSymbol3D(parameter);
    }

    /**
     * Never returns null: a missing provider becomes IllegalArgumentException.
     */
    private GeneralSymbolProvider getProvider(List<ProviderSelector> selectors) {
        GeneralSymbolProvider provider = componentContext.getProvider(GeneralSymbolProvider.class,
                selectors);
        if (provider == null) {
            throw new IllegalArgumentException("No GeneralSymbolProvider found.");
        }
        return provider;
    }
}
