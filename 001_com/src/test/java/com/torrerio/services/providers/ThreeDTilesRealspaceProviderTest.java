package com.torrerio.services.providers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.DataFindType;
import com.torrerio.services.components.commontypes.RealspaceDataParam;
import com.torrerio.services.components.commontypes.RealspaceDataType;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A 3D service on 3D Tiles files (a tileset.json and the tiles beside it), the provider built by
 * the server's ServiceBeanBuilder: the data is named after the tileset file, its config is that
 * file, and a tile asked for by its path beside it comes back as stored.
 */
public class ThreeDTilesRealspaceProviderTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void tilesetAndTilesComeFromTheFiles() throws Exception {
        File tiles = folder.newFolder("city");
        // The root content points at tiles/0.b3dm, the same relative path the tile is written to
        // and asked for below.
        byte[] tileset = "{\"asset\":{\"version\":\"1.0\"},\"root\":{\"content\":{\"uri\":\"tiles/0.b3dm\"}}}"
                .getBytes(StandardCharsets.UTF_8);
        byte[] tile = "b3dm tile 0".getBytes(StandardCharsets.UTF_8);
        // The data name is this file's name without its .json extension, so city.json serves as
        // "city".
        File config = new File(tiles, "city.json");
        Files.write(config.toPath(), tileset);
        // Files.write does not create missing parent directories, so the tiles folder is made
        // first.
        new File(tiles, "tiles").mkdirs();
        Files.write(new File(tiles, "tiles/0.b3dm").toPath(), tile);

        ThreeDTilesRealspaceProviderSetting setting = new ThreeDTilesRealspaceProviderSetting();
        setting.setConfigFile(config.getAbsolutePath());
        ProviderSetting providerSetting = new ProviderSetting();
        providerSetting.name = "3dtiles-city";
        providerSetting.type = ThreeDTilesRealspaceProvider.class.getName();
        providerSetting.config = setting;
        ThreeDTilesRealspaceProvider provider = (ThreeDTilesRealspaceProvider) new ServiceBeanBuilder(
                new HashMap<String, String>()).buildProvider(providerSetting, new ArrayList<Object>(), true);

        assertEquals("city", provider.getDataInfos().get(0).dataName);
        assertEquals(RealspaceDataType.THREEDTILES, provider.getDataInfos().get(0).dataType);
        assertArrayEquals(tileset, provider.getDataConfig("city"));

        RealspaceDataParam param = new RealspaceDataParam();
        param.dataName = "city";
        param.dataFindType = DataFindType.FINDBYPATH;
        param.relativePath = "tiles/0.b3dm";
        // The tile comes back byte for byte as written, with nothing added or converted.
        assertArrayEquals(tile, provider.getData(param).dataContent);
        param.relativePath = "tiles/1.b3dm";
        // A path with no file beside the tileset gives null, not an exception.
        assertNull(provider.getData(param));
    }
}
