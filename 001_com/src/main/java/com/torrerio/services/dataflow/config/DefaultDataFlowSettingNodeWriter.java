package com.torrerio.services.dataflow.config;

import com.torrerio.services.components.spi.InvalidConfigException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.StringUtils;

/**
 * Writes each change into iserver-dataflow.xml: the file is read, changed and written back, so
 * the rest of it stays as it was. A change that the file cannot take (it cannot be read or
 * written, or an equal entry is there already) returns false.
 */
public class DefaultDataFlowSettingNodeWriter implements DataFlowSettingNodeWriter {
    private File configFile;

    public DefaultDataFlowSettingNodeWriter(File configFile) {
        this.configFile = configFile;
    }

    /**
     * Every change is synchronized on this writer, so two changes cannot both read the file and
     * then overwrite each other's write.
     */
    @Override
    public synchronized boolean addService(DataFlowServiceSetting serviceSetting) {
        DataFlowSetting setting = read();
        // Set.add is false for an equal entry already there; the chain then stops before writing.
        return setting != null && setting.serviceSettings.add(serviceSetting) && write(setting);
    }

    @Override
    public synchronized boolean removeService(String serviceName) {
        DataFlowSetting setting = read();
        // Null entries are skipped; when no entry has that name, removeIf is false and nothing is
        // written.
        return setting != null && setting.serviceSettings.removeIf(s -> s != null && StringUtils.equals(serviceName, s.name))
                && write(setting);
    }

    @Override
    public synchronized boolean addInterface(DataFlowInterfaceSetting interfaceSetting) {
        DataFlowSetting setting = read();
        return setting != null && setting.interfaceSettings.add(interfaceSetting) && write(setting);
    }

    @Override
    public synchronized boolean removeInterface(String interfaceName) {
        DataFlowSetting setting = read();
        return setting != null && setting.interfaceSettings.removeIf(s -> s != null && StringUtils.equals(interfaceName, s.name))
                && write(setting);
    }

    @Override
    public synchronized boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting) {
        DataFlowSetting setting = read();
        if (setting == null) {
            return false;
        }
        setting.serverSetting = serverSetting;
        return write(setting);
    }

    /**
     * Null when the file is missing or cannot be parsed; the warning leaves out the cause, which
     * goes to debug.
     */
    private DataFlowSetting read() {
        DataFlowSettingParser parser = new DataFlowSettingParser(configFile);
        try {
            parser.parse();
        } catch (InvalidConfigException e) {
            DataFlowConfiger.logger.warn("Read dataflow config file failed.");
            DataFlowConfiger.logger.debug("Read dataflow config file failed.", e);
            return null;
        }
        return parser.getDataFlowSetting();
    }

    private boolean write(DataFlowSetting setting) {
        // Opening the stream empties the file first; the XML declaration is written before the
        // elements, in the UTF-8 it names.
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(configFile), StandardCharsets.UTF_8)) {
            writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
            DataFlowSettingParser.createXStream().toXML(setting, writer);
            return true;
        } catch (IOException e) {
            DataFlowConfiger.logger.warn("Write dataflow config file failed.", e);
            return false;
        }
    }
}
