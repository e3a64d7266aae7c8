package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torrerio.server.config.ClientIPMatcher;
import com.torrerio.server.config.InstanceNameMatcher;
import com.torrerio.server.config.SecurityRule;
import com.torrerio.server.config.SecuritySetting;
import com.torrerio.server.config.impl.SystemConfigParser;
import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Service instances, their authorisation, request statistics, workspaces and publishing
 * through the management REST (resource/rest/managerResources.xml), asked by the administrator
 * of the shipped server started past the licence gate.
 */
public class InstancesRestTest {
    private static String admin;

    private static File webapp;

    @BeforeClass
    public static void start() throws Exception {
        webapp = WebAppStartTest.copy();
        // a map service on a workspace (the engine's map provider: it fails to start without the engine)
        WebAppStartTest.edit(new File(webapp, "WEB-INF/iserver-services.xml"), "    </providers>",
                "        <provider class=\"com.torrerio.services.providers.UGCMapProvider\" enabled=\"true\" name=\"ugc-ws\">\n"
                + "            <config class=\"com.torrerio.services.providers.UGCMapProviderSetting\">\n"
                + "                <workspacePath>" + new File(webapp, "ws.smwu").getAbsolutePath() + "</workspacePath>\n"
                + "            </config>\n        </provider>\n"
                + "        <provider class=\"com.torrerio.services.providers.UGCDataProvider\" enabled=\"true\" name=\"ugc-pg\">\n"
                + "            <config class=\"com.torrerio.services.providers.UGCDataProviderSetting\">\n"
                + "                <workspacePath>server=127.0.0.1;type=PGSQL;database=gis;name=gisws;user=gis;PASSWORD=Pg-Secret1</workspacePath>\n"
                + "            </config>\n        </provider>\n"
                + "        <provider class=\"com.torrerio.services.providers.UGCMapProvider\" enabled=\"true\" name=\"ugc-ws2\">\n"
                + "            <config class=\"com.torrerio.services.providers.UGCMapProviderSetting\">\n"
                + "                <workspacePath>" + new File(webapp, "ws2.smwu").getAbsolutePath() + "</workspacePath>\n"
                + "            </config>\n        </provider>\n    </providers>",
                "    <components>\n", "    <components>\n        <component class=\"com.torrerio.services.components.impl.MapImpl\""
                + " enabled=\"true\" interfaceNames=\"rest\" name=\"map-ws\" providers=\"ugc-ws\"/>\n"
                + "        <component class=\"com.torrerio.services.components.impl.MapImpl\""
                + " enabled=\"true\" interfaceNames=\"rest\" name=\"set-user\" providers=\"ws-set,zxy-world\"/>\n",
                "</application>", "<providerSets><providerSet name=\"ws-set\"><provider-reference name=\"ugc-ws2\"/>"
                + "<provider-reference name=\"gpkg-luqiao\"/></providerSet></providerSets>\n<componentSets><componentSet"
                + " name=\"set-group\" interfaceNames=\"rest\"><component-reference name=\"set-user\"/></componentSet></componentSets>\n</application>");
        WebAppStartTest.startPastLicenceGate(webapp);
        // the start writes iserver-geoprocessing.xml; the file monitor's reload of it settles first
        Thread.sleep(5000);
        admin = ManagementRestTest.login("admin", "Admin-123");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    private static String send(String method, String path, String body, int expected) throws Exception {
        StringBuilder answer = new StringBuilder();
        int code = ManagementRestTest.send(method, path, body, admin, answer);
        assertEquals(answer.toString(), expected, code);
        return answer.toString();
    }

    @Test
    public void instanceListedAndSwitchedOff() throws Exception {
        assertTrue(send("GET", "/manager/instances.json", null, 200).contains("\"name\":\"map-world/wms111\""));
        send("PUT", "/manager/instances.json", "[{\"name\":\"map-world/wms111\",\"enabled\":false}]", 200);
        assertTrue(send("GET", "/manager/instances/map-world/wms111.json", null, 200).contains("\"enabled\":false"));
    }

    @Test
    public void publishingAWorkspaceStaysBehindTheLicence() throws Exception {
        File workspace = new File(webapp, "world.smwu");
        Files.write(workspace.toPath(), new byte[] {0});
        String answer = send("POST", "/manager/instances.json", "{\"workspaceConnectionInfo\":\""
                + workspace.getAbsolutePath() + "\",\"servicesTypes\":[\"RESTMAP\"]}", 500);
        assertTrue(answer, answer.contains("workspace connection not valid"));
        assertFalse(send("GET", "/manager/providers.json", null, 200).contains(workspace.getAbsolutePath()));
    }

    @Test
    public void instancesAuthorizedTogether() throws Exception {
        send("POST", "/manager/instances/authorize.json", "{\"instances\":[\"map-world/rest\",\"data-luqiao/rest\"],"
                + "\"authorizeSetting\":{\"type\":\"PRIVATE\",\"permittedRoles\":[\"ADMIN\"]}}", 201);
        for (String instance : new String[] {"map-world/rest", "data-luqiao/rest"}) {
            String answer = send("GET", "/manager/instances/" + instance + ".json", null, 200);
            assertTrue(answer, answer.contains("\"permittedRoles\":[\"ADMIN\"],\"deniedRoles\":[],\"type\":\"PRIVATE\""));
        }
    }

    @Test
    public void instancesDeleted() throws Exception {
        send("POST", "/manager/instances/delete.json", "[\"map-world/wmts100\"]", 201);
        // the configuration's file monitor may reload a write of an earlier request meanwhile
        String instances = send("GET", "/manager/instances.json", null, 200);
        for (int i = 0; i < 100 && instances.contains("\"name\":\"map-world/wmts100\""); i++) {
            Thread.sleep(200);
            instances = send("GET", "/manager/instances.json", null, 200);
            if (i % 25 == 24 && instances.contains("\"name\":\"map-world/wmts100\"")) { // the reload put it back
                send("POST", "/manager/instances/delete.json", "[\"map-world/wmts100\"]", 201);
            }
        }
        assertFalse(instances, instances.contains("\"name\":\"map-world/wmts100\""));
    }

    @Test
    public void tokenKeptWithTheRuleOfItsInstances() throws Exception {
        send("POST", "/manager/instanceauthorization.json", "{\"token\":{\"name\":\"viewer\",\"expire\":-1},"
                + "\"instanceNames\":[\"map-world/rest\"],\"clientIPs\":[\"127.0.0.1\"]}", 201);
        // as the server reads its system configuration at its next start
        SystemConfigParser parser = new SystemConfigParser(new File(webapp, "WEB-INF/iserver-system.xml"));
        parser.parse();
        SecuritySetting setting = parser.getSecuritySetting();
        assertEquals(1, setting.tokens.length);
        assertEquals("viewer", setting.tokens[0].name);
        assertEquals(-1, setting.tokens[0].expire);
        SecurityRule rule = setting.rules[setting.rules.length - 1];
        assertEquals(rule.id, setting.tokens[0].ruleId);
        assertEquals("viewer-rule", rule.name);
        assertEquals("map-world/rest", ((InstanceNameMatcher) rule.matchers[0]).instanceName);
        assertEquals("127.0.0.1", ((ClientIPMatcher) rule.matchers[1]).clientIP);
        String tokens = send("GET", "/manager/instanceauthorization.json", null, 200);
        assertTrue(tokens, tokens.contains("\"name\":\"viewer\"") && tokens.contains("\"name\":\"viewer-rule\""));
    }

    @Test
    public void requestsCountedByInstance() throws Exception {
        // the records database (../logs/accessrecords.db by default) may hold earlier runs' records, or none
        int map = Math.max(0, count("map-world/rest", ""));
        int data = Math.max(0, count("data-luqiao/rest", ""));
        // each request to a service instance is recorded by the server (ServiceDispatcherHandler)
        for (String instance : new String[] {"map-world/rest", "map-world/rest", "data-luqiao/rest"}) {
            ManagementRestTest.send("GET", "/services/" + instance + ".json", null, admin);
        }
        for (int i = 0; i < 50 && (count("data-luqiao/rest", "") <= data || count("map-world/rest", "") < map + 2); i++) {
            Thread.sleep(200);
        }
        assertEquals(map + 2, count("map-world/rest", ""));
        assertEquals(data + 1, count("data-luqiao/rest", ""));
        assertEquals(data + 1, count("data-luqiao/rest", "?serviceName=data-luqiao"));
        assertEquals(-1, count("map-world/rest", "?serviceName=data-luqiao"));
    }

    /** The count of an instance in the request statistics (-1: not listed). */
    private static int count(String instance, String query) throws Exception {
        String statistics = send("GET", "/manager/serverstatus/instancerequests/statistics.json" + query, null, 200);
        Matcher matcher = Pattern.compile("\"" + instance + "\":(\\d+)").matcher(statistics);
        return matcher.find() ? Integer.parseInt(matcher.group(1)) : -1;
    }

    @Test
    public void dataFlowServicePublished() throws Exception {
        String answer = send("POST", "/manager/dataflow/services.json", "{\"serviceName\":\"flow1\"}", 201);
        assertTrue(answer, answer.contains("/iserver/services/flow1/dataflow\""));
        assertTrue(send("GET", "/manager/instances.json", null, 200).contains("\"name\":\"flow1/dataflow\""));
        send("POST", "/manager/dataflow/services.json", "{\"serviceName\":\"flow1\"}", 400);
    }

    @Test
    public void networkCheckStaysBehindTheLicence() throws Exception {
        String answer = send("POST", "/manager/checknetwork.json", "{\"edgeIDField\":\"SmEdgeID\"}", 500);
        assertTrue(answer, answer.contains("license illegal"));
    }

    @Test
    public void dataOfADataStorePublished() throws Exception {
        StringBuilder published = new StringBuilder();
        HttpServer store = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        store.createContext("/store/d1", exchange -> {
            String reply = "{}";
            if (exchange.getRequestURI().getPath().endsWith("/d1.json")) {
                reply = "{\"type\":\"UDB\",\"dataId\":\"d1\",\"datasoruceInfos\":[{\"connInfo\":{\"alias\":\"roads\","
                        + "\"server\":\"/data/roads.udb\",\"engineType\":\"UDB\"},\"datasetInfos\":[]}]}";
            } else {
                published.append(IOUtils.toString(exchange.getRequestBody(), StandardCharsets.UTF_8));
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        store.start();
        try {
            String publish = "{\"dataurl\":\"http://127.0.0.1:" + store.getAddress().getPort()
                    + "/store/d1\",\"servicesTypes\":[\"RESTMAP\"]}";
            String answer = send("POST", "/manager/datastoredata.json", publish, 201);
            assertTrue(answer, answer.contains("/iserver/services/map-roads/rest\""));
            assertTrue(published.toString(), published.toString().contains("/iserver/services/map-roads/rest\""));
            // the configuration's file monitor may reload a write of an earlier request meanwhile
            String providers = send("GET", "/manager/providers.json", null, 200);
            for (int i = 0; i < 100 && !providers.contains("\"name\":\"map-roads\""); i++) {
                Thread.sleep(200);
                providers = send("GET", "/manager/providers.json", null, 200);
                if (i % 25 == 24 && !providers.contains("\"name\":\"map-roads\"")) { // the reload undid it
                    send("POST", "/manager/datastoredata.json", publish, 201);
                }
            }
            assertTrue(providers, providers.contains("\"name\":\"map-roads\""));
        } finally {
            store.stop(0);
        }
    }

    @Test
    public void workspaceListedAndItsServicesRemoved() throws Exception {
        String path = new File(webapp, "ws.smwu").getAbsolutePath();
        String workspaces = send("GET", "/manager/workspace.json", null, 200);
        assertTrue(workspaces, workspaces.contains(path) && workspaces.contains("\"serviceName\":\"map-ws/rest\""));
        send("PUT", "/manager/workspace.json", path, 200);
        String services = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iserver-services.xml").toPath()),
                StandardCharsets.UTF_8);
        assertFalse(services, services.contains(path) || services.contains("name=\"map-ws\""));
    }

    @Test
    public void workspaceLeavingASetThatKeepsServingLeavesTheSetsComponentGrouped() throws Exception {
        send("PUT", "/manager/workspace.json", new File(webapp, "ws2.smwu").getAbsolutePath(), 200);
        String services = new String(Files.readAllBytes(new File(webapp, "WEB-INF/iserver-services.xml").toPath()),
                StandardCharsets.UTF_8);
        assertTrue(services, !services.contains("ws2.smwu") && services.contains("name=\"set-group\""));
    }

    @Test
    public void workspacePasswordHiddenWhateverTheCaseOfItsKey() throws Exception {
        String workspaces = send("GET", "/manager/workspace.json", null, 200);
        assertTrue(workspaces, workspaces.contains("type=PGSQL") && !workspaces.contains("Pg-Secret1"));
    }

    @Test
    public void datasetsOfOpenWorkspacesListed() throws Exception {
        assertEquals("[]", send("GET", "/manager/datasetsinfo.json", null, 200));
    }
}
