/*
 * Runs tile tasks with a state listener that also counts pure-colour tiles and tiles without
 * features on top of the base success handling. Both counters are atomic, so concurrent success
 * notices can increment them. They grow until the task completes or fails, when they are zeroed
 * after the base handler has run. resetPicNums copies the current counts into a build result.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.TaskExecutingState;
import com.torrerio.services.components.commontypes.TileColorType;
import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileTaskBuildResult;
import com.torrerio.services.components.commontypes.WhiteTileInfo;

import java.util.concurrent.atomic.AtomicInteger;

public class DefaultTileTaskRunner extends TileTaskRunnerBase {
    /**
     * Shared by the inner listener and reset to zero after every completed or failed task.
     */
    private AtomicInteger pureColorPicCount = new AtomicInteger(0);
    private AtomicInteger noFeaturesPicCount = new AtomicInteger(0);

    public DefaultTileTaskRunner() {
        this.setTaskStateListener(new DefaultTaskStateListener());
    }

    class DefaultTaskStateListener extends TaskStateListener {

        DefaultTaskStateListener() {

        }

        @Override
        public void notifySucess(double scaleDenominator, long xIndex, long yIndex, int imageSize,
                                 TileColorType tileColorType) {
            super.notifySucess(scaleDenominator, xIndex, yIndex, imageSize, tileColorType);
            // Any other colour type is passed to the base handler but not counted here.
            if (tileColorType == TileColorType.NOFEATURESPIC) {
                noFeaturesPicCount.incrementAndGet();
            } else if (tileColorType == TileColorType.PURECOLORPIC) {
                pureColorPicCount.incrementAndGet();
            }
        }

        @Override
        void resetPicNums(TileTaskBuildResult taskBuildResult) {
            // Copies the counters without resetting them; only a completion or failure notice
            // clears them.
            taskBuildResult.noFeaturesPicNum=noFeaturesPicCount.get();
            taskBuildResult.pureColorPicNum=pureColorPicCount.get();
        }

        @Override
        public void notifyTaskCompleted(TileTask task, WhiteTileInfo[] whiteTiles, TaskExecutingState executingState) {
            super.notifyTaskCompleted(task, whiteTiles, executingState);
            // Zeroed after the base handler so it runs with the counts intact and the next task
            // starts from zero.
            noFeaturesPicCount.set(0);
            pureColorPicCount.set(0);
        }

        @Override
        public void notifyTaskFailed(TileTask task, TaskExecutingState executingState) {
            super.notifyTaskFailed(task, executingState);
            noFeaturesPicCount.set(0);
            pureColorPicCount.set(0);
        }
    }
}
