/*
 * Event raised by a TaskRunner for a BuildTask before it starts; any receiver can ask for the
 * start to be cancelled.
 */
package com.torrerio.services.components;

import com.torrerio.services.precache.commontypes.BuildTask;
import com.torrerio.services.util.Event;

class StartingTaskEvent extends Event<TaskRunner, BuildTask> {

    /**
     * 是否取消任务,默认不取消
     */
    private boolean cancel = false;

    /**
     * @param source
     * @param task
     * @param eventType
     */
    public StartingTaskEvent(TaskRunner source, BuildTask task, int eventType) {
        super(source, task, eventType);
    }

    /**
     * The flag starts false and can only be turned on, never cleared.
     */
    public boolean isCancel() {
        return cancel;
    }

    /**
     * 将是否取消任务设置为true
     */
    public void setCancelTrue() {
        this.cancel = true;
    }
}
