// Stand-in for the FreeWheel ad SDK: IEventListener.
package tv.freewheel.ad.interfaces;

public interface IEventListener {

    void run(IEvent event);
}
