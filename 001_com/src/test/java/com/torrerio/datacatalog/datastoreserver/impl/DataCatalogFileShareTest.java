package com.torrerio.datacatalog.datastoreserver.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.common.collect.Lists;
import com.sun.net.httpserver.HttpServer;
import com.torrerio.datacatalog.datastoreserver.BigDataFileShareListener;
import com.torrerio.datacatalog.datastoreserver.DataStoreMachineListener;
import com.torrerio.datacatalog.datastoreserver.MLModelListener;
import com.torrerio.datacatalog.datastoreserver.config.DataStoreConfig;
import com.torrerio.datacatalog.datastoreserver.config.impl.XMLDatastoreConfigImpl;
import com.torrerio.services.components.commontypes.BigDataFileShareDatasetInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareInfo;
import com.torrerio.services.components.commontypes.BigDataFileShareType;
import com.torrerio.services.components.commontypes.CSVDatasetInfo;
import com.torrerio.services.components.commontypes.DataStoreMachine;
import com.torrerio.services.components.commontypes.DataStoreMachineInfo;
import com.torrerio.services.components.commontypes.MLModelDetailInfo;
import com.torrerio.services.components.commontypes.MLModelFileShareInfo;
import com.torrerio.services.components.commontypes.TilesDatastoreInfo;
import com.torrerio.services.datastore.commontypes.DataStoreType;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The data catalog's folder file shares, ML model folders and datastore machines, on the
 * configuration directory the data catalog server reads (iserver-datacatalog.xml, made when missing).
 */
public class DataCatalogFileShareTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void folderShareListsItsCsvDatasetAndIsWrittenToTheConfig() throws Exception {
        File config = temp.newFolder("config");
        File share = temp.newFolder("share");
        // A header row and two rows: x is column 0, y is column 1 and name is column 2, which is
        // what the index assertions below expect.
        FileUtils.writeStringToFile(new File(share, "points.csv"), "x,y,name\n116.1,39.9,a\n116.2,40.0,b\n", StandardCharsets.UTF_8);

        DataStoreConfig dataStoreConfig = new XMLDatastoreConfigImpl(config.getAbsolutePath());
        final List<List<BigDataFileShareDatasetInfo>> published = Lists.newArrayList();
        // Records every dataset list the manager publishes; only the last one reflects the state
        // after registration.
        BigDataFileShareListener listener = published::add;
        DefaultBigDataFileShareManager manager = new DefaultBigDataFileShareManager(dataStoreConfig.getWriter(),
                dataStoreConfig.getBigDataFileShareInfos(), Lists.newArrayList(listener));
        try {
            BigDataFileShareInfo info = new BigDataFileShareInfo();
            info.name = "share";
            info.url = share.getAbsolutePath();
            info.type = BigDataFileShareType.FOLDER;
            manager.registerBigDataFileShare(info);

            List<BigDataFileShareDatasetInfo> datasets = published.get(published.size() - 1);
            assertEquals(1, datasets.size());
            CSVDatasetInfo csv = (CSVDatasetInfo) datasets.get(0);
            // The dataset name is the share name and the file's base name joined by an underscore:
            // "share" and "points.csv" give "share_points".
            assertEquals("share_points", csv.name);
            assertTrue(csv.firstRowIsHead);
            assertEquals(0, csv.xIndex);
            assertEquals(1, csv.yIndex);
            assertEquals("name", csv.fieldInfo[2].name);
            assertTrue(csv.available);
        } finally {
            // Disposed in finally, so the manager is released even when an assertion fails.
            manager.dispose();
        }

