package com.torrerio.server.host.webapp.handlers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.GeotrellisGridValueTest;
import com.torrerio.server.host.webapp.WebAppStartTest;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.DriverManager;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

/**
 * The data catalog of the shipped handler tree (BigDataHandler), started past the licence gate: the
 * administrator registers a folder of files and a GeoTrellis catalog as data stores through the
 * management REST (/manager/datastores), and the catalog's REST (/services/datacatalog/rest) lists
 * the datasets found in them.
 */
public class DataCatalogServerTest {
    @After
    public void stop() throws Exception {
        WebAppStartTest.stop();
        // The server's stop deregisters the SQLite driver. The other tests of this JVM need it.
        DriverManager.registerDriver(new org.sqlite.JDBC());
    }

    @Test
    public void registeredStoresAreListedByTheCatalog() throws Exception {
        // The folder's name also names its TIFF dataset, checked below.
        File folder = Files.createTempDirectory("share").toFile();
        Files.write(new File(folder, "stations.csv").toPath(),
                "x,y,name\n116.3,39.9,beijing\n121.4,31.2,shanghai\n".getBytes(StandardCharsets.UTF_8));
        // Only the four header bytes of a little-endian TIFF: byte order II, then 42.
        Files.write(new File(folder, "dem.tif").toPath(), new byte[] { 'I', 'I', 42, 0 });
        WebAppStartTest.startPastLicenceGate(WebAppStartTest.copy());
        String admin = ManagementRestTest.login("admin", "Admin-123");

        StringBuilder registered = new StringBuilder();
        // Names are the store id plus the file name without extension: stations.csv becomes
        // stations_stations.
        int status = ManagementRestTest.send("POST", "/manager/datastores.json", "{\"id\":\"stations\",\"dataStoreInfo\":{\"type\":\"FOLDER\","
                + "\"datastoreType\":\"BIGDATAFILESHARE\",\"url\":\"" + folder.getAbsolutePath() + "\"}}", admin, registered);
        assertEquals(registered.toString(), 201, status);

        StringBuilder stores = new StringBuilder();
        assertEquals(200, ManagementRestTest.send("GET", "/manager/datastores.json", null, admin, stores));
        assertTrue(stores.toString(), stores.toString().contains("stations"));

        StringBuilder datasets = new StringBuilder();
        assertEquals(datasets.toString(), 200, ManagementRestTest.send("GET", "/services/datacatalog/rest/datacatalog/sharefile.json", null, admin, datasets));
        assertTrue(datasets.toString(), datasets.toString().contains("\"stations_stations\""));
        // the folder's TIFF files are one dataset, named after the folder
        assertTrue(datasets.toString(), datasets.toString().contains("\"stations_" + folder.getName() + "\""));
        // the CSV dataset's link, its fields link and a field's link, each as the catalog hands it out
        JSONObject shared = new JSONObject(datasets.toString());
        // childUriList runs parallel to datasetNames. The index of a name picks its link, and
        // fieldNames pairs with its links the same way.
        JSONObject dataset = follow(shared.getJSONArray("childUriList").getString(shared.getJSONArray("datasetNames").toList().indexOf("stations_stations")), admin);
        JSONObject fields = follow(dataset.getJSONArray("childUriList").getString(0), admin);
        JSONObject field = follow(fields.getJSONArray("childUriList").getString(fields.getJSONArray("fieldNames").toList().indexOf("name")), admin);
        // The CSV's text column name is typed WTEXT.
        assertEquals(field.toString(), "WTEXT", field.getJSONObject("fieldInfo").getString("type"));

        // a folder of machine-learning models: its .sdm file is listed as a model of the catalog
        File models = Files.createTempDirectory("models").toFile();
        // The model file holds key:value lines.
        Files.write(new File(models, "roads.sdm").toPath(), "framework:tensorflow\nmodel_type:detection\nbatch_size:4\n"
                .getBytes(StandardCharsets.UTF_8));
        registered = new StringBuilder();
        status = ManagementRestTest.send("POST", "/manager/datastores.json", "{\"id\":\"models\",\"dataStoreInfo\":{\"datastoreType\":\"MLMODEL\","
                + "\"name\":\"models\",\"url\":\"" + models.getAbsolutePath() + "\"}}", admin, registered);
        assertEquals(registered.toString(), 201, status);
        StringBuilder listed = new StringBuilder();
        assertEquals(listed.toString(), 200, ManagementRestTest.send("GET", "/services/datacatalog/rest/datacatalog/mlmodel.json", null, admin, listed));
        // Again the store id plus the file name: roads.sdm in store "models" becomes models_roads.
        assertTrue(listed.toString(), listed.toString().contains("\"models_roads\""));

        // A GeoTrellis catalog on local files registered as a GEOTRELLISHDFS spatial store (read
        // through the Hadoop client's local file system): its stored layer is listed as a grid
        // dataset of the catalog's relationship store, named after the store.
        File geotrellisCatalog = Files.createTempDirectory("geotrellis").toFile();
        // The layer is written as "dem", the name dataBase gives below.
        GeotrellisGridValueTest.writeLayer(geotrellisCatalog, "dem");
        registered = new StringBuilder();
        status = ManagementRestTest.send("POST", "/manager/datastores.json", "{\"id\":\"elevation\",\"dataStoreInfo\":{\"type\":\"GEOTRELLISHDFS\","
                + "\"datastoreType\":\"SPATIAL\",\"connectionInfo\":{\"engineType\":\"GEOTRELLISHDFS\",\"server\":\"" + geotrellisCatalog.getAbsolutePath()
                + "\",\"dataBase\":\"dem\"}}}", admin, registered);
        assertEquals(registered.toString(), 201, status);

        StringBuilder gridDatasets = new StringBuilder();
        assertEquals(gridDatasets.toString(), 200, ManagementRestTest.send("GET", "/services/datacatalog/rest/datacatalog/relationship/datasets.json", null, admin, gridDatasets));
        // The store id plus the layer name.
        assertTrue(gridDatasets.toString(), gridDatasets.toString().contains("\"elevation_dem\""));
        // the grid dataset's link and its fields link
        follow(follow(new JSONObject(gridDatasets.toString()).getJSONArray("childUriList").getString(0), admin).getJSONArray("childUriList").getString(0), admin);
    }

    /** The JSON of a link the catalog handed out, which answers 200. */
    private static JSONObject follow(String link, String admin) throws Exception {
        StringBuilder answer = new StringBuilder();
        int status = ManagementRestTest.send("GET", link.substring(link.indexOf("/iserver/") + "/iserver".length()) + ".json", null, admin, answer);
        assertEquals(link + ": " + answer, 200, status);
        return new JSONObject(answer.toString());
    }
}
