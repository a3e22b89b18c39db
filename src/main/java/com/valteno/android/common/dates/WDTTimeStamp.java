package com.valteno.android.common.dates;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.Comparator;

import unnamed.ReflectionUtils;

/**
 * Holds a millisecond count, used both as an instant since 1970 and as a duration between two
 * dates.
 */
public class WDTTimeStamp implements Parcelable, Serializable, Comparable<WDTTimeStamp>, Comparator<WDTTimeStamp>
{
	private long millis;

	public static WDTTimeStamp of(long millis)
	{
		return new WDTTimeStamp(millis);
	}
	
	public WDTTimeStamp()
	{
		// The no-argument form captures the current wall-clock time.
		millis = System.currentTimeMillis();
	}
	
	public WDTTimeStamp(long millis)
	{
		this.millis = millis;
	}
	
	public long getMillis()
	{
		return millis;
	}

	public long toSeconds()
	{
		// Integer division truncates toward zero. For example, 1,999 ms gives 1 second and -1,500
		// ms gives -1.
		return millis / WDTDate.millisPerSecond;
	}
	
	public long toMinutes()
	{
		// For example, 59,999 ms gives 0 minutes.
		return millis / WDTDate.millisPerMinute;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// millis is the only state written; WDTTimeStamp(Parcel) reads it back.
		dest.writeLong(millis);
	}

	public static final Parcelable.Creator<WDTTimeStamp> CREATOR = new Parcelable.Creator<WDTTimeStamp>()
	{
		@Override
		public WDTTimeStamp createFromParcel(Parcel source)
		{
			return new WDTTimeStamp(source);
		}

		@Override
		public WDTTimeStamp[] newArray(int size)
		{
			return new WDTTimeStamp[size];
		}
	};

	private WDTTimeStamp(Parcel source)
	{
		millis = source.readLong();
	}
	
	@Override
	public boolean equals(Object other)
	{
		return ReflectionUtils.isEqualOrMatches(this, other, WDTTimeStamp.class,
				new ReflectionUtils.Matcher()
				{
					@Override
					public boolean matches(Object otherWdtTimeStamp)
					{
						WDTTimeStamp other = (WDTTimeStamp)otherWdtTimeStamp;
						// Equality is consistent with compareTo, since both use millis alone.
						return millis == other.millis;
					}
				}
		);
	}

	@Override
	public int hashCode()
	{
		return (int)(millis ^ (millis >>> 32));
	}

	/**
	  * Comparisons are performed by {@link #getMillis()}.
	  *
	  * @param other Another WDTTimeStamp to compare to this WDTTimeStamp
	  * @return -1 (this WDTTimeStamp instance is earlier) or 0 (equals) or 1 (this WDTTimeStamp instance is later)
	  */
	@Override
	public int compareTo(WDTTimeStamp other) {
		return compareMillis(other);
	}

	/**
	 * Compare two WDTTimeStamp instances.
	 *
	 * @param time0 A WDTTimeStamp instance
	 * @param time1 Another WDTTimeStamp instance
	 * @return -1 (first WDTTimeStamp instance is earlier) or 0 (equals) or 1 (first WDTTimeStamp instance is later)
	 */
	@Override
	public int compare(WDTTimeStamp time0, WDTTimeStamp time1) {
		return compareStamps(time0, time1);
	}

	public int compareMillis(WDTTimeStamp other) {
		int result = 0;
		final long timeMillis = getMillis();
		final long otherTimeMillis = other.getMillis();
		if(timeMillis < otherTimeMillis) {
			result = -1;
		}
		else if(timeMillis > otherTimeMillis) {
			result = 1;
		}
		return result;
	}

	public int compareStamps(WDTTimeStamp time1, WDTTimeStamp time2)
	{
		// The result depends only on the arguments, never on this instance.
		return time1.compareMillis(time2);
	}
}
