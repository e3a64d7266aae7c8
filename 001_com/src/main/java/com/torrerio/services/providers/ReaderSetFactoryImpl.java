/*
 * Builds a ReaderSet for a data source by switching on its engine type. HBase connections get a
 * Hadoop Configuration whose ZooKeeper quorum is the server field, while the two file-based
 * engines wrap that same field as a Hadoop Path. The published layer ids are converted once to a
 * Scala set and passed to whichever reader set is built. HBase and HDFS connections of the Hadoop
 * subtype first go through the login utility, and the configuration it returns is the one used.
 * Any failure is rethrown as IllegalStateException with a localized message.
 */
package com.torrerio.services.providers;

import com.torrerio.services.components.commontypes.DatasourceConnectionInfo;
import com.torrerio.services.components.commontypes.HadoopDatasourceConnectionInfo;
import com.torrerio.services.providers.resource.GeotrellisProviderResource;
import com.torrerio.services.providers.util.HBaseReaderSet;
import com.torrerio.services.providers.util.HadoopReaderSet;
import com.torrerio.services.providers.util.ReaderSet;
import com.torrerio.services.util.HuaweiHadoopLoginUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;

import geotrellis.store.hbase.HBaseInstance;

import java.util.Set;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;
import org.slf4j.cal10n.LocLogger;

import scala.collection.JavaConversions;
import scala.collection.mutable.HashSet;

/**
 * 根据不同的引擎类型生成不同的readerset 对象。
 */
class ReaderSetFactoryImpl implements ReaderSetFactory {
    private static final ResourceManager resourceManager = new ResourceManager(GeotrellisProviderResource.class);
    private static final LocLogger logger = LogUtil.getLocLogger(ReaderSetFactoryImpl.class, resourceManager);

    @Override
    public ReaderSet newReaderSet(DatasourceConnectionInfo connInfo, Set<String> publishedLayerIds) {
        try {
            ReaderSet readerSet = null;
            // Starts as an empty Scala set, so a null id set still gives the reader sets a
            // non-null argument; otherwise asScalaSet wraps the Java set.
            scala.collection.Set scalaSet = new HashSet();
            // 将java的set转化为scala的set
            if (publishedLayerIds != null) {
                scalaSet = JavaConversions.asScalaSet(publishedLayerIds);
            }

            // 根据不同的引擎类型生成不同的readerSet对象
            switch (connInfo.engineType) {
                case HBASE:
                    Configuration hbaseConfiguration = new Configuration();
                    // For HBase the server field is read as the ZooKeeper quorum, not as a path.
                    hbaseConfiguration.set("hbase.zookeeper.quorum", connInfo.server);

                    if (connInfo instanceof HadoopDatasourceConnectionInfo) {
                        // The login call returns the configuration to use, so its result replaces
                        // the local one.
                        hbaseConfiguration = HuaweiHadoopLoginUtil.authenticationByHadoopDatasourceConnectionInfo((HadoopDatasourceConnectionInfo) connInfo, hbaseConfiguration);
                    }

                    readerSet = new HBaseReaderSet(HBaseInstance.apply(hbaseConfiguration), connInfo.dataBase, scalaSet);
                    break;
                case GEOTRELLISFILE:
                    Path localPath = new Path(connInfo.server);
                    // The local file engine gets a fresh default Configuration with no login step,
                    // unlike HDFS below.
                    Configuration configuration = new Configuration();
                    readerSet = new HadoopReaderSet(localPath, scalaSet, configuration);
                    break;
                case GEOTRELLISHDFS:
                    Path hdfsPath = new Path(connInfo.server);
                    configuration = new Configuration();
                    if (connInfo instanceof HadoopDatasourceConnectionInfo) {
                        configuration = HuaweiHadoopLoginUtil.authenticationByHadoopDatasourceConnectionInfo((HadoopDatasourceConnectionInfo) connInfo, configuration);
                    }
                    readerSet = new HadoopReaderSet(hdfsPath, scalaSet, configuration);
                    break;
            }
            // Stays null when the engine type matches none of the three cases.
            return readerSet;
        } catch (Exception e) {
            // Every exception, including a NullPointerException from a null connInfo or engine
            // type, surfaces as IllegalStateException with the original as its cause.
            throw new IllegalStateException(resourceManager.getMessage(GeotrellisProviderResource.GEOTRELLISMAPPROVIDER_PROVIDER_INIT_FAILED), e);
        }
    }
}
