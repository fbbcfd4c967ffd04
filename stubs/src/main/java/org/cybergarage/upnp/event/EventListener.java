// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.event.EventListener: GENA event
// notifications. The stand-in offers no subscriptions, so it keeps these listeners but never calls
// them.
package org.cybergarage.upnp.event;

public interface EventListener {
    void eventNotifyReceived(String uuid, long seq, String varName, String value);
}
