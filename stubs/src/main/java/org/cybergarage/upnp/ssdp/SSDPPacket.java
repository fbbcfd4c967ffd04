// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.ssdp.SSDPPacket: the text of an SSDP
// message. The ControlPoint stand-in makes these up; none crosses the network.
package org.cybergarage.upnp.ssdp;

public class SSDPPacket {
    private final String mData;

    public SSDPPacket(String data) {
        mData = data == null ? "" : data;
    }

    @Override
    public String toString() {
        return mData;
    }
}
