package com.quamevan.player.app_clink.dlna;

import org.cybergarage.upnp.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * The renderers found on the network, kept for the whole app, and the one the user picked.
 */
public class DLNAContainer {
	private static final DLNAContainer sInstance = new DLNAContainer();

	private final List<Device> mDevices = new ArrayList<>();
	private Device mSelectedDevice;

	public static DLNAContainer getInstance() {
		return sInstance;
	}

	/**
	 * A device already known by its UDN is replaced.
	 */
	public synchronized void addDevice(Device device) {
		for (int i = 0; i < mDevices.size(); i++) {
			if (mDevices.get(i).getUDN().equals(device.getUDN())) {
				mDevices.set(i, device);
				return;
			}
		}
		mDevices.add(device);
	}

	public synchronized void removeDevice(Device device) {
		for (int i = 0; i < mDevices.size(); i++) {
			if (mDevices.get(i).getUDN().equals(device.getUDN())) {
				mDevices.remove(i);
				return;
			}
		}
	}

	public synchronized int getCount() {
		return mDevices.size();
	}

	public synchronized Device getDevice(int index) {
		return index >= 0 && index < mDevices.size() ? mDevices.get(index) : null;
	}

	public synchronized Device getSelectedDevice() {
		return mSelectedDevice;
	}

	public synchronized void setSelectedDevice(Device device) {
		mSelectedDevice = device;
	}
}
