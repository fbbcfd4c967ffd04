// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.device.SearchResponseListener:
// gets one made-up M-SEARCH response per renderer when the ControlPoint stand-in searches.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.ssdp.SSDPPacket;

public interface SearchResponseListener {
    void deviceSearchResponseReceived(SSDPPacket ssdpPacket);
}
