package com.torrerio.server.host.webapp.startup;

import static org.junit.Assert.assertEquals;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.Test;

/**
 * The startup page's in-memory log: past the limit of non-ERROR events, all but the first ones
 * kept are dropped.
 */
public class MemoryAppenderTest {

    @Test
    public void manyEventsWithoutAPollStayTrimmedToTheLimit() {
        MemoryAppender appender = new MemoryAppender();
        Logger logger = Logger.getLogger(MemoryAppenderTest.class);
        for (int i = 0; i < 100; i++) {
            appender.doAppend(new LoggingEvent(Logger.class.getName(), logger, Level.INFO, "starting " + i, null));
        }
        assertEquals(15, appender.getList().size());
        assertEquals("starting 99", appender.getList().get(14).getRenderedMessage());
    }
}
