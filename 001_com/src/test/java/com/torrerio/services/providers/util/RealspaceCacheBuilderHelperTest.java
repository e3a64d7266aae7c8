package com.torrerio.services.providers.util;

import static org.junit.Assert.assertEquals;

import com.torrerio.data.DatasetType;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasource;
import com.torrerio.services.components.commontypes.CompressType;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The 3D cache configuration that a batch build asks for, for a dataset under the output folder.
 */
public class RealspaceCacheBuilderHelperTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aZipRequestForAVectorDatasetFindsTheVectorConfigWhereItIsWritten() throws Exception {
        final Datasource datasource = new Datasource() {
            @Override
            public String getAlias() {
                return "db";
            }
        };
        DatasetVector roads = new DatasetVector() {
            @Override
            public String getName() {
                return "roads";
            }

            @Override
            public Datasource getDatasource() {
                return datasource;
            }

            @Override
            public DatasetType getType() {
                return DatasetType.LINE;
            }
        };
        // the vector config as createVectorConfig writes it: output/name@alias/name@alias.scv
        File config = new File(folder.newFolder("roads@db"), "roads@db.scv");
        config.createNewFile();
        RealspaceCacheBuilderHelper helper = new RealspaceCacheBuilderHelper(folder.getRoot().getAbsolutePath());
        assertEquals(config.getAbsoluteFile(), helper.getDataConfig(roads, null, CompressType.ZIP).getAbsoluteFile());
    }
}
