package com.torrerio.services.rest.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * 
 * PlotRestResourceProperties
 * 
 */
@BaseName("resource.PlotRestResource")
@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
public enum PlotRestResource {
    /**
     * 标绘集对象创建失败
     */
    PLOTRESOURCE_CONSTRUCTOR_PLOTCOMPONENT_NULL,
    /**
     * 将请求实体转换为SMLFile对象失败
     */
    SMLFILERESOURCE_GETENTITY_ENTITYTOOBJ_FAIL,
    /**
     * 创建SML文件失败
     */
    SMLFILERESOURCE_CREATECHILD_SAVESMLFILE_FAIL,
    /**
     * SMLFile对象为空
     */
    SMLFILERESOURCE_CHECKENTITY_OBJECT_NULL,
    /**
     * 删除SML文件、zip文件以及配置文件失败
     */
    SMLFILERESOURCE_DELETE_DELETESMLFILE_FAIL,
    /**
     * 不支持的请求内容类型
     */
    GETURLPARAMOBJECT_MEDIATYPE_NOTSUPPORT,
}
