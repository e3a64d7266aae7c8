/*
 * Defines how tile tasks are obtained, counted per scale and given state updates together with
 * worker info, and closed. Each task state carries its own numeric code.
 */
package com.torrerio.services.components.impl;

import com.torrerio.services.components.commontypes.TileTask;
import com.torrerio.services.components.commontypes.TileWorkerInfo;

public interface CloudTileTaskVisitor
{
    long getTileTotal(double scaleDenominator);
    void close();
    void updateTaskStatus(TileTask task, TaskState state,TileWorkerInfo workerInfo);
    TileTask getTileTask();
    enum TaskState
    {
        /**准备好*/
        READY(0),
        /**执行中*/
        RUNNING(1),
        /**执行完毕*/
        COMPLETED(2),
        /**放弃*/
        ABANDONED(9);

        private int value = -1;

        private TaskState(int value)
        {
            this.value = value;
        }

        /**
         * The code differs from ordinal(): ABANDONED returns 9, though its ordinal is 3.
         */
        public int value()
        {
            return this.value;
        }
    }
}
