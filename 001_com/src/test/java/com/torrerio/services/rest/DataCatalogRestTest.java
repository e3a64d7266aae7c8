package com.torrerio.services.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.components.impl.DataCatalogImpl;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The data catalog's REST root on the shipped "restjsr" interface: the server publishes a
 * DataCatalog component there, and its Jersey application mounts BigDataRootResource for it.
 */
public class DataCatalogRestTest {
    private static String catalog;

    @BeforeClass
    public static void start() throws Exception {
        // The catalog needs no providers attribute.
        String services = RestServletTest.startServer(edited -> edited.replace("<components>", "<components>\n        <component name=\"datacatalog\" class=\""
                + DataCatalogImpl.class.getName() + "\" interfaceNames=\"restjsr\" enabled=\"true\"/>"));
        // Component name, interface name, then the catalog's own root resource.
        catalog = services + "/datacatalog/restjsr/datacatalog";
    }

    @AfterClass
    public static void stop() throws Exception {
        RestServletTest.stop();
    }

    @Test
    public void catalogListsItsStoresAsChildResources() throws Exception {
        String body = RestServletTest.get(catalog + ".json", "application/json");
        JSONArray children = new JSONArray(body);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < children.length(); i++) {
            names.add(children.getJSONObject(i).getString("name"));
        }
        // Compared as one string, so the order of the stores is part of the check.
        assertEquals(body, "[relationship, binary, sharefile, mlmodel, tiles, spatiotemporal]", names.toString());
        // The first child, relationship, links below the catalog path.
        assertTrue(body, children.getJSONObject(0).getString("path").endsWith("/datacatalog/relationship"));
    }
}
