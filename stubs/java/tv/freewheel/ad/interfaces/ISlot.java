// Stand-in for the FreeWheel ad SDK: ISlot, an ad slot filled by the ad server. The stand-in
// has no ad server, so no slot is ever filled.
package tv.freewheel.ad.interfaces;

import android.view.View;

public interface ISlot {

    View getBase();

    void play();
}
