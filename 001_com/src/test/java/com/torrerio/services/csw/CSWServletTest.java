package com.torrerio.services.csw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.host.webapp.WebAppStartTest;
import com.torrerio.services.metadata.iso19139.MDMetadata;
import com.torrerio.services.utils.JAXBTools;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The CSW 2.0.2 catalogue on its SQLite database (under the server home), as the running server
 * serves it: the shipped web application past the licence gate, whose ServiceIndexHandler hands
 * /services.csw to CSWServlet. An ISO 19139 record is inserted by a Transaction and found again by
 * GetRecords and GetRecordById.
 */
public class CSWServletTest {
    private static String url;

    @BeforeClass
    public static void start() throws Exception {
        File webapp = WebAppStartTest.copy();
        // The server home is the copy's folder, so the catalogue starts empty.
        WebAppStartTest.startWithout(webapp, "environmentCheckHandler");
        url = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services.csw";
    }

    @AfterClass
    public static void stop() throws Exception {
        WebAppStartTest.stop();
    }

    private static String send(String query, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url + query).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0;) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void anInsertedRecordIsFoundByGetRecordsAndById() throws Exception {
        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("rivers-2026");
        record.getHierarchyLevel().getMDScopeCode().setCodeListValue("dataset");
        record.getIdentificationInfo().getMDDataIdentification().getCitation().getCICitation().getTitle()
                .setCharacterString("Rivers of the valley");
        String xml = new JAXBTools().marshal(record).replaceFirst("<\\?xml[^>]*\\?>", "");
        String inserted = send("?metadataType=gmd", "<csw:Transaction xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\""
                + " service=\"CSW\" version=\"2.0.2\"><csw:Insert>" + xml + "</csw:Insert></csw:Transaction>");
        assertTrue(inserted, inserted.contains("totalInserted>1<"));

        String records = send("?service=CSW&version=2.0.2&request=GetRecords&typeNames=csw:Record"
                + "&resultType=results&elementSetName=brief", null);
        assertTrue(records, records.contains("rivers-2026"));
        assertTrue(records, records.contains("Rivers of the valley"));

        String byId = send("?service=CSW&version=2.0.2&request=GetRecordById&id=rivers-2026", null);
        assertTrue(byId, byId.contains("Rivers of the valley"));
    }

    /** An update whose new title holds a comma stores the whole title. */
    @Test
    public void anUpdatedTitleKeepsItsComma() throws Exception {
        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("lakes-2026");
        record.getHierarchyLevel().getMDScopeCode().setCodeListValue("dataset");
        String xml = new JAXBTools().marshal(record).replaceFirst("<\\?xml[^>]*\\?>", "");
        String csw = "<csw:Transaction xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\""
                + " xmlns:ogc=\"http://www.opengis.net/ogc\" service=\"CSW\" version=\"2.0.2\">";
        send("?metadataType=gmd", csw + "<csw:Insert>" + xml + "</csw:Insert></csw:Transaction>");
        String updated = send("", csw + "<csw:Update><csw:RecordProperty><csw:Name>dc:title</csw:Name>"
                + "<csw:Value>Lakes, ponds</csw:Value></csw:RecordProperty><csw:Constraint version=\"1.1.0\">"
                + "<ogc:Filter><ogc:PropertyIsEqualTo><ogc:PropertyName>dc:identifier</ogc:PropertyName>"
                + "<ogc:Literal>lakes-2026</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></csw:Constraint>"
                + "</csw:Update></csw:Transaction>");
        assertTrue(updated, updated.contains("totalUpdated>1<"));
        String byId = send("?service=CSW&version=2.0.2&request=GetRecordById&id=lakes-2026", null);
        assertTrue(byId, byId.contains("Lakes, ponds"));
    }

    /** An update whose filter names a title with the word "modified" finds the record by that title. */
    @Test
    public void anUpdateFindsATitleThatSaysModified() throws Exception {
        MDMetadata record = MetadataTool.loadISOModel();
        record.getFileIdentifier().setCharacterString("dams-2026");
        record.getHierarchyLevel().getMDScopeCode().setCodeListValue("dataset");
        record.getIdentificationInfo().getMDDataIdentification().getCitation().getCICitation().getTitle()
                .setCharacterString("Rivers modified by dams");
        String xml = new JAXBTools().marshal(record).replaceFirst("<\\?xml[^>]*\\?>", "");
        String csw = "<csw:Transaction xmlns:csw=\"http://www.opengis.net/cat/csw/2.0.2\""
                + " xmlns:ogc=\"http://www.opengis.net/ogc\" service=\"CSW\" version=\"2.0.2\">";
        send("?metadataType=gmd", csw + "<csw:Insert>" + xml + "</csw:Insert></csw:Transaction>");
        String updated = send("", csw + "<csw:Update><csw:RecordProperty><csw:Name>dct:abstract</csw:Name>"
                + "<csw:Value>Dammed</csw:Value></csw:RecordProperty><csw:Constraint version=\"1.1.0\"><ogc:Filter>"
                + "<ogc:PropertyIsEqualTo><ogc:PropertyName>dc:title</ogc:PropertyName><ogc:Literal>Rivers modified"
                + " by dams</ogc:Literal></ogc:PropertyIsEqualTo></ogc:Filter></csw:Constraint></csw:Update></csw:Transaction>");
        assertTrue(updated, updated.contains("totalUpdated>1<"));
    }

    /** A Harvest of a source that answers no capabilities is reported as an exception, not as inserted. */
    @Test
    public void aHarvestOfAMissingServiceIsReportedAsAnOwsException() throws Exception {
        String wms = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/no-such-map/wms111";
        String report = send("?service=CSW&version=2.0.2&request=Harvest&resourceType=http://www.isotc211.org/2005/gmd"
                + "&source=" + URLEncoder.encode(wms, "UTF-8"), null);
        assertTrue(report, report.contains("ExceptionReport"));
        assertFalse(report, report.contains("totalInserted>1<"));
    }

    /**
     * A Harvest of this server's own WMS (map-world's wms111) reads its capabilities into an ISO
     * 19139 record, which GetRecordById finds under the id the harvest gives it (the hash of the
     * source address), with the service's title and type.
     */
    @Test
    public void aHarvestedWmsIsCatalogued() throws Exception {
        String wms = "http://127.0.0.1:" + WebAppStartTest.port() + "/iserver/services/map-world/wms111";
        String harvested = send("?service=CSW&version=2.0.2&request=Harvest&resourceType=http://www.isotc211.org/2005/gmd"
                + "&source=" + URLEncoder.encode(wms, "UTF-8"), null);
        assertTrue(harvested, harvested.contains("totalInserted>1<"));
        String byId = send("?service=CSW&version=2.0.2&request=GetRecordById&id=" + wms.hashCode(), null);
        assertTrue(byId, byId.contains("<dc:title>map-world_wms111</dc:title>"));
        assertTrue(byId, byId.contains("<dc:subject>WMS</dc:subject>"));
        assertTrue(byId, byId.contains("<ows:LowerCorner>-2.00375083427892E7 -2.00375083427892E7</ows:LowerCorner>"));
    }

    @Test
    public void capabilitiesNameTheServiceAddressAndDescribeRecordTheRequestedType() throws Exception {
        String capabilities = send("?service=CSW&request=GetCapabilities", null);
        assertTrue(capabilities, capabilities.contains("<ows:ServiceType>CSW</ows:ServiceType>"));
        assertTrue(capabilities, capabilities.contains(url + "?REQUEST=GetRecordById"));
        assertTrue(capabilities, capabilities.contains("SpatialOperator name=\"BBOX\""));

        String description = send("?service=CSW&version=2.0.2&request=DescribeRecord&typeName=gmd:MD_Metadata"
                + "&namespace=xmlns(gmd=http://www.isotc211.org/2005/gmd)", null);
        assertTrue(description, description.contains("name=\"MD_Metadata\""));
        assertFalse(description, description.contains("name=\"Record\""));
    }

    @Test
    public void aPostedGetRecordByIdThatDoesNotReadIsReportedAsAnOwsException() throws Exception {
        String report = send("", "<GetRecordById xmlns=\"urn:not-csw\" service=\"CSW\" version=\"2.0.2\">"
                + "<Id>rivers-2026</Id></GetRecordById>");
        assertTrue(report, report.contains("exceptionCode=\"NoApplicableCode\""));
    }

    @Test
    public void aGetRecordByIdWithoutIdIsReportedAsAnOwsException() throws Exception {
        String report = send("?service=CSW&version=2.0.2&request=GetRecordById", null);
        assertTrue(report, report.contains("exceptionCode=\"MissingParameterValue\""));
        assertTrue(report, report.contains("locator=\"ID\""));
        assertTrue(report, report.contains("Missing parameter value"));
    }
}
