/*
 * Exports SDF glyph files for a font and code range into a folder, sharing one run among
 * concurrent identical requests. generate registers a FutureTask under a hash of path, font, start
 * and end. The caller that registers it runs the export on its own thread while later callers wait
 * on that task. The task removes its entry when done, so the next request runs again.
 */
package com.torrerio.services.providers.util;

import com.google.common.collect.Maps;
import com.torrerio.data.processing.MapCacheBuilder;

import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import org.apache.commons.lang3.builder.HashCodeBuilder;

public class SDFFontGenerater {

    /**
     * Holds runs in progress keyed by cacheKey; an entry lives only while its export runs.
     */
    private ConcurrentMap<Integer, FutureTask<Boolean>> tasks = Maps.newConcurrentMap();

    public void generate(String path, String font, int start, int end) {
        SDFFontGeneraterCaller thread = new SDFFontGeneraterCaller(path, font, start, end);
        FutureTask<Boolean> ft = new FutureTask<Boolean>(thread);
        FutureTask<Boolean> tmp = tasks.putIfAbsent(thread.cacheKey(), ft);

        if (tmp == null) {
            tmp = ft;
            tmp.run();
        }

        try {
            // Interruption and failure are both ignored, so callers learn nothing of the outcome.
            tmp.get();
        } catch (InterruptedException | ExecutionException e) {
        }
    }

    private class SDFFontGeneraterCaller implements Callable<Boolean> {
        private String path;
        private String fontName;
        private int start;
        private int end;

        SDFFontGeneraterCaller(String path, String fontName, int start, int end) {
            this.path = path;
            this.fontName = fontName;
            this.start = start;
            this.end = end;
        }

        int cacheKey() {
            HashCodeBuilder builder = new HashCodeBuilder();
            return builder.append(this.path).append(this.fontName).append(this.start).append(this.end).build();
        }

        @Override
        public Boolean call() throws Exception {
            try {
                String filePath = path.endsWith("/") ? path : path + "/"; // 单个字体文件的保存路径
                MapCacheBuilder.exportGlyph(filePath, fontName, start, end);
            } catch (Exception e) {
                return false;
            } finally {
                // Removing in finally lets a finished or failed export be repeated by the next
                // generate call.
                tasks.remove(cacheKey());
            }

            return true;
        }
    }

    private static SDFFontGenerater instance = new SDFFontGenerater();

    public static SDFFontGenerater getInstance() {
        return instance;
    }
}
