package com.torrerio.services;

/**
 * 鹰眼图的容器。鹰眼图由地图容器（MapContainer.getOverview）输出，这里不保存任何内容。
 */
public class OverviewContainer {
}
