/*
 * Saves home-page configurations through HomeConfigDao and writes their JavaScript and CSS content
 * to files through HomeConfigTools, using one file pair for the published page and another for the
 * preview. publish and preview both insert or update the configuration with the active flag set,
 * then write their pair only if the save succeeded. savePreviewConfig clears the active flag with
 * a null id, activates the given id, rewrites the published files from the stored row, and only
 * then deletes the preview files.
 */
package com.torrerio.iportal.web.components.impl;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;
import com.torrerio.iportal.web.components.HomeConfigComponent;
import com.torrerio.iportal.web.dao.HomeConfigDao;
import com.torrerio.iportal.web.utils.HomeConfigTools;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("homeConfigComponent")
public class HomeConfigComponentImpl implements HomeConfigComponent {

    /**
     * These names are shared between the calls that create files and the calls that delete them,
     * so each pair is removed under the same names it was written with.
     */
    private static final String jsConfigFileName = "homeConfig.js";
    private static final String previewJsConfigFileName = "homeConfig_preview.js";
    private static final String cssConfigFileName = "homeConfig.css";
    private static final String previewCssConfigFileName = "homeConfig_preview.css";

    @Autowired
    private HomeConfigDao homeConfigDao;

    @Override
    @Transactional
    public boolean addOrUpdateConfig(IportalHomeConfig homeConfig) {
        if (homeConfig == null) {
            throw new IllegalArgumentException("IportalHomeConfig must not be null!");
        }
        IportalHomeConfig originHomeConfig = null;
        // A missing id, or an id with no stored row, leads to an insert; an existing row leads to
        // an update.
        if (homeConfig.getId() != null) {
            originHomeConfig = homeConfigDao.selectConfigById(homeConfig.getId());
        }
        boolean result = false;
        if (originHomeConfig == null) {
            result = homeConfigDao.insertHomeConfig(homeConfig);
        } else {
            result = homeConfigDao.updateHomeConfig(homeConfig);
        }

        return result;
    }

    @Override
    public boolean deleteConfig(Integer id) {
        // The id is passed straight to the DAO with no null check.
        return homeConfigDao.deleteConfig(id);
    }

    @Override
    public IportalHomeConfig getConfigById(Integer id) {

        return homeConfigDao.selectConfigById(id);
    }

    @Override
    @Transactional
    public boolean publish(IportalHomeConfig homeConfig) {
        if (homeConfig == null) {
            throw new IllegalArgumentException();
        }
        boolean result = false;
        // The flag is set before saving, so the stored row is marked active at the moment its
        // content is published.
        homeConfig.setActive(true);// 将该配置激活，
        boolean updateFlag = this.addOrUpdateConfig(homeConfig);
        if (updateFlag) {
            // 创建一个的发布配置文件
            result = HomeConfigTools.getInstance().createConfigFile(jsConfigFileName, homeConfig.getJsContent(), cssConfigFileName,
                    homeConfig.getCssContent());
        }
        return result;
    }

    @Override
    @Transactional
    public boolean preview(IportalHomeConfig homeConfig) {
        if (homeConfig == null) {
            throw new IllegalArgumentException();
        }
        boolean result = false;
        // Preview content is stored as inactive, so the published configuration keeps its active
        // state.
        homeConfig.setActive(false);
        boolean updateFlag = this.addOrUpdateConfig(homeConfig);
        if (updateFlag) {
            // 创建一个的预览配置文件
            result = HomeConfigTools.getInstance().createConfigFile(previewJsConfigFileName, homeConfig.getJsContent(),
                    previewCssConfigFileName, homeConfig.getCssContent());
        }
        return result;
    }

    @Override
    @Transactional
    public boolean savePreviewConfig(Integer id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        boolean result = false;
        boolean updateInactiveFlag = homeConfigDao.updateActive(null, false);// 先将配置置为未激活
        boolean updateActiveFlag = homeConfigDao.updateActive(id, true);// 激活指定配置
        // Both flag updates must report success. The files are then written from the stored row,
        // not from any caller object.
        if (updateInactiveFlag && updateActiveFlag) {
            IportalHomeConfig config = homeConfigDao.selectConfigById(id);
            HomeConfigTools configTools = HomeConfigTools.getInstance();
            boolean createConfigFileFlag = configTools.createConfigFile(jsConfigFileName, config.getJsContent(), cssConfigFileName,
                    config.getCssContent());
            // The preview files are deleted only after the published files were written, and the
            // method returns the outcome of that deletion.
            if (createConfigFileFlag) {
                result = configTools.deleteConfigFile(previewJsConfigFileName, previewCssConfigFileName);// 删除预览配置文件
            }
        }
        return result;
    }

    @Override
    public boolean deletePreviewConfig() {
        // Removes only the preview file pair; stored configurations are left as they are.
        HomeConfigTools configTools = HomeConfigTools.getInstance();
        boolean result = configTools.deleteConfigFile(previewJsConfigFileName, previewCssConfigFileName);// 删除预览配置文件
        return result;
    }

}
