/*
 * Groups the codes used by the casting code: link error codes, play status values, renderer
 * transport state strings and cast-eligibility results. The inner classes are non-static and hold
 * only static final constants.
 */
package com.quamevan.player.app_clink.comm;

public class Constant {
	public class ClinkError {
		public static final int LINK_NOERROR        	= 0;
		public static final int LINK_DEVICE_NULL    	= 1;
		public static final int LINK_PLAY_SETURL    	= 2;
		public static final int LINK_PLAY_FAILED    	= 3;
		public static final int LINK_PLAY_GETMEDIAINFO  = 4;
		public static final int LINK_PLAY_GETPOSINFO  	= 5;
		public static final int LINK_PLAY_STOP_ERROR  	= 6;
		public static final int LINK_PLAY_PAUSE_ERROR  	= 7;
		public static final int LINK_NEXT_STAGE_ERROR  	= 8;
		public static final int LINK_SEEK_FAILED  	= 9;
		
		
	}
	
	public class ClinkPlayStatus {
		public static final int PLAY_STATUS_INIT    	= 0;
		public static final int PLAY_STATUS_PLAYING   	= 1;
		public static final int PLAY_STATUS_PAUSE    	= 2;
		public static final int PLAY_STATUS_STOP    	= 3;
		public static final int PLAY_STATUS_FAILED    	= 4;
		public static final int PLAY_STATUS_NEXTSTAGE   = 5;		
	}
	
	/**
	 * The strings follow the UPnP AVTransport state names, e.g. PAUSED_PLAYBACK for a paused
	 * renderer.
	 */
	public class MediaControllState {
		public static final String MCS_STATUS_OK        	= "OK";
		public static final String MCS_STATE_STOPPED   		= "STOPPED";
		public static final String MCS_STATE_PLAYING    	= "PLAYING";
		public static final String MCS_STATE_PAUSED    		= "PAUSED_PLAYBACK";
		public static final String MCS_STATE_TRANSITIONING  	= "TRANSITIONING";
		
	}
	
	/**
	 * Values 1 to 3 must stay contiguous and in the same order as the array in
	 * CLinkUtils.getCanLinkErrTextRes, which picks text by code minus one. CANLINK_UNKNOW is the
	 * exclusive upper bound there, so new codes must stay below 99.
	 */
	public class CanCLinkState {
		public static final int CANLINK_NOERROR        	= 0;
		public static final int CANLINK_ADDR_ERROR        	= 1;
		public static final int CANLINK_BT_NOTDOWNLOAD        	= 2;
		public static final int CANLINK_NONSUPPORT_BILIBILI        	= 3;
		public static final int CANLINK_UNKNOW        	= 99;
		
	}
}
