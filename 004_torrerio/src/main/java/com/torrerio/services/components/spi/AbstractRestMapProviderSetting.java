package com.torrerio.services.components.spi;

/**
 * Setting of a map provider that reads its maps from a remote REST map service
 * (AbstractRestMapProvider): whether the map images are made from the remote service's tiles.
 */
public abstract class AbstractRestMapProviderSetting extends MapProviderSetting {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to true: unless it is turned off, map images are made from the remote service's
     * tiles.
     */
    private boolean useTileImage = true;

    public boolean isUseTileImage() {
        return this.useTileImage;
    }

    public void setUseTileImage(boolean useTileImage) {
        this.useTileImage = useTileImage;
    }
}
