package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.DatasetType;
import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.PrjCoordSys;
import com.torrerio.services.components.commontypes.Rectangle2D;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.hadoop.HadoopAttributeStore;
import geotrellis.store.hbase.HBaseAttributeStore;
import geotrellis.store.hbase.HBaseInstance;

import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

import scala.Function1;
import scala.collection.JavaConversions;
import scala.collection.immutable.Map;
import scala.collection.mutable.ListBuffer;

/**
 * GeoTrellis 属性存储（HDFS、HBase）的读取工具：打开属性存储，把其中的栅格图层列为数据集。
 */
public class AttributeStoreHelper {

    /**
     * HDFS（或本地）目录上的属性存储。
     */
    public AttributeStore attributeStore(String path, Configuration configuration) {
        return HadoopAttributeStore.apply(new Path(path), configuration);
    }

    /**
     * HBase 表上的属性存储，zookeepers 为 ZooKeeper 地址。
     */
    public AttributeStore attributeStore(String table, String zookeepers, Configuration configuration) {
        // This changes the caller's Configuration, and the quorum stays set after the call.
        configuration.set("hbase.zookeeper.quorum", zookeepers);
        return HBaseAttributeStore.apply(HBaseInstance.apply(configuration), table);
    }

    /**
     * 属性存储中的每个图层名一个栅格数据集，范围与投影取自图层存在的第一个级别的元数据。
     */
    public List<DatasetInfo> loadMetaData(AttributeStore attributeStore, String dataBase, DatasourceConnectionInfo connectionInfo) {
        // Groups layer IDs by name, so all zoom levels of one layer form one entry.
        Map layerNameWithId = attributeStore.layerIds().groupBy((Function1<LayerId, String>) LayerId::name);
        ListBuffer dataSetInfos = new ListBuffer();
        // Each layer name is handed to the closure together with the grouped map and the buffer it
        // fills.
        layerNameWithId.keys().foreach(new AttributeStoreHelperAnonfunLoadMetaDataClosure(this, attributeStore, dataBase, connectionInfo, layerNameWithId, dataSetInfos));
        // Returns a Java view over the Scala buffer, not a separate list.
        return JavaConversions.bufferAsJavaList(dataSetInfos);
    }

    /**
     * Always a GRID dataset. Name and tableName are both the given table name, and bounds and
     * projection are stored as passed.
     */
    public DatasetInfo getDatasetInfo(String tableName, String dataBase, DatasourceConnectionInfo connectionInfo, Rectangle2D bounds, PrjCoordSys prjCoordSys) {
        DatasetInfo datasetInfo = new DatasetInfo();
        datasetInfo.name = tableName;
        datasetInfo.tableName = tableName;
        datasetInfo.type = DatasetType.GRID;
        datasetInfo.dataSourceName = dataBase;
        datasetInfo.datasourceConnectionInfo = connectionInfo;
        datasetInfo.bounds = bounds;
        datasetInfo.prjCoordSys = prjCoordSys;
        return datasetInfo;
    }
}
