/*
 * Holds the geoprocessing worker configuration and persists it as an XML file in the config
 * directory. read() loads that file through XMLTransformUtils and passes the result through the
 * copying constructor, which fills defaults for blank or non-positive values. When the file is
 * absent, read() builds defaultSetting(), applies environment-variable or system-property
 * overrides, and saves the result with write(). The fluent setters return the same instance, so a
 * default setting can be built in one chain.
 */
package com.torrerio.server.host.webapp.handlers.geoprocessing;

import com.torrerio.services.util.LogUtil;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Node;

public class GeoprocessingSetting implements Serializable {

    private static final String SETTING_FILE_NAME = "iserver-geoprocessing.xml";

    /**
     * A semicolon-separated default for conflictJars, applied only by defaultSetting().
     */
    private static final String DEFAULT_CONFLICT_JARS = "validation-api;jackson-module-scala;com.torrerio.license;com.torrerio.licensehasp;com.torrerio.data.cloudlicense";

    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(GeoprocessingSetting.class, resource);
    /**
     * read() looks this name up first as an environment variable, then as a system property.
     */
    private static final String SYSTEM_GPSERVER_ENABLE = "ISERVER_GEOPROCESSING_ENABLE";
    private static final String SYSTEM_GPSERVER_PORT = "ISERVER_GEOPROCESSING_WORK_PORT";
    /**
     * Uses the same lookup order, and its value overrides port.
     */
    private static final String SYSTEM_SPSSERVER_PORT = "ISERVER_SPSSERVER_PORT";

    public static final int DEFAULT_PORT = 8097;
    public static final int DEFAULT_SOCKET_LISTEN_PORT = 0;
    public static final String DEFAULT_XMX = "1024m";
    public static final int DEFAULT_MAX_CONNECTION = 200;
    public static final int DEFAULT_CONNECTION_REQUEST_TIMEOUT = 3000;

    private static final long serialVersionUID = 5860904652725864948L;
    public boolean enabled;
    public String iserverAddress;
    public String localhostIP;
    public String xmx;
    public int port;
    public int socketListenPort;
    public String conflictJars;
    public String entry;
    public String vmOptions;
    /** 转发到 Worker 的最大连接数 */
    public int maxConnection = DEFAULT_MAX_CONNECTION;
    /** 从连接池获取连接的超时时间（毫秒） */
    public int connectionRequestTimeout = DEFAULT_CONNECTION_REQUEST_TIMEOUT;
    /** Worker 的调试端口，0 为不调试 */
    public int debugPort;
    public int pythonSocketPort;
    public int clusterRPCPort;
    /**
     * Starts empty rather than null, and the copying constructor maps a null source value to
     * empty.
     */
    public String clusterRPCServerIP = "";

    /**
     *
     *  创建一个 GeoprocessingSetting
     *
     * @param setting geoprocessingsetting 对象
     */
    public GeoprocessingSetting(GeoprocessingSetting setting) {
        // Copies every field while normalizing: a blank xmx becomes 1024m, a port of 0 becomes
        // 8097, and a maxConnection or connectionRequestTimeout of 0 or below becomes 200 or 3000.
        // For example, a source with port 0 and maxConnection -5 yields 8097 and 200. A negative
        // port is kept unchanged, and a null source throws NullPointerException.
        this.enabled = setting.enabled;
        this.iserverAddress = setting.iserverAddress;
        this.localhostIP = setting.localhostIP;
        if (StringUtils.isBlank(setting.xmx)) {
            this.xmx = DEFAULT_XMX;
        } else {
            this.xmx = setting.xmx;
        }

        this.port = setting.port;
        if (this.port == 0) {
            this.port = DEFAULT_PORT;
        }
        this.conflictJars = setting.conflictJars;
        this.socketListenPort = setting.socketListenPort;
        this.entry = setting.entry;
        this.vmOptions = setting.vmOptions;
        this.maxConnection = setting.maxConnection > 0 ? setting.maxConnection : DEFAULT_MAX_CONNECTION;
        this.connectionRequestTimeout = setting.connectionRequestTimeout > 0 ? setting.connectionRequestTimeout
                : DEFAULT_CONNECTION_REQUEST_TIMEOUT;
        this.debugPort = setting.debugPort;
        this.pythonSocketPort = setting.pythonSocketPort;
        this.clusterRPCPort = setting.clusterRPCPort;
        this.clusterRPCServerIP = StringUtils.defaultString(setting.clusterRPCServerIP);
    }

    /**
     * 创建一个空的 GeoprocessingSetting
     */
    public GeoprocessingSetting() {
    }

    /**
     * The fluent setters assign one field without validation and return this, so calls can be
     * chained as in defaultSetting().
     */
    public GeoprocessingSetting enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public GeoprocessingSetting workerPort(int workerPort) {
        this.port = workerPort;
        return this;
    }

    public GeoprocessingSetting xmx(String xmx) {
        this.xmx = xmx;
        return this;
    }

    public GeoprocessingSetting conflictjars(String conflictjars) {
        this.conflictJars = conflictjars;
        return this;
    }