        // A fresh config on the same directory reads back what the manager wrote through the
        // writer, so the share and its dataset were saved.
        List<BigDataFileShareInfo> reread = new XMLDatastoreConfigImpl(config.getAbsolutePath()).getBigDataFileShareInfos();
        assertEquals(1, reread.size());
        assertEquals("share", reread.get(0).name);
        assertEquals("share_points", reread.get(0).datasets.get(0).name);
    }

    @Test
    public void modelFolderPublishesTheModelOfItsSdmFile() throws Exception {
        File config = temp.newFolder("config");
        File models = temp.newFolder("models");
        // The sdm file holds key:value lines; framework and batch_size are read from it, and the
        // batch size stays the string "4".
        FileUtils.writeStringToFile(new File(models, "roads.sdm"), "framework:tensorflow\nmodel_type:detection\nbatch_size:4\n",
                StandardCharsets.UTF_8);

        DataStoreConfig dataStoreConfig = new XMLDatastoreConfigImpl(config.getAbsolutePath());
        final List<List<MLModelDetailInfo>> published = Lists.newArrayList();
        MLModelListener listener = published::add;
        DefaultMLModelManager manager = new DefaultMLModelManager(dataStoreConfig.getMlModelFileShareInfos(), dataStoreConfig.getWriter(),
                listener);
        MLModelFileShareInfo info = new MLModelFileShareInfo();
        info.name = "models";
        info.url = models.getAbsolutePath();
        manager.registerMLModel(info);

        List<MLModelDetailInfo> details = published.get(published.size() - 1);
        assertEquals(1, details.size());
        // Named like a file share dataset: "models" and "roads.sdm" give "models_roads".
        assertEquals("models_roads", details.get(0).name);
        assertEquals("tensorflow", details.get(0).framework);
        assertEquals("4", details.get(0).batchSize);
        assertEquals("models", new XMLDatastoreConfigImpl(config.getAbsolutePath()).getMlModelFileShareInfos().get(0).name);
    }

    @Test
    public void datastoreMachineIsAskedForItsDataStores() throws Exception {
        // Port 0 lets the system choose a free port; the URL below reads the port back.
        HttpServer machine = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        machine.createContext("/datastores", exchange -> {
            // A JSON array holding one store of feature TILES with one server; the assertions
            // check that both are parsed.
            byte[] body = "[{\"storeFeature\":\"TILES\",\"servers\":[\"127.0.0.1:27017\"]}]".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        machine.start();
        File config = temp.newFolder("config");
        DataStoreConfig dataStoreConfig = new XMLDatastoreConfigImpl(config.getAbsolutePath());
        // Synchronized, so the listener may fill these lists from whichever thread the manager
        // calls it on.
        final List<List<DataStoreType>> changedTypes = Collections.synchronizedList(Lists.newArrayList());
        final List<List<DataStoreMachineInfo>> changedMachines = Collections.synchronizedList(Lists.newArrayList());
        DataStoreMachineListener listener = (infos, types) -> {
            // A copy, so later changes to the list passed in cannot alter what was recorded.
            changedMachines.add(Lists.newArrayList(infos));
            changedTypes.add(types);
        };
        DefaultDataStoreMachineManager manager = new DefaultDataStoreMachineManager(dataStoreConfig.getDataStoreMachines(),
                dataStoreConfig.getWriter(), Lists.newArrayList(listener));
        try {
            manager.init();
            DataStoreMachine dataStoreMachine = new DataStoreMachine();
            dataStoreMachine.name = "m1";
            dataStoreMachine.url = "http://127.0.0.1:" + machine.getAddress().getPort() + "/datastores";
            // The lists are read straight afterwards without waiting, so the machine must have
            // been queried and the listener called before this returns.
            assertTrue(manager.addDataStoreMachine(dataStoreMachine));

            assertEquals(Lists.newArrayList(DataStoreType.TILES), changedTypes.get(0));
            DataStoreMachineInfo info = changedMachines.get(0).get(0);
            assertEquals("m1", info.name);
            assertEquals("127.0.0.1:27017", ((TilesDatastoreInfo) info.dataStoreInfos.get(0)).servers.get(0));
        } finally {
            manager.dispose();
            // Stops at once, without waiting for exchanges still running.
            machine.stop(0);
        }
        // Read back after dispose: the added machine was saved to the configuration.
        assertEquals("m1", new XMLDatastoreConfigImpl(config.getAbsolutePath()).getDataStoreMachines().get(0).name);
    }
}
