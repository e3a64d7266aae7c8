package com.torrerio.services.components.commontypes;

import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

/**
 * Equality of the tile job states when a field is set on one side only.
 */
public class StateEqualsTest {

    @Test
    public void aBuildingScaleWithoutNextIndexDiffersFromOneWithIt() {
        BuildingScaleInfo withIndex = new BuildingScaleInfo();
        withIndex.nextIndex = new TileIndex(1, 2);

        assertNotEquals(new BuildingScaleInfo(), withIndex);
        assertNotEquals(withIndex, new BuildingScaleInfo());
    }

    @Test
    public void aJobStateWithoutLastTaskStateDiffersFromOneWithIt() {
        JobExecutingState without = new JobExecutingState();
        without.jobId = "job1";
        JobExecutingState with = new JobExecutingState(without);
        with.lastTaskState = new TaskExecutingState();

        assertNotEquals(without, with);
        assertNotEquals(with, without);
    }

    @Test
    public void aWorkerStateWithoutConnectionStateDiffersFromOneWithIt() {
        TileWorkerState without = new TileWorkerState();
        TileWorkerState with = new TileWorkerState();
        with.connectionState = ConnectionState.CONNECTED;

        assertNotEquals(without, with);
        assertNotEquals(with, without);
    }
}
