package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.impl.DefaultComponentContext;
import com.torrerio.services.components.AddressMatchConfig;
import com.torrerio.services.components.AddressMatchResult;
import com.torrerio.services.components.commontypes.Layer;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.RectifyType;
import com.torrerio.services.components.commontypes.UGCThemeLayer;
import com.torrerio.services.components.commontypes.WMSLayer;
import com.torrerio.services.components.spi.MapProvider;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AddressMatchImplTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void matchesAddressesOfTheDataFileAndDrawsEachThroughTheMapProviderOfItsContext() throws Exception {
        File data = folder.newFile("capitals.txt");
        Files.write(data.toPath(), "name;x;y\nBeijing;116.38;39.9\nNanjing;118.8;32.06\nLhasa;91.1;29.65\n".getBytes(StandardCharsets.UTF_8));
        AddressMatchConfig config = new AddressMatchConfig();
        config.addressMatchDataPath = data.getAbsolutePath();
        config.mapName = "China";
        ComponentSetting setting = new ComponentSetting();
        setting.config = config;

        List<MapParameter> drawn = new ArrayList<>();
        MapProvider provider = (MapProvider) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {MapProvider.class},
                (proxy, method, args) -> {
                    switch (method.getName()) {
                    case "getDefaultMapParameter":
                        MapParameter parameter = new MapParameter();
                        parameter.name = (String) args[0];
                        parameter.layers = new ArrayList<>(Collections.<Layer>singletonList(new WMSLayer()));
                        return parameter;
                    case "getMapImage":
                        MapParameter asked = (MapParameter) args[0];
                        drawn.add(asked);
                        MapImage image = new MapImage();
                        image.imageUrl = "http://127.0.0.1/maps/" + asked.name + "/" + asked.center.x + "," + asked.center.y;
                        return image;
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    case "equals":
                        return proxy == args[0];
                    default:
                        return null;
                    }
                });
        AddressMatchImpl component = new AddressMatchImpl();
        component.setComponentContext(new DefaultComponentContext(setting, Collections.<Object>singletonList(provider), new HashMap<>()));

        AddressMatchResult[] results = component.match("jing");

        assertEquals(2, results.length);
        assertEquals("Beijing", results[0].matchedAddress);
        assertEquals(116.38, results[0].location.x, 0);
        assertEquals(39.9, results[0].location.y, 0);
        assertEquals("http://127.0.0.1/maps/China/118.8,32.06", results[1].imageUrl);
        MapParameter first = drawn.get(0);
        assertEquals(RectifyType.BYCENTERANDMAPSCALE, first.rectifyType);
        UGCThemeLayer label = (UGCThemeLayer) first.layers.get(0).subLayers.get(0);
        assertEquals("AdminName = 'Beijing'", label.displayFilter);
        assertEquals(0, component.match("Paris").length);
    }

    @Test
    public void blankLineOfTheDataFileIsSkippedWhenTheEmptyKeywordMatchesIt() throws Exception {
        File data = folder.newFile("blank.txt");
        Files.write(data.toPath(), "name;x;y\n\n".getBytes(StandardCharsets.UTF_8));
        AddressMatchConfig config = new AddressMatchConfig();
        config.addressMatchDataPath = data.getAbsolutePath();
        ComponentSetting setting = new ComponentSetting();
        setting.config = config;
        AddressMatchImpl component = new AddressMatchImpl();
        component.setComponentContext(new DefaultComponentContext(setting, Collections.emptyList(), new HashMap<>()));

        assertEquals(0, component.match("").length);
    }
}
