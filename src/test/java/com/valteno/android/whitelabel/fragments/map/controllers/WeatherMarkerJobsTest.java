/*
 * Plain JUnit checks of WeatherMarker.isCurrent on photo reports that report() builds with a
 * position and an update time set the given number of hours before now: two hours old is current,
 * 25 hours old is not, and a report at 0,0 is never current.
 */
package com.valteno.android.whitelabel.fragments.map.controllers;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.valteno.android.common.dates.WDTDate;

import java.util.Calendar;

import org.junit.Test;

import unnamed.PhotoLocation;

public class WeatherMarkerJobsTest {

    private static PhotoLocation report(double latitude, double longitude, int hoursOld) {
        PhotoLocation report = new PhotoLocation();
        report.setPosition(latitude, longitude);
        // Subtracts hoursOld from the current time in the hour-of-day field.
        report.setUpdatedAt(WDTDate.plus(WDTDate.now(), Calendar.HOUR_OF_DAY, -hoursOld));
        return report;
    }

    @Test
    public void aReportIsCurrentWithAPositionForADay() {
        assertTrue(WeatherMarker.isCurrent(report(39.95, -75.16, 2)));
        // 25 hours is past the one-day limit.
        assertFalse(WeatherMarker.isCurrent(report(39.95, -75.16, 25)));
        // 0,0 is no position
        assertFalse(WeatherMarker.isCurrent(report(0.0, 0.0, 2)));
    }
}
