/*
 * Wraps each FeatureInfo in a Runnable that passes it to the subscribe container's broadcast when
 * run, so callers can queue broadcasts on an executor.
 */
package com.torrerio.services.dataflow;

/**
 * 广播 Feature(content) 任务工厂
 */
public class BroadcastTaskFactory {
    private SubscribeWebSocketContainer container;

    public BroadcastTaskFactory(SubscribeWebSocketContainer subscribeWebSocketContainer) {
        this.container = subscribeWebSocketContainer;
    }

    Runnable createTask(FeatureInfo featureInfo) {
        return new BroadcastTask(featureInfo);
    }

    private class BroadcastTask implements Runnable {
        private FeatureInfo featureInfo;

        BroadcastTask(FeatureInfo featureInfo) {
            this.featureInfo = featureInfo;
        }

        @Override
        public void run() {
            // Any exception is printed and swallowed, so one failed broadcast does not surface as
            // a failed task to the executor running it.
            try {
                container.broadcast(featureInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
