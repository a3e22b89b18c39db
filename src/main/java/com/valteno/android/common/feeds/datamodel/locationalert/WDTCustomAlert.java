/*
 * Builds an alert from a custom-event JSON object whose eventData and eventType sub-objects supply
 * the display name, subject, color, expiry, type code, text and bounds. Each of these tries
 * several keys in order before a fixed default. The values go into the inherited fields, so
 * base-class code such as getColor and toLatLngBounds works on this alert too. Text comes from
 * AlertCache instead of AlertManager. Seven extra strings follow the base parcel block, in the
 * same order the private Parcel constructor reads them, and equals and hashCode add five of them
 * to the base comparison.
 */
package com.valteno.android.common.feeds.datamodel.locationalert;

import android.os.Parcel;

import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTTimeStamp;

import java.util.TimeZone;

import unnamed.AlertCache;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;

public class WDTCustomAlert extends WDTAlert {

    private String displayName;
    private String subject;
    private String color;

    private String eventId;
    private String eventType;
    private String eventKey;

    /**
     * Not read from the JSON; it is set only through setExpireTime or the parcel, apart from the
     * date built from the JSON "expireTime" key.
     */
    private String expireTime;

    /**
     * Uses the base no-argument constructor, so level stays null and bounds start as an empty
     * rectangle. Without eventData only eventId and eventKey are set, and alertId, title and date
     * stay null.
     */
    public WDTCustomAlert(JsonObject alert) {

        eventId = JsonUtils.getString(alert, "eventId");
        eventKey = JsonUtils.getString(alert, "eventKey");

        JsonObject eventData = JsonUtils.getJsonObject(alert, "eventData");
        JsonObject eventType = JsonUtils.getJsonObject(alert, "eventType");

        if (eventData != null) {
            displayName = JsonUtils.getString(eventData, "display_name");
            // Fallback chain: with no display_name but an eventType title "Flood", the name is
            // "Flood"; with neither, it is "Custom Event Alert".
            if (displayName == null) {
                displayName = JsonUtils.getString(eventType, "title");
            }
            if (displayName == null) {
                displayName = "Custom Event Alert";
            }

            subject = JsonUtils.getString(eventData, "subject");
            if (subject == null) {
                subject = JsonUtils.getString(eventType, "description");
            }
            if (subject == null) {
                subject = "Custom Alert";
            }

            this.eventType = JsonUtils.getString(eventType, "type");

            color = JsonUtils.getString(eventData, "color");

            // Date
            String timestamp = JsonUtils.getString(eventData, "expire_time");

            // Expiry comes from expire_time, then end_date, then the top-level expireTime parsed
            // as UTC and turned into a seconds string, so all three paths feed the same
            // seconds-to-milliseconds step below.
            if (timestamp == null) {
                timestamp = JsonUtils.getString(eventData, "end_date");
            }
            if (timestamp == null) {
                String expireString = JsonUtils.getString(alert, "expireTime");

                if (expireString != null) {
                    WDTDate date = WDTDate.parseUtc(expireString);

                    if (date != null) {
                        timestamp = Long.toString(date.toTimeStamp().toSeconds());
                    }
                }
            }

            // If none of the three time sources is present, the date stays unset.
            if (timestamp != null) {
                // A non-numeric expire_time or end_date makes Long.valueOf throw
                // NumberFormatException here.
                date = WDTDate.fromTimeStamp(WDTTimeStamp.of(Long.valueOf(timestamp) * WDTDate.millisPerSecond), TimeZone.getTimeZone("UTC"));
            }

            // Type code
            typeCode = JsonUtils.getString(eventData, "type");
            // This code is not lowercased as in the base constructor, so a type "XW" ends in W,
            // not w, and getColor gives it the default color.
            if (typeCode == null) {
                typeCode = this.eventType;
            }

            // Text
            text = JsonUtils.getString(eventData, "text");
            if (text == null) {
                text = JsonUtils.getString(eventData, "message");
            }
            if (text == null) {
                text = JsonUtils.getString(eventType, "defaultText");
            }

            // The three text keys are tried in order before this fixed fallback, so text is never
            // null after this line.
            text = (text != null) ? text : "Message Unavailable";

            title = (displayName != null) ? displayName : this.eventId;

            // Bounds
            String boundsStr = JsonUtils.getString(eventData, "bbox");

            // bbox separates coordinates with semicolons, so they become commas before the
            // comma-based setBounds.
            if (boundsStr != null) {
                // replace ; with ,
                setBounds(boundsStr.replace(";", ","));
            }

            // alertId copies eventId only here; a later setEventId leaves alertId unchanged.
            this.alertId = this.eventId;
            this.alertBody = text;
        }
    }

