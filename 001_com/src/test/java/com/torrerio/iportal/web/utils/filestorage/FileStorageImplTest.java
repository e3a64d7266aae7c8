package com.torrerio.iportal.web.utils.filestorage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.torrerio.iportal.web.commontypes.StoredItemInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The portal's uploaded-data store: an item is created, written under the file lock, read back
 * under the shared lock, and deleted.
 */
public class FileStorageImplTest {

    /**
     * A fresh store directory for each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void storesReadsBackAndDeletesAnUpload() throws Exception {
        FileStorageImpl storage = new FileStorageImpl(folder.getRoot().getAbsolutePath());
        byte[] content = "name,x,y\nA,1,2\n".getBytes(StandardCharsets.UTF_8);

        String id = storage.create();
        assertFalse(id.isEmpty());
        // The size passed in is the whole content, which the stored item's size is checked
        // against.
        storage.add(id, new ByteArrayInputStream(content), null, content.length);
        StoredItemInfo info = storage.getStoredItemInfo(id);
        assertEquals(StoredItemInfo.Status.OK, info.status);
        assertEquals(content.length, info.size);

        ByteArrayOutputStream read = new ByteArrayOutputStream();
        // Reads from offset 0 for the full length, so the whole item comes back.
        storage.output(id, read, 0, content.length, null);
        assertArrayEquals(content, read.toByteArray());

        storage.delete(id);
        // After deletion only a status other than OK is required, not a particular one.
        assertNotEquals(StoredItemInfo.Status.OK, storage.getStoredItemInfo(id).status);
    }
}
