/*
 * Stand-in for GeoTrellis' HBase value reader (geotrellis.store.hbase.HBaseValueReader): see
 * HBaseAttributeStore; it refuses as that store does.
 */
package geotrellis.store.hbase;

import geotrellis.store.AttributeStore;
import geotrellis.store.LayerId;
import geotrellis.store.ValueReader;

public class HBaseValueReader {
	private HBaseValueReader() {
	}

	public static ValueReader<LayerId> apply(HBaseInstance instance, AttributeStore attributeStore) {
		throw new IllegalStateException("GeoTrellis' HBase store is not available");
	}
}
