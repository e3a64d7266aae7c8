/*
 * Loads a Spring XML context from the classpath, either from a given path or a default one. For
 * each bean of type ClusterBeanInfo, it instantiates the class named by that bean's type and
 * stores the object under the bean's name. A class that cannot be found, linked or instantiated
 * leaves that name unregistered instead of throwing. getBean returns the first stored object of
 * the requested class. Because the store is a HashMap, which object wins among several matches is
 * unspecified.
 */
package com.torrerio.services.cluster;

import com.torrerio.services.components.commontypes.ClusterBeanInfo;

import java.util.HashMap;
import java.util.Map;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.util.ClassUtils;

public class ClusterBeanFactory {
    private static final String configPath = "com/torrerio/services/cluster/clusterBean.xml";

    /**
     * Keyed by Spring bean name. The values are newly created objects, not the ClusterBeanInfo
     * beans themselves.
     */
    Map<String, Object> beans = new HashMap<String, Object>();

    public ClusterBeanFactory(String configPath){
        ApplicationContext app = new ClassPathXmlApplicationContext(configPath);
        registerBeans(app);
    }

    public ClusterBeanFactory() {
        ApplicationContext app = new ClassPathXmlApplicationContext(configPath);
        registerBeans(app);
    }

    private void registerBeans(ApplicationContext app) {
        String[] names = app.getBeanNamesForType(ClusterBeanInfo.class);
        registerBeanNames(names, app);
    }

    private void registerBeanNames(String[] names,ApplicationContext app){
        if (names == null || names.length == 0) {
            return;
        }
        for (String name : names) {
            if (!beans.containsKey(name)) {
                ClusterBeanInfo bb = app.getBean(name, ClusterBeanInfo.class);
                if (bb != null) {
                    // Copies the Spring name onto the info so registerBean can key the created
                    // object by it.
                    bb.setName(name);
                    registerBean(bb, app);
                }
            }
        }
    }

    void registerBean(ClusterBeanInfo info, ApplicationContext app) {
        String type = info.getType();
        String name = info.getName();
        // A null name or an already filled name is skipped, so the first registration under a name
        // wins.
        if (name == null) {
            return;
        }
        if (beans.get(name) != null) {
            return;
        }
        Object ret = null;

        ret = createBean(name, type);
        if (ret != null) {
            beans.put(name, ret);
        }
    }



    Object createBean(String name, String type) {
        Class<?> cls = loadClass(type);
        if (cls == null) {
            return null;
        }
        Object obj = null;
        try {
            // Needs an accessible no-argument constructor. Instantiation and access failures map
            // to null, but an exception thrown inside the constructor still propagates.
            obj = cls.newInstance();
        } catch (InstantiationException e) {
            return null;
        } catch (IllegalAccessException e) {
            return null;
        }
        return obj;
    }

    private Class<?> loadClass(String type) {
        Class<?> cls = null;
        try {
            // Resolves through the thread's context class loader, so the class must be visible to
            // that loader.
            cls = ClassUtils.forName(type, Thread.currentThread().getContextClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        } catch (LinkageError e) {
            return null;
        }
        return cls;
    }


    public <T> T getBean(Class<T> clz){
        if(clz == null){
            throw new IllegalArgumentException("clz null");
        }
        for(Object o:beans.values()){
            if(clz.isInstance(o)){
                return clz.cast(o);
            }
        }
        return null;
    }
}
