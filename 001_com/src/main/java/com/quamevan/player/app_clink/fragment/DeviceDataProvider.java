package com.quamevan.player.app_clink.fragment;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers the device picker lists, one per UDN, in the order they were found.
 */
public class DeviceDataProvider {
    private final List<Device> mDevices = new ArrayList<>();

    public DeviceDataProvider() {
    }

    /**
     * Returns false when a device with that UDN is listed already, so the list stays unchanged.
     */
    public synchronized boolean addDevice(Device device) {
        if (device == null || indexOf(device) >= 0) {
            return false;
        }
        mDevices.add(device);
        return true;
    }

    /**
     * Returns false when no device with that UDN is listed.
     */
    public synchronized boolean removeDevice(Device device) {
        int index = device == null ? -1 : indexOf(device);
        if (index < 0) {
            return false;
        }
        mDevices.remove(index);
        return true;
    }

    public synchronized void clear() {
        mDevices.clear();
    }

    public synchronized int getCount() {
        return mDevices.size();
    }

    public synchronized Device getData(int index) {
        return index >= 0 && index < mDevices.size() ? mDevices.get(index) : null;
    }

    private int indexOf(Device device) {
        for (int i = 0; i < mDevices.size(); i++) {
            if (mDevices.get(i).getUDN().equals(device.getUDN())) {
                return i;
            }
        }
        return -1;
    }
}
