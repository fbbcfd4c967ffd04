/*
 * Wraps one ad entry as a VideoADDataRef. The constructor parses the entry into a VideoAdInfo, and
 * the getters expose its fields. onExposured and onClicked report tracking URLs through StatsUtil
 * at most once each, guarded by the exposured and clicked flags, and a click is reported only
 * after a successful exposure. Opening the ad goes through handleClick, which tries the deep link
 * and otherwise falls back to handleUrl, which either starts an app download or passes the landing
 * URL to ClickHandler.
 */
package com.iflytek.voiceads.video;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.iflytek.voiceads.IFLYVideoAdListener;
import com.iflytek.voiceads.VideoADDataRef;
import com.iflytek.voiceads.config.AdConfig;
import com.iflytek.voiceads.config.ApiConstants;
import com.iflytek.voiceads.download.AppDownloader;
import com.iflytek.voiceads.request.ClickHandler;
import com.iflytek.voiceads.utils.CommonUtils;
import com.iflytek.voiceads.utils.Logger;
import com.iflytek.voiceads.utils.StatsUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class VideoAdData extends VideoADDataRef {

    private VideoAdInfo info;
    /**
     * Set only after impression URLs are reported. Once true, onExposured returns immediately and
     * onClicked becomes able to report clicks.
     */
    private boolean exposured = false;
    /**
     * Set only after click URLs are reported, so later clicks of type 1 to 3 neither open the ad
     * again nor report again.
     */
    private boolean clicked = false;
    private IFLYVideoAdListener listener;
    private Context context;
    private String sessionId;
    /**
     * Also supplies the ACTION_DOWN and ACTION_UP coordinates that onClicked puts into click URLs.
     */
    protected AdConfig adParam;

    public VideoAdData(Context context, JSONObject adContent, String sessionId,
                       AdConfig adParam, IFLYVideoAdListener listener) {
        this.context = context;
        info = new VideoAdInfo(adContent);
        this.sessionId = sessionId;
        this.adParam = adParam;
        this.listener = listener;
    }

    @Override
    public String getTitle() {
        return info.title;
    }

    @Override
    public String getSubTitle() {
        return info.subTitle;
    }

    @Override
    public int getDuration() {
        return info.duration;
    }

    @Override
    public int[] getMediaWidth() {
        // Returns the array itself, index-aligned with the media sources in VideoAdInfo; it is
        // null when the entry has no media_files.
        return info.mediaWidths;
    }

    @Override
    public int[] getMediaHeight() {
        return info.mediaHeights;
    }

    @Override
    public String getAdType() {
        return info.adType;
    }

    @Override
    public String getAdSourceMark() {
        return info.adSourceMark;
    }

    /**
     * Returns true if the ad was already exposed or is reported now. It returns false when the
     * screen is locked, the app is in the background, or the view is not visible, not shown or off
     * screen. It also returns false when the entry has no impr_url; the flag stays false in every
     * false case, so a later call retries.
     */
    @Override
    public boolean onExposured(View view) {
        if (exposured) {
            return true;
        }
        if (CommonUtils.isScreenLocked(context) || CommonUtils.isInBackground(context) ||
                view.getVisibility() != View.VISIBLE || !view.isShown()
                || !CommonUtils.isViewVisibleOnScreen(context, view)) {
            Logger.verbose("Ad_Android_SDK", "曝光失败");
            return false;
        } else if (info.imprUrl != null) {
            exposured = true;
            Logger.verbose("Ad_Android_SDK", "曝光成功");
            // The whole impression JSONArray is handed over in one call.
            StatsUtil.reportUrls(null, info.imprUrl);
            return true;
        }
        return false;
    }

    @Override
    public boolean isExposured() {
        return exposured;
    }

    /**
     * Type 0 opens the ad on every call, even after a reported click, while types 1, 2 and 3 open
     * it only until the first reported click. Any other type opens nothing but can still report.
     * Reporting needs a prior exposure and a click_url array; without them the method returns
     * false and clicked stays false.
     */
    @Override
    public boolean onClicked(View view, int interactionType) {
        String downPointX = adParam.getParam("ACTION_DOWN_X");
        String downPointY = adParam.getParam("ACTION_DOWN_Y");
        String upPointX = adParam.getParam("ACTION_UP_X");
        String upPointY = adParam.getParam("ACTION_UP_Y");

        if (interactionType == 0) {
            handleClick();
        }
        if (clicked) {
            return true;
        } else if (interactionType == 1
                || interactionType == 2
                || interactionType == 3) {
            handleClick();
        }
        if (exposured && info.clickUrl != null) {
            try {
                JSONArray jsonArray = info.clickUrl;
                String clickUrlStr = jsonArray.toString();
                // Placeholders are replaced only when all four appear in the serialized array. For
                // example, with down point 10,20 and up point 12,22, "x=IT_CLK_PNT_DOWN_X" becomes
                // "x=10".
                if (clickUrlStr.contains("IT_CLK_PNT_DOWN_X")
                        && clickUrlStr.contains("IT_CLK_PNT_DOWN_Y")
                        && clickUrlStr.contains("IT_CLK_PNT_UP_X")
                        && clickUrlStr.contains("IT_CLK_PNT_UP_Y")) {
                    clickUrlStr = clickUrlStr.replaceAll("IT_CLK_PNT_DOWN_X", downPointX);
                    clickUrlStr = clickUrlStr.replaceAll("IT_CLK_PNT_DOWN_Y", downPointY);
                    clickUrlStr = clickUrlStr.replaceAll("IT_CLK_PNT_UP_X", upPointX);
                    clickUrlStr = clickUrlStr.replaceAll("IT_CLK_PNT_UP_Y", upPointY);
                    jsonArray = new JSONArray(clickUrlStr);
                }
                StatsUtil.reportUrls(null, jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
                StatsUtil.reportUrls(null, info.clickUrl);
            }
            clicked = true;
            return true;
        }
        return false;
    }

    /**
     * A non-empty deep link that passes isValidDeepLink and resolves to an activity is started and
     * reported as DeepLink, or as DeepFail if startActivity throws. A deep link that fails either
     * check falls back to the landing URL and is reported as NotInstall. With no deep link, the
     * landing URL is opened without a report.
     */
    private void handleClick() {
        if (!TextUtils.isEmpty(info.deepLink)) {
            String deepLink = info.deepLink;
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(deepLink));
            if (CommonUtils.isValidDeepLink(deepLink) && CommonUtils.canResolveIntent(context.getApplicationContext(), intent)) {
                // Android applies CLEAR_TASK only together with NEW_TASK. NEW_TASK also lets the
                // start succeed when context is not an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(intent);
                    StatsUtil.reportUrl(ApiConstants.REPORT_URL + "type=DeepLink&sid="
                            + sessionId, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    StatsUtil.reportUrl(ApiConstants.REPORT_URL + "type=DeepFail&sid="
                            + sessionId, null);
                }
            } else {
                handleUrl(info.landingUrl);
                StatsUtil.reportUrl(ApiConstants.REPORT_URL + "type=NotInstall&sid="
                        + sessionId, null);
            }
        } else {
            handleUrl(info.landingUrl);
        }
    }

    /**
     * Invalid URLs and about:blank are only logged. An adtype of "download", in any letter case,
     * goes to AppDownloader; every other adtype opens the URL through ClickHandler with this ad's
     * session id.
     */
    private void handleUrl(String url) {

        if (URLUtil.isValidUrl(url) && !url.equals("about:blank")) {
            if ("download".equalsIgnoreCase(info.adType)) {
                try {
                    // The download JSON carries the URL, the four install-tracking arrays from the
                    // ad entry and the package name as one serialized string.
                    JSONObject downloadInfo = new JSONObject();
                    downloadInfo.put("url", url);
                    downloadInfo.put("inst_downstart_url",
                            info.instDownstartUrl);
                    downloadInfo.put("inst_downsucc_url",
                            info.instDownsuccUrl);
                    downloadInfo.put("inst_installstart_url",
                            info.instInstallstartUrl);
                    downloadInfo.put("inst_installsucc_url",
                            info.instInstallsuccUrl);
                    // packageName comes from optString, so it is never null; an empty value is
                    // sent as "noPackage".
                    downloadInfo.put("package_name", info.packageName.length() > 0 ?
                            info.packageName : "noPackage");
                    AppDownloader installer = AppDownloader.getInstance(context
                            .getApplicationContext());
                    // The listener and adParam are set on the downloader before start, so that run
                    // uses this ad's settings and callbacks.
                    installer.setAdParam(adParam);
                    installer.setListener(listener);
                    installer.start(context, downloadInfo.toString());
                    Logger.show(context, "Installation -- startRequest", 2);
                } catch (Exception e) {
                    Logger.error("Ad_Android_SDK", "Invalid response data!");
                }
            } else {
                ClickHandler.open(context, url, adParam, null, sessionId);
            }
        } else {
            Logger.warn("Ad_Android_SDK", "Invalid click url: " + url);
        }
    }

}
