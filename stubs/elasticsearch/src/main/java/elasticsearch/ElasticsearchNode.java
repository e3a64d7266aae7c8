// Launcher of a real Elasticsearch 6.8 node (the served jars) on loopback, for ElasticsearchDataProvider: not a stand-in.
package elasticsearch;

import java.util.Collections;

import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.env.Environment;
import org.elasticsearch.node.Node;
import org.elasticsearch.transport.Netty4Plugin;

/**
 * One single-node cluster bound to 127.0.0.1, its transport (the provider's TransportClient) and HTTP (REST) on the
 * given ports, its data under the given home folder; it runs until the process ends. Start (class path: README):
 * {@code java -cp CLASSPATH ElasticsearchNode.java TRANSPORT_PORT HTTP_PORT HOME CLUSTER_NAME}.
 */
public class ElasticsearchNode extends Node {
    ElasticsearchNode(Settings settings) {
        super(new Environment(settings, null), Collections.singletonList(Netty4Plugin.class), true);
    }

    @Override
    protected void registerDerivedNodeNameWithLogger(String nodeName) {
    }

    public static void main(String[] args) throws Exception {
        Settings settings = Settings.builder().put("path.home", args[2]).put("cluster.name", args[3])
                .put("transport.tcp.port", args[0]).put("http.port", args[1]).put("network.host", "127.0.0.1")
                .put("discovery.type", "single-node").build();
        Node node = new ElasticsearchNode(settings).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            try {
                node.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }));
        System.out.println("started: transport 127.0.0.1:" + args[0] + ", http 127.0.0.1:" + args[1]);
        Thread.currentThread().join();
    }
}
