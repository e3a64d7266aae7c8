package com.torrerio.server.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.InterfaceSetting;

import java.util.HashMap;

import javax.servlet.http.HttpServlet;

import org.junit.Test;

/**
 * The service beans of a server: interfaces, components and the instances built of them.
 */
public class DefaultServiceBeansManagerTest {

    /** A plain component. */
    public static class Calculator {
        public int add(int a, int b) {
            return a + b;
        }
    }

    /** A plain interface. */
    public static class Rest extends HttpServlet {
        private static final long serialVersionUID = 1L;
    }

    @Test
    public void renamingAnInterfaceRenamesItInTheComponentsThatUseIt() {
        DefaultServiceBeansManager manager = new DefaultServiceBeansManager(new ServiceBeanBuilder(),
                new DefaultGeneralComponentContainer(new HashMap<String, String>()));
        DefaultServicesContainer container = new DefaultServicesContainer();
        manager.setServicesContainer(container);
        try {
            manager.addInterfaceSetting(restInterface("rest"));
            ComponentSetting component = new ComponentSetting();
            component.name = "calc";
            component.type = Calculator.class.getName();
            component.interfaceNames = "rest";
            manager.addComponentSetting(component);
            assertTrue(container.contains("calc/rest"));

            manager.updateInterfaceSetting("rest", restInterface("restapi"));

            assertEquals("restapi", manager.memoryConfig().getComponentSetting("calc").interfaceNames);
            assertTrue(container.contains("calc/restapi"));
        } finally {
            manager.dispose();
        }
    }

    private static InterfaceSetting restInterface(String name) {
        InterfaceSetting setting = new InterfaceSetting();
        setting.name = name;
        setting.type = Rest.class.getName();
        return setting;
    }
}
