package com.torrerio.geoprocessor.jobscheduling.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Saving a project name into the modeler's project list (project/ProjectList.xml).
 */
public class ProjectListWriteThreadTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void anUnreadableProjectListIsNotOverwritten() throws Exception {
        File list = folder.newFile("ProjectList.xml");
        // A list cut short, e.g. by a crash while it was written, still names a stored project.
        String content = "<?xml version=\"1.0\" encoding=\"UTF-8\" standalone=\"no\"?>\n"
                + "<!DOCTYPE properties SYSTEM \"http://java.sun.com/dtd/properties.dtd\">\n"
                + "<properties>\n<entry key=\"1700000000000roads\">roads</entry>\n";
        FileUtils.writeStringToFile(list, content, StandardCharsets.UTF_8);

        ProjectListWriteThread thread = new ProjectListWriteThread(list.getAbsolutePath(), "", "rivers");
        thread.start();
        thread.join();

        assertNotEquals("success", thread.getResult());
        assertEquals(content, FileUtils.readFileToString(list, StandardCharsets.UTF_8));
    }
}
