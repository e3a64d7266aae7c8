package com.torrerio.services.components.impl;

import static org.junit.Assert.assertTrue;

import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.junit.Test;

/**
 * How the executor's control task stops its workers.
 */
public class ContinuousSubmitExecutorTest {

    @Test
    public void cancellingTheWorkersStopsThoseAfterOneThatHasFinished() {
        FutureTask<Void> finished = new FutureTask<Void>(() -> null);
        finished.run();
        FutureTask<Void> running = new FutureTask<Void>(() -> null);

        new ContinuousSubmitExecutor.Futures(new Future<?>[] { finished, running }).cancel(true);

        assertTrue(running.isCancelled());
    }
}
