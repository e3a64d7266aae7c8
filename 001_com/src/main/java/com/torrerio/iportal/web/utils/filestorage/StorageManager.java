/*
 * Process-wide singleton that loads the Storage implementation from the Spring XML file
 * WEB-INF/iportal-storage.xml under the application path, taking the bean named storage.
 * getInstance builds it lazily with double-checked locking. If loading fails, the error is logged
 * and getStorageInstance returns null.
 */
package com.torrerio.iportal.web.utils.filestorage;

import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.util.Tool;

import org.slf4j.cal10n.LocLogger;
import org.slf4j.cal10n.LocLoggerFactory;
import org.springframework.context.support.FileSystemXmlApplicationContext;

public class StorageManager {
    private static ResourceManager resourceManager = new ResourceManager("com.torrerio.iportal.web.rest.resources.FileStorageResource");
    private static LocLoggerFactory loggerFactory = new LocLoggerFactory(resourceManager);
    private static LocLogger logger = loggerFactory.getLocLogger(StorageManager.class);
    private Storage storage = null;

    private StorageManager() {

        try {
            String configFileUrl = "file:" + Tool.getApplicationPath("./WEB-INF/iportal-storage.xml");
            FileSystemXmlApplicationContext applicationContext = new FileSystemXmlApplicationContext(configFileUrl);
            // A missing bean or one of another type throws here, which is caught and logged,
            // leaving storage null.
            storage = (Storage) applicationContext.getBean("storage");
        } catch (Exception e) {
            logger.warn("", e);
        }
    }

    private static StorageManager instance = null;

    public static StorageManager getInstance() {
        if (null == instance) {
            synchronized (StorageManager.class) {
                if (null == instance) {
                    instance = new StorageManager();
                }
            }
        }
        return instance;
    }

    public Storage getStorageInstance() {
        return this.storage;
    }
}
