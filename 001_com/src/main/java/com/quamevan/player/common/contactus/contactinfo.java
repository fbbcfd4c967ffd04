package com.quamevan.player.common.contactus;

/**
 * One contact group of the list: its picture, caption (HTML), the code that joins it and a memo.
 */
public class contactinfo {
	public String mImageUrl;
	public String mCaption;
	public String mStartup_code;
	public String mMemo;
}
