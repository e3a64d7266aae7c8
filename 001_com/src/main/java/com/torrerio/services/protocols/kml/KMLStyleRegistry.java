/*
 * Builds a single, eagerly created catalog of KML styles keyed by id. When it is constructed, it
 * loads the styles found through ServiceDiscovery under the config path, then lays an optional
 * kmlStyles.xml from the context class loader over them. Later calls to addStyle and remove change
 * the same map that getStyle and getAll read.
 */
package com.torrerio.services.protocols.kml;

import com.torrerio.services.components.spi.ServiceDiscovery;
import com.torrerio.services.ogc.kml.Style;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class KMLStyleRegistry {
    public static final String DEFAULT_STYLE = "default";
    private static final String CONFIG_PATH = "config/kml/styles";
    private Map<String, Style> styles = new HashMap<String, Style>();

    private static KMLStyleRegistry instance = new KMLStyleRegistry();

    private KMLStyleRegistry() {
        loadStyles();
    }


    /**
     * The order matters: discovered styles go in first, so a style with the same id in
     * kmlStyles.xml replaces them.
     */
    private void loadStyles() {
        ServiceDiscovery discovery = new ServiceDiscovery();
        List<List<Style>> styleLists = discovery.discover(new KMLStyleResovler(), CONFIG_PATH);

        for (List<Style> temp : styleLists) {
            for (Style style : temp) {
                if (style != null) {
                    // Discovered styles are marked as not customized and null entries are skipped;
                    // the styles from kmlStyles.xml below get neither treatment.
                    style.setCustomize(false);
                    styles.put(style.getId(), style);
                }
            }
        }

        // The file is optional, and a missing resource is skipped silently.
        InputStream in = Thread.currentThread().getContextClassLoader()
                               .getResourceAsStream("kmlStyles.xml");
        if (in != null) {
            KMLStyleResovler resolver = new KMLStyleResovler();
            try {
                List<Style> list = resolver.resolve(in);
                for (Style style : list) {
                    styles.put(style.getId(), style);
                }
            } finally {
                // Closing in finally releases the stream even when parsing throws.
                try {
                    in.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    public static KMLStyleRegistry getInstance() {
        return instance;
    }

    /**
     * An id with no entry falls back to the "default" style, and if that style is also absent the
     * result is null.
     */
    public Style getStyle(String styleid) {
        Style value = styles.get(styleid);
        if (null == value) {
            value = styles.get(DEFAULT_STYLE);
        }
        return value;
    }

    /**
     * An existing style with the same id is replaced.
     */
    public void addStyle(Style style) {
        styles.put(style.getId(), style);
    }

    public void remove(String styleid) {
        styles.remove(styleid);
    }

    /**
     * Returns a new list of the current styles in HashMap order, which is not fixed; changing the
     * list does not change the registry.
     */
    public List<Style> getAll() {
        List<Style> result = new ArrayList<Style>();
        Iterator<Map.Entry<String, Style>> iterator = styles.entrySet().iterator();

        while (iterator.hasNext()) {
            Map.Entry<String, Style> entry = iterator.next();
            result.add(entry.getValue());
        }
        return result;
    }
}
