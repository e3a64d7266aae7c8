package com.torrerio.services.providers;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.torrerio.data.CursorType;
import com.torrerio.data.Dataset;
import com.torrerio.data.DatasetVector;
import com.torrerio.data.Datasets;
import com.torrerio.data.Datasource;
import com.torrerio.data.EncodeType;
import com.torrerio.data.Geometry;
import com.torrerio.data.Recordset;
import com.torrerio.services.components.commontypes.DataType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.ImportDataSetting;
import com.torrerio.services.components.commontypes.RsDataInfo;

import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.geotools.data.DataStore;
import org.junit.Test;

/**
 * The import and export steps that the big data migrators share (AbstractMigratingData), on
 * datasources whose datasets are held in memory.
 */
public class AbstractMigratingDataTest {

    private final AbstractMigratingData migrating = new AbstractMigratingData() {
        @Override
        RsDataInfo createDatasourceRsDataInfo(Datasource datasource, ImportDataSetting setting) {
            return null;
        }

        @Override
        RsDataInfo createDataStoreRsDataInfo(DataStore dataStore, ImportDataSetting setting, DatasourceConnectionInfo connInfo) {
            return null;
        }

        @Override
        void exportDatasource(RsDataInfo info, Datasource datasource, OutputStream out) {
        }

        @Override
        void exportDataStore(RsDataInfo info, DataStore dataStore, OutputStream out) {
        }
    };

    private static Dataset dataset() {
        return new Dataset() {
            @Override
            public EncodeType getEncodeType() {
                return EncodeType.NONE;
            }
        };
    }

    private static Datasource datasource(Map<String, Dataset> held) {
        Datasets datasets = new Datasets() {
            @Override
            public boolean contains(String name) {
                return held.containsKey(name);
            }

            @Override
            public Dataset get(String name) {
                return held.get(name);
            }

            @Override
            public boolean delete(String name) {
                return held.remove(name) != null;
            }
        };
        return new Datasource() {
            @Override
            public Datasets getDatasets() {
                return datasets;
            }

            @Override
            public Dataset copyDataset(Dataset source, String name, EncodeType encodeType) {
                held.put(name, dataset());
                return held.get(name);
            }

            @Override
            public com.torrerio.data.DatasourceConnectionInfo getConnectionInfo() {
                return null;
            }
        };
    }

    /** Datasets asked for from two sources, each held by one of them, all reach the target. */
    @Test
    public void datasetsOfEverySourceReachTheTarget() {
        Datasource target = datasource(new HashMap<String, Dataset>());
        migrating.copyDatasetToUDB(Arrays.asList(datasource(new HashMap<>(Collections.singletonMap("roads", dataset()))),
                datasource(new HashMap<>(Collections.singletonMap("rivers", dataset())))), target, Arrays.asList("roads", "rivers"));
        assertTrue(target.getDatasets().contains("roads"));
        assertTrue(target.getDatasets().contains("rivers"));
    }

    /** An import whose metadata row the target does not add is not reported as saved. */
    @Test
    public void aMetadataRowThatIsNotAddedFailsTheImport() {
        Recordset recordset = new Recordset() {
            @Override
            public boolean addNew(Geometry geometry, Map<String, Object> values) {
                return false;
            }

            @Override
            public boolean update() {
                return true;
            }

            @Override
            public void close() {
            }
        };
        DatasetVector metadata = new DatasetVector() {
            @Override
            public Recordset query(String filter, CursorType cursorType) {
                return recordset;
            }
        };
        Datasource target = datasource(new HashMap<>(Collections.singletonMap(AbstractMigratingData.DATASETNAME_METADATA, metadata)));
        try {
            migrating.createAndSaveRsDataInfo(Collections.<String>emptyList(), null, DataType.UDB, target);
            fail("the import was reported as saved");
        } catch (IllegalStateException expected) {
        }
    }
}
