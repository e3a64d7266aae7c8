package com.torrerio.services.rest;

import static org.junit.Assert.assertNull;

import org.junit.Test;

public class RestContextTest {

    @Test
    public void missingNameWithoutBeanMapGivesNull() {
        RestContext context = new RestContext(null, null, null, null);

        assertNull(context.get("noSuchAttribute"));
    }
}
