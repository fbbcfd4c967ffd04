package com.quamevan.player.common.contactus;

/**
 * Receives the outcome of ContactParser.parse: a ContactParser.CONTACT_RET_* code and a message.
 */
public interface ContactResultBack {
	void onResult(int nCode, String strMsg);
}
