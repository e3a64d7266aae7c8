package com.torrerio.services.util;

/**
 * 类说明 包装 {@see ResourceManager} 对象使用自定义的模板信息
 */
public class TypedResourceManager<T extends Enum<?>> extends ResourceManager {
     /**
      * 构造资源文件管理器.
      *
      * @param clz The Class<T>, used in search corresponding template message
      */
     public TypedResourceManager(Class<T> clz) {
          super(clz);
     }

     /**
      * 根据定义的object模板, 通过占位符{n}{n+1}等格式化输出字符串<br>
      *
      * @param template 自定义的模板
      * @param param    模板参数
      * @return 模板格式化后的字符串
      */
     public String message(T template, Object... param) {
          return super.getMessage(template, param);
     }

     /**
      * 根据定义的object模板输出字符串<br>
      *
      * @param template 自定义的模板
      * @return 模板格式化后的字符串
      */
     public String message(T template) {
          return super.getMessage(template);
     }
}
