/*
 * Plain mutable holder for a finished tiling task's outcome: tile counts, total bytes, white-tile
 * details, final state and covered region; unlike its sibling types it is not Serializable.
 */
package com.torrerio.services.components.commontypes;

/**
 * 切图任务运行结果
 */
public class TileTaskBuildResult {
    /**
     * 切图任务生成的空图个数
     */
    public int pureColorPicNum = 0;
    public int noFeaturesPicNum = 0;

    /**
     * 切图任务生成的总字节数
     */
    public long totalBytes;

    /**
     * 白片信息
     */
    public WhiteTileInfo[] whiteTileInfos;

    /**
     * 切图任务最终状态（正常结束、失败、被取消）
     */
    public TaskState state;

    /**
     * 用于标识该任务的范围
     */
    public TileRegion tileRegion;
}
