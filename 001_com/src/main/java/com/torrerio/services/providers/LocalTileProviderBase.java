/*
 * Base class for local tile map providers. It adds a license gate, a localized resource bundle and
 * generateBigImage, which fetches each tile through the abstract getTileImage and passes it to a
 * TileImageDrawer. Subclasses supply getTileImage and the tile store names used for the default
 * scales.
 */
package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;
import com.torrerio.services.components.spi.MapProviderSetting;
import com.torrerio.services.components.spi.TiledMapProviderBase;
import com.torrerio.services.util.ProductTypeUtil;
import com.torrerio.services.util.StartMode;
import com.torrerio.services.util.Tool;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class LocalTileProviderBase extends TiledMapProviderBase {

    public LocalTileProviderBase(){
        
    }
    
    public LocalTileProviderBase(MapProviderSetting setting){
        super(setting);
    }
	/**
	 * Throws only in the SOLE_EXTEND_MODULE start mode, and every other start mode passes.
	 */
	public final void checkLicense() {
        if (StartMode.SOLE_EXTEND_MODULE.equals(Tool.startMode)) {
            throw new IllegalArgumentException("The License of "
                    + ProductTypeUtil.getProductType().name()
                    + " is not found. Please makde sure the license is correctly configured");
        }
    }
	
    protected ResourceManager localTileResource = new ResourceManager("resource/LocalTilesProvider");
	
	/**
	 * Tiles are drawn in array order, and drawing stops at the first tile that comes back null,
	 * which returns false. Tiles before that one have already been drawn. An empty array returns
	 * true.
	 */
	protected AtomicBoolean generateBigImage(TileImageDrawer tileImageDrawer,
            TileImageParameter[] tileImageParas) {
        AtomicBoolean canNextDraw = new AtomicBoolean(true);
        for (TileImageParameter tileImagePara : tileImageParas) {
            byte[] tileImage = getTileImage(tileImagePara);
            if (tileImage == null) {
                canNextDraw.compareAndSet(true, false);
                break;
            }
            tileImageDrawer.draw(tileImagePara, tileImage);
        }
        return canNextDraw;
    }
	
	/**
	 * Scales shared by all maps of the tile store: by default those of its first map, null
	 * without maps.
	 */
	public double[] getSupportScales() {
		List<String> names = getNames();
		// Which map counts as first depends on the order getNames returns.
		return names == null || names.isEmpty() ? null : getSupportScales(names.get(0));
	}

	protected abstract byte[] getTileImage(TileImageParameter tilePara);
}
