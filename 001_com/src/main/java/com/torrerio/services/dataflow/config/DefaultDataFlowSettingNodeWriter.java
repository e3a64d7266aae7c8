package com.torrerio.services.dataflow.config;

import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.util.Iterator;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Node;

/**
 * Writes each change into the data flow settings file: the file is read, changed and written
 * again.
 */
public class DefaultDataFlowSettingNodeWriter implements DataFlowSettingNodeWriter {
    private File configFile;

    public DefaultDataFlowSettingNodeWriter(File configFile) {
        this.configFile = configFile;
    }

    public synchronized boolean addService(DataFlowServiceSetting serviceSetting) {
        DataFlowSetting setting = read();
        return setting.serviceSettings.add(serviceSetting) && write(setting);
    }

    public synchronized void removeService(String serviceName) {
        DataFlowSetting setting = read();
        for (Iterator<DataFlowServiceSetting> it = setting.serviceSettings.iterator(); it.hasNext();) {
            DataFlowServiceSetting service = it.next();
            if (service != null && StringUtils.equals(serviceName, service.name)) {
                it.remove();
            }
        }
        write(setting);
    }

    public synchronized boolean addInterface(DataFlowInterfaceSetting interfaceSetting) {
        DataFlowSetting setting = read();
        return setting.interfaceSettings.add(interfaceSetting) && write(setting);
    }

    public synchronized void removeInterface(String interfaceName) {
        DataFlowSetting setting = read();
        for (Iterator<DataFlowInterfaceSetting> it = setting.interfaceSettings.iterator(); it.hasNext();) {
            DataFlowInterfaceSetting interfaceSetting = it.next();
            if (interfaceSetting != null && StringUtils.equals(interfaceName, interfaceSetting.name)) {
                it.remove();
            }
        }
        write(setting);
    }

    public synchronized boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting) {
        DataFlowSetting setting = read();
        setting.serverSetting = serverSetting;
        return write(setting);
    }

    private DataFlowSetting read() {
        DataFlowSettingParser parser = new DataFlowSettingParser(configFile);
        parser.parse();
        return parser.getDataFlowSetting();
    }

    private boolean write(DataFlowSetting setting) {
        Node root = XMLTransformUtils.toNode(setting, DataFlowSettingParser.ROOT_NAME, DataFlowSetting.class);
        return XMLTool.save(root.getOwnerDocument(), configFile);
    }
}
