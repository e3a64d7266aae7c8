package com.torrerio.iportal.web.utils.datapublishment;

import static org.junit.Assert.assertEquals;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.StoredItemInfo;
import com.torrerio.iportal.web.components.StreamStorage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A stored data item that is not a zip is copied under the item's own directory before it is
 * published.
 */
public class PublishedDataManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void publishingAnItemAgainWritesItsCurrentData() throws Exception {
        PublishedDataManager manager = new PublishedDataManager();
        manager.setDirectoryPath(folder.getRoot().getAbsolutePath());
        DataItem item = new DataItem();
        item.id = 7;
        item.storageId = "s1";
        item.fileName = "roads.mbtiles";
        item.type = DataItem.DataItemType.MBTILES;

        OneItemStorage storage = new OneItemStorage();
        storage.content = "first";
        manager.prepareData(storage, item);

        storage.content = "second";
        File prepared = manager.prepareData(storage, item);

        assertEquals("second", FileUtils.readFileToString(prepared, StandardCharsets.UTF_8));
    }

    private static class OneItemStorage implements StreamStorage {
        String content;

        @Override
        public String create() {
            return null;
        }

        @Override
        public void put(String resourceID, InputStream in, long length) {
        }

        @Override
        public void output(String resourceID, OutputStream os, long begin, long end) throws IOException {
            os.write(content.getBytes(StandardCharsets.UTF_8));
        }

        @Override
        public void remove(String[] resourceIDs) {
        }

        @Override
        public void update(String resourceID, InputStream in, long newLength) {
        }

        @Override
        public StoredItemInfo[] getStoredItemInfos(String[] resourceIDs) {
            return null;
        }

        @Override
        public StoredItemInfo getStoredItemInfo(String resourceID) {
            return null;
        }
    }
}
