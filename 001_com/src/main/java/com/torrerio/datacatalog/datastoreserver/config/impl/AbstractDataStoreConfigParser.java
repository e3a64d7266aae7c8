/*
 * Base for the data store config parsers, built from a config file or a named stream. Its
 * nodeToObject defers to DataStoreConfigParserHelper, so subclasses share one conversion that
 * yields null on failure.
 */
package com.torrerio.datacatalog.datastoreserver.config.impl;

import com.torrerio.server.config.impl.ConfigParser;

import java.io.File;
import java.io.InputStream;

import org.w3c.dom.Node;

public abstract class AbstractDataStoreConfigParser extends ConfigParser {
    public AbstractDataStoreConfigParser(File configFile) {
        super(configFile);
    }

    public AbstractDataStoreConfigParser(InputStream configIs, String configName) {
        super(configIs, configName);
    }

    protected <T> T nodeToObject(Node node, String path, Class<T> cls) {
        return DataStoreConfigParserHelper.nodeToObject(node, path, cls);
    }
}
