package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.ComponentSetting;
import com.torrerio.server.config.ProviderSetting;
import com.torrerio.server.config.impl.ServiceConfigParser;
import com.torrerio.server.impl.ServiceBeanBuilder;
import com.torrerio.services.components.commontypes.ImageOutputOption;
import com.torrerio.services.components.commontypes.MapImage;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.OutputFormat;
import com.torrerio.services.components.commontypes.Rectangle;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.ReturnType;
import com.torrerio.services.components.impl.MapImpl;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The shipped map service map-world: the ZXY tiles provider and the Map component built by the
 * server's ServiceBeanBuilder from the shipped services config, over the shipped tile directory.
 */
public class ShippedMapServiceTest {

    /**
     * Half the width of the Web Mercator world in metres. At level 1 each axis splits at 0 into
     * two tiles of this size.
     */
    private static final double HALF_WORLD = 20037508.342789244;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void shippedMapServiceDrawsMapImagesFromTheSampleTiles() throws Exception {
        // The shipped config names the sample directory from the repository root; tests run in the module.
        String shipped = new String(Files.readAllBytes(new File("src/main/webapp/WEB-INF/iserver-services.xml").toPath()), StandardCharsets.UTF_8);
        // The edited copy goes to a temporary file, so the shipped config is left as it is.
        File config = folder.newFile("iserver-services.xml");
        // If the shipped config stops naming the sample directory by this exact string, the
        // replace changes nothing and the provider gets the repository-root path.
        Files.write(config.toPath(), shipped.replace("001_com/src/main/webapp/WEB-INF/data/zxytiles",
                new File("src/main/webapp/WEB-INF/data/zxytiles").getAbsolutePath()).getBytes(StandardCharsets.UTF_8));
        ServiceConfigParser parser = new ServiceConfigParser(config);
        parser.parse();
        ServiceBeanBuilder builder = new ServiceBeanBuilder(new HashMap<String, String>());
        ProviderSetting providerSetting = null;
        // The last provider named zxy-world wins. If there is none, providerSetting stays null.
        for (ProviderSetting setting : parser.getProviderSettings()) {
            if ("zxy-world".equals(setting.name)) {
                providerSetting = setting;
            }
        }
        Object provider = builder.buildProvider(providerSetting, new ArrayList<Object>(), true);
        ComponentSetting componentSetting = null;
        for (ComponentSetting setting : parser.getComponentSettings()) {
            if ("map-world".equals(setting.name)) {
                componentSetting = setting;
            }
        }
        // The map component is built over the one provider built above, so its only map is the one
        // the tiles give.
        MapImpl map = (MapImpl) builder.buildComponent(componentSetting, Collections.singletonList(provider), null);

        assertEquals(Collections.singletonList("world"), map.getMapNames());
        MapParameter parameter = map.getDefaultMapParameter("world");
        // Level 1, the south-east quarter of the world: tile 1/1/1.
        parameter.viewBounds = new Rectangle2D(0, -HALF_WORLD, HALF_WORLD, 0);
        parameter.center = parameter.viewBounds.center();
        // Index 1 is the scale of level 1, the level of the tile named above.
        parameter.scale = parameter.visibleScales[1];
        parameter.viewer = new Rectangle(0, 0, 256, 256);
        parameter.returnType = ReturnType.BINARY;
        MapImage image = map.getMapImage(parameter, new ImageOutputOption(OutputFormat.PNG));
        BufferedImage read = ImageIO.read(new ByteArrayInputStream(image.imageData));
        // Reads the centre pixel of the 256 x 256 image, well inside the one tile, and drops the
        // alpha byte before comparing.
        assertEquals(0xCCCC33, read.getRGB(128, 128) & 0xFFFFFF);
    }
}
