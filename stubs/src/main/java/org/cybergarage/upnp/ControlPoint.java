// Stand-in for CyberLink for Java (UPnP) org.cybergarage.upnp.ControlPoint. No network traffic,
// no multicast: the renderers it "finds" are named by the system property dlna.renderers, a
// comma-separated list of friendly names (unset: one renderer, "Living Room TV"; empty: none).
// start() announces them (NotifyListener ssdp:alive, then DeviceChangeListener.deviceAdded);
// search() answers for each (SearchResponseListener), adds renderers newly named and removes ones
// no longer named; stop() says ssdp:byebye for each and removes them all (deviceRemoved). Each is
// a MediaRenderer:1 whose UDN is derived from its name, so it stays the same across runs; its
// transport state is kept by MediaController.
package org.cybergarage.upnp;

import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.cybergarage.xml.Node;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlPoint {
    static final String RENDERERS_PROPERTY = "dlna.renderers";
    static final String DEFAULT_RENDERERS = "Living Room TV";
    static final String MEDIA_RENDERER = "urn:schemas-upnp-org:device:MediaRenderer:1";

    private final List<DeviceChangeListener> mDeviceChangeListeners = new CopyOnWriteArrayList<>();
    private final List<NotifyListener> mNotifyListeners = new CopyOnWriteArrayList<>();
    private final List<SearchResponseListener> mSearchResponseListeners = new CopyOnWriteArrayList<>();
    private final List<EventListener> mEventListeners = new CopyOnWriteArrayList<>();

    /** Renderers found since start(), by UDN. */
    private final Map<String, Device> mDevices = new LinkedHashMap<>();
    private boolean mStarted;

    public ControlPoint() {
    }

    public void addDeviceChangeListener(DeviceChangeListener listener) {
        mDeviceChangeListeners.add(listener);
    }

    public void addNotifyListener(NotifyListener listener) {
        mNotifyListeners.add(listener);
    }

    public void addSearchResponseListener(SearchResponseListener listener) {
        mSearchResponseListeners.add(listener);
    }

    public void addEventListener(EventListener listener) {
        mEventListeners.add(listener);
    }

    /** Starts the control point; the configured renderers announce themselves and are added. */
    public boolean start() {
        List<Device> added = new ArrayList<>();
        synchronized (this) {
            if (mStarted) {
                return true;
            }
            mStarted = true;
            for (Device dev : configuredRenderers()) {
                mDevices.put(dev.getUDN(), dev);
                added.add(dev);
            }
        }
        for (Device dev : added) {
            SSDPPacket packet = new SSDPPacket(notifyText(dev, "ssdp:alive"));
            for (NotifyListener l : mNotifyListeners) {
                l.deviceNotifyReceived(packet);
            }
            fireAdded(dev);
        }
        return true;
    }

    /** Searches for renderers; returns false when the control point is not started. */
    public boolean search() {
        List<Device> found = configuredRenderers();
        List<Device> added = new ArrayList<>();
        List<Device> removed = new ArrayList<>();
        synchronized (this) {
            if (!mStarted) {
                return false;
            }
            List<String> udns = new ArrayList<>();
            for (Device dev : found) {
                udns.add(dev.getUDN());
                if (!mDevices.containsKey(dev.getUDN())) {
                    mDevices.put(dev.getUDN(), dev);
                    added.add(dev);
                }
            }
            for (Device dev : new ArrayList<>(mDevices.values())) {
                if (!udns.contains(dev.getUDN())) {
                    mDevices.remove(dev.getUDN());
                    removed.add(dev);
                }
            }
        }
        for (Device dev : found) {
            SSDPPacket packet = new SSDPPacket(searchResponseText(dev));
            for (SearchResponseListener l : mSearchResponseListeners) {
                l.deviceSearchResponseReceived(packet);
            }
        }
        for (Device dev : added) {
            fireAdded(dev);
        }
        for (Device dev : removed) {
            fireRemoved(dev);
        }
        return true;
    }

    /** Stops the control point; every renderer found is removed. */
    public boolean stop() {
        List<Device> removed;
        synchronized (this) {
            if (!mStarted) {
                return true;
            }
            mStarted = false;
            removed = new ArrayList<>(mDevices.values());
            mDevices.clear();
        }
        for (Device dev : removed) {
            SSDPPacket packet = new SSDPPacket(notifyText(dev, "ssdp:byebye"));
            for (NotifyListener l : mNotifyListeners) {
                l.deviceNotifyReceived(packet);
            }
            fireRemoved(dev);
        }
        return true;
    }

    private void fireAdded(Device dev) {
        for (DeviceChangeListener l : mDeviceChangeListeners) {
            l.deviceAdded(dev);
        }
    }

    private void fireRemoved(Device dev) {
        for (DeviceChangeListener l : mDeviceChangeListeners) {
            l.deviceRemoved(dev);
        }
    }

    /** The renderers named by dlna.renderers, in order, without repeats. */
    static List<Device> configuredRenderers() {
        String setting = System.getProperty(RENDERERS_PROPERTY, DEFAULT_RENDERERS);
        Map<String, Device> devices = new LinkedHashMap<>();
        for (String part : setting.split(",")) {
            String name = part.trim();
            if (name.length() == 0) {
                continue;
            }
            Node node = new Node();
            node.setNode(Device.ELEM_DEVICE_TYPE, MEDIA_RENDERER);
            node.setNode(Device.ELEM_FRIENDLY_NAME, name);
            node.setNode(Device.ELEM_UDN, "uuid:"
                    + UUID.nameUUIDFromBytes(("renderer:" + name).getBytes(StandardCharsets.UTF_8)));
            Device dev = new Device(node);
            devices.put(dev.getUDN(), dev);
        }
        return new ArrayList<>(devices.values());
    }

    private static String notifyText(Device dev, String nts) {
        return "NOTIFY * HTTP/1.1\r\n"
                + "NT: " + MEDIA_RENDERER + "\r\n"
                + "NTS: " + nts + "\r\n"
                + "USN: " + dev.getUDN() + "::" + MEDIA_RENDERER + "\r\n\r\n";
    }

    private static String searchResponseText(Device dev) {
        return "HTTP/1.1 200 OK\r\n"
                + "ST: " + MEDIA_RENDERER + "\r\n"
                + "USN: " + dev.getUDN() + "::" + MEDIA_RENDERER + "\r\n\r\n";
    }
}
