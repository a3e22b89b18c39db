// Stand-in for the FreeWheel ad SDK: IEvent, an event handed to an IEventListener.
package tv.freewheel.ad.interfaces;

public interface IEvent {
}
