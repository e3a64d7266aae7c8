/*
 * Tracks remote publishing of services by service ID and applies it to the shared server
 * configuration. A singleton keeps an in-memory map of per-service status (progress and an exist
 * flag) beside the provider and component settings held by the ServerConfiguration. When the map
 * has no entry, loadStatus and selectPublisherStatus rebuild a finished one from the
 * configuration. Insert checks the parameters and refuses known IDs, then prepares the data,
 * builds the settings and registers them while stepping progress; delete and coordinate-type
 * changes first refuse unknown or occupied IDs. setServerConfiguration must be called before any
 * operation that consults the configuration.
 */
package com.torrerio.iserver.service.remotepublish.util;

import com.torrerio.iportal.web.commontypes.DataItem;
import com.torrerio.iportal.web.commontypes.DataServiceParameter;
import com.torrerio.iportal.web.rest.resources.PublisherResource;
import com.torrerio.iportal.web.utils.filestorage.StorageManager;
import com.torrerio.iportal.web.utils.filestorage.interfaces.Storage;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherParameter;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherResult;
import com.torrerio.iserver.service.remotepublish.commontypes.PublisherStatus;
import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.ServerConfiguration;
import com.torrerio.services.providers.UGCDataProviderSetting;
import com.torrerio.services.providers.UGCMapProviderSetting;
import com.torrerio.services.util.ResourceManager;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;

public class PublisherManager {
    /**
     * Storage backend from the shared StorageManager; innerInsertServer hands it to prepareData
     * together with the parameter.
     */
    private Storage storage = StorageManager.getInstance().getStorageInstance();

    /**
     * Per-service status cache. An insert moves an entry's progress through 0.1, 0.32, 0.65 and
     * 1.0. Entries are removed when an insert fails, or when a delete or coordinate change
     * completes.
     */
    private ConcurrentHashMap<String, PublisherStatus> statusMap = new ConcurrentHashMap<String, PublisherStatus>();

    private String publishPathKey = "publishPath";
    private ResourceManager resourceManager = new ResourceManager(
            "com.torrerio.iportal.web.rest.resources.PublisherResource");
    private PublisherDataManager dataManager = new PublisherDataManager(this.publishPathKey);
    private BeanSettingFactory settingFactory = new BeanSettingFactory();
    /**
     * Eager singleton, so every caller of getInstance shares statusMap and the lock.
     */
    private static PublisherManager instance = new PublisherManager();
    /**
     * Guards each pair of provider/component add or remove calls, so the two settings for one
     * service change together relative to the other edits made in this class.
     */
    private Object lock = new Object();
    /**
     * Null until setServerConfiguration is called. loadStatus and the inner operations dereference
     * it, so it must be set first, as PublisherHandler.init does.
     */
    private ServerConfiguration serverConfiguration = null;

    public static PublisherManager getInstance() {
        return instance;
    }

    public void setServerConfiguration(ServerConfiguration serverConfiguration) {
        this.serverConfiguration = serverConfiguration;
    }

