/*
 * Calls each DeviceID.DevicecID generator once and checks that its result is 15 characters long,
 * with every character taken from that generator's alphabet.
 */
package com.zaldera.speedifyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job: generate a device id, through both generators the program carries. */
public class DeviceIdTest {
    private static void assertId(String id, String alphabet) {
        assertEquals(15, id.length());
        for (char c : id.toCharArray()) {
            // The id is the failure message, so a stray character shows the whole id.
            assertTrue(id, alphabet.indexOf(c) >= 0);
        }
    }

    @Test
    public void bothGeneratorsGiveFifteenCharactersFromTheirAlphabet() {
        assertId(com.htc.htc600.htc600for4pda.DeviceID.DevicecID(), "adef123456789");
        assertId(com.services.input.DeviceID.DevicecID(), "duck");
    }
}
