/*
 * Reads a JSON document with a "current_version" object and a "versions" array into an
 * UpdateDBInfo. The fields start from current_version. The first entry in versions whose version
 * equals the caller's installed version replaces the minimum app version, url, update mode and
 * md5, while the newest version number is kept. A missing object, array or key, or malformed text,
 * makes parse return false.
 */
package com.quamevan.player.updatedb;

import org.json.JSONArray;
import org.json.JSONObject;

public class ParseOSSJson {
    private UpdateDBInfo mUpdateInfo = null;

    public boolean parse(String jsonText, int cur_version) {
        boolean bRet = true;
        try {
            JSONObject mJSONData = new JSONObject(jsonText);
            JSONObject latestVersion = mJSONData.optJSONObject("current_version");
            mUpdateInfo = new UpdateDBInfo();

            // Fixed at 200, the code that HttpDownloadDB.ParseJson treats as success.
            mUpdateInfo.mCode = 200;
            mUpdateInfo.mMinAppVersion = latestVersion.getInt("min_app_ver");
            mUpdateInfo.mCurVersion = latestVersion.getInt("version");
            mUpdateInfo.mLink = latestVersion.getString("url");
            mUpdateInfo.mUpdatemode = latestVersion.getString("updatemode");
            mUpdateInfo.mMD5 = latestVersion.getString("md5");
            JSONArray versions = mJSONData.optJSONArray("versions");
            JSONObject targetVersion;
            for (int i = 0; i < versions.length(); i++) {
                targetVersion = versions.optJSONObject(i);
                if (targetVersion.optLong("version") == cur_version) {
                    mUpdateInfo.mMinAppVersion = targetVersion.getInt("min_app_ver");
                    mUpdateInfo.mLink = targetVersion.getString("url");
                    mUpdateInfo.mUpdatemode = targetVersion.getString("updatemode");
                    mUpdateInfo.mMD5 = targetVersion.getString("md5");
                    return bRet;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            bRet = false;
        }

        return bRet;
    }

    public UpdateDBInfo getDBInfo() {
        return mUpdateInfo;
    }
}