    public String getDisplayName() { return displayName; }

    public String getSubject() { return subject; }

    public String getEventId() { return eventId; }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public String getEventType() { return eventType; }

    public String getEventKey() { return eventKey; }

    public String getExpireTime() { return expireTime; }

    public void setExpireTime(String expireTime) {
        this.expireTime = expireTime;
    }

    /**
     * Unlike the base method, this one does not call the listener up front when text exists; each
     * call while no load is running asks AlertCache, and a null result puts the fixed failure
     * message into text and alertBody.
     */
    @Override
    public void loadText(final AlertListener listener) {
        if (!loading) {
            loading = true;

            AlertCache ac = AlertCache.getInstance();
            ac.loadAlertText(this, new AlertCache.TextCallback() {
                @Override
                public void onTextLoaded(String text) {
                    boolean hasData = text != null;

                    if (hasData) {
                        WDTCustomAlert.this.text = text;
                        WDTCustomAlert.this.alertBody = text;

                    } else {
                        WDTCustomAlert.this.text = "Unable to load alert text.";
                        WDTCustomAlert.this.alertBody = WDTCustomAlert.this.text;
                    }

                    WDTCustomAlert.this.shortText = WDTCustomAlert.this.text;
                    // loading is cleared before the listener runs, so the listener may start
                    // another load.
                    WDTCustomAlert.this.loading = false;

                    if (listener != null) {
                        listener.onLoaded(WDTCustomAlert.this);
                    }
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        // super.equals compares the base fields, including the exact class; eventKey and
        // expireTime are neither compared nor hashed here.
        if (!super.equals(o)) {
            return false;
        }

        WDTCustomAlert that = (WDTCustomAlert) o;

        if (displayName != null ? !displayName.equals(that.displayName) : that.displayName != null) {
            return false;
        }
        if (subject != null ? !subject.equals(that.subject) : that.subject != null) {
            return false;
        }
        if (color != null ? !color.equals(that.color) : that.color != null) {
            return false;
        }
        if (eventId != null ? !eventId.equals(that.eventId) : that.eventId != null) {
            return false;
        }
        return eventType != null ? eventType.equals(that.eventType) : that.eventType == null;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (subject != null ? subject.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (eventId != null ? eventId.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        return result;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first so that super(in) in the private Parcel constructor reads them
        // before these seven strings, which must stay in this order.
        super.writeToParcel(dest, flags);
        dest.writeString(displayName);
        dest.writeString(subject);
        dest.writeString(color);
        dest.writeString(eventId);
        dest.writeString(eventType);
        dest.writeString(eventKey);
        dest.writeString(expireTime);
    }

    private WDTCustomAlert(Parcel in) {
        super(in);

        displayName = in.readString();
        subject = in.readString();
        color = in.readString();
        eventId = in.readString();
        eventType = in.readString();
        eventKey = in.readString();
        expireTime = in.readString();
    }

    /**
     * Its own CREATOR makes unparceling build a WDTCustomAlert with the subclass fields;
     * WDTAlert.CREATOR would read only the base block.
     */
    public static final Creator<WDTCustomAlert> CREATOR = new Creator<WDTCustomAlert>() {
        @Override
        public WDTCustomAlert createFromParcel(Parcel in) {
            return new WDTCustomAlert(in);
        }

        @Override
        public WDTCustomAlert[] newArray(int size) {
            return new WDTCustomAlert[size];
        }
    };
}
