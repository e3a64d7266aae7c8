/*
 * Keeps the monitor receiver, sender and data-storage settings taken from a Config, using
 * default-constructed objects for any that are absent. RabbitMQ connection settings come instead
 * from a properties file under the configuration directory. They are read once and cached, and an
 * update rewrites that file with the password encrypted. Each update raises an event on the shared
 * listener delegate, which reaches listeners added through addMonitorManagerListener. Storage
 * updates fetch a server token where needed, then announce removal of the existing storage or
 * create an empty storage XML file, and finally announce the new setting.
 */
package com.torrerio.server.impl.nodemonitor;

import com.torrerio.server.config.Config;
import com.torrerio.server.config.DataStorageSetting;
import com.torrerio.server.config.IportalRSStorageSetting;
import com.torrerio.server.config.IportalTileStorageSetting;
import com.torrerio.server.config.MonitorReceiverConfig;
import com.torrerio.server.config.MonitorSenderConfig;
import com.torrerio.server.config.RabbitMQConfig;
import com.torrerio.server.impl.resource.ServerMonitorResource;
import com.torrerio.services.event.SimpleEventHelper;
import com.torrerio.services.util.DESUtil;
import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Properties;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;

public class MonitorConfigManager{
	
	static private ResourceManager resourceManager = new ResourceManager(
			ServerMonitorResource.class);
	private static LocLogger logger = LogUtil.getLocLogger(MonitorConfigManager.class, resourceManager);
	/**
	 * The constructor fills these three fields. Receiver and sender are later replaced only by new
	 * instances in the update methods, and the data-storage field is never reassigned, so none of
	 * them is null after construction.
	 */
	private MonitorReceiverConfig receiverConfig = null;
	private MonitorSenderConfig senderConfig = null;
	private DataStorageSetting dataStorageSetting=null;
	/**
	 * Stays null until getRabbitMQConfig loads the file successfully or updateRabbitMQConfig
	 * stores a copy. Once it is non-null, the file is not read again.
	 */
	private RabbitMQConfig rabbitMQConfig = null;
	private String rabbitMQConfigPath = "/config/rabbitmq.properties";
	private String storageConfigPath="/iportal-storage.xml";
	private static final String dataStoreUrl="http://www.dataportal.example:8090/fordatastore";

	private static final String passwordKey = "password";
	
	/**
	 * The update methods raise events by calling this object, and addMonitorManagerListener
	 * attaches handlers to it through SimpleEventHelper.
	 */
	private MonitorManagerListener listener=SimpleEventHelper.createDelegate(MonitorManagerListener.class);
	
	/**
	 * A null config throws NullPointerException at the first getter call. Each missing section is
	 * replaced by a default object, so the getters never return null.
	 */
	public MonitorConfigManager(Config config) {
		super();
		receiverConfig =  config.getMonitorReceiverConfig();
		if(receiverConfig==null)
		{
			receiverConfig=new MonitorReceiverConfig();
		}
		senderConfig = config.getMonitorSenderConfig();
		if(senderConfig==null)
		{
			senderConfig=new MonitorSenderConfig();
		}
		dataStorageSetting=config.getDataStorageSetting();
		if(dataStorageSetting==null)
		{
			dataStorageSetting=new DataStorageSetting();
		}
	}
	
	public void addMonitorManagerListener(MonitorManagerListener monitorManagerListener){
		SimpleEventHelper.addListener(listener, monitorManagerListener);
	}

