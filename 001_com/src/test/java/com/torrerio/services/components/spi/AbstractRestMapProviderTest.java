package com.torrerio.services.components.spi;

import static org.junit.Assert.assertEquals;

import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapCapability;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.components.commontypes.ResourceParameter;
import com.torrerio.services.components.commontypes.VectorStyle;
import com.torrerio.services.components.commontypes.VectorStyleParameter;
import com.torrerio.services.components.commontypes.VectorStyleType;

import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Status;
import org.junit.Test;

public class AbstractRestMapProviderTest {

    /**
     * A context without a map provider setting is logged through cal10n; the text must come from
     * the shipped English bundle instead of failing to find a bundle for the locale.
     */
    @Test
    public void contextWithoutSettingLogsBundleText() {
        final List<String> messages = new ArrayList<String>();
        AppenderSkeleton appender = new AppenderSkeleton() {
            @Override
            protected void append(LoggingEvent event) {
                messages.add(event.getRenderedMessage());
            }

            @Override
            public void close() {
            }

            @Override
            public boolean requiresLayout() {
                return false;
            }
        };
        Logger log = Logger.getLogger(AbstractRestMapProvider.class);
        Locale saved = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        log.addAppender(appender);
        log.setLevel(Level.ALL);
        try {
            provider().setProviderContext(context(null));
        } finally {
            log.removeAppender(appender);
            Locale.setDefault(saved);
        }
        assertEquals("[Invalid config type]", messages.toString());
    }

    /** Providers share one tile cache: it stays alive until the last of them is disposed. */
    @Test
    public void sharedTileCacheOutlivesOneDisposedProvider() {
        MapProviderSetting setting = new MapProviderSetting();
        setting.setOutputPath("target/tilecache");
        setting.setOutputSite("http://localhost/output");
        AbstractRestMapProvider first = provider();
        AbstractRestMapProvider second = provider();
        first.setProviderContext(context(setting));
        second.setProviderContext(context(setting));
        first.dispose();
        assertEquals(Status.STATUS_ALIVE, CacheManager.getInstance().getCache("TileCache").getStatus());
        second.dispose();
        provider().setProviderContext(context(setting));
        assertEquals(Status.STATUS_ALIVE, CacheManager.getInstance().getCache("TileCache").getStatus());
    }

    private static ProviderContext context(Object config) {
        return (ProviderContext) Proxy.newProxyInstance(AbstractRestMapProviderTest.class.getClassLoader(),
                new Class<?>[] { ProviderContext.class }, (proxy, method, args) -> config);
    }

    private static AbstractRestMapProvider provider() {
        return new AbstractRestMapProvider() {
                protected boolean loadMetaData() {
                    return false;
                }

                protected List<String> initSupportedMapNames() {
                    return new ArrayList<String>();
                }

                protected void checkSetting(MapProviderSetting setting) {
                }

                protected Map<String, MapParameter> initDefaultMapParameter() {
                    return new HashMap<String, MapParameter>();
                }

                protected Point2D getTileOrigin() {
                    return null;
                }

                protected InputStream getTileImageStream(MapParameter tileParam, ImageOutputOption mergedOption,
                        int column, int row, double resolution) {
                    return null;
                }

                public double[] getSupportResolutions() {
                    return null;
                }

                public boolean support(String mapName, MapCapability capability) {
                    return false;
                }

                public VectorStyle getVectorStyle(String mapName, String[] layerNames, VectorStyleType type) {
                    return null;
                }

                public VectorStyle getVectorStyle(VectorStyleParameter parameter) {
                    return null;
                }

                public boolean updateMap(MapParameter mapParameter) {
                    return false;
                }

                public byte[] getResource(String mapName, ResourceParameter parameter, Point2D[] points) {
                    return null;
                }
        };
    }
}
