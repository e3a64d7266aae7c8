package com.torrerio.services.components;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.api.Server;
import com.torrerio.server.config.Config;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.components.spi.MapProvider;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.util.Tool;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The pre-cache component: the workspaces it lists, and the maps of each.
 */
public class PreCacheTest {
    @Rule
    public TemporaryFolder home = new TemporaryFolder();

    @Test
    public void eachListedWorkspaceFindsTheMapsOfItsProvider() throws Exception {
        final List<ProviderSetting> settings = Arrays.asList(ugcMap("world", "webapps/{contextPath}/World.smwu"),
                ugcMap("china", "China.smwu "));
        final Map<String, Object> providers = new HashMap<String, Object>();
        providers.put("world", maps("World"));
        providers.put("china", maps("China"));
        final Map<String, String> properties = new HashMap<String, String>();
        final Config config = stub(Config.class, "listProviderSettings", settings, "getProperties", properties);
        final Server server = stub(Server.class, "getConfig", config, "getAllProviders", providers);
        ServerConfiguration configuration = stub(ServerConfiguration.class, "listProviderSettings", settings,
                "getGlobalProperties", properties);
        String configPath = Tool.getConfigPath();
        Tool.setConfigPath(home.getRoot().getAbsolutePath());
        try {
            PreCache preCache = new PreCache() {
                @Override
                Server getCurrentServer() {
                    return server;
                }
            };
            try {
                String[] paths = preCache.getWorkspacePaths(configuration);

                assertEquals(2, paths.length);
                assertArrayEquals(new String[] { "World" }, preCache.getMapNamesByWorkspacePath(paths[0]));
                assertArrayEquals(new String[] { "China" }, preCache.getMapNamesByWorkspacePath(paths[1]));
            } finally {
                preCache.dispose();
            }
        } finally {
            Tool.setConfigPath(configPath);
        }
    }

    private static ProviderSetting ugcMap(String name, String workspacePath) {
        UGCMapProviderSetting setting = new UGCMapProviderSetting();
        setting.setWorkspacePath(workspacePath);
        return new ProviderSetting(name, "com.torrerio.services.providers.UGCMapProvider", setting);
    }

    private static MapProvider maps(String... names) {
        return stub(MapProvider.class, "getNames", Arrays.asList(names));
    }

    /** An implementation of the type that answers each named method with the value after it, and null to the rest. */
    private static <T> T stub(Class<T> type, final Object... answers) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                for (int i = 0; i < answers.length; i += 2) {
                    if (answers[i].equals(method.getName())) {
                        return answers[i + 1];
                    }
                }
                return null;
            }
        }));
    }
}
