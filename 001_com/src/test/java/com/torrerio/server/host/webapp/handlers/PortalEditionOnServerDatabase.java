package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Test;

/**
 * The portal edition with its database on one of this machine's database servers (database, user
 * and password of the subclass, on loopback, made by .ci/run; emptied before the start): the
 * portal's jobs through the running server store and find their rows there.
 */
public abstract class PortalEditionOnServerDatabase {
    static {
        System.setProperty("iserver.producttype", "iPortal");
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    private static String create(String path, String body, String cookie) throws Exception {
        StringBuilder created = new StringBuilder();
        assertEquals(created.toString(), 200, ManagementRestTest.send("POST", path, body, cookie, created));
        return new JSONObject(created.toString()).getString("newResourceID");
    }

    /**
     * This server's map services become portal maps on the first request; a visitor registers,
     * logs in, creates a map and finds it; the administrator makes a group and invites him (a
     * message for him) and registers a service of this server.
     */
    @Test
    public void usersMapsGroupsAndServicesAreStoredThere() throws Exception {
        String admin = PortalEditionTest.admin;
        JSONArray registered = PortalEditionTest.get("/web/maps.json?keywords=%5B%22world%22%5D", admin).getJSONArray("content");
        assertTrue(registered.toString(), registered.length() > 0);

        assertEquals(200, ManagementRestTest.send("POST", "/web/users.json",
                "{\"name\":\"carol\",\"nickname\":\"Carol\",\"password\":\"Carol-1234\"}", null));
        String carol = ManagementRestTest.login("carol", "Carol-1234");
        String map = create("/web/maps.json", "{\"title\":\"lighthouse\",\"tags\":[\"coast\"]}", carol);
        JSONArray found = PortalEditionTest.get("/web/maps.json?keywords=%5B%22lighthouse%22%5D", carol).getJSONArray("content");
        assertEquals(found.toString(), 1, found.length());
        assertEquals(map, String.valueOf(found.getJSONObject(0).getInt("id")));

        String group = create("/web/groups.json",
                "{\"groupName\":\"keepers\",\"isPublic\":true,\"resourceSharer\":\"MEMBER\",\"isNeedCheck\":true}", admin);
        assertEquals(200, ManagementRestTest.send("POST", "/web/groups/" + group + "/members/inviteinfo.json",
                "{\"inviteNames\":[\"carol\"],\"inviteReason\":\"lamps\"}", admin));
        StringBuilder count = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/web/mycontent/message/attentioncount.json", null, carol, count));
        assertEquals("1", count.toString().trim());

        String world = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-world/rest";
        String service = create("/web/services.json", "{\"type\":\"SUPERMAP_REST\",\"metadata\":{\"distInfo\":{\"onLineSrc\":"
                + "{\"linkage\":\"" + world + "\"}},\"dataIdInfo\":{\"dataIdent\":{\"idCitation\":{\"resTitle\":\"world\"}}}}}", admin);
        assertEquals(world, PortalEditionTest.get("/web/services/" + service + ".json", admin).getString("linkPage"));
    }
}
