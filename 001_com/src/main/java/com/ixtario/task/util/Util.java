/*
 * Helpers for an Android ad and task SDK: launching a mini program or a URL, reading installed
 * packages, testing whether a view is on screen, reading manifest metadata, building a device id,
 * classifying carrier and connection type, fetching server time, and computing HMAC-SHA1 and MD5
 * hex strings. Some results are cached process-wide, in static fields (imei, ANDROID_ID) and in
 * XPandTaskAgent's serverTime/lastGetTime, so later calls reuse them. downloadRes chains a
 * confirmation dialog, a background download thread and an installer intent, and each step runs
 * only when the step before it succeeded.
 */
package com.ixtario.task.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.ixtario.task.core.XPandTaskAgent;
import com.ixtario.task.core.XpandTaskFileProvider;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.lang.ref.SoftReference;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public final class Util
{
    Long timeDis = null;



    /**
     * Builds a mini-program launch request for the given original id and sends it through an API
     * created for wxAppId. The device id is the cached IMEI, falling back to the stored UUID. With
     * pagePath "pages/a" and actId "7", the path becomes
     * "pages/a?debug=false&adid=7&appkey=<key>&adxUid=<id>". A null pagePath sends an empty path,
     * so no ad parameters are attached.
     */
    public static void openWeiXinSApp(Context context, String actId, String wxAppId, String userName, String pagePath)
    {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = userName; // the original id of Wechat app
        String adxUid = getImei(context);
        if (adxUid == null)
        {
            adxUid = getUUID(context);
        }
        if (null != pagePath) {
            req.path = pagePath + "?debug=" + false
                    + "&adid=" + actId + "&appkey=" + XPandTaskAgent.getAppKey()
                    + "&adxUid=" + adxUid;
        } else {
            req.path = "";
        }
        req.miniprogramType = 0;// the type of mini program. 0 for normal release。1 for test. 2 for preview.
        api.sendReq(req);
    }
    /**
     * Collects the name of every package the PackageManager lists, skipping null entries and null
     * names, in the order the list gives. Flag 0 asks for no extra package details.
     */
    public static List<String> getInstalledPackages(Context context)
    {
        List<String> result = new ArrayList<String>();
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pack : installedPackages)
        {
            if (pack != null && pack.packageName != null)
            {
                result.add(pack.packageName);
            }
        }
        return result;
    }


    /**
     * Matches case-insensitively by lowercasing both sides, so "Com.Foo" matches "com.foo". The
     * lint suppression covers toLowerCase using the default locale. A null packageName throws
     * NullPointerException once the first non-null package is compared.
     */
    @SuppressLint("DefaultLocale")
    public static boolean isInstalled(Context context, String packageName) {
        List<PackageInfo> installedPackages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo pack : installedPackages) {
            if (pack != null && pack.packageName != null && pack.packageName.toLowerCase().equals(packageName.toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Treats a VISIBLE view as on screen when its vertical span overlaps the screen, allowing a
     * slack of 20% of its own height past each edge. For a 100 px view on a 1920 px screen, it
     * passes while bottom > -20 and top < 1940. Only the y coordinate is tested. Measured height
     * is used, so an unmeasured view counts as height 0.
     */
    private boolean checkViewVisibility(View view)
    {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        float screenHeight = DisplayUtil.getScreenHeight(view.getContext());
        float height = view.getMeasuredHeight();

        float top = location[1];
        float bottom = location[1] + height;
        float top_std = (float) (screenHeight + (height * 0.2f));
        float bottom_std = (float) (0 - (height * 0.2f));
        if (bottom > bottom_std && top < top_std && view.getVisibility() == View.VISIBLE)
        {
            return true;
        }
        return false;
    }

    /**
     * Passes only when both the global and local visible rects exist, the view and its ancestors
     * are shown, and the visible width and height are each at least half the measured size. For
     * example, a 200x100 view with 120x40 showing fails, because 40 < 50.
     */
    public boolean hasStandardVisibleRec(View mView)
    {
        Rect r_g = new Rect();
        Rect r_l = new Rect();
        boolean visible_g = mView.getGlobalVisibleRect(r_g);
        boolean visible_l = mView.getLocalVisibleRect(r_l);
        // Taking the larger of the global and local extents lets whichever clip reports more area
        // decide the size.
        int width = Math.max(r_g.right - r_g.left, r_l.right - r_l.left);
        int height = Math.max(r_g.bottom - r_g.top, r_l.bottom - r_l.top);

        if (visible_g && visible_l)
        {
            // 可见且至少露出一半宽高
            return mView.isShown() && r_g.bottom > 0 && r_g.right > 0 && width > 0 && height > 0
                    && mView.getMeasuredHeight() / 2.0f <= height && mView.getMeasuredWidth() / 2.0f <= width;
        }
        else
        {
            return false;
        }
    }

    /**
     * Runs the same test as hasStandardVisibleRec without the half-size rule: any positive visible
     * width and height, with the global rect's bottom and right past the screen origin, counts as
     * visible.
     */
    boolean hasVisibleRec(View mView)
    {
        Rect r_g = new Rect();
        Rect r_l = new Rect();
        boolean visible_g = mView.getGlobalVisibleRect(r_g);
        boolean visible_l = mView.getLocalVisibleRect(r_l);
        int width = Math.max(r_g.right - r_g.left, r_l.right - r_l.left);
        int height = Math.max(r_g.bottom - r_g.top, r_l.bottom - r_l.top);
        if (visible_g && visible_l)
        {
            return mView.isShown() && r_g.bottom > 0 && r_g.right > 0 && width > 0 && height > 0;
        }
        else
        {
            return false;
        }
    }

    /**
     * Reads a key from this app's manifest meta-data and returns its toString, so integer or
     * boolean values come back as text. Returns null when there is no metadata, when the key is
     * absent, or when the lookup throws; in that last case the exception is logged through
     * XPandLog.e.
     */
    public String getMetaData(Context context, String key)
    {
        try
        {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            Object result = null;
            if (metaData != null)
            {
                result = metaData.get(key);
            }
            if (result != null)
            {
                return result.toString();
            }
        }
        catch (Exception e)
        {
            XPandLog.e(e);
        }
        return null;
    }

    /**
     * Unwraps ContextWrapper layers through getBaseContext until it reaches an Activity. Returns
     * null for a null context, or when the chain ends at a context that is not a wrapper.
     */
    public static Activity getActivityFromContext(Context context)
    {
        if (context == null)
        {
            return null;
        }
        while (context instanceof ContextWrapper)
        {
            if (context instanceof Activity)
            {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Starts an ACTION_VIEW intent for url as a new task. It returns true when startActivity did
     * not throw; a null url or any exception, such as no handler for the Uri, gives false. When an
     * Activity is reachable and no activity resolves the intent, the flags are replaced before the
     * start is still attempted.
     */
    public static boolean openApp(Context context, String url)
    {
        if (url == null)
        {
            return false;
        }
        try
        {
            Intent intent = new Intent();
            Uri uri = Uri.parse(url);
            intent.setData(uri);
            intent.setAction(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Activity mActivity = getActivityFromContext(context);
            if (mActivity != null)
            {
                ResolveInfo resInfo = mActivity.getPackageManager().resolveActivity(intent, 0);
                if (resInfo == null)
                {
                    // setFlags overwrites the NEW_TASK flag added above, leaving CLEAR_TOP as the
                    // only flag.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    context.startActivity(intent);
                }
                else
                {
                    context.startActivity(intent);
                }
            }
            else
            {
                context.startActivity(intent);
            }
            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }


    /**
     * Shows a confirmation dialog, so it must run on the UI thread. On the positive button it
     * downloads downloadUrl on a new thread into the xpand_ad_dl external files directory under a
     * fixed name, then opens the system installer. The Context is held through a SoftReference, so
     * the worker thread does not keep it alive. Each use checks it again and skips the toast or
     * the install if it was cleared.
     */
    public void downloadRes(Context context, String downloadUrl){

        String fileSavePath = getAdDlSdcard(context);

        final SoftReference<Context> contextRef = new SoftReference<>(context);

        final String adDlDir = fileSavePath;

        initDialog(context, "需要下载安装包，是否继续？", Color.parseColor("#399dfe"), Color.parseColor("#c0c0c0"),
                "继续", "取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                // The toast says whether the download is starting or has already failed because no
                // storage directory was found; the null check below then stops the download.
                if (contextRef.get() != null)
                {
                    if(adDlDir == null) {
                        Toast.makeText(contextRef.get(), "资源后台下载失败！", Toast.LENGTH_SHORT).show();
                    }
                    else {
                        Toast.makeText(contextRef.get(), "资源后台下载中...", Toast.LENGTH_SHORT).show();
                    }

                }

                if (adDlDir == null) {
                    return;
                }
                String dir = adDlDir + File.separator;
                //子线程下载文件
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // The fixed file name means each download replaces the last one. The old
                        // file is deleted first, so a leftover from an earlier run is not taken
                        // for this download.
                        String filename = dir + "xpand_ad_dl" + ".apk";
                        File downloadFile = new File(filename);
                        if (downloadFile.exists()) {
                            downloadFile.delete();
                        }

                        // Blocks this worker thread until the transfer ends. Result 0 means the
                        // file was written; any other code is only logged below.
                        int result = new DownloadUtils().downloadFileSync(downloadUrl, null, filename, null);
                        if (result == 0) {
                            //下载成功

                            if (contextRef.get() != null) {
                                installApkByIntent(contextRef.get(), filename); //下载好的apk
                            }

                        } else {
                            XPandLog.d("(code " + result + ")Failed download file:" + downloadUrl);
                        }
                    }
                }).start();

            }
        });


    }

    /**
     * Uses the first entry returned by getExternalFilesDirs, which is the primary storage volume,
     * with the xpand_ad_dl subfolder. Returns null when the array is empty.
     */
    private String getAdDlSdcard(Context context)
    {
        File[] files = ContextCompat.getExternalFilesDirs(context, "xpand_ad_dl");
        if (files.length > 0)
        {
            String absPath = files[0].getAbsolutePath();
            return absPath;
        }
        return null;
    }

    private void installApkByIntent(Context context, String filePath){
        if (filePath != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);

            Uri data;
            File file = new File(filePath);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                //判断版本大于等于7.0
                String packageName = XPandTaskAgent.getFileProviderAuth();
                data = XpandTaskFileProvider.getUriForFile(context, packageName, file);
                //授予临时的读 URI 权限给应用安装器
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            } else{
                data = Uri.fromFile(file);
            }
            intent.setDataAndType(data, "application/vnd.android.package-archive"); // 设置apk安装文件的载体形式

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent); //调起安装程序，跳转到apk安装界面
        }
    }

    /**
     * Process-wide cache. getImei refills it whenever it is null or empty, so on a device with no
     * IMEI every call queries SysInfoUtil again.
     */
    public static String imei;
    public static String getImei(Context context)
    {
        if (Util.isEmpty(Util.imei))
        {
            Util.imei = SysInfoUtil.getStandardImei(context);
        }
        return imei;
    }



    /**
     * Shows a titled two-button support AlertDialog. The positive button runs the caller's
     * listener; the negative button only dismisses the dialog.
     */
    private void  initDialog(Context context, String msgStr, int posColor, int negColor,
                             String positiveStr, String negtiveStr,
                             DialogInterface.OnClickListener onClickListener ){


        android.support.v7.app.AlertDialog.Builder builder = new  android.support.v7.app.AlertDialog.Builder(context);

        builder.setTitle("下载提示");
        builder.setMessage(msgStr); //自定义提示
        builder.setPositiveButton(positiveStr, onClickListener
        );

        builder.setNegativeButton(negtiveStr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }
        );
        builder.create().show();
    }


    // 计算唯一码
    private static String getUniqueID() {
        // Builds a digit string of "35" followed by each Build field's length mod 10. For example,
        // a 7-char BOARD and a 2-char BRAND start it as "3572". The UUID takes that string's hash
        // as its high bits and DEVICE's hash as its low bits, so devices with equal Build values
        // get the same id.
        String id = "35" +
                Build.BOARD.length() % 10 +
                Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 +
                Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 +
                Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        String uniqueId = new UUID(id.hashCode(), Build.DEVICE.hashCode()).toString();

        // A UUID string is 36 chars with four dashes; removing the dashes leaves 32 hex digits,
        // which the length check expects.
        uniqueId=uniqueId.replace("-","");
        if(uniqueId.length()!=32){
            return "";
        }
        return uniqueId;

    }


    /**
     * Returns the id stored under "UUID" in the XPAND_AD preferences, creating and saving one from
     * getUniqueID on first use. Later calls return that stored value even if the Build values
     * change.
     */
    static String getUUID(Context context) {
        if (SpUtil.instance("XPAND_AD").isContainsKey(context, "UUID")) {
            return SpUtil.instance("XPAND_AD").getData(context, "UUID", "");
        } else {
            String id = Util.getUniqueID();
            SpUtil.instance("XPAND_AD").saveData(context, "UUID", id);
            return id;
        }
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * Returns OTHER when READ_PHONE_STATE is not granted or TelephonyManager cannot be obtained.
     * Otherwise it matches the first three digits of the line number against fixed prefix lists,
     * then falls back to the network operator's MCC+MNC string. Anything unmatched gives OTHER.
     * INVALID, CNN and COUNT are never returned.
     */
    @SuppressLint("MissingPermission")
    public static TELECOM_OPERATORS getTelComOperator(Context context) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            return Util.TELECOM_OPERATORS.OTHER;
        }

        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            return Util.TELECOM_OPERATORS.OTHER;
        }

        String sub = tm.getLine1Number();
        if (!Util.isEmpty(sub)) {
            // A 14-char number starting with "+" is read as "+", a two-digit country code and 11
            // digits, so the first three chars are dropped: "+1213800000000" becomes
            // "13800000000".
            if (sub.startsWith("+") && sub.length() == 14) {
                sub = sub.substring(3, sub.length());
            }
            sub = sub.trim();
            // At least four chars are required, even though only the first three are compared.
            if (sub.length() >= 4) {
                String pref = sub.substring(0, 3);
                if (pref.equals("134") || pref.equals("135") || pref.equals("136") || pref.equals("137") || pref.equals("138") || pref.equals("139") || pref.equals("147") || pref.equals("150") || pref.equals("151") || pref.equals("152") || pref.equals("157") || pref.equals("158") || pref.equals("159") || pref.equals("178") || pref.equals("182") || pref.equals("183") || pref.equals("184") || pref.equals("187") || pref.equals("188")) {
                    return Util.TELECOM_OPERATORS.CNM;
                } else if (pref.equals("130") || pref.equals("131") || pref.equals("132") || pref.equals("155") || pref.equals("156") || pref.equals("185") || pref.equals("186") || pref.equals("145") || pref.equals("176")) {
                    return Util.TELECOM_OPERATORS.CNU;
                } else if (pref.equals("133") || pref.equals("153") || pref.equals("177") || pref.equals("180") || pref.equals("181") || pref.equals("189")) {
                    return Util.TELECOM_OPERATORS.CNT;
                }
            }
        }

        // 号码无法判断时按网络运营商判断
        String num = tm.getNetworkOperator();
        if (!Util.isEmpty(num)) {
            if (num.equals("46000") || num.equals("46002")) {
                return Util.TELECOM_OPERATORS.CNM;
            } else if (num.equals("46001")) {
                return Util.TELECOM_OPERATORS.CNU;
            } else if (num.equals("46003")) {
                return Util.TELECOM_OPERATORS.CNT;
            }
        }

        return Util.TELECOM_OPERATORS.OTHER;
    }

    static String ANDROID_ID;

    @SuppressLint("MissingPermission")
    private static String getAndroidId(Context context) {
        // The id is cached once a lookup returns non-null; a null result is looked up again on the
        // next call.
        if (ANDROID_ID == null) {
            ANDROID_ID = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return ANDROID_ID;
    }

    /**
     * Every constant carries value 0, so value cannot tell them apart; compare the constants
     * themselves.
     */
    public static enum TELECOM_OPERATORS {
        INVALID(0),
        OTHER(0),
        CNM(0),
        CNU(0),
        CNN(0),
        CNT(0),
        COUNT(0);

        public int value;

        private TELECOM_OPERATORS(int value) {
            this.value = value;
        }
    }

    /**
     * Each value equals the constant's ordinal, from 0 for INVALID to 5 for COUNT. getConnType
     * never returns COUNT.
     */
    public static enum CONNECTION_TYPE {
        INVALID(0),
        THE_2G(1),
        THE_3G(2),
        THE_4G(3),
        WIFI(4),
        COUNT(5);

        public int value;

        private CONNECTION_TYPE(int value) {
            this.value = value;
        }
    }



    private static String macAddress = null;
    
    
    /**
     * Returns server time in seconds. When XPandTaskAgent holds a server time and the local millis
     * at which it was fetched, it extrapolates: 1000 fetched 5500 ms ago gives 1005, because
     * integer division drops the remainder. Otherwise it makes a blocking GET with 8 s connect and
     * read timeouts, so it belongs off the main thread. Any failure or exception returns local
     * time in seconds.
     */
    public Long getServerTime(){
        if(XPandTaskAgent.getServerTime()>0 && XPandTaskAgent.lastGetTime>0){
            return XPandTaskAgent.getServerTime() + (System.currentTimeMillis()-XPandTaskAgent.lastGetTime)/1000;
        }
        
        OkHttpClient httpClient = new OkHttpClient().newBuilder().connectTimeout(8000, TimeUnit.MILLISECONDS)
                .readTimeout(8000, TimeUnit.MILLISECONDS)
                .build();
        try {
            XPandTaskAgent.isUseTestServer();
            Response response = httpClient.newCall(new Request.Builder().url(ApiBuilder.useCZSdkPre("gettime")).build()).execute();
            if(response.isSuccessful()){
                ResponseBody body = response.body();
                if(body == null){
                    response.close();
                    return System.currentTimeMillis()/1000;
                }
                String respBody = body.string();
                Time time = new Gson().fromJson(respBody, Time.class);
                // Only a reply with c == 0 and a positive t is cached. Any other parsed reply
                // clears both cached fields, so the next call fetches again.
                if(time.c == 0 && time.t>0){
                    XPandTaskAgent.lastGetTime = System.currentTimeMillis();
                    XPandTaskAgent.serverTime = time.t;
                    XPandLog.d("------------- Server return time:",time.t);
                    XPandLog.d("------------- Local time:",System.currentTimeMillis());
                    return XPandTaskAgent.serverTime;
                }
                XPandTaskAgent.lastGetTime = 0l;
                XPandTaskAgent.serverTime = 0l;
                return System.currentTimeMillis()/1000;
            }else{
                response.close();
                return System.currentTimeMillis()/1000;
            }
        } catch (Exception e) {
        }
        return System.currentTimeMillis()/1000;
    }

    /**
     * Creates a throwaway WebView only to read its default user-agent string, so it needs the UI
     * thread. Returns "" for a null context or for any Throwable, for example when WebView cannot
     * be created.
     */
    public static String getUserAgent(Context context)
    {
        try
        {
            if (context == null)
            {
                return "";
            }
            WebView webView = new WebView(context);
            return webView.getSettings().getUserAgentString();
        }
        catch (Throwable e)
        {
            return "";
        }
    }

    /**
     * Returns the HMAC-SHA1 of a 24-byte message as 40 uppercase hex chars. sn and adid must each
     * be exactly 32 hex chars (16 bytes), otherwise "" is returned. A non-hex char makes parseInt
     * throw; the throw is swallowed and "" is also returned. The key is sn's 16 bytes; the message
     * is adid's 16 bytes followed by ts.
     */
    public String getSignature(@NonNull String sn, @NonNull String adid,long ts)
    {
        if (sn.length() != 32 || adid.length() != 32)
        {
            return "";
        }
        byte[] bytes = new byte[24];
        String signature = "";
        try
        {
            // transfer adid to bytes
            int slen = adid.length();
            byte[] tagBytes = new byte[slen / 2 + (slen % 2 == 0 ? 0 : 1)];
            for (int i=0;i<tagBytes.length;i++)
            {
                // Each pair of hex digits becomes one byte, so "0aff" gives 0x0A and 0xFF. Values
                // above 127 keep their bit pattern as negative bytes.
                String s = adid.substring(i * 2, Math.min(i * 2 + 2, slen));
                int tag = Integer.parseInt(s, 16);
                tagBytes[i] = (byte)tag;
            }
            // The adid bytes fill positions 0 to 15. Positions 16 to 23 then hold ts
            // least-significant byte first, so ts = 0x0102 puts 0x02 at 16 and 0x01 at 17.
            System.arraycopy(tagBytes, 0, bytes, 0, 16);

            // transfer ts to bytes
            bytes[16] = (byte) ((ts & 0x00000000000000FFL) >>> 0);
            bytes[17] = (byte) ((ts & 0x000000000000FF00L) >>> 8);
            bytes[18] = (byte) ((ts & 0x0000000000FF0000L) >>> 16);
            bytes[19] = (byte) ((ts & 0x00000000FF000000L) >>> 24);
            bytes[20] = (byte) ((ts & 0x000000FF00000000L) >>> 32);
            bytes[21] = (byte) ((ts & 0x0000FF0000000000L) >>> 40);
            bytes[22] = (byte) ((ts & 0x00FF000000000000L) >>> 48);
            bytes[23] = (byte) ((ts & 0xFF00000000000000L) >>> 56);


            // transfer the sn  value to the bytes;
            int len = sn.length();
            byte[] keys = new byte[len / 2 + (len % 2 == 0 ? 0 : 1)];
            for (int i=0;i<keys.length;i++)
            {
                String s = sn.substring(i * 2, Math.min(i * 2 + 2, len));
                int value = Integer.parseInt(s, 16);
                keys[i] = (byte)value;
            }

            Mac mac = Mac.getInstance("HmacSHA1");
            SecretKeySpec key = new SecretKeySpec(keys, "HmacSHA1");
            mac.init(key);
            byte[] rawHmac = mac.doFinal(bytes);  //最终数字签名
            // Formats the 20 HMAC-SHA1 bytes as two uppercase hex digits each. For a negative
            // byte, %02X prints the unsigned value, so (byte)0xAB gives "AB".
            signature = String.format("%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X%02X",
                    rawHmac[0], rawHmac[1], rawHmac[2], rawHmac[3],
                    rawHmac[4], rawHmac[5], rawHmac[6], rawHmac[7],
                    rawHmac[8], rawHmac[9], rawHmac[10], rawHmac[11],
                    rawHmac[12], rawHmac[13], rawHmac[14], rawHmac[15],
                    rawHmac[16], rawHmac[17], rawHmac[18], rawHmac[19]);
        }
        catch (Throwable e)
        {

        }
        return signature;
    }

        /**
         * Returns INVALID when there is no ConnectivityManager or when there is no connected
         * active network. Wi-Fi maps to WIFI, LTE to THE_4G, and known mobile subtypes to THE_2G
         * or THE_3G. Unknown or unlisted subtypes and other network types give INVALID. For
         * example, an HSPAP mobile link returns THE_3G.
         */
        public static CONNECTION_TYPE getConnType(Context context)
        {
            NetworkInfo info = null;

            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (connManager == null)
            {
                return CONNECTION_TYPE.INVALID;
            }

            info = connManager.getActiveNetworkInfo();

            if (info == null || !info.isConnected())
            {
                return CONNECTION_TYPE.INVALID;
            }

            switch (info.getType())
            {
                case ConnectivityManager.TYPE_MOBILE: {
                    switch (info.getSubtype())
                    {
                        case TelephonyManager.NETWORK_TYPE_UNKNOWN: {
                            return CONNECTION_TYPE.INVALID;
                        }
                        case TelephonyManager.NETWORK_TYPE_GPRS: // 联通2g
                        case TelephonyManager.NETWORK_TYPE_CDMA: // 电信2g
                        case TelephonyManager.NETWORK_TYPE_EDGE: // 移动2g
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN: {
                            return CONNECTION_TYPE.THE_2G;
                        }
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:  // 电信3g
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B: // api 9 (Android 2.3)
                        case TelephonyManager.NETWORK_TYPE_EHRPD:  // api 11 (Android 3.0)
                        case TelephonyManager.NETWORK_TYPE_HSPAP: { // api 13
                            return CONNECTION_TYPE.THE_3G;
                        }
                        case TelephonyManager.NETWORK_TYPE_LTE: { // api 11
                            return CONNECTION_TYPE.THE_4G;
                        }
                        default: {
                            return CONNECTION_TYPE.INVALID;
                        }
                    }
                }
                case ConnectivityManager.TYPE_WIFI:
                    return CONNECTION_TYPE.WIFI;
                default: {
                    break;
                }
            }

            return CONNECTION_TYPE.INVALID;
        }


    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII text hashes
     * according to that charset.
     */
    public static String getMD5Hash(String string) {
        return getMD5Hash(string.getBytes());
    }

    /**
     * Returns the 32-char lowercase hex MD5 of bytes. Returns null only when the MD5 algorithm is
     * unavailable, after logging the message.
     */
    public static String getMD5Hash(byte[] bytes) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            md5.update(bytes);
            byte[] hash = md5.digest();
            StringBuilder sb = new StringBuilder();
            for (byte aHash : hash) {
                sb.append(Integer.toString((aHash & 0xff) + 0x100, 16).substring(1));
            }
            sb = new StringBuilder();
            for (byte aHash : hash) {
                int v = (int) aHash & 0xff;
                // Integer.toHexString gives a single digit below 16, so the leading zero keeps
                // every byte at two chars: 0x0f gives "0f".
                if (v < 16) {
                    sb.append('0');
                }
                sb.append(Integer.toHexString(v));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            XPandLog.d(e.getMessage());
        }
        return null;
    }


}
