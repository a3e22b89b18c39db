package com.valteno.android.common.dates;

import java.util.Date;
import java.util.TimeZone;

import unnamed.ReflectionUtils;

public class TimeZoneAbbreviation {

	private TimeZone timeZone;
	
	/**
	 * Resolves a time zone from an abbreviation such as "EST";
	 * US abbreviations are first mapped to their "US/..." zone IDs.
	 */
	public TimeZoneAbbreviation(String timeZoneAbbreviation)
	{
		// IDs other than the mapped US abbreviations are passed through unchanged.
		// TimeZone.getTimeZone resolves IDs it does not recognise to GMT.
		timeZone = TimeZone.getTimeZone(toUsZoneId(timeZoneAbbreviation));
	}

	public TimeZone getTimeZone()
	{
		return timeZone;
	}
	
	/**
	 * Maps US standard and daylight abbreviations to zone IDs;
	 * any other value is returned unchanged.
	 */
	private static String toUsZoneId(String abbreviation)
	{
		// Standard and daylight forms map to the same zone, and the zone's rules decide the
		// offset. For example, "EDT" given in January yields the EST offset.
		if("EST".equals(abbreviation) || ("EDT".equals(abbreviation)))
		{
			abbreviation = "US/Eastern";
		}
		else if("CST".equals(abbreviation) || ("CDT".equals(abbreviation)))
		{
			abbreviation = "US/Central";
		}
		else if("MST".equals(abbreviation) || ("MDT".equals(abbreviation)))
		{
			abbreviation = "US/Mountain";
		}
		else if("PST".equals(abbreviation) || ("PDT".equals(abbreviation)))
		{
			abbreviation = "US/Pacific"; 
		}
		else if("AKST".equals(abbreviation) || ("AKDT".equals(abbreviation)))
		{
			abbreviation = "US/Alaska";
		}
		
		return abbreviation;
	}

	@Override
	public boolean equals(Object other)
	{
		return ReflectionUtils.isEqualOrMatches(this, other, TimeZoneAbbreviation.class,
				new ReflectionUtils.Matcher()
				{
					@Override
					public boolean matches(Object otherAbbrev)
					{
						TimeZoneAbbreviation other = (TimeZoneAbbreviation)otherAbbrev;
						// The comparison is taken at the current moment, and hasSameRules ignores
						// the zone ID. This lets "EST" and "America/New_York" compare equal.
						Date now = new Date();
						
						return timeZone.hasSameRules(other.timeZone) && 
								timeZone.getRawOffset() == other.timeZone.getRawOffset() &&
								timeZone.inDaylightTime(now) == other.timeZone.inDaylightTime(now);
					}
				}
		);
	}
}
