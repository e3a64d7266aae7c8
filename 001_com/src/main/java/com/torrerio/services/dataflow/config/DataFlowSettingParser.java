package com.torrerio.services.dataflow.config;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.XStreamException;
import com.torrerio.server.config.TypeDefinition;
import com.torrerio.services.components.spi.InvalidConfigException;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads iserver-dataflow.xml into a {@link DataFlowSetting}.
 */
public class DataFlowSettingParser {
    private File configFile;
    private DataFlowSetting setting;

    public DataFlowSettingParser(File configFile) {
        this.configFile = configFile;
    }

    /**
     * Throws when the file is missing or is not a plain file, and when it cannot be read, is not
     * XML for these aliases, or has a root other than a DataFlowSetting.
     */
    public void parse() throws InvalidConfigException {
        if (configFile == null || !configFile.isFile()) {
            throw new InvalidConfigException("Dataflow config file not found: " + configFile);
        }
        try (InputStream in = new FileInputStream(configFile)) {
            this.setting = (DataFlowSetting) createXStream().fromXML(in);
        } catch (IOException | XStreamException | ClassCastException e) {
            throw new InvalidConfigException("Dataflow config file " + configFile + " cannot be read.", e);
        }
    }

    public DataFlowSetting getDataFlowSetting() {
        return this.setting;
    }

    /**
     * The element names of iserver-dataflow.xml, for reading and writing it.
     */
    static XStream createXStream() {
        XStream xstream = new XStream();
        // XStream refuses types not allowed here, so the file may hold only TypeDefinition and the
        // classes of this config package.
        xstream.allowTypes(new Class[] { TypeDefinition.class });
        xstream.allowTypesByWildcard(new String[] { DataFlowSetting.class.getPackage().getName() + ".*" });
        xstream.alias("dataflow", DataFlowSetting.class);
        xstream.alias("interface", DataFlowInterfaceSetting.class);
        xstream.alias("service", DataFlowServiceSetting.class);
        return xstream;
    }
}
