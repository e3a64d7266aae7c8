package com.torrerio.server.config.impl;

import static org.junit.Assert.assertTrue;

import com.torrerio.services.ogc.kml.Style;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Writing customized KML styles and their dataset relations to the KML style config file.
 */
public class KMLStyleWriterTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void updatingAStyleKeepsItsDatasetRelation() throws Exception {
        File config = temp.newFile("kmlstyles.xml");
        FileUtils.writeStringToFile(config, "<styles><Style><id>roads</id><customize>true</customize></Style>"
                + "<relations><relation><dataset>Roads@World</dataset><id>roads</id></relation></relations></styles>",
                StandardCharsets.UTF_8);
        Style style = new Style();
        style.setId("roads");
        style.setCustomize(true);

        new KMLStyleWriter(config.getAbsolutePath()).update(style);

        String written = FileUtils.readFileToString(config, StandardCharsets.UTF_8);
        assertTrue(written, written.contains("<dataset>Roads@World</dataset>"));
        assertTrue(written, written.contains("<Style>"));
    }
}
