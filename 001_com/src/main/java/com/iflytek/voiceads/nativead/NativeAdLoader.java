/*
 * Builds and sends a native-ad request, then turns the server's reply into ad items for a
 * listener. requestAds checks the network, fills one device-parameter object shared by all loaders
 * with unit, size, time and app fields, encrypts it and posts it. The reply comes back through
 * responseCallback, which decodes it as UTF-8 and hands it to parseResponse. parseResponse builds
 * one NativeAdItem per ad and dispatches the list, or dispatches an AdError. Results go through
 * the dispatcher with kind 0 for the item list and kind 1 for errors; only the failed network
 * check calls the listener directly.
 */
package com.iflytek.voiceads.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iflytek.voiceads.AdError;
import com.iflytek.voiceads.IFLYNativeListener;
import com.iflytek.voiceads.data.AdConfig;
import com.iflytek.voiceads.data.ApiConstants;
import com.iflytek.voiceads.data.AdResponse;
import com.iflytek.voiceads.data.DeviceInfo;
import com.iflytek.voiceads.request.HttpRequest;
import com.iflytek.voiceads.utils.AdEnum;
import com.iflytek.voiceads.utils.AdListenerDispatcher;
import com.iflytek.voiceads.utils.CryptoUtils;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdLoader
{
    protected Context context;
    private IFLYNativeListener listener;
    protected AdConfig adConfig;
    private AdResponse response;
    /**
     * Static, so it is built once per process and then reused and changed by every loader under
     * the class lock.
     */
    private static JSONObject baseParams;
    private AdListenerDispatcher dispatcher;

    /**
     * 构造方法
     * 
     * @param activity
     * @param adUnitID
     * @param listener
     */
    public NativeAdLoader(final Context activity,
            final String adUnitID, final IFLYNativeListener listener)
    {
        // The config gets the application context, while the context as passed is kept for the
        // finishing check and for building items.
        adConfig = new AdConfig(activity.getApplicationContext(), AdEnum.AdType.NATIVE, adUnitID);
        this.context = activity;
        this.listener = listener;
        response = new AdResponse(activity);
        dispatcher = new AdListenerDispatcher();
        dispatcher.setListener(this.listener);
    }

    private String currentTimestamp()
    {
        // Seconds since the epoch: 1700000000123 ms becomes "1700000000".
        return String.valueOf(System.currentTimeMillis() / 1000L);
    }

    /**
     * Writes into the passed object and returns that same object, so keys from an earlier request
     * stay until they are overwritten.
     */
    private JSONObject fillRequestParams(JSONObject baseParams) throws Exception
    {
        baseParams.put("adunitid", adConfig.getAdUnitId());
        baseParams.put("adw", "600");
        baseParams.put("adh", "500");
        baseParams.put("isboot", adConfig.isBoot());
        baseParams.put("ts", currentTimestamp());
        // An appid set through setExtraParam wins over the one from DeviceInfo; if both are empty,
        // the request stops with an AdError before anything is sent.
        String appid = adConfig.getParameter("appid");
        if (TextUtils.isEmpty(appid))
        {
            appid = DeviceInfo.getAppId(context);
        }
        if (TextUtils.isEmpty(appid))
        {
            Logger.error("Ad_Android_SDK", "invalid appid!");            
            throw new AdError(71005);
        }
        else
        {
            baseParams.put("appid", appid);
        }
        return baseParams;
    }

    HttpRequest.ResponseCallback responseCallback = new HttpRequest.ResponseCallback()
    {

        @Override
        public void onError(Exception e, int retCode)
        {
            AdError adError = new AdError(retCode);
            dispatcher.dispatch(1, adError);
        }

        @Override
        public void onData(byte[] data)
        {

        }

        @Override
        public void onSuccess(byte[] data)
        {
            try
            {
                // A reply that arrives after the hosting activity has begun finishing is dropped
                // without any callback.
                if(context instanceof Activity && ((Activity)context).isFinishing())
                    return;
                if (null != data)
                {
                    String strData = EncodingUtils.getString(data, "utf-8");
                    parseResponse(strData);
                }
                else
                {
                    // Null data is only logged, so the listener hears nothing for this request.
                    Logger.error("Ad_Android_SDK", "Invalid response data!");
                }
            }
            catch (AdError e)
            {
                dispatcher.dispatch(1, e);
            }
            catch (Exception e)
            {
                // Any other failure while parsing is reported with code 71003.
                AdError error = new AdError(71003);
                dispatcher.dispatch(1, error);
                e.printStackTrace();
            }
        }
    };

    private void parseResponse(String data) throws AdError
    {
        response.parse(data);
        // Only 70200 leads to items; any other response code is passed on as the error code.
        if (70200 == response.code)
        {
            AdError error = null;
            List<NativeAdItem> list = new ArrayList<NativeAdItem>();
            try
            {
                for (int i = 0; i < response.ads.length(); i++)
                {
                    JSONObject adContent = null;                 
                    // With templateFlag 1, every item gets the same template object; otherwise
                    // each gets null.
                    if(response.templateFlag == 1)
                    	adContent = response.template;
                    NativeAdItem info = new NativeAdItem(context,response.ads.getJSONObject(i),adContent,response.extra,adConfig,listener);
                    list.add(info);
                }
                // The list is sent only after every entry is parsed, and an empty ads array sends
                // an empty list. A JSONException on any entry drops the whole batch and sends
                // error 7 instead.
                dispatcher.dispatch(0, list);            	
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                error = new AdError(7);
            }
            
            if(error != null)
                dispatcher.dispatch(1, error);
        }
        else
        {
            AdError adError = new AdError(response.code);
            dispatcher.dispatch(1, adError);
        }
    }

    /**
     * 加载广告函数
     * 
     */
    public synchronized void requestAds(int batch)
    {
        //检查网络
        if(NetworkUtils2.isNetworkAvailable(context) == false)
        {
            // The listener is called directly here, not through the dispatcher.
            listener.onAdFailed(new AdError(71003));
            return;
        }
        
        Logger.debug("Ad_Android_SDK", AdEnum.AdType.NATIVE + ", " + adConfig.getAdUnitId());
        Logger.debug("Ad_Android_SDK", AdEnum.AdType.NATIVE + " is requesting"
                + toString());
        // The class lock guards the static baseParams; the method's own lock guards only this
        // instance.
        synchronized (NativeAdLoader.class)
        {
            if (null == baseParams)
            {
                baseParams = DeviceInfo.getDeviceParams(context);
            }
            try
            {
                JSONObject uploadParams = fillRequestParams(baseParams);
                // The batch size is sent as a string: 3 becomes "3".
                uploadParams.put("batch_cnt", "" + batch);
                Logger.verbose("Ad_Android_SDK", "send:" + uploadParams.toString());
                Logger.saveLog(context, uploadParams.toString(), 2);
                // The request body is the encrypted JSON bytes, and the endpoint is stored
                // encrypted and decrypted on each call.
                byte[] bytes = CryptoUtils.encrypt(uploadParams.toString().getBytes());
                HttpRequest request = new HttpRequest();
                request.setMethod(1);
                request.setTimeout(adConfig.getRequestTimeout());
                request.setRequest(CryptoUtils.decrypt(ApiConstants.AD_URL), null, bytes);
                request.send(responseCallback);
            }
            catch (AdError e)
            {
                dispatcher.dispatch(1, e);
            }
            catch (Exception e)
            {
                dispatcher.dispatch(1, new AdError(71003));
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置扩展参数
     * 
     * @param key
     * @param value
     */
    public void setExtraParam(String key, String value)
    {
        // A value stored under "appid" replaces the device app id on the next request.
        adConfig.setParameter(key, value);
    }
}
