/*
 * Wraps one UPnP control point that discovers devices, records every device in DLNAContainer and
 * posts MediaRenderer arrivals and removals over EventBus as DeviceEvent messages. To cast a local
 * file, startPlay serves the file's folder through an embedded HTTP server on a free port and
 * returns a URL a renderer can fetch. Callers start the control point before searching; stop
 * clears the started flag and then stops it. The local IP address is cached in a static field
 * shared by every caller.
 */
package com.quamevan.player.app_clink.dlna;

import com.quamevan.player.app_clink.comm.DeviceEvent;
import com.quamevan.player.app_clink.comm.SysFreePort;
import com.quamevan.player.common.FileUtils;
import com.quamevan.player.common.LogUtil;
import com.quamevan.player.common.download.AppMessage;

import fi.iki.elonen.SimpleWebServer;

import java.io.File;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URLEncoder;
import java.util.Enumeration;

import org.cybergarage.upnp.ControlPoint;
import org.cybergarage.upnp.Device;
import org.cybergarage.upnp.device.DeviceChangeListener;
import org.cybergarage.upnp.device.NotifyListener;
import org.cybergarage.upnp.device.SearchResponseListener;
import org.cybergarage.upnp.event.EventListener;
import org.cybergarage.upnp.ssdp.SSDPPacket;
import org.greenrobot.eventbus.EventBus;

public class ControlPointWrap {
	private final static String TAG = "ControlPointWrap";
	private ControlPoint mControlPoint = null;
	/**
	 * An eagerly created singleton, so the private constructor registers its listeners exactly
	 * once.
	 */
	private static final ControlPointWrap mControlPointWrap = new ControlPointWrap();
	private SimpleWebServer mWebServer = null;
	private static String mLocalIPAddr = "";
	/**
	 * volatile so that isStarted, called on another thread, sees the writes made by start and
	 * stop.
	 */
	private volatile boolean mStarted = false;

	private ControlPointWrap() {
		mControlPoint = new ControlPoint();
		mControlPoint.addDeviceChangeListener(new DeviceChangeListener() {
			@Override
			public void deviceAdded(Device dev) {
				LogUtil.d(TAG, "deviceAdded " + dev.getDeviceType() + " " + dev.getFriendlyName());
				// Every device goes into the container, but only MediaRenderer types are posted,
				// so listeners hear only about renderers.
				DLNAContainer.getInstance().addDevice(dev);
				if("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType())) {
					postEvent(AppMessage.MSG_CLINK_ADDDEVICE, dev);
				}
			}

			@Override
			public void deviceRemoved(Device dev) {
				LogUtil.d(TAG, "deviceRemoved " + dev.getDeviceType() + " " + dev.getFriendlyName());
				DLNAContainer.getInstance().removeDevice(dev);
				if("urn:schemas-upnp-org:device:MediaRenderer:1".equalsIgnoreCase(dev.getDeviceType())) {
					postEvent(AppMessage.MSG_CLINK_REMOVEDEVICE, dev);
				}
			}

		});

		// The notify, event and search-response listeners are registered with empty bodies.
		mControlPoint.addNotifyListener(new NotifyListener() {
			@Override
			public void deviceNotifyReceived(SSDPPacket ssdpPacket) {
			}
		});

		mControlPoint.addEventListener(new EventListener() {
			@Override
			public void eventNotifyReceived(String uuid, long seq, String varName, String value) {
				
			}
		});

		mControlPoint.addSearchResponseListener(new SearchResponseListener() {
			@Override
			public void deviceSearchResponseReceived(SSDPPacket ssdpPacket) {
			}
		});
	}
	
	/**
	 * 单一实例
	 */
	public static ControlPointWrap getInstance() {
		return mControlPointWrap;
	}

	public void readContainerData() {
		// Replays ADDDEVICE events for devices already in the container on a new thread, so the
		// caller does not wait; null entries are skipped.
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				DLNAContainer container = DLNAContainer.getInstance();
				for ( int i=0; i<container.getCount(); i++ ) {
					Device dev = container.getDevice(i);
					if( dev != null ) {
						postEvent(AppMessage.MSG_CLINK_ADDDEVICE, dev);
					}
				}
			}
		});
		thread.start();
	}

	/**
	 * 启动控制点服务.
	 */
	public boolean start() {
		mStarted = mControlPoint.start();
		return mStarted;
	}

	public boolean isStarted() {
		return mStarted;
	}

	/**
	 * 搜索设备.
	 */
	public void search() {
		mControlPoint.search();
	}

	/**
	 * 停止控制点服务.
	 */
	public synchronized boolean stop() {
		mStarted = false;
		return mControlPoint.stop();
	}
	
	public boolean isStartWebServer(){
		boolean bIsStarted = false;
		if(null != mWebServer){
			bIsStarted = mWebServer.isAlive();
		}
		return bIsStarted;
	}

	public String startPlay(String strFileFullPath){
		// Any running server is stopped first, so only one file is served at a time.
		stopPlay();
		// The IP is looked up once and cached, so a later network change keeps the old address
		// while the cache is non-empty.
		if(mLocalIPAddr == null || mLocalIPAddr.length() <= 0){
			mLocalIPAddr = getLocalIPAddress();
		}
		if(mLocalIPAddr == null){
			// No network address: serve on loopback rather than build "http://null:port".
			mLocalIPAddr = InetAddress.getLoopbackAddress().getHostAddress();
		}
		String strLocalIP = mLocalIPAddr;
		String strPath = FileUtils.getParentPath(strFileFullPath);
		int nPort = getFreePort();
		File filePlay =  new File(strPath);
		mWebServer = new SimpleWebServer(strLocalIP, nPort, filePlay, true);
		String strPlay = "";
		// If the server fails to start, the returned URL stays empty.
		try {
			mWebServer.start();
			String strUrlFileName = URLEncoder.encode(FileUtils.getFileName(strFileFullPath), "UTF-8");
			strPlay = "http://"+strLocalIP + ":" + nPort + "/" + strUrlFileName;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return strPlay;
	}

	public static String getLocalIPAddr(){
		return mLocalIPAddr;
	}
	public void stopPlay(){
		// Only a server that is still alive is stopped.
		if(isStartWebServer()) {
			if(null != mWebServer){
				mWebServer.stop();
			}
		}
	}

	private void postEvent(int nMsgType,Object obj){
		DeviceEvent event = new DeviceEvent(nMsgType,obj);
		EventBus.getDefault().post(event);
	}

	public static String getLocalIPAddress(){
		try{
			// Returns the first non-loopback IPv4 address in interface enumeration order, or null
			// when there is none or the lookup throws.
			Enumeration<NetworkInterface> mEnumeration=NetworkInterface.getNetworkInterfaces();
			while(mEnumeration.hasMoreElements()){
				NetworkInterface intf=mEnumeration.nextElement();
				Enumeration<InetAddress> enumIPAddr=intf.getInetAddresses();
				while(enumIPAddr.hasMoreElements()){
					InetAddress inetAddress=enumIPAddr.nextElement();
					LogUtil.d("ControlPointWrap->getLocalIPAddress:",inetAddress.getHostAddress().toString());
					if(!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address){
						return inetAddress.getHostAddress().toString();
					}
			}
		}
		}catch(SocketException ex){
			System.err.print("error");
		}
		return null;
	}

	public static int getFreePort(){
		// A random port from the 1024 to 65535 range is kept as the fallback if asking the system
		// for a free port throws.
		int nPort = SysFreePort.random(1024,65535);
		try {
			nPort = SysFreePort.custom().getPortAndFree();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return nPort;
	}
}
