/*
 * Declares the message keys for portal REST errors, prompts and labels as a cal10n enum, where
 * each constant name is the key looked up in the resource bundle named by @BaseName. Keys are
 * grouped by a name prefix for the component that raises them, such as service metadata storage,
 * service registration, groups, directories, users and proxied URLs. ALLRESOURCE_ keys hold checks
 * shared by many resources. A few constants are display labels rather than errors, such as the
 * system tag names and the default layer title. Several comments show texts built from runtime
 * values like user names or ids.
 */
package com.torrerio.iportal.web.rest.resources;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

@LocaleData(value = { @Locale("zh_CN") }, defaultCharset = "UTF-8")
@BaseName("com.torrerio.iportal.web.rest.resources.IPortalResource")
public enum IPortalResource {
	/**
	 * 保存地图，用户没有地图管理权限
	 */
	IPORTALRESOURCE_VIEWERMAPOBJECT_NULL,
	/**
	 * 请先登录
	 */
	IPORTALRESOURCE_CHECKLOGINFIRST,
	/**
	 * 保存地图成功
	 */
	IPORTALRESOURCE_SAVEMAP_OK,
	
	/**
	 *  保存地图失败
	 */
	IPORTALRESOURCE_SAVEMAP_ERROR,
	/**
	 * 文件夹ID与不属于文件夹的数据不能同时存在
	 */
	IPORTALRESOURCE_DIRIDS_AND_ISNOTINDIR_EXIST_AT_SAME_TIME,
	/**
	 * "用户没有地图权限！"
	 */
	SERVICEMETADATASQL_MAP_NO_PERMISSION,
	/**
	 * "创建数据库文件失败!"
	 */
	SERVICEMETADATASQL_CREATE_DB_FILE_FAILED,
	/**
	 * "插入服务信息失败!"
	 */
	SERVICEMETADATASQL_INSERTSERVICEINFO_FAILED,
	/**
	 * "更新服务信息失败!"
	 */
	SERVICEMETADATASQL_UPDATESERVICEINFO_FAILED,
	/**
	 * "获取门户基本信息失败!"
	 */
	SERVICEMETADATASQL_GETPORTALMETADATA_FAILED,
	SERVICEMETADATASQL_COMMIT_FAILED,
	SERVICEMETADATASQL_EXISTINSTANCE_FAILED,
	SERVICEMETADATASQL_GETSERVICEROOTURL_FAILED,
	SERVICEMETADATASQL_GETSERVICELIST_FAILED,
	SERVICEMETADATASQL_INSERTSERVICEROOTURL_FAILED,
	SERVICEMETADATASQL_UPDATESERVICEROOTURL_FAILED,
	SERVICEMETADATASQL_GETIPORTALCONFIG_FAILED,
	SERVICEREGISTERTOOLS_XML2OBJ_FAILED,
	SERVICEREGISTERTOOLS_OBJ2XML_FAILED,
	SERVICEREGISTERTOOLS_DOC2SERVICEMETADATA_FAILED,
	SERVICEREGISTERTOOLS_BUILDPORTALMETADATA_FAILED,
	/**
	 * "个人首页配置文件创建失败。"
	 */
	HOMECONFIGTOOLS_CREATECONFIGFILE_IOEXCEPTION,
	/**
	 * "转换参数错误，服务端转换参数为整型 ,转换失败"
	 */
	PARAM_PARSE_INT_FAIL,

