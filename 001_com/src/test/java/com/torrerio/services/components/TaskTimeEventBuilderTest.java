package com.torrerio.services.components;

import static org.junit.Assert.assertTrue;

import com.torrerio.services.precache.commontypes.TaskInfo;
import com.torrerio.services.precache.commontypes.TimeCondition;
import com.torrerio.services.precache.commontypes.Week;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;

/**
 * Start and pause events built from a precache task's daily time window.
 */
public class TaskTimeEventBuilderTest {

    @Test
    public void anOvernightWindowEveryDayStartsAgainThatEvening() {
        Calendar base = Calendar.getInstance();
        base.set(2024, Calendar.JANUARY, 10, 10, 0, 0);
        TimeCondition condition = new TimeCondition();
        condition.startTime = "21:00";
        condition.stopTime = "1:00";
        condition.week = Week.values();
        TaskControl.TaskWithRuningInfo task = new TaskControl.TaskWithRuningInfo();
        task.info = new TaskInfo();
        task.info.conditions = new TimeCondition[] {condition};

        List<TimeEvent> events = new TaskTimeEventBuilder(base).build(task);

        boolean startsAt21 = false;
        for (TimeEvent event : events) {
            Calendar time = Calendar.getInstance();
            time.setTime(event.getTime());
            startsAt21 |= event instanceof TaskTimeEventBuilder.StartTaskEvent
                    && time.get(Calendar.HOUR_OF_DAY) == 21;
        }
        assertTrue(startsAt21);
    }
}
