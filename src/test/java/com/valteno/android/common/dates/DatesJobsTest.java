/*
 * Exercises the date types. Covered are WDTDate parsing from HTTP and ISO text, its arithmetic and
 * comparisons, TimeZoneAbbreviation's mapping of US zone names, and WDTDateFormatter in a fixed
 * zone. The JSON form of WDTDateTypeAdapter, parcelling, and equals and hashCode of WDTDate and
 * WDTTimeStamp are checked as well.
 */
package com.valteno.android.common.dates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatesJobsTest {

    private static final TimeZone UTC = TimeZone.getTimeZone("UTC");

    @Test
    public void parsesHttpAndIsoDatesToTheSameInstant() {
        WDTDate http = WDTDate.parse("Mon, 02 Jun 2025 14:30:00 GMT");
        WDTDate iso = WDTDate.parseUtc("2025-06-02T14:30:00Z");
        // Both texts name 14:30 UTC on 2 June 2025, so the instants match and compareTo gives 0;
        // text in neither form parses to null.
        assertEquals(iso.toMillis(), http.toMillis());
        assertEquals(0, http.compareTo(iso));
        assertNull(WDTDate.parseUtc("not a date"));
    }

    @Test
    public void arithmeticAndComparison() {
        WDTDate start = WDTDate.parseUtc("2025-06-02T23:30:00Z");
        WDTDate later = new WDTDate(start);
        later.add(Calendar.HOUR_OF_DAY, 1);
        assertTrue(later.isAfter(start));
        assertEquals(WDTDate.millisPerHour, later.durationSince(start).getMillis());
        // 23:30 plus one hour is 00:30 on 3 June, so in UTC the two dates fall on different days.
        // isInPast holds as long as the clock reads later than that date.
        assertTrue(!later.isSameDay(start, UTC));
        assertTrue(start.isInPast());
    }

    @Test
    public void timeZoneAbbreviationMapsUsNamesAndPassesOthers() {
        // EST and CDT become US zone IDs; a name that is not such an abbreviation is used
        // unchanged as a zone ID.
        assertEquals("US/Eastern", new TimeZoneAbbreviation("EST").getTimeZone().getID());
        assertEquals("US/Central", new TimeZoneAbbreviation("CDT").getTimeZone().getID());
        assertEquals("Europe/Paris", new TimeZoneAbbreviation("Europe/Paris").getTimeZone().getID());
    }

    @Test
    public void formatterParsesAndFormatsInItsZone() {
        TimeZone eastern = new TimeZoneAbbreviation("EDT").getTimeZone();
        WDTDateFormatter formatter = new WDTDateFormatter("yyyy-MM-dd HH:mm:ss", eastern);
        WDTDate date = formatter.parse("2025-06-02 10:30:00");
        // EDT is four hours behind UTC in June, so 10:30 local is 14:30 UTC, and formatting gives
        // the same local text back.
        assertEquals(WDTDate.parseUtc("2025-06-02T14:30:00Z").toMillis(), date.toMillis());
        assertEquals("2025-06-02 10:30:00", formatter.format(date));
        assertNull(formatter.parse("garbage"));
    }

    @Test
    public void typeAdapterRoundTripsTheJsonForm() {
        WDTDate date = new WDTDate(WDTDate.parseUtc("2025-01-15T08:05:09Z").toDate(), TimeZone.getTimeZone("US/Pacific"));
        JsonObject json = WDTDateTypeAdapter.toJsonObject(date);
        assertEquals("US/Pacific", json.get("timezone").getAsString());
        // 08:05 UTC in January is 00:05 in US/Pacific (UTC-8), hence hour 0. Month 0 is January,
        // because Calendar counts months from 0.
        assertEquals(0, json.get("month").getAsInt());
        assertEquals(0, json.get("hour").getAsInt());
        WDTDate back = WDTDateTypeAdapter.fromJsonObject(json);
        assertEquals(date.toMillis(), back.toMillis());
    }

    @Test
    public void parcelKeepsTheDatesZoneAndInstant() {
        WDTDate tokyo = new WDTDate(1500000000000L, TimeZone.getTimeZone("Asia/Tokyo"));
        Parcel parcel = Parcel.obtain();
        tokyo.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(tokyo, WDTDate.CREATOR.createFromParcel(parcel));
    }

    @Test
    public void equalDatesAndStampsAreOneHashSetEntry() {
        WDTDate date = WDTDate.parseUtc("2025-06-02T14:30:00Z");
        // A copy and its original, and two stamps of 5000, each collapse to one set entry, which
        // needs equal hashCode as well as equals.
        assertEquals(1, new HashSet<>(Arrays.asList(date, new WDTDate(date))).size());
        assertEquals(1, new HashSet<>(Arrays.asList(WDTTimeStamp.of(5000), WDTTimeStamp.of(5000))).size());
    }
}
