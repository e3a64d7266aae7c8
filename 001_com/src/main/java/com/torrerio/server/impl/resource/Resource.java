/*
 * Message keys for localized server log and error text, read through the cal10n library. Each
 * constant names an entry in a resource bundle. The annotations below tell cal10n where the bundle
 * files are and which locales exist. Placeholders such as {0} and {1} in the notes beside the
 * constants are filled in by position from the arguments passed when a message is formatted.
 */
package com.torrerio.server.impl.resource;

import ch.qos.cal10n.BaseName;
import ch.qos.cal10n.Locale;
import ch.qos.cal10n.LocaleData;

/**
 * Bundle files are found under this base name plus the locale suffix. For the single declared
 * locale, zh_CN, that gives the ServiceBeanBuilder base name followed by _zh_CN, and those files
 * are read as UTF-8.
 */
@BaseName("com.torrerio.server.impl.ServiceBeanBuilder")
@LocaleData(defaultCharset = "UTF-8", value = { @Locale("zh_CN") })
public enum Resource {
	// 参数不合法，{0} 参数名;{1} 合法范围或值
	IllegalArgument,

	// 地址格式错误，{0}地址项名称，{1}地址项值
	IllegalUrlFormat,

	// 配置不可用
	InvalidConfigException,

	// 组件创建，{0}组件名称,{1}组件实例相关信息
	ComponentCreated,

	// 组件创建失败，{0}组件名称,{1}组件实例相关信息
	ComponentCreatedFailed,

	// 组件构件映射，服务组件的构建映射为空 ，{0}组件名称
	ComponentContextNoProvider,

	// 组件构件映射值不可用，服务组件的构建映射值不可用 ，{0}组件名称
	ComponentContextNoMatchedProvider,

	// 组件构件映射值存在未匹配，服务组件的构建映射值存在未匹配，从组件未找到构建映射为属性名，{0}组件名称，{1}未匹配从组件
	ComponentContextContainsInvalidProvider,

	// 组件构件映射不可用，{0}组件名称，{1}组件索引位置，{2}错误信息
	ComponentContextValidateFailed,

	// 构件创建，{0}构件名称，{1}构件实例相关信息
	ProviderCreated,

	// 构件创建失败，{0}构件名称，{1}构件实例相关信息
	ProviderCreateFailed,

	// 创建接口失败，{0}接口名称
	InterfaceCreateFailed,

	// 接口类不存在，{0}接口类名
	InterfaceClassNotFound,

	// 接口处理异常
	InterfaceProvcessException,

	// 接口组测异常，{0}接口名称
	InterfaceAssembleException,

	// 接口组件映射为空，{0}接口名称
	InterfaceContextNoComponent,

	// 接口组件映射值不可用，服务接口的组件映射值不可用，{0}接口名称
	InterfaceContextNoMatchedComponent,

	// 接口组件映射值存在未匹配，服务接口的组件映射值存在未匹配，从组件未找到构建映射为属性名，{0}接口名称，{1}未匹配从组件
	InterfaceContextContainsInvalidComponent,

	// 接口组件映射不可用，{0}接口名称，{1}组件索引位置，{2}错误信息
	InterfaceContextValidateFailed,

	// 接口不支持同时创建多个组件，{0}接口名称，{1}组件集名称，{2}组件名称
	InterfaceUnsupportMultipleComponent,

	// 初始化配置servlet异常，{0}信息描述
	ServletInitException,

	// 构件'{0}'无法获取
	ProviderNotExist,

	// 组件'{0}'无法获取
	ComponentNotExist,

	// 组件集中不存在组件'{0}'
	ComponentInSetNotExist,

	// 组件集中的组件集'{0}'未启用
	ComponentInSetNotEnabled,

	// 实例创建，{0}实例名称，{1}实例相关信息
	InstanceCreated,

	// 实例组装验证不通过，{0}实例名称，{1}实例相关信息
	InstanceAssembleValidatorFailed,

	// 绑定非法的license，组件未正确发布
	ComponentInvalidLicense,

	// 实例名称中包含中文字符{0}
	InstanceNameIncludeChinese,

	// 非法的XML内容，{0}XML标签名，{1}异常信息
	InvalidXMLContent,

	// 删除服务方式配置方法错误
	MethodReplaceableSetting_InvalidGetterMethod,

	// 组件类无法找到
	ComponentClassNotFound,

	// 关闭{0}失败
	Stream_Close_Failed,

	// 获取集群构件异常，{0}构件配置描述
	DefaultComponentContext_GetClusterProviders_Exception,

	// 服务实例的名称:{0}非法，请检查实例配置文件
	ServiceInstance_InvalidInstanceName,

	// ServiceInstance {0} released
	ServiceInstance_dispose,

	// 判断是否重建时，之前的构件为null
	ServiceBeansManager_updatingGlobalProperties_OnlyProviderToBeRebuilt,

	// 判断是否重建时，之前的组件为null
	ServiceBeansManager_updatingGlobalProperties_OnlyComponentToBeRebuilt,

	// 释放构件{0}，配置更新
	ServiceBeansManager_disposeProvider,

	// 服务关闭时关闭配置请求log4j，请停止日志线程池
	ServerImpl_stop,

	// 只有其他全局配置文件发生变更，若重建，不需要重建之前的和之后的构件和组件都为null
	ServiceBeansManager_updatingGlobalProperties_NoBeanToBeRebuilt,

	// 构件和构件同时重建
	ServiceBeansManager_updatingGlobalProperties_ProviderAndComponentToBeRebuilt,

	// 释放组件{0}，配置更新
	ServiceBeansManager_disposeComponent,

	// 数据源连通性定时检测被撤销{1}
	AbsentCheckDatasourceConnectionInterval,

	ServiceBeanBuilder_filterProvider_notSupportProviderForIExpress,

	// 临时对象存储库{0}加载失败
	LoadRepository_Failed,

	WorkspaceSavedAsFailed,

	// 教育版许可管理初始化失败，{0}原因
	EduLicenseManager_InitFailed,

	// 教育版许可中心地址为空
	EduLicenseManager_ServerUrlNull,

	// 教育版许可中心只支持 https
	EduLicenseManager_SupportHttpsOnly,

	// 开始检查教育版许可
	EduLicenseManager_StartCheckEduLic,

	// 教育版许可检查结束
	EduLicenseManager_FinishCheckEduLic,

	// 教育版许可检查失败，{0}原因
	EduLicenseManager_CheckEduLicFailedAndReasonIs,

	// 连接教育版许可中心失败
	EduLicenseManager_ConnectToEduLicCenterFailed,

	// 申请教育版许可失败，{0}原因
	EduLicenseManager_RequestEduLicFailedAndReason,

	// 申请教育版许可，{0}许可中心地址
	EduLicenseManager_RequestEduLicAndUrlIs,
}
