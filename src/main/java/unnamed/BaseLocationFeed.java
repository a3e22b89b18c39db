/*
 * Base for feeds tied to a map position: it stores the position and, when none is set, reports an
 * error through handleResponse rather than calling the parent loader.
 */
package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.valteno.android.common.application.WDTBaseApplication;
import com.valteno.android.common.dates.WDTDate;

public abstract class BaseLocationFeed extends ObservableLoader {
    protected LatLng location;

    public BaseLocationFeed(LatLng position){
        location = position;
    }

    public void setLocation(LatLng position){
        location = position;
        lastUpdated = WDTDate.epochUtc();
        state = LoadState.DONE;
        // A new position triggers a non-immediate load only while the app is in the foreground.
        if(WDTBaseApplication.getInstance().isInForeground()) {
            load(false);
        }
    }

    @Override
    public void load(boolean immediate){
        if(location == null){
            handleResponse(null, "Location is not set.");
        }
        else{
            super.load(immediate);
        }
    }
}