    // 参数合法性校验
    private String validateParameter(PublisherParameter parameter) {
        // An empty string means the parameter is valid. If dataID, fileName or serviceID is empty,
        // or dataType or serviceType is null, the localized 'parameter not full' message is
        // returned, and insertServer treats any non-empty result as failure.
        String message = "";
        if (StringUtils.isEmpty(parameter.dataID) || null == parameter.dataType || StringUtils.isEmpty(parameter.fileName) ||
                StringUtils.isEmpty(parameter.serviceID) || null == parameter.serviceType) {
            message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_PARAMETER_NOTFULL);
        }
        return message;
    }

    // 从缓存和使用中的配置中获取发布状态
    private PublisherStatus loadStatus(String serviceID) {
        // A cached entry wins, whatever its progress. Otherwise a service present in the
        // configuration with both provider and component settings gets a finished entry (exist
        // true, progress 1.0), which is cached. Null means neither the cache nor the configuration
        // knows the ID.
        if (statusMap.containsKey(serviceID)) {
            return statusMap.get(serviceID);
        }
        ProviderSetting proSetting = serverConfiguration.getProviderSetting(serviceID);
        if (null != proSetting && null != serverConfiguration.getComponentSetting(serviceID)) {
            PublisherStatus status = new PublisherStatus();
            status.exist = true;
            status.progress = 1.0;
            // insertPublisherStatus returns null if an entry was cached for this ID in the
            // meantime, so this method can return null in that case too.
            return insertPublisherStatus(serviceID, status);
        }
        return null;
    }

    /**
     * Rejects incomplete parameters, then any serviceID already cached or configured, before
     * innerInsertServer does the work. Failures carry a fresh status (exist false, progress 0.0)
     * that is not cached.
     */
    public PublisherResult insertServer(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        String message = this.validateParameter(parameter);
        if (!StringUtils.isEmpty(message)) {
            this.fillFailure(result, message);
            return result;
        }

        PublisherStatus status = this.loadStatus(parameter.serviceID);
        if (null != status) {
            message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_EXIST);
            this.fillFailure(result, message);
            return result;
        }

        // 添加到配置
        return this.innerInsertServer(parameter);
    }

    /**
     * The status placed in the result is detached from statusMap, so reporting a failure never
     * changes cached state.
     */
    private void fillFailure(PublisherResult result, String message) {
        result.isSucceed = false;
        result.message = message;
        PublisherStatus status = new PublisherStatus();
        status.exist = false;
        status.progress = 0.0;
        result.result = status;
    }

    /**
     * Only serviceID is checked here, unlike insertServer's full parameter check.
     */
    public PublisherResult deleteServer(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        if (StringUtils.isBlank(parameter.serviceID)) {
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_PARAMETER_NULL, "serviceID");
            this.fillFailure(result, message);
            return result;
        }

        PublisherStatus status = this.loadStatus(parameter.serviceID);
        if (null == status) {
            //配置不存在。主要还是要对result.message填值
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_NOEXIST);
            this.fillFailure(result, message);
            return result;
        }
        // A cached entry whose exist flag is false is reported as occupied and left untouched.
        if (!status.exist) {
            //配置被占用
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_MONOPOLIZE);
            this.fillFailure(result, message);
            return result;
        }

        return this.innerDeleteServer(parameter);
    }

    /**
     * Delegates wholesale to insertServer, so a serviceID that is already cached or configured
     * gets the same 'server exists' failure.
     */
    public PublisherResult updateServer(PublisherParameter parameter) {
        return this.insertServer(parameter);
    }

    public PublisherResult selectServer(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        if (StringUtils.isBlank(parameter.serviceID)) {
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_PARAMETER_NULL, "serviceID");
            this.fillFailure(result, message);
            return result;
        }

        PublisherStatus status = this.loadStatus(parameter.serviceID);
        if (null == status) {
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_NOEXIST);
            this.fillFailure(result, message);
            return result;
        }

        // loadStatus above has already cached an entry for this ID, so this lookup returns that
        // same entry. isSucceed only reflects whether the returned status is non-null.
        status = this.selectPublisherStatus(parameter);
        if (status != null) {
            result.isSucceed = true;
        } else {
            result.isSucceed = false;
        }
        result.result = status;
        return result;
    }

    /**
     * A successful RESTMAP or RESTDATA insert moves progress to 0.1 once the status is cached,
     * 0.32 after prepareData, 0.65 after the settings are built and 1.0 once both are registered;
     * exist is then set true. Another service type, a null data file or an exception drops the
     * cached entry instead.
     */
    public PublisherResult innerInsertServer(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        // If serviceID is already cached, insertPublisherStatus keeps the existing entry and the
        // progress updates below act on that one.
        this.insertPublisherStatus(parameter.serviceID, new PublisherStatus());
        this.setProgress(parameter.serviceID, 0.1);

        File dataFile = null;
        try {
            // 准备数据，主要完成解压和发布到指定文件夹
            dataFile = dataManager.prepareData(this.storage, parameter);
            this.setProgress(parameter.serviceID, 0.32);
            ProviderSetting proSetting = null;
            ComponentSetting cSetting = null;
            if (null != dataFile) {
                // 创建Provider和Component
                if (DataServiceParameter.DataServiceType.RESTMAP == parameter.serviceType) {
                    proSetting = this.settingFactory.newMapProviderSetting(dataFile, parameter.dataType,
                            parameter.serviceID);
                    cSetting = this.settingFactory.newMapRestComponentSetting(proSetting);
                } else if (DataServiceParameter.DataServiceType.RESTDATA == parameter.serviceType) {
                    proSetting = this.settingFactory.newDataProviderSetting(dataFile, parameter.dataType,
                            parameter.serviceID);
                    cSetting = this.settingFactory.newDataRestComponentSetting(proSetting);
                }
                this.setProgress(parameter.serviceID, 0.65);
                if (null != proSetting && null != cSetting) {
                    // 生成成功之后，添加到配置和状态信息
                    synchronized (this.lock) {
                        this.serverConfiguration.addProviderSetting(proSetting);
                        this.serverConfiguration.addComponentSetting(cSetting);
                    }
                    this.setProgress(parameter.serviceID, 1.0);
                    this.setExist(parameter.serviceID, true);
                    result.isSucceed = true;
                    // Returns the cached entry just completed, since the map already holds this
                    // serviceID.
                    result.result = this.selectPublisherStatus(parameter);
                    return result;
                }
            }
        } catch (Exception ex) {
            result.isSucceed = false;
            result.message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_INSERT_FAILED);
        }
        // Reached on exception or when no settings were produced. Removing the entry lets
        // loadStatus fall back to the configuration, so the same ID can be inserted again.
        this.deletePublisherStatus(parameter.serviceID);
        return result;
    }

    /**
     * Does nothing when serviceID has no cached entry.
     */
    private void setExist(String serviceID, boolean exist) {
        //修改exist信息
        if (this.statusMap.containsKey(serviceID)) {
            this.statusMap.get(serviceID).exist = exist;
        }
    }

    /**
     * Removes the component and then the provider under the lock. For workspace data only, it
     * deletes the files once no remaining provider uses the same workspace path. That check runs
     * after removal, so the service being deleted does not count as a user of its own workspace.
     * On success the cached status is removed and returned.
     */
    public PublisherResult innerDeleteServer(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        // Only affects a cached entry, which deleteServer ensures through loadStatus.
        this.setProgress(parameter.serviceID, 0.0);
        try {
            ProviderSetting proSetting = this.serverConfiguration.getProviderSetting(parameter.serviceID);
            if (null == this.serverConfiguration.getComponentSetting(parameter.serviceID) || null == proSetting) {
                // If either setting is missing, returns with nothing removed and the cached entry
                // left at progress 0.0.
                return result;
            }

            // 从配置中删除
            synchronized (this.lock) {
                this.serverConfiguration.removeComponentSetting(parameter.serviceID);
                this.serverConfiguration.removeProviderSetting(parameter.serviceID);
            }
            this.setProgress(parameter.serviceID, 0.6);

            // 删除相对应的文件
            if (parameter.dataType.equals(DataItem.DataItemType.WORKSPACE)) {
                // 判断工作空间是否还被其它的配置使用
                if (this.isWorkspaceUnused(this.serverConfiguration, proSetting)) {
                    this.dataManager.deleteData(parameter);
                }
            }
            this.setProgress(parameter.serviceID, 1.0);
            result.isSucceed = true;
            result.result = this.deletePublisherStatus(parameter.serviceID);
        } catch (Exception ex) {
            result.isSucceed = false;
            result.message = ex.getMessage();
        }
        return result;
    }

    /**
     * 判断具有工作空间的器是否还在使用相应的工作空间
     */
    @SuppressWarnings("all")
    private boolean isWorkspaceUnused(ServerConfiguration serverConfig, ProviderSetting proSetting) {
        // Returns true only for a UGC map or data provider with a non-empty workspace path that no
        // provider still listed in the configuration shares. Other provider types and empty paths
        // return false, so the files are kept. Example: services A and B both use path w; deleting
        // A finds B's provider with w and returns false.
        String wPath = "";
        if (proSetting.config instanceof UGCMapProviderSetting) {
            wPath = ((UGCMapProviderSetting) proSetting.config).getWorkspacePath();
        } else if (proSetting.config instanceof UGCDataProviderSetting) {
            wPath = ((UGCDataProviderSetting) proSetting.config).getWorkspacePath();
        } else {
            return false;
        }

        if (!StringUtils.isEmpty(wPath)) {
            for (ProviderSetting setting : serverConfig.listProviderSettings()) {
                if (setting.config instanceof UGCMapProviderSetting) {
                    if (wPath.equals(((UGCMapProviderSetting) setting.config).getWorkspacePath())) {
                        return false;
                    }
                } else if (setting.config instanceof UGCDataProviderSetting) {
                    if (wPath.equals(((UGCDataProviderSetting) setting.config).getWorkspacePath())) {
                        return false;
                    }
                }
            }
            return true;
        }
        return false;
    }

    /**
     * Put-if-absent: returns the stored status, or null when serviceID already has an entry, which
     * stays unchanged.
     */
    public PublisherStatus insertPublisherStatus(String serviceID, PublisherStatus status) {
        if (!this.statusMap.containsKey(serviceID)) {
            this.statusMap.put(serviceID, status);
            return status;
        }
        return null;
    }

    /**
     * Returns the removed entry, or null when none was cached.
     */
    public PublisherStatus deletePublisherStatus(String serviceID) {
        if (this.statusMap.containsKey(serviceID)) {
            return this.statusMap.remove(serviceID);
        }
        return null;
    }

    /**
     * Same fallback as loadStatus, except that the rebuilt entry is constructed from the
     * parameter.
     */
    public PublisherStatus selectPublisherStatus(PublisherParameter parameter) {
        if (this.statusMap.containsKey(parameter.serviceID)) {
            return this.statusMap.get(parameter.serviceID);
        }

        ProviderSetting proSetting = this.serverConfiguration.getProviderSetting(parameter.serviceID);
        if (null != proSetting && null != this.serverConfiguration.getComponentSetting(parameter.serviceID)) {
            PublisherStatus status = new PublisherStatus(parameter);
            status.exist = true;
            status.progress = 1.0;
            //将状态信息缓存
            return this.insertPublisherStatus(parameter.serviceID, status);
        }
        return null;
    }

    public boolean setProgress(String serviceID, double progress) {
        // 如果serviceID对应的实体存在，则保存并返回true，否则返回false
        if (this.statusMap.containsKey(serviceID)) {
            this.statusMap.get(serviceID).progress = progress;
            return true;
        }
        return false;
    }

    /**
     * Applies the same serviceID, existence and occupancy checks as deleteServer. It then removes
     * and re-adds the provider and component settings read from the configuration, the same
     * objects, inside one locked block; the parameter supplies only serviceID here. On success the
     * cached status is dropped, so the next lookup rebuilds it from the configuration.
     */
    public PublisherResult doModifyCoordType(PublisherParameter parameter) {
        PublisherResult result = new PublisherResult();
        if (StringUtils.isBlank(parameter.serviceID)) {
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_PARAMETER_NULL, "serviceID");
            this.fillFailure(result, message);
            return result;
        }

        PublisherStatus status = this.loadStatus(parameter.serviceID);
        if (null == status) {
            //配置不存在。主要还是要对result.message填值
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_NOEXIST);
            this.fillFailure(result, message);
            return result;
        }
        if (!status.exist) {
            //配置被占用
            String message = resourceManager.getMessage(PublisherResource.PUBLISHERMANAGER_SERVER_MONOPOLIZE);
            this.fillFailure(result, message);
            return result;
        }

        this.setProgress(parameter.serviceID, 0.0);
        try {
            ProviderSetting proSetting = this.serverConfiguration.getProviderSetting(parameter.serviceID);
            ComponentSetting cSetting = this.serverConfiguration.getComponentSetting(parameter.serviceID);
            if (null == cSetting || null == proSetting) {
                // Returns the result as constructed, with the cached entry left at progress 0.0.
                return result;
            }

            // 删除原有。再添加新的
            synchronized (this.lock) {
                this.serverConfiguration.removeComponentSetting(parameter.serviceID);
                this.serverConfiguration.removeProviderSetting(parameter.serviceID);

                this.serverConfiguration.addProviderSetting(proSetting);
                this.serverConfiguration.addComponentSetting(cSetting);
            }

            this.setProgress(parameter.serviceID, 1.0);
            result.isSucceed = true;
            result.result = this.deletePublisherStatus(parameter.serviceID);
        } catch (Exception ex) {
            result.isSucceed = false;
            result.message = ex.getMessage();
        }
        return result;
    }

}
