/*
 * Base type with two public string fields that start empty. Parser returns null and Replace
 * returns false unless a subclass overrides them.
 */
package com.quamevan.player.common.download;

import java.util.ArrayList;

public class BaseParser {
	public String	mExtXKey			= "";
	public String	mExtXKeyLocalUrl	= "";
	
	public ArrayList<String> Parser( String strFilePath ){
		return null;
	}
	
	public boolean Replace( String strSrcPath, String strDesPath, ArrayList<String> arLocalFiles ){
		return false;
	}
}
