/*
 * Helpers shared by the push code. They turn an alert's sound name into a raw resource URI and
 * play it, match an alert to the current or a saved location according to its type, and read an
 * alert back out of the local broadcast intent that the push service sends. The methods that take
 * an alert accept null and then return null or do nothing.
 */
package com.valteno.android.common.push;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.location.LocationManager;
import com.valteno.android.common.location.WDTLocation;
import com.valteno.android.pushlib.WDTPushAlert;

import unnamed.IntentUtils;
import unnamed.StringUtils;

/**
 * <p>Methods for working with WDTPushAlert objects.</p>
 */
public class PushAlertUtils {

    private static boolean soundMuted = false;

    public static Uri getAlertSoundUri(WDTPushAlert alert) {
        Uri soundUri;
        if (alert == null) {
            soundUri = null;
        } else {
            // Lower-casing is needed because Android resource names are lower case; for example
            // "Siren" becomes "siren" and points at raw/siren.
            String soundName = (alert.getSoundName() != null) ? alert.getSoundName().toLowerCase() : null;
            if (soundName == null) {
                soundUri = null;
            } else {
                // Two names are remapped before lookup, because resource names cannot start with a
                // digit: "111" becomes "a11" and "222" becomes "a22". Any other name is used as it
                // is.
                if (soundName.equals("111")) {
                    soundName = "a11";
                }
                if (soundName.equals("222")) {
                    soundName = "a22";
                }
                soundUri = Uri.parse("android.resource://" + WDTBaseApplication.getInstance().getPackageName() + "/raw/" + soundName);
            }
        }
        return soundUri;
    }

    public static void playAlertSound(WDTPushAlert alert) {
        if (alert != null) {
            Uri soundUri = getAlertSoundUri(alert);
            if (soundUri != null) {
                // Attempt to resolve the URI to a media file.
                MediaPlayer mp = MediaPlayer.create(WDTBaseApplication.getInstance(), soundUri);
                // MediaPlayer.create returns null when the URI cannot be opened, such as a missing
                // raw file, so a bad sound name is skipped without error.
                if (mp != null) {
                    // play the sound
                    mp.start();
                }
            }
        }
    }

    /**
     * Chooses the lookup by alert type. CUSTOM and LIGHTNING alerts match on the alert identifier,
     * WWA alerts match on the tile name, and any other type gives null.
     */
    public static WDTLocation findAlertLocation(WDTPushAlert pushAlert) {
        WDTLocation alertLocation;

        if (pushAlert == null) {
            alertLocation = null;
        } else if ((pushAlert.getType() == WDTPushAlert.AlertType.CUSTOM) || (pushAlert.getType() == WDTPushAlert.AlertType.LIGHTNING)) {
            String alertIdentifier = pushAlert.getIdentifier();
            // The current location is tried first, so it wins over a saved location with the same
            // identifier.
            alertLocation = LocationManager.getInstance().getCurrentLocation();
            String currentIdentifier = (alertLocation != null) ? alertLocation.getIdentifier() : null;
            // Expects a non-null alert identifier, since equals is called on it.
            if ((alertLocation != null) && (currentIdentifier != null) && alertIdentifier.equals(currentIdentifier)) {
                // alertLocation is the current location.
            } else {
                alertLocation = null;
                // Falls back to a linear scan of saved locations. The first one whose identifier
                // matches is taken, and the result stays null if none match.
                for (WDTLocation location : LocationManager.getInstance().getLocations()) {
                    if ((location.getIdentifier() != null) && location.getIdentifier().equals(alertIdentifier)) {
                        alertLocation = location;
                        break;
                    }
                }
            }
        } else if (pushAlert.getType() == WDTPushAlert.AlertType.WWA) {
            alertLocation = null;
            String tileName = pushAlert.getTileName();
            // A WWA alert with a null or empty tile name gets no location.
            if (! StringUtils.isNullOrEmpty(tileName)) {
                // The tile name is first tried as a location id. Only if that fails is the current
                // location's tile name compared with it.
                alertLocation = LocationManager.getInstance().findById(tileName);
                if (alertLocation == null) {
                    alertLocation = LocationManager.getInstance().getCurrentLocation();
                    if ((alertLocation != null) && alertLocation.getTileName().equals(tileName)) {
                        // alertLocation is set.
                    } else {
                        alertLocation = null;
                    }
                }
            }
        } else {
            alertLocation = null;
        }
        return alertLocation;
    }

    /**
     * Only intents whose action is the package-prefixed gcmAction carry an alert. The string under
     * the qualified pushAlert extra is parsed with fromPayload;
     * WDTGooglePushService.createBroadcastIntent puts alert.toString() under that same key.
     */
    public static WDTPushAlert extractAlert(Intent intent) {
        WDTPushAlert pushAlert;

        // Calling equals on the prefixed constant means a null action simply gives no alert.
        if (IntentUtils.withPackagePrefix("gcmAction").equals(intent.getAction())) {
            String alertPayload = intent.getStringExtra(IntentUtils.qualifyName("pushAlert"));
            pushAlert = (alertPayload != null) ? WDTPushAlert.fromPayload(alertPayload) : null;
        } else {
            pushAlert = null;
        }
        return pushAlert;
    }

}
