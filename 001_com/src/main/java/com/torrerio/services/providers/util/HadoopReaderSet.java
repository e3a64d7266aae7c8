package com.torrerio.services.providers.util;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.ValueReader;
import geotrellis.store.hadoop.HadoopAttributeStore;
import geotrellis.store.hadoop.HadoopValueReader;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

/**
 * 读取 Hadoop 文件系统（本地目录或 HDFS）中的 GeoTrellis 图层目录。
 */
public class HadoopReaderSet extends AbstractReaderSet {
    private final AttributeStore attributeStore;
    private final ValueReader<LayerId> valueReader;

    public HadoopReaderSet(Path rootPath, scala.collection.Set<String> layerIdToPublished, Configuration configuration) {
        super(layerIdToPublished);
        // One attribute store backs both the attribute store and the value reader, so both read
        // the same root path with the same configuration.
        HadoopAttributeStore hadoopAttributeStore = HadoopAttributeStore.apply(rootPath, configuration);
        this.attributeStore = hadoopAttributeStore;
        this.valueReader = HadoopValueReader.apply(hadoopAttributeStore);
        // Called only after both fields are set, so anything reached through attributeStore() or
        // valueReader() sees them assigned.
        init();
    }

    @Override
    public AttributeStore attributeStore() {
        return attributeStore;
    }

    @Override
    public ValueReader<LayerId> valueReader() {
        return valueReader;
    }
}
