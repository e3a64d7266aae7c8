package com.torrerio.iserver.service.remotepublish.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherParameter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Data items of the portal's storage brought into the publishing folder of this server.
 */
public class PublisherDataManagerTest {
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /** A storage whose download stops with an error after the first bytes. */
    private static class BrokenStorage implements Storage {
        public String create() {
            return null;
        }

        public void add(String id, InputStream inputStream, String filename, long length) {
        }

        public void update(String id, InputStream inputStream, String filename, long length) {
        }

        public void output(String id, OutputStream outputStream, long begin, long end, String fileName) throws Exception {
            outputStream.write(new byte[] { 1, 2, 3 });
            throw new IOException("connection reset");
        }

        public void delete(String id) {
        }

        public double getProgress(String id) {
            return 0;
        }

        public boolean setConfig(String config) {
            return true;
        }

        public StoredItemInfo getStoredItemInfo(String id) {
            return null;
        }
    }

    @Test
    public void aBrokenDownloadIsNotPublishedAsData() throws Exception {
        File root = temp.newFolder("publish");
        PublisherDataManager manager = new PublisherDataManager(root.getAbsolutePath());
        PublisherParameter param = new PublisherParameter();
        param.dataID = "17";
        param.fileName = "world.smwu";
        param.dataType = DataItem.DataItemType.WORKSPACE;
        try {
            File published = manager.prepareData(new BrokenStorage(), param);
            fail("published " + published);
        } catch (IOException expected) {
            // the download's own error
        }
        assertFalse(new File(root, "17").exists());
    }
}
