// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.device.NotifyListener: gets the
// ssdp:alive / ssdp:byebye announcements the ControlPoint stand-in makes up for its renderers.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface NotifyListener {
    void deviceNotifyReceived(SSDPPacket ssdpPacket);
}
