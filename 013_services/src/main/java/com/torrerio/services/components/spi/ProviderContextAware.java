/*
 * Lets an object be handed a ProviderContext through one setter call.
 */
package com.torrerio.services.components.spi;

public interface ProviderContextAware {
    void setProviderContext(ProviderContext context);
}