	/**
	 * Returns the cached object when there is one. Otherwise it reads the file. If the file is
	 * missing or unreadable, the failure is logged and null is returned, so a later call tries
	 * again.
	 */
	public RabbitMQConfig getRabbitMQConfig() {
		if(this.rabbitMQConfig != null){
			return this.rabbitMQConfig;
		}
		FileInputStream inputStream = null;
		try {
			String configPath = Tool.getConfigPath();
			String completePath = configPath + this.rabbitMQConfigPath;
			File configFile = new File(completePath);
			String canonicalPath = configFile.getCanonicalPath();
			inputStream = new FileInputStream(canonicalPath);
			Properties properties = new Properties();
			properties.load(inputStream);
			
			// The port is parsed before the config is cached, so a non-numeric port leaves none cached.
			Integer port = Integer.valueOf(properties.getProperty("port", "5672"));
			this.rabbitMQConfig = new RabbitMQConfig();
			this.rabbitMQConfig.host = properties.getProperty("host", "localhost");
			this.rabbitMQConfig.port = port;
			this.rabbitMQConfig.userName = properties.getProperty("username", "guest");
			// Decryption is tried on the stored text, or on the default guest when the key is
			// absent. If the result is blank, that stored text is used unchanged as the password.
			String original = properties.getProperty("password", "guest");
			String newPassword = DESUtil.decryptString(original);
			if(StringUtils.isNotBlank(newPassword)){
				this.rabbitMQConfig.password=newPassword;
			}else{
				this.rabbitMQConfig.password = properties.getProperty("password", "guest");
			}
			this.rabbitMQConfig.virtualHost = properties.getProperty("virtualHost", "/");
		} catch (FileNotFoundException e) {
			logger.warn(resourceManager.getMessage(
					ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_CONFIG_FILE_NOT_FOUND), e);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(
					ServerMonitorResource.MONITORCONFIGMANAGER_GETRABBITMQCONFIG_LOADCONFIG_EXCEPTION), e);
			
		}finally{
			if(inputStream != null){
				IOUtils.closeQuietly(inputStream);
			}
		}
		return this.rabbitMQConfig;
	}

	public MonitorReceiverConfig getMonitorReceiverConfig() {
		return this.receiverConfig;
	}
	
	public MonitorSenderConfig getMonitorSenderConfig(){
		return this.senderConfig;
	}

	/**
	 * Null or equal settings are ignored, so listeners hear only of changes. A new instance built
	 * from the argument is stored, while listeners receive the caller's own object.
	 */
	public void updateMonitorReceiverConfig( MonitorReceiverConfig newConfig ) {
		if (newConfig != null &&  !newConfig.equals(this.receiverConfig)){
			receiverConfig = new MonitorReceiverConfig(newConfig);
			listener.onMonitorReceiverUpdated(newConfig);
		}else{
			logger.debug("Monitorconfigmanager.updateMonitorReceiverConfig.newConfig.null or equalTo oldReceiverConfig");
		}
	}
	
	/**
	 * Same rule as the receiver update: null or equal input only logs at debug level.
	 */
	public void updateMonitorSender(MonitorSenderConfig newSenderConfig) {
		if(newSenderConfig != null && !newSenderConfig.equals(this.senderConfig)){
			senderConfig = new MonitorSenderConfig(newSenderConfig);
			listener.onMonitorSenderUpdated(newSenderConfig);
		}else{
			logger.debug("Monitorconfigmanager.updateMonitorSender.newSenderConfig.null or equalTo oldSenderConfig");
		}
	}

	/**
	 * A null argument fails at copy() before anything is written. The cache is replaced even if
	 * saving then fails. The finally block notifies listeners with the caller's object whether or
	 * not the file was written.
	 */
	public void updateRabbitMQConfig(RabbitMQConfig rabbitMQConfig){
		this.rabbitMQConfig = rabbitMQConfig.copy();
		FileOutputStream outputStream = null;
		try {
			final Properties properties = new Properties();
			// Properties.put rejects null, so a null field throws NullPointerException here. The
			// listeners are still notified in finally. The port is stored as text because
			// getProperty ignores non-String values.
			properties.put("host", this.rabbitMQConfig.host );
			properties.put("port", String.valueOf(this.rabbitMQConfig.port) );
			properties.put("username",this.rabbitMQConfig.userName );
			properties.put("password",DESUtil.encryptString(this.rabbitMQConfig.password) );
			properties.put("virtualHost",this.rabbitMQConfig.virtualHost );
			String configPath = Tool.getConfigPath();
			String completePath = configPath + this.rabbitMQConfigPath;
			File configFile = new File(completePath);
			String canonicalPath = configFile.getCanonicalPath();
			outputStream = new FileOutputStream(canonicalPath);
			properties.store(outputStream, null);
		} catch (IOException e) {
			logger.warn(resourceManager.getMessage(
					ServerMonitorResource.MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION), e);
		}finally{
			IOUtils.closeQuietly(outputStream);
			listener.onRabbitMQConfigUpdated(rabbitMQConfig);
		}
	}
	
	public DataStorageSetting getDataStorageSetting() {
		return this.dataStorageSetting;
	}
	
	/**
	 * The parameter shadows the field, which this method never changes; the setting only goes to
	 * listeners. A null fileClass throws NullPointerException first. Only DATASTORE settings get a
	 * token.
	 */
	public void updateDataStorageConfig(DataStorageSetting dataStorageSetting){
		if(dataStorageSetting.fileClass.equals(DataStorageSetting.FileType.DATASTORE)){
			// 60 * 24 * 365 * 10L evaluates to 5,256,000. The long suffix on the last factor makes
			// the product a long.
			dataStorageSetting.serverToken=MonitorManagerUtils.getToken(dataStorageSetting.address, dataStorageSetting.serverAccount,
					dataStorageSetting.serverPassword, 60 * 24 * 365 * 10L, dataStoreUrl);
		}
		String configPath = Tool.getConfigPath();
		String completePath = configPath + this.storageConfigPath;
		try {
			File file=new File(completePath);
			// If the storage file exists, listeners get a removal event before the addition.
			// Otherwise an empty file is written first and no removal is announced.
			if(file.exists()){
				listener.onDataStorageRemoved();
			}else{
				saveEmptyStorageConfig(completePath);
			}
		}finally{
			// Placed in finally so the addition is announced even if the branch above throws.
			listener.onDataStorageAdded(dataStorageSetting);
		}
				
	}
	
	/**
	 * Always fetches a token. The addition event is not in a finally, so an exception in the
	 * branch above skips it.
	 */
	public void updateRelationshipStorageSetting(IportalRSStorageSetting iportalRSStorageSetting){
		iportalRSStorageSetting.serverToken=MonitorManagerUtils.getToken(iportalRSStorageSetting.address, iportalRSStorageSetting.serverAccount,
				iportalRSStorageSetting.serverPassword, 60 * 24 * 365 * 10L, dataStoreUrl);
		String configPath = Tool.getConfigPath();
		String completePath = configPath + this.storageConfigPath;
		File file=new File(completePath);
		if(file.exists()){
			listener.onRelationshipStorageRemoved();
		}else{
			saveEmptyStorageConfig(completePath);
		}
		listener.onRelationshipStorageAdded(iportalRSStorageSetting);
	}
	
	/**
	 * Only raises the event; the storage file is left in place.
	 */
	public void deleteRelationshipStorageSetting(){
		listener.onRelationshipStorageRemoved();
	}
	
	public void deleteTileStorageSetting(){
		listener.onTileStorageRemoved();
	}
	
	public void updateTileStorageSetting(IportalTileStorageSetting iportalTileStorageSetting){
		iportalTileStorageSetting.serverToken=MonitorManagerUtils.getToken(iportalTileStorageSetting.address, iportalTileStorageSetting.serverAccount,
				iportalTileStorageSetting.serverPassword, 60 * 24 * 365 * 10L, dataStoreUrl);
		String configPath = Tool.getConfigPath();
		String completePath = configPath + this.storageConfigPath;
		File file=new File(completePath);
		if(file.exists()){
			listener.onTileStorageRemoved();
		}else{
			saveEmptyStorageConfig(completePath);
		}
		listener.onTileStorageAdded(iportalTileStorageSetting);
	}

	/**
	 * Writes an indented document holding one empty application root element, replacing any file
	 * at that path. Failures are logged, not rethrown, so callers go on to announce the new
	 * setting.
	 */
	private void saveEmptyStorageConfig(String completePath) {
		try {
			Document document = XMLTool.newDocument();
			document.appendChild(document.createElement("application"));

			// 创建Transformer对象
			TransformerFactory factory = TransformerFactory.newInstance();
			factory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
			Transformer transformer = factory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");

			// 使用Transformer的transform()方法将DOM树转换成XML
			DOMSource dom = new DOMSource(document);
			// The try-with-resources closes the file stream once transform returns or throws.
			try (OutputStream inputStream = new FileOutputStream(completePath)) {
				PrintWriter writer = new PrintWriter(inputStream);
				transformer.transform(dom, new StreamResult(writer));
			}
		} catch (IOException e) {
			logger.warn(
					resourceManager.getMessage(ServerMonitorResource.MONITORCONFIGMANAGER_UPDATERABBITMQCONFIG_EXCEPTION),
					e);
		} catch (ParserConfigurationException e) {
			logger.warn("Construct document builder error",e);
		} catch (TransformerConfigurationException e) {
			logger.warn("Create Transformer error",e);
		} catch (TransformerException e) {
			logger.warn("Transformer XML file error",e);
		}
	}
}
