package com.torrerio.server.impl;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.torrerio.services.components.spi.Disposable;

import java.util.Collections;
import java.util.HashMap;

import org.junit.Test;

/**
 * Disposing the general providers no service uses any more, in the shared general bindings.
 */
public class DefaultGeneralComponentContainerTest {

    @Test
    public void disposingUnusedProvidersKeepsCachedComponents() {
        GeneralComponentEntry entry = new GeneralComponentEntry();
        entry.name = "map-world";
        entry.capabilties = "wms";
        final boolean[] disposed = new boolean[1];
        Binding binding = new Binding();
        binding.setBindingKey(entry);
        binding.addBinding(new Disposable() {
            @Override
            public void dispose() {
                disposed[0] = true;
            }
        });
        GeneralBindings.getInstance().add(binding);
        try {
            new DefaultGeneralComponentContainer(new HashMap<String, String>())
                    .disposeUnusedGeneralProviders(Collections.<Object>emptyList());

            assertFalse(disposed[0]);
            assertNotNull(GeneralBindings.getInstance().getBinding(entry));
        } finally {
            GeneralBindings.getInstance().remove(entry);
        }
    }
}
