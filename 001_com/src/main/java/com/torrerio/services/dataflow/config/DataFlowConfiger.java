/*
 * Loads the dataflow settings from iserver-dataflow.xml, in the directory given by
 * Tool.getConfigPath, and keeps them in memory as a DataFlowSetting. Reads go to that in-memory
 * object. Add, remove and update calls change it and also write the matching node through a
 * DefaultDataFlowSettingNodeWriter bound to the same file. Parsing happens once, in the
 * constructor, and a parse failure is only logged. Service reads return copies, while interface
 * and server reads return the held objects.
 */
package com.torrerio.services.dataflow.config;

import com.google.common.collect.Sets;
import com.torrerio.services.components.spi.InvalidConfigException;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import java.io.File;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;

public class DataFlowConfiger {
    /**
     * Assigned in the static block at the end of the class. Static initializers run in textual
     * order, so that block runs after resourceManager is initialized.
     */
    static final LocLogger logger;
    private static final String configFileName = "iserver-dataflow.xml";
    private static final ResourceManager resourceManager = new ResourceManager("com.torrerio.server.impl.ServiceBeanBuilder");

    private File configFile;
    private DataFlowSetting setting;
    private DataFlowSettingParser parser;
    private DataFlowSettingNodeWriter nodeWriter;

    public DataFlowConfiger() {
        String configPath = Tool.getConfigPath();
        this.configFile = new File(configPath, configFileName);
        this.parser = new DataFlowSettingParser(configFile);
        // Parser and writer share the one file, so nodes written later go into the same file that
        // was parsed.
        this.nodeWriter = new DefaultDataFlowSettingNodeWriter(configFile);
        // Must run after the parser is created, since it reads through it.
        loadConfig();
    }

    public Set<DataFlowServiceSetting> getServices() {
        Set<DataFlowServiceSetting> services = Sets.newHashSet();

        // Each service setting is copied with its copy constructor, so callers can change the
        // returned set or its elements without touching the loaded configuration.
        for (DataFlowServiceSetting sub : this.setting.serviceSettings) {
            services.add(new DataFlowServiceSetting(sub));
        }

        return services;
    }
    
    public boolean addService(DataFlowServiceSetting newServiceSetting)
    {
    	// Set.add returns false when an equal setting is present. DataFlowServiceSetting.equals
    	// compares every field, so a setting that differs only in, say, enabled is not treated as
    	// a duplicate.
    	if(!this.setting.serviceSettings.add(newServiceSetting))
    	{
    		return false;
    	}
    	// The in-memory set is updated before the file write and rolled back if the write fails.
    	if(!this.nodeWriter.addService(newServiceSetting))
    	{
    		this.setting.serviceSettings.remove(newServiceSetting);
    		return false;
    	}
    	return true;
    }
    
    public void removeService(String serviceName)
    {
    	DataFlowServiceSetting toDeleteService = null;
    	// Takes the first setting whose name matches; a null serviceName matches only a setting
    	// whose name is also null, because StringUtils.equals treats two nulls as equal.
    	for(DataFlowServiceSetting service : this.setting.serviceSettings){
    		if(service != null && StringUtils.equals(serviceName, service.name)){
    			toDeleteService = service;
    			break;
    		}
    	}
    	
    	if(toDeleteService == null)
    	{
    		return;
    	}
    	
    	// The file node is removed only when the in-memory removal succeeded; the writer's result
    	// is not checked.
    	if (this.setting.serviceSettings.remove(toDeleteService)){
    		this.nodeWriter.removeService(serviceName);
    	}
    }

    public Set<DataFlowInterfaceSetting> getInterfaces() {
        // Returns the held set itself, so changes to it alter the in-memory configuration without
        // being written to the file.
        return this.setting.interfaceSettings;
    }
    
    public boolean addInterface(DataFlowInterfaceSetting newinterfaceSetting)
    {
    	// Interface equality is by name alone, so adding a second setting named "dataflow" returns
    	// false and writes nothing.
    	if(!this.setting.interfaceSettings.add(newinterfaceSetting))
    	{
    		return false;
    	}
    	// The in-memory entry is kept whatever the writer returns; the return value only reports
    	// whether the file write succeeded.
    	return this.nodeWriter.addInterface(newinterfaceSetting);
    }
    
    public void removeInterface(String interfaceName)
    {
    	DataFlowInterfaceSetting toDeleteInterface = null;
    	for(DataFlowInterfaceSetting interfaceSetting:this.setting.interfaceSettings)
    	{
    		if(interfaceSetting != null && StringUtils.equals(interfaceName, interfaceSetting.name))
    		{
    			toDeleteInterface = interfaceSetting;
    			break;
    		}
    	}
    	
    	if(toDeleteInterface == null)
    	{
    		return;
    	}
    	
    	if(this.setting.interfaceSettings.remove(toDeleteInterface))
    	{
    		this.nodeWriter.removeInterface(interfaceName);
    	}
    }
    
    public DataFlowServerSetting getServerSetting()
    {
    	return this.setting.serverSetting;
    }
    
    public boolean updateDataFlowServerSetting(DataFlowServerSetting serverSetting)
    {
    	// The file is written first and the in-memory setting is replaced only on success, so a
    	// failed write leaves the held server setting unchanged.
    	if(this.nodeWriter.updateDataFlowServerSetting(serverSetting))
    	{
    		this.setting.serverSetting = serverSetting;
    		return true;
    	}
    	return false;
    }

    private void loadConfig() {
        try {
            this.parser.parse();
            // On InvalidConfigException this assignment is skipped, so setting keeps its previous
            // value, which is null on the first load.
            this.setting = this.parser.getDataFlowSetting();
        } catch (InvalidConfigException e) {
            logger.warn("Load datafow config file failed.");
            logger.debug("Load datafow config file failed.", e);
        }
    }

    public DataFlowServerMetaInfo getDataFlowServerMetaInfo() {
        return this.setting.dataFlowServerMetaInfo;
    }

    public DataFlowSetting getDataflowSetting() {
        return this.setting;
    }

    static {
        logger = LogUtil.getLocLogger(DataFlowConfiger.class, resourceManager);
    }
}
