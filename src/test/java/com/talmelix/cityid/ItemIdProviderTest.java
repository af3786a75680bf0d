/*
 * Checks that normalizeNumber keeps only digits, turning "+1 (801) 555-0100" into "18015550100",
 * and gives "" for null.
 */
package com.talmelix.cityid;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ItemIdProviderTest {

    @Test
    public void normalizeNumberKeepsDigitsOnly() {
        assertEquals("18015550100", ItemIdProvider.normalizeNumber("+1 (801) 555-0100"));
        assertEquals("", ItemIdProvider.normalizeNumber(null));
    }
}
