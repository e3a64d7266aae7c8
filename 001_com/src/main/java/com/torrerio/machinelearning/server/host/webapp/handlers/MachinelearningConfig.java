/*
 * Holds the single enabled flag for machine learning and persists it as XML in the server config
 * directory. read parses the file when it exists, maps the root element named setting onto this
 * class and returns a copy. When the file is absent, read builds a default, lets an environment
 * variable or system property override it, and writes the result so that later reads find the
 * file. write serializes with the same setting alias. Equality and hashing depend only on the
 * flag.
 */
package com.torrerio.machinelearning.server.host.webapp.handlers;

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
import org.slf4j.cal10n.LocLogger;
import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class MachinelearningConfig implements Serializable {

    private static final String SETTING_FILE_NAME = "iserver-machinelearning.xml";
    private static final ResourceManager resource = ResourceManager.getCommontypesResource();
    private static final LocLogger logger = LogUtil.getLocLogger(MachinelearningConfig.class, resource);
    /**
     * Looked up first as an environment variable and, only if that is unset, as a system property;
     * only the branch where the file is absent consults it.
     */
    private static final String SYSTEM_ML_ENABLE = "ISERVER_MACHINELEARNING_ENABLE";

    private static final long serialVersionUID = -4978262776010888077L;

    public boolean enabled;

    public MachinelearningConfig(MachinelearningConfig copySetting) {
        this.enabled = copySetting.enabled;
    }

    public MachinelearningConfig() {

    }

    public MachinelearningConfig enabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public static MachinelearningConfig read() {
        MachinelearningConfig settingConfig = null;
        File f = getConfigFile();
        // Once the file exists, the environment and system property are ignored, so only the file
        // decides the flag.
        if (f.exists()) {
            try {
                Document doc = XMLTool.parse(f);
                // Only the document's first child node is mapped, so it must be the setting
                // element for the alias below to match.
                Node node = doc.getChildNodes().item(0);
                Object obj = XMLTransformUtils.fromNode(node, new String[]{"setting"}, new Class[]{MachinelearningConfig.class});
                if (obj instanceof MachinelearningConfig) {
                    settingConfig = new MachinelearningConfig((MachinelearningConfig) obj);
                }
            } catch (RuntimeException e) {
                logger.warn(resource.getMessage("DefaultTileWorker.worker.configfile.notvalid"), e);
            }
        } else {
            settingConfig = defaultSetting();
            String enable = System.getenv(SYSTEM_ML_ENABLE);
            if (enable != null) {
                // Any value other than true in any letter case disables it, e.g. TRUE gives
                // enabled while yes or 1 gives false; when nothing is set, the default of true
                // stays.
                settingConfig.enabled = (enable.compareToIgnoreCase("true") == 0);
            } else {
                enable = System.getProperty(SYSTEM_ML_ENABLE);
                if (enable != null) {
                    settingConfig.enabled = (enable.compareToIgnoreCase("true") == 0);
                }
            }
            // Writing the derived setting means the next call takes the file branch instead.
            write(settingConfig);
        }
        return settingConfig;
    }


    /**
     * Every failure is logged and swallowed, so callers cannot tell whether the file was written;
     * a null node writes nothing.
     */
    public static void write(MachinelearningConfig setting) {
        String configPath = MachinelearningConfig.getConfigFile().getAbsolutePath();
        try {
            Node node = XMLTransformUtils.toNode(setting, new String[]{"setting"}, new Class[]{MachinelearningConfig.class});
            if (null != node) {
                String str = XMLTransformUtils.toString(node);
                FileUtils.writeStringToFile(new File(configPath), str, "utf-8");
            }
        } catch (FileNotFoundException e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configPath), e);
        } catch (IOException e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configPath), e);
        } catch (Exception e) {
            logger.warn(resource.getMessage("SAVE_CONFIG_FAILED", configPath), e);
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        } else if (obj.getClass() != this.getClass()) {
            return false;
        } else {
            MachinelearningConfig set = (MachinelearningConfig) obj;
            return new EqualsBuilder().append(this.enabled, set.enabled).isEquals();
        }
    }

    @Override
    public int hashCode() {
        return new HashCodeBuilder(1297, 1299).append(this.enabled).toHashCode();
    }

    public MachinelearningConfig copy() {
        return new MachinelearningConfig(this);
    }

    public static MachinelearningConfig defaultSetting() {
        return new MachinelearningConfig().enabled(true);
    }


    /**
     * The path is the directory from Tool.getConfigPath joined with a forward slash and the fixed
     * file name.
     */
    private static File getConfigFile() {
        String configPath = Tool.getConfigPath();
        return new File(configPath + "/" + SETTING_FILE_NAME);
    }


}
