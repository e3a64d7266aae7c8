package com.torrerio.annotation;

/**
 * 一组Process的注册标识接口<br>
 * 用于定义一组Process的namespace，标题，描述，内部用到的类
 *
 */
public interface ProcessRegistry {

    /**
     * 获取一组Process的命名空间
     */
    String getNamespace();

    /**
     * 获取标题
     * @return
     */
    String getTitle();

    /**
     * 获取描述信息
     * @return
     */
    String getDescription();

    /**
     * 获取程序集中定义的所有类型
     * @return
     */
    Class[] getClasses();
}
