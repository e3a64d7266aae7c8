package com.torrerio.services.providers;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class QueryHelperTest {

    /** The ID limit applies to the whole attribute filter, not only to its last OR term. */
    @Test
    public void idsLimitEveryTermOfAnOrFilter() {
        assertEquals("(NAME = 'a' or NAME = 'b') and smid in (1,2)",
                QueryHelper.getIDsValues(new int[] {1, 2}, "NAME = 'a' or NAME = 'b'"));
    }
}
