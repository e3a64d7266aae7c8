/*
 * Stand-in for GeoTrellis' HBase attribute store (geotrellis.store.hbase.HBaseAttributeStore), whose
 * module no registry reachable here serves and whose HBase server is not at hand. Written from its one
 * caller (001 providers.util.HBaseReaderSet): it refuses to open a store, so a provider on an HBase
 * catalog fails at its start as it does when the cluster cannot be reached.
 */
package geotrellis.store.hbase;

import geotrellis.store.AttributeStore;

public class HBaseAttributeStore {
	private HBaseAttributeStore() {
	}

	public static AttributeStore apply(HBaseInstance instance, String attributeTable) {
		throw new IllegalStateException("GeoTrellis' HBase store is not available: cannot open table " + attributeTable);
	}
}
