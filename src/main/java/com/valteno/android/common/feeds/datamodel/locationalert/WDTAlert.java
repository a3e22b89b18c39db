/*
 * Models one location alert that is built from a type code, a timestamp and a bounds string, can
 * be sent between Android components as a Parcel, and gets its full text later. The constructor
 * lowercases the type code and derives the level from it; the two lightning codes also get fixed
 * text. loadText asks AlertManager for the text, and parseResponse copies body, header, audio URL
 * and bounds from the JSON reply into the same fields. The Parcel constructor must read fields in
 * exactly the order writeToParcel writes them, and subclasses append their own fields after that
 * block.
 */
package com.valteno.android.common.feeds.datamodel.locationalert;

import android.graphics.Color;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.valteno.android.common.dates.WDTDate;
import com.valteno.android.common.dates.WDTTimeStamp;
import com.valteno.android.pushlib.AlertManager;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;
import java.util.TimeZone;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import unnamed.JsonUtils;
import unnamed.ResourceUtils;
import unnamed.StringUtils;

/**
 * Data model for an alert.
 */
public class WDTAlert implements Parcelable {

    /**
     * Starts as an empty RectF, so writeToParcel and toLatLngBounds always have a rectangle even
     * if no bounds string was given; setBounds replaces it only on non-empty input.
     */
    protected RectF bounds = new RectF();
    protected String alertId;
    protected WDTDate date;
    protected String typeCode;
    protected String title;

    // Fields for location alert text
    protected String text = "";
    /**
     * Set together with text for the two lightning codes, and made equal to text after every
     * loadText callback.
     */
    protected String shortText;
    protected String alertBody;
    protected String header;

    protected URL audioUrl;
    protected AlertLevel level;
    /**
     * True while a text request is in flight; loadText checks it so that a second call before the
     * callback starts no extra request, and the callback clears it.
     */
    protected boolean loading;

    public WDTAlert() {}

    /**
     * Constructor
     *
     * @param alertId the alert identifier
     * @param code the alert type code
     * @param audioUrl the audio URL for the alert
     * @param timestamp the time in seconds (as a String)
     * @param bounds the comma-delimited list of coordinates defining a bounding box for the alert
     */
    public WDTAlert(String alertId, String code, String audioUrl, String timestamp, String bounds) {

        this.alertId = alertId;
        // Lowercased with Locale.US so that the suffix checks below and in getColor see "ABCW" as
        // "abcw" on every device locale; a null code throws here.
        typeCode = code.toLowerCase(Locale.US);
        // The title is looked up with the lowercased code as the key.
        title = ResourceUtils.getStringByKey(typeCode);

        if (audioUrl != null) {
            setAudioUrl(audioUrl);
        }

        // The timestamp string holds whole seconds and is scaled by WDTDate.millisPerSecond into
        // milliseconds, read as UTC; a null or non-numeric string makes Long.valueOf throw
        // NumberFormatException.
        date = WDTDate.fromTimeStamp(WDTTimeStamp.of(Long.valueOf(timestamp) * WDTDate.millisPerSecond), TimeZone.getTimeZone("UTC"));
        setBounds(bounds);
        // CLEAR remains when no rule below matches, for example a code ending in "c".
        level = AlertLevel.CLEAR;

        // The lightning codes are tested before the suffix rules because "ltg" ends in g and
        // "ltgac" ends in c, so without these branches both would stay CLEAR.
        if ("ltg".equals(typeCode)) {
            level = AlertLevel.LIGHTNING;

            shortText = "Lightning has been detected.";
            text = "Lightning has been detected.";

        } else if ("ltgac".equals(typeCode)) {
            level = AlertLevel.LIGHTNING;

            shortText = "Lightning all clear.";
            text = "Lightning all clear.";

        } else if (typeCode.endsWith("w")) {
            // The last letter picks the level: "abcw" gives WARNING, "abca" gives WATCH, and a
            // code ending in y or s gives ADVISORY.
            level = AlertLevel.WARNING;

        } else if (typeCode.endsWith("a")) {
            level = AlertLevel.WATCH;

        } else if (typeCode.endsWith("y") || typeCode.endsWith("s")) {
            level = AlertLevel.ADVISORY;

        }
    }

    /**
     * Constructor used by <code>CREATOR</code>.
     *
     * @param parcel the Parcel used to create the object
     */
    protected WDTAlert(Parcel parcel) {
        // Read order must match writeToParcel field for field: six strings, date millis, left,
        // top, right, bottom, the level ordinal, then the audio URL. Subclasses read their own
        // fields after this.
        alertId = parcel.readString();
        title = parcel.readString();
        typeCode = parcel.readString();
        text = parcel.readString();
        header = parcel.readString();
        alertBody = parcel.readString();

        // Values that StringUtils.isNullOrEmpty accepts are turned back into null for these three
        // fields.
        if (StringUtils.isNullOrEmpty(title)) {
            title = null;
        }

        if (StringUtils.isNullOrEmpty(header)) {
            header = null;
        }

        if (StringUtils.isNullOrEmpty(alertBody)) {
            alertBody = null;
        }

        // No time zone goes into the parcel, so the date always comes back in UTC from its
        // millisecond value.
        date = new WDTDate(parcel.readLong(), TimeZone.getTimeZone("UTC"));
        float left = parcel.readFloat();
        float top = parcel.readFloat();
        float right = parcel.readFloat();
        float bottom = parcel.readFloat();
        bounds = new RectF(left, top, right, bottom);
        // The level travels as its ordinal, so this index is valid only while AlertLevel keeps its
        // constant order; an out-of-range value throws ArrayIndexOutOfBoundsException.
        level = AlertLevel.values()[parcel.readInt()];
        String audio = parcel.readString();
        // A null string means no URL was written; a malformed one is dropped by setAudioUrl.
        if (audio != null) {
            setAudioUrl(audio);
        }
    }

