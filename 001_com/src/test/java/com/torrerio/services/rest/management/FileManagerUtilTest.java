package com.torrerio.services.rest.management;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.FileInfoItem;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.List;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The file manager's folder listing, with no work directory set.
 */
public class FileManagerUtilTest {

    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void aFolderGivenRelativeToTheServerHomeIsListed() throws Exception {
        File folder = home.newFolder("data");
        new File(folder, "a.txt").createNewFile();
        String formerHome = Tool.getIserverHome();
        Tool.setIserverHome(home.getRoot().getAbsolutePath());
        try {
            FileManagerUtil util = new FileManagerUtil();
            List<FileInfoItem> items = util.getFileInfos("data", "*.");
            JSONObject listing = util.getJsonFileInfos(items, "data/");
            assertEquals("a.txt", listing.getJSONObject("data/a.txt").getString("Filename"));
        } finally {
            Tool.setIserverHome(formerHome);
        }
    }
}
