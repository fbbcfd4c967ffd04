/*
 * Keeps one shared ContactParser, which the first initContactParser call creates and starts; later
 * calls do nothing, whatever url they pass. A NOERROR result is copied into qqGList.
 * isGetQQInfoFaile is set on any error code or an empty or null list, and nothing here clears it.
 */
package com.quamevan.player.common.contactus;

public class ContactusGroupUtil {
	public static ContactParser mContactParser = null;
	public static boolean isGetQQInfoFaile = false;
	public static contactlist qqGList = null;
	private static contactlist mQQList = null;
	
	public static void initContactParser(String url){
		if (mContactParser == null) {
			mContactParser = new ContactParser();
			mContactParser.parse(url);
			mContactParser.setCallBack(new ContactResultBack() {
				
				@Override
				public void onResult(int nCode, String strMsg) {
					if (nCode == ContactParser.CONTACT_RET_NOERROR) {
						mQQList = mContactParser.getContactList();
						setQQGroupInfoList(mQQList);
					}
					if (nCode != ContactParser.CONTACT_RET_NOERROR || mQQList == null || mQQList.getCount() <= 0) {
						isGetQQInfoFaile = true;
					}
				}
			});
		}
	}
	
	public static void setQQGroupInfoList(contactlist infoList){
		qqGList = infoList;
	}
	
	public static contactlist getQQGroupInfoList(){
		return qqGList;
	}
}
