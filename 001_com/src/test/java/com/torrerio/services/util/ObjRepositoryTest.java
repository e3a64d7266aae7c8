package com.torrerio.services.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class ObjRepositoryTest {

    @Test
    public void saveOnANewTypeKeepsClearOfAnIdReservedForAnAsynchronousJob() {
        ObjRepository repository = ObjRepository.getInstance();
        String type = "asyncJobResults";
        String reserved = repository.getAsynchronizedID(type);
        String saved = repository.save(type, "first result", 0);
        assertNotEquals(reserved, saved);
        assertEquals("first result", repository.get(type, saved));
    }
}
