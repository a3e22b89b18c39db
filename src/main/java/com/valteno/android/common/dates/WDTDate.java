/*
 * Wraps a GregorianCalendar so that an instant is paired with a time zone. It can be built from
 * epoch millis, timestamps, numeric strings, JSON fields, parsed strings or a parcel. Most
 * conversions go through toCalendar, which seeds a US-locale calendar in the given zone and sets
 * the instant. Durations are WDTTimeStamp values computed by millisBetween as later minus earlier,
 * which also backs untilNow and isInPast. Ordering uses epoch millis only, while equals compares
 * the whole calendar, so two dates at the same instant in different zones compare as 0 yet are not
 * equal.
 */
package com.valteno.android.common.dates;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.ReflectionUtils;
import unnamed.TimeUtils;

/**
 * Represents a date and time with a known time zone.
 * Also provides conversions to and from 1970 epoch milliseconds.
 */
public class WDTDate implements Parcelable, Serializable, Comparable<WDTDate>, Comparator<WDTDate>
{
	/**
	 * Each constant builds on the one above, so their order matters; a day is 1000 * 60 * 60 * 24
	 * = 86,400,000, which still fits in an int. WDTTimeStamp divides by these to get seconds and
	 * minutes.
	 */
	public static int millisPerSecond = 1 * 1000;
	public static int millisPerMinute = millisPerSecond * 60;
	public static int millisPerHour = millisPerMinute * 60;
	public static int millisPerDay = millisPerHour * 24;

	/**
	 * Holds both the instant and the zone. The constructors that take a calendar clone it, but
	 * getCalendar hands out this object itself, so changes made through it or through add alter
	 * this date.
	 */
	private GregorianCalendar calendar;

	/**
	 * Current instant in the device's default zone and locale.
	 */
	public WDTDate()
	{
		calendar = new GregorianCalendar();
	}

	public WDTDate(GregorianCalendar calendar)
	{
		// Cloned so later changes to the caller's calendar do not reach this date.
		this.calendar = (GregorianCalendar)calendar.clone();
	}

	public WDTDate(GregorianCalendar calendar, TimeZone timeZone)
	{
		this.calendar = (GregorianCalendar)calendar.clone();
		// setTimeZone keeps the instant and only changes how fields are read, e.g. 12:00 UTC reads
		// as 07:00 in a zone five hours behind UTC.
		this.calendar.setTimeZone(timeZone);
	}

	public WDTDate(WDTTimeStamp timeStamp, TimeZone timeZone)
	{
		this.calendar = toCalendar(new Date(timeStamp.getMillis()), timeZone);
	}

	public WDTDate(long epochTime, TimeZone timeZone)
	{
		this.calendar = toCalendar(new Date(epochTime), timeZone);
	}

	public WDTDate(String month, String day, String year, TimeZone timeZone)
	{
		// Integer.valueOf throws NumberFormatException on non-numeric text.
		int monthNum = Integer.valueOf(month);
		int dayNum = Integer.valueOf(day);
		int yearNum = Integer.valueOf(year);

		// The new calendar starts at the current moment and set replaces only year, month and day,
		// so hour, minute, second and millisecond remain those of now; month "3" becomes index 2,
		// March.
		calendar = new GregorianCalendar(timeZone, Locale.US);

		// GregorianCalendar counts month 0 based, so subtract one
		calendar.set(yearNum, monthNum-1, dayNum);
	}

	public WDTDate(Date date, TimeZone timeZone)
	{
		calendar = toCalendar(date, timeZone);
	}

	public WDTDate(WDTDate other)
	{
		this.calendar = (GregorianCalendar)other.getCalendar().clone();
	}

	public WDTDate(JsonObject jsonObj) {
		// Any one of year, month or day is enough to use the JSON; the time fields and timezone
		// are read without that check.
		boolean hasAttribute =
				jsonObj.has("year") ||
				jsonObj.has("month") ||
				jsonObj.has("day");

		if(hasAttribute) {

			final String timezone =
					JsonUtils.getString(jsonObj, "timezone");

			final int year = JsonUtils.getInt(jsonObj, "year");
			final int month = JsonUtils.getInt(jsonObj, "month");
			final int day = JsonUtils.getInt(jsonObj, "day");
			final int hour = JsonUtils.getInt(jsonObj, "hour");
			final int minute = JsonUtils.getInt(jsonObj, "minute");
			final int second = JsonUtils.getInt(jsonObj, "second");

			// A missing timezone falls back to the device default zone, not to UTC as in
			// toCalendar.
			calendar = (GregorianCalendar)GregorianCalendar.getInstance(
					timezone != null ? TimeZone.getTimeZone(timezone) : TimeZone.getDefault(),
					Locale.US
			);
			calendar.set(year, month, day, hour, minute, second);
			// getInstance starts at the current moment, so without this the millisecond of now
			// would remain.
			calendar.set(Calendar.MILLISECOND, 0);
		}
		else {
			// Don't initialize with bad data.
			calendar = new GregorianCalendar();
		}
	}

