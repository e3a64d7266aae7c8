package com.torrerio.server.commontypes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.torrerio.server.config.Named;

import org.junit.Test;

public class NamedCollectionTest {

    private static Named named(String name) {
        Named bean = new Named();
        bean.name = name;
        return bean;
    }

    @Test
    public void removingNamesOneOfWhichIsAbsentReturnsThePresentOnes() {
        NamedCollection<Named> collection = new NamedCollection<Named>().add(named("a")).add(named("b"));

        NamedCollection<Named> removed = collection.remove(new String[] { "a", "missing", "b" });

        assertEquals(2, removed.toList().size());
        assertEquals("a", removed.get("a").name);
        assertArrayEquals(new String[0], collection.names());
    }
}