	REQUESTENTITY_NULL,
	/**
	 * "Id 对应的服务不存在！"
	 */
	SERVICE_INFO_BY_ID_NOT_EXISTS,
	/**
	 * "从其他门户收割的服务不允许重新编辑！"
	 */
	CANNOT_MODIFY_HARVERTED_SERVICE,
	/**
	 * "注册服务出错：\n" + message
	 */
	IPORTALWEBHANDLER_REGISTISERVERSERVICETOIPORTAL_EXCEPTION,
	/**
	 * "自动注册并显示内置地图失败"
	 */
	IPORTALWEBHANDLER_REGISTLOCALBUILDINMAP_EXCEPTION,
	/**
	 * "获取本地服务列表出错！"
	 */
	IPORTALWEBHANDLER_GETLOCALSERVICES_EXCEPTION,
	/**
	 * "传入的服务url为空，或者合法！"
	 */
	IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_ILLEGAL,
	/**
	 * "服务不可用！"
	 */
	IPORTALSERVICERESOURCE_REGISTER_SERVICEURL_UNAVAILABLE,
	/**
	 * "服务已经注册完毕！"
	 */
	IPORTALSERVICERESOURCE_REGISTER_SERVICE_ALREADYREGISTER,
	/**
	 * "服务地址为空或不合法！"
	 */
	IPORTALSERVICERESOURCE_UPDATEMETADATA_SERVICEURL_NOT_VALID,
	/**
	 * "根据服务地址[ " + id + "]定位服务失败！"
	 */
	IPORTALSERVICERESOURCE_UPDATEMETADATA_SERVICE_CANNOTCONNECT,
	/**
	 * "参数不可用或为空！"
	 */
	IPORTALSERVICERESOURCE_PARAM_IS_UNAVAILABLE_OR_NULL,
	/**
	 * "地图\"" + groupItem.name + "\"已经注册完毕！"
	 */
	IPORTALGROUPSRESOURCE_REGISTER_GROUP_ALREADYREGISTER,
	/**
	 * "用户\"" + user.name + "\"不是\"" + groupName + "\"的管理员！"
	 */
	IPORTALGROUPRESOURCE_USER_NOT_ADMIN,
	/**
	 * "用户\"" + user.displayName + "\"已经在组\"" + groupName + "\"里,不能重复添加！"
	 */
	IPORTALGROUPRESOURCE_USERS_IN_GROUP,
	/**"用户\"" + userinfo.displayName + "\"已经在组\""+groupName+"\"里！"
	 **/
	IPORTALGROUPRESOURCE_USERS_IN_NOT_GROUP,
	/**
	 * 用户\"" + user.displayName + "\"已经获得了组\"" + groupName + "\"的项目\"" + id + "\"的授权，不能重复授予！"
	 */
	IPORTALGROUPRESOURCE_USERS_IS_NOT_AUTHORIZED,
	/**"用户\"" + userinfo.displayName + "\"是项目\"" + id + "\"的创建用户！"
	 **/
	IPORTALGROUPRESOURCE_USERS_IS_CREATOR,
	/**"用户\"" + userinfo.displayName + "\"已在组\"" + servicegroup.name+"\"的待加入列表里！"
	 **/
	IPORTALGROUPRESOURCE_USERS_INVITE_WAITING,
	/**"邀请信息未找到！"
	 **/
	IPORTALGROUPSRESOURCE_INVITE_NOTFOUND,
	/**"邀请已经结束！"
	 **/
	IPORTALGROUPSRESOURCE_INVITE_IS_END,
	/**
	 * 参数错误，组非公开、不可用。
	 */
	IPORTALGROUPSRESOURCE_GROUP_NOTPUBLIC_OR_DISABLE,
	/**
	 * 用户\"" + userinfo.displayName + "\"已在组\"" + servicegroup.name+"\"的等待审批列表里！"
	 */
	IPORTALGROUPRESOURCE_USERS_APPLY_WAITING,
	/**
	 * 申请信息未找到！
	 */
	IPORTALGROUPSRESOURCE_APPLY_NOTFOUND,
	/**
	 *"申请已处理结束！"
	 */
	IPORTALGROUPSRESOURCE_APPLY_IS_END,
	
