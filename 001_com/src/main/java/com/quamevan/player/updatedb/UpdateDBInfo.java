package com.quamevan.player.updatedb;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A film data version as the version check answers it, e.g.
 * {"code":200,"msg":"","version":3,"min_app_ver":1,"url":"http://...","updatemode":"all","md5":"..."};
 * code 404 means that no newer version exists. The bundled data describes itself the same way.
 */
public class UpdateDBInfo {
    public int mCode;
    public String mMessage;
    public int mCurVersion;
    public int mMinAppVersion;
    public String mLink;
    public String mUpdatemode;
    public String mMD5;

    /**
     * Text that is no such JSON leaves the code at 0.
     */
    public void Parse(String json) {
        try {
            JSONObject object = new JSONObject(json);
            mCode = object.getInt("code");
            mMessage = object.optString("msg");
            mCurVersion = object.optInt("version");
            mMinAppVersion = object.optInt("min_app_ver");
            mLink = object.optString("url");
            mUpdatemode = object.optString("updatemode");
            mMD5 = object.optString("md5");
        } catch (JSONException e) {
            mCode = 0;
        }
    }
}
