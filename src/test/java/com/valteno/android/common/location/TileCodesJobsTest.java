/*
 * Checks that LocationCodes turns a latitude and longitude into a code that decodes back to within
 * one sixtieth of a degree. It also checks that a code cut short, or one whose leading letters
 * differ, decodes to INVALID_VALUE.
 */
package com.valteno.android.common.location;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TileCodesJobsTest {

    @Test
    public void codeRoundTripsToTheCentreOfItsCell() {
        String code = LocationCodes.encodeCoordinates(39.95, -75.16);
        assertEquals("LLG1709002397", code);
        assertEquals(39.95, LocationCodes.decodeLatitude(code), 1.0 / 60);
        assertEquals(-75.16, LocationCodes.decodeLongitude(code), 1.0 / 60);
    }

    @Test
    public void malformedCodesDecodeToTheInvalidValue() {
        assertEquals(LocationCodes.INVALID_VALUE, LocationCodes.decodeLatitude("LLG17090"), 0.0);
        assertEquals(LocationCodes.INVALID_VALUE, LocationCodes.decodeLongitude("XYZ1709002397"), 0.0);
    }
}
