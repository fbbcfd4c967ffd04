// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.Device: a device found by the
// ControlPoint stand-in. Its values live in its description Node, so a Device made from another
// one's getDeviceNode() is the same renderer (equal by UDN).
package org.cybergarage.upnp;

import org.cybergarage.xml.Node;

public class Device {
    static final String ELEM_DEVICE_TYPE = "deviceType";
    static final String ELEM_FRIENDLY_NAME = "friendlyName";
    static final String ELEM_UDN = "UDN";

    private final Node mDeviceNode;

    public Device(Node deviceNode) {
        mDeviceNode = deviceNode == null ? new Node() : deviceNode;
    }

    public Node getDeviceNode() {
        return mDeviceNode;
    }

    public String getDeviceType() {
        return mDeviceNode.getNodeValue(ELEM_DEVICE_TYPE);
    }

    public String getFriendlyName() {
        return mDeviceNode.getNodeValue(ELEM_FRIENDLY_NAME);
    }

    public String getUDN() {
        return mDeviceNode.getNodeValue(ELEM_UDN);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Device && getUDN().equals(((Device) o).getUDN());
    }

    @Override
    public int hashCode() {
        return getUDN().hashCode();
    }

    @Override
    public String toString() {
        return getFriendlyName();
    }
}
