// Stand-in for the FreeWheel ad SDK: IAdManager.
package tv.freewheel.ad.interfaces;

import android.location.Location;

public interface IAdManager {

    void setServer(String serverUrl);

    void setNetwork(int networkId);

    IAdContext newContext();

    void setLocation(Location location);
}
