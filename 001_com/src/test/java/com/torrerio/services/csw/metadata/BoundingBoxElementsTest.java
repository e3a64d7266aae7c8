package com.torrerio.services.csw.metadata;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.JAXBTools;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The ISO 19139 bounding box elements of the catalogue's metadata classes, read through
 * JAXBTools' gmd context.
 */
public class BoundingBoxElementsTest {

    private static Object read(String element, String value) throws Exception {
        String xml = "<gmd:" + element + " xmlns:gmd=\"http://www.isotc211.org/2005/gmd\" xmlns:gco=\"http://www.isotc211.org/2005/gco\">"
                + "<gco:Decimal>" + value + "</gco:Decimal></gmd:" + element + ">";
        return JAXBTools.unMarshal(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)), "gmd");
    }

    @Test
    public void boundsKeepTheirFractionalDegrees() throws Exception {
        assertEquals(121.75, ((EastBoundLongitude) read("eastBoundLongitude", "121.75")).getDecimal(), 0);
        assertEquals(-33.5, ((SouthBoundLatitude) read("southBoundLatitude", "-33.5")).getDecimal(), 0);
        assertEquals(73.25, ((WestBoundLongitude) read("westBoundLongitude", "73.25")).getDecimal(), 0);
        assertEquals(53.5, ((NorthBoundLatitude) read("northBoundLatitude", "53.5")).getDecimal(), 0);
    }
}
