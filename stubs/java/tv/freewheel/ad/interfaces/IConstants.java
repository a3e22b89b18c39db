// Stand-in for the FreeWheel ad SDK: IConstants, the event names and other constants.
package tv.freewheel.ad.interfaces;

public interface IConstants {

    String EVENT_REQUEST_COMPLETE();
}
