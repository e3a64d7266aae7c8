package com.torrerio.services.providers;

import com.torrerio.services.util.ResourceManager;

/**
 * Bing 地图切片体系的工具方法：地图尺寸、地面分辨率，以及瓦片坐标与 QuadKey 之间的换算。
 * QuadKey 是由 0~3 组成的字符串，每一位对应一个等级上的四分位置。
 */
final class BingMapTileSystem {

    private static ResourceManager resourceManager = new ResourceManager("resource/BingMapsMapProviderResource");

    /*
     * 地球半径
     */
    private static final double EARTH_RADIUS = 6378137;
    // 纬度上下限
    private static final double MIN_LATITUDE = -85.05112878;
    private static final double MAX_LATITUDE = 85.05112878;

    private BingMapTileSystem() {
    }

    /**
     * Clips a number to the specified minimum and maximum values.
     *
     * @param n        纬度
     * @param minValue 最小值
     * @param maxValue 最大值
     * @return 大于等于最小值同时小于等于最大值的数
     */
    private static double clamp(double n, double minValue, double maxValue) {
        return Math.min(Math.max(n, minValue), maxValue);
    }

    /**
     * Determines the map width and height (in pixels) at a specified level of detail.
     *
     * @param levelOfDetail 细节等级
     * @return The map width and height in pixels.
     */
    public static int mapSize(int levelOfDetail) {
        // Each level doubles both sides, starting from 256 pixels at level 0. For example, level 3
        // gives 2048.
        return 256 << (levelOfDetail);
    }

    /**
     * Determines the ground resolution (in meters per pixel) at a specified
     * level of detail.
     *
     * @param latitude      Latitude (in degrees) at which to measure the map resolution.
     * @param levelOfDetail Level of detail.
     */
    public static double groundResolution(double latitude, int levelOfDetail) {
        // Latitude is clamped to the square Mercator map's limits before the cosine is taken.
        latitude = clamp(latitude, MIN_LATITUDE, MAX_LATITUDE);
        // Equator circumference times cos(latitude), divided by the map width in pixels. At level
        // 0 on the equator this is about 156543 meters per pixel.
        return Math.cos(latitude * Math.PI / 180) * 2 * Math.PI * EARTH_RADIUS / mapSize(levelOfDetail);
    }

    /**
     * 根据瓦片坐标和level 计算QuadKey
     *
     * @param tileX         微软墨卡托地图垂直投影瓦片坐标X坐标
     * @param tileY         微软墨卡托地图垂直投影瓦片坐标Y坐标
     * @param levelOfDetail level 等级
     */
    public static String tileXYToQuadKey(int tileX, int tileY, int levelOfDetail) {
        StringBuilder quadKey = new StringBuilder();
        // One digit per level, most significant bit first. The X bit adds 1 and the Y bit adds 2.
        // For example, x=3, y=5 at level 3 gives "213".
        for (int i = levelOfDetail; i > 0; i--) {
            char digit = '0';
            int mask = 1 << (i - 1);
            if ((tileX & mask) != 0) {
                digit++;
            }
            if ((tileY & mask) != 0) {
                digit++;
                digit++;
            }
            quadKey.append(digit);
        }
        return quadKey.toString();
    }

    /**
     * 根据quadkey 瓦片坐标
     *
     * @return 微软墨卡托地图垂直投影瓦片坐标：X、Y，返回2个元素数组
     */
    public static int[] quadKeyToTileXY(String quadKey, int levelOfDetail) {
        // The levelOfDetail parameter is not used here. The level comes from the key's length.
        int tileX = 0;
        int tileY = 0;
        int length = quadKey.length();
        for (int i = length; i > 0; i--) {
            int mask = 1 << (i - 1);
            switch (quadKey.toCharArray()[length - i]) {
                case '0':
                    break;
                case '1':
                    tileX |= mask;
                    break;
                case '2':
                    tileY |= mask;
                    break;
                case '3':
                    tileX |= mask;
                    tileY |= mask;
                    break;
                default:
                    // Any character other than 0 to 3 is rejected.
                    throw new IllegalArgumentException(resourceManager.getMessage("BingMapTileSystem.QuadKeyToTileXY.param.quadKey.invalid"));
            }
        }
        return new int[]{tileX, tileY};
    }
}
