package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Parsing of the workspace connection strings that provider settings carry.
 */
public class WorkspaceConnectionInfoTest {

    @Test
    public void aValueKeepsEveryEqualsSignAfterTheFirst() {
        WorkspaceConnectionInfo info = WorkspaceConnectionInfo.parse("server=db01;type=PGSQL;username=gis;password=a=b", false);
        assertEquals("db01", info.server);
        assertEquals("a=b", info.password);
    }
}
