package com.torrerio.services.rest.commontypes;

import java.util.List;

/**
 * 从 META-INF/extensions/services/rest 下的扩展描述文件读出的扩展插件信息。
 */
public class ExtendPluginInfo {
    /** 扩展名称（描述文件名） */
    public String name;

    /** 所属构件接口的全限定名 */
    public String componentName;

    /** 安全校验器类名 */
    public List<String> verifierClasss;

    /** 资源配置文件名 */
    public List<String> resourcesConfigFileNames;

    /** 编码器类名 */
    public List<String> encodingClasses;

    /** 解码器类名 */
    public List<String> decoderClasses;
}