	/**
	 *"同级目录下已有同名目录！"
	 */
	IPORTALDIRECTORYRESOURCE_DIRNAME_IS_EXIST_IN_SAMEDIRLEVEL,
	/**
	 *"要移动的目录类型与要移动到的父目录不一致！"
	 */
	IPORTALDIRECTORYRESOURCE_MOVEDIR_DIRTYPE_IS_NOT_SAME,
	/**
	 *"资源 [" + id.resourceName + "] 已在目录里 ,不允许添加该资源,且不作任何修改。"
	 */
	IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_IN_DIR,
	/**
	 *"资源 [" + directoryRelations.resourceName + "] 不在目录里 ,不允许从目录中移除该资源,且不做任何修改。";
	 */
	IPORTALDIRECTORYRESOURCE_DIRRESOURCES_IS_NOT_IN_DIR,
	/**
	 *资源类型与目录类型不一致，不允许添加到该目录。
	 */
	IPORTALDIRECTORYRESOURCE_ADDDIR_DIRTYPE_IS_NOT_SAME,
	/**
	 *"移动目录[" + currentdicName + "]与目标目录[" + newParentdicName + "]不在同一目录下！\n"
                  + "请选择同一父目录下的目录，并移动到操作的父级目录下。"
	 */
	IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_SAME_PARENTDIR,
	/**"移动目录[" + currentdicName + "]与目标目录[" + newParentdicName + "]下已有该目录！\n"
    + "请重命名后再移动。"
	 */
    IPORTALDIRECTORYRESOURCE_TYPE_IS_NOT_SAME,
    /**
     *"目录已经存在与目标目录[" + newDicName + "]下！\n"
     *+ "请重命名后再新建或移动。"
     */
    IPORTALDIRECTORYRESOURCE_DIRS_IS_NOT_IN_PARENTDIR,
    IPORTALUSERRESOURCE_PWDQUESTION_MISMATCH,
    /**
     * 密码找回问题不存在！
     */
    IPORTALUSERRESOURCE_PASSWORDQUESTION_IS_NOTEXIST,
	/**
	 * 服务类型不合法
	 */
	SERVICEINFOANALYZER_LINKPAGE_ILLEGAL,
	/**
	 * "服务类型与注册的服务类型对应不上。"
	 */
	SERVICEINFOANALYZER_LINKPAGE_MISMATCH,
	/**
	 *"用户未登录系统！"
	 */
	ALLRESOURCE_IPORTAL_LOGIN_FIRST,
	/**
	 *"参数为空！"
	 */
	ALLRESOURCE_PARAM_IS_NULL,
	/**
	 *"用户未以系统级管理员角色登录！"
	 */
	ALLRESOURCE_ADMIN_LOGIN_FIRST,
	/**
	 *"参数为空或长度为零！"
	 */
	ALLRESOURCE_PARAM_IS_NULL_OR_ZEROLENGTH,
	/**
	 *"资源不存在！"
	 */
	ALLRESOURCE_RESOURCE_IS_NOTEXIST,
	/**
	 *"参数不合法！"
	 */
	ALLRESOURCE_PARAM_IS_ILLEGAL,
	/**
	 *"当前用户所在组不可用！"
	 */
	ALLRESOURCE_GROUP_IS_DISABLE,
	
	RWLOCKEDSTREAMSTORAGEWRAPPER_PUT_LOCKED,
	RWLOCKEDSTREAMSTORAGEWRAPPER_OUTPUT_LOCKED,
	/**
	 *"您的网盘已满，不能添加更多数据!"
	 */
    USER_CAPACITY_LIMIT_REACHED,
    /**
	 *"指定的数据类型不支持发布。"
	 */
    DATA_TYPE_NOT_SUPPORT_PUBLISH,
    /**
	 *"应用地址不可用或应用地址为空！"
	 */
    IPORTALAPPSRESOURCE_REGISTER_APPURL_UNAVAILABLE,
    /**
     * "用户已经存在！"
     */
    IPORTALUSERSRESOURCE_USER_ALREADY_EXIST,
    /**
     *"关联用户昵称已经存在！"
     */
    IPORTALUSERSRESOURCE_NICKNAME_ALREADY_EXIST,
	/**
	 *" 用户无此权限！"
	 */
    IPORTALMAPSRESOURCE_BATCHADDMAPS_PERMISSION,
    /**
	 *资源参数错误
	 */
    RESOURCE_PARAM_IS_ILLEGAL,
    /**
     * 6R版本ISERVER服务属性格式不兼容问题
     */
    DOES_NOT_SUPPORT_ISERVER_6R_SERVICE,
    /**
     * 系统服务标签名称
     */
    SYSTEM_SERVICE_TAG,
    /**
     * 系统地图标签名称
     */
    SYSTEM_MAP_TAG,
    /**
     * 默认标题
     */
    LAYER_DEFAULT_TITLE,
    
    /**
     * 系统场景标签名称
     */
    SYSTEM_SCENE_TAG,
    
    /**
     * 实际url匹配不到同一个标识符主机的url
     */
    SERVICEPROXIEDURLUTILS_GETAVAILABLEPROXIEDURL_NOVALID_IDENTIFYURL,
    
    /**
     * 服务的代理地址不为空时，代理地址应该是合法的，若不合法，则更新服务的属性时失败
     */
    SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_EXCEPTION,
    
    /**
     * 根据id去找代理主机，找不到则更新失败
     */
    SERVICEPROXIEDURLUTILS_UPDATESERVICESPROXIEDURL_FAILD
    
}