	public static WDTDate now()
	{
		return new WDTDate();
	}

	public static WDTDate epochUtc()
	{
		// Epoch 0 in UTC is 1970-01-01 00:00:00.
		return new WDTDate(0, TimeZone.getTimeZone("UTC"));
	}

	public static WDTDate fromTimeStamp(WDTTimeStamp timeStamp, TimeZone timeZone)
	{
		return new WDTDate(timeStamp, timeZone);
	}

	public static WDTDate parse(String dateString)
	{
		// A null result from TimeUtils gives null rather than an exception; the cast requires the
		// returned Calendar to be a GregorianCalendar.
		GregorianCalendar calendar = (GregorianCalendar)TimeUtils.parseHttpDate(dateString);
		return calendar != null ? new WDTDate(calendar) : null;
	}

	public static WDTDate parseUtc(String isoTimeString)
	{
		GregorianCalendar calendar = null;
		try
		{
			calendar = (GregorianCalendar)TimeUtils.parseIsoDate(isoTimeString);
		}
		catch (ParseException e)
		{
			// Unparseable input yields null
		}
		// The parsed instant is kept and shown in UTC; a ParseException or a null result gives
		// null.
		return calendar != null ? new WDTDate(calendar, TimeZone.getTimeZone("UTC")) : null;
	}
	
	private static long millisBetween(WDTDate earlier, WDTDate later)
	{
		// A null side counts as epoch 0, so a null earlier with later at 5000 ms gives 5000, and
		// earlier at 5000 with a null later gives -5000. The result is negative when earlier is
		// actually after later.
		if(earlier == null && later == null)
		{
			return 0;
		}
		else if(earlier != null && later == null)
		{
			return -earlier.toMillis(); 
		}
		else if(earlier == null && later != null)
		{
			return later.toMillis(); 
		}
		return later.toMillis() - earlier.toMillis();
	}

	private static GregorianCalendar toCalendar(Date date, TimeZone timezone)
	{
		// A null zone falls back to UTC.
		TimeZone seedZone = timezone != null ? timezone : TimeZone.getTimeZone("UTC");
		
		GregorianCalendar calendar = (GregorianCalendar)GregorianCalendar.getInstance(seedZone, Locale.US);
		calendar.setTime(date);
		return calendar;
	}

	public long toMillis()
	{
		return calendar.getTimeInMillis();
	}

	public Date toDate()
	{
		return calendar.getTime();
	}

	public GregorianCalendar getCalendar()
	{
		return calendar;
	}
	
	public TimeZone getTimeZone()
	{
		return calendar.getTimeZone();
	}

	public boolean isInPast()
	{
		// untilNow is this minus now, so a date one second ago gives -1000 and counts as past; a
		// date equal to now to the millisecond does not.
		return untilNow().getMillis() < 0;
	}
	
