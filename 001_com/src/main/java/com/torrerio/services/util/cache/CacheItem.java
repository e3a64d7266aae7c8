package com.torrerio.services.util.cache;

import com.torrerio.services.components.commontypes.Rectangle2D;

/**
 * One cached image file of a map cache: its file path, the bounds it covers, the scale it was
 * drawn at and the map status hash code in its file name.
 */
public class CacheItem {
    public String filePath;

    public Rectangle2D bounds;

    public double scale;

    /**
     * A String taken from the file name, not Object.hashCode().
     */
    public String hashCode;
}
