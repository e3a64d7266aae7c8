package com.torrerio.services.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.csw.impl.GetRecords;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.util.Tool;
import com.torrerio.services.utils.JAXBTools;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The CSW catalogue's SQLite store under a new server home, first asked by many GetRecordById
 * requests at once, as the portal's registration of this server's services sends them.
 */
public class MetadataSQLTest {
    @ClassRule
    public static TemporaryFolder home = new TemporaryFolder();

    @AfterClass
    public static void dispose() {
        MetadataSQL.dispose();
    }

    /** The catalogue still takes a record and finds it after the first requests came at once. */
    @Test
    public void firstRequestsAtOnceLeaveTheCatalogueWritable() throws Exception {
        Tool.setIserverHome(home.getRoot().getAbsolutePath());
        int requests = 16;
        CyclicBarrier together = new CyclicBarrier(requests);
        ExecutorService pool = Executors.newFixedThreadPool(requests);
        List<Future<Object>> answers = new ArrayList<>();
        for (int i = 0; i < requests; i++) {
            String id = String.valueOf(i);
            answers.add(pool.submit(() -> {
                together.await();
                // as CSWServlet's GetRecordById: the operation refreshes the store, then queries it
                new GetRecords("http://127.0.0.1/iserver/services");
                ResultSet found = MetadataSQL.getInstance().query("select * from cswmetadata where id='" + id + "'");
                if (found != null) {
                    found.close();
                }
                return null;
            }));
        }
        for (Future<Object> answer : answers) {
            answer.get();
        }
        pool.shutdown();

        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("harbour-2026");
        assertTrue(MetadataSQL.getInstance().insertMetadata(record, new JAXBTools().marshal(record), "xml"));
        ResultSet found = MetadataSQL.getInstance().query("select id from cswmetadata where id='harbour-2026'");
        assertTrue(found != null && found.next());
        found.close();
    }

    /** An update of an ISO 19139 record writes the new value into its stored metadata text too. */
    @Test
    public void anUpdatedIsoRecordKeepsItsTextInStep() throws Exception {
        Tool.setIserverHome(home.getRoot().getAbsolutePath());
        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("delta-2026");
        assertTrue(MetadataSQL.getInstance().insertMetadata(record, new JAXBTools().marshal(record), "xml"));
        MetadataSQL.getInstance().updateMetadata("id='delta-2026'", new String[] { "abstract" },
                new String[] { "Channels of the delta" });
        ResultSet found = MetadataSQL.getInstance().query("select anytext from cswmetadata where id='delta-2026'");
        assertTrue(found != null && found.next());
        String text = found.getString(1);
        found.close();
        assertTrue(text, text.contains("Channels of the delta"));
    }

    /** An update of a record's date (dct:modified) stores the date as given. */
    @Test
    public void anUpdatedDateIsStoredAsGiven() throws Exception {
        Tool.setIserverHome(home.getRoot().getAbsolutePath());
        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("estuary-2026");
        assertTrue(MetadataSQL.getInstance().insertMetadata(record, new JAXBTools().marshal(record), "xml"));
        assertEquals(1, MetadataSQL.getInstance().updateMetadata("id='estuary-2026'", new String[] { "date" },
                new String[] { "2026-01-05" }));
        ResultSet found = MetadataSQL.getInstance().query("select date from cswmetadata where id='estuary-2026'");
        assertTrue(found != null && found.next());
        String date = found.getString(1);
        found.close();
        assertEquals("2026-01-05", date);
    }
}