	public String getLongDayName()
	{
		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.US);
	}
	
	public String getShortDayName()
	{
		return calendar.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT, Locale.US);
	}
	
	public WDTTimeStamp untilNow()
	{
		// Now is passed as earlier, so future dates yield positive millis.
		long millis = millisBetween(new WDTDate(), this);
		return new WDTTimeStamp(millis);
	}

	public WDTTimeStamp toTimeStamp()
	{
		return new WDTTimeStamp(calendar.getTime().getTime());
	}
	
	public WDTTimeStamp durationSince(WDTDate earlier)
	{
		long millis = millisBetween(earlier, this);
		return new WDTTimeStamp(millis);
	}

	public boolean isAfter(WDTDate other)
	{
		// Calendar.after compares instants, so the zones play no part.
		return calendar.after(other.calendar);
	}
	
	public boolean isSameDay(WDTDate other, TimeZone timeZone)
	{
		// Clones keep the zone change below from altering either date.
		GregorianCalendar thisCalendarCopy = (GregorianCalendar)calendar.clone();
		GregorianCalendar otherCalendarCopy = (GregorianCalendar)other.calendar.clone();
		
		thisCalendarCopy.setTimeZone(timeZone);
		otherCalendarCopy.setTimeZone(timeZone);
		
		// Example: 23:30 on Jan 1 and 00:30 on Jan 2 in UTC both fall on Jan 1 in a zone five
		// hours behind UTC, so this returns true there but false for UTC.
		boolean yearValid = thisCalendarCopy.get(Calendar.YEAR) == otherCalendarCopy.get(Calendar.YEAR);
		boolean monthValid = thisCalendarCopy.get(Calendar.MONTH) == otherCalendarCopy.get(Calendar.MONTH);
		boolean dayValid = thisCalendarCopy.get(Calendar.DAY_OF_MONTH) == otherCalendarCopy.get(Calendar.DAY_OF_MONTH);
		boolean valid = yearValid && monthValid && dayValid;
		return valid;
	}

	public void add(int calendarField, int amount)
	{
		// Changes this date in place; Calendar.add carries overflow into larger fields, e.g.
		// adding 2 hours at 23:00 moves to the next day.
		calendar.add(calendarField, amount);
	}

	/**
	 * A copy of date moved by amount of a Calendar field; date itself stays unchanged.
	 */
	public static WDTDate plus(WDTDate date, int calendarField, int amount)
	{
		// Copying first leaves date untouched.
		WDTDate result = new WDTDate(date);
		result.add(calendarField, amount);
		return result;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write out the calendar fields
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int second = calendar.get(Calendar.SECOND);

		// Fields are written in this date's own zone, followed by its zone ID. The private Parcel
		// constructor reads them in this exact order, and milliseconds are not written.
		dest.writeInt(year);
		dest.writeInt(month);
		dest.writeInt(day);
		dest.writeInt(hour);
		dest.writeInt(minute);
		dest.writeInt(second);
		dest.writeString(calendar.getTimeZone().getID());
	}

	public static final Parcelable.Creator<WDTDate> CREATOR =  new Parcelable.Creator<WDTDate>()
	{
		@Override
		public WDTDate createFromParcel(Parcel source)
		{
			return new WDTDate(source);
		}

		@Override
		public WDTDate[] newArray(int size)
		{
			return new WDTDate[size];
		}
	};

	private WDTDate(Parcel source)
	{
		int year = source.readInt();
		int month = source.readInt();
		int day = source.readInt();
		int hour = source.readInt();
		int minute = source.readInt();
		int second = source.readInt();

		// The fields are read back in the zone they were written in, with a millisecond of 0.
		calendar = new GregorianCalendar(TimeZone.getTimeZone(source.readString()), Locale.US);
		calendar.set(year, month, day, hour, minute, second);
		calendar.set(Calendar.MILLISECOND, 0);
	}

	@Override
	public boolean equals(Object other)
	{
		return ReflectionUtils.isEqualOrMatches(this, other, WDTDate.class,
				new ReflectionUtils.Matcher()
				{
					@Override
					public boolean matches(Object otherWdtDate)
					{
						WDTDate other = (WDTDate)otherWdtDate;
						// Calendar.equals compares the instant and the calendar's settings,
						// including the zone, so this can be false where compareTo returns 0.
						boolean equal = calendar.equals(other.calendar);
						return equal;
					}
				}
		);
	}

	@Override
	public int hashCode()
	{
		// Calendar's hash covers the same instant, zone and settings that equals compares.
		return calendar.hashCode();
	}

	/**
	  * Comparisons are performed by {@linkplain #toMillis}.
	  *
	  * @param other Another WDTDate to compare to this WDTDate
	  * @return -1 (this WDTDate instance is earlier) or 0 (equals) or 1 (this WDTDate instance is later)
	  */
	@Override
	public int compareTo(WDTDate other) {
		return compareMillis(other);
	}

	/**
	 * Compare two WDTDate instances.
	 *
	 * @param wdtDate0 A WDTDate instance
	 * @param wdtDate1 Another WDTDate instance
	 * @return -1 (first WDTDate instance is earlier) or 0 (equals) or 1 (first WDTDate instance is later)
	 */
	@Override
	public int compare(WDTDate wdtDate0, WDTDate wdtDate1) {
		// Only the two arguments are compared; the instance this is called on plays no part.
		return compareDates(wdtDate0, wdtDate1);
	}

	public int compareMillis(WDTDate other) {
		int result = 0;
		final long timeMillis = toMillis();
		final long otherTimeMillis = other.toMillis();
		// Explicit comparisons avoid casting a long difference to int, which could overflow and
		// flip the sign.
		if(timeMillis < otherTimeMillis) {
			result = -1;
		}
		else if(timeMillis > otherTimeMillis) {
			result = 1;
		}
		return result;
	}

	public int compareDates(WDTDate date0, WDTDate date1) {
		return date0.compareMillis(date1);
	}
}
