package com.torrerio.services.cluster;

import com.torrerio.services.cluster.api.Monitor;

/**
 * Monitor工厂类
 */
public class MonitorFactory {
    /**
     * Monitor is resolved from this bean definition on the first call to getInstance.
     */
    private static final String CONFIG_PATH = "com/torrerio/services/cluster/clusterBean.xml";
    /**
     * The field is volatile, so the double-checked lock below guarantees
     * that other threads see a fully built instance.
     */
    private static volatile Monitor instance = null;
    private static ClusterBeanFactory beanFactory = null;
    private static Object lock = new Object();

    /**
     * 获取monitor实例对象。
     * @return Monitor实例对象
     */
    public static Monitor getInstance() {
        if (null == instance) {
            synchronized (lock) {
                // 双重检查锁定
                if (null == instance) {
                    beanFactory = new ClusterBeanFactory(CONFIG_PATH);
                    instance = beanFactory.getBean(Monitor.class);
                }
            }
        }
        return instance;
    }

    /**
     * 设置具体的实例对象。
     * @param obj 具体的实例对象
     */
    public static void setInstance(Monitor obj) {
        // This replaces the instance without taking the lock, so whatever is set here is what
        // later getInstance calls return.
        instance = obj;
    }
}
