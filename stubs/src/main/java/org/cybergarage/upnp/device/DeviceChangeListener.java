// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.device.DeviceChangeListener:
// told by the ControlPoint stand-in when a renderer appears or goes away.
package org.cybergarage.upnp.device;

import org.cybergarage.upnp.Device;

public interface DeviceChangeListener {
    void deviceAdded(Device dev);

    void deviceRemoved(Device dev);
}
