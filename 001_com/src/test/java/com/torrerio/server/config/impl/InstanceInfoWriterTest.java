package com.torrerio.server.config.impl;

import static org.junit.Assert.assertFalse;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ComponentSettingSet;
import com.torrerio.server.config.InstanceInfo;
import com.torrerio.server.config.InterfaceSetting;

import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * An instance element of the services configuration, written and read back.
 */
public class InstanceInfoWriterTest {

    @Test
    public void aDisabledInstanceIsReadBackDisabled() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element node = document.createElement("instance");
        document.appendChild(node);
        InstanceInfo instance = new InstanceInfo();
        instance.id = "map-world/rest";
        instance.name = "map-world/rest";
        instance.componentName = "map-world";
        instance.interfaceName = "rest";
        instance.enabled = false;

        new InstanceInfoWriter().write(node, instance);

        InstanceInfo read = new InstanceInfoReader(Collections.singletonMap("rest", new InterfaceSetting()),
                Collections.singletonMap("map-world", new ComponentSetting()),
                Collections.<String, ComponentSettingSet>emptyMap()).read(node);
        assertFalse(read.enabled);
    }
}
