/*
 * Serves 2D and 3D symbol resources by forwarding each request to a GeneralSymbolProvider taken
 * from the component context. No selector is added to the request, so any narrowing is left to the
 * context. Both calls are synchronized on the instance, so only one symbol request runs at a time
 * per instance.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.GeneralComponent;
import com.torrerio.services.components.GeneralSymbol;
import com.torrerio.services.components.commontypes.RealspaceException;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.ResourceParameter3D;
import com.torrerio.services.components.commontypes.ResourceResult;
import com.torrerio.services.components.spi.ProviderSelector;
import com.torrerio.services.providers.GeneralSymbolProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Component Bean 的接口实现类(支持多种数据源符号)
 *
 */
@GeneralComponent(capability = "symbol",
        bizComponentClasses = {"com.torrerio.services.components.Realspace"},
        providerClz = "com.torrerio.services.providers.GeneralSymbolProvider",
        interfaceClasses = {"com.torrerio.services.rest.RestServlet"})
public class GeneralSymbolImpl implements GeneralSymbol {
    private ComponentContext componentContext = null;

    public void setComponentContext(ComponentContext context) {
        this.componentContext = context;
    }

    @Override
    public synchronized String getSymbol2D(ResourceParameter resParameter) {
        // Left empty, because symbols are not tied to a datasource or dataset here.
        List<ProviderSelector> selectors = new ArrayList<>();

        return getProvider(selectors).getSymbol2D(resParameter);
    }

    @Override
    public synchronized ResourceResult getSymbol3D(ResourceParameter3D resParameter3D) throws RealspaceException {
        List<ProviderSelector> selectors = new ArrayList<>();

        return getProvider(selectors).getSymbol3D(resParameter3D);
    }

    private GeneralSymbolProvider getProvider(List<ProviderSelector> selectors) {
        // componentContext is dereferenced without a null check, so setComponentContext must have
        // been called first.
        GeneralSymbolProvider provider = this.componentContext.getProvider(GeneralSymbolProvider.class, selectors);
        if (provider != null) {
            return provider;
        }
        // Thrown when the context returns no provider, so the callers above never receive null.
        throw new IllegalArgumentException("No GeneralSymbolProvider found.");
    }
}
