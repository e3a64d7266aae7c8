package com.torrerio.server.commontypes;

/**
 * Names the stage at which a deploy failed, carried by DeployException and InstanceDeployInfo.
 */
public enum DeployErrorType {
    /**
     * 注册文件上传错误
     */
    FILEUPLOAD,

    /**
     * 创建 ProviderFactory错误
     */
    CREATEPROVIDER,

    /**
     * 创建 ProviderFactoryProvider错误
     */
    CREATEPROVIDERSET,

    /**
     * 创建 ComponentProvider错误
     */
    CREATECOMPONENT,

    /**
     * 创建 ComponentProviderProvider错误
     */
    CREATECOMPONENTSET,

    /**
     * 某个接口起不起来
     */
    CREATEINTERFACE,

    /**
     * 服务的实例起不起来
     */
    CREATEINSTANCE,

    /**
     * 部署任务被中断
     */
    INTERRUPTED,

    /**
     * 未知错误类型
     */
    UNKNOWN
}
