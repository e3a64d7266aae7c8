package com.torrerio.services.rest.encoders;

import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;

/**
 * <p>Title: 模版可用的资源类型</p>
 * <p>Description:
 * <br/>本类即为为满足模板可用时必须实现提供的内容。
 * <br/>本类对于模板而言，当前编解码的资源，称之为Current Resource；
 * Current Resource可以是单个资源，可以是多个资源的元素集合
 * <br/>本模层实现了资源类的的当前资源管理功能：资源编解码线程均可调用本类得当前处理资源</p>
 */
public abstract class TemplateEnabledResource {

    //	  ---------------------------------------------Begin 静态方法 ---------------------------------------------

    /**
     * <p>名称：getCurrent</p>
     * <p>描述：获取本线程中间结果</p>
     *
     * @return TemplateEnabledResource 返回值
     */
    public static TemplateEnabledResource getCurrent() {
        // Returns null on a thread where setCurrent was never called, or after clearThreadLocal.
        return currentResource.get();
    }

    /**
     * <p>名称：setCurrent</p>
     * <p>描述：设置当前线程中间结果</p>
     */
    public static void setCurrent(TemplateEnabledResource resource) {
        // The value is per thread, so it must be set on the same thread that encodes the resource.
        currentResource.set(resource);
    }

    /**
     * <p>名称：clearThreadLocal</p>
     * <p>描述：清理当前线程中间结果</p>
     */
    public void clearThreadLocal() {
        // Clears the calling thread's value, whichever instance this is called on. On pooled
        // threads, a resource left uncleared would be seen by a later request on the same thread.
        currentResource.remove();
    }
	  //  ---------------------------------------------Begin 变量---------------------------------------------

    //存放当前资源
    private static ThreadLocal<TemplateEnabledResource> currentResource = new ThreadLocal<TemplateEnabledResource>();

    //	  ---------------------------------------------Begin 查询方法---------------------------------------------

    /**
     * <p>Title: 获取自定义参数Map</p>
     * <p>Description: 自定义参数放置于模板中，供模板扩展所用</p>
     */
    public abstract Map<String, Object> getCustomVariables();

    /**
     * <p>Title: 创建针对GET URL的后缀集合</p>
     * <p>Description: 1.根据不同的资源类型，以及资源对象的实际情况，确定支持的URL后缀类型；
     * 2.参照如xml、json编码格式输出，如堆栈、查询集合等功能，使用相应的format=）</p>
     */
    public abstract List<String> getSuppportedUrlPostfixForGet(ServletConfig service);

    /**
     * <p>Title: 获取支持的方法集合</p>
     * <p>Description: getSupportedMethods</p>
     *
     * @return 方法名称集合
     */
    public abstract List<String> getSupportedMethods();

}
