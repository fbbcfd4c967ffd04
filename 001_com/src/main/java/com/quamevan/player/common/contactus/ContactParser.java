/*
 * Fetches a contact list with an HTTP GET and reports the outcome through a ContactResultBack.
 * parse starts the request and hands the response body to ParseJson, which builds a fresh
 * contactlist. The callback receives CONTACT_RET_NOERROR when at least one item was kept and
 * CONTACT_RET_PARSE_FAILED when none was. If the request fails, it receives
 * CONTACT_RET_DOWNLOAD_FAILED with the library's message.
 */
package com.quamevan.player.common.contactus;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

public class ContactParser {
	public static final int CONTACT_RET_NOERROR			= 0;
	public static final int CONTACT_RET_DOWNLOAD_FAILED	= 1;
	public static final int CONTACT_RET_PARSE_FAILED	= 2;
	private contactlist mContactList					= null;
	private ContactResultBack mCallBack					= null;

	public void setCallBack(ContactResultBack callback)
	{
		mCallBack = callback;
	}
	
	public ContactResultBack getCallBack()
	{
		return mCallBack;
	}
	
	public boolean parse( String strUrl )
	{
		boolean bRet = false;
		HttpUtils http = new HttpUtils();
	    http.configCurrentHttpCacheExpiry(3*1000);
	    http.send(HttpRequest.HttpMethod.GET, strUrl, null, new RequestCallBack<String>() {
	        @Override
			public void onStart() {
	        }

	        @Override
	        public void onLoading(long total, long current, boolean isUploading) {
	        }

	        @Override
	        public void onSuccess(ResponseInfo<String> responseInfo) {
	        	String strJson = responseInfo.result; 
	        	
	        	int nCount = ParseJson( strJson );
	        	// A body that parses but yields zero items, such as code 200 with an empty
	        	// qq_group array, is still reported as CONTACT_RET_PARSE_FAILED.
	        	if( nCount > 0 ) {
	        		if( getCallBack() != null ) {
	        			getCallBack().onResult( CONTACT_RET_NOERROR, "ok");
	        		}
	        	}
	        	else {//解析失败
	        		if( getCallBack() != null ) {
	        			getCallBack().onResult( CONTACT_RET_PARSE_FAILED, "failed" );
	        		}
	        	}
	        }

	        @Override
	        public void onFailure(HttpException error, String msg) {
	    		if( getCallBack() != null ) {
	    			getCallBack().onResult( CONTACT_RET_DOWNLOAD_FAILED, msg );
	    		}
	    		
	        }
	    });
		
		return bRet;
	}
	
	public contactlist getContactList()
	{
		return mContactList;
	}
	
	protected int ParseJson(String strJson){
		// Every response replaces the previous list, even when nothing parses, so after a bad
		// response getContactList returns an empty list rather than the earlier one.
		mContactList = new contactlist();
		int bRet = mContactList.parse( strJson );
		return bRet;
	}
}
