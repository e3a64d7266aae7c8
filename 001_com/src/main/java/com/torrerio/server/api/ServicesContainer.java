/*
 * Contract for a container that holds ServiceInstance objects by instance name, serves requests
 * through service with a ServiceRequest, and tells registered Listener objects about additions,
 * removals, replacements, initialization results and enable or disable changes. addService has an
 * overload with a flag for whether the instance is opened as well, and initService opens one on
 * its own. State summarizes the health of an instance across several worker processes.
 */
package com.torrerio.server.api;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletResponse;

/**
 * 统一代理:把所有的服务put进代理.
 */
public interface ServicesContainer {
    /**
     * 服务多个工作进程状态汇总。
     */
    static enum State {
        /**
         * 服务正在初始化。
         */
        INITIALIZING,
        /**
         * 服务状态正常。
         */
        OK,
        /**
         * 服务不可用。
         */
        FAILED
    }

    /**
     * ServicesContainer 监听器，监听添加和删除实例
     */
    static interface Listener {
        /**
         * 添加实例后触发
         */
        void onAddInstance(ServiceInstance instance);

        /**
         * 删除实例后触发
         */
        void onRemoveInstance(ServiceInstance instance);

        /**
         * 更新实例
         */
        void onUpdateInstance(ServiceInstance oldInstance, ServiceInstance newInstance);

        /**
         * 实例初始化失败后触发
         */
        void onInstanceInitedFailed(ServiceInstance instance);

        /**
         * 实例初始化成功后触发
         */
        void onInstanceInited(ServiceInstance instance);

        /**
         * 实例启用
         */
        void onInstanceEnabled(String... instanceNames);

        /**
         * 实例停用
         */
        void onInstanceDisabled(String... instanceNames);
    }

    /**
     * Takes the servlet configuration the container works with; the interface fixes no call order
     * against the other methods.
     */
    void init(ServletConfig servletConfig);

    /**
     * 把一个{@link ServiceInstance} 加到集合中。
     *
     * @param instance 实例
     */
    void addService(ServiceInstance instance);

    /**
     * Looked up by the same name that removeService and contains take; the result for an unknown
     * name is left to implementations.
     */
    ServiceInstance getService(String instanceName);

    /**
     * 把一个{@link ServiceInstance} 加到集合中。
     *
     * @param instance 实例
     * @param handle 是否打开
     */
    void addService(ServiceInstance instance, boolean handle);

    /**
     * 打开一个{@link ServiceInstance}。
     *
     * @param instance 实例
     */
    void initService(ServiceInstance instance);

    /**
     * 从集合中删除一个{@link ServiceInstance}。
     *
     * @param instanceName 实例名称
     */
    ServiceInstance removeService(String instanceName);

    /**
     * 获取实例并处理请求
     */
    void service(ServiceRequest httpRequest, HttpServletResponse httpResponse) throws ServletException, IOException;

    /**
     * 获取所有{@link ServiceInstance}
     *
     * @return 实例集合
     */

    List<ServiceInstance> getAllInstances();

    /**
     * Values are typed Object, so callers must cast them to whatever the implementation stores.
     */
    Map<String, Object> getServlets();

    /**
     * 添加监听
     */
    void addListener(Listener listener);

    /**
     * 移除监听
     */
    void removeListener(Listener listener);

    /**
     * 销毁{@link ServiceInstance}
     */
    void destroyAllInstance();

    /**
     * 返回已用服务
     */
    List<String> checkEnabledUpdateAndNotify(boolean enable, String... instanceName);

    /**
     * 返回该容器是否包含指定的服务实例.
     */
    boolean contains(String instanceName);

}
