package com.torrerio.services.components.impl;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.torrerio.services.components.Map;
import com.torrerio.services.components.commontypes.MapParameter;
import com.torrerio.services.components.commontypes.Rectangle2D;
import com.torrerio.services.components.commontypes.TileType;
import com.torrerio.services.components.commontypes.WorkerConfig;

/**
 * How a worker's task runner takes up the job it is given.
 */
public class TileTaskRunnerBaseTest {

    @Test
    public void aJobWithoutOriginStartsAtTheTopLeftOfTheGivenMap() {
        final MapParameter parameter = new MapParameter("world");
        parameter.bounds = new Rectangle2D(-180, -90, 180, 90);
        Map map = (Map) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Map.class },
                (proxy, method, args) -> method.getName().equals("getDefaultMapParameter") ? parameter : null);
        CheckedJobBuildConfig config = new CheckedJobBuildConfig();
        config.jobId = "job1";
        config.mapName = "world";
        config.tileType = TileType.Image;
        config.map = map;
        WorkerConfig workerConfig = new WorkerConfig();
        workerConfig.outputMapThreadCount = 1;
        workerConfig.splitImageThreadCount = 1;

        TileTaskRunnerBase runner = new TileTaskRunnerBase();
        runner.init(workerConfig, config, null, map);
        runner.dispose();

        assertEquals(-180, config.originalPoint.x, 0);
        assertEquals(90, config.originalPoint.y, 0);
    }
}