    /**
     * Reads right and bottom as the southwest latitude and longitude, and left and top as the
     * northeast pair, so the rectangle holds coordinates in that layout. LatLngBounds throws
     * IllegalArgumentException if the southwest latitude is above the northeast one.
     */
    public LatLngBounds toLatLngBounds() {
        LatLng southwest = new LatLng(bounds.right, bounds.bottom);
        LatLng northeast = new LatLng(bounds.left, bounds.top);
        return new LatLngBounds(southwest, northeast);
    }

    /**
     * A MalformedURLException is swallowed and the previous audioUrl stays, so a caller can't tell
     * from this method whether the new value took effect.
     */
    public void setAudioUrl(String audioUrl) {
        try {
            this.audioUrl = new URL(audioUrl);
        } catch (MalformedURLException ignored) {}

    }

    /**
     * Null or empty input leaves the current rectangle as it is; otherwise the comma-split parts
     * go to StringUtils.toRectF, which decides how they map to the four edges.
     */
    public void setBounds(String bounds) {
        String[] items = null;
        // Comma-delimited list of coordinates
        if (StringUtils.hasValue(bounds)) {
            items = bounds.split(",");
        }
        if (items != null) {
            this.bounds = StringUtils.toRectF(items);
        }
    }

    /**
     * Chosen by the type code suffix, not by level: w gives rgb(255,59,38), a gives
     * rgb(255,149,0), and every other code, including the lightning codes and a null code, gives
     * rgb(255,204,0).
     */
    public int getColor() {
        int color = Color.rgb(255, 204, 0);

        if (typeCode != null) {
            boolean isWarning = typeCode.endsWith("w");
            boolean isWatch = typeCode.endsWith("a");

            if (isWarning) {
                color = Color.rgb(255, 59, 38);
            }
            else if (isWatch) {
                color = Color.rgb(255, 149, 0);
            }
        }
        return color;
    }

    /**
     * Only codes ending in y get rgb(135,89,0); all others, including codes ending in s that are
     * also ADVISORY, get white.
     */
    public int getAccentColor() {
        return (typeCode != null && typeCode.endsWith("y"))
                ? Color.rgb(135, 89, 0) : Color.WHITE;
    }

    public String getAlertId() {
        return alertId;
    }

    public String getTitle() {
        return title;
    }

    public String getTypeCode() {
        return typeCode;
    }

    public WDTDate getDate() {
        return date;
    }

    public AlertLevel getLevel() {
        return level;
    }

    public String getText() {
        return text;
    }

    public String getAlertBody() {
        return alertBody;
    }

    /**
     * If text already has a value, the listener is called at once, and a fetch still starts when
     * none is running, so one call can notify the listener twice.
     */
    public void loadText(final AlertListener listener) {
        if (StringUtils.hasValue(text) && listener != null) {
            listener.onLoaded(this);
        }

        if (!loading) {
            loading = true;

            AlertManager am = AlertManager.getInstance();
            am.fetchAlertText(alertId, new AlertManager.ResultCallback() {
                @Override
                public void onResult(JsonObject response, IOException error) {
                    // On failure both text and alertBody get a fixed message. On success
                    // parseResponse runs, and it leaves text unchanged when the reply has neither
                    // BODY nor HEADER.
                    boolean hasData = response != null && error == null;

                    if (hasData) {
                        parseResponse(response, error);

                    } else {
                        text = "Unable to load alert text.";
                        alertBody = text;
                    }

                    shortText = text;
                    // loading is cleared before the listener runs, so the listener may call
                    // loadText again and start a new fetch.
                    loading = false;

                    if (listener != null) {
                        listener.onLoaded(WDTAlert.this);
                    }
                }
            });
        }
    }

