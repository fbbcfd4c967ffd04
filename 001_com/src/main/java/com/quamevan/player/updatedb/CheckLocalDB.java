/*
 * Asks a remote service whether the bundled database at a given data version must be replaced
 * entirely. It builds a GET query from the version and up to two device identifiers, downloads the
 * response as a string, and parses it as JSON. Only a reply with code 200 and updatemode "all"
 * yields true; a failed download, malformed JSON or any other reply yields false.
 */
package com.quamevan.player.updatedb;

import com.quamevan.player.common.KotlinBase;
import com.quamevan.player.common.TextUtil;
import com.quamevan.player.common.UtilBase;
import com.quamevan.player.common.download.FunctionReturnObject;
import com.quamevan.player.common.download.HttpConnectionUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLocalDB {
    public boolean isExpire(int dataVersion) {
        String imei = "";
        String imei2 = "";
        // On TV packages a missing IMEI falls back to an app UUID, and only those packages get a
        // second, per-device identifier.
        if (TextUtil.isEmpty(imei)){
            imei = UtilBase.getImei();
        }
        if (UtilBase.isTVPackage()){
            if (TextUtil.isEmpty(imei)){
                imei = KotlinBase.Companion.getUUID(UtilBase.getAppContext());
            }
            if (TextUtil.isEmpty(imei2)) {
                imei2 = KotlinBase.Companion.getDeviceOnceUUID();
            }
        }

        String dataUrl = "http://api.example/gsbtools/get_scrapyversion?db_version="+String.valueOf(dataVersion);
        // Each identifier is appended only when non-empty, so the query never carries a blank imei
        // or imei2 parameter.
        if (!TextUtil.isEmpty(imei)) {
            dataUrl += "&imei="+imei;
        }
        if (!TextUtil.isEmpty(imei2)) {
            dataUrl += "&imei2="+imei2;
        }

        FunctionReturnObject result = HttpConnectionUtil.downloadString(dataUrl, "GET");
        if (result != null && result.mRetValue != null) {
            String jsonStr = (String) result.mRetValue;
            if (jsonStr != null) {
                try {
                    JSONObject json = new JSONObject(jsonStr);
                    int code = json.getInt("code");
                    // A code other than 200, or a missing field that makes getInt or getString
                    // throw, ends in the false return below.
                    if (code == 200) {
                        String updateMode = json.getString("updatemode");
                        return updateMode.equals("all")?true:false;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

}
