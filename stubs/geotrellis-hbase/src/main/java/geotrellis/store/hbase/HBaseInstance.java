/*
 * Stand-in for GeoTrellis' HBase store instance (geotrellis.store.hbase.HBaseInstance), which no
 * registry reachable here serves. Written from its one caller (001 providers.ReaderSetFactoryImpl):
 * it holds the Hadoop configuration (ZooKeeper quorum and login) the HBase reader set connects with.
 */
package geotrellis.store.hbase;

import org.apache.hadoop.conf.Configuration;

public class HBaseInstance {
	private final Configuration configuration;

	private HBaseInstance(Configuration configuration) {
		this.configuration = configuration;
	}

	public static HBaseInstance apply(Configuration configuration) {
		return new HBaseInstance(configuration);
	}

	public Configuration getConfiguration() {
		return configuration;
	}
}
