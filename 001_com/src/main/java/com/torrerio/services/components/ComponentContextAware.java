package com.torrerio.services.components;

/**
 * A component that is handed its ComponentContext by the service container.
 */
public interface ComponentContextAware {

    /**
     * GeneralData, GeneralMap and GeneralSymbol extend this interface, so each of them receives
     * its context through this call.
     */
    void setComponentContext(ComponentContext context);
}
