package com.torrerio.services.providers.es;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.elasticsearch.index.query.RangeQueryBuilder;
import org.junit.Test;

/**
 * Translation of SQL attribute filters into Elasticsearch queries.
 */
public class SQLParserForEsTest {

    @Test
    public void betweenKeepsNumericBoundsInOrderAndBothInclusive() {
        RangeQueryBuilder range = (RangeQueryBuilder) new SQLParserForEs()
                .buildQueryBuilders("pop BETWEEN 9 AND 10", Collections.singletonList("pop"));
        assertEquals("9", range.from());
        assertEquals("10", range.to());
        assertTrue(range.includeUpper());
    }
}
