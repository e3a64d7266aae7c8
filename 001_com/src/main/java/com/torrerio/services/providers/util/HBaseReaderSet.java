package com.torrerio.services.providers.util;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.ValueReader;
import geotrellis.store.hbase.HBaseAttributeStore;
import geotrellis.store.hbase.HBaseValueReader;
import geotrellis.store.hbase.HBaseInstance;

/**
 * 读取 HBase 表中的 GeoTrellis 图层目录。
 */
public class HBaseReaderSet extends AbstractReaderSet {
    private final AttributeStore attributeStore;
    private final ValueReader<LayerId> valueReader;

    public HBaseReaderSet(HBaseInstance instance, String attributeTable, scala.collection.Set<String> layerIdToPublished) {
        // The super constructor only stores the published-layer set. The store and reader are
        // still null at this point.
        super(layerIdToPublished);
        this.attributeStore = HBaseAttributeStore.apply(instance, attributeTable);
        this.valueReader = HBaseValueReader.apply(instance, attributeStore);
        // Must stay last: init() calls attributeStore(), which returns null until the field has
        // been assigned.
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
