/*
 * Keeps each precache schedule both in a concurrent map and in its own XML file,
 * scheduledInfo-<id>.xml under config/precache in the config path, and keeps a
 * PrecacheScheduledTask trigger in step with them. The constructor reloads every matching file and
 * registers triggers for the usable ones. Adding writes the file first and only then registers the
 * trigger and caches the entry; history writes rewrite the same file, and removal drops the
 * trigger, the file and the entry. File writes and deletes share one lock, while lookups read the
 * map without it.
 */
package com.torrerio.iexpress.web.precache.impl;

import ch.qos.cal10n.IMessageConveyor;
import ch.qos.cal10n.MessageConveyor;

import com.torrerio.iexpress.web.commontypes.PrecacheScheduledInfo;
import com.torrerio.iexpress.web.precache.Precache;
import com.torrerio.iexpress.web.precache.PrecacheScheduledInfoManager;
import com.torrerio.services.geocdn.tiledelivery.TileScheduledResult;
import com.torrerio.services.util.Tool;
import com.torrerio.services.util.XMLTool;
import com.torrerio.services.util.XMLTransformUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.w3c.dom.Document;

public class DefaultPrecacheScheduledInfoManager implements PrecacheScheduledInfoManager{
    private static IMessageConveyor messageConveyor = new MessageConveyor(Locale.getDefault());
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(messageConveyor);
    private static LocLogger logger = loggerFactory.getLocLogger(DefaultPrecacheScheduledInfoManager.class);
    
    private static final String CONFIG_DIR = "config/precache";
    private static final String FILE_PREFIX = "scheduledInfo-";
    private static final String FILE_SUFFIX = ".xml";
    /**
     * Serializes file writes and deletes, so a save and a delete for an ID cannot interleave on
     * disk.
     */
    private final Object lock = new Object();
    
    private PrecacheScheduledTask scheduledTask;
    
    /**
     * Holds only schedules that were saved or loaded, so get returns null for any other ID.
     */
    private Map<String, PrecacheScheduledInfo> scheduledInfos = new ConcurrentHashMap<>();
    
    public DefaultPrecacheScheduledInfoManager(Precache ti){
        this.scheduledTask = new PrecacheScheduledTask(ti);
        loadScheduledInfos();
    }
    
    @Override
    public PrecacheScheduledInfo get(String scheduledId) {
        return scheduledInfos.get(scheduledId);
    }

    @Override
    public void add(String scheduledId, PrecacheScheduledInfo psi) {
        // If the file write fails, the schedule is neither triggered nor cached, and the caller is
        // not told.
        boolean ret = saveScheduledInfo(scheduledId,psi);
        if(ret == true){
            this.scheduledTask.add(psi.scheduledSetting, scheduledId);
            scheduledInfos.put(scheduledId, psi);
        }
    }

    @Override
    public void addHistory(String scheduledId, TileScheduledResult scheduledResult) {
        PrecacheScheduledInfo psi = this.scheduledInfos.get(scheduledId);
        // The cached object is changed in place, so the new result is in memory even if the save
        // then fails.
        psi.history.add(scheduledResult);
        boolean ret = saveScheduledInfo(scheduledId, psi);
        if(ret){
            scheduledInfos.put(scheduledId, psi);
        }
    }

    @Override
    public void remove(String scheduledId) {
        scheduledTask.delete(scheduledId);
        deleteScheduledInfo(scheduledId);
    }

    private void loadScheduledInfos(){
        File configDir = new File(Tool.getConfigPath(),CONFIG_DIR);
        String[] files = listScheduledInfoFiles(configDir);
        // ArrayUtils.isEmpty covers both an empty listing and a null one.
        if(ArrayUtils.isEmpty(files)){
            return ;
        }
        for(String file : files){
            Document doc = XMLTool.parse(new File(configDir,file));
            if(doc != null) {
                PrecacheScheduledInfo psi = (PrecacheScheduledInfo) XMLTransformUtils.fromNode(doc, new String[]{"ScheduledInfo"}, new Class<?>[]{PrecacheScheduledInfo.class});
                String scheduledId = extractScheduledId(file);
                // Files with a blank ID or an unusable schedule stay on disk but are neither
                // loaded nor triggered.
                if(!StringUtils.isBlank(scheduledId) && psi.scheduledSetting.isAvailable()){
                    this.scheduledTask.add(psi.scheduledSetting, scheduledId);
                    this.scheduledInfos.put(scheduledId, psi);
                }
            }
        }
    }

    private String[] listScheduledInfoFiles(File configDir){
        // Creates the folder on first use; if that fails, the failure is logged at debug level and
        // no files are read.
        if(!configDir.exists() && !configDir.mkdirs()){
            logger.debug(configDir.getAbsolutePath()+"failed to creat");
            return new String[0];
        }
        return configDir.list(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.endsWith(FILE_SUFFIX) && name.startsWith(FILE_PREFIX);
            }
        });
    }
    
    private boolean saveScheduledInfo(String scheduledId, PrecacheScheduledInfo psi){
        synchronized (lock) {
            // The root element name ScheduledInfo matches the one loadScheduledInfos reads back.
            String xml = XMLTransformUtils.toString(XMLTransformUtils.toNode(psi, new String[] { "ScheduledInfo" }, new Class<?>[] { PrecacheScheduledInfo.class }));
            try {
                // Overwrites any existing file for the ID, in UTF-8, at the path the listing
                // filter accepts.
                FileUtils.write(new File(Tool.getConfigPath(), "/" + CONFIG_DIR + "/" + FILE_PREFIX + scheduledId + FILE_SUFFIX), xml, Charset.forName("utf-8"));
                return true;
            } catch (IOException e) {
                /* 保存失败 */
            }
            return false;
        }
    }
    
    private void deleteScheduledInfo(String scheduledId){
        synchronized(lock){
            // deleteQuietly does not throw if the file is missing or cannot be removed, so the map
            // entry is dropped either way.
            FileUtils.deleteQuietly(new File(Tool.getConfigPath(), "/" + CONFIG_DIR + "/" + FILE_PREFIX + scheduledId + FILE_SUFFIX));
            scheduledInfos.remove(scheduledId);
        }
    }
    
    private String extractScheduledId(String fileName){
        String regex = "scheduledInfo-(.*).xml";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(fileName);
        // The capture is everything between the prefix and the suffix, so scheduledInfo-job7.xml
        // gives job7; a name that does not match gives null.
        if (matcher.find()) {
            return matcher.group(1);
        }
        return null;
    }
}
