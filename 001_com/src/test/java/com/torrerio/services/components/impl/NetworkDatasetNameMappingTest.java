package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.ComponentContext;
import com.torrerio.services.components.spi.NetworkAnalyst3DProvider;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;

public class NetworkDatasetNameMappingTest {

    /** The 3D network analyst names this mapping; its network data names are the published ones. */
    @Test
    public void namesTheNetworkDataOfA3DNetworkAnalyst() {
        NetworkAnalyst3DImpl analyst = new NetworkAnalyst3DImpl();
        analyst.setComponentContext(answering(ComponentContext.class,
                Collections.singletonList(answering(NetworkAnalyst3DProvider.class, "pipes"))));
        assertEquals(Arrays.asList("pipes"), new NetworkDatasetNameMapping().getNames(analyst));
    }

    private static <T> T answering(Class<T> type, Object answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (p, m, a) -> answer));
    }
}
