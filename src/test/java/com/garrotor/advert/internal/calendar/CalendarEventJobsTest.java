/*
 * Checks that CalendarEvent.parseJson followed by buildIntent turns an ad's calendar JSON into an
 * ACTION_INSERT intent on the calendar provider's events URI. The first test traces each JSON
 * field to an intent extra, including the recurrence rule. The other two cover a JSON without a
 * start, which parseJson rejects with AdvertException, and a recurrence whose frequency yields no
 * rule.
 */
package com.garrotor.advert.internal.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.provider.CalendarContract;

import com.garrotor.advert.internal.AdvertException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Job 4 of the web-pages issue: an ad's calendar JSON becomes a calendar insert intent.
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventJobsTest {

    @Test
    public void weeklyEventBecomesInsertIntentWithRRule() throws Exception {
        CalendarEvent event = new CalendarEvent();
        event.parseJson("{\"description\":\"Storm watch\",\"summary\":\"Live coverage\",\"location\":\"Studio 6\","
                + "\"start\":\"2026-12-16T18:00-0500\",\"end\":\"2026-12-16T19:00-0500\",\"transparency\":\"opaque\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3]}}");

        Intent intent = event.buildIntent();

        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        // The JSON's description becomes the event TITLE and its summary becomes the DESCRIPTION.
        assertEquals("Storm watch", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Live coverage", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Studio 6", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        // 18:00 at -0500 is 23:00 UTC on 16 December 2026, which is 1797462000000 ms since the
        // epoch; the end is one hour, 3600000 ms, later.
        assertEquals(1797462000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1797465600000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Transparency "opaque" maps to AVAILABILITY_BUSY.
        assertEquals(CalendarContract.Events.AVAILABILITY_BUSY, intent.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        // Frequency weekly and interval 2 pass through unchanged, while daysInWeek 1 and 3 become
        // MO and WE.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE", intent.getStringExtra(CalendarContract.Events.RRULE));
    }

    @Test(expected = AdvertException.class)
    public void missingStartFails() throws Exception {
        new CalendarEvent().parseJson("{\"description\":\"Storm watch\"}");
    }

    @Test
    public void badRecurrenceLeavesEventWithoutRule() throws Exception {
        CalendarEvent event = new CalendarEvent();
        // A start with seconds still parses. Frequency hourly gives no RRULE extra, and with no
        // end in the JSON there is no end time extra either.
        event.parseJson("{\"description\":\"Storm watch\",\"start\":\"2026-12-16T18:00:30+0000\","
                + "\"recurrence\":{\"frequency\":\"hourly\"}}");

        Intent intent = event.buildIntent();

        assertFalse(intent.hasExtra(CalendarContract.Events.RRULE));
        assertFalse(intent.hasExtra(CalendarContract.EXTRA_EVENT_END_TIME));
    }
}
