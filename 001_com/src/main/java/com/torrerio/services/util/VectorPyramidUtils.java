package com.torrerio.services.util;

import java.util.regex.Pattern;

/**
 * 矢量金字塔数据集的工具：金字塔数据集名为 "<数据集名>_pyramid_L<级别>"（见 HBaseMapProvider）。
 */
public final class VectorPyramidUtils {
    /**
     * Matches "roads_pyramid_L3" but not "_pyramid_L3" (empty name) or "roads_pyramid_L" (no
     * level).
     */
    private static final Pattern PYRAMID_DATASET_NAME = Pattern.compile(".+_pyramid_L\\d+");

    private VectorPyramidUtils() {
    }

    public static boolean isPyramidDataset(String datasetName) {
        return datasetName != null && PYRAMID_DATASET_NAME.matcher(datasetName).matches();
    }
}
