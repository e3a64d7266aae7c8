package com.torrerio.server.host.webapp.handlers;

import static com.torrerio.server.host.webapp.handlers.ManagementRestTest.account;
import static com.torrerio.server.host.webapp.handlers.ManagementRestTest.login;
import static com.torrerio.server.host.webapp.handlers.ManagementRestTest.send;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.host.webapp.WebAppStartTest;

import java.sql.DriverManager;

import org.junit.After;
import org.junit.Test;

/**
 * The management REST's administrator step (/manager/setupAdmin) behind the licence gate, in a JVM
 * of its own: after a server started past the gate with an administrator (ManagementRestTest) the
 * same JVM answers this step 401.
 */
public class ManagementSetupAdminTest {
    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void setupAdminRefusesAnEmptyPasswordThenMakesTheOnlyAccount() throws Exception {
        WebAppStartTest.start(WebAppStartTest.copy());
        WebAppStartTest.started("/");
        assertEquals(400, send("PUT", "/manager/setupAdmin.json", account(""), null));
        assertEquals(400, send("PUT", "/manager/setupAdmin.json", "{\"username\":\"admin\",\"password\":\"Secret-1a\",\"password2\":\"Secret-1b\"}", null));
        assertEquals(200, send("PUT", "/manager/setupAdmin.json", account("Secret-1a"), null));
        assertEquals(401, send("PUT", "/manager/setupAdmin.json", account("Secret-2b"), null));
        login("admin", "Secret-1a");
    }
}
