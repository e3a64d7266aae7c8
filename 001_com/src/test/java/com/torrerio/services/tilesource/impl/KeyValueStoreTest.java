package com.torrerio.services.tilesource.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.services.tilesource.impl.KeyValueStore.KeyValueStoreType;
import com.torrerio.services.util.Tool;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SQLite key-value store, which keeps its entries in sqlite-persistence/iserver_sqlite_kvp.db
 * under the server's home.
 */
public class KeyValueStoreTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final String home = Tool.getIserverHome();

    @After
    public void restoreHome() {
        Tool.setIserverHome(home);
    }

    @Test
    public void anEntryPutJustBeforeDisposeIsWrittenToTheDatabase() throws Exception {
        Tool.setIserverHome(folder.getRoot().getAbsolutePath());
        KeyValueStore store = KeyValueStore.getInstance(KeyValueStoreType.SQLITE);
        store.put("tile", new byte[] { 1, 2, 3 });
        store.dispose();

        String db = Tool.getOutputPath("sqlite-persistence/iserver_sqlite_kvp.db");
        try (Connection connection = DriverManager.getConnection("jdbc:sqlite:" + db);
                PreparedStatement statement = connection.prepareStatement("select value from kvp where key = ?")) {
            statement.setString(1, "tile");
            ResultSet resultSet = statement.executeQuery();
            assertTrue(resultSet.next());
            assertArrayEquals(new byte[] { 1, 2, 3 }, resultSet.getBytes(1));
        }
    }
}
