/*
 * Runs a delivery job on an edge node by uploading, one at a time, the zip files that
 * GDPTileTraverser hands out. doRun pulls a file and storeZip sends it through nodeClient with
 * retries. Each success advances the traverser, adds its tile count to the job state and saves
 * that state so a restart can resume. initTileTraverser indexes the cache directory for a fresh
 * job, while loadTileTraverser rebuilds the same index and then restores the saved progress.
 */
package com.torrerio.services.geocdn.tiledelivery.impl;

import com.torrerio.services.components.commontypes.Point2D;
import com.torrerio.services.geocdn.tiledelivery.DeliveryRegionInfo;
import com.torrerio.services.geocdn.tiledelivery.NodeJobState;
import com.torrerio.services.geocdn.tiledelivery.RunState;
import com.torrerio.services.geocdn.tiledelivery.TileTraverser;
import com.torrerio.services.geocdn.tiledelivery.TraverseMetadata;
import com.torrerio.services.geocdn.tiledelivery.TraverseProgress;
import com.torrerio.services.tilesource.GDPTileSourceInfo;
import com.torrerio.services.tilesource.MetaData;

import java.io.File;

import org.apache.commons.lang3.ArrayUtils;

/**
 * 边缘节点上的切片任务
 * 运行期间，使用nodeClient上传切片zip文件
 */
public class GDPNodeJobRunner extends DefaultNodeJobRunner {

    /**
     * 上传zip文件
     */
    protected boolean storeZip(File zipFile) {
        // EmptyFile is the traverser's marker for a block with no zip, and it counts as stored
        // without any upload.
        if (zipFile instanceof GDPTileTraverser.EmptyFile) {
            return true;
        }
        long startTime;
        // Upload is retried for as long as the job is RUNNING. Any other run state ends the loop
        // with false, so doRun returns without advancing the traverser.
        while (RunState.RUNNING.equals(jobState.runState)) {
            startTime = System.currentTimeMillis();
            try {
                nodeClient.sendFile(zipFile, true);
                jobState.message = "";
                return true;
            } catch (RuntimeException e) {
                // The failure text stays in the job state, and a sample of zero tiles over the
                // elapsed time is recorded before the next attempt.
                jobState.message = e.getMessage();
                //失败后的速度和当次耗时计算
                updateSpeed(0, System.currentTimeMillis() - startTime);
            }
        }

        return false;
    }

    /**
     * 任务运行：上传zip文件
     */
    @Override
    protected void doRun() {
        // The traverser yields File objects, and null means nothing is left to upload.
        File zipFile = (File) tileTraverser.get();
        long startTime = System.currentTimeMillis();
        while (RunState.RUNNING.equals(jobState.runState) && zipFile != null) {
            try {
                if (storeZip(zipFile)) {
                    // updateSuccess moves the traverser past the uploaded block and returns the
                    // number of tiles it covered. A new TraverseProgress built from the
                    // traverser's progress is what gets saved.
                    int completed = tileTraverser.updateSuccess(zipFile);
                    jobState.completed += completed;
                    jobState.progress = new TraverseProgress(tileTraverser.getProgress());
                    stateStore.save(jobState);
                    updateSpeed(completed, System.currentTimeMillis() - startTime);
                    // The timer restarts after each upload, so every speed sample covers one file.
                    startTime = System.currentTimeMillis();
                    zipFile = (File) tileTraverser.get();
                } else {
                    return;
                }
            } catch (RuntimeException e) {
                // An error raised after the job was already stopped is dropped. Otherwise the job
                // ends in EXCEPTED with the error text.
                if (!isStopped()) {
                    innerStop(RunState.EXCEPTED, e.getMessage());
                }
                return;
            }
        }
        //如果zipFile为null，表示遍历完成
        //如果不是主动stopped
        if (!isStopped()) {
            doCompleted();
        }
    }


    @Override
    protected TileTraverser initTileTraverser(TraverseMetadata metaData) {
        // For a fresh job, build indexes the cache directory and sets progress at the first scale.
        GDPTileTraverser tileTraverser = new GDPTileTraverser();
        tileTraverser.setMetadata(metaData);
        tileTraverser.setTileSourceInfo((GDPTileSourceInfo) getParentJob().localStorageInfo);
        tileTraverser.build();
        return tileTraverser;
    }

    @Override
    protected TileTraverser loadTileTraverser(NodeJobState jobState) {
        // The plan is rebuilt from the parent job's target metadata and this job's region, the
        // same inputs a fresh job uses.
        MetaData metaData = targetMetaData(getParentJob());
        GDPTileTraverser traverser = new GDPTileTraverser();
        traverser.setMetadata(getTraverseMetadata(metaData, getJobInfo().region));
        traverser.setTileSourceInfo((GDPTileSourceInfo) getParentJob().localStorageInfo);
        // build indexes the cache files; load then replaces its fresh progress with the saved one.
        traverser.build();
        traverser.load(jobState.progress);
        return traverser;
    }

    @Override
    protected TraverseMetadata getTraverseMetadata(MetaData metaData, DeliveryRegionInfo region) {
        TraverseMetadata traverseMetadata = new TraverseMetadata();
        //解析地域集合，转换到目标数据的坐标系
        traverseMetadata.area = DeliveryRegionResolver.resove(region, metaData.prjCoordSys);
        // Blocks of 128 by 128 tiles match the 128 that GDPTileTraverser divides tile indexes by
        // when it forms file keys.
        traverseMetadata.colPerCount = 128;
        traverseMetadata.rowPerCount = 128;
        traverseMetadata.tileWidth = metaData.tileWidth;
        traverseMetadata.tileHeight = metaData.tileHeight;
        // The arrays are cloned, so the traverser holds its own copies rather than sharing them
        // with the source metadata.
        traverseMetadata.resolutions = ArrayUtils.clone(metaData.resolutions);
        traverseMetadata.scaleDenominators = ArrayUtils.clone(metaData.scaleDenominators);
        traverseMetadata.tileOrigin = new Point2D(metaData.originalPoint);
        return traverseMetadata;
    }

}