    public GeoprocessingSetting socketListenPort(int socketListenPort) {
        this.socketListenPort = socketListenPort;
        return this;
    }

    public GeoprocessingSetting entry(String entry) {
        this.entry = entry;
        return this;
    }

    public GeoprocessingSetting vmOptions(String vmOptions) {
        this.vmOptions = vmOptions;
        return this;
    }

    /**
     * Returns null when the file exists but parsing throws a RuntimeException or yields something
     * other than a GeoprocessingSetting.
     */
    public static GeoprocessingSetting read() {
        File settingFile = getConfigFile();
        GeoprocessingSetting result = null;
        if (settingFile.exists()) {
            try {
                // Takes the first child of the parsed document and maps the element alias setting
                // onto this class.
                Node strNode = XMLTool.parse(settingFile).getChildNodes().item(0);
                Object obj = XMLTransformUtils.fromNode(strNode, new String[]{ "setting" }, new Class[]{ GeoprocessingSetting.class });
                if (obj instanceof GeoprocessingSetting) {
                    // Rebuilt through the copying constructor so that zero or blank values read
                    // from XML get their defaults.
                    result = new GeoprocessingSetting((GeoprocessingSetting)obj);
                }
            } catch (RuntimeException e) {
                logger.warn("read geoprocessing config error", e);
            }
        } else {
            // On a first run the overrides below apply only here, because later calls read the
            // written file instead.
            result = GeoprocessingSetting.defaultSetting();
            // 如果环境变量和系统变量都没有设置，默认 enabled 为 true
            String gpserverEnable = System.getenv(SYSTEM_GPSERVER_ENABLE);
            // The system property is consulted only when the environment variable is empty.
            if (StringUtils.isEmpty(gpserverEnable)) {
                gpserverEnable = System.getProperty(SYSTEM_GPSERVER_ENABLE);
            }
            if (StringUtils.isNotEmpty(gpserverEnable)) {
                // Any non-empty value other than true in any letter case disables the server; for
                // example, TRUE enables and yes disables.
                result.enabled = gpserverEnable.compareToIgnoreCase("true") == 0;
            }
            String spsservicePort = System.getenv(SYSTEM_SPSSERVER_PORT);
            if (StringUtils.isEmpty(spsservicePort)) {
                spsservicePort = System.getProperty(SYSTEM_SPSSERVER_PORT);
            }
            if (StringUtils.isNotEmpty(spsservicePort)) {
                try {
                    // A value that does not parse, such as 80a, is ignored and the default 8097
                    // stays.
                    result.port = Integer.parseInt(spsservicePort);
                } catch (Throwable e) {

                }
            }
            // Persists the result so that the next read() takes the file branch.
            GeoprocessingSetting.write(result);
        }
        return result;
    }

    public static void write(GeoprocessingSetting setting) {
        String path = getConfigFile().getAbsolutePath();
        Node settingNode;
        try {
            settingNode = XMLTransformUtils.toNode(setting, new String[]{ "setting" }, new Class[]{ GeoprocessingSetting.class });
            // A null node leaves the file unchanged, and conversion or write failures are only
            // logged, so callers get no signal that saving failed.
            if (settingNode != null) {
                String settingContext = XMLTransformUtils.toString(settingNode);
                FileUtils.writeStringToFile(new File(path), settingContext, "utf-8");
            }
        } catch (FileNotFoundException e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", path), e);
        } catch (IOException e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", path), e);
        } catch (Exception e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", path), e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so a subclass instance never equals a base instance; only
        // enabled, iserverAddress, xmx and conflictJars are compared.
        if (obj.getClass() != getClass()) {
            return false;
        }
        GeoprocessingSetting rhs = (GeoprocessingSetting)obj;
        return new EqualsBuilder().append(this.enabled, rhs.enabled).append(this.iserverAddress, rhs.iserverAddress)
                .append(this.xmx, rhs.xmx).append(this.conflictJars, rhs.conflictJars).isEquals();
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1297, 1299).append(this.enabled).append(this.iserverAddress).append(this.xmx)
                .append(this.port).append(this.conflictJars).append(this.socketListenPort).toHashCode();
    }

    /**
     * Goes through the copying constructor, so the copy has its defaults filled in rather than
     * being a field-for-field clone.
     */
    public GeoprocessingSetting copy() {
        return new GeoprocessingSetting(this);
    }

    /**
     * Fields not set here keep their initializers, for example maxConnection 200 and
     * connectionRequestTimeout 3000, or zero.
     */
    public static GeoprocessingSetting defaultSetting() {
        return new GeoprocessingSetting().enabled(true).xmx(DEFAULT_XMX).workerPort(DEFAULT_PORT).conflictjars(DEFAULT_CONFLICT_JARS)
                .socketListenPort(DEFAULT_SOCKET_LISTEN_PORT).entry("");
    }

    private static File getConfigFile() {
        // The config directory from Tool.getConfigPath() is joined with a slash to the file name.
        String path = Tool.getConfigPath();
        return new File(path + "/" + SETTING_FILE_NAME);
    }

}
