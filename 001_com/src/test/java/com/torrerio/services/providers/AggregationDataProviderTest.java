package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ServiceConfigParser;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.DatasetInfo;
import com.torrerio.services.components.commontypes.Feature;
import com.torrerio.services.components.commontypes.GetFeatureParameters;
import com.torrerio.services.components.commontypes.GetFeatureResult;
import com.torrerio.services.components.commontypes.QueryParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The aggregation data provider, built by the server's ServiceBeanBuilder over the data providers
 * it is given (here the GeoPackage provider of the shipped sample), names each member dataset as
 * dataset@datasource and answers a query on such a name from the member that holds it.
 */
public class AggregationDataProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void queriesOnAggregatedNamesGoToTheMemberProvider() throws Exception {
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        // the shipped data service's provider, its sample named from this module
        String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/iserver-services.xml").toPath()),
                StandardCharsets.UTF_8);
        File config = folder.newFile("iserver-services.xml");
        // The shipped file names the sample by a path from the repository root, but this runs from
        // the module directory, so the path is made absolute before the file is parsed.
        Files.write(config.toPath(), shipped.replace("001_com/src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg",
                new File("src/main/webapp/WEB-INF/data/luqiao_mysql.gpkg").getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        ServiceConfigParser parser = new ServiceConfigParser(config);
        parser.parse();
        // The first provider setting of the shipped file is taken as the member.
        ProviderSetting member = parser.getProviderSettings().get(0);
        Object memberProvider = builder.buildProvider(member, new ArrayList<Object>(), true);

        ProviderSetting aggregation = new ProviderSetting();
        aggregation.name = "aggregation";
        aggregation.type = AggregationDataProvider.class.getName();
        aggregation.config = new AggregationDataProviderSetting();
        // The member goes in as the matched resources, the list the builder hands an aggregation
        // provider.
        AggregationDataProvider provider = (AggregationDataProvider) builder.buildProvider(aggregation,
                new ArrayList<Object>(Collections.singletonList(memberProvider)), true);

        List<String> names = new ArrayList<String>();
        for (DatasetInfo info : provider.getDatasetInfos("aggregation")) {
            names.add(info.name);
        }
        // Only containment is asserted, so the member may hold further datasets.
        assertTrue(names.toString(), names.containsAll(Arrays.asList("point@luqiao_mysql", "town@luqiao_mysql")));

        GetFeatureParameters.SQLParameters parameters = new GetFeatureParameters.SQLParameters();
        parameters.queryParam = new QueryParameter("point@luqiao_mysql", "CODE > 101");
        GetFeatureResult result = provider.getFeature(parameters);
        List<String> found = new ArrayList<String>();
        for (Feature feature : result.features) {
            // NAME is found by its position among fieldNames, not by a fixed index.
            found.add(feature.fieldValues[Arrays.asList(feature.fieldNames).indexOf("NAME")]);
        }
        // Sorted because the order in which features come back is not asserted.
        Collections.sort(found);
        assertEquals(Arrays.asList("Jinqing pump", "Tongyu bridge"), found);
    }
}
