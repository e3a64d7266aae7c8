package com.torrerio.services.providers.util;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.ValueReader;
import geotrellis.store.hadoop.HadoopAttributeStore;
import geotrellis.store.hadoop.HadoopValueReader;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

/**
 * 按级别读取 HDFS（或本地目录）中的 GeoTrellis 图层目录。
 */
public class GeotrellisHadoopReaderSet extends GeotrellisReaderSet {
    private final AttributeStore attributeStore;
    private final ValueReader<LayerId> valueReader;
    private final MetadataReader metadataReader;
    private final scala.collection.Set<String> layerIdToPublished;

    /**
     * The value reader is built on the same attribute store, so both read one catalog under
     * rootPath.
     */
    public GeotrellisHadoopReaderSet(Path rootPath, scala.collection.Set<String> layerIdToPublished, Configuration configuration) {
        HadoopAttributeStore hadoopAttributeStore = HadoopAttributeStore.apply(rootPath, configuration);
        this.attributeStore = hadoopAttributeStore;
        this.valueReader = HadoopValueReader.apply(hadoopAttributeStore);
        this.layerIdToPublished = layerIdToPublished;
        this.metadataReader = new MetadataReader(attributeStore, layerIdToPublished);
        // Every field is assigned before $init$, so anything it reads through the accessors is
        // already set.
        GeotrellisReaderSet$class.$init$(this);
    }

    @Override
    public AttributeStore attributeStore() {
        return attributeStore;
    }

    @Override
    public ValueReader<LayerId> valueReader() {
        return valueReader;
    }

    @Override
    public MetadataReader metadataReader() {
        return metadataReader;
    }

    @Override
    public scala.collection.Set<String> layerIdToPublished() {
        return layerIdToPublished;
    }
}
