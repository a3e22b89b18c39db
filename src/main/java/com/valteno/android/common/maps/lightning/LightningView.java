package com.valteno.android.common.maps.lightning;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.GregorianCalendar;
import java.util.Set;

/**
 * A lightning layer on a map: it is given strikes and shows them for the camera and the selected
 * time.
 */
public interface LightningView {

    void setMap(GoogleMap googleMap);

    /**
     * The minutes of history shown before the selected time; 0 shows every cached strike.
     */
    void setLimit(int mode);

    void onCameraChanged(CameraPosition position);

    void showStrikes(Set<WDTLightningStrike> strikes);

    void clear();

    void onTimeChanged(GregorianCalendar time, boolean isPastDate);

    void refresh();
}
