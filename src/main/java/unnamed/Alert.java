/*
 * Turns a JSON object into a read-only alert. It reads "expireTime" and "creationTime" as epoch
 * seconds and stores them as UTC dates, and it also reads "id" and "subject".
 */
package unnamed;

import com.google.gson.JsonObject;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTTimeStamp;

import java.util.TimeZone;

public class Alert {

    private WDTDate expireTime;
    private WDTDate creationTime;
    private int id;
    private String subject;

    public Alert(JsonObject json) {

        Long expire = JsonUtils.getBoxedLong(json, "expireTime");
        Long create = JsonUtils.getBoxedLong(json, "creationTime");

        // A null time leaves its date field null rather than set to the epoch.
        if (expire != null) {
            // The JSON holds seconds and the timestamp takes milliseconds, so 60 becomes 60000.
            expireTime = WDTDate.fromTimeStamp(
                WDTTimeStamp.of(expire.longValue() * 1000L),
                TimeZone.getTimeZone("UTC")
            );
        }

        if (create != null) {
            creationTime = WDTDate.fromTimeStamp(
                WDTTimeStamp.of(create.longValue() * 1000L),
                TimeZone.getTimeZone("UTC")
            );
        }

        id = JsonUtils.getInt(json, "id");
        subject = JsonUtils.getString(json, "subject");
    }

    public WDTDate getExpireTime() {
        return expireTime;
    }

    public WDTDate getCreationTime() {
        return creationTime;
    }

    public int getId() {
        return id;
    }

    public String getSubject() {
        return subject;
    }

}