    /**
     * Processes the alert data from an HTTP response.
     *
     * @param response the response json
     * @param error the error, if any
     */
    private void parseResponse(JsonObject response, IOException error) {

        boolean hasData = response != null && error == null;

        if (hasData) {
            // Alert details are the first item of the "OUTPUT" array, if present
            JsonArray outArr = JsonUtils.getJsonArray(response, "OUTPUT");
            JsonObject out = null;

            // Without an OUTPUT array, BODY, HEADER and the other keys are read from the top-level
            // object itself.
            if (outArr != null) {
                out = (JsonObject) outArr.get(0);
            } else {
                out = response;
            }


            String body = JsonUtils.getString(out, "BODY");
            header = JsonUtils.getString(out, "HEADER");

            // An empty BODY falls back to HEADER, so the header becomes the display text when no
            // body is sent.
            if (StringUtils.isNullOrEmpty(body)) {
                body = header;
            }

            alertBody = JsonUtils.getString(out, "ALERTBODY");

            if (StringUtils.hasValue(alertBody)) {
                // The dots are replaced by a space, for example "5 P.M." becomes "5 P M".
                alertBody = alertBody.replaceAll("P\\.M\\.", "P M");
                alertBody = alertBody.replaceAll("A\\.M\\.", "A M");
            }

            if (StringUtils.hasValue(body)) {
                // Each comma gets a space after it, then runs of spaces are shrunk: "a, b" first
                // becomes "a,  b" and the two-space replace brings it back to "a, b"; five spaces
                // become two after the four-space replace, then one.
                body = body.replace(",", ", ")
                        .replace("    ", " ")
                        .replace("   ", " ")
                        .replace("  ", " ")
                        .replace("\t\n\r", "\n\n");
            }

            // text is replaced only by a non-empty body, so lightning text or an earlier load
            // survives a reply without usable text.
            if (StringUtils.hasValue(body)) {
                text = body;
            }

            // AUDIO
            String audioUrl = JsonUtils.getString(out, "AUDIO");

            // Audio and bounds are overwritten only when the reply carries them; otherwise the
            // constructor's values stay.
            if (StringUtils.hasValue(audioUrl)) {
                setAudioUrl(audioUrl);
            }

            // BOUNDS
            String bounds = JsonUtils.getString(out, "BOUNDS");

            if (StringUtils.hasValue(bounds)) {
                setBounds(bounds);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The exact class must match, so a WDTAlert is never equal to a WDTCustomAlert even when
        // every compared field matches.
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        WDTAlert wdtAlert = (WDTAlert) o;

        // shortText, header, alertBody and loading are not compared, so alerts that differ only
        // there are equal; hashCode uses the same eight fields.
        if (level != wdtAlert.level) {
            return false;
        }
        if (title != null ? !title.equals(wdtAlert.title) : wdtAlert.title != null) {
            return false;
        }
        if (text != null ? !text.equals(wdtAlert.text) : wdtAlert.text != null) {
            return false;
        }
        if (audioUrl != null ? !audioUrl.equals(wdtAlert.audioUrl) : wdtAlert.audioUrl != null) {
            return false;
        }
        if (bounds != null ? !bounds.equals(wdtAlert.bounds) : wdtAlert.bounds != null) {
            return false;
        }
        if (date != null ? !date.equals(wdtAlert.date) : wdtAlert.date != null) {
            return false;
        }
        if (alertId != null ? !alertId.equals(wdtAlert.alertId) : wdtAlert.alertId != null) {
            return false;
        }

        return typeCode != null ? typeCode.equals(wdtAlert.typeCode) : wdtAlert.typeCode == null;

    }

    @Override
    public int hashCode() {
        int result = alertId != null ? alertId.hashCode() : 0;
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (typeCode != null ? typeCode.hashCode() : 0);
        result = 31 * result + (audioUrl != null ? audioUrl.hashCode() : 0);
        result = 31 * result + (date != null ? date.hashCode() : 0);
        result = 31 * result + (bounds != null ? bounds.hashCode() : 0);
        result = 31 * result + (level != null ? level.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        // A null title, header or body is written as the literal string "null" rather than a null
        // string.
        String t = (title != null) ? title : "null";
        String h = (header != null) ? header : "null";
        String b = (alertBody != null) ? alertBody : "null";

        dest.writeString(alertId);
        dest.writeString(t);
        dest.writeString(typeCode);
        dest.writeString(text);
        dest.writeString(h);
        dest.writeString(b);

        dest.writeLong(date.toMillis());

        dest.writeFloat(bounds.left);
        dest.writeFloat(bounds.top);
        dest.writeFloat(bounds.right);
        dest.writeFloat(bounds.bottom);

        // A null level, which WDTCustomAlert never sets, is written as CLEAR and so reads back as
        // CLEAR.
        dest.writeInt((level != null ? level : AlertLevel.CLEAR).ordinal());
        dest.writeString(audioUrl != null ? audioUrl.toString() : null);
    }

    /**
     * The constant order is part of the parcel format because levels travel as ordinals, so new
     * constants go at the end.
     */
    public enum AlertLevel { CLEAR, ADVISORY, WATCH, WARNING, LIGHTNING }

    public interface AlertListener {
        void onLoaded(WDTAlert alert);
    }

    /**
     * Rebuilds a plain WDTAlert; a subclass that adds parcel fields needs its own CREATOR to read
     * them.
     */
    public static final Creator<WDTAlert> CREATOR = new Creator<WDTAlert>() {
        @Override
        public WDTAlert createFromParcel(Parcel in) {
            return new WDTAlert(in);
        }

        @Override
        public WDTAlert[] newArray(int size) {
            return new WDTAlert[size];
        }
    };
}
