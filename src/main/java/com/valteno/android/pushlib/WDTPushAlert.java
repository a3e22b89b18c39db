package com.valteno.android.pushlib;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;

import unnamed.JsonUtils;

/**
 * A push alert as the push service sends it: the GCM "payload" extra, a JSON object with
 * "message", "sound", "type" (custom, lightning, wwa or media), "identifier" (the location
 * identifier of custom and lightning alerts) and "tileName" (the tile of wwa alerts).
 * toString gives the payload back, so the alert can travel as a string extra.
 */
public class WDTPushAlert implements Parcelable {

    public enum AlertType {
        CUSTOM, LIGHTNING, WWA, MEDIA, UNKNOWN
    }

    private final String payload;
    private final String message;
    private final String soundName;
    private final AlertType type;
    private final String identifier;
    private final String tileName;

    private WDTPushAlert(String payload) {
        this.payload = payload;
        JsonObject json = JsonUtils.parseJsonObject(payload);
        message = JsonUtils.getString(json, "message");
        soundName = JsonUtils.getString(json, "sound");
        identifier = JsonUtils.getString(json, "identifier");
        tileName = JsonUtils.getString(json, "tileName");
        AlertType alertType = AlertType.UNKNOWN;
        String typeName = JsonUtils.getString(json, "type");
        if (typeName != null) {
            for (AlertType t : AlertType.values()) {
                if (t.name().equalsIgnoreCase(typeName)) {
                    alertType = t;
                }
            }
        }
        type = alertType;
    }

    public static WDTPushAlert fromPayload(String payload) {
        return new WDTPushAlert(payload);
    }

    public String getMessage() {
        return message;
    }

    public String getSoundName() {
        return soundName;
    }

    public AlertType getType() {
        return type;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getTileName() {
        return tileName;
    }

    /** A station media alert: shown by the station's alert list, not tied to a location. */
    public boolean isMediaAlert() {
        return type == AlertType.MEDIA;
    }

    /** Whether the alert can be viewed even when it matches no location of the app. */
    public boolean isViewable() {
        return isMediaAlert();
    }

    @Override
    public String toString() {
        return payload;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(payload);
    }

    public static final Parcelable.Creator<WDTPushAlert> CREATOR = new Parcelable.Creator<WDTPushAlert>() {
        @Override
        public WDTPushAlert createFromParcel(Parcel source) {
            return new WDTPushAlert(source.readString());
        }

        @Override
        public WDTPushAlert[] newArray(int size) {
            return new WDTPushAlert[size];
        }
    };
}
