package com.torrerio.iportal.web.dao;

import com.torrerio.iportal.web.commontypes.IportalHomeConfig;

/**
 * 首页设置配置数据库操作接口
 * */
public interface HomeConfigDao {
    /**
     * 插入一个首页配置信息，同时插入相关类型的产品配置信息
     * @param homeConfig 首页配置
     * @return 是否插入成功
     * */
    public boolean insertHomeConfig(IportalHomeConfig homeConfig);

    /**
     * 根据某个首页配置中的Id修改产品状态或者轮播图的相关信息，两个动作只能二者选其一进行
     * 修改名称或者父资源目录Id。主题可能属于某个资源目录或者资源目录被删除，所以可能修改父资源目录Id
     * @param homeConfig 首页配置
     * @return 是否更新成功
     * */
    public boolean updateHomeConfig(IportalHomeConfig homeConfig);

    /**
     * 根据ID删除指定的配置项
     * @param configId 配置ID
     * @return 是否删除成功
     * */
    public boolean deleteConfig(Integer configId);

    /**
     * 根据Id查询一个配置项
     * @param homeConfigId 配置ID
     * @return 首页配置
     * */
    public IportalHomeConfig selectConfigById(Integer homeConfigId);

    /**
     * 修改某个配置项是否启用的状态
     * @param homeConfigId 配置ID
     * @param active 配置项activity状态
     * @return 是否修改成功
     * */
    public boolean updateActive(Integer homeConfigId, Boolean active);


}
